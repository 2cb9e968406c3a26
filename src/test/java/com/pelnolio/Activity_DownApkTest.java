/*
 * Robolectric tests of the update download. From the settings screen the version check's dialog is
 * confirmed. UpdataService is then started with the download URL and version, and running it opens
 * Activity_DownApk. That activity downloads the file, reports progress in tv_progress and offers
 * to install it. Each test starts the local server and logs in first, and stops the server
 * afterwards. The three tests cover asking for the storage permission first, a failed download,
 * and cancelling when the permission is already granted.
 */
package com.pelnolio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.pelnolio.server.StubServer;
import com.pelnolio.utils.UpdataService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Job 78 from job 57's 确定: UpdataService hands the download to Activity_DownApk, which shows its progress and offers the install. */
@RunWith(RobolectricTestRunner.class)
public class Activity_DownApkTest {
    private StubServer server;
    private MainActivity main;
    private ShadowApplication app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        main = AppFlows.loginToMain("pilot", "123456");
        // Tapping home_setting brings up the change_version control that confirmUpdate taps.
        main.findViewById(R.id.home_setting).performClick();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Checks for an update, taps 确定 in the dialog, and lets the host run the service started. */
    private void confirmUpdate() {
        // The dialog seen before the tap is kept, so the wait ends only once a newer dialog, the
        // update prompt, is showing.
        Dialog before = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.change_version).performClick();
        AppFlows.await(() -> ShadowDialog.getLatestDialog() != before);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
    }

    /** The next start of UpdataService, passing over the map's services; null when none. */
    private Intent updataStarted() {
        Intent service;
        do {
            // getNextStartedService consumes the queue, so services skipped here cannot be read
            // again. Other services started by the map are passed over until UpdataService turns
            // up.
            service = app.getNextStartedService();
        } while (service != null && !service.getComponent().getClassName().equals(UpdataService.class.getName()));
        return service;
    }

    private ActivityController<Activity_DownApk> runServiceAndOpenDownload(List<String> progress) {
        Intent service = updataStarted();
        assertEquals("http://files.example/files/pelnolio-1.1.apk", service.getStringExtra("downloadurl"));
        assertEquals("1.1", service.getStringExtra("ver"));
        // Builds the service from the captured intent and delivers it with start id 1. That
        // delivery is what makes the service start Activity_DownApk, which awaitStarted then picks
        // up.
        Robolectric.buildService(UpdataService.class, service).create().startCommand(0, 1);
        Intent down = AppFlows.awaitStarted(Activity_DownApk.class);
        // The activity is only created here, and the watcher is attached before start and resume.
        // This way every text set on tv_progress from then on, including each percentage, is
        // recorded in progress.
        ActivityController<Activity_DownApk> controller = Robolectric.buildActivity(Activity_DownApk.class, down).create();
        ((TextView) controller.get().findViewById(R.id.tv_progress)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                progress.add(s.toString());
            }
        });
        return controller.start().resume().visible();
    }

    @Test
    public void afterStorageIsAllowedTheDownloadShowsProgressAndOffersTheInstall() throws Exception {
        confirmUpdate();
        // Without the storage permission, confirming only shows this toast and asks for the
        // permission; no UpdataService start is queued yet.
        assertEquals("请允许权限进行下载安装", ShadowToast.getTextOfLatestToast());
        assertEquals(null, updataStarted());
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Granting the permission in the shadow application and passing PERMISSION_GRANTED to
        // onRequestPermissionsResult play the user's answer. After that, the service start is
        // expected.
        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        List<String> progress = new ArrayList<>();
        Activity_DownApk down = runServiceAndOpenDownload(progress).get();
        TextView text = down.findViewById(R.id.tv_progress);
        AppFlows.await(() -> "下载完成".equals(text.getText().toString()));
        // The view ends on the completed text, so the 100% step can only be seen in what the
        // watcher collected.
        assertTrue(progress.contains("下载中100%"));
        assertTrue(AppFlows.shown(down.findViewById(R.id.tag)));
        assertFalse(AppFlows.shown(down.findViewById(R.id.must_tag)));
        // The file saved under filesDir/sampleapp must match the served file byte for byte.
        File apk = new File(new File(down.getFilesDir(), "sampleapp"), "sampleapp.apk");
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/pelnolio-1.1.apk").toPath()), Files.readAllBytes(apk.toPath()));

        down.findViewById(R.id.sure).performClick();
        Intent install = Shadows.shadowOf(down).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent opens the APK through a content URI from the app's FileProvider
        // authority, with read permission granted and the package-archive type. The download
        // screen then finishes itself.
        assertEquals(Uri.parse("content://com.pelnolio.fileprovider/sampleapp/sampleapp.apk"), install.getData());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(down.isFinishing());
    }

    @Test
    public void aFailedDownloadSaysSoAndOffersNoInstall() {
        // Started directly with a URL the download fails on and with the forced flag set, to check
        // that a failure also leaves must_tag hidden.
        Activity_DownApk down = Robolectric.buildActivity(Activity_DownApk.class, new Intent()
                .putExtra("DOWN_URL", "http://files.example/files/pelnolio-9.9.apk").putExtra("IS_MUST_UPDATA", true)).setup().get();
        TextView text = down.findViewById(R.id.tv_progress);
        // Waits for any text at all, then checks that it is the failure text rather than a
        // progress step.
        AppFlows.await(() -> text.getText().length() > 0);
        assertEquals("下载失败", text.getText().toString());
        assertFalse(AppFlows.shown(down.findViewById(R.id.must_tag)));
    }

    @Test
    public void withStorageAllowedTheDownloadStartsAtOnceAndCancelClosesIt() {
        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        confirmUpdate();
        Activity_DownApk down = runServiceAndOpenDownload(new ArrayList<>()).get();
        AppFlows.await(() -> AppFlows.shown(down.findViewById(R.id.tag)));
        down.findViewById(R.id.cancel).performClick();
        assertTrue(down.isFinishing());
        // no install is offered (a permission request may be all that was started)
        for (Intent next; (next = Shadows.shadowOf(down).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_VIEW, next.getAction());
        }
    }
}
