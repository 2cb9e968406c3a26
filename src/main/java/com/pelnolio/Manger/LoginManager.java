/*
 * Logs a user in. loginAccount hashes the password and calls "memberLoginService" through
 * ApiClient. On code 0 it clears the AirportMapController marker state, builds the static
 * currentUser from the reply, reads menu permissions, stores the account through the DAO, and
 * saves the IM credentials before starting the EMClient login. Every outcome is reported as a
 * BRManager local broadcast rather than a return value, so screens must register for
 * LOGIN_SUCCESS, LOGIN_FAILED, ACCOUNT_NAN or PWD_REJECT. ApiClient reads currentUser to add the
 * member id header.
 */
package com.pelnolio.Manger;

import android.util.Log;

import com.pelnolio.beans.Account;
import com.pelnolio.utils.AirportMapController;
import com.pelnolio.utils.CacheManager;
import com.pelnolio.utils.PasswordUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.util.VolleyManagerTwo;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.pelnolio.data.SharedPrefs;

public class LoginManager {
    /**
     * Shared logged-in user, replaced by a new object on each successful login.
     */
    public static UserInfo currentUser;

    /**
     * The permission flags start false, and only applyMenuPermissions sets them, always to true.
     */
    public static class UserInfo {
        private long userId;
        private String account;
        private boolean createAircraftTask;
        private boolean myAircraft;
        private boolean myAirport;
        public String headImageUrl;

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public void setCreateAircraftTask(boolean createAircraftTask) {
            this.createAircraftTask = createAircraftTask;
        }

        public boolean isCreateAircraftTask() {
            return createAircraftTask;
        }

        public void setHeadImageUrl(String headImageUrl) {
            this.headImageUrl = headImageUrl;
        }

        public void setMyAircraft(boolean myAircraft) {
            this.myAircraft = myAircraft;
        }

        public boolean isMyAircraft() {
            return myAircraft;
        }

        public void setMyAirport(boolean myAirport) {
            this.myAirport = myAirport;
        }

        public boolean isMyAirport() {
            return myAirport;
        }

        public long getUserId() {
            return userId;
        }

        /**
         * String form of the same id that getUserId and getId return.
         */
        public String getUid() {
            return String.valueOf(userId);
        }

        public long getId() {
            return userId;
        }

        /**
         * 能操控：有"我的飞机"菜单（看席里的企业飞机）
         */
        public boolean canControl() {
            return myAircraft;
        }

        /**
         * 能管理：有"我的机场"菜单（看席里的机场）
         */
        public boolean canManage() {
            return myAirport;
        }

        /**
         * isAirportUser and canManage both read myAirport; isEnterpriseUser and canControl both
         * read myAircraft.
         */
        public boolean isAirportUser() {
            return myAirport;
        }

        public boolean isEnterpriseUser() {
            return myAircraft;
        }
    }

    /**
     * 登陆环信
     */
    public static void loginIm(String imAccount, String imAccountPwd) {
        // Runs asynchronously; a failure is only logged and sends no broadcast.
        EMClient.getInstance().login(imAccount, imAccountPwd, new EMCallBack() {
            @Override
            public void onError(int code, String error) {
                Log.w("gg", "======im登录===onError===" +error);
            }

            @Override
            public void onProgress(int progress, String status) {
                Log.w("gg", "======im登录===onProgress===" +status);
            }

            @Override
            public void onSuccess() {
                // 加载所有会话到内存
                EMClient.getInstance().chatManager().loadAllConversations();
                Log.w("gg", "======im登录===onSuccess===" +EMClient.getInstance().isConnected());
            }
        });
    }

