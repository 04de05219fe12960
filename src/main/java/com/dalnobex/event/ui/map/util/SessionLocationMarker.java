/*
 * Shows a labelled bubble for a session location on the floor plan and, on tap, toggles a dialog
 * for that location. The constructor passes the location's axis values to Marker and keeps the
 * location, its id and its name. addMarker inflates the same bubble layout the exhibitor markers
 * use, tints it, positions it through updateMarker and then attaches it.
 */
package com.dalnobex.event.ui.map.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnobex.event.R;
import com.dalnobex.event.dao.model.map.FloorPlanData;
import com.dalnobex.event.dao.model.session.SessionLocation;
import com.dalnobex.event.ui.session.list.dialog.SessionLocListDialog;
import com.dalnobex.event.utils.DimensionUtil;
import com.dalnobex.event.utils.DrawableUtil;

public class SessionLocationMarker extends Marker implements View.OnClickListener {

    private static final String TAG = "SessionLocationMarker";
    private final SessionLocation sessionLocation;

    public SessionLocationMarker(Context context,
                                 @NonNull SessionLocation sessionLocation,
                                 FloorPlanData.FloorPlanDetail floorPlan,
                                 float scale, int mPrimaryColor) {
        super(context, sessionLocation.getXAxis(), sessionLocation.getYAxis(), floorPlan, scale, mPrimaryColor);
        this.context = context;
        this.id = sessionLocation.getSessionLocationId();
        this.name = sessionLocation.getName();
        // Kept so onClick can check that a location is present.
        this.sessionLocation = sessionLocation;

    }

    @Override
    public void addMarker(ViewGroup parentLayout, Bitmap marker, Matrix matrix) {

        view = LayoutInflater.from(context).inflate(R.layout.marker_exhibitor, parentLayout, false);
        TextView textTitle = (TextView) view.findViewById(com.dalnobex.aeedccairo122019.R.id.text_title);
        Drawable d = ContextCompat.getDrawable(context, R.drawable.bubble_marker);
        // White text is applied only when tinting returns a drawable.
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
        view.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (sessionLocation == null) return;
        // The context must be a FragmentActivity, because its support fragment manager hosts the
        // dialog.
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        Fragment prev = fragmentManager.findFragmentByTag("session_loc");
        // A second tap while the dialog is showing dismisses it instead of opening another. A
        // fragment under this tag that is not a dialog falls through to showing a new dialog.
        if (prev instanceof DialogFragment) {
            ((DialogFragment) prev).dismiss();
        } else {
            // The dialog gets the location id and name. The tag is what the check above looks for.
            SessionLocListDialog.newInstance(id, name).show(fragmentManager, "session_loc");
        }
    }

    @Override
    public void updateMarker(Matrix matrix) {
        float currentScale = getValue(matrix, Matrix.MSCALE_X);
        float deltaX = getValue(matrix, Matrix.MTRANS_X);
        float deltaY = getValue(matrix, Matrix.MTRANS_Y);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int layoutWidth = DimensionUtil.INSTANCE.convertDpToPixel(100, context);
        int layoutHeight = DimensionUtil.INSTANCE.convertDpToPixel(70, context);
        // Same anchoring as the other bubbles: left is translation plus x times scale minus half
        // the 100 dp width, and top is translation plus y times scale minus the 70 dp height. With
        // y 100, scale 2, translation 20 and a 210 px height, the top margin is 20 + 200 - 210 =
        // 10.
        layoutParams.setMargins((int) (deltaX + (x * currentScale) - layoutWidth / 2f), (int) (deltaY + (y * currentScale) - layoutHeight), 0, 0);

        view.setLayoutParams(layoutParams);

    }

}
