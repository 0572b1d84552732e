/*
 * Shows a refer-a-friend screen: a background, a header strip and two buttons that both open
 * TellMyFriendsActivity, plus an image that opens a dismissable dialog. Background bitmaps can't
 * be sized until layout has run, so a one-shot layout listener decodes them at the measured view
 * sizes, at a quality chosen from the app heap limit. The dialog lives in a field that
 * showAlertReferFriendPopup creates, onClick closes through its close button, and onDestroyView
 * dismisses before clearing every background.
 */
package com.talrenex.ui.referfriend;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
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
 * Newer view APIs are called only behind SDK_INT checks, with the older deprecated call in the
 * else branch.
 */
@SuppressLint("NewApi")
public class ReferFriendFragment extends Fragment implements android.view.View.OnClickListener {

	private static final String TAG = "ReferFriendFragment";
	private LinearLayout bg;
	private LinearLayout refer_comn;
	private Button tellToFrds, cont;
	private ImageButton close_alert_btn;
	private ImageView referfriend_popup, alert_bg_img;
	/**
	 * Assigned only in showAlertReferFriendPopup, and each call replaces it with a new Dialog; the
	 * close-button case in onClick relies on that, since that button exists only inside the
	 * dialog.
	 */
	private Dialog popup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		// With no container nothing is inflated and every view field stays null, which is why
		// onDestroyView null-checks each one.
		if (container == null) {
			return null;
		}

