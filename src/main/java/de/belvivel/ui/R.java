package de.belvivel.ui;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class styleable {
        public static final int[] CustomTextView = {0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c, 0x7f01002d};
        public static final int CustomTextView_cLetterSpacing = 4;
        public static final int CustomTextView_cLineHeight = 3;
        public static final int CustomTextView_cTextSize = 2;
        public static final int CustomTextView_customTypeface = 1;
        public static final int CustomTextView_drawableHeight = 6;
        public static final int CustomTextView_drawableWidth = 5;
        public static final int CustomTextView_letterSpacing = 0;

        public static final int[] IconTextButton = {0x7f010003, 0x7f010004, 0x7f010005};
        public static final int IconTextButton_iconGap = 1;
        public static final int IconTextButton_iconResource = 0;
        public static final int IconTextButton_iconWidth = 2;
        public static final int[] PercentLayout = {0x7f010019};
        public static final int[] PercentLayout_Layout = {0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021};
        public static final int PercentLayout_Layout__height = 1;
        public static final int PercentLayout_Layout__width = 0;
        public static final int PercentLayout_Layout_layout_bottomAnchor = 5;
        public static final int PercentLayout_Layout_layout_horizontalCenter = 6;
        public static final int PercentLayout_Layout_layout_leftAnchor = 2;
        public static final int PercentLayout_Layout_layout_rightAnchor = 4;
        public static final int PercentLayout_Layout_layout_topAnchor = 3;
        public static final int PercentLayout_Layout_layout_verticalCenter = 7;
        public static final int PercentLayout_layouter = 0;
        public static final int[] TextView = {0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c, 0x7f01002d};
        public static final int TextView_cLetterSpacing = 4;
        public static final int TextView_cLineHeight = 3;
        public static final int TextView_cTextSize = 2;
        public static final int TextView_customTypeface = 1;
        public static final int TextView_drawableHeight = 6;
        public static final int TextView_drawableWidth = 5;
        public static final int TextView_letterSpacing = 0;
    }
}
