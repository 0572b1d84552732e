/*
 * Shows the first screen of the app tour and sizes its three background images to the laid-out
 * views. onCreateView inflates the step layout, stores the continue button, the sign-up button and
 * the step picture in fields, and defers setBackGroundDrawables to the first global layout pass,
 * when widths and heights are known. The decode quality comes from the device memory class and the
 * setter from the API level. onDestroyView reverses this by detaching every background and
 * dropping the static instance that newInstance returns.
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

public class StepOneFragment extends Fragment {
	public static final String TAG = "StepOneFragment";
	/**
	 * Single cached instance handed out by newInstance until onDestroyView sets it back to null.
	 */
	private static StepOneFragment stepOne;

	/**
	 * Assigned in onCreateView and used by the deferred background setup and by the teardown; they
	 * remain null when no container was supplied.
	 */
	private ImageButton continueBtn;
	private Button signUp;
	private ImageView stepImage;

	/**
	 * @return the shared instance of {@link StepOneFragment}, created on first use
	 */
	public static final StepOneFragment newInstance() {
		// Builds a new fragment only on the first call or after a view destruction has cleared the
		// cache.
		if (stepOne == null)
			stepOne = new StepOneFragment();
		return stepOne;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		// A null container means the fragment shows no UI, so the method returns before any view
		// lookup or listener registration.
		if (container == null) {
			return null;
		}
		View v;
		// The fragment manager attaches the returned view itself, hence attachToRoot is false.
		v = inflater.inflate(R.layout.step1, container, false);
		continueBtn = (ImageButton) v.findViewById(R.id.cont_step1);
		signUp = (Button) v.findViewById(R.id.step1_signup);
		stepImage = (ImageView) v.findViewById(R.id.tour_step1);

		final LinearLayout step1view = ((LinearLayout) v
				.findViewById(R.id.step1view));
		ViewTreeObserver vto = step1view.getViewTreeObserver();
		// Decoding here directly would see zero view sizes, so the work waits until the layout
		// pass has measured step1view.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Above API 15 removeOnGlobalLayoutListener is available, and below it only
				// removeGlobalOnLayoutListener is. Unregistering on the first callback keeps
				// setBackGroundDrawables from running again on later layouts.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					step1view.getViewTreeObserver()
							.removeOnGlobalLayoutListener(this);
				} else {
					step1view.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				}

				Log.i(TAG, "screen w:" + step1view.getWidth() + " screen h:"
						+ step1view.getHeight());

				setBackGroundDrawables();
			}
		});

		signUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Moves to account creation and finishes the tour activity, so back navigation
				// skips the tour.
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
	 * Tier thresholds are 48 and 32 megabytes of memory class: for example, 36 is below 48 but at
	 * least 32 and so gets medium images, while 30 gets low ones. Every decode receives the target
	 * view's width and height, which is why this is only called from the layout callback.
	 */
	@SuppressWarnings("deprecation")
	private void setBackGroundDrawables() {
		ActivityManager am = ((ActivityManager) getActivity().getSystemService(
				Context.ACTIVITY_SERVICE));
		int memoryClass = am.getMemoryClass();
		Log.v(TAG, "MemoryClass:" + memoryClass);
		if (memoryClass >= 48) {
			Log.v(TAG, "Heap size above 48MB make high quality images");
			// The API split picks setBackground above API 15 and setBackgroundDrawable otherwise;
			// both branches load the same resources at the same quality.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				// In the high tier all three images, the step picture included, are decoded to
				// their view's size at full quality.
				signUp.setBackground(MTAUtils.decodeBitmap(getResources(),
						R.drawable.header_btn, signUp.getWidth(),
						signUp.getHeight()));
				stepImage.setBackground(MTAUtils.decodeBitmap(getResources(),
						R.drawable.step1, stepImage.getWidth(), stepImage.getHeight()));
				continueBtn.setBackground(MTAUtils.decodeBitmap(getResources(),
						R.drawable.paper_fold, continueBtn.getWidth(),
						continueBtn.getHeight()));
			} else {
				signUp.setBackgroundDrawable(MTAUtils.decodeBitmap(
						getResources(), R.drawable.header_btn,
						signUp.getWidth(), signUp.getHeight()));
				stepImage.setBackgroundDrawable(MTAUtils.decodeBitmap(
						getResources(), R.drawable.step1, stepImage.getWidth(),
						stepImage.getHeight()));
				continueBtn.setBackgroundDrawable(MTAUtils.decodeBitmap(
						getResources(), R.drawable.paper_fold,
						continueBtn.getWidth(), continueBtn.getHeight()));
			}
		} else if (memoryClass >= 32) {
			// In the medium tier the sign-up button drops to low decoding, while the step picture
			// and the continue button get medium.
			Log.v(TAG, "Heap size below 48MB make medium quality images");
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				signUp.setBackground(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.header_btn, signUp.getWidth(),
						signUp.getHeight()));
				stepImage.setBackground(MTAUtils.decodeBitmapMedium(getResources(),
						R.drawable.step1, stepImage.getWidth(), stepImage.getHeight()));
				continueBtn.setBackground(MTAUtils.decodeBitmapMedium(
						getResources(), R.drawable.paper_fold,
						continueBtn.getWidth(), continueBtn.getHeight()));

			} else {
				signUp.setBackgroundDrawable(MTAUtils.decodeBitmapLow(
						getResources(), R.drawable.header_btn,
						signUp.getWidth(), signUp.getHeight()));
				stepImage.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(
						getResources(), R.drawable.step1, stepImage.getWidth(),
						stepImage.getHeight()));
				continueBtn.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(
						getResources(), R.drawable.paper_fold,
						continueBtn.getWidth(), continueBtn.getHeight()));
			}
		} else {
			// Below 32 every view gets the low-quality decode.
			Log.v(TAG, "Heap size below 32MB  make low quality images");
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				signUp.setBackground(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.header_btn, signUp.getWidth(),
						signUp.getHeight()));
				stepImage.setBackground(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.step1, stepImage.getWidth(), stepImage.getHeight()));
				continueBtn.setBackground(MTAUtils.decodeBitmapLow(
						getResources(), R.drawable.paper_fold,
						continueBtn.getWidth(), continueBtn.getHeight()));

			} else {
				signUp.setBackgroundDrawable(MTAUtils.decodeBitmapLow(
						getResources(), R.drawable.header_btn,
						signUp.getWidth(), signUp.getHeight()));
				stepImage.setBackgroundDrawable(MTAUtils.decodeBitmapLow(
						getResources(), R.drawable.step1, stepImage.getWidth(),
						stepImage.getHeight()));
				continueBtn.setBackgroundDrawable(MTAUtils.decodeBitmapLow(
						getResources(), R.drawable.paper_fold,
						continueBtn.getWidth(), continueBtn.getHeight()));
			}

		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDestroyView() {
		// Setting each background to null releases the views' hold on the decoded images; the null
		// checks cover a view that was never created.
		super.onDestroyView();
		Log.e(TAG, " StepOne onDestroyView called...");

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
		// With the cache cleared, the next newInstance call returns a different fragment.
		stepOne = null;
		// Suggests a garbage collection now that the images are detached; the runtime may not act
		// on it.
		System.gc();
	}
}
