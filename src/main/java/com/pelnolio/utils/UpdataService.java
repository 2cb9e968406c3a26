package com.pelnolio.utils;

import android.app.IntentService;
import android.content.Intent;

import com.pelnolio.Activity_DownApk;

/**
 * Hands the new version's download (extra "downloadurl", version in "ver", forced or not in
 * "IS_MUST_UPDATA") to Activity_DownApk,
 * which downloads it with its progress and then offers the install.
 */
public class UpdataService extends IntentService {

    public UpdataService() {
        super("UpdataService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        startActivity(new Intent(this, Activity_DownApk.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("DOWN_URL", intent.getStringExtra("downloadurl"))
                .putExtra("IS_MUST_UPDATA", intent.getBooleanExtra("IS_MUST_UPDATA", false)));
    }
}
