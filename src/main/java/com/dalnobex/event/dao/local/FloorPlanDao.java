/*
 * Loads floor-plan records for the active app edition from the local SQLite table floor_plan and
 * fetches their map images. Results go back to the caller through an Android Handler. The public
 * getBitmap, getFloorPlanDetail and getParentFloorPlanDetail each start a new thread. Each builds
 * one Message whose data Bundle carries a "MESSAGE" text and, on success, a "SUCCESS" flag, puts
 * any result in message.obj and sends it to the caller's Handler. The detail lookups first count
 * matching rows and, when online with no row or a forced sync, resync floor plans, exhibitors and
 * sessions before reading. The image loader downloads only when the file is absent, then decodes
 * it with a sample size that shrinks after out-of-memory errors.
 */
package com.dalnobex.event.dao.local;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.dalnobex.event.R;
import com.dalnobex.event.dao.api.ApiDownloadManager;
import com.dalnobex.event.dao.model.map.FloorPlanData;
import com.dalnobex.event.dao.remote.ExhibitorDownload;
import com.dalnobex.event.dao.remote.FloorPlanDownload;
import com.dalnobex.event.dao.remote.SessionDownload;
import com.dalnobex.event.dao.remote.exception.WebServiceException;
import com.dalnobex.event.helper.mvp.IDataManager;
import com.dalnobex.event.utils.FileUtil;
import com.yalantis.ucrop.util.BitmapLoadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;

/**
 * The data manager is the only source of network state, string resources, preferences and the
 * database used here.
 */
public class FloorPlanDao {

    private static final String TAG = "FloorPlanDao";
    private final IDataManager dataManager;
    private int attempt = 0;

    public FloorPlanDao(IDataManager dataManager) {
        this.dataManager = dataManager;
    }

