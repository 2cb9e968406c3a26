/*
 * A dialog that shows a version string and scrollable update text, with sure, cancel and
 * delete_image buttons. The constructors apply the dialog_share style by default, build the views
 * in init, and centre the window. The sure button dismisses the dialog and then calls
 * SureListener. The other two buttons dismiss it and then call CancelListener. The back key can
 * close the dialog, but a touch outside it cannot.
 */
package com.pelnolio.views;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.pelnolio.R;

public class DialogForUpApk extends Dialog implements
        android.view.View.OnClickListener {

    private TextView tv_version;
    private TextView tv_update;

    private SureListener mOnclickSureListener;

    private Context mContext;

    public CancelListener monCancelListener;

    public DialogForUpApk(Context context) {
        this(context, R.style.dialog_share);
    }

    public DialogForUpApk(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
        // init runs last because it needs the theme that super already applied before it calls
        // setContentView and getWindow.
        init();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void init() {
        setContentView(R.layout.dialog_upapk);
        findViewById(R.id.sure).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.delete_image).setOnClickListener(this);
        tv_version = (TextView) findViewById(R.id.tv_version);
        tv_update = (TextView) findViewById(R.id.tv_update);
        // ScrollingMovementMethod lets long update text scroll inside tv_update's bounds.
        tv_update.setMovementMethod(new ScrollingMovementMethod()) ;
        this.getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void onClick(View v) {
        // In every branch the dialog is dismissed before the listener runs, so a listener that is
        // not set only closes the dialog.
        switch (v.getId()) {
        case R.id.sure:
            this.dismiss();
            if (mOnclickSureListener != null)
                mOnclickSureListener.onSure();
            break;
        case R.id.cancel:
            this.dismiss();
            if (monCancelListener != null)
                monCancelListener.onCancel();
            break;
        case R.id.delete_image:
            this.dismiss();
            if (monCancelListener != null)
                monCancelListener.onCancel();
            break;
        default:
            break;
        }

    }

    /**
     * A call after construction replaces the centre gravity that init set.
     */
    public void setGravity(int gravity) {
        this.getWindow().setGravity(gravity);
    }

    
    /**
     * This takes a CancelListener, so it sits beside Dialog's own setOnCancelListener; a back-key
     * cancel does not reach this listener, only the two buttons do.
     */
    public void setOnCancelListener(CancelListener cancel) {
        this.monCancelListener = cancel;
    }


    public void setOnclickSureListener(SureListener mOnclickListener) {
        mOnclickSureListener = mOnclickListener;
    }

    public interface SureListener {
        void onSure();
    }

    public interface CancelListener {
        void onCancel();
    }


    public void setTv_update(String text) {
        tv_update.setText(text);
    }

    public void setTv_version(String text) {
        tv_version.setText(text);
    }

}
