/*
 * Reports game events to a remote server: sendMessage queues a Volley POST to a fixed URL with
 * device details from DeviceHwInfo, version values from GameConst, and the caller's message, type
 * and class name. The reply and any error are only printed to standard output. The request queue
 * is static, so every GameNetwork instance shares it. It is created on the first sendMessage call.
 * getDeviceType is a separate static helper that sorts a screen into "Mobile" or "Tablet" by its
 * diagonal.
 */
package com.Norlabex.PuzzleCamera;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class GameNetwork {
	
	final String url_debugging = "http://puzzle-server.example/game/index.php";
	final String url_production = "http://puzzle-server.example/game/index.php";
	/**
	 * Both constants hold the same address, so requests go to that address whichever one is chosen
	 * here.
	 */
	final String url = url_production;

	boolean bIsNetworkAvailable = false;
	
	/**
	 * Set by the constructor, but sendMessage has a context parameter of the same name that hides
	 * this field, and the queue is built from that parameter.
	 */
	Context context;
	
	Exception exception = null;

	// One queue for the app: each queue starts dispatcher threads of its own that never stop.
	private static RequestQueue queue;

	public GameNetwork(Context ctx) {
		context = ctx;
	}

	/**
	 * Computes the diagonal in inches from pixels and dpi on each axis. For example, 1080x1920 at
	 * 440 dpi gives 2.45 and 4.36 inches, a diagonal of about 5.0, so "Mobile". 1600x2560 at 320
	 * dpi gives 5 and 8 inches, about 9.4, so "Tablet".
	 */
	public static String getDeviceType(Activity activity) {
	    String strDeviceType = "Mobile";
	    try {
	        DisplayMetrics dm = new DisplayMetrics();
	        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	        float w = dm.widthPixels / dm.xdpi;
	        float h = dm.heightPixels / dm.ydpi;
	        double dim = Math.sqrt(w * w + h * h);
	        if (dim >= 6.5) {
	        	strDeviceType = "Tablet";
	        }
	    } catch (Exception e) {
	    	e.printStackTrace();
	        // Any failure, such as a null activity, leaves the result as "Mobile".
	        strDeviceType = "Mobile";
	    }
	    return strDeviceType;
	}

	/**
	 * Returns at once, and the request is sent on Volley's own threads. The context of the first
	 * call creates the shared queue, and later calls only add to it.
	 */
	public void sendMessage(Context context, String msgType, String msg,
			String ClassName) {

		
        StringRequest sr = new StringRequest(Request.Method.POST, url,  new Response.Listener<String>() { 
            @Override 
            public void onResponse(String response) { 

        		// The null test runs first, so equalsIgnoreCase is never called on null. Empty
        		// replies are not printed.
        		if (( response != null )  && !(response .equalsIgnoreCase(""))) {
                   System.out.println(response);
                }
            } 
        }, new Response.ErrorListener() { 
            @Override 
            public void onErrorResponse(VolleyError error) { 
           	 System.out.println("Something went wrong!");
                error.printStackTrace();
            } 
       }) { 

           @Override 
           protected Map<String, String> getParams() { 
            // Volley calls this when it builds the request body, so the DeviceHwInfo values are
            // read at send time, not when sendMessage was called.
            Map<String, String> params = new HashMap<String, String>();
            // Put ANDROID Device Details
            params.put("MAC_ADDRESS_DUMMY", DeviceHwInfo.android_id);
            params.put("OS_VERSION",DeviceHwInfo.strOS);
            params.put("ANDROID_RELEASE",DeviceHwInfo.strAndroidRelease);
            params.put("ANDROID_DEVICE",DeviceHwInfo.strAndroidDevice);
            params.put("ANDROID_DEVICE_TYPE",DeviceHwInfo.strDeviceType);
            params.put("ANDROID_HARDWARE",DeviceHwInfo.strBuildHardware);
            params.put("ANDROID_MANUFACTURE",DeviceHwInfo.strBuildManufacture);
            params.put("COUNTRY",DeviceHwInfo.strCountry);

            // The game name and version values are fixed values sent with every message.
            params.put("GAME_NAME", "PuzzleCamera");
            params.put("VERSION_CODE", GameConst.VersionCode);
            params.put("VERSION_NAME", GameConst.VersionName);
        	// ("1" information; "2" warning; "3" error).
            params.put("MSG_TYPE", msgType); 
            params.put("MSG", msg);
            params.put("CLASS_NAME", ClassName);
               return params; 
           } 
       }; 

        // Get the queue of pending requests, made at the first message
        if (queue == null)
            queue = Volley.newRequestQueue(context);

        // Add the request to the RequestQueue.
        queue.add(sr);
    }
}
