/*
 * Static helpers with no instance state besides three flags that screens set and background code
 * reads. The three decodeBitmap variants share decode and differ only in colour format and extra
 * subsampling. pushAccountsMapDetails and readDids turn the saved login JSON back into the account
 * map. Report files are created by newReportFile in one external folder and drained by
 * UpLoadFileAsync, one upload per task.
 */
package com.talrenex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.talrenex.R;
import com.talrenex.model.RechargeModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Shared helpers: bitmap decoding by memory class, number checks, the account map rebuilt from
 * the saved login answer, screen-state flags read by UCServiceApi, and the log/report files that
 * are uploaded to MTAConstants.CRASH_REPORT_URL.
 */
public class MTAUtils {

	private static final String TAG = "MTAUtils";

	/** Set while the Messages list is showing. */
	private static volatile boolean notified = false;

	/** Set while the call history screen exists. */
	private static volatile boolean missedCall = false;

	/** Numbers (normalised) whose conversation screen is open. */
	private static final Set<String> openChats = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * Decodes a bitmap resource, subsampled to about width x height, in full colour. A width or
	 * height of 0 (a view not laid out yet) keeps the natural size.
	 */
	public static BitmapDrawable decodeBitmap(Resources res, int drawableId, int width, int height) {
		// An extraSample of 1 leaves the computed sample size unchanged.
		return decode(res, drawableId, width, height, Bitmap.Config.ARGB_8888, 1);
	}

	/** As decodeBitmap, in RGB_565. */
	public static BitmapDrawable decodeBitmapMedium(Resources res, int drawableId, int width, int height) {
		return decode(res, drawableId, width, height, Bitmap.Config.RGB_565, 1);
	}

	/** As decodeBitmap, in RGB_565 and at half the resolution again. */
	public static BitmapDrawable decodeBitmapLow(Resources res, int drawableId, int width, int height) {
		// Doubles the computed sample: where decodeBitmap would use 2, this uses 4, so a quarter
		// of the pixels along each side.
		return decode(res, drawableId, width, height, Bitmap.Config.RGB_565, 2);
	}

