package live.com.droiddxb.imcdriver.util;

import android.content.Context;
import android.widget.Toast;

import com.anipr.odooRpcLib.rpc.helper.utils.gson.OdooResult;

import live.com.droiddxb.imcdriver.R;

public class RequestToast {

    /**
     * Shows a toast for a server reply and returns true only when the reply contains a "result"
     * entry.
     */
    public static boolean showResultToast(OdooResult odooResult, Context context) {
        boolean status = false;
        try {
            // A null reply throws inside the try, so no toast is shown and false is returned.
            if (odooResult.has("result"))
            {
                Toast.makeText(context, "Request submitted.", Toast.LENGTH_SHORT).show();
                status = true;

            } else {
                Toast.makeText(context, context.getString(R.string.tryLater), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception err) {
            err.printStackTrace();
        }
        return status;
    }
}