    /**
     * Returns at once. The decoded Bitmap arrives later as message.obj with SUCCESS true; on
     * failure obj stays null and MESSAGE holds the error text. forceRefresh deletes the cached
     * file only when online, so offline callers still get the stored image.
     */
    public void getBitmap(final File destDir, final FloorPlanData.FloorPlanDetail map,
                          final boolean forceRefresh, final Handler handler) {

        new Thread(() -> {

            // The bundle is attached before any work so that every exit path sends this same
            // message to the caller's handler.
            Message message = handler.obtainMessage();
            Bundle bundle = new Bundle();
            message.setData(bundle);

            // A failure to create the directory is only logged; it surfaces later, when writing
            // the downloaded file fails.
            try {
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            try {

                // The cache file is named after the last path segment of the image URL, so
                // ".../maps/hall1.png" is stored as destDir/hall1.png.
                final Uri downloadUrl = Uri.parse(map.getImagePath());
                if (downloadUrl == null)
                    throw new NullPointerException("Uri not found");
                final String fileName = downloadUrl.getLastPathSegment();
                if (TextUtils.isEmpty(fileName))
                    throw new NullPointerException("File name not found");
                File file = new File(destDir, fileName);

                // connected stays false if the network check throws, so that case is handled as
                // offline.
                boolean connected = false;
                try {
                    connected = dataManager.isNetworkConnected();
                    if (connected && forceRefresh)
                        FileUtil.deleteRecursive(file);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }

                // A cached file is reused without any network call. If it fails to decode it is
                // deleted, so a later call downloads it again when online.
                if (file.exists()) {
                    try {
                        message.obj = getBitmap(file, map);
                        bundle.putBoolean("SUCCESS", true);
                    } catch (Exception e) {
                        FileUtil.deleteRecursive(file);
                        bundle.putString("MESSAGE", e.getMessage());
                    }

                } else {

                    try {
                        // With no cached file and no network, MESSAGE gets the no_internet string
                        // and SUCCESS is not set.
                        if (connected) {
                            downloadFile(file, downloadUrl);
                            message.obj = getBitmap(file, map);
                            bundle.putBoolean("SUCCESS", true);
                        } else
                            bundle.putString("MESSAGE", dataManager.getStringRes(R.string.no_internet));
                    } catch (Exception e) {
                        // drop a partial or unreadable download
                        FileUtil.deleteRecursive(file);
                        bundle.putString("MESSAGE", e.getMessage());
                    }
                }

            } catch (Exception e) {
                // Reached for URL or file-name problems raised before any download; only MESSAGE
                // is set.
                bundle.putString("MESSAGE", e.getMessage());
            }

            // Sent on every path, success or failure; the receiver tells them apart by the SUCCESS
            // flag.
            handler.sendMessage(message);

        }).start();
    }

    /**
     * First reads only the image bounds, then decodes with an inSampleSize that BitmapLoadUtils
     * computes from the bounds and the target width and height. Each OutOfMemoryError lowers scale
     * by 0.1 and multiplies the already reduced target by it. A 2000-pixel width becomes about
     * 1800 after the first error and about 1440 after the second. The target size, not the decoded
     * bitmap's size, is written back to map.
     */
    @NonNull
    private Bitmap getBitmap(File file, @NonNull final FloorPlanData.FloorPlanDetail map) throws Exception {

        Bitmap bitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        float scale = 1.0f;
        int width, height;
        boolean loaded = false;
        try {
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated. For a file that cannot be decoded, BitmapFactory reports -1 for these
            // instead of throwing.
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            Log.d(TAG, "####options.width * height = " + options.outWidth + " * " + options.outHeight);
            width = options.outWidth;
            height = options.outHeight;
        } catch (Exception e) {
            throw new Exception("Failed to decode Image");
        }

        // retry with a smaller target size while decoding runs out of memory
        while (!loaded) {

            FileInputStream is = null;
            try {

                try {
                    is = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    throw new Exception(String.format("%s file not found", file.getName()));
                }

                final int currentSize = BitmapLoadUtils.calculateInSampleSize(options, width, height);
                System.out.println("####getBitmap.inSampleSize = " + currentSize);
                options.inSampleSize = currentSize;
                // Bounds-only mode must be switched off here, or decodeStream would return no
                // pixels.
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeStream(is, null, options);

                is.close();
                loaded = true;
            } catch (OutOfMemoryError error) {
                try {
                    Crashlytics.logException(error);
                    Log.e(TAG, "####doInBackground: BitmapFactory.decodeFileDescriptor: ", error);
                    scale -= 0.1f;
                    options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    // Casting back to int truncates, so each retry asks for a strictly smaller or
                    // equal target.
                    width *= scale;
                    height *= scale;
                } finally {
                    if (is != null)
                        is.close();
                }

            } finally {
                if (is != null)
                    is.close();
            }
        }

        // A null bitmap or non-positive bounds mean the file is not a usable image; the caller
        // then deletes it.
        if (bitmap == null || width <= 0 || height <= 0)
            throw new Exception("Floor map not found");

        map.setImageWidth(width);
        map.setImageHeight(height);

        return bitmap;
    }

    /**
     * Streams the whole response body into the file with a fresh OkHttpClient, blocking the worker
     * thread. Whatever body the server returns is written. If it is not a decodable image,
     * getBitmap fails and the caller deletes the file.
     */
    private void downloadFile(@NonNull File fileName, @Nullable Uri source) throws
            NullPointerException, IOException {

        Log.d(TAG, "downloadFile");

        if (source == null)
            throw new NullPointerException("Output Uri is null - cannot download image");

        Response response = null;
        OkHttpClient client = new OkHttpClient();

        BufferedSource bufferedSource = null;
        Sink sink = null;
        try {
            response = client.newCall(new Request.Builder().url(source.toString()).build()).execute();
            bufferedSource = response.body().source();
            sink = Okio.sink(new FileOutputStream(fileName));

            bufferedSource.readAll(sink);

        } finally {
            // Closes the source, the sink and the body even when the copy throws, which can leave
            // a partial file for the caller to remove. cancelAll then stops any call still queued
            // on this client's dispatcher.
            BitmapLoadUtils.close(bufferedSource);
            BitmapLoadUtils.close(sink);
            if (response != null) {
                BitmapLoadUtils.close(response.body());
            }
            client.dispatcher().cancelAll();
        }
    }

    /**
     * Copies the body in reads of up to 8192 bytes through the sink's own buffer, emitting after
     * each read so bytes reach the file as they arrive. Progress is the share of bytes read
     * against Content-Length; 4096 of 16384 bytes gives 25.
     */
    private void download(@NonNull String downloadUrl, @NonNull File filePath)
            throws IOException {
        BufferedSink bufferedSink = null;
        BufferedSource bufferedSource = null;
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url(downloadUrl)
                    .build();

            okhttp3.Response response = okHttpClient.newCall(request).execute();

            ResponseBody responseBody = response.body();
            long total = responseBody.contentLength();

            long downloadedBytes = 0L;
            long percent;
            bufferedSource = responseBody.source();
            bufferedSink = Okio.buffer(Okio.sink(filePath));

            Buffer buffer = bufferedSink.buffer();
            long readCount = -1L;
            while ((readCount = bufferedSource.read(buffer, 8192)) != -1) {
                bufferedSink.emit();
                downloadedBytes += readCount;
                percent = (downloadedBytes * 100) / total;
            }
        } finally {
            if (bufferedSink != null) {
                // Flushing before close makes sure bytes still held in the sink buffer reach the
                // file.
                bufferedSink.flush();
                bufferedSink.close();
            }
            if (bufferedSource != null) {
                bufferedSource.close();
            }
        }
    }

