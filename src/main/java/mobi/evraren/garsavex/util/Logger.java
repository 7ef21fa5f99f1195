/*
 * Front for logging: each instance carries a tag, and every call is forwarded to one static
 * LogAccess delegate shared by all instances. Message-only overloads add a null throwable, the
 * two-argument overloads add the instance tag, and the three-argument overloads do the forwarding.
 * A message is dropped whenever no delegate is set, so all logging is discarded until setDelegate
 * is called.
 */
package mobi.evraren.garsavex.util;

public class Logger implements LogAccess {
    private String tag;

    /**
     * volatile makes a delegate set on one thread visible to loggers on other threads. Because it
     * is static, replacing it redirects loggers that were created earlier.
     */
    private static volatile LogAccess delegate;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger forObject(Object object) {
        return Logger.forClass(object.getClass());
    }

    public static Logger forClass(Class clazz) {
        // Uses getSimpleName, which is an empty string for anonymous classes, so such loggers get
        // an empty tag.
        return Logger.forTag(clazz.getSimpleName());
    }

    /**
     * Every call returns a new Logger; instances are not cached or shared.
     */
    public static Logger forTag(String tag) {
        return new Logger(tag);
    }

    @Override
    public void d(String message) {
        d(message, null);
    }

    @Override
    public void e(String message) {
        e(message, null);
    }

    @Override
    public void i(String message) {
        i(message, null);
    }

    @Override
    public void w(String message) {
        w(message, null);
    }

    @Override
    public void wtf(String message) {
        wtf(message, null);
    }

    @Override
    public void d(String message, Throwable throwable) {
        d(tag, message, throwable);
    }

    @Override
    public void e(String message, Throwable throwable) {
        e(tag, message, throwable);
    }

    @Override
    public void i(String message, Throwable throwable) {
        i(tag, message, throwable);
    }

    @Override
    public void w(String message, Throwable throwable) {
        w(tag, message, throwable);
    }

    @Override
    public void wtf(String message, Throwable throwable) {
        wtf(tag, message, throwable);
    }

    /**
     * The three-argument overloads use the tag passed in, not this instance's tag, so one logger
     * can write under other tags.
     */
    @Override
    public void d(String aTag, String message, Throwable throwable) {
        if (delegate == null) {
            return;
        }
        delegate.d(aTag, message, throwable);
    }

    @Override
    public void e(String aTag, String message, Throwable throwable) {
        if (delegate == null) {
            return;
        }
        delegate.e(aTag, message, throwable);
    }

    @Override
    public void i(String aTag, String message, Throwable throwable) {
        if (delegate == null) {
            return;
        }
        delegate.i(aTag, message, throwable);
    }

    @Override
    public void w(String aTag, String message, Throwable throwable) {
        if (delegate == null) {
            return;
        }
        delegate.w(aTag, message, throwable);
    }

    @Override
    public void wtf(String aTag, String message, Throwable throwable) {
        if (delegate == null) {
            return;
        }
        delegate.wtf(aTag, message, throwable);
    }

    /**
     * Passing null turns all Logger output off again.
     */
    public static void setDelegate(LogAccess delegate) {
        Logger.delegate = delegate;
    }
}
