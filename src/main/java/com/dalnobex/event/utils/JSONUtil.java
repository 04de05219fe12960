/*
 * Reads text files from the Android asset store and turns them into Java objects with Gson. A
 * lazily created singleton supplies the instance. Its three synchronized readers join the asset's
 * lines into one string and hand it to Gson with a Class, a runtime-built ArrayList type or a
 * caller-supplied Type. loadJSONFromAsset returns the raw text decoded as UTF-8, or null on an I/O
 * error.
 */
package com.dalnobex.event.utils;

import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class JSONUtil {

    /**
     * Created by the first getInstance call and shared by every later caller.
     */
    private static JSONUtil ourInstance;

    public static JSONUtil getInstance() {
        // The outer check skips the class lock once the instance exists; the inner check stops two
        // threads that both saw null from each creating one.
        if (ourInstance == null) {
            synchronized (JSONUtil.class) {
                if (ourInstance == null) {
                    ourInstance = new JSONUtil();
                }
            }
        }
        return ourInstance;
    }

    private JSONUtil() {
    }

    /**
     * Calls to the synchronized readers on the shared instance run one at a time.
     */
    public synchronized <T> List<T> getJSONList(AssetManager am, String filePath,
                                                Class<T> classType) throws IOException {
        InputStream in = am.open(filePath);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder total = new StringBuilder();
        String line;
        try {
            // readLine strips line terminators, so lines are joined with no separator; for JSON
            // this only removes whitespace between tokens.
            while ((line = reader.readLine()) != null) {
                total.append(line);
            }
        } finally {
            // Closing the BufferedReader also closes the InputStreamReader and the asset stream
            // beneath it.
            reader.close();
        }
        Gson gson = new GsonBuilder().create();
        // Builds ArrayList<classType> at runtime, e.g. Event.class gives ArrayList<Event>, so Gson
        // creates T elements instead of generic maps.
        Type type = TypeToken.getParameterized(ArrayList.class, classType).getType();
        return gson.fromJson(total.toString(), type);
    }

    public synchronized <T> List<T> getJSONList(AssetManager am, String filePath,
                                                Type targetClass) throws IOException {
        InputStream in = am.open(filePath);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder total = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                total.append(line);
            }
        } finally {
            reader.close();
        }
        Gson gson = new GsonBuilder().create();
        // The caller's Type alone decides the result's shape, so it must describe a List, e.g. one
        // built with TypeToken, for the List<T> return to hold.
        return gson.fromJson(total.toString(), targetClass);
    }

    public synchronized <T> T getJSONData(AssetManager am, String filePath,
                                          Class<T> classType) throws IOException {
        InputStream in = am.open(filePath);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder total = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                total.append(line);
            }
        } finally {
            reader.close();
        }
        Gson gson = new GsonBuilder().create();
        // An empty asset makes Gson return null instead of an object.
        return gson.fromJson(total.toString(), classType);
    }

    public String loadJSONFromAsset(AssetManager assetManager, String fileName) {
        String json = null;
        try {
            InputStream is = assetManager.open(fileName);
            // The whole asset goes into one buffer sized by available() and filled by a single
            // read call.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            // A failure to open or read the asset ends here, so callers must check for null.
            return null;
        }
        return json;
    }
}
