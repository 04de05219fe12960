/*
 * A plain marker with no label or click handling; it inherits Marker's bitmap view and placement
 * unchanged.
 */
package com.dalnobex.event.ui.map.util;

import android.content.Context;

import com.dalnobex.event.dao.model.map.FloorPlanData;

public class MapMarker extends Marker {
    public MapMarker(Context context, double xAxis, double yAxis, FloorPlanData.FloorPlanDetail floorPlan, float scale, int primaryColor) {
        super(context, xAxis, yAxis, floorPlan, scale, primaryColor);
    }
}
