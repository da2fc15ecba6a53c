// Stands in for the dots indicator view (com.make.dots.dotsindicator.DotsIndicator): one dot per page of a ViewPager,
// the dot of the current page drawn larger and darker.
package com.make.dots.dotsindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

public class DotsIndicator extends LinearLayout {
    private static final int DOT_DP = 8;
    private static final int SELECTED_DOT_DP = 10;

    private ViewPager viewPager;

    public DotsIndicator(Context context) {
        this(context, null);
    }

    public DotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshDots();
            }
        });
        refreshDots();
    }

    private void refreshDots() {
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        removeAllViews();
        for (int i = 0; i < count; i++) {
            boolean selected = i == viewPager.getCurrentItem();
            int size = dp(selected ? SELECTED_DOT_DP : DOT_DP);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(selected ? Color.DKGRAY : Color.LTGRAY);
            View view = new View(getContext());
            view.setBackground(dot);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(dp(4), 0, dp(4), 0);
            addView(view, params);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
