// Stands in for the PageIndicatorView library's view: one dot per page, the selected one larger and in the selected colour.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius = 4 * getResources().getDisplayMetrics().density;
    private int count, selected, selectedColor = 0xFF424242, unselectedColor = 0xFFBDBDBD;

    /**
     * The attribute set goes only to View here, so XML settings such as piv_count and the colours
     * are ignored, unlike the PageIndicatorView library, which reads them.
     */
    public PageIndicatorView(Context context, AttributeSet attrs) { super(context, attrs); }

    public int getCount() { return count; }

    public void setCount(int count) {
        this.count = count;
        selected = Math.max(0, Math.min(selected, count - 1));
        requestLayout();
        invalidate();
    }

    public int getSelectedColor() { return selectedColor; }

    public void setSelectedColor(int color) { selectedColor = color; invalidate(); }

    public int getUnselectedColor() { return unselectedColor; }

    public void setUnselectedColor(int color) { unselectedColor = color; invalidate(); }

    public void setSelected(int position) { selected = position; invalidate(); }

    public void onPageSelected(int position) { setSelected(position); }

    private float rowWidth() { return count == 0 ? 0 : radius * (4 * count - 2); }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(resolveSize((int) rowWidth() + getPaddingLeft() + getPaddingRight(), widthSpec),
                resolveSize((int) (2 * radius) + getPaddingTop() + getPaddingBottom(), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = (getWidth() - rowWidth()) / 2 + radius, y = getHeight() / 2f;
        for (int i = 0; i < count; i++, x += 4 * radius) {
            paint.setColor(i == selected ? selectedColor : unselectedColor);
            canvas.drawCircle(x, y, i == selected ? radius : radius * 0.6f, paint);
        }
    }
}
