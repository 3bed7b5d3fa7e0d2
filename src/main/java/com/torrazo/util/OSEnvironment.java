/*
 * Answers environment queries by name: get matches each name case-insensitively against a fixed
 * set of device keys, reading the value from the Android configuration, display metrics, Build
 * fields, location or app helpers, and hands any other name to System.getProperty. set stores
 * system properties, so a name set there is read back through that fallback unless it matches a
 * device key. getStackTrace supplies the stack text that Logger appends to errors.
 */
package com.torrazo.util;

import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.torrazo.richclient.cache.CacheUtils;
import com.torrazo.unipaas.Commands;
import com.torrazo.unipaas.gui.low.GuiUtils;
import com.torrazo.unipaas.util.DeviceConfiguration;
import com.quavatia.myact.GlobalClass;

public class OSEnvironment {
	public static final String TabSeq = "\t";
	/**
	 * Platform line separator, which Logger uses to break its messages.
	 */
	public static final String EolSeq = System.getProperty("line.separator");
	
	public static void set(String name, String value) {
		System.setProperty(name, value);
	}

	@SuppressWarnings("deprecation")
	public static String get(String name) {
		String ret;	
		if (name.equalsIgnoreCase("device_orientation")) {
			int orientation = GlobalClass.GetApp().getResources().getConfiguration().orientation;
			// Any orientation other than the three listed gives "Undefined".
			switch(orientation){
			case Configuration.ORIENTATION_PORTRAIT:ret ="Portrait";   break;
			case Configuration.ORIENTATION_LANDSCAPE:ret ="Landscape";    break;
			case Configuration.ORIENTATION_SQUARE:ret ="Square";   break;
			default:ret ="Undefined";break;
			}
		}
		else if (name.equalsIgnoreCase("device_screen-width")) {
			// Width, height and dpi come from the active window's default display metrics, in
			// pixels.
			DisplayMetrics metrics = new DisplayMetrics();
		    GlobalClass.GetApp().ActiveWindow.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			ret = String.format("%d", metrics.widthPixels);
		}
		else if (name.equalsIgnoreCase("device_screen-height")) {
			WindowManager wm = (WindowManager) GlobalClass.GetApp().getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			GlobalClass.GetApp().ActiveWindow.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			ret = String.format("%d", metrics.heightPixels);
		}
		else if (name.equalsIgnoreCase("device_dpi")) {
			 DisplayMetrics metrics = new DisplayMetrics();
			GlobalClass.GetApp().ActiveWindow.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		      int DpiValue = metrics.densityDpi;

		
			ret = String.format("%d", DpiValue);
		} 
		
		else if (name.equalsIgnoreCase("device_magic-version")) {
			ret = String.format("%s", "2.4.0.1920") ;
		} 
		
		
		else if (name.equalsIgnoreCase("device_touch")) {
			boolean hasTouchscreen=GlobalClass.GetApp().getResources().getConfiguration().touchscreen != Configuration.TOUCHSCREEN_NOTOUCH;
			ret = (hasTouchscreen) ? "1" : "0";
		}
		else if (name.equalsIgnoreCase("device_model")) {
			ret = Build.MODEL;

		}
		else if (name.equalsIgnoreCase("device_location")) {
			// Gives "OK|lat|lon" formatted with %f, six decimals each in the default locale; a
			// null location gives a plain message with no "OK" prefix.
			Location loc = Commands.getLocation();			
		if (loc != null) {
			    double lat = loc.getLatitude();
			    double lon = loc.getLongitude();
			    ret = String.format("OK|%f|%f", lat, lon);
			} 
			else {
			ret="location service is not available";
		}
			
		}
		else if (name.equalsIgnoreCase("device_uuid")) {
			ret = getDeviceUUID();
		}
		else if (name.equalsIgnoreCase("device_os")) {
			ret = "android";
		}
		else {
			// "OS" is renamed to the os.name property, which the final fallback then reads.
			if (name.equalsIgnoreCase("OS")) {
				name = "os.name";
			}
			
			
			if (name.equalsIgnoreCase("device_os-version")) {
				ret = Build.VERSION.RELEASE;
			}
			else if (name.equalsIgnoreCase("PATH")) {
				ret = GlobalClass.GetApp().getPackageResourcePath();
				
			}
			else if (name.toLowerCase().startsWith("device_udf")) {
				String[] params = name.split("\\|");
				ret=GlobalClass.GetApp().userDefinedFunction(params[1]);
		
			}
			else if (name.equalsIgnoreCase("device_resource-folder")) {
				DeviceConfiguration deviceConfiguration = Commands.getDeviceConfiguration();
				ret = deviceConfiguration.toString();
			}
			else if (name.equalsIgnoreCase("device_physical-width")) {
				DisplayMetrics metrics = new DisplayMetrics();
			    GlobalClass.GetApp().ActiveWindow.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				// Pixels divided by pixels per inch, shown to one decimal: 1080 pixels at 420 per
				// inch gives 2.57, written "2.6".
				float widthInches=metrics.widthPixels/GuiUtils.getXDisplayPixelsPerInch();
				ret = String.format("%.1f",widthInches);
			}
			else if (name.equalsIgnoreCase("device_physical-height")) {
				DisplayMetrics metrics = new DisplayMetrics();
			    GlobalClass.GetApp().ActiveWindow.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				float heightInches=metrics.heightPixels/GuiUtils.getYDisplayPixelsPerInch();
				ret = String.format("%.1f",heightInches);

			}
			else if(name.equalsIgnoreCase("temp"))
			{
				ret = CacheUtils.getAppCacheFolderName();
			}
			else {
				// Null for a name that is neither a known key nor a set system property.
				ret = System.getProperty(name);
			}
		}
	
		return ret;
		}
	
		/**
		 * Tries ANDROID_ID, then the telephony device id, then builds a value from Build fields,
		 * so a result exists even when both ids are null.
		 */
		static String getDeviceUUID() {
	    String DeviceID = Settings.Secure.getString(GlobalClass.GetApp().getContentResolver(),
	                      Settings.Secure.ANDROID_ID); 
	    if( DeviceID ==  null){
	    	TelephonyManager telephonyManager = ((TelephonyManager)GlobalClass.GetApp().getSystemService(Context.TELEPHONY_SERVICE ));  
	           DeviceID = telephonyManager.getDeviceId();
	    }
	    if( DeviceID ==  null){
		
	    	// The fallback is "35" followed by the last digit of the length of each of 13 Build
	    	// strings, 15 characters in all; a BRAND six characters long adds 6, one twelve long
	    	// adds 2.
	    	DeviceID =  "35" + 
	    	 Build.BOARD.length()%10 + Build.BRAND.length()%10 + 
	    	 Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 + 
	    	 Build.DISPLAY.length()%10 + Build.HOST.length()%10 + 
	    	 Build.ID.length()%10 + Build.MANUFACTURER.length()%10 + 
	    	 Build.MODEL.length()%10 + Build.PRODUCT.length()%10 + 
	    	 Build.TAGS.length()%10 + Build.TYPE.length()%10 + 
	    	 Build.USER.length()%10 ; 
	    	
	    }
		return DeviceID;
		}

	/**
	 * Begins with a line separator so the frames start on their own line after the message Logger
	 * puts before them.
	 */
	public static  String getStackTrace(){
		return  EolSeq + java.util.Arrays.toString(Thread.currentThread().getStackTrace());
	}
}
