/*
 * Base map marker: it converts a point given against a floor-plan image into unscaled image
 * coordinates. It then draws a bitmap view at that point inside a parent layout and keeps the view
 * aligned with the map's pan-and-zoom matrix. Subclasses replace the view and the click behaviour
 * but share the coordinates, id, name and colour held here.
 */
package com.dalnobex.event.ui.map.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.annotation.ColorInt;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalnobex.event.dao.model.map.FloorPlanData;
import com.dalnobex.event.utils.DimensionUtil;

public class Marker {


    private static final String TAG = "Marker";
    protected View view;
    protected Context context;
    /**
     * Image coordinates already divided by the scale, so placement multiplies them by the matrix
     * scale again.
     */
    protected final float x, y;
    protected int id;
    protected String name;
    @ColorInt
    protected final int markerColor;


    public Marker(Context context,
                  double xAxis, double yAxis, FloorPlanData.FloorPlanDetail floorPlan, float scale, int mPrimaryColor) {
        this.context = context;
        markerColor = mPrimaryColor;
        int mapWidth = floorPlan.getImageWidth();
        // The axis value is multiplied by the image width. For example, 0.25 on a 2000-pixel image
        // gives 500, which a scale of 2 turns into x = 250 below. The scale must be non-zero.
        float _xAxis = (float) (mapWidth * xAxis);

        int mapHeight = floorPlan.getImageHeight();
        float _yAxis = (float) (mapHeight * yAxis);

        Log.d(TAG, "####xAxis = " + _xAxis + " -> yAxis = " + _yAxis);

        this.x = _xAxis / scale;
        this.y = _yAxis / scale;

        Log.d(TAG, "####Marker.x = " + x + " -> y = " + y);
    }


    public void addMarker(ViewGroup parentLayout, Bitmap marker, Matrix matrix) {
        // Without a context nothing is created, and view stays null.
        if (context != null) {
            ImageView markerView = new ImageView(context);
            markerView.setImageBitmap(marker);
            markerView.setScaleType(ImageView.ScaleType.MATRIX);
            this.view = markerView;

            view.setTag(this);
            // Layout params are set before addView, so the view's first layout is already at its
            // place.
            updateMarker(matrix);
            parentLayout.addView(view);
        }
    }

    /**
     * Straight-line distance in the same unscaled space as x and y, so touch points must be
     * converted into that space first.
     */
    public Float distance(float coordX, float coordY) {
        float dx = coordX - x;
        float dy = coordY - y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public float getValue(Matrix matrix, int valueIndex) {
        // A null matrix yields 1 for every index, translation entries included.
        if (matrix == null) {
            return 1;
        }
        float[] v = new float[9];
        matrix.getValues(v);
        return v[valueIndex];
    }

    public void removePin() {
        if (view != null) {
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
        }
        // view is cleared even if it was never attached. After this, addMarker must run again
        // before updateMarker.
        view = null;
    }

    public void updateMarker(Matrix matrix) {

        float currentScale = getValue(matrix, Matrix.MSCALE_X);
        float deltaX = getValue(matrix, Matrix.MTRANS_X);
        float deltaY = getValue(matrix, Matrix.MTRANS_Y);


        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int layoutWidth = DimensionUtil.INSTANCE.convertDpToPixel(100, context);
        int layoutHeight = DimensionUtil.INSTANCE.convertDpToPixel(70, context);
        layoutParams.setMargins((int) (deltaX + (x * currentScale) - layoutWidth / 2f), (int) (deltaY + (y * currentScale) - layoutHeight), 0, 0);

        view.setLayoutParams(layoutParams);

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
