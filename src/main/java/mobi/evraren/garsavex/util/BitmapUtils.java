/*
 * Encodes a bitmap as JPEG bytes held in memory, with the quality passed straight to
 * Bitmap.compress.
 */
package mobi.evraren.garsavex.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * JPEG-encodes the bitmap at the given quality (0-100).
     */
    public static byte[] compress(Bitmap bitmap, int quality) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Bitmap.compress returns false when it cannot encode, and the exception keeps a partial
        // or empty buffer from being returned as a result.
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
            throw new IOException("Bitmap could not be compressed");
        }
        return out.toByteArray();
    }
}
