/*
 * Hosts a ChatFragment that receives this activity's launch extras, and keeps a single chat screen
 * per target id. onCreate locks phones to portrait, goes full screen, stores a static reference,
 * registers a local receiver, adds the fragment and sends an unread-count broadcast. Each onStart
 * on API 23 and above requests camera and microphone permissions that are still missing. onDestroy
 * unregisters the receiver and clears the static reference.
 */
package com.hyphenate.easeui.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;

import com.hyphenate.easeui.R;
import com.hyphenate.easeui.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends EaseBaseActivity {

    /**
     * Cleared in onDestroy only while it still points to this instance, so destroying an older
     * screen does not wipe a newer one's reference.
     */
    public static ChatActivity activityInstance;

    /**
     * Each webiew.system.message local broadcast opens SystemMessageActivity, passing on the
     * broadcast's url extra.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String linkURL = intent.getExtras().getString("url");
            Intent messageIntent = new Intent(ChatActivity.this, SystemMessageActivity.class);
            messageIntent.putExtra("url", linkURL);
            startActivity(messageIntent);
        }
    };
    /**
     * Filled from the userId extra; onNewIntent compares against it to decide whether this screen
     * is reused.
     */
    String toChatUsername;

    private ChatFragment chatFragment;

    /**
     * Below API 23, or when the permission is already granted, the list is left unchanged.
     */
    private void addPermission(List<String> permissionsList, String permission) {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);// 如果不允许就添加进去。
            }
        }
    }

    /**
     * Appends to the caller's list, so true means at least one is missing; with camera granted and
     * audio not, one entry is added and the result is true.
     */
    private boolean isNeedRequestPermissions(List<String> permissions) {
        addPermission(permissions, Manifest.permission.CAMERA);
        addPermission(permissions, Manifest.permission.RECORD_AUDIO);
        return permissions.size() > 0;
    }

    /**
     * 注册接收消息通知
     */
    private void rigistReceiverNum() {
        // Unregistering first means a repeated call does not register the same receiver twice.
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter("webiew.system.message"));
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so closing the screen is left entirely to the
        // fragment.
        chatFragment.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tablets keep free rotation.
        if (!Utils.isPad(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_chat);
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        activityInstance = this;
        //聊天人或群id
        toChatUsername = getIntent().getExtras().getString("userId");

        rigistReceiverNum();
        chatFragment = new ChatFragment();
        //传入参数
        chatFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
        // A local com.im.unreadNum broadcast with no extras is sent each time a chat screen is
        // created.
        Intent toHome = new Intent();
        toHome.setAction("com.im.unreadNum");
        LocalBroadcastManager.getInstance(this).sendBroadcast(toHome);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        }
        if (activityInstance == this)
            activityInstance = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // 保证只有一个聊天页面
        String username = intent.getStringExtra("userId");
        // A null userId in the new intent counts as a different chat, so this screen finishes and
        // a new one starts.
        if (toChatUsername.equals(username))
            super.onNewIntent(intent);
        else {
            finish();
            startActivity(intent);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh list on each start, so only permissions still missing are requested, and once
        // both are granted later starts request nothing.
        List<String> permissions = new ArrayList<>();
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (isNeedRequestPermissions(permissions)) {//是否需要申请权限
                String[] array = permissions.toArray(new String[permissions.size()]);
                //开始提交请求权限
                requestPermissions(array, 0);
            }
        }
    }

    public String getToChatUsername() {
        return toChatUsername;
    }

}