	private static BitmapDrawable decode(Resources res, int drawableId, int width, int height,
			Bitmap.Config config, int extraSample) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size into options, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, drawableId, options);

		int sample = 1;
		// Example: a 1000x800 image asked for at 200x200 tries 2 (500x400), then 4 (250x200), and
		// stops before 8 (125x100), so it is decoded at 250x200.
		if (width > 0 && height > 0) {
			// largest power of two that keeps both sides at least the requested size
			while (options.outWidth / (sample * 2) >= width
					&& options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		// Both factors are powers of two, so the product is one too and BitmapFactory applies it
		// as it is.
		options.inSampleSize = sample * extraSample;
		options.inPreferredConfig = config;
		Bitmap bitmap = BitmapFactory.decodeResource(res, drawableId, options);
		return new BitmapDrawable(res, bitmap);
	}

	/**
	 * True for digits with an optional leading "+"; false for null or empty.
	 */
	public static boolean isNumber(String number) {
		if (number == null) {
			return false;
		}
		// Examples: "+4412" and "0044" are true; "44 12", "+" and "12a" are false.
		return number.matches("\\+?[0-9]+");
	}

	/**
	 * Drops separators (spaces, dashes, brackets) and turns the international dial prefix 011
	 * into "+". Null gives "".
	 */
	public static String formateNumber(String number) {
		if (number == null) {
			return "";
		}
		// Separators are stripped before the prefix check, so a prefix written with spaces or
		// dashes is still found.
		String n = PhoneNumberUtils.stripSeparators(number.trim());
		if (n.startsWith(MTAConstants.DIAL_PREFIX)) {
			// Only a prefix at the very start is replaced; the same digits later in the number are
			// kept.
			n = "+" + n.substring(MTAConstants.DIAL_PREFIX.length());
		}
		return n;
	}

	/**
	 * "WIFI", "2G", "3G", "4G", "?" for an unknown mobile type, or "-" with no connection.
	 */
	public static String getNetworkClass(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network and a network that is not connected both give "-".
		if (info == null || !info.isConnected()) {
			return "-";
		}
		// Wi-Fi is checked before the subtype, because the subtype only classifies mobile
		// connections.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return "3G";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4G";
		// Any mobile subtype not listed, including ones added in later Android versions, gives
		// "?".
		default:
			return "?";
		}
	}

	/**
	 * Rebuilds the account map from the saved login answer the way LoginFragment.checkLogin
	 * fills it: FirstName, LastName, Pins, InBoundNumbers and PINS_DIDS_MAP. "pins" is either
	 * an array of {pin, did} or one such object; "did" is an array, an object (kept as its JSON
	 * text) or a string. Returns an empty map when the answer cannot be read, never null.
	 */
	public static HashMap<String, Object> pushAccountsMapDetails(String jsonString) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		try {
			// A top-level value that is not an object fails the cast, and the catch below then
			// returns an empty map.
			JSONObject json = (JSONObject) new JSONTokener(jsonString).nextValue();
			// getString throws when the name is missing, so the whole result is empty, not partly
			// filled.
			String firstName = json.getString("firstName");
			String lastName = json.getString("lastName");

			List<String> pins = new ArrayList<String>();
			List<String> dids = new ArrayList<String>();
			Map<String, List<String>> pinsDidMap = new HashMap<String, List<String>>();

			// optJSONArray returns null when "pins" is a single object; if "pins" is missing or of
			// another type, getJSONObject then throws and the map is empty.
			JSONArray jsonPins = json.optJSONArray("pins");
			if (jsonPins != null) {
				for (int i = 0; i < jsonPins.length(); i++) {
					JSONObject jsonPin = jsonPins.getJSONObject(i);
					String pin = jsonPin.getString("pin");
					List<String> didsForPin = readDids(jsonPin);
					pins.add(pin);
					// dids holds every pin's numbers in pin order, while pinsDidMap keeps them per
					// pin; a repeated pin appears twice in pins but keeps only its last entry in
					// the map.
					dids.addAll(didsForPin);
					pinsDidMap.put(pin, didsForPin);
				}
			} else {
				JSONObject jsonPin = json.getJSONObject("pins");
				String pin = jsonPin.getString("pin");
				List<String> didsForPin = readDids(jsonPin);
				pins.add(pin);
				dids.addAll(didsForPin);
				pinsDidMap.put(pin, didsForPin);
			}

			// The keys are put only after all parsing has succeeded, so the caller gets either all
			// five keys or none.
			map.put(MTAConstants.FIRST_NAME_KEY, firstName);
			map.put(MTAConstants.LAST_NAME_KEY, lastName);
			map.put(MTAConstants.PINS_KEY, pins);
			map.put(MTAConstants.INBOUND_NUMBERS_KEY, dids);
			map.put("PINS_DIDS_MAP", pinsDidMap);
		} catch (Exception e) {
			Log.e(TAG, "pushAccountsMapDetails: " + e);
			map.clear();
		}
		return map;
	}

	private static List<String> readDids(JSONObject jsonPin) throws Exception {
		List<String> dids = new ArrayList<String>();
		// Example: {"did":["1","2"]} gives both strings, {"did":{"n":1}} gives the text {"n":1},
		// and {"did":7} gives "7"; a pin without "did" throws and empties the whole map.
		JSONArray jsonDids = jsonPin.optJSONArray("did");
		if (jsonDids != null) {
			for (int j = 0; j < jsonDids.length(); j++) {
				dids.add(jsonDids.getString(j));
			}
		} else {
			JSONObject jsonDid = jsonPin.optJSONObject("did");
			dids.add(jsonDid != null ? jsonDid.toString() : jsonPin.getString("did"));
		}
		return dids;
	}

	public static void setNotified(boolean isNotified) {
		notified = isNotified;
	}

	public static boolean isNotified() {
		return notified;
	}

	/**
	 * Marks the conversation with number as open (true) or closed (false).
	 */
	public static void setChatOpen(String number, boolean open) {
		if (open) {
			// The key is normalised, so "+1 555 0100" and "15550100" open and close the same
			// entry.
			openChats.add(chatKey(number));
		} else {
			openChats.remove(chatKey(number));
		}
	}

	/** True while any conversation screen is open. */
	public static boolean isAnyChatOpen() {
		// The synchronised set lets screens and background code call these from different threads.
		return !openChats.isEmpty();
	}

	/** True while the conversation with number is open. */
	public static boolean isChatOpen(String number) {
		return openChats.contains(chatKey(number));
	}

	/**
	 * The SIP user part of an incoming message and the number SendMessage holds differ in
	 * separators and in a leading "+" or 011; the key drops all of them.
	 */
	private static String chatKey(String number) {
		String n = formateNumber(number);
		// Example: "011 555-0100" and "+5550100" both become "5550100" once formateNumber has
		// replaced the DIAL_PREFIX.
		return n.startsWith("+") ? n.substring(1) : n;
	}

	public static void setMissedCall(boolean isMissedCall) {
		missedCall = isMissedCall;
	}

	public static boolean isMissedCall() {
		return missedCall;
	}

	/**
	 * Writes the app's log to a new file in the external BBG folder, headed by the device and app
	 * version. Where logcat cannot be run the file holds the header and that reason. Returns null
	 * only when the file cannot be written.
	 */
	public static File extractLogToFile(Context context) {
		// Stays "?" when the package lookup fails; the log is still written.
		String version = "?";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = info.versionName + " (" + info.versionCode + ")";
		} catch (Exception e) {
			Log.e(TAG, "extractLogToFile: " + e);
		}

		// null here means the folder could not be created; nothing is written then.
		File file = newReportFile("log_");
		if (file == null) {
			return null;
		}
		FileWriter writer = null;
		try {
			writer = new FileWriter(file);
			writer.write("Android device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n");
			writer.write("Android version: " + Build.VERSION.RELEASE + " (SDK "
					+ Build.VERSION.SDK_INT + ")\n");
			writer.write("App version: " + version + "\n\n");
			try {
				// "-d" makes logcat dump the current buffer and exit, so the read loop ends; "-v
				// time" puts a timestamp on each line.
				Process process = Runtime.getRuntime().exec(
						new String[] { "logcat", "-d", "-v", "time" });
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						process.getInputStream()));
				String line;
				while ((line = reader.readLine()) != null) {
					writer.write(line + "\n");
				}
				reader.close();
			} catch (IOException e) {
				writer.write("logcat not available: " + e + "\n");
			}
			// Closing flushes the writer; the file is complete only after this line.
			writer.close();
			return file;
		} catch (IOException e) {
			Log.e(TAG, "extractLogToFile: " + e);
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException ignored) {
			}
			return null;
		}
	}

	/**
	 * Writes a recharge that could not be sent to a new file in the external BBG folder, for the
	 * report upload. Returns null when the file cannot be written.
	 */
	public static File createTextFile(Context context, RechargeModel model) {
		// The row id is part of the name, and newReportFile adds a timestamp, so each failed
		// recharge gets its own file.
		File file = newReportFile("recharge_" + model.row_id + "_");
		if (file == null) {
			return null;
		}
		try {
			FileWriter writer = new FileWriter(file);
			// One "name: value" line per RechargeModel field, in a fixed order; a null field is
			// written as the text null.
			writer.write("row_id: " + model.row_id + "\n");
			writer.write("request_count: " + model.request_count + "\n");
			writer.write("active_pin: " + model.active_pin + "\n");
			writer.write("signature: " + model.signature + "\n");
			writer.write("purchase_json: " + model.purchase_json + "\n");
			writer.write("entity_1: " + model.entity_1 + "\n");
			writer.write("entity_2: " + model.entity_2 + "\n");
			writer.write("entity_3: " + model.entity_3 + "\n");
			writer.write("entity_4: " + model.entity_4 + "\n");
			writer.write("entity_5: " + model.entity_5 + "\n");
			writer.close();
			return file;
		} catch (IOException e) {
			Log.e(TAG, "createTextFile: " + e);
			return null;
		}
	}

	private static File newReportFile(String prefix) {
		// The folder sits at the root of external storage, shared by the log and recharge reports.
		File dir = new File(Environment.getExternalStorageDirectory(), MTAConstants.DIRECTORY_NAME);
		// mkdirs runs only when the folder is missing; if a plain file already has that name,
		// mkdirs fails and null is returned.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			Log.e(TAG, "cannot create " + dir);
			return null;
		}
		// The timestamp has millisecond resolution, so two files share a name only if both are
		// made in the same millisecond with the same prefix.
		String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
		return new File(dir, prefix + stamp + ".txt");
	}

	/**
	 * Posts a file to MTAConstants.CRASH_REPORT_URL and deletes it on a 200 answer; after a
	 * successful upload the next file of the BBG folder follows, so the folder drains one file
	 * per run. With an activity, a toast thanks the user once.
	 */
	public static class UpLoadFileAsync extends AsyncTask<File, Void, Boolean> {
		/**
		 * Null for the chained uploads started in onPostExecute, which is why only the first
		 * upload shows a toast.
		 */
		private Activity context;
		DefaultHttpClient mHttpClient;

		public UpLoadFileAsync(Activity activity) {
			context = activity;
			HttpParams params = new BasicHttpParams();
			// The client is created once per task, and each task sends one request.
			params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			mHttpClient = new DefaultHttpClient(params);
		}

		@Override
		protected Boolean doInBackground(File... params) {
			// params[0] is the file to send; params[1] is read only for the log line below.
			File upLoadFile = params[0];
			if (upLoadFile == null) {
				return false;
			}
			Log.i(TAG, "upload " + upLoadFile + ", crash: " + params[1]);
			try {
				HttpPost httppost = new HttpPost(MTAConstants.CRASH_REPORT_URL);
				// Sends the fixed text fields plus the file as a browser-compatible multipart
				// form.
				MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				multipartEntity.addPart("Title", new StringBody("Title"));
				multipartEntity.addPart("Nick", new StringBody("Nick"));
				multipartEntity.addPart("Email", new StringBody("Email"));
				multipartEntity.addPart("Description", new StringBody(""));
				multipartEntity.addPart("file", new FileBody(upLoadFile));
				httppost.setEntity(multipartEntity);

				HttpResponse resp = mHttpClient.execute(httppost);
				int respCode = resp.getStatusLine().getStatusCode();
				// The response body is read in full so the connection is released; its content is
				// not used.
				EntityUtils.toString(resp.getEntity());
				Log.i(TAG, "upload response code: " + respCode);
				// The file is deleted only after a 200 answer, and only while it is still a plain
				// file; any other answer keeps it for a later run.
				if (respCode == 200 && upLoadFile.isFile()) {
					Log.i(TAG, "uploaded file deleted: " + upLoadFile.delete());
					return true;
				}
			} catch (Exception e) {
				Log.e(TAG, "upload: " + e);
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean upLoaded) {
			// A failed upload ends the chain, so the folder drains only until the first failure.
			if (!upLoaded) {
				return;
			}
			if (context != null) {
				Toast.makeText(context, R.string.thanks_sharing_logs, Toast.LENGTH_SHORT).show();
			}
			File bbgDir = new File(Environment.getExternalStorageDirectory(), MTAConstants.DIRECTORY_NAME);
			// File.list gives no guaranteed order, so the next file to send is whichever comes
			// first; if that entry is a directory, the chain stops.
			String[] children = bbgDir.list();
			if (children != null && children.length > 0) {
				File childFile = new File(bbgDir, children[0]);
				if (childFile.isFile()) {
					// The next task gets no activity, so no further toast, and is passed the same
					// file in both slots.
					new UpLoadFileAsync(null).execute(new File[] { childFile, childFile });
				}
			}
		}
	}
}
