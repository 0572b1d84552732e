/*
 * Shows the user license agreement, a string resource rendered as HTML in a text view, with a back
 * button that pops the fragment back stack. Background images for the page, the header and the
 * back button are decoded once after the first layout, at a quality picked from the app's heap
 * limit. When the view is destroyed, the view tree is unbound so those bitmaps can be freed.
 */
package com.talrenex.ui.more;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrenex.R;
import com.talrenex.utils.MTAUtils;

public class UserLicenseAgreementFragment extends Fragment {
	
	public UserLicenseAgreementFragment() {}
	
	private final String TAG = "UserLicenseAgreementFragment";
	
	private Button back;
	private TextView userLicence;
	private LinearLayout bg;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null;
		// Without a container nothing is inflated and null is returned.
		if (container == null) {

			return null;
		}
		rootView = inflater.inflate(R.layout.user_license_agreement,
				container, false);
		
		back = (Button) rootView.findViewById(R.id.licencebackbtn);
		userLicence = (TextView) rootView.findViewById(R.id.userlicence);		
		String userLicenceText = getString(R.string.ula);
		// Html.fromHtml turns the markup in the ula string into styled text, so tags in the
		// resource are rendered rather than shown as text.
		userLicence.setText(Html.fromHtml(userLicenceText));
		
		bg = (LinearLayout)rootView.findViewById(R.id.userlicenseview);
		final View root = rootView;
		ViewTreeObserver vto = bg.getViewTreeObserver(); 
        // Waits for the first layout so the views have nonzero sizes for decoding, then removes
        // itself so the images are decoded only once; removeOnGlobalLayoutListener needs API 16,
        // the level above ICE_CREAM_SANDWICH_MR1.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
        	@Override 
	        public void onGlobalLayout() { 
        		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
        			bg.getViewTreeObserver().removeOnGlobalLayoutListener(this); 
        		}else {
        			bg.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
        		}	        	
	        	setLicenseFragmentDrawables(root); 
	        } 
	    });

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});

		return rootView;
	}
	
	/**
	 * A heap limit of 48 MB or more decodes at full quality, 32 to 47 at medium and under 32 at
	 * low, so a limit of 24 gives low. The header is looked up from the passed root, so v must be
	 * the inflated view, while bg and back come from fields. setBackground is used from API 16 and
	 * setBackgroundDrawable below it.
	 */
	protected void setLicenseFragmentDrawables(View v) {
		
		ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClass = am.getMemoryClass();
		Log.v(TAG, "MemoryClass:" + memoryClass);
		LinearLayout app_comn=(LinearLayout)v.findViewById(R.id.user_cmn_header);
		if(memoryClass>=48){//if Heap size is above 48MB make high quality images
			Log.v(TAG, "Heap size above 48MB make high quality images");
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				bg.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.bg, bg.getWidth(), bg.getHeight()));
			    app_comn.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.comn_trans_header, app_comn.getWidth(), app_comn.getHeight()));
			    back.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.back, back.getWidth(), back.getHeight()));
			} else {
			    bg.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.bg, bg.getWidth(), bg.getHeight()));
			    app_comn.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.comn_trans_header, app_comn.getWidth(), app_comn.getHeight()));
			    back.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.back, back.getWidth(), back.getHeight()));
			}
		}else if(memoryClass>=32){//if Heap size is above 32MB make medium quality images
			Log.v(TAG, "Heap size below 48MB make medium quality images");
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				bg.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.bg, bg.getWidth(), bg.getHeight()));
			    app_comn.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.comn_trans_header, app_comn.getWidth(), app_comn.getHeight()));
			    back.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.back, back.getWidth(), back.getHeight()));
			} else {
			    bg.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.bg, bg.getWidth(), bg.getHeight()));
			    app_comn.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.comn_trans_header, app_comn.getWidth(), app_comn.getHeight()));
			    back.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.back, back.getWidth(), back.getHeight()));
			}			
		}else{//if Heap size is below 32MB make low quality images
			Log.v(TAG, "Heap size below 32MB  make low quality images");
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				bg.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.bg, bg.getWidth(), bg.getHeight()));							
			    app_comn.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.comn_trans_header, app_comn.getWidth(), app_comn.getHeight()));
			    back.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.back, back.getWidth(), back.getHeight()));
			} else {
			    bg.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.bg, bg.getWidth(), bg.getHeight()));
			    app_comn.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.comn_trans_header, app_comn.getWidth(), app_comn.getHeight()));
			    back.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.back, back.getWidth(), back.getHeight()));
			}			
		}
		
	}
	/**
	 * No background is set to null here; only the drawable callbacks are detached and the children
	 * removed, and then a collection is requested.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
				
			unbindDrawables(getView());
			System.gc();
	}
	
	
    /**
     *
     * To unbind drawables and views to free the memory
     */
    private void unbindDrawables(View view) {
        // A null view throws inside the try and is silently ignored, as is any other failure
        // during the walk.
        try {
        	if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            // AdapterView is excluded because it does not support removeAllViews; children are
            // visited before their parent removes them.
            if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        } catch (Exception e) {
        	
        }
    }

}
