package live.com.droiddxb.imcdriver.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * The inverse of ImageDecoder: images are sent to the server as Base64 text of a JPEG.
 */
public class ImageEncoder {

    /**
     * Compresses the bitmap as JPEG at quality 40, as ImagePickerFragment does for photos.
     */
    public static String encodeToBase64(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
    }
}
