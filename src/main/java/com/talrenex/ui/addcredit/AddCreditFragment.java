/*
 * Runs the add-credit screen: it shows a cached balance and starts in-app purchases for three
 * fixed recharge SKUs, then has a REST backend check each purchase. A buy click checks the
 * connectivity flags, and rechargeNow reads the active pin and launches the purchase flow. The
 * result goes to mPurchaseFinishedListener, which starts ValidateSignature and consumes the item.
 * A 200 from the backend refreshes the balance through BalanceRequest and logs an analytics
 * transaction. A 500, another code or no network saves the purchase to a local pending table. An
 * already-owned result queries the inventory, consumes the owned recharge and buys it again.
 * currentPin, jsonresponse, the shared progress dialog and the static balance view link these
 * steps.
 */
package com.talrenex.ui.addcredit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.talrenex.R;
import com.talrenex.billing.utils.InAppHelper;
import com.talrenex.billing.utils.InAppResult;
import com.talrenex.billing.utils.Inventory;
import com.talrenex.billing.utils.PurchaseItem;
import com.talrenex.model.RechargeModel;
import com.talrenex.ui.MTAApp;
import com.talrenex.ui.SipHome;
import com.talrenex.ui.logs.CallLogDB;
import com.talrenex.utils.FontUtils;
import com.talrenex.utils.MTAUtils;
import com.talrenex.utils.Networking;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, so the three buy buttons, the two navigation buttons,
 * the info icon and the popup close button all go through onClick, split by view id.
 */
@SuppressLint("NewApi")
public class AddCreditFragment extends Fragment implements View.OnClickListener{
	private static final String TAG = "AddCreditFragment";
	/**
	 * Set in onAttach and cleared in onDetach. The billing listeners use it as the toast context,
	 * and rechargeNow launches nothing while it is null.
	 */
	public SipHome homeActivity;
	private SharedPreferences mPref;
	private LinearLayout credit_cmn,bg;
	private Button callme_nums, mypins, buy10Credit;
	private Button buy20Credit, buy50Credit;
	private ImageView addcredit_pop;
	private ImageButton close_alert_btn;
	private Dialog popup;
	/**
	 * Static so that the static updateBalance can refresh it with no instance. It keeps the view
	 * from the most recent onCreateView.
	 */
	private static TextView balance;
	private ProgressBar progressBar;
	/**
	 * Read from preferences each time a purchase is launched. It is then sent for validation and
	 * used by BalanceRequest after a 200.
	 */
	private String currentPin;
	/**
	 * The last purchase that returned response 0. sendDataToServer reads its order id and SKU.
	 */
	PurchaseItem jsonresponse;
	/**
	 * Connectivity snapshots set in onCreate and onResume. onClick and validatePurchase read them
	 * without asking the system again.
	 */
	boolean isWifi,is3g;
	private ConnectivityManager conMan;
	/**
	 * Non-cancelable and shared by two flows: signature validation and the already-owned consume
	 * path. Each flow dismisses it itself.
	 */
	private ProgressDialog progressDialog;
	private sendRecharge mSendRecharge;
	private RechargeModel mRechargeModel;
	private static  InAppHelper mHelper; 
	
