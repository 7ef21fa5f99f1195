/*
 * Holds one static listener that is told when a capture starts and finishes; each notify call does
 * nothing while no listener is set.
 */
package mobi.evraren.garsavex.util;

public class Callbacks
{
    public static Listener callback;

    public interface Listener {
        void onFirst();
        void onSecond();
    }

    public static void notifyCaptureFinished() {
        // Reading the field once keeps the null check and the call on the same object.
        Listener listener = Callbacks.callback;
        if(listener != null)
            listener.onSecond();
    }

    public static void notifyCaptureStarted() {
        Listener listener = Callbacks.callback;
        if(listener != null)
            listener.onFirst();
    }

}
