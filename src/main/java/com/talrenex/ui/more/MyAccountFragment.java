/*
 * Shows the account's stored PIN and caller ID, read from the default shared preferences, on a
 * screen whose buttons open the access-numbers fragment, go back, or open a help dialog.
 * Backgrounds are decoded only after the first layout pass, when the views have real sizes, and
 * the decode quality is picked from the app's heap memory class. When the view is destroyed, any
 * open dialog is dismissed and drawable callbacks are cleared across the view tree.
 */
package com.talrenex.ui.more;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrenex.R;
import com.talrenex.ui.MTAApp;
import com.talrenex.utils.FontUtils;
import com.talrenex.utils.MTAUtils;

/**
 * Shows the active PIN and caller ID of the account
 * 
 */
public class MyAccountFragment extends Fragment implements OnClickListener {

	/**
	 * Assigned in onCreate and read in onCreateView, which the fragment lifecycle calls
	 * afterwards.
	 */
	private SharedPreferences mPref;

	private static final String TAG = "MyAccountFragment";
	/**
	 * Set in onCreateView and read again by setAppTelephoneFragmentDrawables, which needs its
	 * measured width and height.
	 */
	private LinearLayout bg;
	private Button access_nums;
	private ImageView myacc_popup;
	private TextView active_pin;
	private TextView active_did;
	private Button back;
	/**
	 * A new dialog replaces this on every help tap, so onDestroyView and the close button act only
	 * on the most recent one.
	 */
	private Dialog popup;
	private ImageButton close_alert_btn;
	private PhoneNumberFormattingTextWatcher digitFormater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPref = PreferenceManager.getDefaultSharedPreferences(getActivity());		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With no container there is no view, so getView() is null in onDestroyView and the catch
		// in unbindDrawables absorbs the resulting exception.
		if (container == null) {
			return null;
		}

		final View v = inflater.inflate(R.layout.myaccountorphonecard,
				container, false);

		access_nums = (Button) v.findViewById(R.id.access_nums);
		myacc_popup = (ImageView) v.findViewById(R.id.myacc_popup);
		back = (Button) v.findViewById(R.id.backbtn);
		active_pin = (TextView) v.findViewById(R.id.my_activi_pin);
		active_did = (TextView) v.findViewById(R.id.app_telephone);

		// Defaults to an empty string, so a missing key shows a blank PIN rather than failing.
		String pin = mPref.getString(getString(R.string.pref_active_pin_key),
				"");

		active_pin.setText(pin);

		// The watcher is attached before setText so it also formats the caller ID text set below.
		digitFormater = new PhoneNumberFormattingTextWatcher();
		active_did.addTextChangedListener(digitFormater);

		// A null default tells a missing key apart from a stored value; only a missing key shows
		// "Not Active".
		String callId = mPref.getString(
				getString(R.string.pref_mycaller_id_key), null);

		if (callId != null) {
			//Show as a clean format
			callId = PhoneNumberUtils.formatNumber(callId);
			active_did.setText(callId);
		} else {
			active_did.setText("Not Active");
		}

		bg = (LinearLayout) v.findViewById(R.id.apptelephoneview);

		// waits for the layout pass so the views have their final size
		ViewTreeObserver vto = bg.getViewTreeObserver();
		// The listener removes itself on its first call, so the bitmaps are decoded once and not
		// again on each later layout pass.
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Above ICE_CREAM_SANDWICH_MR1 (API 15) the removeOnGlobalLayoutListener name is
				// used; older releases only offer removeGlobalOnLayoutListener.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					bg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					bg.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				}

