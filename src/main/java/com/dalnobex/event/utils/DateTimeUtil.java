/*
 * Singleton of date and time helpers built on SimpleDateFormat, plus the pattern strings callers
 * pass to them. Each call creates its own formatter, so no formatter state is shared between
 * calls. Parsing uses the English locale, and the getServiceDateAsString overloads format their
 * output in the device's default locale. Failures are mostly turned into return values (null,
 * empty string, 0 or false) rather than exceptions; only getDateTime lets ParseException reach the
 * caller.
 */
package com.dalnobex.event.utils;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil
{
    public static final String UI_DATE_PATTERN = "dd MMM yyyy";
    public static final String UI_TIME_PATTERN = "hh:mm aa";
    public static final String UI_DD_MMM_PATTERN = "dd MMM";
    public static final String UI_DD_MMMM_PATTERN = "dd MMMM";
    public static final String SERVICE_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static final String SERVICE_DATE_FORMAT = "yyyy-MM-dd";
    public static final String SERVICE_TIME_FORMAT = "HH:mm:ss";
    public static final String HMA_PATTERN = "hh:mm aa";
    public static final String SESSION_FILTER_DATE_FORMAT = "dd MMM yyyy";
    public static final String YEAR_PATTERN = "yyyy";
    public static final String dd_MMM_yyyy_PATTERN = "dd-MMM-yyyy";
    public static final String dd_MM_yyyy_PATTERN = "dd-MM-yyyy";
    public static final String DMYHMS_PATTERN = "ddMMyyHHmmss";

    private static final String TAG = "DateTimeUtil";
    private static final DateTimeUtil ourInstance = new DateTimeUtil();
    /**
     * isDateSame compares formatted day strings with String.compareTo, so 0 means the same day.
     */
    private static final int SAME_DATE = 0;

    public static DateTimeUtil getInstance() {
        return ourInstance;
    }

    private DateTimeUtil()
    {
    }

    /**
     * An empty start sorts after any end (1), an empty end before (-1), and a parse failure counts
     * as equal (0); otherwise the sign follows Date.compareTo of the two parsed values.
     */
    public int compareDate(String startDate, String endDate, String pattern)
    {
        // both null return same
        if(TextUtils.isEmpty(startDate) && TextUtils.isEmpty(endDate))
        {
            return 0;
        }
        // start date is empty return one
        else if(TextUtils.isEmpty(startDate))
        {
            return 1;
        }
        // end date is empty return minus one
        else if(TextUtils.isEmpty(endDate))
        {
            return -1;
        }

        @SuppressLint("SimpleDateFormat")
        DateFormat formatter = new SimpleDateFormat(pattern, Locale.ENGLISH);

        try
        {
            return formatter.parse(startDate).compareTo(formatter.parse(endDate));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns null when the pattern is null or invalid instead of throwing.
     */
    public String getTodayDate(@NonNull String format)
    {
        try
        {
            Calendar calendar = Calendar.getInstance();

            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
            return dateFormat.format(calendar.getTime());
        }
        catch (IllegalArgumentException | NullPointerException e)
        {
            return null;
        }
    }

    /**
     * The timestamp is epoch milliseconds; an empty pattern yields null.
     */
    public String getDate(String format, long timestamp)
    {
        if(TextUtils.isEmpty(format))
        {
            return null;
        }

        Date date = new Date(timestamp);

        @SuppressLint({"SimpleDateFormat", "SimpleDateFormat"})
        DateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.ENGLISH);

        return simpleDateFormat.format(date.getTime());
    }

    /**
     * Reads the input as SERVICE_DATE_TIME_FORMAT; empty input gives null, while an unparseable
     * one gives an empty string.
     */
    public String getServiceDateAsString(String fromDate, String toPatter)
    {
        if(TextUtils.isEmpty(fromDate))
            return null;

        @SuppressLint({"SimpleDateFormat", "SimpleDateFormat"})
        SimpleDateFormat format = new SimpleDateFormat(SERVICE_DATE_TIME_FORMAT, Locale.ENGLISH);

        try
        {
            Date date = format.parse(fromDate);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(toPatter, Locale.getDefault());
            return simpleDateFormat.format(date.getTime());
        }
        catch (ParseException e)
        {
            Log.e(TAG, "####getServiceDateAsString.e = "+e);
            e.printStackTrace();
        }

        return "";
    }

    /**
     * For example "14:30:00" read with SERVICE_TIME_FORMAT and written with UI_TIME_PATTERN gives
     * "02:30 PM" when the default locale is English.
     */
    public String getServiceDateAsString(String inputDate, String fromPattern, String toPattern)
    {
        if(TextUtils.isEmpty(inputDate))
            return null;

        @SuppressLint({"SimpleDateFormat", "SimpleDateFormat"})
        SimpleDateFormat format = new SimpleDateFormat(fromPattern, Locale.ENGLISH);

        try
        {
            Date date = format.parse(inputDate);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(toPattern, Locale.getDefault());
            return simpleDateFormat.format(date.getTime());
        }
        catch (ParseException e)
        {
            Log.e(TAG, "####getServiceDateAsString.e = "+e);
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Both instants are reduced to yyyy-MM-dd in the default time zone, so only the calendar day
     * matters, not the time.
     */
    public static boolean isDateSame(long longValue)
    {
        Date date = new Date(longValue);
        Date currentDate = new Date();

        SimpleDateFormat dayFormat = new SimpleDateFormat(SERVICE_DATE_FORMAT, Locale.ENGLISH);

        return dayFormat.format(date).compareTo(dayFormat.format(currentDate)) == SAME_DATE;
    }

    public boolean isSameTime(String from, String toTime)
    {
        return false;
    }

    /**
     * Unlike the other parsers, a bad input here throws ParseException to the caller.
     */
    public Date getDateTime(String from, String pattern) throws ParseException
    {
        @SuppressLint({"SimpleDateFormat", "SimpleDateFormat"})
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);

        return format.parse(from);
    }

    /**
     * Current time moved back 18 calendar years, in epoch milliseconds; 0 is returned only if that
     * computation throws.
     */
    public long getMaxDate()
    {
        long lastDate = 0;

        try
        {
            // atleast 18 year old
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, -18);

            lastDate = calendar.getTime().getTime();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return lastDate;
    }

}