	/**
	 * Gets every purchase result. Each failure code with its own branch shows a toast or starts
	 * the owned-item recovery and returns, and any other failure returns with no message. So
	 * consume runs only for a result that is not a failure.
	 */
	InAppHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener =new InAppHelper.OnIabPurchaseFinishedListener() {

		@Override
		public void onIabPurchaseFinished(InAppResult result, PurchaseItem purchase) {
			if (result.isFailure()) {
				if(result.getResponse()==-1005)
				{
					Toast.makeText(homeActivity, "Canceled Recharge", Toast.LENGTH_SHORT).show();
					return;
				}
				else if(result.getResponse()==7)
				{
					// item already owned: consume it from the inventory first
					 progressDialog.setMessage("please wait...");
					 progressDialog.show();
					 // The inventory listener consumes the first owned recharge, and its consume
					 // listener relaunches the purchase for that SKU. The user retries without
					 // pressing again.
					 mHelper.queryInventoryAsync(mGotInventoryListener); 
					 return;
				}
				else if(result.getResponse()==-1008)
				{
					Toast.makeText(homeActivity, "UnKnown Error.", Toast.LENGTH_SHORT).show();
					return;
				}
				else if(result.getResponse()==-1003)
				{
					Toast.makeText(homeActivity, "Signature verification failed for sku: " + purchase, Toast.LENGTH_SHORT).show();
					return;

				}
				else if(result.getResponse()==-1002)
				{
					Toast.makeText(homeActivity, "Failed to parse purchase data.", Toast.LENGTH_SHORT).show();
					return;

				}
				else if(result.getResponse()==-1006)
				{
					Toast.makeText(homeActivity, "Unknown purchase response.", Toast.LENGTH_SHORT).show();
					return;
				}
				return;
				}
			// Validation takes the pin read when the flow was launched. jsonresponse is stored
			// right after, and the analytics step that reads it runs only once the validation task
			// posts a 200.
			if (result.getResponse()==0) {
				Log.d(TAG, "PurchaseItem successful.");
				validatePurchase(currentPin,purchase.getSignature(),purchase.getOriginalJson());
				jsonresponse=purchase;
			}
			// The item is consumed whatever validation later returns, so the same SKU can be
			// bought again. Its signature and JSON have already gone to the task or the pending
			// table.
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		}
	};
	
@Override
public void onAttach(Activity activity) {
	super.onAttach(activity);
	try {
		// Any host activity that is not SipHome fails here at attach time with a
		// ClassCastException.
		homeActivity = (SipHome) activity;
	} catch (ClassCastException e) {
		throw new ClassCastException(activity.toString()
				+ " must implement OnHeadlineSelectedListener");
	}
}
	
/**
 * Sends a screen view named by TAG. Exceptions are only printed, so analytics cannot stop the
 * screen from starting.
 */
@Override
public void onStart() {
	super.onStart();
	try{
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set("&cd", TAG);
		easyTracker.send(MapBuilder.createAppView().build());		
	}catch(Exception e){
		e.printStackTrace();
	}
}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		Log.d(TAG, "Creating IAB helper.");
		// The helper comes from SipHome and is built with the application context. It is kept in a
		// static field that rechargeNow and the inventory flow share.
		mHelper=SipHome.startSetUpInAppHelper(getActivity().getApplicationContext());
		mSendRecharge=new sendRecharge(getActivity());
		mRechargeModel=new RechargeModel();
		progressDialog=new ProgressDialog(getActivity());
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Validating purchase...");
		conMan= (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Either network info may be null on devices without that radio. Both flags are snapshots
		// refreshed only here and in onResume.
		isWifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
				&& conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
		// When the device reports no mobile network info, is3g keeps its previous value, which is
		// false on a first create.
		if(conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) !=null) 
			is3g= conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		final View v;
		mPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// With no container no view is inflated, so the balance view and the click listeners stay
		// unset. mPref is still set above.
		if (container == null) {
			return null;
		}
		v = inflater.inflate(R.layout.add_credit, container, false);
		progressBar = (ProgressBar) v.findViewById(R.id.pin_progressbar);
		balance = (TextView) v.findViewById(R.id.curr_bal);
		mypins = (Button) v.findViewById(R.id.mypins);
		callme_nums= (Button) v.findViewById(R.id.callme_nums);
		addcredit_pop = (ImageView) v.findViewById(R.id.addcredit_pop);
		buy10Credit = (Button) v.findViewById(R.id.my_cred_10);
		buy20Credit = (Button) v.findViewById(R.id.my_cred_20);
		buy50Credit = (Button) v.findViewById(R.id.my_cred_50);
		final LinearLayout addcreditView=(LinearLayout) v.findViewById(R.id.addcredit_bg);
		// The backgrounds are decoded at the layout's measured size, and getWidth and getHeight
		// are 0 until the first layout pass. The listener removes itself first, so decoding runs
		// once per inflated view. The two remove calls split on API level because the method was
		// renamed in JELLY_BEAN.
		ViewTreeObserver vto = addcreditView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		@SuppressWarnings("deprecation")
		@Override
		 public void onGlobalLayout() {
		      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		    	  addcreditView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		           
		     } else {
		    	 addcreditView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		     }
		     Log.i(TAG,"screen w:"+addcreditView.getWidth()+" screen h:"+addcreditView.getHeight());
		    
