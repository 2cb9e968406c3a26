package com.pelnolio;

/**
 * Styleable arrays of the custom views, as declared in res/values/attrs.xml. The views read the
 * attributes by index, in the order given there.
 */
public class AttrStyles {

    public static class Styleables {
        /** 0: item_title */
        public static final int[] CustomLinearLayout = R.styleable.CustomLinearLayout;
        /** 0: item_title */
        public static final int[] CustomScaleLayout = R.styleable.CustomScaleLayout;
        /** 0: checked, 1: checked_src */
        public static final int[] SelectorImageView = R.styleable.SelectorImageView;
        /**
         * 0: checked, 1: checked_bg_color, 2: checked_bottom, 3: checked_left, 4: checked_right,
         * 5: checked_text_color, 6: checked_top
         */
        public static final int[] SelectorTextView = R.styleable.SelectorTextView;
    }
}
