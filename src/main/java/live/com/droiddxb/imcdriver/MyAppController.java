/*
 * Process-wide application object that sets up multidex, crash reporting and a tracking library
 * using a key from resources, and holds the one Odoo client that activities reach through
 * getInstance().getOdoo(). onCreate stores the instance and the application context; getOdoo
 * creates the client lazily from that context, with the server URL taken from the "odoo.url"
 * system property or a default, so it must only be called after onCreate. If creation fails, null
 * is returned and the next call tries again.
 */
package live.com.droiddxb.imcdriver;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.anipr.odooRpcLib.rpc.Odoo;
import com.crashlytics.android.Crashlytics;
import com.dranetec.lib.DraneTec;

import io.fabric.sdk.android.Fabric;

public class MyAppController extends MultiDexApplication {

    public static final String TAG = MyAppController.class.getSimpleName();

    private static MyAppController instance;

    private Odoo odooClient;

    private static Context appContext;

    public static boolean isDebug = false;

    public static synchronized MyAppController getInstance() {
        if (instance == null)
            instance = new MyAppController();
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public Odoo getOdoo() {
        try {
            if (this.odooClient == null) {
                this.odooClient = Odoo.createInstance(appContext, System.getProperty("odoo.url", "http://odoo-server.example:8069/"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.odooClient;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        instance = this;
        Log.d(TAG, "onCreate: MyAppController");
        MyAppController.appContext = getApplicationContext();
        DraneTec.initialize(this, getString(R.string.hyper_track_key));
    }
}
