/*
 * Places a labelled bubble on the floor-plan layout for one exhibitor and opens that exhibitor's
 * detail screen when tapped. The constructor passes the exhibitor's axis values to Marker, which
 * turns them into unscaled image coordinates, and records the exhibitor id and catalog name.
 * addMarker inflates and tints the bubble, then calls updateMarker so the view is positioned
 * before it joins the parent. updateMarker is called again whenever the map matrix changes.
 */
package com.dalnobex.event.ui.map.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnobex.event.R;
import com.dalnobex.event.dao.model.exhibitor.ExhibitorDetail;
import com.dalnobex.event.dao.model.map.FloorPlanData;
import com.dalnobex.event.ui.exhibitor.detail.ExhibitorDetailActivity;
import com.dalnobex.event.utils.DimensionUtil;
import com.dalnobex.event.utils.DrawableUtil;

public class ExhibitorMarker extends Marker implements View.OnClickListener {

    private final String TAG = "ExhibitorMarker";


    /**
     * The axis values are resolved against the image size of the given floor plan. The id set here
     * is the one sent on click.
     */
    ExhibitorMarker(Context context,
                           @NonNull ExhibitorDetail exhibitorDetail,
                           FloorPlanData.FloorPlanDetail floorPlan,
                           float scale, int mPrimaryColor) {
        super(context, exhibitorDetail.getXAxis(), exhibitorDetail.getYAxis(), floorPlan, scale, mPrimaryColor);
        this.context = context;
        this.id = exhibitorDetail.getExhibitorId();
        this.name = exhibitorDetail.getCatalogName();

    }

    @Override
    public void addMarker(ViewGroup parentLayout, Bitmap marker, Matrix matrix) {

        view = LayoutInflater.from(context).inflate(R.layout.marker_exhibitor, parentLayout, false);
        TextView textTitle = (TextView) view.findViewById(com.dalnobex.aeedccairo122019.R.id.text_title);
        Drawable d = ContextCompat.getDrawable(context, R.drawable.bubble_marker);
        // The bubble is tinted with the colour given to the constructor. White text is applied
        // only when tinting returns a drawable; otherwise the layout's own background and text
        // colour stay.
        Drawable drawable = DrawableUtil.applyDrawableColor(d, markerColor);
        if (drawable != null) {
            textTitle.setBackground(drawable);
            textTitle.setTextColor(Color.WHITE);
        }
        // The tag lets code that holds only the view get back to this marker.
        view.setTag(this);
        textTitle.setText(name);
        updateMarker(matrix);
        parentLayout.addView(view);
        // The listener is attached after the view joins the parent, and each tap opens the detail
        // screen for id.
        view.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, ExhibitorDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("exhibitor_id", id);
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
        // Puts the view's top-left corner at the marker point minus half the 100 dp width and the
        // full 70 dp height, so a box of that size sits centred above the point. Example: x 200,
        // scale 2, translation 10 and a 300 px width give a left margin of 10 + 400 - 150 = 260.
        layoutParams.setMargins((int) (deltaX + (x * currentScale) - layoutWidth / 2f), (int) (deltaY + (y * currentScale) - layoutHeight), 0, 0);

        view.setLayoutParams(layoutParams);
    }

}