    /**
     * Counts rows for this fp_id in the active edition and, when online with no row or with
     * forceSync, resyncs before reading. A sync error other than unauthorized only sets MESSAGE,
     * and the local read still runs. On unauthorized, the HTTP status goes into message.what and
     * no row is read.
     */
    public void getFloorPlanDetail(int fp_id, final boolean forceSync, final Handler handler) {

        new Thread(() -> {

            Message message = handler.obtainMessage();
            Bundle bundle = new Bundle();
            message.setData(bundle);

            FloorPlanData.FloorPlanDetail floorPlanDetail = null;

            int editionID = 0;
            try {
                // If reading preferences throws, editionID stays 0 and the later query searches
                // edition 0.
                editionID = dataManager.getAppPreferenceManager().getActiveAppEditionId();
                String sql = String.format("SELECT COUNT(fp_id) FROM floor_plan WHERE fp_app_edition_id = %s AND fp_id = %s", editionID, fp_id);
                long count = DatabaseUtils.longForQuery(dataManager.getSQLiteDatabase(), sql, null);

                // When offline no sync is attempted, and whatever the local table holds is used.
                if (dataManager.isNetworkConnected()) {
                    if (count <= 0 || forceSync)
                        new ApiDownloadManager(dataManager).syncData(new Class[]{FloorPlanDownload.class, ExhibitorDownload.class, SessionDownload.class});
                }

            } catch (Exception e) {
                bundle.putString("MESSAGE", e.getMessage());

                if (e instanceof WebServiceException) {
                    WebServiceException webServiceException = (WebServiceException) e;
                    if (webServiceException.isUnAuthorized()) {
                        message.what = webServiceException.getStatusCode();
                        handler.sendMessage(message);
                        return;
                    }
                }
            }

            try {
                floorPlanDetail = getFloorPlanDetail(editionID, fp_id);

                // MESSAGE becomes "Success" or "Map not found", replacing any sync error text set
                // earlier.
                String responseMessage = "";
                if(floorPlanDetail != null)
                    responseMessage = "Success";
                else
                    responseMessage = "Map not found";
                bundle.putString("MESSAGE", responseMessage);
                bundle.putBoolean("SUCCESS", floorPlanDetail != null);
                message.obj = floorPlanDetail;
            } catch (Exception e) {
                bundle.putString("MESSAGE", e.getMessage());
            }

            handler.sendMessage(message);
        }).start();
    }

