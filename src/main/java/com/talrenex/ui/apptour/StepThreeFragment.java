/*
 * Shows the third screen of the app tour, with a step picture, a sign-up button and a continue
 * image button whose backgrounds depend on their laid-out sizes. onCreateView inflates the layout,
 * looks up the views into fields and attaches a listener that waits for the first layout pass,
 * then calls setBackgroundDrawables. That method reads the device memory class to choose high,
 * medium or low decoding and uses the API level to choose the background setter. onDestroyView
 * clears those backgrounds and the static instance kept for newInstance.
 */
package com.talrenex.ui.apptour;

import android.app.ActivityManager;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrenex.R;
import com.talrenex.ui.CreateNewAccount;
import com.talrenex.utils.MTAUtils;

public class StepThreeFragment extends Fragment {

	public static final String TAG = "StepThreeFragment";
	/**
	 * Cached fragment returned by newInstance; onDestroyView nulls it so a later call creates a
	 * replacement.
	 */
	private static StepThreeFragment stepThree;

	/**
	 * Set in onCreateView and read by the layout callback and onDestroyView; each stays null if
	 * the view was never inflated.
	 */
	private ImageView stepImage;
	private Button signUp;
	private ImageButton continueBtn;

	/**
	 * @return the shared instance of {@link StepThreeFragment}, created on first use
	 */
	public static final StepThreeFragment newInstance() {
		// Returns the existing fragment when there is one, so two calls before a view destruction
		// yield the same object.
		if (stepThree == null)
			stepThree = new StepThreeFragment();
		return stepThree;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		// Without a container the fragment has no view, and the fields and listeners below are
		// skipped.
		if (container == null) {
			return null;
		}
		View v;
		// attachToRoot stays false since the fragment manager inserts the returned view into the
		// container.
		v = inflater.inflate(R.layout.step3, container, false);
		stepImage = (ImageView) v.findViewById(R.id.tour_step3);
		continueBtn = (ImageButton) v.findViewById(R.id.cont_step3);
		signUp = (Button) v.findViewById(R.id.step3_signup);

		final LinearLayout step3view = ((LinearLayout) v
				.findViewById(R.id.step3view));
		ViewTreeObserver vto = step3view.getViewTreeObserver();
		// The views report zero width and height before layout, so background decoding is
		// postponed until the global layout callback fires.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				// API levels above 15 use removeOnGlobalLayoutListener and older ones
				// removeGlobalOnLayoutListener. Detaching on the first call means the decode
				// happens once for each inflated view.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					step3view.getViewTreeObserver()
							.removeOnGlobalLayoutListener(this);
				} else {
					step3view.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				}

				Log.i(TAG, "screen w:" + step3view.getWidth() + " screen h:"
						+ step3view.getHeight());