		    	 setAddCreditDrawables(v);
		    
		  }
		});
		mypins.setOnClickListener(this);
		addcredit_pop.setOnClickListener(this);
		callme_nums.setOnClickListener(this);
		buy10Credit.setOnClickListener(this);
		buy20Credit.setOnClickListener(this);
		buy50Credit.setOnClickListener(this);
		// Shows the value cached in SipHome. A network fetch only happens after a purchase
		// validates with 200.
		balance.setText(SipHome.getCurBalance());
		return v;
	}

	@Override
	public void onClick(View v) {
		
	// The three buy cases are the same except for the event label and the SKU. Each sends a press
	// event and then buys only if a flag says Wi-Fi or mobile data is connected or connecting.
	// Otherwise it offers the Wi-Fi settings.
	Tracker tracker=EasyTracker.getInstance(getActivity());
		switch(v.getId())
		{
		case R.id.close_alert_btn:
			// The close button exists only inside the popup built by showAlertPopup, so popup is
			// set whenever this case can fire.
			popup.dismiss();
        	break;
		case R.id.addcredit_pop:
			showAlertPopup();
			break;
		case R.id.my_cred_10:	
			try{
				tracker.set("&cd", TAG);
				tracker.send(MapBuilder.createEvent(TAG, "Press", " Buy $10", null).build());
			}catch (Exception e) {
				e.printStackTrace();
			}
			if(isWifi || is3g)
			{
			Log.i(TAG, "recharge 10...");
			rechargeNow("net.telivo.mta.recharge10");
			}
			else
				enableWifiSettings();
			break;
	case R.id.my_cred_20:
		try{
			tracker.set("&cd", TAG);
			tracker.send(MapBuilder.createEvent(TAG, "Press", " Buy $20", null).build());
		}catch (Exception e) {
			e.printStackTrace();
		}
		if(isWifi || is3g)
		{
			Log.i(TAG, "recharge 20...");
			rechargeNow("net.telivo.mta.recharge20");
		}
		else
			enableWifiSettings();
		
			break;
		case R.id.my_cred_50:
			try{
				tracker.set("&cd", TAG);
				tracker.send(MapBuilder.createEvent(TAG, "Press", " Buy $50", null).build());
			}catch (Exception e) {
				e.printStackTrace();
			}
			if(isWifi || is3g)
			{
			Log.i(TAG, "recharge 50...");
			rechargeNow("net.telivo.mta.recharge50");
			}
			else
				enableWifiSettings();
			break;
		// Both navigation cases swap the creditfrag container and push a back stack entry named
		// "AddCredit", so Back returns to this screen.
		case R.id.mypins:
			Fragment f = new MyPinsFragment();
			FragmentTransaction t = getFragmentManager()
			.beginTransaction();
			t.replace(R.id.creditfrag, f);
			t.addToBackStack("AddCredit");
			t.commit();
		break;
			case R.id.callme_nums:
				Fragment f2 = new CallMeNumbersFragment();
				FragmentTransaction t2 = getFragmentManager()
				.beginTransaction();
				t2.replace(R.id.creditfrag, f2);
				t2.addToBackStack("AddCredit");
				t2.commit();
			break;
		 
			
		}
	}
	
	public void showAlertPopup()
	{
    	// Each call builds a new dialog and replaces the field, so close_alert_btn always
    	// dismisses the latest popup.
    	popup = new Dialog(getActivity());
		popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popup.setContentView(R.layout.addcredit_alert);
		popup.setCancelable(true);
		popup.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		final LinearLayout alertview=(LinearLayout) popup.findViewById(R.id.addcreditview);
		ViewTreeObserver vto = alertview.getViewTreeObserver();
		// The dialog background is applied after the first layout, once the popup has real
		// dimensions, and the listener removes itself so this runs once.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		@SuppressWarnings("deprecation")
		@Override
		 public void onGlobalLayout() {
		      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		    	  alertview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		           
		     } else {
		    	 alertview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		     }
		     Log.i(TAG,"screen w:"+alertview.getWidth()+" screen h:"+alertview.getHeight());
		     
		     MTAApp app = (MTAApp) getActivity().getApplication();
		     LinearLayout dialogbg=(LinearLayout) popup.findViewById(R.id.credit_popup);
		     app.setDialogBackgroundDrawable(dialogbg);
		  }
		});
		 TextView addCreditHeader=(TextView) popup.findViewById(R.id.addcredit_header);
		  FontUtils.setFontTitle(addCreditHeader,getActivity());
		  
	   	  TextView addCreditTxt1=(TextView) popup.findViewById(R.id.addcredit_text1);
	   	  FontUtils.setFontText(addCreditTxt1,getActivity());
	   	  
		  TextView addCreditTxt2=(TextView) popup.findViewById(R.id.addcredit_text2);
		  FontUtils.setFontText(addCreditTxt2,getActivity());
		  
		  TextView addCreditTxt3=(TextView) popup.findViewById(R.id.addcredit_text3);
		  FontUtils.setFontText(addCreditTxt3,getActivity());
		
		  TextView addCreditTxt4=(TextView) popup.findViewById(R.id.addcredit_text4);
		  FontUtils.setFontText(addCreditTxt4,getActivity());
		  
		  TextView addCreditTxt5=(TextView) popup.findViewById(R.id.addcredit_text5);
		  FontUtils.setFontText(addCreditTxt5,getActivity());
		  
		  TextView addCreditTxt6=(TextView) popup.findViewById(R.id.addcredit_text6);
		  FontUtils.setFontText(addCreditTxt6,getActivity());
		
		popup.setCanceledOnTouchOutside(true);
		close_alert_btn = (ImageButton) popup.findViewById(R.id.close_alert_btn);
		// The close button sends clicks to this fragment's onClick, which dismisses popup in its
		// close_alert_btn case.
		close_alert_btn.setOnClickListener(this);
        popup.show();
	
	}
	
	
	/**
	 * Built when a buy button is pressed with neither connectivity flag set. It cannot be
	 * cancelled by touching outside. "Yes" opens the system Wi-Fi settings and "No" closes the
	 * prompt. Coming back from settings runs onResume, which refreshes the flags.
	 */
	public void enableWifiSettings()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	   	  TextView lDialogTextView = new TextView(getActivity());
	   	  lDialogTextView.setAutoLinkMask(Linkify.ALL);
	   	  lDialogTextView.setPadding(10, 10, 10, 10);
	   	  lDialogTextView.setText(getString(R.string.wifi_text));
	   	  builder.setCustomTitle(lDialogTextView)
	   	  .setCancelable(false)
	   	  .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
	   		  public void onClick(DialogInterface dialog, int id) {
	   			startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	   		  }
	   		  })
	   	  	.setNeutralButton(getString(R.string.no), new DialogInterface.OnClickListener() {
	   	  public void onClick(DialogInterface dialog, int id) {
	   		  dialog.cancel();				
	   		  }
	   	  	});
	   	  
		AlertDialog wifidialog = builder.create();
		wifidialog.show();
	}


