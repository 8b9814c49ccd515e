/*
 * Collects device and screen facts into static fields that any code can read once setDeviceInfo
 * has run. setDeviceInfo reads the secure Android ID and parses it as hex through isNumeric, sizes
 * the screen through setDeviceType, then copies OS, build and locale strings, keeping the
 * placeholder defaults where a source is null. strDeviceHwInfoIsDefined is assigned only after the
 * whole sequence finishes without an exception, so it serves as a completion marker.
 * setDeviceIdentification refreshes only the ID pair.
 */
package com.Norlabex.PuzzleCamera;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import java.util.Locale;

public class DeviceHwInfo{

    private static final boolean DEBUG = false; // for testing only
    private final String TAG = GameConst.TAG_NAME;

    static public String strDeviceHwInfoIsDefined= null;

    // android device
    static public String android_id              = null;
    /**
     * Numeric form of android_id; it is replaced only when parsing succeeds, so it can still hold
     * an older value or null.
     */
    static public Long   android_id_long         = null;

    static public String strDeviceType           = "Phone";

    static public String strAndroidDevice        = "Unknown";
    // HW
    static public String strCountry              = "Unknown";
    static public String strLanguage             = "Unknown";
    static public String strBuildModel           = "Unknown";
    static public String strMacAddress           = "99:99:99:99:99:99";
    static public String strMacAddressDefault    = "99:99:99:99:99:99";
    static public String strBuildManufacture     = "Unknown";

    // SW
    static public String strOS                   = "Unknown";
    static public String strAndroidRelease       = "Unknown";
    static public String strBuildHardware        = "Unknown";

    // density
    static public  float screen_widthPixels		= 0.0f;
    static public  float screen_heightPixels	= 0.0f;
    static public  float screen_type			= 0.0f;
    static public  float screen_density	    	= 0.0f;

    Exception SaveExp = null;

    // parses the id as a hexadecimal number
    static public boolean isNumeric(String readSaveDevice) {
        // Long.parseLong throws NumberFormatException for null and for values above
        // Long.MAX_VALUE, so a null ID, or 16 hex digits with the top bit set such as
        // ffffffffffffffff, returns false and leaves android_id_long unchanged.
        try {
            android_id_long  =  Long.parseLong(readSaveDevice, 16);
            return true;
        }
        catch(NumberFormatException nfe) {
            return false;
        }
    }



    // Device Information
    static public void setDeviceType( AppCompatActivity activity )
    {
        // Any exception is caught and dropped, so fields assigned before it keep their new values
        // and the rest keep their previous ones.
        try {


            // Screen size class, stored as a float; the tablet test below uses physical dpi, not
            // this class.
            screen_type 	= (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
            screen_density 	= activity.getApplicationContext().getResources().getDisplayMetrics().density;

            DisplayMetrics  dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            screen_widthPixels  = dm.widthPixels;
            screen_heightPixels = dm.heightPixels;

            // Diagonal in inches from pixels over dpi: 1080x1920 at about 400 dpi gives 2.7 and
            // 4.8 inches, a diagonal near 5.5, so Mobile; a diagonal of 6.7 or more gives Tablet.
            float x = dm.widthPixels/dm.xdpi;
            float y = dm.heightPixels/dm.ydpi;
            double screenInches = Math.sqrt(x*x+y*y);
            if(screenInches >= 6.7) // TABLET
                strDeviceType = "Tablet";
            else
                strDeviceType = "Mobile";

        } catch (Exception e) {

        }
    }

    /**
     * Refreshes only android_id and android_id_long, leaving the other fields and the completion
     * marker as they are.
     */
    static public void setDeviceIdentification ( Context ctx )
    {
        android_id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        isNumeric(android_id);
    }

    static public void setDeviceInfo ( AppCompatActivity activity , Context ctx )
    {

        try {
            // device identification
            android_id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            DeviceHwInfo.isNumeric(android_id);

            setDeviceType(activity);

            if(System.getProperty("os.version") != null)
                strOS                   = System.getProperty("os.version"); // OS version


            if(Build.VERSION.RELEASE != null)
                strAndroidRelease       = Build.VERSION.RELEASE;

            if(Build.DEVICE != null)
                strAndroidDevice        = Build.DEVICE;

            if(Build.MODEL != null)
                strBuildModel           = Build.MODEL;
            if(Build.HARDWARE.toString() != null)
                strBuildHardware        = Build.HARDWARE.toString();

            if(Build.MANUFACTURER.toString() != null)
                strBuildManufacture        = Build.MANUFACTURER.toString();
            // StrMacAddress
            strMacAddress = android_id;

            // Country
            strCountry   = ctx.getResources().getConfiguration().locale.getCountry();
            // Language
            strLanguage  = Locale.getDefault().getDisplayName();

            // Set last, so a first run that throws leaves it null, while a later failing run keeps
            // whatever it held before.
            strDeviceHwInfoIsDefined = "defined";


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
