/*
 * Thin wrapper over android.util.Log: d and write log under the fixed "rux" tag at debug and info
 * level, while w and e take the caller's tag and a throwable.
 */
package rux.app.utils;

import android.util.Log;

/**
 * The app's log: debug lines, warnings and errors, and timings written by WSHelper.
 */
public class Logger
{
    private static final String TAG = "rux";

    public static void d(String message)
    {
        Log.d(TAG, message);
    }

    public static void w(String tag, String message, Throwable t)
    {
        Log.w(tag, message, t);
    }

    public static void e(String tag, String message, Throwable t)
    {
        Log.e(tag, message, t);
    }

    public static void write(String message)
    {
        Log.i(TAG, message);
    }
}