@Override
public void onResume() {
	super.onResume();
	Log.i(TAG, " AddCredite onResume ");
	// Refreshes the flags, which may have changed while the user was in the Wi-Fi settings. Then
	// it shows the cached balance.
	isWifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
			&& conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
	if(conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) !=null) 
		is3g= conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
	updateBalance();
}
	/**
	 * Checks run in order: an active pin must be stored in preferences, then billing must be
	 * supported. A null host or helper then skips the launch with no message. The inventory
	 * recovery also calls this with the SKU it consumed.
	 */
	private void rechargeNow(String skuId) {
		currentPin=mPref.getString(getString(R.string.pref_active_pin_key), null);
		
		if (currentPin != null) {
			if(InAppHelper.isBillingSupported())
			{
				if(homeActivity!=null && mHelper!=null)
				{
			    // The result comes back through mPurchaseFinishedListener, not as a return value.
			    mHelper.launchPurchaseFlow(homeActivity,skuId, 10001, mPurchaseFinishedListener);
				}
			}
			else
			{
			Toast.makeText(getActivity(), "This device is not supporting to purchase item", Toast.LENGTH_SHORT).show();
			}
		} else
			Toast.makeText(getActivity(), "Should be active atleast one pin ", Toast.LENGTH_SHORT).show();

	}
	
    /**
     * Parameter order matters: ValidateSignature reads pin, signature and JSON as params 0, 1 and
     * 2. With no network the same three values go straight to the pending table.
     */
    private void validatePurchase(String activePin,String sig,String purchasejson)
	{
		if(isWifi || is3g)
			{
				ValidateSignature recharge= new ValidateSignature(this);
				recharge.execute(activePin,sig,purchasejson);
			}
		else
			{
			savePurchaseDataInDB(activePin,sig,purchasejson);
			showAlertDialog("No network connection. Please Contact Support Team");
			}
		}
	

	/**
	 * A plain dialog with one dismiss button, used for every validation outcome that needs user
	 * attention.
	 */
	public void showAlertDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				getActivity());
		alertDialog.setTitle("Alert");
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	               dialog.dismiss();
	           }
	       });
		alertDialog.create().show();

	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing the host stops rechargeNow from launching a purchase once the fragment is
		// detached.
		homeActivity = null;
	}

