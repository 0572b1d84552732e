/*
 * Shows the fourth screen of the app tour: a step picture, a continue image button and a sign-up
 * button, whose backgrounds are decoded only after the first layout pass has given those views
 * real sizes. onCreateView inflates the layout, keeps the three views in fields and registers a
 * one-shot global layout listener that calls setBackGroundDrawables. That method picks a decode
 * quality from the device memory class and a background setter from the API level. onDestroyView
 * detaches the backgrounds and clears the static instance handed out by newInstance, so the next
 * call builds a fresh fragment.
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

public class StepFourFragment extends Fragment {
	public static final String TAG = "StepFourFragment";
	/**
	 * Shared instance returned by newInstance; it is set on the first call and reset to null in
	 * onDestroyView.
	 */
	private static StepFourFragment stepFour;

	/**
	 * These view fields are filled in onCreateView and read later by the layout callback and by
	 * onDestroyView; they stay null if onCreateView returned early.
	 */
	private ImageButton continueBtn;
	private Button signUp;
	private ImageView stepImage;

	/**
	 * @return the shared instance of {@link StepFourFragment}, created on first use
	 */
	public static final StepFourFragment newInstance() {
		// Creates a fragment only when none exists, so calls made between two view destructions
		// all get the same object.
		if (stepFour == null)
			stepFour = new StepFourFragment();
		return stepFour;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		// With no parent container nothing is inflated, so none of the fields or listeners below
		// get set up.
		if (container == null) {
			return null;
		}
		View v;
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		v = inflater.inflate(R.layout.step4, container, false);
		stepImage = (ImageView) v.findViewById(R.id.tour_step4);
		continueBtn = (ImageButton) v.findViewById(R.id.cont_step4);
		signUp = (Button) v.findViewById(R.id.step4_signup);

		final LinearLayout step4view = ((LinearLayout) v
				.findViewById(R.id.step4view));
		ViewTreeObserver vto = step4view.getViewTreeObserver();
		// getWidth and getHeight return zero until layout has run, so the size-based decoding is
		// deferred to the first global layout pass.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {	
			@Override
			public void onGlobalLayout() {
				// Only API levels above 15 have removeOnGlobalLayoutListener; older ones use
				// removeGlobalOnLayoutListener. Removing the listener first means the decode runs
				// once per created view, not on every later layout.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					step4view.getViewTreeObserver()
							.removeOnGlobalLayoutListener(this);
				} else {
					step4view.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				}

				Log.i(TAG, "screen w:" + step4view.getWidth() + " screen h:"
						+ step4view.getHeight());
				
				setBackGroundDrawables();
			}
		});

		signUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the account creation screen and finishes the host activity, so pressing
				// back afterwards does not return to the tour.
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
	 * The memory class is the app's heap limit in megabytes and selects the tier: 64 takes the
	 * high branch, 40 fails the first test but passes the second and takes the medium branch, and
	 * 24 falls through to the low branch. This must run after layout, because each decode is sized
	 * by the target view's current width and height.
	 */
	protected void setBackGroundDrawables() {
		ActivityManager am = ((ActivityManager)getActivity()
				.getSystemService(Context.ACTIVITY_SERVICE));
		int memoryClass = am.getMemoryClass();
		Log.v(TAG,"MemoryClass:"+memoryClass);     
		if(memoryClass >=48){
			Log.v(TAG,"Heap size above 48MB make high quality images");
			// setBackground exists only above API 15, so older devices take the
			// setBackgroundDrawable branch with the same drawables.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				// In this tier the step picture is loaded as a plain resource drawable that is not
				// sized to the view, while both buttons are decoded to their own sizes.
				stepImage.setBackground(getResources()
						.getDrawable(R.drawable.step4));
				signUp.setBackground(MTAUtils.decodeBitmap(
						getResources(), R.drawable.header_btn, signUp.getWidth(),signUp.getHeight()));
				continueBtn.setBackground(MTAUtils.decodeBitmap(
						getResources(), R.drawable.paper_fold,continueBtn.getWidth(),continueBtn.getHeight()));
			} else {
				stepImage.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.step4));
				signUp.setBackgroundDrawable(MTAUtils.decodeBitmap(
						getResources(), R.drawable.header_btn,signUp.getWidth(),signUp.getHeight()));
				continueBtn
						.setBackgroundDrawable(MTAUtils.decodeBitmap(
								getResources(), R.drawable.paper_fold,continueBtn.getWidth(),continueBtn.getHeight()));
			}
		}else if(memoryClass >=32){
			// In the medium tier the step picture and the continue button use medium decoding and
			// the sign-up button uses low.
			Log.v(TAG,"Heap size below 48MB make medium quality images");
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				stepImage.setBackground(MTAUtils.decodeBitmapMedium(
						getResources(), R.drawable.step4, stepImage.getWidth(),stepImage.getHeight()));
				signUp.setBackground(MTAUtils.decodeBitmapLow(
						getResources(), R.drawable.header_btn,signUp.getWidth(),signUp.getHeight()));
				continueBtn.setBackground(MTAUtils.decodeBitmapMedium(
						getResources(), R.drawable.paper_fold,continueBtn.getWidth(),continueBtn.getHeight()));
			} else {
				stepImage.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(
						getResources(), R.drawable.step4, stepImage.getWidth(),stepImage.getHeight()));
				signUp.setBackgroundDrawable(MTAUtils.decodeBitmapLow(
						getResources(), R.drawable.header_btn,signUp.getWidth(),signUp.getHeight()));
				continueBtn
						.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(
								getResources(), R.drawable.paper_fold,continueBtn.getWidth(),continueBtn.getHeight()));
			}
		}else{
			Log.v(TAG,"Heap size below 32MB  make low quality images");
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				stepImage.setBackground(MTAUtils.decodeBitmapLow(
						getResources(), R.drawable.step4, stepImage.getWidth(),stepImage.getHeight()));
				signUp.setBackground(MTAUtils.decodeBitmapLow(
						getResources(), R.drawable.header_btn,signUp.getWidth(),signUp.getHeight()));
				continueBtn.setBackground(MTAUtils.decodeBitmapLow(
						getResources(), R.drawable.paper_fold,continueBtn.getWidth(),continueBtn.getHeight()));
			} else {
				stepImage.setBackgroundDrawable(MTAUtils.decodeBitmapLow(
						getResources(), R.drawable.step4, stepImage.getWidth(),stepImage.getHeight()));
				signUp.setBackgroundDrawable(MTAUtils.decodeBitmapLow(
						getResources(), R.drawable.header_btn,signUp.getWidth(),signUp.getHeight()));
				continueBtn
						.setBackgroundDrawable(MTAUtils.decodeBitmapLow(
								getResources(), R.drawable.paper_fold,continueBtn.getWidth(),continueBtn.getHeight()));
			}
		
		}
	}

	@Override
	public void onDestroyView() {
		// Backgrounds are cleared so the views stop referencing the decoded drawables once the
		// hierarchy is torn down.
		super.onDestroyView();
		Log.e(TAG, "StepFour onDestroyView called...");

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			
			if(signUp != null)
			signUp.setBackground(null);
			
			if(continueBtn != null)
			continueBtn.setBackground(null);
			
			if(stepImage != null)
			stepImage.setBackground(null);
			
		} else {
			if(signUp != null)
			signUp.setBackgroundDrawable(null);
			
			if(continueBtn != null)
			continueBtn.setBackgroundDrawable(null);
			
			if(stepImage != null)
			stepImage.setBackgroundDrawable(null);
		}
		// Dropping the shared instance makes the next newInstance call create a new fragment
		// instead of reusing this one.
		stepFour = null;
		// Requests a collection right after the drawables are released; the VM is free to ignore
		// the request.
		System.gc();
	}
}
