/*
 * Marks where a sub floor plan sits on its parent plan and opens that sub plan when tapped. The
 * coordinates come from the sub plan's axis values but are resolved against the parent plan's
 * image size, because the marker is drawn over the parent image. The bubble is built and
 * positioned like the exhibitor and session bubbles.
 */
package com.dalnobex.event.ui.map.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnobex.event.R;
import com.dalnobex.event.dao.model.map.FloorPlanData;
import com.dalnobex.event.ui.map.FloorPlanActivity;
import com.dalnobex.event.utils.DimensionUtil;
import com.dalnobex.event.utils.DrawableUtil;

public class SubFloorPlanMarker extends Marker implements View.OnClickListener {

    private static final String TAG = "SubFloorPlanMarker";

    public SubFloorPlanMarker(Context context, FloorPlanData.FloorPlanDetail subFloorPlan, FloorPlanData.FloorPlanDetail floorPlan, float scale, int mPrimaryColor) {
        super(context, subFloorPlan.getXAxis(), subFloorPlan.getYAxis(), floorPlan, scale, mPrimaryColor);
        this.context = context;
        // The id is the sub plan's own floor plan id, which the click passes on.
        this.id = subFloorPlan.getFloorPlanId();
        this.name = subFloorPlan.getTitle();
    }

    @Override
    public void addMarker(ViewGroup parentLayout, Bitmap marker, Matrix matrix) {

        view = LayoutInflater.from(context).inflate(R.layout.marker_exhibitor, parentLayout, false);
        TextView textTitle = (TextView) view.findViewById(com.dalnobex.aeedccairo122019.R.id.text_title);
        Drawable d = ContextCompat.getDrawable(context, R.drawable.bubble_marker);
        Drawable drawable = DrawableUtil.applyDrawableColor(d, markerColor);
        // Text turns white only when tinting returns a drawable.
        if (drawable != null) {
            textTitle.setBackground(drawable);
            textTitle.setTextColor(Color.WHITE);
        }

        view.setTag(this);
        textTitle.setText(name);
        // The view is positioned before addView, so its first layout already uses the margins.
        updateMarker(matrix);
        parentLayout.addView(view);
        view.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Each tap starts a new FloorPlanActivity for the sub plan.
        Intent intent = new Intent(context, FloorPlanActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("floor_plan_id", id);
        // This marker always sends the refresh flag as false.
        bundle.putBoolean("floor_plan_refresh", false);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void updateMarker(Matrix matrix) {
        float currentScale = getValue(matrix, Matrix.MSCALE_X);
        float deltaX = getValue(matrix, Matrix.MTRANS_X);
        float deltaY = getValue(matrix, Matrix.MTRANS_Y);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int layoutWidth = DimensionUtil.INSTANCE.convertDpToPixel(100, context);
        int layoutHeight = DimensionUtil.INSTANCE.convertDpToPixel(70, context);
        // With x 200, scale 1.5, translation 0 and a 300 px width, the left margin is 0 + 300 -
        // 150 = 150, which puts the 100 dp box's horizontal centre on the point.
        layoutParams.setMargins((int) (deltaX + (x * currentScale) - layoutWidth / 2f), (int) (deltaY + (y * currentScale) - layoutHeight), 0, 0);

        view.setLayoutParams(layoutParams);

    }

}