/**
 * Fetches the balance for a pin with a GET. Only a 200 replaces the SipHome cache. onPostExecute
 * always shows the cached value, so any other status or an exception leaves the previous balance
 * on screen.
 */
public class BalanceRequest extends AsyncTask<String, Void, String> {

	@Override
	protected void onPreExecute() {
		// The spinner takes the balance text's place while the fetch runs, and onPostExecute
		// reverses both.
		progressBar.setVisibility(View.VISIBLE);
		balance.setVisibility(View.GONE);
	}

	@Override
	protected String doInBackground(String... params) {
		String responseString = "0.0";
		try {
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet request = new HttpGet("https://rest.service.example/talrenex/account/balance"+"?pin="+params[0]);
			HttpResponse response = httpclient.execute(request);
			int responceCode=response.getStatusLine().getStatusCode();
			if(responceCode==200)
			{
			responseString = EntityUtils.toString(response.getEntity());
			// The raw response body is cached as the balance string with no parsing.
			SipHome.setCurBalance(responseString);
			Log.i("Balance Responce", " balance: "+responseString+"responceCode: "+responceCode);
			}
		} catch (Exception e) {
			Log.e(TAG, "Error while getting balance:" + e);
		}
		return responseString;
	}

	@Override
	protected void onPostExecute(String json) {
		balance.setText(SipHome.getCurBalance());
		progressBar.setVisibility(View.GONE);
		balance.setVisibility(View.VISIBLE);
	}

}

/**
 * Static so that code outside this fragment can push the cached balance into the view. It does
 * nothing when no view has been inflated.
 */
public static void updateBalance() {
	if(balance!=null)
	balance.setText(SipHome.getCurBalance());
}


/**
 * POSTs a JSON object with pin, signature and purchasedData. It keeps the three inputs in fields
 * so onPostExecute can save the same purchase. Status mapping: 200 refreshes the balance and logs
 * analytics, 401 only alerts, and 500 or any other code saves the purchase for retry and alerts.
 */
public class ValidateSignature extends AsyncTask<String, Void, Integer> {
	String sign;
	String pin,purchaseJson;
	public ValidateSignature(AddCreditFragment myaccount) {
		
	}

	@Override
	protected void onPreExecute() {
		// Shows the shared non-cancelable dialog, which onPostExecute dismisses first on every
		// path.
		progressDialog.show();
	}

