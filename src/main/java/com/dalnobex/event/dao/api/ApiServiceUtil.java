/*
 * Builds the HTTP stack for the backend. A lazily created singleton holds one Retrofit instance,
 * and createInstance hands out service interfaces backed by a redirect-following OkHttp client.
 * Static helpers join a stored base URL with image sub-paths. A second client factory adds a disk
 * cache whose freshness is set by a network interceptor, and CacheInterceptor lets offline
 * requests fall back to stale cached data. On old Android versions, both client factories switch
 * sockets to TLS 1.2.
 */
package com.dalnobex.event.dao.api;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalnobex.event.BuildConfig;
import com.dalnobex.event.dao.preferences.AppPreferences;
import com.dalnobex.event.helper.glide.Tls12SocketFactory;
import com.dalnobex.event.utils.Constants;
import com.dalnobex.event.utils.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.ConnectionSpec;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiServiceUtil {

    private final Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(BuildConfig.API_URL)
            .addConverterFactory(GsonConverterFactory.create(getGsonBuilder()))
            .client(ApiServiceUtil.getHttpClient())
            .build();

    @Nullable
    public static String makeUrl(AppPreferences preferences, String imageSubUrl) {
        try {
            String baseUrl = preferences.getStorageUrl();
            return ApiServiceUtil.validateUrl(baseUrl, imageSubUrl);
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public static String validateUrl(@Nullable String url, @Nullable String subUrl) {
        try {
            //noinspection ConstantConditions
            if (subUrl == null || subUrl.length() == 0)
                return null;

            if (subUrl.startsWith("http"))
                return subUrl;

            //noinspection ConstantConditions
            if (url == null || url.length() == 0)
                return null;

            // Each flag also needs a length above one, so a string that is only "/" counts as
            // having no slash.
            boolean lastSlash = (url.charAt(url.length() - 1) == '/') && (url.length() > 1);
            boolean firstSlash = (subUrl.charAt(0) == '/') && (subUrl.length() > 1);
            final String fixedUrl;
            if (lastSlash) {
                if (firstSlash) {
                    fixedUrl = url + subUrl.subSequence(1, subUrl.length());
                } else {
                    fixedUrl = url + subUrl;
                }
            } else {
                if (firstSlash) {
                    fixedUrl = url + subUrl;
                } else {
                    fixedUrl = url + "/" + subUrl;
                }
            }

            return fixedUrl;
        } catch (Exception e) {
            return null;
        }
    }

    private static ApiServiceUtil apiServiceUtil;

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both saw null from each creating one.
     */
    public static ApiServiceUtil getInstance() {

        if (apiServiceUtil == null)
            synchronized (ApiServiceUtil.class) {
                if (apiServiceUtil == null)
                    apiServiceUtil = new ApiServiceUtil();
            }

        return apiServiceUtil;
    }

    private ApiServiceUtil() {

    }

    /**
     * The returned implementation shares the singleton's client and Gson converter.
     */
    public <T> T createInstance(Class<T> className) {

        return retrofit.create(className);
    }

    private Gson getGsonBuilder() {
        return new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
    }

    /**
     * Each call builds a new client. OkHttp follows ordinary redirects, and redirectInterceptor
     * also follows the TEMPORARY_REDIRECT code.
     */
    public static OkHttpClient getHttpClient() {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder()
                .followRedirects(true)
                .followSslRedirects(true);

        // This applies to SDK 21 and below; enableTls12OnPreLollipop narrows it further to 16
        // through 21.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            enableTls12OnPreLollipop(okHttpBuilder);
        }

        return okHttpBuilder
                .addInterceptor(redirectInterceptor())
                .build();
    }

    public static OkHttpClient getCacheHttpClient(File cacheDir, Interceptor interceptor) {
        // 10 * 1024 * 1024 = 10,485,760 bytes of disk cache in the given directory.
        Cache cache = new Cache(cacheDir, 10 * 1024 * 1024);
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                .followRedirects(true)
                .followSslRedirects(true);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            enableTls12OnPreLollipop(httpClientBuilder);
        }

        // Application interceptors run in the order added, so the caller's interceptor sees each
        // request before the redirect handling. The network interceptor only sees responses that
        // come from the network.
        return httpClientBuilder
                .addInterceptor(interceptor)
                .addInterceptor(redirectInterceptor())
                .addNetworkInterceptor(provideCacheInterceptor())
                .cache(cache)
                .build();
    }

    /**
     * Errors are only logged, leaving the builder on its default socket factory and connection
     * specs.
     */
    private static void enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 22) {
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                // Null arguments select the default key managers, trust managers and random
                // source.
                sc.init(null, null, null);
                client.sslSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()));

                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                // Specs are tried in order: modern ciphers limited to TLS 1.2, then the compatible
                // set, then plain HTTP for cleartext URLs.
                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                client.connectionSpecs(specs);
            } catch (Exception exc) {
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
            }
        }
    }


    /**
     * Follows one TEMPORARY_REDIRECT hop by hand, resending the same method, body and headers. A
     * redirect returned by that second request is passed back as is.
     */
    private static Interceptor redirectInterceptor() {
        return chain -> {
            Request request = chain.request();
            Response response = chain.proceed(request);

            if (response.code() == Constants.TEMPORARY_REDIRECT) {
                // Without a Location header, the request's own path is used, which resolves to the
                // same URL minus its query string.
                String location = response.header("Location", request.url().url().getPath());

                if (location == null) {
                    location = "";
                }

                // The location resolves relative to the request URL. If it cannot form a valid
                // URL, the redirect response itself is returned.
                HttpUrl target = request.url().resolve(location);
                if (target == null) {
                    return response;
                }
                // The first response is closed before proceeding again, which releases its
                // connection.
                response.close();

                Request.Builder redirect = new Request.Builder()
                        .method(request.method(), request.body())
                        .url(target)
                        .headers(request.headers());

                return chain.proceed(redirect.build());
            }

            return response;
        };
    }

    /**
     * Overwrites Cache-Control on every network response with max-age=120. The cache then treats
     * each response as fresh for two minutes, whatever the server sent.
     */
    private static Interceptor provideCacheInterceptor() {
        return chain -> {
            Response response = chain.proceed(chain.request());

            CacheControl cacheControl = new CacheControl.Builder()
                    .maxAge(2, TimeUnit.MINUTES)
                    .build();

            return response.newBuilder()
                    .header("Cache-Control", cacheControl.toString())
                    .build();
        };
    }

    private static void getUnsafeOkHttpClient(OkHttpClient.Builder builder) {
        try {
            final TrustManager[] trustAllCerts = new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) {
                        }

                        @Override
                        public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) {
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return new X509Certificate[0];
                        }
                    }
            };

            // Install the all-trusting trust manager
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new java.security.SecureRandom());

            // Create an ssl socket factory with our all-trusting manager
            final javax.net.ssl.SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustAllCerts[0]);
            builder.hostnameVerifier((hostname, session) -> true);

        } catch (Exception e) {
            Log.e("ApiService", "####getUnsafeOkHttpClient - " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * When given to getCacheHttpClient, this runs before the network. While the device is offline,
     * it accepts cached responses up to seven days stale; online requests pass through unchanged.
     */
    public static class CacheInterceptor implements Interceptor {
        /**
         * Used only to check connectivity on each request.
         */
        private final Context context;

        public CacheInterceptor(Context context) {
            this.context = context;
        }

        @Override
        public Response intercept(@NonNull Chain chain) throws IOException {
            Request request = chain.request();
            if (!NetworkUtil.isInternetConnected(context)) {
                CacheControl cacheControl = new CacheControl.Builder()
                        .maxStale(7, TimeUnit.DAYS)
                        .build();

                request = request.newBuilder()
                        .cacheControl(cacheControl)
                        .build();
            }
            return chain.proceed(request);
        }
    }

}
