/*
 * Application subclass that stores itself in a static field when constructed, so code without a
 * Context can reach it through getInstance.
 */
package jp.meldara.rocoearthquake;

import android.app.Application;
import android.util.Log;

public class App extends Application {
    
    private static App instance;
    
    public App() {
        instance = this;
    }
    
    public static App getInstance() {
        return instance;
    }
    
    /**
     * Both helpers log under one tag, prefixing the location's toString with @.
     */
    public static void logError(Object loc, Exception ex) {
        ex.printStackTrace();
        Log.e("RocoEarthquake", String.format("@%s - %s", loc.toString(), ex.toString()));
    }
    
    public static void logDebug(Object loc, String message) {
        Log.d("RocoEarthquake", String.format("@%s - %s", loc.toString(), message));
    }
    
}
