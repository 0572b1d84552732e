/*
 * Application subclass that stores itself as a static instance when created and installs a
 * process-wide handler for uncaught exceptions. On a crash, the handler writes the log to a file
 * through MTAUtils and starts an asynchronous upload when a file is produced; otherwise it exits
 * the process. It also sets a dialog background whose decode quality depends on the device's heap
 * memory class. It keeps that layout so unloadBackground can later remove the background.
 */
package com.talrenex.ui;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.LinearLayout;

import com.talrenex.R;
import com.talrenex.utils.MTAUtils;

import java.io.File;

/**
 * To track instance of application. And manage the Logger and Errors.
 * 
 */
public class MTAApp extends Application {

	private static final String TAG = "MTAApp";

	/**
	 * Type code that unloadBackground accepts for the dialog background.
	 */
	private static final int DIALOG_SCREEN_BG = 0;

	private static MTAApp instance = null;

	private LinearLayout dialogbg;

	public static MTAApp getInstance() {
		// Before onCreate has run, this returns a new instance that is not the running application
		// object, rather than null.
		return (instance != null) ? instance : new MTAApp();
	}

	@Override
	public void onCreate() {

		super.onCreate();

		instance = this;

		// Replaces the default handler for every thread in the process; uncaught exceptions go to
		// handleUncaughtException, and no earlier handler is called.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable e) {

				handleUncaughtException(thread, e);

			}
		});

	}

	public void handleUncaughtException(Thread thread, Throwable e) {
		Log.i(TAG, "handleUncaughtException");
		Log.e(TAG, "e.getMessage(): " + e);

		e.printStackTrace();

		File file = MTAUtils.extractLogToFile(getApplicationContext());

		Log.e(TAG, "file: " + file);

		if (file != null) {

			MTAUtils.UpLoadFileAsync upLoadAsync = new MTAUtils.UpLoadFileAsync(
					null);
			upLoadAsync.execute(new File[] { file, null });

		} else {
			Log.e(TAG, "file is " + file);
			// Exit status 1 ends the process only when no log file was produced; the upload branch
			// does not exit here.
			System.exit(1);
		}

	}

	public void setDialogBackgroundDrawable(LinearLayout bglayout) {

		// get max heap size
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		// dalvikHeap in MB
		int dalvikHeap = activityManager.getMemoryClass();

		Log.v(TAG, "MemoryClass:" + dalvikHeap);

		dialogbg = bglayout;

		// If the layout has not been laid out yet, its width and height are 0, and those values
		// are what the decoders receive below.
		Log.v(TAG, "dialogbg width: " + dialogbg.getWidth() + " height: "
				+ dialogbg.getHeight());

		// if heap size is above 48MB, make high quality background image
		if (dalvikHeap >= 48) {
			Log.v(TAG, "Heap size above 48MB make high quality images");

			// Versions above ICE_CREAM_SANDWICH_MR1 (API 16 and up) use setBackground with the
			// unscaled drawable resource. Older versions decode a bitmap sized to the layout
			// instead.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				dialogbg.setBackground(getResources().getDrawable(
						R.drawable.alertpop));
			} else {
				dialogbg.setBackgroundDrawable(MTAUtils.decodeBitmap(
						getResources(), R.drawable.alertpop,
						dialogbg.getWidth(), dialogbg.getHeight()));
			}

		} else if (dalvikHeap >= 32) {
			// ElSE if heap size is above 32MB, make medium quality background
			// image
			Log.v(TAG, "Heap size below 48MB make medium quality images");

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				dialogbg.setBackground(MTAUtils.decodeBitmapMedium(
						getResources(), R.drawable.alertpop,
						dialogbg.getWidth(), dialogbg.getHeight()));
			} else {
				dialogbg.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(
						getResources(), R.drawable.alertpop,
						dialogbg.getWidth(), dialogbg.getHeight()));
			}

		} else {
			// ELSE if heap size is below 32MB, make low quality background
			// image
			Log.v(TAG, "Heap size below 32MB  make low quality images");

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				dialogbg.setBackground(MTAUtils.decodeBitmapLow(
						getResources(), R.drawable.alertpop,
						dialogbg.getWidth(), dialogbg.getHeight()));
			} else {
				dialogbg.setBackgroundDrawable(MTAUtils.decodeBitmapLow(
						getResources(), R.drawable.alertpop,
						dialogbg.getWidth(), dialogbg.getHeight()));
			}

		}

	}

	/**
	 * Only DIALOG_SCREEN_BG is handled, and other type values do nothing. Setting resource 0
	 * removes the background, so the view no longer holds its bitmap.
	 */
	public void unloadBackground(int type) {
		switch (type) {
		case DIALOG_SCREEN_BG:
			Log.i(TAG, "unload login screen background...");
			if (dialogbg != null) {
				dialogbg.setBackgroundResource(0);
			}
			break;

		default:
			break;
		}
	}

}
