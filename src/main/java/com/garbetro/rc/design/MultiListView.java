/*
 * Measures height against an AT_MOST limit of Integer.MAX_VALUE >> 2, which is 536870911 and fits
 * the 30-bit size field of a MeasureSpec; width is measured as given.
 */
package com.garbetro.rc.design;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 显示全部行的ListView（用于弹窗和ScrollView中）
 */
public class MultiListView extends ListView {
    public MultiListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
