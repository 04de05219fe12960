/*
 * Turns Retrofit responses and network exceptions into WebServiceException values that carry a
 * message and a status code. The two validateDownloadResponse overloads return normally for 200
 * and 201 and throw for other codes. The second overload also handles 422 by parsing the error
 * body with Gson into a caller-given class and reading its "error" field by reflection. A plain
 * string is used as it stands; a List<String> is joined with newlines. validateErrorResponse
 * returns rather than throws, and marks a 404 body with a string "error" as a
 * NullPointerException. validateDownloadException maps that marker back to a 404 and gives network
 * failures fixed messages with 500.
 */
package com.dalnobex.event.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalnobex.event.dao.remote.exception.WebServiceException;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

public class ServiceValidationUtil {
    /**
     * 400, 401/403 and 503 get fixed messages. Other codes use logMessage plus the code, e.g.
     * "Fetch events - 202", or "Response not found - 500" when there is no body.
     */
    public static <T> void validateDownloadResponse(Response<T> response, String logMessage)
            throws WebServiceException {
        int statusCode = response.code();
        switch (statusCode) {
            case 200:
            case 201:

                break;
            case 400:
                throw new WebServiceException("Bad request",
                        statusCode);
            case 401:
            case 403:
                throw new WebServiceException("Session expired. Please login again.",
                        statusCode);
            case 503:
                throw new WebServiceException("App is currently inactive. " +
                        "Please try again later.", statusCode);
            default:
                // Retrofit leaves body() null for responses outside 2xx, so those codes reach this
                // message.
                if (response.body() == null) {
                    throw new WebServiceException("Response not found - " +
                            statusCode, statusCode);
                }
                throw new WebServiceException(logMessage + " - " + statusCode,
                        statusCode);
        }
    }

    public static <T> void validateDownloadResponse(Response<T> response, String logMessage,
                                                    Class<?> tClass)
            throws WebServiceException {
        int statusCode = response.code();
        switch (statusCode) {
            case 200:
            case 201:

                break;
            case 400:
                throw new WebServiceException("Bad request",
                        statusCode);
            case 401:
            case 403:
                throw new WebServiceException("Session expired. Please login again.",
                        statusCode);
            case 422:
                try {
                    // A null error body throws here, and the catch below turns that into
                    // "Parameter missing".
                    String json = response.errorBody().string();
                    // Parsing as a JSONObject rejects a body that is not a JSON object before Gson
                    // sees it.
                    new JSONObject(json);
                    String errorMessage = getErrorMessage(json, tClass,
                            "IllegalArguments - [" + statusCode + "]");
                    // This throw lands in the catch below, which rethrows a WebServiceException
                    // with the same message and code.
                    throw new WebServiceException(errorMessage, statusCode);
                } catch (Exception e) {
                    System.out.println("e = " + e);
                    // Keeps the message built from the body. Any other failure, e.g. invalid JSON
                    // or a reflection error, becomes "Parameter missing" with 422.
                    if (e instanceof WebServiceException) {
                        throw new WebServiceException(e.getMessage(),
                                ((WebServiceException) e).getStatusCode());
                    }
                    throw new WebServiceException("Parameter missing",
                            statusCode);
                }
            case 503:
                throw new WebServiceException("App is currently inactive. " +
                        "Please try again later.", statusCode);
            default:
                if (response.body() == null) {
                    throw new WebServiceException("Response not found - " +
                            statusCode, statusCode);
                }
                throw new WebServiceException(logMessage + " - " + statusCode,
                        statusCode);
        }
    }

