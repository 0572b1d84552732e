/*
 * Sends in-app purchase records that were saved locally but not yet confirmed to a recharge
 * endpoint, one at a time, and then refreshes the account balance. sendPendingReacharge resets the
 * shared RechargeModel and calls getPendingPurchaseEntry. That method loads the first unsent row
 * into the model and either posts it through SendPendingRechargeTask or, after too many attempts,
 * writes it to a report file, uploads that file and deletes the row. The task's onPostExecute
 * deletes the row or counts the failed attempt, then calls getPendingPurchaseEntry again while
 * pending rows remain. UpLoadFileAsync posts report files as multipart form data and then keeps
 * uploading files it finds in a BBG directory on external storage.
 */
package com.talrenex.ui.addcredit;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.talrenex.R;
import com.talrenex.model.RechargeModel;
import com.talrenex.ui.SipHome;
import com.talrenex.ui.dialpad.DialerFragment;
import com.talrenex.ui.logs.CallLogDB;
import com.talrenex.utils.MTAUtils;
import com.talrenex.utils.Networking;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class sendRecharge {
	private Context mContext;

	private SharedPreferences mPref;
	private static final String TAG = "SendPendingRechargeTask";

	public SendPendingRechargeTask mPendingRechargeTask;
	/**
	 * Holds the record currently being processed: getPendingPurchaseEntry fills it, and the
	 * recharge task and the failure thread read row_id and request_count from it, so replacing it
	 * mid-flight would make those steps act on a different row.
	 */
	public RechargeModel mRechargeModel;
	public sendRecharge(Context ctx) {
		mContext = ctx;
		mPref = PreferenceManager.getDefaultSharedPreferences(mContext);
	}
	/**
	 * Starts each run from an empty model before the next unsent record is loaded into it.
	 */
	public void sendPendingReacharge() {
		CallLogDB recdb = new CallLogDB(mContext);
		recdb.open();
		if (mPendingRechargeTask == null) {
			mPendingRechargeTask = new SendPendingRechargeTask();
		}
		 mRechargeModel = new RechargeModel();
		getPendingPurchaseEntry();
		recdb.close();
	}
	private void getPendingPurchaseEntry() {

		// When there is no network, nothing is read or sent and the records stay in the database
		// for a later call.
		if (Networking.isNetworkAvailable(mContext)) {

			CallLogDB callDB = null;
			if (callDB == null) {
				callDB = new CallLogDB(mContext);
			}
			callDB = callDB.open();
			Cursor mCursor = callDB.getUnsentRecord();
			int count = mCursor.getCount();
			Log.i(TAG, "cursor count :" + count);
			try {
				
				// Only the first row of the cursor is handled per pass; further rows are reached
				// through the re-entry from SendPendingRechargeTask.onPostExecute.
				if (count > 0) {
					mCursor.moveToFirst();
					mRechargeModel.row_id = mCursor.getInt(mCursor
							.getColumnIndex("row_id"));
					Log.i(TAG, "mRechargeModel.row_id from DB : "
							+ mRechargeModel.row_id);
					mRechargeModel.request_count = mCursor.getInt(mCursor
							.getColumnIndex("request_count"));
					mRechargeModel.active_pin = mCursor.getString(mCursor
							.getColumnIndex("active_pin"));
					mRechargeModel.signature = mCursor.getString(mCursor
							.getColumnIndex("signature"));
					mRechargeModel.purchase_json = mCursor.getString(mCursor
							.getColumnIndex("purchase_json"));
					Log.e(TAG, "request_count : " + mRechargeModel.request_count);
					// Example: a record with request_count 3 is posted once more; if that attempt
					// fails, onPostExecute raises the count to 4, and the next pass on that record
					// takes this branch instead of posting again.
					if (mRechargeModel.request_count > 3) {
						// too many failed attempts: report the record as a failed transaction and drop it
						Thread t2 = new Thread() {
							@Override
							public void run() {
								SharedPreferences.Editor edit = mPref.edit();
								edit.putInt("temp_row_id",
										mRechargeModel.row_id);
								edit.commit();
								prepareFileForFailedTransaction(mRechargeModel);
								CallLogDB recdb = null;
								if (recdb == null) {
									recdb = new CallLogDB(mContext);
								}
								recdb = recdb.open();
								// The row is deleted right after the upload has been started, not
								// after it succeeds, so from here on the report file is the only
								// copy of the record.
								recdb.deletePurchaseItem(mRechargeModel.row_id);
							}
						};
						t2.start();
					} else {
						// A new task is created on each pass because an AsyncTask instance can be
						// executed only once.
						new SendPendingRechargeTask()
								.execute(new String[] {});
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The finally block releases the cursor and the connection even when reading a
				// column throws; the thread and the task open their own connections.
				mCursor.close();
				callDB.close();
			}
		}

	}
	

	private void prepareFileForFailedTransaction(RechargeModel mRechargeModel) {

		// The report file is created even when offline, but it is uploaded here only while the
		// network is available.
		File failedFile = MTAUtils.createTextFile(mContext, mRechargeModel);

		if (Networking.isNetworkAvailable(mContext)) {

			// A null activity makes the upload skip its UI-thread step; the second array slot is
			// only logged.
			UpLoadFileAsync mFileAsync = new UpLoadFileAsync(null);
			mFileAsync.execute(new File[] { failedFile, null });
		}

	}

	// balance Request
	public class BalanceRequest extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			// This value is returned unchanged when the request throws or the status is not 200,
			// but onPostExecute ignores the result.
			String responseString = "0.0";
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet request = new HttpGet(
						"https://rest.example/talrenex/account/balance?pin="
								+ params[0]);
				HttpResponse response = httpclient.execute(request);
				int responceCode = response.getStatusLine().getStatusCode();

				if (responceCode == 200) {
					HttpEntity entity = response.getEntity();
					responseString = EntityUtils.toString(entity);
					// The raw response body is stored as the balance before the two fragment
					// refreshes in onPostExecute run.
					SipHome.setCurBalance(responseString);
					Log.i("Balance Responce", " balance: " + responseString + "responceCode: "+responceCode);
				}

			} catch (Exception e) {
				Log.e("SendPendingRechargeTask", "Error while getting balance:"+e);
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String json) {

			// Both refreshes run even when the request failed and setCurBalance was not called.
			AddCreditFragment.updateBalance();
			DialerFragment.updateBalance();
		}
	}

	/**
	 * Consumes the body only to log it and returns the response object itself, which the upload
	 * task casts back to HttpResponse to read the status code.
	 */
	private static class UploadResponseHandler implements
			ResponseHandler<Object> {

		@Override
		public Object handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {

			HttpEntity r_entity = response.getEntity();
			String responseString = EntityUtils.toString(r_entity);
			Log.d("SendPendingRechargeTask", "Uploading of Crash file: " + responseString);

			return response;
		}

	}

	private class SendPendingRechargeTask extends
	AsyncTask<String, String, Integer> {
/**
 * Stays 0 when the request throws, which sends onPostExecute into the retry branch.
 */
private int responseCode;
CallLogDB recdb = null;

/**
 * Opened on the UI thread before the request starts, and used in onPostExecute to delete the row
 * or update it.
 */
@Override
protected void onPreExecute() {
	if (recdb == null) {
		recdb = new CallLogDB(mContext);
	}
	recdb = recdb.open();
}

@Override
protected Integer doInBackground(String... params) {

	try {
		HttpParams httpParameters = new BasicHttpParams();
		JSONObject json = new JSONObject();

		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpPost httpPost = new HttpPost(
				"https://rest.example/talrenex/account/recharge");

		// The body carries the three columns read in getPendingPurchaseEntry, for example
		// {"pin":…,"signature":…,"purchasedData":…}.
		json.put("pin", mRechargeModel.active_pin);
		json.put("signature", mRechargeModel.signature);
		json.put("purchasedData", mRechargeModel.purchase_json);

		httpPost.addHeader("content-type", "application/json");

		httpPost.setEntity(new StringEntity(json.toString()));
		HttpResponse response = httpclient.execute(httpPost);

		responseCode = response.getStatusLine().getStatusCode();

		Log.i(TAG, "purchase request responseCode: "
				+ responseCode);

	} catch (Exception e) {

		e.printStackTrace();

	}

	return responseCode;
}

@Override
protected void onPostExecute(Integer result) {

	// Both 200 and 401 end the record: its row is removed without a retry, and the balance is
	// re-read with the active pin from preferences.
	if (responseCode == 200 || responseCode == 401) {
		recdb.deletePurchaseItem(mRechargeModel.row_id);

		// get balance
		BalanceRequest balTask = new BalanceRequest();
		balTask.execute(new String[] { mPref.getString(mContext
				.getString(R.string.pref_active_pin_key), null) });

	} else {
		// Any other status, including 0 after an exception, counts as a failed attempt and is
		// written back to the row so the limit check in getPendingPurchaseEntry sees it.
		mRechargeModel.request_count = mRechargeModel.request_count + 1;
		recdb.updaterequestCount(mRechargeModel.request_count,
				mRechargeModel.row_id);

	}

	Log.e(TAG, "mRechargeModel.row_id : " + mRechargeModel.row_id);
	Log.e(TAG, "Pending Records : " + recdb.getPendingRechargeCount());
	CallLogDB callDB = null;
	if (callDB == null) {
		callDB = new CallLogDB(mContext);
	}
	callDB = callDB.open();
	// Calling getPendingPurchaseEntry again drives the loop; it stops when no pending rows remain
	// or when the network is unavailable.
	int count = callDB.getPendingRechargeCount();
	if (count > 0) {
		getPendingPurchaseEntry();
	}

}
}
	
	
	/**
	 * Uploads the file given as the first parameter, deletes it after a 200 response and then
	 * starts the next upload from the BBG directory.
	 */
	public static class UpLoadFileAsync extends AsyncTask<File, Void, Boolean> {
		private Activity context;
		DefaultHttpClient mHttpClient;

		public UpLoadFileAsync(Activity activity) {
			context = activity;
			HttpParams params = new BasicHttpParams();
			params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			mHttpClient = new DefaultHttpClient(params);
		}

		@Override
		protected Boolean doInBackground(File... params) {

			File upLoadFile = params[0];
			File crash = params[1];

			// Returning false still reaches onPostExecute, which then scans the BBG directory.
			if (upLoadFile == null) {
				return false;
			}

			Log.e("SendPendingRechargeTask", "doInBackground , upLoadFile: " + upLoadFile + ", crash: "
					+ crash);

			try {
				String fileUrl = "https://mta.example/talrenex/reports/crashreport";
				
				HttpPost httppost = new HttpPost(fileUrl);
								
				// Title, Nick and Email carry their own names as literal values and Description is
				// empty; only the file part holds the report.
				MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				
				multipartEntity.addPart("Title", new StringBody("Title"));
				multipartEntity.addPart("Nick", new StringBody("Nick"));
				multipartEntity.addPart("Email", new StringBody("Email"));
				multipartEntity.addPart("Description", new StringBody(""));
				
				multipartEntity.addPart("file", new FileBody(upLoadFile));
								
				httppost.setEntity(multipartEntity);
				
				HttpResponse resp = (HttpResponse) mHttpClient.execute(httppost, new UploadResponseHandler());
												
				int respCode = resp.getStatusLine().getStatusCode();
				Log.i("SendPendingRechargeTask", "sending file response code: " + respCode);
				// The local file is deleted only after a 200 response, so a failed upload leaves
				// it on disk.
				if (respCode == 200) {
					if(upLoadFile.isFile()) {
						boolean isFileDeleted = upLoadFile.delete();
						Log.i("SendPendingRechargeTask", "Uploaded file is deleted : " + isFileDeleted);
						// With no activity there is nothing to post to the UI thread, and calling
						// runOnUiThread on null would throw.
						if(context == null)
							return true;
				
						context.runOnUiThread(new Runnable() {
							public void run() {
												
							}
						});
						return true;
					}
				}

			} catch (Exception e) {
				Log.e(UpLoadFileAsync.class.getName(),
						e.getLocalizedMessage(), e);
				// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so an
				// exception stops the BBG upload chain.
				this.cancel(true);
			}
			return false;
		}

		@Override
		protected void onPreExecute() {

		}
		
		@Override
		protected void onPostExecute(Boolean upLoaded) {
			// Runs after each completed upload and hands the first entry of the BBG directory to a
			// new task; each successful upload deletes its file, so repeated passes work through
			// the directory one file per task.
			File bbgDir = new File(Environment.getExternalStorageDirectory(), "/BBG");			
			if(bbgDir != null && bbgDir.isDirectory()) {
				String []children = bbgDir.list();
				Log.i("SendPendingRechargeTask", "number of childrens in bbgDir : " +"====" + children.length);
				if(children.length > 0) {
					File childFile = new File(bbgDir, children[0]);
					if(childFile != null && childFile.isFile()) {
						// The same file is passed in both slots; the second is used only for
						// logging.
						new UpLoadFileAsync(context).execute(new File[] { childFile, childFile });
					}
				}				
			}
		}

	} // end class UpLoadFileAsync
	
}
