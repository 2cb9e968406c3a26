/*
 * Builds the "me" settings screen: initView inflates the layout, makes this fragment the click
 * listener for each row, shows the app version and starts an asynchronous nickname lookup. onClick
 * sends each row to a dialog or an activity: about, offline map, track history, cache clearing,
 * exit, password change or version check. The version check asks the server for the newest version
 * and, depending on isForce, shows an optional or a mandatory update dialog. Confirming that
 * dialog calls upData, which stores an intent in updataService and starts UpdataService either at
 * once or later from onRequestPermissionsResult once storage write permission is granted. Exiting
 * clears LoginManager.currentUser, finishes MainActivity and opens LoginActivity, going through
 * the chat client's logout first only when it is connected.
 */
package com.pelnolio;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnolio.Manger.ApiClient;
import com.pelnolio.Manger.LoginManager;
import com.pelnolio.base.BaseFragment;
import com.pelnolio.beans.AppVersion;
import com.pelnolio.data.SharedPrefs;
import com.pelnolio.offlinemap.OfflineMapActivity;
import com.pelnolio.utils.AppConfig;
import com.pelnolio.utils.CacheManager;
import com.pelnolio.utils.PasswordUtils;
import com.pelnolio.utils.StatusBarUtil;
import com.pelnolio.utils.UpdataService;
import com.pelnolio.views.CommonDialog;
import com.pelnolio.views.DialogForUpApk;
import com.pelnolio.views.DialogForUpApk_Must;
import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.DemoHelper;
import com.hyphenate.easeui.util.VolleyManagerTwo;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is the single click listener for all clickable rows, so onClick tells them apart by
 * view id.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener{
	private TextView me_about,offline_map,me_exit,me_revise_pwd,versionView;
    private TextView me_history;
	private RelativeLayout me_clear,versionLayout;
	private TextView  me_cache,nickTextView;
	private Gson gson;
	@Override
	public void initData() {

	}

	@Override
	protected View initView(LayoutInflater layoutInflater) {
		View view = layoutInflater.inflate(R.layout.fragment_me, null);
		me_about = (TextView) view.findViewById(R.id.me_about);
		me_about.setOnClickListener(this);
		offline_map = (TextView) view.findViewById(R.id.offline_map);
		offline_map.setOnClickListener(this);
		me_clear = (RelativeLayout) view.findViewById(R.id.me_clear);
		me_clear.setOnClickListener(this);
		me_exit = (TextView) view.findViewById(R.id.me_exit);
		me_exit.setOnClickListener(this);
		me_history = (TextView) view.findViewById(R.id.me_history);
        me_history.setOnClickListener(this);
		me_revise_pwd = (TextView) view.findViewById(R.id.me_revise_pwd);
		me_revise_pwd.setOnClickListener(this);
		versionLayout = (RelativeLayout) view.findViewById(R.id.change_version);
		versionLayout.setOnClickListener(this);
		me_cache = (TextView) view.findViewById(R.id.me_cache);
		versionView = (TextView) view.findViewById(R.id.version_num);
		nickTextView = (TextView) view.findViewById(R.id.nike_name);
		// The label is the fixed prefix followed by the version name from AppConfig, the same
		// value the version check sends to the server.
		versionView.setText("· V "+ AppConfig.getVersionName(BaseActivity.getActivity()));
		gson = new Gson();
		// The nickname request is sent each time the view is built; its response fills
		// nickTextView later, after initView has returned.
		getPostImNikeList();
		return view;
	}

	@Override
	public void onClick(View v) {
		// Ids not listed here fall through to default and are ignored.
		switch (v.getId()) {
		case R.id.me_about:// 关于
			showAbout();
			break;
		case R.id.offline_map:// 离线地图
			Intent intent=new Intent(getActivity(),OfflineMapActivity.class);
			startActivity(intent);
			break;
		case R.id.me_clear:// 清理缓存
			showClear();
			break;
		case R.id.me_exit:// 退出应用
			showExitDialog();
			break;
        case R.id.me_history://位置轨迹历史
            Intent historyIntent = new Intent(getActivity(),HistoryListActivity.class);
            startActivity(historyIntent);
            break;
		case R.id.me_revise_pwd:// 修改密码
			showChangePwd();
			break;
		case R.id.change_version://版本号检测
			cheakVersion();
			break;
		default:
			break;
		}
	}
    /**
     * Request code passed to requestPermissions in upData and matched again in
     * onRequestPermissionsResult to recognise this fragment's own storage request.
     */
    private int REQUESTPERMISSION = 110;
    /**
     * Holds the download intent between upData and the permission callback; it stays null until
     * upData has run once.
     */
    private Intent updataService;
	/**
	 * 版本检测更新
	 */
	private void cheakVersion() {
	    // The server receives a fixed appId of "1" and the installed version name, and its reply
	    // states whether a newer version exists.
	    HashMap<String, String> params = new HashMap<>();
	    params.put("appId", "1");
	    params.put("versionNo", AppConfig.getVersionName(BaseActivity.getActivity()));
        ApiClient.getInstance().requestWithAuth("getNewAppVersionService", params,
                new ApiClient.ResponseCallback() {
                    @Override
                    public void onFailure(String msg) {
                        StatusBarUtil.showMessage(BaseActivity.getActivity(), "版本检测失败,请检查网络!");
                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        // A reply without "code" shows nothing at all, while any code other than 0
                        // is reported as already being on the newest version.
                        if (json.has("code")) {
                            if (json.optInt("code") == 0) {
                                final JSONObject jsonObject = json.optJSONObject("appVersion");
                                // Fields are read with opt* defaults, so a missing isForce reads
                                // as 0 and leads to the optional dialog.
                                final AppVersion upData = new AppVersion();
                                upData.setIsForce(jsonObject.optInt("isForce"));
                                upData.setVersionDes(jsonObject.optString("versionDes"));
                                upData.setVersionNo(jsonObject.optString("versionNo"));
                                upData.setFullpath(jsonObject.optString("fullpath"));
                                // isForce 0 gives the optional dialog and 1 the mandatory one; any
                                // other value, such as 2, is treated as already up to date.
                                if (upData.getIsForce() == 0) {
                                    DialogForUpApk mdialog = new DialogForUpApk(getActivity());
                                    mdialog.setOnclickSureListener(new DialogForUpApk.SureListener() {
                                        @Override
                                        public void onSure() {
                                            // false marks the download as optional in the
                                            // IS_MUST_UPDATA extra.
                                            upData(upData.getFullpath(), upData.getVersionNo(), false);
                                        }
                                    });
                                    // The cancel listener does nothing here, so cancelling starts
                                    // no download.
                                    mdialog.setOnCancelListener(new DialogForUpApk.CancelListener() {
                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                                    mdialog.setTv_version(upData.getVersionNo());
                                    mdialog.setTv_update(upData.getVersionDes());
                                    mdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
                                            // Returning true consumes the first back-key event
                                            // (repeat count 0), so a back press does not close the
                                            // dialog; held-key repeats and other keys return false
                                            // and go to default handling.
                                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                                                return true;
                                            } else {
                                                return false; //默认返回 false
                                            }
                                        }
                                    });
                                    mdialog.show();
                                } else if (upData.getIsForce() == 1) {//强制更新
                                    final DialogForUpApk_Must mdialog_must = new DialogForUpApk_Must(getActivity());
                                    mdialog_must.setOnclickSureListener(new DialogForUpApk_Must.SureListener() {
                                        @Override
                                        public void onSure() {
                                            // true marks the download as mandatory in the
                                            // IS_MUST_UPDATA extra.
                                            upData(upData.getFullpath(), upData.getVersionNo(), true);
                                        }
                                    });
                                    mdialog_must.setTv_version(upData.getVersionNo());
                                    mdialog_must.setTv_update(upData.getVersionDes());
                                    // Blocks the back key in the same way as the optional dialog.
                                    mdialog_must.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
                                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                                                return true;
                                            } else {
                                                return false; //默认返回 false
                                            }
                                        }
                                    });
                                    mdialog_must.show();
                                } else {
                                    Toast.makeText(getActivity(), "您的应用已经是最新版本", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), "您的应用已经是最新版本", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
	}

	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The download goes ahead only when the first requested permission is external storage
        // write and it was granted; on denial updataService stays stored but unused until upData
        // is called again.
        if (requestCode == REQUESTPERMISSION && permissions.length > 0 && grantResults.length > 0
                && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            // Guards against a permission result that arrives before any upData call has built the
            // intent.
            if (updataService != null) {
                BaseActivity.getActivity().startService(updataService);
            }
        }
    }
	public void upData(String url,String version,boolean isMust){
	    // Each call replaces the previous intent, so only the most recently confirmed version is
	    // downloaded.
	    updataService = new Intent(BaseActivity.getActivity(), UpdataService.class);
        updataService.putExtra("downloadurl", url);
        updataService.putExtra("ver", version);
        updataService.putExtra("IS_MUST_UPDATA", isMust);
        // Without write permission the service is not started here; Fragment.requestPermissions
        // sends the answer to this fragment's onRequestPermissionsResult, which starts the stored
        // intent.
        if(ContextCompat.checkSelfPermission(BaseActivity.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUESTPERMISSION);
            Toast.makeText(BaseActivity.getActivity(),"请允许权限进行下载安装",Toast.LENGTH_SHORT).show();
        }else{
            BaseActivity.getActivity().startService(updataService);
        }
	}

	/**
	 * 显示关于
	 */
	private void showAbout() {
		// The dialog is shown before its layout is set, then switched to full screen; tapping
		// anywhere on the about layout closes it.
		final CommonDialog aboutDialog = new CommonDialog(getActivity());
		aboutDialog.show();
		View mView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_about, null);
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aboutDialog.dismiss();
			}
		});
		aboutDialog.setLayoutView(mView);
		aboutDialog.showFullScreen();
	}

	/**
	 * 显示清理缓存
	 */
	private void showClear() {
		// The clearing dialog offers two buttons, smart clear and clear all, which run the same
		// tile deletion; clear all first asks for confirmation.
		final CommonDialog clearDialog = new CommonDialog(getActivity());
		View mView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_clear, null);
		// 返回
		mView.findViewById(R.id.me_clear_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearDialog.dismiss();
			}
		});
		// 智能清理
		mView.findViewById(R.id.smart_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The deletion runs on its own thread so the database work stays off the UI
				// thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String path = CacheManager.getInstance().getCacheDir().getPath();
						File file = new File(path);
						if (file.exists()) {
							Log.i("autolog", "file: " + file);
							Log.d("ViewUtil","file.length():"+file.length());
						} else {
							Log.d("ViewUtil","file==null:"+(file==null));
						}
						// Smart clear and clear-all run the same work: every cached map tile
						// (TileBeanDao) is deleted on a background thread. The file checks before and after
						// only log the cache directory and do not delete anything.
						CacheManager.getInstance().getDaoSession().getTileBeanDao().deleteAll();
						File clearedFile = new File(path);
						if (clearedFile.exists()) {
							Log.i("autolog", "length: " + clearedFile.length());
						} else {
							Log.d("ViewUtil","null:"+(null));
						}
					}
				}).start();
				// The confirmation is shown right after start(), so it can appear before the
				// deletion has finished.
				showDismissDialog();
			}
		});
		// 清空所有
		mView.findViewById(R.id.clear_all_cache).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second dialog is layered over the clearing dialog; it runs the deletion only
				// when its OK button is pressed.
				final CommonDialog clearAlert = new CommonDialog(getActivity());
				View mView =LayoutInflater.from(context).inflate(R.layout.dialog_clear_alert, null);
				mView.findViewById(R.id.clear_all_ok).setOnClickListener(new View.OnClickListener() {// 确定
					@Override
					public void onClick(View v) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								String path = CacheManager.getInstance().getCacheDir().getPath();
								File file = new File(path);
								if (file.exists()) {
									Log.i("autolog", "file: " + file);
									Log.d("ViewUtil","file.length():"+file.length());
								} else {
									Log.d("ViewUtil","file==null:"+(file==null));
								}
								CacheManager.getInstance().getDaoSession().getTileBeanDao().deleteAll();
								File clearedFile = new File(path);
								if (clearedFile.exists()) {
									Log.i("autolog", "length: " + clearedFile.length());
								} else {
									Log.d("ViewUtil","null:"+(null));
								}
							}
						}).start();
						// The confirmation is shown before the alert is dismissed, and the
						// clearing dialog beneath stays open.
						showDismissDialog();
						clearAlert.dismiss();
					}
				});

				mView.findViewById(R.id.clear_all_cancel).setOnClickListener(new View.OnClickListener() {// 取消
					@Override
					public void onClick(View v) {
						clearAlert.dismiss();
					}
				});

				clearAlert.setLayoutView(mView);
				clearAlert.show();
			}
		});
		clearDialog.setLayoutView(mView);
		clearDialog.showFullScreen();
	}

	/**
	 * Shows a short confirmation that closes on tap or by itself after 2000 ms, whichever happens
	 * first.
	 */
	private void showDismissDialog() {
		final CommonDialog smartClearDialog = new CommonDialog(getActivity());
		View mView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_clear_smart, null);
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				smartClearDialog.dismiss();
			}
		});
		smartClearDialog.setLayoutView(mView);
		smartClearDialog.show();
		// Handler() binds to the calling thread's looper, the main thread here because every
		// caller is a click handler.
		new Handler().postDelayed(new Runnable(){
			public void run() {
				// isShowing skips a second dismiss when a tap has already closed the dialog before
				// the 2000 ms ran out.
				if (null != smartClearDialog && smartClearDialog.isShowing()) {
					smartClearDialog.dismiss();
				}
			}
		}, 2000);
	}

	/**
	 * 显示退出应用
	 */
	private void showExitDialog() {
		final CommonDialog exitDialog = new CommonDialog(getActivity());
		View mView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_exit, null);
		mView.findViewById(R.id.me_exit_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
			}
		});
		mView.findViewById(R.id.me_exit_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the chat client is connected, logout() does the same clean-up after its
				// asynchronous logout succeeds; otherwise the session is cleared here at once.
				if (EMClient.getInstance().isConnected()) {
					logout();
				} else {
					LoginManager.currentUser = null;
					// Finishing the main activity through its static reference removes it from the
					// back stack before the login screen opens.
					MainActivity.context.finish();
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			}
		});
		exitDialog.setLayoutView(mView);
		exitDialog.showFullScreen();
	}


	/**
	 * 弹出修改密码的对话框
	 */
	private void showChangePwd() {
		final CommonDialog changeDialog = new CommonDialog(getActivity());
		View mView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_change_pwd, null);
		final EditText pwd_new =(EditText) mView.findViewById(R.id.pwd_new);
		final EditText pwd_old =(EditText) mView.findViewById(R.id.pwd_old);
		final EditText pwd_new2 =(EditText)mView.findViewById(R.id.pwd_new2);
		TextView me_revise_pwd_ok =(TextView) mView.findViewById(R.id.me_revise_pwd_ok);
		ImageView me_revise_back = (ImageView) mView.findViewById(R.id.me_revise_back);
		me_revise_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeDialog.dismiss();
			}
		});
		me_revise_pwd_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every field is trimmed before checking, so " 12345 " counts as 5 characters; the
				// old password must also be at least 6, so "abc12" is rejected with the
				// old-password prompt.
				String oldPwd = pwd_old.getText().toString().trim();
				if(TextUtils.isEmpty(oldPwd) || oldPwd.length()<6){
					Toast.makeText(context, "请输入旧密码" , Toast.LENGTH_SHORT).show();
					return;
				}
				String newPwd = pwd_new.getText().toString().trim();
				if(TextUtils.isEmpty(newPwd) || newPwd.length()<6){
					Toast.makeText(context, "请输入6位以上新密码" , Toast.LENGTH_SHORT).show();
					return;
				}
				String confirmPwd = pwd_new2.getText().toString().trim();
				if(TextUtils.isEmpty(confirmPwd) || confirmPwd.length()<6){
					Toast.makeText(context, "请输入6位以上新密码" , Toast.LENGTH_SHORT).show();
					return;
				}
				// Only matching new passwords reach upDatePwd, and the dialog stays open until the
				// server reports success.
				if(newPwd.equals(confirmPwd)){
					upDatePwd(changeDialog,oldPwd,newPwd);
				}else {
					Toast.makeText(context, "两次输入不一致", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		});
		changeDialog.setLayoutView(mView);
		changeDialog.showFullScreen();
	}

    /**
     * 根据环信id获取昵称
     */
    private void getPostImNikeList() {
        // The account id is read from the "aopoUser" preferences and sent as the imAccounts
        // parameter.
        final String imAccount = SharedPrefs.getInstance("aopoUser").getString("imAccount", "");
		HashMap<String, String> params = new HashMap<>();
		params.put("imAccounts", imAccount);
		VolleyManagerTwo.getInstance(getActivity()).post("easeMobImService_getUserNameByImAccount", params, new VolleyManagerTwo.CallBack() {
			@Override
			public void success(JSONObject res) {
				Log.w("gg","=====res=========="+res);
				// Nothing changes unless the reply has code 0 and a "list" array with at least one
				// entry.
				if(res.optInt("code")==0&&res.has("list")){
					JSONArray jsonArray=res.optJSONArray("list");
					if(jsonArray!=null&&jsonArray.length()>0){
						// Every entry overwrites the label, so the last one wins: with two objects
						// the label shows the second one's imNickname, and a null entry shows the
						// raw account instead; optString gives an empty string when imNickname is
						// missing.
						for(int i=0;i<jsonArray.length();i++){
							JSONObject temp=jsonArray.optJSONObject(i);
                            if(temp==null) {
                                nickTextView.setText(imAccount);
                            }else{
                                Log.w("gg","=====nickTextView=========="+nickTextView);
                                Log.w("gg","=====res==22222========"+temp.optString("imNickname"));
                                nickTextView.setText(""+temp.optString("imNickname"));

                            }
						}
					}
				}
			}
			@Override
			public void faild(String msg) {

			}
		});
	}

	/**
	 * 修改密码的操作
	 */
	private void upDatePwd(final CommonDialog changeDialog, String oldPwd, String newPwd) {
		HashMap<String,String > map =new HashMap<>();
		// Requires a logged-in LoginManager.currentUser, whose id identifies the account being
		// changed.
		map.put("id",""+LoginManager.currentUser.getId());
		// Both passwords pass through PasswordUtils.encrypt and are lower-cased before sending, so
		// the server never receives the typed text.
		map.put("oldPassword", PasswordUtils.encrypt(oldPwd).toLowerCase());
		map.put("newPassword",PasswordUtils.encrypt(newPwd).toLowerCase());
		Gson gson = new Gson();
		String json = gson.toJson(map);
		ApiClient.getInstance().requestWithAuth("updateMemberPasswordService", map, new ApiClient.ResponseCallback() {
			@Override
			public void onFailure(String msg) {
				Toast.makeText(context, "密码修改失败,请检查网络1" , Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(JSONObject json) {
				// The -1 default makes a reply without "code" count as failure; the dialog is
				// dismissed only on success, so the user can correct the input and retry.
				if(json.optInt("code",-1)==0){
					Toast.makeText(context, "密码修改成功" , Toast.LENGTH_SHORT).show();
					changeDialog.dismiss();
				}else {
					Toast.makeText(context, "密码修改失败" , Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 退出登录
	 */
	private void logout() {
		// The progress dialog ignores outside taps, so it stays up until one of the logout
		// callbacks dismisses it.
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setMessage(getResources().getString(R.string.Are_logged_out));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// Both callbacks route their work through runOnUiThread, so dismissing dialogs and
		// starting activities happen on the main thread.
		DemoHelper.getInstance().logout(true,new EMCallBack() {
			@Override
			public void onSuccess() {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						// Success clears the session the same way as the disconnected branch of
						// the exit dialog.
						LoginManager.currentUser = null;
						MainActivity.context.finish();
						startActivity(new Intent(getActivity(), LoginActivity.class));
					}
				});
			}
			@Override
			public void onError(int code, String message) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// On error the user stays logged in; only the progress dialog is closed
						// and a toast is shown.
						pd.dismiss();
						Toast.makeText(getActivity(), "unbind devicetokens failed", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}
}