    /**
     * Same flow as getFloorPlanDetail, but for the top-level map; the count covers every floor
     * plan of the edition. On unauthorized, the status code is put in the bundle as
     * "response_code" rather than in message.what, so receivers read it from a different place for
     * each method.
     */
    public void getParentFloorPlanDetail(final boolean forceSync, final Handler handler) {

        new Thread(() -> {

            Message message = handler.obtainMessage();
            Bundle bundle = new Bundle();
            message.setData(bundle);

            FloorPlanData.FloorPlanDetail floorPlanDetail = null;

            int editionID = 0;
            try {
                editionID = dataManager.getAppPreferenceManager().getActiveAppEditionId();
                String sql = String.format("SELECT COUNT(fp_id) FROM floor_plan WHERE fp_app_edition_id = %s", editionID);
                long count = DatabaseUtils.longForQuery(dataManager.getSQLiteDatabase(), sql, null);

                if (dataManager.isNetworkConnected()) {
                    if (count <= 0 || forceSync)
                        new ApiDownloadManager(dataManager).syncData(new Class[]{FloorPlanDownload.class, ExhibitorDownload.class, SessionDownload.class});
                }

            } catch (Exception e) {
                bundle.putString("MESSAGE", e.getMessage());

                if (e instanceof WebServiceException) {
                    WebServiceException webServiceException = (WebServiceException) e;
                    if (webServiceException.isUnAuthorized()) {
                        bundle.putInt("response_code", webServiceException.getStatusCode());
                        handler.sendMessage(message);
                        return;
                    }
                }
            }

            try {
                floorPlanDetail = getParentFloorPlanDetail(editionID);

                String responseMessage = "";
                if(floorPlanDetail != null)
                    responseMessage = "Success";
                else
                    responseMessage = "Map not found";
                bundle.putString("MESSAGE", responseMessage);
                bundle.putBoolean("SUCCESS", floorPlanDetail != null);
                message.obj = floorPlanDetail;
            } catch (Exception e) {
                bundle.putString("MESSAGE", e.getMessage());
            }

            handler.sendMessage(message);
        }).start();
    }

    /**
     * Parses only the first matching row and returns null when none match; the cursor is closed
     * either way.
     */
    private FloorPlanData.FloorPlanDetail getFloorPlanDetail(int editionID, int fp_id) {
        Log.d("Step1",editionID +"--"+fp_id);
        String sql = String.format("SELECT * FROM floor_plan WHERE fp_id = %s AND fp_app_edition_id = %s", fp_id, editionID);
        Cursor cursor = dataManager.getSQLiteDatabase().rawQuery(sql, null);
        FloorPlanData.FloorPlanDetail floorPlanDetail = null;
        if (cursor.moveToFirst()) {
            floorPlanDetail = new FloorPlanData.FloorPlanDetail().parseCursorDetail(cursor);
        }
        cursor.close();
        return floorPlanDetail;
    }

    /**
     * A top-level map is a row whose map_parent_id is 0. If several exist, only the first row the
     * cursor returns is used.
     */
    private FloorPlanData.FloorPlanDetail getParentFloorPlanDetail(int editionID) {
        Log.d("Step3", editionID+"");
        String sql = String.format("SELECT * FROM floor_plan WHERE map_parent_id = %s  AND fp_app_edition_id = %s", 0, editionID);
        Cursor cursor = dataManager.getSQLiteDatabase().rawQuery(sql, null);
        FloorPlanData.FloorPlanDetail floorPlanDetail = null;
        if (cursor.moveToFirst()) {
            floorPlanDetail = new FloorPlanData.FloorPlanDetail().parseCursorDetail(cursor);
        }
        cursor.close();
        Log.d("Step3", floorPlanDetail+"");
        return floorPlanDetail;
    }

    /**
     * Runs on the caller's thread, unlike the two detail lookups. Returns every child map of
     * parentID in the active edition, or an empty list, never null.
     */
    public List<FloorPlanData.FloorPlanDetail> getSubFloorPlanList(final int editionID, final int parentID) {
        Log.d("Step2", editionID +"--"+parentID);
        List<FloorPlanData.FloorPlanDetail> floorPlanList = new ArrayList<>();
        String sql = String.format("SELECT * FROM floor_plan WHERE map_parent_id = %s AND fp_app_edition_id = %s", parentID, editionID);
        Cursor cursor = dataManager.getSQLiteDatabase().rawQuery(sql, null);
        // moveToFirst is false for an empty result, which skips the loop.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                floorPlanList.add(new FloorPlanData.FloorPlanDetail().parseCursorDetail(cursor));
                cursor.moveToNext();
            }
        }
        Log.d("Step2", "ListSize"+floorPlanList.size());
        cursor.close();
        return floorPlanList;
    }
}
