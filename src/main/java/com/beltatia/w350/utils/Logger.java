/*
 * Routes app log messages to android.util.Log, using either a default tag or one the caller gives,
 * at the level set by each wrapper method, and only while the static mLogflag is set. Every public
 * level method goes through show(priority, tag, message), which splits long messages into
 * 4000-character chunks before the flag check and the level switch. Logging stays off until
 * enableLog is called, since mLogflag starts false, and disableLog turns it off again for all
 * callers.
 */
package com.beltatia.w350.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class Logger {
    /** 기본 로그 태그 */
    private static String mLogTag = "BELTATIA";
    /** 로그 출력 Flag*/
    private static boolean mLogflag;

    /** Warning Level 로그 */
    public static void w(String message) { show(Log.WARN, mLogTag, message); }

    /** Debug Level 로그 */
    public static void d(String message) { show(Log.DEBUG, mLogTag, message); }

    /** Debug Level 로그 */
    public static void d(String Tag, String message) { show(Log.DEBUG, Tag, message); }

    /** Infomation Level 로그 */
    public static void i(String message) { show(Log.INFO, mLogTag, message); }

    /** Error Level 로그 */
    public static void e(String message) { show(Log.ERROR, mLogTag, message); }

    /** Verbose Level 로그 */
    public static void v(String message) { show(Log.VERBOSE, mLogTag, message); }

    /** 메시지가 4000자보다 길면 4000자 단위로 나눠서 출력한다.*/
    private static void show(int priority, String tag, String message)
    {
        // A null message throws NullPointerException here. Example: a 9000-character message logs
        // "Length 9000", then sends characters 0 to 4000 and 4000 to 8000 through recursive calls,
        // and the last 1000 fall through to the switch below.
        if (message.length() > 4000)
        {
            // This length line goes straight to Log.i, so it is written even while logging is
            // disabled.
            Log.i("Length ", "" + message.length());

            while (message.length() > 4000)
            {
                int chunkSize = 4000;
                show(priority, tag, message.substring(0, chunkSize));
                message = message.substring(chunkSize, message.length());
            }
        }
        if(mLogflag)
        {
            switch (priority)
            {
                case android.util.Log.VERBOSE:
                    Log.v(tag, message);
                    break;
                case android.util.Log.DEBUG:
                    Log.d(tag, message);
                    break;
                case android.util.Log.INFO:
                    Log.i(tag, message);
                    break;
                case android.util.Log.WARN:
                    Log.w(tag, message);
                    break;
                case android.util.Log.ERROR:
                    Log.e(tag, message);
                    break;
                // None of the public methods here pass ASSERT, or any value that would reach the
                // default branch.
                case android.util.Log.ASSERT:
                    Log.wtf(tag, message);
                    break;
                default:
                    break;
            }
        }
    }

    /** Exception의 스택 트레이스를 출력한다.*/

    private static void show(final Exception e)
    {
        try
        {
            if(mLogflag)
            {
                e.printStackTrace();
            }
        }
        catch (NullPointerException npe)
        {
            show(npe);
        }
    }

    /**
     * Returns the new flag value, true.
     */
    public static boolean enableLog()
    {
        mLogflag = true;
        return true;
    }

    public static boolean disableLog()
    {
        // Returns the new flag value, false.
        mLogflag = false;
        return false;
    }

    private static File mDataLoggerOldFile;
    private static File mDataLoggerFile;
    private static File mDataLoggerDirectory;
    private static Context mContext;
}
