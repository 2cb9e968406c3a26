/*
 * A TextView that switches between the look set in XML and a checked look: checked compound
 * drawables on each side, an optional checked text color and an optional checked background color.
 * The constructor records the original drawables, text color and background before it reads the
 * checked attributes, and toggle applies one set or the other. setChecked only stores the flag, so
 * the look changes only in the constructor and in toggle.
 */
package com.pelnolio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.pelnolio.R;

public class SelectorTextView extends AppCompatTextView implements Checkable {

    private boolean isChecked;
    private Drawable left;
    private Drawable top;
    private Drawable right;
    private Drawable bottom;
    private int color;
    private int background_color;
    private Drawable originalLeft, originalTop, originalRight, originalBottom;
    private Drawable mDrawable;
    private int originalBackgroundColor;
    private Drawable mSelectorDrawable;
    private Drawable originalBackground;
    private int currentTextColor;

    public SelectorTextView(Context context) {
        this(context, null);
    }

    public SelectorTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // These are read after super(...) has applied the XML, so they are the drawables to
        // restore when the view is unchecked. The array order is left, top, right, bottom.
        Drawable[] compoundDrawables = this.getCompoundDrawables();
        originalLeft = compoundDrawables[0];
        originalTop = compoundDrawables[1];
        originalRight = compoundDrawables[2];
        originalBottom = compoundDrawables[3];

        // Captured once. Unchecking always restores this color, even if the text color was changed
        // later.
        currentTextColor = getCurrentTextColor();
        Drawable background = getBackground();
        // A plain color background is kept as its int value, and any other background as the
        // drawable. For example, a fully transparent ColorDrawable gives color 0; on uncheck that
        // is read as no color, so originalBackground, which is null here, is set and the
        // background is cleared.
        if (background instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable) background;
            originalBackgroundColor = colorDrawable.getColor();
        } else {
            originalBackground = background;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SelectorTextView);
        // 0 stands for not set for both colors, so a fully transparent checked color is never
        // applied.
        color = a.getColor(R.styleable.SelectorTextView_checked_text_color, 0);
        background_color = a.getColor(R.styleable.SelectorTextView_checked_bg_color, 0);
        left = a.getDrawable(R.styleable.SelectorTextView_checked_left);
        // setCompoundDrawables draws each drawable at its own bounds, so a checked drawable copies
        // the bounds of the original on the same side. With no original there, it takes its own
        // intrinsic size.
        if (left != null && originalLeft != null) {
            left.setBounds(originalLeft.getBounds());
        } else if (left != null) {
            left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
        }
        top = a.getDrawable(R.styleable.SelectorTextView_checked_top);
        if (top != null && originalTop != null) {
            top.setBounds(originalTop.getBounds());
        } else if (top != null) {
            top.setBounds(0, 0, top.getIntrinsicWidth(), top.getIntrinsicHeight());
        }
        right = a.getDrawable(R.styleable.SelectorTextView_checked_right);
        if (originalRight != null && right != null) {
            right.setBounds(originalRight.getBounds());
        } else if (right != null) {
            right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
        }
        bottom = a.getDrawable(R.styleable.SelectorTextView_checked_bottom);
        if (originalBottom != null && bottom != null) {
            bottom.setBounds(originalBottom.getBounds());
        } else if (bottom != null) {
            bottom.setBounds(0, 0, bottom.getIntrinsicWidth(), bottom.getIntrinsicHeight());
        }
        isChecked = a.getBoolean(R.styleable.SelectorTextView_checked, false);
        // This only stores the flag; the checked look is applied just below. A side with no
        // checked drawable shows nothing while checked.
        setChecked(isChecked);
        if (isChecked) {
            setCompoundDrawables(left, top, right, bottom);
            if (color != 0) {
                setTextColor(color);
            }
            if (background_color != 0) {
                setBackgroundColor(background_color);
            }
        }
        a.recycle();
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void setChecked(boolean b) {
        this.isChecked = b;
    }

    //设置选择状态时要调用的method
    @Override
    public void toggle() {
        isChecked = !isChecked;
        if (isChecked) {
            setCompoundDrawables(left, top, right, bottom);
            if (color != 0) {
                setTextColor(color);
            }
            if (background_color != 0) {
                setBackgroundColor(background_color);
            }
        } else {
            // When unchecked, the drawables and the text color always go back. The background is
            // restored only when a checked background color may have replaced it.
            setCompoundDrawables(originalLeft, originalTop, originalRight, originalBottom);
            setTextColor(currentTextColor);
            if (background_color != 0) {
                if (originalBackgroundColor == 0) {
                    setBackgroundDrawable(originalBackground);
                } else {
                    setBackgroundColor(originalBackgroundColor);
                }
            }
        }
    }

    public boolean toggles() {
        toggle();
        return isChecked;
    }
}
