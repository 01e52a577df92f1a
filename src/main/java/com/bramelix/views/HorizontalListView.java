package com.bramelix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

// A horizontally scrolling list of items.
public class HorizontalListView extends Gallery {

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
