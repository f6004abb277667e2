/*
 * Runs one request on a background thread and delivers its result on the main thread. The caller
 * builds the task with a RequestCallback, may call setShowProgress, and then calls startRequest,
 * which checks the network and executes the task. request() runs in the background; handleResult
 * then hides the progress dialog and passes a non-null result to onResult, or shows a try-later
 * toast when the result is null.
 */
package live.com.droiddxb.imcdriver.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.anipr.odooRpcLib.rpc.helper.utils.gson.OdooResult;

import live.com.droiddxb.imcdriver.R;

import org.json.JSONException;

@SuppressLint("StaticFieldLeak")
public class OdooRequestTask extends AsyncTask<Void, Void, OdooResult> {
   private RequestCallback callback;
   private Context context;
   /**
    * Must be set before startRequest, because onPreExecute reads it; when true, context must be an
    * Activity.
    */
   private boolean showProgress=false;
    public OdooRequestTask(RequestCallback callback,Context context){
        this.callback=callback;
        this.context=context;
    }
    @Override
    protected OdooResult doInBackground(Void... voids) {
        return fetchResult(voids);
    }

    @Override
    protected void onPostExecute(OdooResult odooResult) {
        handleResult(odooResult);
    }

    // Logic for background task is to be implemented by the callback request
    protected OdooResult fetchResult(Void... voids) {
        try {
            // Any exception from request() is printed and becomes null, which handleResult reports
            // as a failure.
            if (callback!=null)
                return callback.request();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
    public void startRequest(){
        try {
            // A null context runs nothing and shows nothing, and with no connection only a toast
            // is shown. An AsyncTask can execute only once, so a second startRequest throws, and
            // that exception is only printed.
            if (context!=null) {
                if(!NetworkUtil.isNetworkAvailable(context)){
                    Toast.makeText(context,
                            context.getResources().getString(R.string.pleaseCheckInternet),
                                    Toast.LENGTH_SHORT).show();
                    return;
                }
                execute();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    protected void handleResult(OdooResult odooResult) {
        super.onPostExecute(odooResult);
        if(showProgress&&context!=null)
            ProgressHelper.hideProgress(context);
        try {
            Log.e("res=>", String.valueOf(odooResult));
            if (odooResult != null) {
                if (callback != null) {
                    // An exception thrown by onResult, such as a JSONException, ends in the same
                    // try-later toast.
                    callback.onResult(odooResult);
                }

            } else if (context != null)
            {
                Toast.makeText(context, R.string.tryLater, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            Log.e("error 1=>", String.valueOf(e.getMessage()));
            if (context != null)
                Toast.makeText(context, R.string.tryLater, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(showProgress&&context!=null)
            ProgressHelper.showProgress((Activity) context);
    }

    public interface RequestCallback{
        OdooResult request() throws JSONException;
        void onResult(OdooResult odooResult) throws JSONException;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }
}
