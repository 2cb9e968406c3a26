/*
 * An ImageView that switches between its normal image and a checked image, and keeps a checked
 * flag for the Checkable interface. The normal image is whatever the view held right after the
 * superclass constructor ran. The checked image comes from the checked_src attribute. setChecked
 * and toggle change the image and the flag together.
 */
package com.pelnolio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.pelnolio.R;

public class SelectorImageView extends AppCompatImageView implements Checkable {

    private Drawable mSelectorDrawable;
    /**
     * Field initializers run after super(...), which has already applied any src set in XML, so
     * this captures that image, or null if there is none.
     */
    private Drawable mDrawable = getDrawable();
    private boolean isChecked;

    public SelectorImageView(Context context) {
        this(context, null);
    }

    public SelectorImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SelectorImageView);
        // checked_src is the checked image and checked the initial checked flag. Without a
        // checked image, no image is shown while checked.
        mSelectorDrawable = a.getDrawable(R.styleable.SelectorImageView_checked_src);
        isChecked = a.getBoolean(R.styleable.SelectorImageView_checked, false);
        setChecked(isChecked);
        if (mSelectorDrawable != null && isChecked) {
            setImageDrawable(mSelectorDrawable);
        }
        a.recycle();
    }

    /**
     * check and unCheck swap only the image; isChecked keeps its old value, so a later toggle or
     * isChecked() still goes by the flag.
     */
    public void check() {
        setImageDrawable(mSelectorDrawable);
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        isChecked = checked;
        if (isChecked) {
            setImageDrawable(mSelectorDrawable);
        } else {
            setImageDrawable(mDrawable);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    //设置选择状态时要调用的method
    @Override
    public void toggle() {
        // Swaps the image first and then flips the flag. For example, an unchecked view shows the
        // checked image and isChecked becomes true.
        if (isChecked) {
            setImageDrawable(mDrawable);
        } else {
            setImageDrawable(mSelectorDrawable);
        }
        isChecked = !isChecked;
    }

    public boolean toggles() {
        toggle();
        return isChecked;
    }

    public void unCheck() {
        setImageDrawable(mDrawable);
    }
}