    public static void loginAccount(final String account, final String password, final boolean saveAccount) {
        HashMap params = new HashMap();
        params.put("account", account);
        // The server receives the lowercased hash, while the plain password stays available for
        // the local account row.
        params.put("password", PasswordUtils.hash(password).toLowerCase());

        ApiClient.getInstance().requestWithAuth("memberLoginService", params, new ApiClient.ResponseCallback() {
            @Override
            public void onFailure(String reason) {
                // Reached on transport errors and on replies that carry "errcode".
                BRManager.sendBroadcast(BRManager.LOGIN_FAILED);
            }

            @Override
            public void onSuccess(JSONObject result) {
                // A reply without "code" gives -1, falls to the default branch and broadcasts
                // LOGIN_FAILED.
                int code = result.optInt("code", -1);
                switch (code) {
                    case 0://success
                        // Clears the cached markers and areas before the new user is set.
                        AirportMapController.localMarker =null;
                        AirportMapController.airportMarkerList.clear();
                        AirportMapController.areas.clear();
                        currentUser = new UserInfo();
                        currentUser.setAccount(result.optString("account"));
                        currentUser.setHeadImageUrl(result.optString("headimageurl"));
                        currentUser.setUserId(result.optInt("id"));
                        // The same id is copied into VolleyManagerTwo for the chat UI library's
                        // requests.
                        VolleyManagerTwo.Uid = result.optInt("id");
                        Log.w("","===data.optInt==="+result.optInt("id"));
                        applyMenuPermissions(currentUser, result);

                        // Both branches leave one row keyed by the account. For example, with
                        // saveAccount false the row holds ("alice", ""), and insertOrReplace
                        // overwrites any earlier saved password.
                        Account acc = CacheManager.getInstance().getDaoSession().getAccountDao().load(account);
                        if (acc == null) {
                            CacheManager.getInstance().getDaoSession().getAccountDao().insert(new Account(account, saveAccount ? password : ""));
                        } else {
                            acc = new Account(account, saveAccount ? password : "");
                            CacheManager.getInstance().getDaoSession().getAccountDao().insertOrReplace(acc);
                        }

                        //环信
                        String imAccount = result.optString("imAccount", null);
                        String imAccountPwd = result.optString("imAccountPwd", null);
                        Log.w("gg", "===imName=用户账号登录成功==" + imAccount);
                        // IM login starts only when both values are present; LOGIN_SUCCESS is
                        // broadcast right after, without waiting for the IM result.
                        if (imAccount != null && imAccountPwd != null) {
                            SharedPrefs.getInstance("aopoUser").putString("imAccountPwd", imAccountPwd);
                            SharedPrefs.getInstance("aopoUser").putString("imAccount", imAccount);
                            loginIm(imAccount, imAccountPwd);
                        }
                        BRManager.sendBroadcast(BRManager.LOGIN_SUCCESS);
                        break;
                    case 22://账号不存在
                    case 26://账号不存在
                        BRManager.sendBroadcast(BRManager.ACCOUNT_NAN);
                        break;
                    case 23://密码错误
                        BRManager.sendBroadcast(BRManager.PWD_REJECT);
                        break;
                    default:
                        BRManager.sendBroadcast(BRManager.LOGIN_FAILED);
                        break;
                }
            }
        });
    }

    private static void applyMenuPermissions(UserInfo user, JSONObject data) {
        // A missing or empty menuList leaves every flag false; each entry's "actionurl" is
        // compared exactly, including the spelling "MyAricraft".
        JSONArray menus = data.optJSONArray("menuList");
        if (menus != null && menus.length() > 0) {
            JSONObject menu;
            String actionUrl;
            for (int i = 0; i < menus.length(); i++) {
                menu = menus.optJSONObject(i);
                actionUrl = menu.optString("actionurl");

                if ("MyAirport".equals(actionUrl)) {
                    user.setMyAirport(true);
                } else if ("CreateAircraftTask".equals(actionUrl)) {
                    user.setCreateAircraftTask(true);
                } else if ("MyAricraft".equals(actionUrl)) {
                    user.setMyAircraft(true);
                }
            }
        }
    }
}
