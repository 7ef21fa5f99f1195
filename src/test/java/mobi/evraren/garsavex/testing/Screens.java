/*
 * Test helpers that find and tap shown text in an activity, answer the latest exit dialog, and
 * write JPEG photos encrypted the way the camera saves them. views walks the window's view tree;
 * find and click build on it. click and answerExitDialog then run the Robolectric main looper, so
 * work the tap posts is done before the caller asserts. photo encodes an image with jpeg and
 * writes it through PhotoFileWriter on a separate thread, waiting until the write ends.
 */
package mobi.evraren.garsavex.testing;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsavex.sdk.internal.SdkComponentFactory;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import mobi.evraren.garsavex.data.SessionArguments;
import mobi.evraren.garsavex.util.PhotoFileWriter;

import static org.junit.Assert.assertTrue;

/**
 * What a user sees and taps on a screen, and photos as the camera writes them.
 */
public final class Screens {

    private Screens() {
    }

    /**
     * Lists the decor view and every view below it in breadth-first order, parents before their
     * children.
     */
    public static List<View> views(Activity activity) {
        List<View> views = new ArrayList<>();
        views.add(activity.getWindow().getDecorView());
        // The list is also the work queue: size() is read again on each pass, so children added
        // here are visited in turn without recursion.
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) views.get(i);
                for (int c = 0; c < group.getChildCount(); c++) {
                    views.add(group.getChildAt(c));
                }
            }
        }
        return views;
    }

    /** The shown text view with this text, or null. */
    public static TextView find(Activity activity, String text) {
        for (View view : views(activity)) {
            // contentEquals compares with any CharSequence the view holds, such as spanned text,
            // without a toString. isShown also drops views hidden through an ancestor. The first
            // match in breadth-first order wins.
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
                return (TextView) view;
            }
        }
        return null;
    }

    /** Taps the shown text like a user: on the nearest view that takes clicks. */
    public static void click(Activity activity, String text) {
        View view = find(activity, text);
        // Climbs from the matched text to the nearest ancestor with a click listener, so tapping a
        // label inside a clickable row clicks the row.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Takes the dialog Robolectric saw last and requires it to be showing. true presses the
     * positive button, false the negative one.
     */
    public static void answerExitDialog(boolean exit) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(exit ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Writes a photo of one grey level as the camera does: encrypted with the session's key into
     * its output folder, off the main thread.
     */
    public static File photo(SessionArguments args, String name, int grey) throws Exception {
        final File file = new File(args.getOutputDir(), name);
        // The key comes from the session component built for these arguments, so a reader using
        // the same session's key can decrypt the file.
        final PhotoFileWriter writer = new PhotoFileWriter(file, SdkComponentFactory.getInstance().createSessionComponent(args).getAesGcmKey());
        final byte[] jpeg = jpeg(grey);
        ExecutorService camera = Executors.newSingleThreadExecutor();
        try {
            // get() blocks until the write ends and rethrows a writer failure wrapped in
            // ExecutionException. The finally block stops the executor's thread either way.
            return camera.submit(() -> {
                writer.writeBytes(jpeg);
                return file;
            }).get();
        } finally {
            camera.shutdown();
        }
    }

    public static byte[] jpeg(int grey) throws IOException {
        // A 64 by 48 image in which every pixel is the same grey.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                // Multiplying by 0x010101 copies one 0 to 255 level into red, green and blue. For
                // example, 200 (0xC8) gives 0xC8C8C8.
                image.setRGB(x, y, grey * 0x010101);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