	@Override
	protected Integer doInBackground(String... params) {
		 // 500 is the default, so an exception surfaces in onPostExecute as a server error, whose
		 // branch saves the purchase.
		 int responseCode=500;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			JSONObject json = new JSONObject();
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httpPost = new HttpPost("https://rest.service.example/talrenex/account/recharge");
			// Assigned before the request is sent, so a failure during execute still leaves them
			// set for the save in onPostExecute.
			pin=params[0];
			sign=params[1];
			purchaseJson=params[2];
			// Set information to be sent to server
			json.put("pin", params[0]);
			json.put("signature", params[1]);
			json.put("purchasedData", params[2]);
			httpPost.addHeader("content-type", "application/json");
			httpPost.setEntity(new StringEntity(json.toString()));
			HttpResponse response = httpclient.execute(httpPost);
			responseCode = response.getStatusLine().getStatusCode();
			Log.i(TAG, "responseCode: "+responseCode);
			
		} catch (Exception e) {
	            Log.e(TAG, ">>> Exception:+ checkPlanCode(,,)"+ e);
	            e.printStackTrace();
        }
		return responseCode;
	}

	@Override
	protected void onPostExecute(Integer responseCode) {
		progressDialog.dismiss();
				if(responseCode==200)
				{
					BalanceRequest bal=new BalanceRequest();
					// Uses the fragment's currentPin, the same pin the purchase listener passed in
					// for validation.
					bal.execute(currentPin);
					// Records the purchase in analytics using jsonresponse, set by the purchase
					// listener.
					sendDataToServer();
				}
				else if(responseCode==401)
				{
					// A rejected purchase is not saved to the pending table, so it is never
					// retried.
					showAlertDialog("UnAuthorized data found. Please make a valid purchase");
				}
				else if(responseCode==500)
				{
					// Saving also tries to resend at once if the network is available.
					savePurchaseDataInDB(pin,sign,purchaseJson);
					showAlertDialog("Internal server error. Please contact Support Team");
				}
		 else{
			 savePurchaseDataInDB(pin,sign,purchaseJson);
			 showAlertDialog("Unknown error");
		} 
	}
}

/**
 * Picks a decoder by the app's heap class: 48 MB or more uses full quality, 32 to 47 medium, below
 * 32 low. For example, a memory class of 40 fails the first test and passes the second, so it gets
 * medium images. Each branch decodes the screen background and header at their laid-out sizes. It
 * uses setBackground on API levels after ICE_CREAM_SANDWICH_MR1 and setBackgroundDrawable before
 * them.
 */
private void setAddCreditDrawables(View v) {
	bg=(LinearLayout)v.findViewById(R.id.addcredit_bg);
	credit_cmn=(LinearLayout)v.findViewById(R.id.credit_cmn_header);
	ActivityManager am =  (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);	
	int memoryClass   =   am.getMemoryClass();
    Log.v(TAG, "MemoryClass:"+memoryClass);
	if(memoryClass >= 48) {
		Log.v(TAG, "Heap size above 48MB make high quality images");
		if(Build.VERSION.SDK_INT >Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		{
			bg.setBackground(MTAUtils.decodeBitmap(getResources(),R.drawable.bg,bg.getWidth(),bg.getHeight()));
			credit_cmn. setBackground(MTAUtils.decodeBitmap(getResources(),R.drawable.comn_trans_header,credit_cmn.getWidth(),credit_cmn.getHeight()));
		}
		else
		{
			bg.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(),R.drawable.bg,bg.getWidth(),bg.getHeight()));
			credit_cmn.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(),R.drawable.comn_trans_header,credit_cmn.getWidth(),credit_cmn.getHeight()));
		}
	}
	else if(memoryClass >= 32) {
		Log.v(TAG, "Heap size below 48MB make medium quality images");
		if(Build.VERSION.SDK_INT >Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		{
			bg.setBackground(MTAUtils.decodeBitmapMedium(getResources(),R.drawable.bg,bg.getWidth(),bg.getHeight()));
			credit_cmn. setBackground(MTAUtils.decodeBitmapMedium(getResources(),R.drawable.comn_trans_header,credit_cmn.getWidth(),credit_cmn.getHeight()));
		}
		else
		{
			bg.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(),R.drawable.bg,bg.getWidth(),bg.getHeight()));
			credit_cmn.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(),R.drawable.comn_trans_header,credit_cmn.getWidth(),credit_cmn.getHeight()));
		}
	}
	else{
		Log.v(TAG, "Heap size below 32MB  make low quality images");
		if(Build.VERSION.SDK_INT >Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		{
			bg.setBackground(MTAUtils.decodeBitmapLow(getResources(),R.drawable.bg,bg.getWidth(),bg.getHeight()));
			credit_cmn. setBackground(MTAUtils.decodeBitmapLow(getResources(),R.drawable.comn_trans_header,credit_cmn.getWidth(),credit_cmn.getHeight()));
		}
		else
		{
			bg.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(),R.drawable.bg,bg.getWidth(),bg.getHeight()));
			credit_cmn.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(),R.drawable.comn_trans_header,credit_cmn.getWidth(),credit_cmn.getHeight()));
		}
	}
	
	
}

