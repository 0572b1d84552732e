package net.seldevan.mta.utils;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Field;

public class Compatibility {
	private static final String THIS_FILE = "Compat";

	private Compatibility() {
	}
	
	/**
	 * Retrieves the version of the current Android SDK.
	 * @return The version.
	 */
	public static int getApiLevel() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Check whether this environment is at least the same level or newer.
	 * @param level The API level to check the device.
	 * @return TRUE if its at least the same level or newer.
	 */
	public static boolean isCompatible(int level) {
		if (Build.VERSION.SDK_INT >= level){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Check if the tablet has big screen.
	 * @param ctxt the activity context
	 * @return TRUE if the screen is large or extra large.
	 */
	public static boolean isTabletScreen(Context ctxt) {
		// Below API 4 this returns false without reading the configuration.
		if (!isCompatible(4))
			return false;
		
		final Configuration cfg = ctxt.getResources().getConfiguration();

		try {
			// screenLayout is read through reflection, and any failure yields false rather than an
			// exception.
			Field f = Configuration.class.getDeclaredField("screenLayout");
			int screenLayout = (Integer) f.get(cfg);
			// The low four bits hold the size class; large and extra large count as a tablet.
			screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
			return screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE || screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		} catch (Exception e) {
			return false;
		}
	}
	
	@TargetApi(17)
	public static int getWifiSleepPolicyNever() {
		if(isCompatible(17)){
		}
		// Returns the never-sleep policy on every API level.
		return Settings.System.WIFI_SLEEP_POLICY_NEVER;
	}
	
	@TargetApi(17)
	public static void setWifiSleepPolicy(ContentResolver ctntResolver, int policy) {
		// Writes the setting only below API 17 and does nothing on 17 or later.
		if(!isCompatible(17)){
			Settings.System.putInt(ctntResolver, Settings.System.WIFI_SLEEP_POLICY, policy);
		}
	}
}
