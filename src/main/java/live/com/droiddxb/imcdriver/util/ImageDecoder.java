/*
 * Turns Base64 text into a Bitmap using the NO_PADDING and CRLF flags, and returns null when the
 * input is null, is not valid Base64 or is not a decodable image.
 */
package live.com.droiddxb.imcdriver.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class ImageDecoder {

    public static Bitmap decodeBase64(Context context, String base64Image) {
        Bitmap src = null;
        try {
            byte[] decodedString = Base64.decode(base64Image.getBytes(), Base64.NO_PADDING | Base64.CRLF);
            src = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return src;
    }
}