/**
 * Sends two analytics hits for the last validated purchase, a transaction and then an item, both
 * keyed by its order id. The item price comes from the SKU text after "recharge". A SKU ending in
 * "recharge20" gives "recharge20" from indexOf, and removing its 8 letters leaves "20", so 20.0. A
 * SKU without "recharge" makes substring throw. The catch below takes it, so the transaction hit
 * is sent with no item hit.
 */
private void sendDataToServer() {
	
	try{
			
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		if (easyTracker != null) {
        	// Transaction data used by the SDK.
            // Transaction ID is mandatory.  Transaction affiliation is optional.
            // Transaction revenue and Transaction shipping are both optional values, and
            // can be set to zero.
            // Transaction tax is optional.
        	easyTracker.send(MapBuilder
        	   .createTransaction(jsonresponse.getOrderId(),    // (String) Transaction ID
        	                      "Google-app Store",   // (String) Affiliation
        	                      0.0,                 // (Double) Order revenue (including tax and shipping)
        	                      0.0,                 // (Double) Tax
        	                      0.0,                 // (Double) Shipping
        	                      "USD")               // (String) Currency code
        	   .build()
        	  );
        	
        	// Item data.
          // Transaction SKU is mandatory.  Item category is optional.
          // Item price, and quantity are required. 
          easyTracker.send(MapBuilder
                   .createItem(jsonresponse.getOrderId(),         // (String) Transaction ID
                               ("android."+jsonresponse.getSku()), // (String) Product SKU/code          
                               jsonresponse.getSku(),          // (String) Product name
                               "Recharge",	 // (String) Product category
                               Double.parseDouble(jsonresponse.getSku().substring(jsonresponse.getSku().indexOf("recharge")).substring("recharge".length())),                      // (Double) Product price
                               1L,                    // (Long) Product quantity
                               "USD")                 // (String) Currency code
                   .build()
                  );
          
        }
	}catch(Exception e){
		e.printStackTrace();
	} 
}

