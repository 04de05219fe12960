/*
 * Builds the full marker list for one floor plan off the UI thread and hands it back on the UI
 * thread. run reads the active edition id, then loads sub floor plans, exhibitors and session
 * locations for that floor plan, in that order. Each item is wrapped in a marker sized against
 * this plan's image. Each load has its own try block, so a failing query drops only its own
 * markers. The listener gets the list once, posted through the context, which must be an Activity.
 */
package com.dalnobex.event.ui.map.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.dalnobex.event.R;
import com.dalnobex.event.dao.local.ExhibitorDao;
import com.dalnobex.event.dao.local.FloorPlanDao;
import com.dalnobex.event.dao.local.SessionDao;
import com.dalnobex.event.dao.model.exhibitor.ExhibitorDetail;
import com.dalnobex.event.dao.model.map.FloorPlanData;
import com.dalnobex.event.dao.model.session.SessionLocation;
import com.dalnobex.event.helper.mvp.IDataManager;
import com.dalnobex.event.ui.exhibition.ExhibitionSelectionActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MarkerThread extends Thread {

    private final Context context;
    private final IDataManager dataManager;
    private final FloorPlanData.FloorPlanDetail floorPlanDetail;
    private final float scaleFactor;
    private final int mPrimaryColor;
    private final MarkerThreadListener listener;

    public MarkerThread(Context context,
                        IDataManager dataManager,
                        FloorPlanData.FloorPlanDetail floorPlanDetail,
                        float scaleFactor,
                        int mPrimaryColor,
                        MarkerThreadListener listener) {
        this.context = context;
        this.dataManager = dataManager;
        this.mPrimaryColor = mPrimaryColor;
        this.listener = listener;
        this.floorPlanDetail = floorPlanDetail;
        this.scaleFactor = scaleFactor;
    }

    @Override
    public void run() {
        int editionId;
        try {
            // If the edition id cannot be read, no queries run. Instead, on the UI thread, the
            // listener gets an empty list, a short toast appears and the edition selection screen
            // opens.
            editionId = dataManager.getAppPreferenceManager().getActiveAppEditionId();
        } catch (Exception e) {
            if (context != null && listener != null)
                ((Activity) context).runOnUiThread(() -> {
                    listener.onFinished(Collections.emptyList());
                    Toast.makeText(context, R.string.edition_not_found, Toast.LENGTH_SHORT).show();
                    ExhibitionSelectionActivity.navigateToSelectionAffinity(context);
                });
            return;
        }
        // Markers are appended in query order: sub floor plans first, then exhibitors, then
        // sessions.
        final List<Marker> markers = new ArrayList<>();

        FloorPlanDao floorPlanDao = new FloorPlanDao(dataManager);
        try {
            List<FloorPlanData.FloorPlanDetail> subFloorPlans = floorPlanDao.getSubFloorPlanList(editionId, floorPlanDetail.getFloorPlanId());
            for (FloorPlanData.FloorPlanDetail floorPlan : subFloorPlans) {
                // Each sub floor plan marker takes its position from the sub plan but is laid out
                // against the parent plan's image size.
                SubFloorPlanMarker marker = new SubFloorPlanMarker(context, floorPlan, floorPlanDetail, scaleFactor, mPrimaryColor);
                markers.add(marker);
            }
            Log.d("MarkersSubFloorPlan", subFloorPlans.size() + "");

        } catch (Exception e) {
            e.printStackTrace();
        }

        ExhibitorDao exhibitorDao = new ExhibitorDao(dataManager);
        try {
            List<ExhibitorDetail> exhibitorListWithLoc = exhibitorDao.getMapExhibitorList(editionId, floorPlanDetail.getFloorPlanId());
            for (ExhibitorDetail exhibitorDetail : exhibitorListWithLoc) {
                ExhibitorMarker marker = new ExhibitorMarker(context, exhibitorDetail, floorPlanDetail, scaleFactor, mPrimaryColor);
                markers.add(marker);
            }
            Log.d("MarkersExhibitors", exhibitorListWithLoc.size() + "");
        } catch (Exception e) {
            e.printStackTrace();

        }

        SessionDao sessionDao = new SessionDao(dataManager);
        try {
            List<SessionLocation> sessionsWithLoc = sessionDao.getSessionLocationList(editionId, floorPlanDetail.getFloorPlanId());
            for (SessionLocation session : sessionsWithLoc) {
                SessionLocationMarker marker = new SessionLocationMarker(context, session, floorPlanDetail, scaleFactor, mPrimaryColor);
                markers.add(marker);
            }
            Log.d("MarkersSessions", sessionsWithLoc.size() + "");
        } catch (Exception e) {
            e.printStackTrace();

        }

        // Nothing is delivered when the context or the listener is null. The list is posted as it
        // stands, and nothing is added to it after this.
        if (context != null && listener != null)
            ((Activity) context).runOnUiThread(() -> listener.onFinished(markers));
    }


    /**
     * Called on the UI thread with either the built markers or an empty list.
     */
    public interface MarkerThreadListener {
        void onFinished(List<Marker> mList);
    }
}
