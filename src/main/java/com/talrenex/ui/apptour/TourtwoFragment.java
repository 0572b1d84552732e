/*
 * Shows a tour page with a sign-up button and a continue button. After the first layout pass gives
 * them real sizes, their backgrounds are decoded at a quality tier chosen from the device's memory
 * class. newInstance hands out one statically cached fragment until onDestroyView clears the
 * backgrounds and drops the cache. Tapping sign-up replaces the tour with account creation.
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

public class TourtwoFragment extends Fragment {

    /**
     * Shared instance returned by newInstance and nulled in onDestroyView.
     */
    private static TourtwoFragment tourTwo;
    private ImageButton continueBtn;
    private Button signUp;
    public static final String TAG = "TourtwoFragment";

    /**
     * Builds a fragment only while the cache is empty, so callers get the same object until the
     * view is destroyed.
     */
    public static final TourtwoFragment newInstance() {
        if (tourTwo == null) {
            tourTwo = new TourtwoFragment();
        }
        return tourTwo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");

        // Without a container the fragment supplies no view.
        if (container == null) {
            return null;
        }

        View v = inflater.inflate(R.layout.tour2, container, false);

        continueBtn = (ImageButton)v.findViewById(R.id.cont_tour2);
        signUp = (Button)v.findViewById(R.id.tour2_signup);

        final LinearLayout tourTwoView = (LinearLayout) v.findViewById(R.id.tourtwoview);
        ViewTreeObserver vto = tourTwoView.getViewTreeObserver();
        // Decoding waits for this callback because getWidth and getHeight report zero before
        // layout, and those sizes are passed to the decoders.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Self-removal keeps the decode to a single run; the removal method depends on
                // whether the platform is newer than API 15.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                    tourTwoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    tourTwoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                Log.i(TAG,"screen w:"+tourTwoView.getWidth()+" screen h:"+tourTwoView.getHeight());
                setBackgroundDrawables();
            }
        });

        signUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing the activity after starting account creation means going back does not
                // return to the tour.
                getActivity().startActivity(new Intent(getActivity(),CreateNewAccount.class));
                getActivity().finish();
            }
        });

        return v;
    }

    /**
     * The heap limit in megabytes selects the tier: 48 or more uses decodeBitmap for both buttons,
     * 32 to 47 uses the low decoder for sign-up and the medium one for continue, and below 32 uses
     * the low decoder for both; a memory class of 40, for example, lands in the middle tier.
     */
    private void setBackgroundDrawables() {
        ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = am.getMemoryClass();
        Log.v(TAG, "MemoryClass:" + memoryClass );
        if(memoryClass >= 48){
            Log.v(TAG, "Heap size above 48MB make high quality images");
            // API 16 and later use setBackground; older releases fall back to
            // setBackgroundDrawable with the same drawables.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                signUp.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.header_btn,signUp.getWidth(),signUp.getHeight()));
                continueBtn.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.paper_fold,continueBtn.getWidth(),continueBtn.getHeight()));
            }
            else {
                signUp.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.header_btn,signUp.getWidth(),signUp.getHeight()));
                continueBtn.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.paper_fold,continueBtn.getWidth(),continueBtn.getHeight()));
            }

        } else if(memoryClass >= 32){
            Log.v(TAG, "Heap size below 48MB make medium quality images");
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                signUp.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.header_btn,signUp.getWidth(),signUp.getHeight()));
                continueBtn.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.paper_fold,continueBtn.getWidth(),continueBtn.getHeight()));
            }
            else {
                signUp.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.header_btn,signUp.getWidth(),signUp.getHeight()));
                continueBtn.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.paper_fold,continueBtn.getWidth(),continueBtn.getHeight()));
            }
        } else{
            Log.v(TAG, "Heap size below 32MB  make low quality images");
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                signUp.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.header_btn,signUp.getWidth(),signUp.getHeight()));
                continueBtn.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.paper_fold,continueBtn.getWidth(),continueBtn.getHeight()));
            }
            else {
                signUp.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.header_btn,signUp.getWidth(),signUp.getHeight()));
                continueBtn.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.paper_fold,continueBtn.getWidth(),continueBtn.getHeight()));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(TAG," TourTWO onDestroyView called..."+tourTwo);

        // Each button found at inflation has its background detached, using the setter that
        // matches the platform level.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
            if(signUp!=null)
                signUp.setBackground(null);

            if(continueBtn!=null)
                continueBtn.setBackground(null);

        }
        else {
            if(signUp!=null)
                signUp.setBackgroundDrawable(null);

            if(continueBtn!=null)
                continueBtn.setBackgroundDrawable(null);

        }

        // Dropping the cached instance means the next newInstance call builds a new fragment; a
        // collection is then requested.
        tourTwo=null;
        System.gc();
    }
}
