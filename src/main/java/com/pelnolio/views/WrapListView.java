package com.pelnolio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Keeps ListView's own measured height but widens itself to its widest child, so a popup list can
 * size to its content.
 */
public class WrapListView extends ListView{

	/**
	 * 定义listView 的宽度
	 */
	private int mWidth = 0;

	public WrapListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WrapListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// heightMeasureSpec 跟高度有关系的 
		/*
		 *  MeasureSpec 测量规则
		 *  
		 *  属性 ：
		 *  	1: UNSPECIFIED 未指定，父容器对于子容器没有任何限制，子容器几乎拥有无限大的尺寸，一般用于系统内部，表示一种测量的状态。
		 *  
		 *  	2: EXACTLY 精确值模式 ，当我们将控件的layout_width或layout_height制定为具体数值时（如width=50dp）或者FILL_PARENT时，对应的是这个EXACTLY
		 *  
		 *  	3: AT_MOST最大值模式，当控件的layout_width或layout_height指定为WARP_CONTENT时，控件大小一般随着子控件大小 而变化（某一时刻的 测量值）
		 *  */
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Height comes from the normal ListView measure; only the width is replaced below.
		int height =  getMeasuredHeight();
		//有个地方参照（有个话事的人，指定了）
		measureChildren(widthMeasureSpec, heightMeasureSpec);//当然通过這个话事的人 来进行测量 
		
		// mWidth is never reset here, so the result is the widest child seen over all passes, or
		// the setListWidth value if larger.
		for (int i = 0; i < getChildCount(); i++) {
			
			//知道1儿子的宽度
			int measuredWidth = getChildAt(i).getMeasuredWidth();
			//开始进行一个PK
			mWidth =  Math.max(mWidth, measuredWidth);
			
		}
		//onMeasure 后期 由于更新耗损（如果每次更新 都有计算 就会加入俩次 ）
		setMeasuredDimension(mWidth, height);
		
	}   
	
	/**
	 * 让弹窗确定宽度
	 * @param width 让外面指定
	 */
    protected void setListWidth(int width) {
    	// A width set here is only a floor; the next measure can still raise it.
    	this.mWidth = width;
        System.out.println("setWidth");
    }

}