				Log.i(TAG, "screen w:" + bg.getWidth() + " screen h:"
						+ bg.getHeight());
				// Passes the inflated root so the method can look up the header view inside it.
				setAppTelephoneFragmentDrawables(v);
			}
		});

		back.setOnClickListener(this);
		access_nums.setOnClickListener(this);
		myacc_popup.setOnClickListener(this);

		return v;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// The fragment is the click listener for the three screen buttons and for the dialog's
		// close button, so clicks are dispatched by view id.
		switch (v.getId()) {
		case R.id.myacc_popup:
			showAlertActivePinAlert();
			break;
		case R.id.access_nums:
			// replace fragment with access numbers
			Fragment f = new CallingCardAccessFragment();
			FragmentTransaction t = getFragmentManager().beginTransaction();

			// Replaces the content of the myaccount container and records the step on the back
			// stack, so the back button's popBackStack returns to this screen.
			t.replace(R.id.myaccount, f);
			t.addToBackStack("CCA");
			t.commit();
			break;
		case R.id.backbtn:
			getFragmentManager().popBackStack();
			break;
		case R.id.close_alert_btn:
			// The close button exists only inside a shown dialog, so popup is set whenever this
			// case runs.
			popup.dismiss();
			break;
		default:
			break;
		}

	}

	/**
	 * Builds a fresh borderless dialog with a transparent window, applies fonts to its texts,
	 * wires the close button to onClick and shows it.
	 */
	private void showAlertActivePinAlert() {
		popup = new Dialog(getActivity());
		popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popup.setContentView(R.layout.activepin_alert);
		popup.setCancelable(true);
		popup.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		final LinearLayout alertview = (LinearLayout) popup
				.findViewById(R.id.activepinview);

		// waits for the layout pass so the dialog has its final size
		ViewTreeObserver vto = alertview.getViewTreeObserver();
		// As on the main screen, the background waits for the first layout so it can be sized to
		// the dialog, and the listener then removes itself.
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					alertview.getViewTreeObserver()
							.removeOnGlobalLayoutListener(this);
				} else {
					alertview.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);

				}

				Log.i(TAG, "screen w:" + alertview.getWidth() + " screen h:"
						+ alertview.getHeight());

				// Requires the application object to be an MTAApp, which supplies the dialog
				// background.
				MTAApp app = (MTAApp) getActivity().getApplication();
				final LinearLayout bg = (LinearLayout) popup
						.findViewById(R.id.myaccount_alertdialog);

				app.setDialogBackgroundDrawable(bg);

			}
		});

		TextView actPinHeader = (TextView) popup.findViewById(R.id.actpin_header);
		FontUtils.setFontTitle(actPinHeader, getActivity());
		
		TextView actPinTxt1 = (TextView) popup.findViewById(R.id.actpin_text1);
		FontUtils.setFontText(actPinTxt1, getActivity());
				
		TextView actPinTxt2 = (TextView) popup.findViewById(R.id.actpin_text2);
		FontUtils.setFontTitle(actPinTxt2, getActivity());
		
		TextView actPinTxt3 = (TextView) popup.findViewById(R.id.actpin_text3);
		FontUtils.setFontText(actPinTxt3, getActivity());
		
		// Together with setCancelable(true), this lets both the back key and a touch outside the
		// dialog close it.
		popup.setCanceledOnTouchOutside(true);

		close_alert_btn = (ImageButton) popup
				.findViewById(R.id.close_alert_btn);
		close_alert_btn.setOnClickListener(this);

		popup.show();

	}

	/**
	 * Special method for achieve references the drawables the key is on memory
	 * of dalvik virtual machine of Java for that because there are small
	 * devices that consume a lot of memory is necessary to adjust the size of
	 * the images according to the size of your layout and the amount of memory
	 * available in the dalvik virtual machine
	 * 
	 * 
	 * @param v
	 *            View is parent layout
	 */
	protected void setAppTelephoneFragmentDrawables(final View v) {

		// getMemoryClass gives the app's approximate heap limit in megabytes, which picks one of
		// three decode qualities.
		final ActivityManager am = (ActivityManager) getActivity()
				.getSystemService(Context.ACTIVITY_SERVICE);
		final int memoryClass = am.getMemoryClass();
		Log.v(TAG, "MemoryClass:" + memoryClass);

		LinearLayout app_comn = (LinearLayout) v
				.findViewById(R.id.apptele_cmn_header);

		// For example, 64 uses the full-quality decode, 32 to 47 uses the medium decode, and 24
		// falls through to the low decode.
		if (memoryClass >= 48) {

			Log.v(TAG,
					"Heap size above 48MB make high quality images");
			// Each tier branches the same way: setBackground from API 16, and
			// setBackgroundDrawable on older releases.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				// The target sizes come from the measured views; they are known only after layout,
				// which is why this runs from the global-layout listener.
				bg.setBackground(MTAUtils.decodeBitmap(getResources(),
						R.drawable.bg, bg.getWidth(), bg.getHeight()));
				app_comn.setBackground(MTAUtils.decodeBitmap(getResources(),
						R.drawable.comn_trans_header, app_comn.getWidth(),
						app_comn.getHeight()));
				back.setBackground(MTAUtils.decodeBitmap(getResources(), 
						R.drawable.back, back.getWidth(), back.getHeight()));
																																			
				
			} else {
				bg.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(),
						R.drawable.bg, bg.getWidth(), bg.getHeight()));
				app_comn.setBackgroundDrawable(MTAUtils.decodeBitmap(
						getResources(), R.drawable.comn_trans_header,
						app_comn.getWidth(), app_comn.getHeight()));
				back.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), 
						R.drawable.back, back.getWidth(), back.getHeight()));
			}

		} else if (memoryClass >= 32) {
			Log.v(TAG,
					"Heap size below 48MB make medium quality images");
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				bg.setBackground(MTAUtils.decodeBitmapMedium(getResources(),
						R.drawable.bg, bg.getWidth(), bg.getHeight()));
				app_comn.setBackground(MTAUtils.decodeBitmapMedium(
						getResources(), R.drawable.comn_trans_header,
						app_comn.getWidth(), app_comn.getHeight()));
				back.setBackground(MTAUtils.decodeBitmapMedium(getResources(), 
						R.drawable.back, back.getWidth(), back.getHeight()));
			} else {
				bg.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(
						getResources(), R.drawable.bg, bg.getWidth(),
						bg.getHeight()));
				app_comn.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(
						getResources(), R.drawable.comn_trans_header,
						app_comn.getWidth(), app_comn.getHeight()));
				back.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), 
						R.drawable.back, back.getWidth(), back.getHeight()));
			}

		} else {
			Log.v(TAG,
					"Heap size below 32MB  make low quality images");
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				bg.setBackground(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.bg, bg.getWidth(), bg.getHeight()));
				app_comn.setBackground(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.comn_trans_header, app_comn.getWidth(),
						app_comn.getHeight()));
				back.setBackground(MTAUtils.decodeBitmapLow(getResources(), 
						R.drawable.back, back.getWidth(), back.getHeight()));
			} else {
				bg.setBackgroundDrawable(MTAUtils.decodeBitmapLow(
						getResources(), R.drawable.bg, bg.getWidth(),
						bg.getHeight()));
				app_comn.setBackgroundDrawable(MTAUtils.decodeBitmapLow(
						getResources(), R.drawable.comn_trans_header,
						app_comn.getWidth(), app_comn.getHeight()));
				back.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), 
						R.drawable.back, back.getWidth(), back.getHeight()));
			}

		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onDestroyView()
	 */
	@Override
	public void onDestroyView() {

		// Dismissing the dialog here keeps it from outliving the fragment's view.
		super.onDestroyView();
		if (popup != null)
			popup.dismiss();

		// Walks the fragment's root view and clears its drawables' callbacks.
		unbindDrawables(getView());
		System.gc();
		

	}

	/**
	 * Releases the background drawables of the view and its children
	 * 
	 * @param view
	 */
	private void unbindDrawables(View view) {

		// Any exception ends the walk silently, leaving the remaining views untouched.
		try {

			// Clearing the callback detaches the drawable from its view, so the drawable no longer
			// refers back to the view.
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			// AdapterView does not support removeAllViews, so its children are neither walked nor
			// removed; other groups are emptied only after their children are visited.
			if ((view instanceof ViewGroup) && (!(view instanceof AdapterView))) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}

				((ViewGroup) view).removeAllViews();

			}

		} catch (Exception e) {

		}
	}

}
