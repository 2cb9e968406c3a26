// Stand-in for com.hyphenate.EMCallBack of the Hyphenate (Easemob) chat SDK, which is not served:
// the result callback of login and logout.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
