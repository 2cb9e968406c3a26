package com.pelnolio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class AutoWidthListView extends ListView{
    private int count,heightByCount;
    public AutoWidthListView(Context context) {
        super(context);
    }

    public AutoWidthListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoWidthListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Measures every adapter item with an unspecified spec and returns the widest, reusing the
     * previous item as the convert view. An empty adapter, or none yet, gives 0.
     */
    private int getMaxWidthOfChildren() {
        int maxWidth = 0;
        View view = null;
        int listAdapterCount = getAdapter() == null ? 0 : getAdapter().getCount();
        for (int i = 0; i < listAdapterCount; i++) {
            view = getAdapter().getView(i, view, this);
            view.measure(0, 0);
            if (view.getMeasuredWidth() > maxWidth) {
                maxWidth = view.getMeasuredWidth();
            }
        }
        return maxWidth;
    }
    /**
     * Height is the first item's height times the item count, plus one divider per row. For
     * example, a 60 px item, 1 px divider and 5 items give 305. A result of 0 falls back to 500.
     */
    public int getHeightByCount(){
        int height=0;
        if (this.getAdapter().getCount()>0){
            count=this.getAdapter().getCount();
            View listItem = this.getAdapter().getView(0, null, this);
            listItem.measure(0, 0);
            height=listItem.getMeasuredHeight()*count+this.getDividerHeight()*count;
        }
        if (height==0){
            height=500;
        }
        return height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's width spec is ignored. Width is forced to exactly the widest item plus
        // horizontal padding, and the height spec passes through unchanged.
        int maxWidth = getMaxWidthOfChildren();
        int newWidth = MeasureSpec.makeMeasureSpec(maxWidth + getPaddingLeft() + getPaddingRight(), MeasureSpec.EXACTLY);
        super.onMeasure(newWidth, heightMeasureSpec);
    }

}