    /**
     * Builds an exception for the caller to throw or pass on.
     */
    public static <T> Exception validateErrorResponse(Response<T> response, String logMessage) {
        int statusCode = response.code();
        if (statusCode == 404) {
            try {
                ResponseBody responseBody = response.errorBody();
                if (responseBody == null)
                    return new WebServiceException(logMessage, statusCode);
                String body = responseBody.string();
                JSONObject jsonObject = new JSONObject(body);
                Object error = jsonObject.get("error");
                if (error instanceof String) {
                    // A NullPointerException is used as a marker that validateDownloadException
                    // later turns into a 404 WebServiceException with this message.
                    return new NullPointerException((String) error);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached for codes other than 404, a missing or unparseable body, or a non-string "error"
        // value.
        return new WebServiceException(logMessage, statusCode);
    }

    private static <E> String getErrorMessage(String errorBody, Class<E> errorClass,
                                              String defaultErrorMessage) {
        GsonBuilder builder = new GsonBuilder();
        // Only @Expose fields are filled, so errorClass must annotate its fields; e.g.
        // {"error":"Bad email"} yields "Bad email".
        builder.serializeNulls().excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        Object tError = gson.fromJson(errorBody, errorClass);
        Field declaredField;
        try {
            // errorClass must declare a field named exactly "error"; otherwise the default message
            // is returned.
            declaredField = tError.getClass().getDeclaredField("error");
            declaredField.setAccessible(true);
            Object error = declaredField.get(tError);
            if (error == null)
                return defaultErrorMessage;
            if (error instanceof String)
                return (String) error;
            // A non-string error object is flattened from its list fields.
            return validateReflection(error);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return defaultErrorMessage;
    }

    /**
     * Walks the object's declared fields, joins the first non-null List<String> with newlines and
     * then stops; e.g. email = ["Invalid", "Taken"] gives "Invalid\nTaken". Fields of other types
     * are only printed.
     */
    private static <E> String validateReflection(E item) {
        StringBuilder sb = new StringBuilder();
        final Field[] fields = item.getClass().getDeclaredFields();
        for (int i = 0, fieldsLength = fields.length; i < fieldsLength; i++) {
            final Field field = fields[i];
            field.setAccessible(true);

            Log.d("Reflect", "####Name - " + field.getName() + " -> Type - " + field.getType());

            // Each field is cast to ParameterizedType. A non-generic field type throws
            // ClassCastException, which ends in the "Parameter missing" path of the 422 handler.
            ParameterizedType type = (ParameterizedType) field.getGenericType();
            Class collectionType = (Class) type.getRawType();
            Type[] typeParameters = type.getActualTypeArguments();

            // Only a List whose first type parameter is String is read
            if (collectionType.getName().equals(List.class.getName()) && typeParameters.length > 0
                    && ((Class) typeParameters[0]).getName().equals(String.class.getName())) {
                try {
                    @SuppressWarnings("unchecked")
                    List<String> list = (List<String>) field.get(item);
                    if (list != null) {
                        for (int j = 0; j < list.size(); j++) {
                            String s = list.get(j);
                            sb.append(s);
                            if (j < (list.size() - 1))
                                sb.append("\n");
                        }
                        // Fields after the first non-null string list are ignored; a null list
                        // moves on to the next field.
                        break;
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    break;
                }
            } else {
                for (Type typeParameter : typeParameters) {
                    System.out.println("typeParameter = " + ((Class) typeParameter).getName());
                }
                System.out.println("GenericType - " + type + " -> List - " + List.class.getName());
                System.out.println("\n");
            }
        }
        return sb.toString();
    }

    /**
     * NullPointerException becomes a 404 with its message. Socket and unknown-host errors become
     * "No Internet Connection" (500), and a timeout becomes "Connection Timeout" (500). A
     * WebServiceException passes through unchanged; anything else gets the default message and
     * code.
     */
    public static WebServiceException validateDownloadException(Exception ex,
                                                                String defaultErrorMessage,
                                                                int statusCode) {
        if (ex instanceof NullPointerException) {
            return new WebServiceException(ex.getMessage(), HttpURLConnection.HTTP_NOT_FOUND);
        } else if (ex instanceof SocketException || ex instanceof UnknownHostException) {
            return new WebServiceException("No Internet Connection",
                    (HttpURLConnection.HTTP_INTERNAL_ERROR));
        } else if (ex instanceof SocketTimeoutException) {
            return new WebServiceException("Connection Timeout", HttpURLConnection
                    .HTTP_INTERNAL_ERROR);
        } else if (ex instanceof WebServiceException) {
            return (WebServiceException) ex;
        }
        return new WebServiceException(defaultErrorMessage, statusCode);
    }

}
