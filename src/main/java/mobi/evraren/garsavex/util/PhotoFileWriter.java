/*
 * Writes photo data to one file through an AES-GCM encrypting stream and refuses to run on the
 * main thread. Bitmaps are compressed first and then passed to the same byte-writing path.
 */
package mobi.evraren.garsavex.util;

import android.graphics.Bitmap;

import com.garsavex.sdk.internal.SdkChecks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PhotoFileWriter {

    private static final Logger LOGGER = Logger.forClass(PhotoFileWriter.class);
    private final File file;
    private final AesGcmKey encryption;


    public PhotoFileWriter(File file, AesGcmKey aesGcmKey) {
        this.file = file;
        this.encryption = aesGcmKey;
    }

    /**
     * The bitmap is recycled only after a successful write; if writing throws, it stays
     * unrecycled.
     */
    public void saveBitmap(Bitmap bitmap) throws IOException {
        LOGGER.d("Start compressing Bitmap to file");
        assertNotMainThread(!SdkChecks.isMainThread());
        writeBytes(BitmapUtils.compress(bitmap, 90));
        bitmap.recycle();
    }

    public void writeBytes(byte[] bytes) throws IOException {
        LOGGER.d("Start writing picture bytes to file");
        assertNotMainThread(!SdkChecks.isMainThread());
        // Resources close in reverse order, so the cipher stream closes first, writing the GCM tag
        // before the file is closed; the file is overwritten, not appended to.
        try (OutputStream outputStream = new FileOutputStream(file);
             OutputStream encryptedStream = this.encryption.encryptStream(outputStream)) {
            encryptedStream.write(bytes);
            LOGGER.d("Successfully wrote picture bytes to file");
        } catch (IOException e) {
            LOGGER.e("Failed to write to the photo file");
            // Rethrown after logging so callers still see the failure.
            throw e;
        }
    }

    private static void assertNotMainThread(boolean notMainThread) throws IOException
    {
        if (notMainThread) {
            return;
        }
        else {
            // The main-thread check is reported as an IOException, so callers handle it the same
            // way as a write failure.
            throw new IOException("Cant run write on main thread");
        }
    }


}
