/*
 * Runs a list of download service classes in order. Each class is created by reflection, given the
 * shared IDataManager, and asked to download its data. downloadAllData does this on a new thread
 * and reports the outcome to an APIDownloadCallBack through a Handler. syncData does it on the
 * caller's thread and throws instead. In both paths the loop stops at the first failure, and
 * services earlier in the list have already run by then.
 */
package com.dalnobex.event.dao.api;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.dalnobex.event.R;
import com.dalnobex.event.dao.remote.ExhibitorDownload;
import com.dalnobex.event.dao.remote.FavoriteExhibitorDownload;
import com.dalnobex.event.dao.remote.FavoriteProductDownload;
import com.dalnobex.event.dao.remote.FloorPlanDownload;
import com.dalnobex.event.dao.remote.LeadsDownload;
import com.dalnobex.event.dao.remote.ModuleDownload;
import com.dalnobex.event.dao.remote.MyAgendaDownload;
import com.dalnobex.event.dao.remote.ProductCategoryDownload;
import com.dalnobex.event.dao.remote.ProductDownload;
import com.dalnobex.event.dao.remote.ProfileDownload;
import com.dalnobex.event.dao.remote.SessionDownload;
import com.dalnobex.event.dao.remote.SpeakerDownload;
import com.dalnobex.event.dao.remote.SponsorDownload;
import com.dalnobex.event.dao.remote.exception.WebServiceException;
import com.dalnobex.event.helper.mvp.IDataManager;

import java.net.HttpURLConnection;

public class ApiDownloadManager {

    private static final String TAG = "ApiDownloadManager";

    /**
     * One of these methods is called per downloadAllData run, on the thread whose Looper the
     * Handler is bound to.
     */
    public interface APIDownloadCallBack {
        void onFailed(String errorMsg);

        void onTokenExpired(String msg);

        void onSuccess();
    }

    /**
     * Thirteen services, used by downloadAllData when it is given null; they run in the listed
     * order.
     */
    public static Class<?>[] getGuestApiServices() {
        return new Class[]{ModuleDownload.class, ProfileDownload.class, ProductCategoryDownload.class, ProductDownload.class
                , ExhibitorDownload.class, SpeakerDownload.class, SessionDownload.class, SponsorDownload.class
                , MyAgendaDownload.class, LeadsDownload.class, FloorPlanDownload.class
                , FavoriteProductDownload.class, FavoriteExhibitorDownload.class
        };
    }

    public static Class<?>[] getAllApiServices() {
        return new Class[]{ModuleDownload.class, ProfileDownload.class, ProductCategoryDownload.class, ProductDownload.class
                , ExhibitorDownload.class, SpeakerDownload.class, SessionDownload.class, SponsorDownload.class
                , MyAgendaDownload.class, LeadsDownload.class, FloorPlanDownload.class
                , FavoriteProductDownload.class, FavoriteExhibitorDownload.class
        };
    }

    /**
     * Eight services; the trailing comma inside the initializer is legal Java and adds no element.
     */
    public static Class<?>[] getCredentialApiServices() {
        return new Class[]{ModuleDownload.class, ProfileDownload.class, ProductCategoryDownload.class, ProductDownload.class
                , MyAgendaDownload.class, LeadsDownload.class, FavoriteExhibitorDownload.class, FavoriteProductDownload.class,

        };
    }

    /**
     * Every service instance created here receives this manager, which also supplies network state
     * and string resources.
     */
    private final IDataManager dataManager;

    public ApiDownloadManager(IDataManager dataManager) {
        this.dataManager = dataManager;
    }

    public void downloadAllData(@Nullable Class<?>[] classes, APIDownloadCallBack apiDownloadCallBack) {
        Thread thread = new Thread(new Runnable() {
            // This is created in the Runnable's field initializer, so it binds to the Looper of
            // the thread calling downloadAllData, and the callbacks run there rather than on the
            // worker. That calling thread therefore needs a Looper.
            final Handler handler = new Handler(msg -> {

                String errorMsg = (String) msg.obj;


                // 200 means every service finished. 503 and 401 are both treated as an expired
                // token. Anything else, including the 500 set for non-web errors, goes to
                // onFailed.
                switch (msg.what) {
                    case 200:
                        apiDownloadCallBack.onSuccess();
                        break;
                    case 503:
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        Log.d(TAG, "####Api Error => " + errorMsg + " - [" + msg.what + "]");
                        apiDownloadCallBack.onTokenExpired(errorMsg);
                        break;
                    default:
                        Log.e(TAG, "####downloadAllErrorMsg " + errorMsg);
                        apiDownloadCallBack.onFailed(errorMsg);
                        break;
                }
                // Returning false lets the Handler's own handleMessage run after this callback.
                return false;
            });

            @Override
            public void run() {
                Log.i(TAG, "api download started...");
                // A null argument falls back to the guest service list.
                Class<?>[] classesSync = classes;
                if (classesSync == null)
                    classesSync = getGuestApiServices();

                // One message is obtained up front and sent once, whichever branch fills it.
                Message message = handler.obtainMessage();
                try {
                    for (Class<?> classS : classesSync) {
                        // Each class needs an accessible no-argument constructor and must extend
                        // ApiDownloadService. Otherwise the resulting exception ends the loop with
                        // code 500.
                        ApiDownloadService downloadService = (ApiDownloadService) classS.newInstance();
                        downloadService.setDataManager(dataManager);
                        downloadService.downloadData();
                    }
                    message.what = 200;
                } catch (WebServiceException e) {
                    // The service's own status code picks the callback; for example, a 401 reaches
                    // onTokenExpired.
                    message.what = e.getStatusCode();
                    message.obj = e.getMessage();
                } catch (Exception e) {
                    if (e instanceof InstantiationException)
                        message.obj = "Failed to instantiate - " + e.getClass().getSimpleName();
                    else if (e instanceof IllegalAccessException)
                        message.obj = "Illegal Access - " + e.getClass().getSimpleName();
                    else
                        message.obj = e.getMessage();
                    message.what = 500;
                }
                handler.sendMessage(message);
                Log.i(TAG, "api download end...");
            }
        });
        thread.start();
    }

    /** The same as syncData(Class[]), for the services given one by one. */
    public void syncData(Class<?> cls, Class<?>... more) throws Exception {
        // Puts the first class before the rest, so syncData(A, B, C) builds [A, B, C]; the
        // separate first parameter makes at least one class required.
        Class<?>[] all = new Class<?>[more.length + 1];
        all[0] = cls;
        System.arraycopy(more, 0, all, 1, more.length);
        syncData(all);
    }

    /**
     * Blocks the calling thread until every service finishes. A WebServiceException from any
     * service propagates unchanged and skips the rest.
     */
    public void syncData(Class<?>[] cls) throws Exception {

        if (dataManager.isNetworkConnected()) {
            try {
                for (Class<?> cls1 : cls) {
                    ApiDownloadService downloadService = (ApiDownloadService) cls1.newInstance();
                    downloadService.setDataManager(dataManager);
                    downloadService.downloadData();
                }
            } catch (InstantiationException e) {
                throw new Exception("Failed to instantiate - " + e.getClass().getSimpleName());
            } catch (IllegalAccessException e) {
                throw new Exception("Illegal Access - " + e.getClass().getSimpleName());
            }
        } else {
            // When offline, this fails before any service is created, with code 500 and the
            // localized no-internet text.
            throw new WebServiceException(dataManager.getStringRes(R.string.no_internet), 500);
        }

    }


}
