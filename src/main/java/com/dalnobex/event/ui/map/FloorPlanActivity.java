/*
 * Shows one floor plan image in a zoomable PhotoView and pins one marker at a time on top of it.
 * onCreate reads the floor plan, exhibitor and session location ids from the intent and creates
 * the presenter, and onApplyTheme asks the presenter to load. The presenter reports back through
 * onBindFloorPlanDetail, which must come before onLoadBitmap because that method reads the stored
 * detail. onLoadBitmap hands the detail to a MarkerThread, whose callback keeps the full marker
 * list and pins the marker matching the intent's ids. After that, each zoom or pan repositions the
 * pinned marker from the image matrix, and a tap pins the marker nearest to the tapped point.
 */
package com.dalnobex.event.ui.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.OnMatrixChangedListener;
import com.github.chrisbanes.photoview.OnViewTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.dalnobex.event.R;
import com.dalnobex.event.custom.EmptyStateLayout;
import com.dalnobex.event.dao.model.auth.AppEdition;
import com.dalnobex.event.dao.model.map.FloorPlanData;
import com.dalnobex.event.ui.base.BaseActivity;
import com.dalnobex.event.ui.map.util.ExhibitorMarker;
import com.dalnobex.event.ui.map.util.MapMarker;
import com.dalnobex.event.ui.map.util.Marker;
import com.dalnobex.event.ui.map.util.MarkerThread;
import com.dalnobex.event.ui.map.util.SessionLocationMarker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FloorPlanActivity extends BaseActivity implements FloorPlanContract.View, OnMatrixChangedListener, OnViewTapListener {

    private static final String TAG = FloorPlanActivity.class.getSimpleName();

    private Toolbar toolbar;

    PhotoView mPhotoView;

    ViewGroup markerContainer;

    EmptyStateLayout emptyLayout;

    /**
     * All markers built for the plan, searched on each tap; only the drawn one is shown in
     * markerContainer.
     */
    private List<Marker> markerList = new ArrayList<>();
    private PhotoViewAttacher mAttacher;
    /**
     * Last known image matrix of the PhotoView, mapping image coordinates to view coordinates; it
     * is refreshed on each matrix change and read by marker placement and tap handling.
     */
    private Matrix floorPlanMatrix;

    public static final String FLOOR_PLAN_ID = "floor_plan_id", FLOOR_PLAN_REFRESH = "floor_plan_refresh";
    /**
     * Ids read from the intent; 0, the default when an extra is absent, means no exhibitor or
     * session location is preselected.
     */
    private int floorPlanId, exhibitorId, sessionLocId;
    private boolean refreshLocation = true;

    private FloorPlanContract.Presenter presenter;
    private FloorPlanData.FloorPlanDetail floorPlanDetail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floor_plan);
        toolbar = (Toolbar) findViewById(com.dalnobex.aeedccairo122019.R.id.toolbar);
        mPhotoView = (PhotoView) findViewById(R.id.iv_photo);
        markerContainer = (ViewGroup) findViewById(R.id.marker_container);
        emptyLayout = (EmptyStateLayout) findViewById(com.dalnobex.aeedccairo122019.R.id.empty_layout);
        setUpToolbar(toolbar);

        if (presenter == null) {
            presenter = new FloorPlanPresenter(this);
        }

        Intent intent = getIntent();
        floorPlanId = intent.getIntExtra(FLOOR_PLAN_ID, 0);
        refreshLocation = intent.getBooleanExtra(FLOOR_PLAN_REFRESH, true);

        // These are compared with Marker.getId in the MarkerThread callback, and only positive
        // values select a marker to pin.
        exhibitorId = intent.getIntExtra("exhibitor_id", 0);
        sessionLocId = intent.getIntExtra("session_location_id", 0);

        mPhotoView.setZoomTransitionDuration(300);
        mAttacher = mPhotoView.getAttacher();
        getAppEditionDetail();

    }

    @Override
    public void onApplyTheme(@NonNull AppEdition appEdition) {
        super.onApplyTheme(appEdition);

        // Loading starts here rather than in onCreate and relies on the presenter that onCreate
        // created.
        presenter.initialize(floorPlanId, refreshLocation, false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (presenter != null) {
            // Called on every resume and paired with onViewDestroy in onDestroy.
            presenter.onViewAttached(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (presenter != null) {
            presenter.onViewDestroy();
        }
    }

    @Override
    public void onBindFloorPlanDetail(@NonNull FloorPlanData.FloorPlanDetail floorPlanDetail) {
        // Stored for onLoadBitmap, which reads the reported image height and passes this detail to
        // the marker thread.
        this.floorPlanDetail = floorPlanDetail;
        toolbar.setTitle(floorPlanDetail.getTitle());
    }

    @NonNull
    @Override
    public File getFloorPlanDir() throws IOException {
        // getExternalFilesDir returns null when shared storage is unavailable, and that case is
        // reported as an IOException instead of building a path from null.
        File externalDirectory = getExternalFilesDir(null);
        if (externalDirectory == null) {
            throw new IOException("File directory not found");
        }
        // The FloorPlan subdirectory is only named here, not created.
        return new File(externalDirectory + File.separator + "FloorPlan");
    }

    @Override
    public void onLoadBitmap(@NonNull Bitmap bitmap) {
        mPhotoView.setMinimumScale(1.3f);
        mAttacher.update();
        mPhotoView.setImageBitmap(bitmap);


        int imgWidth = bitmap.getWidth();
        int imgHeight = bitmap.getHeight();


        Log.d(TAG, "####imgWidth = " + imgWidth + " - imgHeight " + imgHeight);


        // The factor compares the height the API reports with the decoded bitmap's height and is
        // passed to MarkerThread: an API height of 2000 with a 1000-pixel bitmap gives 2.0.
        int apiHeight = Math.round(floorPlanDetail.getImageHeight());

        float scaleFactor = (float) apiHeight / imgHeight;

        Log.d(TAG, "####BeforeScaleFactor -> " + scaleFactor);
        // An API height that rounds to 0, for example 0.4, would give a factor of 0, so 1 is used
        // instead.
        if (scaleFactor == 0) scaleFactor = 1;
        Log.d(TAG, "####AfterscaleFactor -> " + scaleFactor);

        // Registered only after a bitmap is set, so matrix and tap callbacks start with an image
        // in place; markerList may still be empty until the thread below finishes.
        mPhotoView.setOnMatrixChangeListener(this);
        mPhotoView.setOnViewTapListener(this);

        new MarkerThread(this, this, floorPlanDetail, scaleFactor, mPrimaryColor, markerList -> {
            this.markerList = markerList;
            // Captures the current matrix so the pinned marker is placed for the present zoom and
            // pan.
            floorPlanMatrix = mPhotoView.getImageMatrix();
            // Each match calls drawMarker, which clears earlier pins, so if both an exhibitor and
            // a session location match, the one later in the list is the one left shown.
            for (Marker m : markerList) {
                if (m instanceof ExhibitorMarker) {
                    if (exhibitorId > 0 && exhibitorId == m.getId()) {
                        drawMarker(m);
                    }
                }

                if (m instanceof SessionLocationMarker) {
                    if (sessionLocId > 0 && sessionLocId == m.getId()) {
                        drawMarker(m);
                    }
                }
            }
        }).start();
    }

    @Override
    public void showEmptyLayoutVisibility(boolean show, String message) {
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.fp_not_found);
        }
        // When a plan image is already shown, the empty layout stays hidden and the message
        // appears only as a toast; otherwise the layout itself shows or hides, with the message as
        // its title.
        if (hasImage(mPhotoView)) {
            emptyLayout.setVisibility(View.GONE);
            if (show) {
                showToastMessage(message);
            }
        } else {
            emptyLayout.setVisibility(show ? View.VISIBLE : View.GONE);
            emptyLayout.setTitle(message);
        }
    }

    /**
     * Any drawable counts as an image except a BitmapDrawable without a bitmap.
     */
    private boolean hasImage(@NonNull ImageView view) {
        Drawable drawable = view.getDrawable();
        boolean hasImage = (drawable != null);

        if (hasImage && (drawable instanceof BitmapDrawable)) {
            hasImage = ((BitmapDrawable) drawable).getBitmap() != null;
        }

        return hasImage;
    }

    /**
     * Remove old markers and display the given one.
     *
     * @param marker {@link Marker} to add to {@link #markerContainer}
     */
    private void drawMarker(Marker marker) {
        if (marker == null) return;
        // Clearing first keeps at most one marker pinned; the current matrix is passed so the
        // marker can position itself within the container.
        deleteMarkers(markerContainer);
        marker.addMarker(markerContainer, null, floorPlanMatrix);
    }

    /**
     * Delete all markers from the container view.
     *
     * @param markerContainer container where markers are attached.
     */
    private void deleteMarkers(ViewGroup markerContainer) {
        // The child count is read once, and children are removed only after the loop, so the
        // indices stay valid; each tagged Marker gets removePin before its view is dropped.
        int count = markerContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = markerContainer.getChildAt(i);
            if (view != null && view.getTag() != null && view.getTag() instanceof Marker) {
                Marker m = (Marker) view.getTag();
                m.removePin();
            }
        }
        markerContainer.removeAllViews();
    }

    @Override
    public void onMatrixChanged(RectF rect) {
        // Fires on each zoom, pan or fling; refreshing the matrix first means each pinned marker
        // is repositioned against the new transform.
        floorPlanMatrix = mPhotoView.getImageMatrix();
        updateMarkers(markerContainer);
    }

    private void updateMarkers(ViewGroup markerContainer) {
        int count = markerContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = markerContainer.getChildAt(i);
            // Only children tagged with a Marker are moved; other views in the container are left
            // in place.
            if (view != null && view.getTag() != null && view.getTag() instanceof Marker) {
                Marker m = (Marker) view.getTag();
                m.updateMarker(floorPlanMatrix);
            }
        }
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        Log.d(TAG, "####onViewTap.x = [" + x + "], y = [" + y + "]");
        click(x, y);
    }

    /**
     * Find the marker nearest to the tapped point and display it, unless it is a map marker.
     *
     * @param x tapped x position in view coordinates
     * @param y tapped y position in view coordinates
     */
    private void click(float x, float y) {
        float scale = getValue(Matrix.MSCALE_X);
        float transX = getValue(Matrix.MTRANS_X);
        float transY = getValue(Matrix.MTRANS_Y);

        // Inverts the image matrix to get image coordinates, using the x scale for both axes: a
        // tap at x 500 with translation -100 and scale 2 maps to (500 + 100) / 2 = 300.
        float actualX = (x - transX) / scale;
        float actualY = (y - transY) / scale;

        Marker nearest = null;
        float nearestDist = 0;
        // Linear scan for the smallest distance; on a tie the earlier marker is kept because the
        // comparison is strict. An empty list leaves nearest null, which drawMarker ignores.
        for (Marker m : markerList) {
            if (nearest == null) {
                nearest = m;
                nearestDist = m.distance(actualX, actualY);
            } else {
                float dist = m.distance(actualX, actualY);
                if (dist < nearestDist) {
                    nearest = m;
                    nearestDist = dist;
                }
            }
        }

        // A map marker is never pinned by a tap; any other nearest marker replaces the current
        // pin.
        if (!(nearest instanceof MapMarker)) {
            drawMarker(nearest);
            //To center marker
            centerMarker(nearest);
        }
    }

    private void centerMarker(Marker marker) {
        float scale = getValue(Matrix.MSCALE_X);
        float transX = getValue(Matrix.MTRANS_X);
        float transY = getValue(Matrix.MTRANS_Y);
        int height = mPhotoView.getMeasuredHeight();
        int width = mPhotoView.getMeasuredWidth();
        mPhotoView.invalidate();

    }

    private float getValue(int val) {
        float[] v = new float[9];
        // Falls back to the view's current image matrix when no matrix change or marker callback
        // has stored one yet; val indexes the nine matrix values, as with Matrix.MSCALE_X.
        if (floorPlanMatrix == null) {
            floorPlanMatrix = mPhotoView.getImageMatrix();
        }
        floorPlanMatrix.getValues(v);
        return v[val];
    }

    // Menu handling

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_floor_plan, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_refresh:

                // Pins are cleared before reloading so no marker stays drawn over the plan while
                // it is fetched again.
                if (markerContainer != null) {
                    deleteMarkers(markerContainer);
                }

                // Passes true as the last argument, where the first load from onApplyTheme passes
                // false.
                presenter.initialize(floorPlanId, refreshLocation, true);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
