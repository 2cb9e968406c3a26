/*
 * Wraps a platform Dialog with helpers that size, place and show its window by editing one
 * WindowManager.LayoutParams object, taken from the window in init and written back with
 * setAttributes after each change. Both constructors run init, which strips the title, makes the
 * window background transparent, allows dismissal by an outside touch and clears the decor
 * padding. The show* helpers set gravity and size and then call show. show and dismiss update a
 * static showing flag and notify an optional StateChangedListener. Because the same attributes
 * object is kept, values set by one call stay in force for later calls.
 */
package com.pelnolio.views;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.pelnolio.utils.StatusBarUtil;

public class CommonDialog extends Dialog{


	private Context context;
	private Window dialogWindow;
	private View layoutView;

	/**
	 * Edits to this object reach the window only when a method passes it to setAttributes.
	 */
	public WindowManager.LayoutParams attributes;
	private View decorView;
	/**
	 * Static, so one flag serves every instance: whichever dialog last ran show or dismiss decides
	 * its value.
	 */
	public static boolean showing = false;
	private View backView;

	private StateChangedListener stateChangedListener;

	public CommonDialog(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public CommonDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		init();
	}

	private void init() {
		// 去标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialogWindow = this.getWindow();
		decorView = dialogWindow.getDecorView();
		setCanceledOnTouchOutside(true);// 添加点击空白消失的方法

		// A color of 0 is fully transparent, so only the content view is drawn and the default
		// dialog frame disappears.
		dialogWindow.setBackgroundDrawable(new ColorDrawable(0));

		// 获取窗口属性
		attributes = dialogWindow.getAttributes();

		// Without this, the decor view's own padding would keep the content away from the window
		// edges.
		decorView.setPadding(0, 0, 0, 0);
	}

	/**
	 * 设置界面弹出样式
	 */
	public void setAni(int ani) {
		//设置动画
		dialogWindow.setWindowAnimations(ani);
	}

	/**
	 * 设置窗口大小
	 *
	 * @param width
	 * @param heigth
	 */
	public void setLayoutHeightWidth(int width, int heigth) {
		// 设置窗口高度
		attributes.height = heigth;
		// 设置窗口宽度
		attributes.width = width;
		dialogWindow.setAttributes(attributes);
	}

	/**
	 * 设置位置
	 *
	 * @param x
	 * @param y
	 */
	public void setLayoutXY(int x, int y) {
		// With LEFT|TOP gravity, x and y count from the top-left corner, so setLayoutXY(40, 100)
		// puts the window 40 px from the left and 100 px from the top.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
		attributes.x = x;
		attributes.y = y;
		dialogWindow.setAttributes(attributes);
	}

	//设置内容
	public void setLayoutView(View v){
		this.layoutView = v;
		dialogWindow.setContentView(layoutView);
	}

	//设置内容
	public void setLayoutView(View v,int width,int layoutHeight){
		dialogWindow.setContentView(v, new ViewGroup.LayoutParams(width, layoutHeight));
	}
	/**
	 * 纵向偏移位置
	 *
	 * @param y
	 */
	public void reSetXY(int x, int y) {
		// Adds to the current y offset rather than replacing it: after setLayoutXY(0, 100),
		// reSetXY(0, 20) leaves y at 120.
		attributes.y += y;
		dialogWindow.setAttributes(attributes);
	}

	/**
	 * 设置显示位置
	 *
	 * @param gravity
	 */
	public void setDialogGravity(DialogGravity gravity) {
		// Only the gravity changes; the size and x/y offsets already in attributes are kept.
		switch (gravity){
			case CENTER:
				dialogWindow.setGravity(Gravity.CENTER);
				break;
			case LEFTTOP:
				dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
				break;
			case LEFTBOTTOM:
				dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
				break;
			case RIGHTTOP:
				dialogWindow.setGravity(Gravity.RIGHT | Gravity.TOP);
				break;
			case RIGHTBOTTOM:
				dialogWindow.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
				break;
			case CENTERTOP:
				dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
				break;
			case CENTERBOTTOM:
				dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
				break;
			default:
				break;
		}
	}

	/**
	 * 设置显示位置枚举
	 */
	public enum DialogGravity{
		LEFTTOP,
		RIGHTTOP,
		CENTERTOP,
		CENTER,
		LEFTBOTTOM,
		RIGHTBOTTOM,
		CENTERBOTTOM
	}
	/**
	 * 设置在某个view下
	 *
	 */
	public void showBelow(View v) {
		dialogWindow.setGravity(Gravity.TOP);
		// getBottom is in v's parent's coordinates, and with TOP gravity y counts down from the
		// top, so the dialog's top sits 20 px below v's bottom as measured in that parent.
		attributes.y = v.getBottom()+20;
		dialogWindow.setAttributes(attributes);
		this.show();
	}
	/**
	 * 设置全屏
	 *
	 */
	public void showFullScreen() {
		decorView.setPadding(0, 0, 0, 0);
		dialogWindow.setGravity(Gravity.CENTER);
		attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
		attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(attributes);
		this.show();
	}

	/**
	 * 屏幕左半边
	 */
	public void showLeft() {
		setDialogGravity(DialogGravity.LEFTTOP);
		// Uses the screen size held in StatusBarUtil: on a 1080 px wide screen the panel is
		// 1080*3/4 = 810 px wide and as tall as the screen.
		setLayoutHeightWidth(StatusBarUtil.screenWidth*3/4,StatusBarUtil.screenHeight);

		this.show();
	}
	/**
	 * 屏幕下半部分
	 */
	public void showBottom() {
		setDialogGravity(DialogGravity.CENTERBOTTOM);
		// Only the width is set here; the height stays whatever attributes already held.
		attributes.width = StatusBarUtil.screenWidth;
		dialogWindow.setAttributes(attributes);
		this.show();
	}

	public int getNavigationBarHeight() {
		//虚拟按键的高度
		int result = 0;
		//判断虚拟按键是否显示
		boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
		// A device with a permanent menu key or a hardware back key gets 0; otherwise the height
		// is the system dimension named navigation_bar_height.
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		if(!hasMenuKey && !hasBackKey){
			Resources resources = context.getResources();
			int resourceId = resources.getIdentifier("navigation_bar_height",
					"dimen", "android");
			//获取NavigationBar的高度
			result = resources.getDimensionPixelSize(resourceId);
		}

		return result;
	}

	public void onBackIntentView(View view) {
		backView = view;
	}

	@Override
	public void onBackPressed() {
		// When a back view is registered, Back acts as a click on it and the default cancel is
		// skipped.
		if (null != backView) {
			backView.performClick();
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void show() {
		super.show();
		showing = true;
		if(stateChangedListener != null){
			stateChangedListener.onStateChanged(true);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		showing = false;
		if(stateChangedListener != null){
			stateChangedListener.onStateChanged(false);
		}
	}
	public interface StateChangedListener{
		void onStateChanged(boolean on);
	}
	public void setStateChangedListener(StateChangedListener stateChangedListener){
		this.stateChangedListener = stateChangedListener;
	}
}
