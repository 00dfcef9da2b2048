/*
 * Runs once when the app process starts: keeps the app object in instance, opens the private "rux"
 * preferences, records the screen height in pixels and opens the image store's database.
 */
package rux.app;

import android.content.SharedPreferences;

import rux.bom.StoredImage;
import rux.misc.Global;

/**
 * Opens the app's preferences and image store and reads the display height for the splash.
 */
public class Application extends android.app.Application
{
    public static SharedPreferences mPrefs;
    public static Application instance;

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        mPrefs = getSharedPreferences("rux", MODE_PRIVATE);
        Global.SCREEN_HEIGHT = getResources().getDisplayMetrics().heightPixels;
        StoredImage.initDBConnection(this);
    }
}
