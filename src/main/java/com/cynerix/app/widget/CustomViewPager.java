package com.cynerix.app.widget;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;

/**
 * The launch slides' pager: once setDefaultHeight is given a height in pixels, the pager is
 * measured at exactly that height, whatever its pages hold.
 */
public class CustomViewPager extends ViewPager {

    private int defaultHeight;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultHeight(int defaultHeight) {
        this.defaultHeight = defaultHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (defaultHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(defaultHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
