/*
 * A RecyclerView with fixed size and a vertical LinearLayoutManager by default, which always
 * measures tall enough to show all of its items.
 */
package com.evvenix.module.sns.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 1.默认固定size
 * 2.不默认不滚动<br></br>
 * 3.用法和RecyclerView一样<br></br>
 * 4.如果需要RecyclerView不是这种滚动方式，直接设置LayoutManager即可<br/>
 */
public class MyRecyclerView extends RecyclerView {
    public MyRecyclerView(Context context) {
        super(context);
        setupLayout(context);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupLayout(context);

    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupLayout(context);
    }

    private void setupLayout(Context context) {
        setHasFixedSize(true);
        setLayoutManager(new LinearLayoutManager(context));

    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // A MeasureSpec's top two bits hold the mode, so MAX_VALUE>>2 is the largest size it can
        // carry; AT_MOST with it gives the list its full content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, expandSpec);
    }

}
