/*
 * Shows one step of an app tour. It inflates the step layout and waits for the first layout pass
 * so the views have real sizes. It then fills the backgrounds of the step image, the sign-up
 * button and the continue button with bitmaps whose quality tier depends on the device's memory
 * class. newInstance caches a single instance in a static field, and onDestroyView drops it after
 * clearing the backgrounds. The sign-up button leaves the tour for account creation.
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

public class StepTwoFragment extends Fragment {

    /**
     * Cached instance handed out by newInstance; reset to null in onDestroyView so the next call
     * builds a new fragment.
     */
    private static StepTwoFragment stepTwo;
    private ImageButton continueBtn;
    private Button signUp;
    private ImageView stepImage;
    public static final String TAG = "StepTwoFragment";

    /**
     * Creates the fragment only when none is cached, so repeated calls between view destructions
     * share one object.
     */
    public static final StepTwoFragment newInstance() {
        if (stepTwo == null) {
            stepTwo = new StepTwoFragment();
        }
        return stepTwo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        // With no parent container there is nowhere to attach the layout, so no view is created.
        if (container == null) {
            return null;
        }

        View v = inflater.inflate(R.layout.step2, container, false);
        stepImage = (ImageView)v.findViewById(R.id.tour_step2);
        continueBtn = (ImageButton)v.findViewById(R.id.cont_step2);
        signUp = (Button)v.findViewById(R.id.step2_signup);

        final LinearLayout step2view = (LinearLayout) v.findViewById(R.id.step2view);
        ViewTreeObserver vto = step2view.getViewTreeObserver();
        // Background sizing needs measured widths and heights, which are zero until layout has
        // run, so the bitmaps are decoded from this callback rather than directly here.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so later layout passes do not decode and set
                // the backgrounds again; above API 15 the newer removal method is used, and older
                // releases use the deprecated one.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                    step2view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    step2view.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                Log.i(TAG,"screen w:"+step2view.getWidth()+" screen h:"+step2view.getHeight());
                setBackgroundDrawables();
            }
        });

        signUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens account creation and finishes the host activity, so going back does not
                // return to the tour.
                getActivity().startActivity(new Intent(getActivity(),CreateNewAccount.class));
                getActivity().finish();
            }

        });

        return v;
    }

    /**
     * Picks a decode tier from the per-app heap limit in megabytes and passes each view's laid-out
     * size to the matching MTAUtils decoder; above API 15 setBackground is used, otherwise the
     * deprecated setBackgroundDrawable.
     */
    protected void setBackgroundDrawables() {
        ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = am.getMemoryClass();
        Log.v(TAG, "MemoryClass:" + memoryClass );
        // For example, a memory class of 64 takes this branch, 40 takes the next one and 24 falls
        // through to the lowest tier.
        if(memoryClass >= 48){
            Log.v(TAG, "Heap size above 48MB make high quality images");
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                // In this tier the step image is loaded straight from resources instead of through
                // a sized decoder.
                stepImage.setBackground(getResources().getDrawable(R.drawable.step2));
                signUp.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.header_btn,signUp.getWidth(),signUp.getHeight()));
                continueBtn.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.paper_fold,continueBtn.getWidth(),continueBtn.getHeight()));
            }
            else {
                signUp.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.header_btn,signUp.getWidth(),signUp.getHeight()));
                stepImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.step2));
                continueBtn.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.paper_fold,continueBtn.getWidth(),continueBtn.getHeight()));
            }

        } else if(memoryClass >= 32){
            Log.v(TAG, "Heap size below 48MB make medium quality images");
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                // The middle tier mixes levels: the step image and continue button get the medium
                // decoder, while the sign-up button gets the low one.
                stepImage.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.step2,stepImage.getWidth(),stepImage.getHeight()));
                signUp.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.header_btn,signUp.getWidth(),signUp.getHeight()));
                continueBtn.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.paper_fold,continueBtn.getWidth(),continueBtn.getHeight()));
            }
            else {
                signUp.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.header_btn,signUp.getWidth(),signUp.getHeight()));
                stepImage.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.step2,stepImage.getWidth(),stepImage.getHeight()));
                continueBtn.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.paper_fold,continueBtn.getWidth(),continueBtn.getHeight()));
            }
        } else{
            Log.v(TAG, "Heap size below 32MB  make low quality images");
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                stepImage.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.step2,stepImage.getWidth(),stepImage.getHeight()));
                signUp.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.header_btn,signUp.getWidth(),signUp.getHeight()));
                continueBtn.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.paper_fold,continueBtn.getWidth(),continueBtn.getHeight()));
            }
            else {
                signUp.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.header_btn,signUp.getWidth(),signUp.getHeight()));
                stepImage.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.step2,stepImage.getWidth(),stepImage.getHeight()));
                continueBtn.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.paper_fold,continueBtn.getWidth(),continueBtn.getHeight()));
            }
        }
    }


    @Override
    public void onDestroyView() {
        // Runs after the base class tears down the view; backgrounds are detached from each view
        // that was found, and the null checks cover views that were never assigned.
        super.onDestroyView();

        Log.e(TAG," StepTWO onDestroyView called...");

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
            if(signUp!=null)
                signUp.setBackground(null);

            if(continueBtn!=null)
                continueBtn.setBackground(null);

            if(stepImage!=null)
                stepImage.setBackground(null);
        }
        else {
            if(signUp!=null)
                signUp.setBackgroundDrawable(null);

            if(continueBtn!=null)
                continueBtn.setBackgroundDrawable(null);

            if(stepImage!=null)
                stepImage.setBackgroundDrawable(null);
        }
        // Clearing the cache makes newInstance return a fresh fragment next time, and a garbage
        // collection is then requested.
        stepTwo=null;
        System.gc();
    }

}
