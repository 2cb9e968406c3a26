/*
 * A one-button dialog that shows a version string and scrollable update text. The sure button
 * calls SureListener but, unlike DialogForUpApk, does not dismiss the dialog, so it stays on
 * screen unless the listener or the back key closes it. The dialog can be cancelled with back but
 * not by touching outside it. The constructors apply the dialog_share style by default and centre
 * the window in init.
 */
package com.pelnolio.views;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.pelnolio.R;

public class DialogForUpApk_Must extends Dialog implements
        android.view.View.OnClickListener {

    private TextView tv_version;
    private TextView tv_update;

    private DialogForUpApk_Must.SureListener mOnclickSureListener;

    private Context mContext;



    public DialogForUpApk_Must(Context context) {
        this(context, R.style.dialog_share);
    }

    public DialogForUpApk_Must(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
        // init runs after super so that the themed window already exists.
        init();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void init() {
        setContentView(R.layout.dialog_upapk_must);
        findViewById(R.id.sure).setOnClickListener(this);

        tv_version = (TextView) findViewById(R.id.tv_version);
        tv_update = (TextView) findViewById(R.id.tv_update);

        tv_update.setMovementMethod(new ScrollingMovementMethod()) ;
        this.getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void onClick(View v) {
        // When no listener is set, tapping sure does nothing.
        switch (v.getId()) {
            case R.id.sure:
                if (mOnclickSureListener != null)
                    mOnclickSureListener.onSure();
                break;
            default:
                break;
        }

    }

    public void setGravity(int gravity) {
        this.getWindow().setGravity(gravity);
    }



    /**
     * The listener decides what follows a tap on sure, including whether the dialog closes.
     */
    public void setOnclickSureListener(DialogForUpApk_Must.SureListener mOnclickListener) {
        mOnclickSureListener = mOnclickListener;
    }

    public interface SureListener {
        void onSure();
    }

    public void setTv_update(String text) {
        tv_update.setText(text);
    }

    public void setTv_version(String text) {
        tv_version.setText(text);
    }

}
