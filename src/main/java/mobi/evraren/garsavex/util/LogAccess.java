/*
 * Declares a logging sink with the five level names of android.util.Log. Each level comes in three
 * overloads: message only, message with a throwable, and tag with message and throwable, so
 * callers pick the form by argument count.
 */
package mobi.evraren.garsavex.util;

/**
 * Log sink with the android.util.Log levels. The three-argument forms name their own tag.
 */
public interface LogAccess {
    void d(String msg);

    void e(String msg);

    void i(String msg);

    void w(String msg);

    void wtf(String msg);

    void d(String msg, Throwable throwable);

    void e(String msg, Throwable throwable);

    void i(String msg, Throwable throwable);

    void w(String msg, Throwable throwable);

    void wtf(String msg, Throwable throwable);

    void d(String tag, String msg, Throwable throwable);

    void e(String tag, String msg, Throwable throwable);

    void i(String tag, String msg, Throwable throwable);

    void w(String tag, String msg, Throwable throwable);

    void wtf(String tag, String msg, Throwable throwable);
}
