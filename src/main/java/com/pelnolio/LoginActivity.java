/*
 * Login screen. On create it binds the input views, fills the account and password fields from the
 * last stored Account record, and registers for login-result broadcasts. Tapping entry passes the
 * trimmed credentials and the remember flag to LoginManager, and onReceive then opens MainActivity
 * or shows a toast. The spin button opens a popup of stored account numbers whose positions match
 * the accounts list. onStart asks for missing runtime permissions on API 23 and up, and
 * onRequestPermissionsResult updates AppState only when none were denied.
 */
package com.pelnolio;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnolio.Manger.BRManager;
import com.pelnolio.Manger.LoginManager;
import com.pelnolio.callback.IntentListener;
import com.pelnolio.beans.Account;
import com.pelnolio.utils.AppConfig;
import com.pelnolio.utils.AppState;
import com.pelnolio.utils.CacheManager;
import com.pelnolio.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener, IntentListener {

	private EditText account;
	private EditText password;
	private ImageView del;
	private ImageView spin;
	private TextView entry;
	private TextView login_remember_pwd;
	private View anchor;
	private ListPopupWindow popupWindow;
	private List<Account> accounts;
	private ArrayList<String> accountNums;
	private boolean flag = false;
	/**
	 * Mirrors the remember-password icon: set from whether the chosen stored password is empty,
	 * flipped by the checkbox click, and passed to LoginManager.loginAccount.
	 */
	private boolean rememberPwd = false;
	private int[] listViewHeight;

	/**
	 * Below API 23 nothing is added, so the list stays empty and no request is made.
	 */
	private void addPermission(List<String> permissionsList, String permission) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				permissionsList.add(permission);
			}
		}
	}

	private long exitTime = 0;

	/**
	 * 双击退出
	 */
	private void doubleExit() {
		// The first back press stores its time, and a second press within 2000 ms exits. For
		// example, a press at 10000 ms stores 10000, and a press at 11500 ms gives 1500, so the
		// activity finishes and the process exits. A press at 12500 ms instead gives 2500 and
		// restarts the window.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			exitTime = System.currentTimeMillis();
		} else {
			finish();
			System.exit(0);
		}
	}

	/**
	 * 获取左侧小图标
	 */
	private Drawable getIcon(int id) {
		Drawable drawable = getResources().getDrawable(id);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum size here; without bounds the icon would not show.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		return drawable;
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		accountNums = new ArrayList<>();
		// The last record in the loaded list is treated as the one to prefill.
		accounts = CacheManager.getInstance().getDaoSession().getAccountDao().loadAll();
		// accountNums is built in the same order as accounts, so one popup position indexes both
		// lists.
		for (int i = 0; i < accounts.size(); i++) {
			accountNums.add(accounts.get(i).getAccountNum());
		}
		if (accounts != null && accounts.size() > 0) {
			account.setText(accounts.get(accounts.size() - 1).getAccountNum());
			String pwd = accounts.get(accounts.size() - 1).getPwd();
			if (TextUtils.isEmpty(pwd)) {//本地无密码
				rememberPwd = false;
				login_remember_pwd.setCompoundDrawables(getIcon(R.mipmap.login_unchoose), null, null, null);
			} else {//有密码
				rememberPwd = true;
				login_remember_pwd.setCompoundDrawables(getIcon(R.mipmap.login_choose), null, null, null);
			}
			password.setText(pwd);
		}
		// Removes earlier registrations of the four actions before this activity registers itself
		// as their listener.
		if (BRManager.getInstance() != null)
			BRManager.getInstance().unregisterAction(BRManager.LOGIN_SUCCESS, BRManager.ACCOUNT_NAN, BRManager.LOGIN_FAILED, BRManager.PWD_REJECT);

		BRManager.getInstance().registerAction(this, BRManager.LOGIN_SUCCESS, BRManager.ACCOUNT_NAN, BRManager.LOGIN_FAILED, BRManager.PWD_REJECT);
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		account = (EditText) findViewById(R.id.account);
		anchor = findViewById(R.id.anchor);
		password = (EditText) findViewById(R.id.password);
		del = (ImageView) findViewById(R.id.del);
		spin = (ImageView) findViewById(R.id.spin);
		entry = (TextView) findViewById(R.id.entry);
		login_remember_pwd = (TextView) findViewById(R.id.login_remember_pwd);
		entry.setOnClickListener(this);
		login_remember_pwd.setOnClickListener(this);
		spin.setOnClickListener(this);
		del.setOnClickListener(this);
	}

	/**
	 * Collects each of the five permissions not yet granted and reports whether at least one is
	 * missing.
	 */
	private boolean isNeedRequestPermissions(List<String> permissionsList) {
		addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION);
		addPermission(permissionsList, Manifest.permission.ACCESS_COARSE_LOCATION);
		addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE);
		addPermission(permissionsList, Manifest.permission.READ_PHONE_STATE);
		return permissionsList.size() > 0;
	}

	/**
	 * 显示pop
	 */
	private void showPopList() {
		// A new popup and adapter are built on each tap of spin, over the current accountNums.
		popupWindow = new ListPopupWindow(LoginActivity.this);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(LoginActivity.this, android.R.layout.simple_list_item_1, accountNums);
		popupWindow.setAdapter(adapter);
		popupWindow.setAnchorView(anchor);
		popupWindow.setModal(true);
		popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				account.setText(accountNums.get(position));
				// The same position is valid in accounts because both lists share one order.
				String pwd = accounts.get(position).getPwd();
				password.setText(pwd);
				if (TextUtils.isEmpty(pwd)) {
					rememberPwd = false;
					login_remember_pwd.setCompoundDrawables(getIcon(R.mipmap.login_unchoose), null, null, null);
				} else {
					rememberPwd = true;
					login_remember_pwd.setCompoundDrawables(getIcon(R.mipmap.login_choose), null, null, null);
				}
				popupWindow.dismiss();
			}
		});
		popupWindow.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_remember_pwd:
				// The icon is chosen from the old value, then the flag is flipped, so icon and
				// flag stay in step.
				if (!rememberPwd) {
					login_remember_pwd.setCompoundDrawables(getIcon(R.mipmap.login_choose), null, null, null);
				} else {
					login_remember_pwd.setCompoundDrawables(getIcon(R.mipmap.login_unchoose), null, null, null);
				}
				rememberPwd = !rememberPwd;
				break;
			case R.id.entry:
				String acc = account.getText().toString().trim();
				String pw = password.getText().toString().trim();
				// Input is trimmed first, so an entry of only spaces counts as empty and no login
				// is attempted.
				if (TextUtils.isEmpty(acc) || TextUtils.isEmpty(pw)) {
					StatusBarUtil.showToast(this, "输入错误!");
					return;
				}
				LoginManager.loginAccount(acc, pw, rememberPwd);
				break;
			case R.id.del:
				account.setText("");
				password.setText("");
				break;
			case R.id.spin:
				showPopList();
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Tablets are not locked to portrait, so a rotation can happen while the popup is open; it
		// is closed then.
		if (AppConfig.isTablet) {
			if (popupWindow != null) {
				if (popupWindow.isShowing())
					popupWindow.dismiss();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setStatusBarColor(this, R.color.transparent);
		setContentView(R.layout.login);
		// Phones are locked to portrait.
		if (!AppConfig.isTablet)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// initView must run first, because initData writes into the account, password and checkbox
		// views.
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled only by doubleExit, and returning false keeps it from the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doubleExit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onReceive(Intent intent) {
		// Success shows a toast, opens MainActivity and closes this screen. The three failure
		// actions each show their own toast, and any other action is ignored.
		if (intent.getAction() == BRManager.LOGIN_SUCCESS) {
			StatusBarUtil.showToast(this, "登录成功!");
			startActivity(new Intent(this, MainActivity.class));
			this.finish();
		}

		if (intent.getAction() == BRManager.ACCOUNT_NAN) {
			StatusBarUtil.showToast(this, "账号不存在!");
		} else if (intent.getAction() == BRManager.LOGIN_FAILED) {
			StatusBarUtil.showToast(this, "登录失败,请检查网络!");
		} else if (intent.getAction() == BRManager.PWD_REJECT) {
			StatusBarUtil.showToast(this, "密码错误!");
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 仅在全部权限均已授予时更新状态
		if (requestCode == 0) {
			// A single denial returns without touching AppState. An empty result array passes the
			// loop and still reaches the update.
			for (int result : grantResults) {
				if (result == PackageManager.PERMISSION_DENIED) {
					return;
				}
			}
			AppState.permissionsReady = AppConfig.checkPermissions(GDApp.app);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		List<String> permissionsList = new ArrayList<>();
		// Runs on every start, so coming back to the screen asks again for any permission still
		// missing. Request code 0 is the one onRequestPermissionsResult checks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isNeedRequestPermissions(permissionsList)) {
			requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 0);
		}
	}
}