		View view = inflater.inflate(R.layout.refer_friend, container, false);
		bg = (LinearLayout) view.findViewById(R.id.refer_bg);
		refer_comn = (LinearLayout) view.findViewById(R.id.refer_comn_header);
		tellToFrds = (Button) view.findViewById(R.id.tellmyfrd_btn);
		cont = (Button) view.findViewById(R.id.contin);
		// Width and height are still 0 here, so decoding waits for the first global layout, when
		// bg and the other views have their real sizes.
		ViewTreeObserver vto = bg.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				// The listener removes itself so the bitmaps are decoded once, not on every later
				// layout pass; removeOnGlobalLayoutListener exists from API 16, one above
				// ICE_CREAM_SANDWICH_MR1, older releases have only removeGlobalOnLayoutListener.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					bg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					bg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				Log.i(TAG, "screen w:" + bg.getWidth() + " screen h:"
						+ bg.getHeight());
				setReferFriendDrawables();
			}
		});

		referfriend_popup = (ImageView) view
				.findViewById(R.id.referfriend_popup);
		referfriend_popup.setOnClickListener(this);
		cont.setOnClickListener(this);
		tellToFrds.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view) {
		// Both the fragment's own views and the dialog's close button use this fragment as their
		// listener, so the view id decides which action runs.
		switch (view.getId()) {
		case R.id.close_alert_btn:
			popup.dismiss();
			break;

		case R.id.referfriend_popup:
			showAlertReferFriendPopup();
			break;

		case R.id.tellmyfrd_btn:
			// Any failure to start the activity is printed and swallowed, leaving the user on this
			// screen.
			try {
				Intent intent = new Intent(getActivity(), TellMyFriendsActivity.class);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		case R.id.contin:
			// Same launch as the tell-my-friends button, so both buttons lead to the same
			// activity.
			try {
				Intent intent = new Intent(getActivity(), TellMyFriendsActivity.class);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	private void showAlertReferFriendPopup() {
		MTAApp application = (MTAApp) getActivity().getApplication();
		
		popup = new Dialog(getActivity());
		popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popup.setContentView(R.layout.referfrd_alert);
		popup.setCancelable(true);
		// A transparent window background lets only the drawn layout show instead of the default
		// dialog frame.
		popup.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		final LinearLayout alertview = (LinearLayout) popup
				.findViewById(R.id.referalertview);

		ViewTreeObserver vto = alertview.getViewTreeObserver();
		// Same one-shot pattern as onCreateView: the dialog body's background is set only after
		// alertview has been measured, via the application object, on the refer_alertdialog
		// layout.
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					alertview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					alertview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				Log.i(TAG, "screen w:" + alertview.getWidth() + " screen h:"
						+ alertview.getHeight());
				MTAApp app = (MTAApp)getActivity().getApplication();
				LinearLayout bg=(LinearLayout)popup.findViewById(R.id.refer_alertdialog);
				app.setDialogBackgroundDrawable(bg);
			}
		});

		TextView refFrdHeader = (TextView) popup
				.findViewById(R.id.reffrd_header);
		// The header and body text get separate title and text fonts, both loaded through the
		// hosting activity.
		FontUtils.setFontTitle(refFrdHeader, getActivity());

		TextView refFrdTxt1 = (TextView) popup.findViewById(R.id.reffrd_text1);
		FontUtils.setFontText(refFrdTxt1, getActivity());

		// Together with setCancelable(true), the back key and a touch outside close the dialog as
		// well as the close button.
		popup.setCanceledOnTouchOutside(true);
		close_alert_btn = (ImageButton) popup
				.findViewById(R.id.close_alert_btn);

		// Routes the close button into onClick, whose first case dismisses the dialog held in
		// popup.
		close_alert_btn.setOnClickListener(this);
		popup.show();
	}

	public void onResume() {
		super.onResume();
		Log.i(TAG, "RefereAfriend OnResume...");
	}

	private void setReferFriendDrawables() {
		ActivityManager am = (ActivityManager) getActivity().getSystemService(
				Context.ACTIVITY_SERVICE);
		// The memory class is the per-app heap limit in megabytes; for example 64 picks
		// decodeBitmap, 40 picks decodeBitmapMedium and 24 falls through to decodeBitmapLow.
		int memoryClass = am.getMemoryClass();
		Log.v(TAG, "MemoryClass:" + memoryClass);
		if (memoryClass >= 48) {
			Log.v(TAG, "Heap size above 48MB make high quality images");
			// Within each tier the two branches decode the same drawables at the same sizes and
			// differ only in the setter, setBackground from API 16 and setBackgroundDrawable
			// before.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				bg.setBackground(MTAUtils.decodeBitmap(getResources(),
						R.drawable.bg, bg.getWidth(), bg.getHeight()));
				refer_comn
						.setBackground(MTAUtils.decodeBitmap(getResources(),
								R.drawable.comn_trans_header,
								refer_comn.getWidth(), refer_comn.getHeight()));
				// Both buttons share the tellmyfrnd_btn drawable but each gets its own decode at
				// its own measured size.
				tellToFrds
						.setBackground(MTAUtils.decodeBitmap(getResources(),
								R.drawable.tellmyfrnd_btn, tellToFrds.getWidth(),
								tellToFrds.getHeight()));
				cont	.setBackground(MTAUtils.decodeBitmap(getResources(),
								R.drawable.tellmyfrnd_btn, cont.getWidth(),
								cont.getHeight()));

			} else {
				bg.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(),
						R.drawable.bg, bg.getWidth(), bg.getHeight()));
				refer_comn
						.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(),
								R.drawable.comn_trans_header,
								refer_comn.getWidth(), refer_comn.getHeight()));
				tellToFrds
						.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(),
								R.drawable.tellmyfrnd_btn, tellToFrds.getWidth(),
								tellToFrds.getHeight()));
				cont.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(),
								R.drawable.tellmyfrnd_btn, cont.getWidth(),
								cont.getHeight()));

			}
		} else if (memoryClass >= 32) {
			Log.v(TAG, "Heap size below 48MB make medium quality images");
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				bg.setBackground(MTAUtils.decodeBitmapMedium(getResources(),
						R.drawable.bg, bg.getWidth(), bg.getHeight()));
				refer_comn
						.setBackground(MTAUtils.decodeBitmapMedium(
								getResources(), R.drawable.comn_trans_header,
								refer_comn.getWidth(), refer_comn.getHeight()));
				tellToFrds
						.setBackground(MTAUtils.decodeBitmapMedium(
								getResources(), R.drawable.tellmyfrnd_btn,
								tellToFrds.getWidth(), tellToFrds.getHeight()));
				cont.setBackground(MTAUtils.decodeBitmapMedium(
								getResources(), R.drawable.tellmyfrnd_btn,
								cont.getWidth(), cont.getHeight()));

			} else {
				bg.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(),
						R.drawable.bg, bg.getWidth(), bg.getHeight()));
				refer_comn
						.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(
								getResources(), R.drawable.comn_trans_header,
								refer_comn.getWidth(), refer_comn.getHeight()));
				tellToFrds
						.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(
								getResources(), R.drawable.tellmyfrnd_btn,
								tellToFrds.getWidth(), tellToFrds.getHeight()));
				cont.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(
								getResources(), R.drawable.tellmyfrnd_btn,
								cont.getWidth(), cont.getHeight()));

			}
		} else {
			Log.v(TAG, "Heap size below 32MB  make low quality images");
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				bg.setBackground(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.bg, bg.getWidth(), bg.getHeight()));
				refer_comn
						.setBackground(MTAUtils.decodeBitmapLow(getResources(),
								R.drawable.comn_trans_header,
								refer_comn.getWidth(), refer_comn.getHeight()));
				tellToFrds
						.setBackground(MTAUtils.decodeBitmapLow(getResources(),
								R.drawable.tellmyfrnd_btn, tellToFrds.getWidth(),
								tellToFrds.getHeight()));
				cont.setBackground(MTAUtils.decodeBitmapLow(getResources(),
								R.drawable.tellmyfrnd_btn, cont.getWidth(),
								cont.getHeight()));

			} else {
				bg.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.bg, bg.getWidth(), bg.getHeight()));
				refer_comn
						.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(),
								R.drawable.comn_trans_header,
								refer_comn.getWidth(), refer_comn.getHeight()));
				tellToFrds
						.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(),
								R.drawable.tellmyfrnd_btn, tellToFrds.getWidth(),
								tellToFrds.getHeight()));
				cont.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(),
								R.drawable.tellmyfrnd_btn, cont.getWidth(),
								cont.getHeight()));

			}
		}
	}

	@Override
	public void onDestroyView() {
		// The view fields are kept past the view's lifetime, so their backgrounds must be cleared
		// here or the decoded bitmaps stay reachable from this fragment.
		super.onDestroyView();
		Log.i(TAG, "Refer Friend ondestroyview called...");
		// A popup still showing goes with the view, so its window does not outlive the activity.
		if (popup != null) {
			popup.dismiss();
		}
		// Clearing uses the same version split as the setters, passing null to drop each view's
		// decoded bitmap.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			if (bg != null) {
				bg.setBackground(null);
			}
			if (refer_comn != null) {
				refer_comn.setBackground(null);
			}
			if (tellToFrds != null){
				tellToFrds.setBackground(null);
			}
			if (cont != null) {
				cont.setBackground(null);
			}
		} else {
			if (bg != null) {
				bg.setBackgroundDrawable(null);
			}
			if (refer_comn != null) {
				refer_comn.setBackgroundDrawable(null);
			}
			if (tellToFrds != null) {
				tellToFrds.setBackgroundDrawable(null);
			}
			if (cont != null) {
				cont.setBackgroundDrawable(null);
			}
		}
		// After the backgrounds are released, this asks the runtime to collect garbage; the call
		// is only a request and may do nothing.
		System.gc();
	}
}