				setBackgroundDrawables();
			}
		});

		signUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts account creation and finishes the hosting activity, so the tour is not
				// left on the back stack.
				getActivity()
						.startActivity(
								new Intent(getActivity(),
										CreateNewAccount.class));
				getActivity().finish();
			}
		});

		return v;
	}

	/**
	 * The memory class, in megabytes, picks the tier: 56 reaches the high branch, 32 exactly
	 * reaches medium, and 20 falls to low. Each decode uses the target view's current width and
	 * height, so this must run only after layout.
	 */
	protected void setBackgroundDrawables() {
		ActivityManager am = ((ActivityManager) getActivity().getSystemService(
				Context.ACTIVITY_SERVICE));
		int memoryClass = am.getMemoryClass();
		Log.v(TAG, "MemoryClass:" + memoryClass);
		if (memoryClass >= 48) {
			Log.v(TAG, "Heap size above 48MB make high quality images");
			// setBackground is used above API 15, and setBackgroundDrawable below it, with the
			// same images in both branches.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				// In the high tier the step picture and both buttons are all decoded to their view
				// sizes at full quality.
				stepImage.setBackground(MTAUtils.decodeBitmap(getResources(),
						R.drawable.step3, stepImage.getWidth(), stepImage.getHeight()));
				signUp.setBackground(MTAUtils.decodeBitmap(getResources(),
						R.drawable.header_btn, signUp.getWidth(),
						signUp.getHeight()));
				continueBtn.setBackground(MTAUtils.decodeBitmap(getResources(),
						R.drawable.paper_fold, continueBtn.getWidth(),
						continueBtn.getHeight()));
			} else {
				stepImage.setBackgroundDrawable(MTAUtils.decodeBitmap(
						getResources(), R.drawable.step3, stepImage.getWidth(),
						stepImage.getHeight()));
				signUp.setBackgroundDrawable(MTAUtils.decodeBitmap(
						getResources(), R.drawable.header_btn,
						signUp.getWidth(), signUp.getHeight()));
				continueBtn.setBackgroundDrawable(MTAUtils.decodeBitmap(
						getResources(), R.drawable.paper_fold,
						continueBtn.getWidth(), continueBtn.getHeight()));
			}
		} else if (memoryClass >= 32) {
			// The medium tier decodes the step picture and the continue button at medium and the
			// sign-up button at low.
			Log.v(TAG, "Heap size below 48MB make medium quality images");
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				stepImage.setBackground(MTAUtils.decodeBitmapMedium(getResources(),
						R.drawable.step3, stepImage.getWidth(), stepImage.getHeight()));
				signUp.setBackground(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.header_btn, signUp.getWidth(),
						signUp.getHeight()));
				continueBtn.setBackground(MTAUtils.decodeBitmapMedium(
						getResources(), R.drawable.paper_fold,
						continueBtn.getWidth(), continueBtn.getHeight()));
			} else {
				stepImage.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(
						getResources(), R.drawable.step3, stepImage.getWidth(),
						stepImage.getHeight()));
				signUp.setBackgroundDrawable(MTAUtils.decodeBitmapLow(
						getResources(), R.drawable.header_btn,
						signUp.getWidth(), signUp.getHeight()));
				continueBtn.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(
						getResources(), R.drawable.paper_fold,
						continueBtn.getWidth(), continueBtn.getHeight()));
			}
		} else {
			// Low tier: all three images use the low decode.
			Log.v(TAG, "Heap size below 32MB  make low quality images");
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				stepImage.setBackground(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.step3, stepImage.getWidth(), stepImage.getHeight()));
				signUp.setBackground(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.header_btn, signUp.getWidth(),
						signUp.getHeight()));
				continueBtn.setBackground(MTAUtils.decodeBitmapLow(
						getResources(), R.drawable.paper_fold,
						continueBtn.getWidth(), continueBtn.getHeight()));
			} else {
				stepImage.setBackgroundDrawable(MTAUtils.decodeBitmapLow(
						getResources(), R.drawable.step3, stepImage.getWidth(),
						stepImage.getHeight()));
				signUp.setBackgroundDrawable(MTAUtils.decodeBitmapLow(
						getResources(), R.drawable.header_btn,
						signUp.getWidth(), signUp.getHeight()));
				continueBtn.setBackgroundDrawable(MTAUtils.decodeBitmapLow(
						getResources(), R.drawable.paper_fold,
						continueBtn.getWidth(), continueBtn.getHeight()));
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.e(TAG, " StepThree onDestroyView called...");

		// The decoded drawables are detached from the views so they are no longer reachable
		// through the torn-down hierarchy; views that were never looked up are skipped.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			if (signUp != null)
				signUp.setBackground(null);

			if (continueBtn != null)
				continueBtn.setBackground(null);

			if (stepImage != null)
				stepImage.setBackground(null);

		} else {
			if (signUp != null)
				signUp.setBackgroundDrawable(null);

			if (continueBtn != null)
				continueBtn.setBackgroundDrawable(null);

			if (stepImage != null)
				stepImage.setBackgroundDrawable(null);

		}
		// Clearing the static reference forces newInstance to build a new fragment next time.
		stepThree = null;
		// Asks the VM for a collection after releasing the images; the request is only a hint.
		System.gc();
	}
}
