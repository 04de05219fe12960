/*
 * CoordinatorLayout behavior, created from layout XML through its AttributeSet constructor, that
 * moves a FloatingActionButton in step with an AppBarLayout. The toolbar height is read once from
 * the theme's actionBarSize and used to turn the app bar's vertical position into a ratio that
 * sets the button's translation.
 */
package com.dalnobex.event.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

import com.dalnobex.event.R;

public class FABScrollBehavior extends CoordinatorLayout.Behavior<FloatingActionButton>
{
    private final int toolbarHeight;

    public FABScrollBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        this.toolbarHeight = getToolbarHeight(context);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency)
    {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton child, View dependency) {

        if (dependency instanceof AppBarLayout) {
            // The button travels its own height plus its bottom margin, so at the full ratio it
            // sits just below the screen edge.
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child
                    .getLayoutParams();

            int fab_bottomMargin = lp.bottomMargin;

            float distanceToScroll = child.getHeight() + fab_bottomMargin;
            // As the app bar scrolls up its y goes negative; with a 56px toolbar, y = -28 gives
            // ratio -0.5, and a 56px button with 16px margin moves down 36px.
            float ratio = (dependency.getY() / (float) toolbarHeight);

            child.setTranslationY(-distanceToScroll * ratio);
        }
        // Returning true tells the CoordinatorLayout that the child's position may have changed.
        return true;
    }

    public static int getToolbarHeight(Context context) {
        final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                new int[]{R.attr.actionBarSize});

        // getDimension returns pixels for the current display; 0 when the attribute is not
        // resolved.
        int toolbarHeight = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();

        return toolbarHeight;
    }
}
