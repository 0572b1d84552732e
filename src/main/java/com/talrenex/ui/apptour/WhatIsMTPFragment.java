/*
 * Shows the first app-tour page: it inflates the tour1 layout, finds its six image and button
 * views, and waits for the root LinearLayout's first global layout before giving them backgrounds,
 * because views only report real sizes after they have been measured. setBackgroundDrawables picks
 * a decoder tier from the process memory class, and the API level decides between setBackground
 * and the older setBackgroundDrawable. The sign-up button opens CreateNewAccount and finishes the
 * host activity. onDestroyView clears the six backgrounds and resets the shared static instance,
 * so the next newInstance call builds a fresh fragment.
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
import android.widget.LinearLayout;

import com.talrenex.R;
import com.talrenex.ui.CreateNewAccount;
import com.talrenex.utils.MTAUtils;

public class WhatIsMTPFragment extends Fragment {
	
	public final String TAG = "WhatIsMTPFragment";
	
	/**
	 * Root view from the latest onCreateView; the six view fields below are looked up inside it
	 * and replaced on each inflation.
	 */
	private View v;
	private ImageButton mtalogo,globe,phone,landPhone,contTour1;
	private Button signUp;
	/**
	 * Shared instance handed out by newInstance; it stays set until onDestroyView nulls it.
	 */
	private static WhatIsMTPFragment wMTA;
	
	public WhatIsMTPFragment() {
	}
	
	 /**
	  * Creates the fragment only when no shared instance exists, so repeated calls before
	  * onDestroyView return the same object.
	  */
	 public final static WhatIsMTPFragment newInstance(){
		 
		 if(wMTA==null)
			 wMTA = new WhatIsMTPFragment();
		 return wMTA;
	 }
	 
	@Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
        // With no parent container there is nothing to inflate into, so no view, listeners or view
        // fields are set up; the null checks in onDestroyView cover that case.
        if(container==null)
        	return null;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing true would attach it twice.
        v = inflater.inflate( R.layout.tour1,container, false);
        
        	
        	signUp = (Button) v.findViewById(R.id.tour1_signup);
        	
        	globe  =(ImageButton) v.findViewById(R.id.golbe);
        	phone = (ImageButton) v.findViewById(R.id.tour1_phone);
        	landPhone  =(ImageButton) v.findViewById(R.id.tour_landphone);
        	mtalogo = (ImageButton) v.findViewById(R.id.tour_mta_logo);
        	contTour1 = (ImageButton) v.findViewById(R.id.cont_tour1);
     
	        
	        // backgrounds are set once the main layout has been measured
  			final LinearLayout mainTour = (LinearLayout) v.findViewById(R.id.mainTour);
  			ViewTreeObserver vto  = mainTour .getViewTreeObserver();
  			// Before the first layout pass getWidth and getHeight return 0, so decoding here would
  			// size every bitmap to 0x0; the listener defers decoding until mainTour has been
  			// measured.
  			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
  	            @Override
  	            public void onGlobalLayout() {
  	            	// removeOnGlobalLayoutListener exists from API 16, and older releases only
  	            	// have removeGlobalOnLayoutListener. Removing the listener makes it fire once;
  	            	// otherwise every later layout pass would decode and set all six bitmaps
  	            	// again.
  	            	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) 	      
  	            		mainTour .getViewTreeObserver().removeOnGlobalLayoutListener(this); 	       
  	        	    else 
  	        	    	mainTour .getViewTreeObserver().removeGlobalOnLayoutListener(this);
  	            	Log.i(TAG,"screen w:"+mainTour.getWidth()+" screen h:"+mainTour.getHeight());
  	            	setBackgroundDrawables();
  	            }
  	        }); 	

  			signUp.setOnClickListener(new View.OnClickListener() {

				public void onClick(View clicked) {
					
					// getActivity is non-null here because clicks arrive only while the view is
					// attached; finishing afterwards keeps Back from returning to the tour.
					getActivity().startActivity(new Intent(getActivity(), CreateNewAccount.class));
					getActivity().finish();
				}
				
			});
  			
       return v;
    }
	
    
    private void setBackgroundDrawables(){
    	Log.i(TAG,"set background method called...");
    	
    	// check the memory class and load the high res , medium res and low res images accordingly
    	// 1.) if memory class>=48MB make high quality images
    	// 2.) if memory MB< 48 and >=32MB make medium quality images
    	// 3.) if memory MB< 32 make low quality images
    	int memClass = ((ActivityManager)getActivity().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		Log.v(TAG, "MemoryClass:"+memClass);
		// decode images based on memory class of the app currently running in the device
		if(memClass>=48){
			Log.v(TAG, "Heap size above 48MB make high quality images");
			// setBackground is available from API 16; the else branch uses setBackgroundDrawable
			// for earlier levels, with the same images and sizes.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				// Each image is decoded to the measured width and height of the view it fills, so
				// its size follows the laid-out screen rather than the source resource.
				globe.setBackground(MTAUtils.decodeBitmap(getResources() , R.drawable.globe,globe.getWidth(), globe.getHeight()));
				phone.setBackground(MTAUtils.decodeBitmap(getResources() , R.drawable.phonebooth,phone.getWidth(), phone.getHeight()));
				landPhone.setBackground(MTAUtils.decodeBitmap(getResources() , R.drawable.phone,landPhone.getWidth(), landPhone.getHeight()));
				mtalogo.setBackground(MTAUtils.decodeBitmap(getResources() , R.drawable.mtalogo,mtalogo.getWidth(), mtalogo.getHeight()));
				signUp.setBackground(MTAUtils.decodeBitmap(getResources() , R.drawable.header_btn,signUp.getWidth(), signUp.getHeight()));
				contTour1.setBackground(MTAUtils.decodeBitmap(getResources() , R.drawable.see_tour,contTour1.getWidth(), contTour1.getHeight()));
			}else{
				globe.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources() , R.drawable.globe,globe.getWidth(), globe.getHeight()));
				phone.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources() , R.drawable.phonebooth,phone.getWidth(), phone.getHeight()));
				landPhone.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources() , R.drawable.phone,landPhone.getWidth(), landPhone.getHeight()));
				mtalogo.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources() , R.drawable.mtalogo,mtalogo.getWidth(), mtalogo.getHeight()));
				signUp.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources() , R.drawable.header_btn,signUp.getWidth(), signUp.getHeight()));
				contTour1.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources() , R.drawable.see_tour,contTour1.getWidth(), contTour1.getHeight()));
			}
			
		}else if(memClass>=32){
			// This tier mixes decoders: globe, mtalogo and see_tour use the medium decoder, while
			// phonebooth, phone and header_btn use the low one.
			Log.v(TAG, "Heap size below 48MB  make medium quality images");
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				globe.setBackground(MTAUtils.decodeBitmapMedium(getResources() , R.drawable.globe,globe.getWidth(), globe.getHeight()));
				phone.setBackground(MTAUtils.decodeBitmapLow(getResources() , R.drawable.phonebooth,phone.getWidth(), phone.getHeight()));
				landPhone.setBackground(MTAUtils.decodeBitmapLow(getResources() , R.drawable.phone,landPhone.getWidth(), landPhone.getHeight()));
				mtalogo.setBackground(MTAUtils.decodeBitmapMedium(getResources() , R.drawable.mtalogo,mtalogo.getWidth(), mtalogo.getHeight()));
				signUp.setBackground(MTAUtils.decodeBitmapLow(getResources() , R.drawable.header_btn,signUp.getWidth(), signUp.getHeight()));
				contTour1.setBackground(MTAUtils.decodeBitmapMedium(getResources() , R.drawable.see_tour,contTour1.getWidth(), contTour1.getHeight()));
			}else{
				globe.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources() , R.drawable.globe,globe.getWidth(), globe.getHeight()));
				phone.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources() , R.drawable.phonebooth,phone.getWidth(), phone.getHeight()));
				landPhone.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources() , R.drawable.phone,landPhone.getWidth(), landPhone.getHeight()));
				mtalogo.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources() , R.drawable.mtalogo,mtalogo.getWidth(), mtalogo.getHeight()));
				signUp.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources() , R.drawable.header_btn,signUp.getWidth(), signUp.getHeight()));
				contTour1.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources() , R.drawable.see_tour,contTour1.getWidth(), contTour1.getHeight()));
			}
			
		}else{
			// Every one of the six images uses the low decoder in this tier, on both API branches.
			Log.v(TAG, "Heap size below 32MB  make low quality images");
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				globe.setBackground(MTAUtils.decodeBitmapLow(getResources() , R.drawable.globe,globe.getWidth(), globe.getHeight()));
				phone.setBackground(MTAUtils.decodeBitmapLow(getResources() , R.drawable.phonebooth,phone.getWidth(), phone.getHeight()));
				landPhone.setBackground(MTAUtils.decodeBitmapLow(getResources() , R.drawable.phone,landPhone.getWidth(), landPhone.getHeight()));
				mtalogo.setBackground(MTAUtils.decodeBitmapLow(getResources() , R.drawable.mtalogo,mtalogo.getWidth(), mtalogo.getHeight()));
				signUp.setBackground(MTAUtils.decodeBitmapLow(getResources() , R.drawable.header_btn,signUp.getWidth(), signUp.getHeight()));
				contTour1.setBackground(MTAUtils.decodeBitmapLow(getResources() , R.drawable.see_tour,contTour1.getWidth(), contTour1.getHeight()));
			}else{
				globe.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources() , R.drawable.globe,globe.getWidth(), globe.getHeight()));
				phone.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources() , R.drawable.phonebooth,phone.getWidth(), phone.getHeight()));
				landPhone.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources() , R.drawable.phone,landPhone.getWidth(), landPhone.getHeight()));
				mtalogo.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources() , R.drawable.mtalogo,mtalogo.getWidth(), mtalogo.getHeight()));
				signUp.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources() , R.drawable.header_btn,signUp.getWidth(), signUp.getHeight()));
				contTour1.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources() , R.drawable.see_tour,contTour1.getWidth(), contTour1.getHeight()));
			}
			
					
		}
	}

    @Override
    public void onDestroyView() {
    	// The superclass call runs first, and then the backgrounds are cleared.
    	super.onDestroyView();
    	
    	Log.e(TAG," whatIsMTA onDestroyView called...");
    	
    		// the global layout listener of the main layout has already been removed
    		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
		    	if(globe!=null)
		    		globe.setBackground(null);
		    	if(phone!=null)
		    		phone.setBackground(null);
		    	
		    	if(landPhone!=null)
		    		landPhone.setBackground(null);
		    	
		    	if(mtalogo!=null)
		    		mtalogo.setBackground(null);
	    		
		    	if(signUp!=null)
		    		signUp.setBackground(null);
		    	
		    	if(contTour1!=null)
		    		contTour1.setBackground(null);
	    	} else{
	    		
	    		// This is the same clearing as above, using the pre-API-16 setter.
	    		if(globe!=null)
	    			globe.setBackgroundDrawable(null);
	    		if(phone!=null)
	    			phone.setBackgroundDrawable(null);
		    	
		    	if(landPhone!=null)
		    		landPhone.setBackgroundDrawable(null);
		    	
		    	if(mtalogo!=null)
		    		mtalogo.setBackgroundDrawable(null);
	    		
		    	if(signUp!=null)
		    		signUp.setBackgroundDrawable(null);
		    	
		    	if(contTour1!=null)
		    		contTour1.setBackgroundDrawable(null);
	    	}
    		
    		// Clearing the shared instance makes the next newInstance call create a new fragment
    		// instead of returning this one.
    		wMTA=null;
	    	// This only asks the runtime to collect garbage, including the bitmaps released above;
	    	// the runtime may ignore the request.
	    	System.gc();
    }
}