@Override
public void onDestroyView() {
	// Clears both backgrounds so the decoded bitmaps are released with the view, then asks the VM
	// to collect.
	super.onDestroyView();
	Log.i(TAG,"AddCredit ondestroy called...");
	if(Build.VERSION.SDK_INT >Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	{
		if(bg!=null )
			bg.setBackground(null);
		if(credit_cmn!=null )
			credit_cmn.setBackground(null);
	}
	else
	{
		if(bg!=null )
			bg.setBackgroundDrawable(null);
		if(credit_cmn!=null )
			credit_cmn.setBackgroundDrawable(null);
	}
	System.gc();
}


/**
 * Runs after a new purchase is consumed. Three failure codes toast the helper's message, any other
 * failure is silent, and success only logs. Unlike the owned-item listener it starts no new
 * purchase.
 */
InAppHelper.OnConsumeFinishedListener mConsumeFinishedListener= new  InAppHelper.OnConsumeFinishedListener() {

	@Override
	public void onConsumeFinished(PurchaseItem purchase, InAppResult result) {
		if (result.isFailure()) {
			// Handle failure
			if(result.getResponse()==-1010)
			{
				Toast.makeText(homeActivity, "" +result.getMessage(), Toast.LENGTH_SHORT).show();
				return;
			}
			else if(result.getResponse()==-1007)
			{
				Toast.makeText(homeActivity, "" + result.getMessage(), Toast.LENGTH_SHORT).show();
				return;
			}  else if(result.getResponse()==-1001)
			{
			     Toast.makeText(homeActivity, "" + result.getMessage(), Toast.LENGTH_SHORT).show();
				return;
			}
			
		} else {
			Log.d(TAG, "ConsumeItem successful.");
		}	
	}
};



/**
 * Fills the single RechargeModel, whose fields each call overwrites, and inserts it as a pending
 * recharge. When Networking reports a connection it asks sendRecharge to send pending rows right
 * away.
 */
private void savePurchaseDataInDB(String pin,String signature,String purchase_json)
{	
	CallLogDB recdb= new CallLogDB(getActivity());
	recdb=recdb.open();
	mRechargeModel.active_pin=pin;
	mRechargeModel.signature=signature;
	mRechargeModel.purchase_json=purchase_json;
	recdb.insertPendingRecharge(mRechargeModel);
	Log.v(TAG, "one row inserted..");
	if(Networking.isNetworkAvailable(getActivity()))
	{
		mSendRecharge.sendPendingReacharge();
	}
	
}

/**
 * Handles the inventory query started for an already-owned result. A failed query only dismisses
 * the progress dialog. Otherwise SKUs are checked in the order 10, 20, 50, and only the first
 * owned one is consumed.
 */
InAppHelper.QueryInventoryFinishedListener mGotInventoryListener= new InAppHelper.QueryInventoryFinishedListener() {
	public void onQueryInventoryFinished(InAppResult result,Inventory inventory) {
		if (result.isFailure()) {
			progressDialog.dismiss();
		}
		else {
			// does the user have the product?
			PurchaseItem recharge10= inventory.getPurchase("net.telivo.mta.recharge10");
			if(recharge10!=null)
			{
				mHelper.consumeAsync(recharge10,ownedConsumeFinishedListener);
				return;
			}
			PurchaseItem recharge20= inventory.getPurchase("net.telivo.mta.recharge20");
			if(recharge20!=null)
			{
				mHelper.consumeAsync(recharge20,ownedConsumeFinishedListener);
				return;
			}
			PurchaseItem recharge50= inventory.getPurchase("net.telivo.mta.recharge50");
			if(recharge50!=null)
			{
				mHelper.consumeAsync(recharge50,ownedConsumeFinishedListener);
				return;
			}
			
		}
	}
};
/**
 * Dismisses the progress dialog before any other step, so every outcome clears it. On success it
 * relaunches the purchase for the consumed SKU, and rechargeNow re-reads the active pin. The SKU
 * is the first owned one found, which can differ from the button the user pressed.
 */
InAppHelper.OnConsumeFinishedListener ownedConsumeFinishedListener = new InAppHelper.OnConsumeFinishedListener() {
	public void onConsumeFinished(PurchaseItem purchase,InAppResult result) {
		progressDialog.dismiss();
		if (result.isFailure()) {
			if(result.getResponse()==-1010)
			{
				Toast.makeText(homeActivity, "" +result.getMessage(), Toast.LENGTH_SHORT).show();
				return;
			}
			else if(result.getResponse()==-1007)
			{
				Toast.makeText(homeActivity, "" + result.getMessage(), Toast.LENGTH_SHORT).show();
				return;
			}  else if(result.getResponse()==-1001)
			{
			     Toast.makeText(homeActivity, "" + result.getMessage(), Toast.LENGTH_SHORT).show();
				return;
			}
			return;
		}
		if(purchase!=null)
		{
			rechargeNow(purchase.getSku());
		}
		
		Log.d(TAG, "ConsumeItem successful.");
		
	}
}; 
}
