package live.com.droiddxb.imcdriver.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PhoneCaller {

    /**
     * Opens the phone's dialer with the number filled in; the user places the call.
     */
    public static void call(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }
}
