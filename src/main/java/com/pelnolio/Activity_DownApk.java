/*
 * Downloads an update package from the URL in the launching intent into a file under the app's
 * internal files directory, shows the percentage in a text view, and then lets the user install
 * it. onCreate reads the extras, binds the views and prepares the target file through
 * checkAndCreateDirectory before it starts DownloadFileAsync, which writes into the shared file
 * field. On success the task shows either the mandatory panel or the optional panel, depending on
 * isMust_upApk. A confirm tap hands the file to the installer through openFile.
 */
package com.pelnolio;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnolio.utils.AppConfig;
import com.pelnolio.utils.StatusBarUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * creat系统升级
 * */
public class Activity_DownApk extends BaseActivity implements View.OnClickListener {

	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	public String fileURL;
	public static final String LOG_TAG = "test";
	File rootDir;
	public String fileName = "sampleapp.apk";
	private boolean isMust_upApk;

	private  TextView tv_progress;
	private  LinearLayout isUpdata;
	//选填更新
	private TextView tv_cancle;
	private TextView tv_sure;
	//必填更新
	private LinearLayout isUpdata_must;
	private TextView tv_sure_must;
	private File file;

	/**
	 * Returns null on success or the exception's text on failure, and onPostExecute branches on
	 * that value on the UI thread.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				// The address is the fileURL field passed through AppConfig.host, not the argument
				// given to execute.
				URL url = new URL(AppConfig.host(fileURL));
				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				urlConnection.setRequestMethod("GET");
				// connect
				urlConnection.connect();
				// set the path where we want to save the file
				FileOutputStream fileOutput = new FileOutputStream(file);
				// This is -1 when the server sends no length; then no progress is published, but
				// the copy still runs to the end.
				int totalLen = urlConnection.getContentLength();
				InputStream inputStream = urlConnection.getInputStream();
				byte[] data = new byte[1024 * 20];
				int len;
				long total = 0;
				while ((len = inputStream.read(data)) > 0) {
					total += len;
					// Example: a totalLen of 2,000,000 and a total of 500,000 give
					// 500,000*100/2,000,000 = 25, shown as "下载中25%". Because total is a long, the
					// product does not overflow an int.
					if (totalLen > 0)
						publishProgress(""
								+ (int) ((total * 100) / totalLen));
					fileOutput.write(data, 0, len);
				}
				fileOutput.close();
				inputStream.close();
				urlConnection.disconnect();
			} catch (Exception e) {

				Log.d(LOG_TAG, String.valueOf(e));
				return String.valueOf(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String error) {
			if (error != null) {
				tv_progress.setText("下载失败");
				return;
			}
			tv_progress.setText("下载完成");
			// A mandatory update shows only the sure_must button, while an optional one shows both
			// sure and cancel.
			if(isMust_upApk){
				isUpdata_must.setVisibility(View.VISIBLE);
			}else{
				isUpdata.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			Log.d(LOG_TAG, progress[0]);
			tv_progress.setText("下载中" + progress[0] + "%");
		}
	}

	/**
	 * Creates the sampleapp folder and an empty target file under rootDir, so rootDir must already
	 * be set. The result is stored in the file field, which both the download task and openFile
	 * use.
	 */
	public void checkAndCreateDirectory() {
		File directory = new File(rootDir, "sampleapp");
		if (!directory.exists()) {
			directory.mkdir();
		}
		file = new File(directory, fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void openFile(File file){
		Log.e("OpenFile", file.getName());
		Intent intent = new Intent();
		// The installer is started with the new-task flag, and the read grant lets it open the
		// content URI.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setAction(Intent.ACTION_VIEW);
		// the download stays in the app's own storage, where no other app can replace it; the installer reads it through the provider
		intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file),
				"application/vnd.android.package-archive");
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		// Both confirm buttons start the install, and cancel, which is shown only for optional
		// updates, just closes the screen.
		switch (v.getId()){
			case R.id.sure:
				openFile(file);
				break;
			case R.id.cancel:
				finish();
				break;
			case R.id.sure_must:
				openFile(file);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setStatusBarColor(this, Color.parseColor("#30c4ff"));
		setContentView(R.layout.activity_down_apk);
		isMust_upApk = getIntent().getExtras().getBoolean("IS_MUST_UPDATA",false);
		fileURL = getIntent().getExtras().getString("DOWN_URL");
		tv_progress = (TextView)findViewById(R.id.tv_progress);
		isUpdata = (LinearLayout)findViewById(R.id.tag);

		//选填更新
		tv_cancle = (TextView)findViewById(R.id.cancel);
		tv_sure = (TextView)findViewById(R.id.sure);
		tv_cancle.setOnClickListener(this);
		tv_sure.setOnClickListener(this);

		//必填更新
		isUpdata_must = (LinearLayout)findViewById(R.id.must_tag);
		tv_sure_must = (TextView)findViewById(R.id.sure_must);
		tv_sure_must.setOnClickListener(this);


		rootDir = getFilesDir();
		checkAndCreateDirectory();
		new DownloadFileAsync().execute(fileURL);
	}
}
