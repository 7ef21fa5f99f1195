/*
 * Implements LogAccess by forwarding each call to android.util.Log with the same level. The
 * one-argument and two-argument forms use the tag given at construction. The three-argument forms
 * use the markerTag passed by the caller instead of that tag.
 */
package mobi.evraren.garsavex.util;

import android.util.Log;

public class LogcatLogAccess implements LogAccess {

    /**
     * Fixed at construction and used for every call that takes no markerTag.
     */
    private final String tag;

    public LogcatLogAccess(String tag) {
        this.tag = tag;
    }

    @Override
    public void d(String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void e(String msg) {
        Log.e(tag, msg);
    }

    @Override
    public void i(String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void w(String msg) {
        Log.w(tag, msg);
    }

    @Override
    public void wtf(String msg) {
        Log.wtf(tag, msg);
    }

    @Override
    public void d(String msg, Throwable throwable) {
        Log.d(tag, msg, throwable);
    }

    @Override
    public void e(String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }

    @Override
    public void i(String msg, Throwable throwable) {
        Log.i(tag, msg, throwable);
    }

    @Override
    public void w(String msg, Throwable throwable) {
        Log.w(tag, msg, throwable);
    }

    @Override
    public void wtf(String msg, Throwable throwable) {
        Log.wtf(tag, msg, throwable);
    }

    /**
     * Here the caller's markerTag replaces the stored tag, so these entries appear under a
     * different logcat tag.
     */
    @Override
    public void d(String markerTag, String msg, Throwable throwable) {
        Log.d(markerTag, msg, throwable);
    }

    @Override
    public void e(String markerTag, String msg, Throwable throwable) {
        Log.e(markerTag, msg, throwable);
    }

    @Override
    public void i(String markerTag, String msg, Throwable throwable) {
        Log.i(markerTag, msg, throwable);
    }

    @Override
    public void w(String markerTag, String msg, Throwable throwable) {
        Log.w(markerTag, msg, throwable);
    }

    @Override
    public void wtf(String markerTag, String msg, Throwable throwable) {
        Log.wtf(markerTag, msg, throwable);
    }
}
