/*
 * A collapsible item made of a title, a toggle image and a grid body. Both constructors inflate
 * the scale_gird_item layout into this LinearLayout and look up those three views. Tapping the
 * toggle animates the grid's height between zero and the height measured on the first tap, and
 * turns the toggle through 180 degrees. The expanded flag flips only when that animation ends.
 * Grid cells are placed three to a row by child count.
 */
package com.pelnolio.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnolio.MainActivity;
import com.pelnolio.R;

/**
 * 子item自定义布局
 */
public class CustomScaleLayout extends LinearLayout implements View.OnClickListener {
    /**
     * This is the grid's own params object, so changing its height and passing it back to the grid
     * resizes the body.
     */
    private final ViewGroup.LayoutParams layoutParams;
    private TextView name = null;
    private final GridLayout content;
    private final ImageView toggle;
    /**
     * size[0] stays 0 and is the collapsed height; size[1] gets the grid's full height on the
     * first tap.
     */
    private int[] size = new int[2];
    /**
     * True while the grid shows at full height; it changes only in onAnimationEnd, never when a
     * tap starts the animation.
     */
    private boolean expanded = true;
    /**
     * Zero means the grid has not been measured yet, so the next tap reads getHeight again.
     */
    private int height;
    private ValueAnimator valueAnimator;
    private Context context;

    public CustomScaleLayout(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.scale_gird_item, this, true);
        name = (TextView) findViewById(R.id.title_name);
        toggle = (ImageView) findViewById(R.id.toggle);
        toggle.setOnClickListener(this);
        content = (GridLayout) findViewById(R.id.content_gird_layout);
        layoutParams = content.getLayoutParams();
    }

    public CustomScaleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.scale_gird_item, this, true);
        name = (TextView) findViewById(R.id.title_name);
        toggle = (ImageView) findViewById(R.id.toggle);
        toggle.setOnClickListener(this);
        content = (GridLayout) findViewById(R.id.content_gird_layout);
        layoutParams = content.getLayoutParams();
        if (attrs != null) {
            // The item_title attribute is used as the title. recycle must follow reading.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomScaleLayout);
            name.setText(array.getString(R.styleable.CustomScaleLayout_item_title));
            array.recycle();
        }
    }

    /**
     * Each call puts the new cell at row childCount / 3 and column childCount % 3; for example,
     * with 4 children the fifth cell lands at row 1, column 1. Inflating with a null parent leaves
     * the params unset until addView receives the grid params.
     */
    private void toView(String key) {
        // 获取要接收 View 的布局文件
        View v = LayoutInflater.from(MainActivity.context).inflate(R.layout.items_way_info2,null);
        // 获取要接收布局的对象
        ((TextView)v.findViewById(R.id.key)).setText(key);
        // 每行三列：按子控件数量计算行和列
        GridLayout.Spec rowSpec = GridLayout.spec(content.getChildCount() / 3, 1f);
        GridLayout.Spec columnSpec = GridLayout.spec(content.getChildCount() % 3, 1f);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
        // 添加到GridLayout
        content.addView(v,params);
    }


    @Override
    public void onClick(View v) {
        // A tap while the toggle still animates is ignored, so expanded keeps to the state shown.
        if (valueAnimator != null && valueAnimator.isRunning()) {
            return;
        }
        // The height is read at click time, after layout, because it is still 0 inside the
        // constructors.
        if (height == 0) {
            height = content.getHeight();
            size[1] = height;
        }
        Log.i("CustomLayout", "content.getHeight():" + height);
        // When expanded, the animation runs from size[1] down to 0; otherwise ofInt(size) runs
        // from 0 up to size[1].
        if (expanded) {
            valueAnimator = ValueAnimator.ofInt(size[1], size[0]);
        } else {
            valueAnimator = ValueAnimator.ofInt(size);
        }

        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Collapsing turns the toggle from 0 to 180 degrees, and expanding turns it back
                // from 180 to 0.
                if (expanded) {
                    toggle.setRotation(animation.getAnimatedFraction() * 180);
                } else {
                    toggle.setRotation((1 - animation.getAnimatedFraction()) * 180);
                }
                layoutParams.height = (int) animation.getAnimatedValue();
                content.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                expanded = !expanded;
            }
        });
        valueAnimator.start();
    }

    public void setTitle(String title) {
        name.setText(title);
    }
}
