/*
 * Shows an FAQ page as nine collapsible sections, each a header (a text row and a button) over a
 * body panel, plus a sign-up button. onCreateView inflates the layout, binds the views to fields
 * and routes every click to onClick, which passes it to hideOthers. A one-shot layout listener
 * then calls setBackgroundDrawables once the views have real sizes. hideOthers calls
 * managePanelHiding to close every panel and reset every arrow before it opens the tapped one, so
 * the sections behave as an accordion. A single shared instance is kept in a static field from
 * newInstance until onDestroyView clears it.
 */
package com.talrenex.ui.apptour;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrenex.R;
import com.talrenex.ui.CreateNewAccount;
import com.talrenex.utils.MTAUtils;

public class AppTourFAQFragment extends Fragment implements OnClickListener {

    /** Tag for logging purpose. */
    public static final String TAG = "AppTourFAQFragment";
    /**
     * Cached instance handed out by newInstance; it lives until onDestroyView sets it back to
     * null, so the next newInstance call after that builds a new fragment.
     */
    private static AppTourFAQFragment appTour;
    /**
     * Arrow images, one per section; vN shows right_arrow while panelN is closed and
     * right_arrow_down while it is open.
     */
    private ImageView v1, v2, v3, v4, v5, v6, v7, v8, v9;
    private Button signUp;
    /**
     * panelN is the body that expands for section N, and textN is its clickable header row; both
     * are looked up in onCreateView and must be non-null before any click, since hideOthers and
     * managePanelHiding use them without checks.
     */
    private LinearLayout panel1, panel2, panel3, panel4, panel5, panel6, panel7, panel8, panel9, text1, text2, text3,
            text4, text5, text6, text7, text8, text9;
    /**
     * Header buttons; btnN acts exactly like textN in hideOthers.
     */
    @SuppressWarnings("deprecation")
    private Button btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9;

    /**
     * Instantiates a new app tour FAQ fragment.
     */
    public AppTourFAQFragment() {
        // Required empty public constructor
    }

    /**
     * New instance.
     * @return the app tour fragment
     */
    public static final AppTourFAQFragment newInstance() {
        // Returns the same object on repeated calls while the cached one is set, so a host that
        // calls this twice gets one fragment, not two.
        if (appTour == null) {
            appTour = new AppTourFAQFragment();
        }

        return appTour;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        View v = null;

        // With no parent container the fragment shows no view, and none of the view fields below
        // get set.
        if (container == null) {
            return null;
        }
        v = inflater.inflate(R.layout.faqs, container, false);

        signUp = (Button) v.findViewById(R.id.faq_signup);
        final LinearLayout faqView = (LinearLayout) v.findViewById(R.id.faqview);
        // Sizes are 0 until the first layout pass, so background decoding waits for the global
        // layout callback, when signUp.getWidth and getHeight return real values.
        ViewTreeObserver vto = faqView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so the bitmap is decoded once rather than on
                // every later layout; removeOnGlobalLayoutListener exists only from API 16, so
                // older releases use the deprecated name.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    faqView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    faqView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                Log.i(TAG, "screen w:" + faqView.getWidth() + " screen h:" + faqView.getHeight());
                setBackgroundDrawables();
            }
        });

        panel1 = (LinearLayout) v.findViewById(R.id.panel1);
        panel2 = (LinearLayout) v.findViewById(R.id.panel2);
        panel3 = (LinearLayout) v.findViewById(R.id.panel3);
        panel4 = (LinearLayout) v.findViewById(R.id.panel4);
        panel5 = (LinearLayout) v.findViewById(R.id.panel5);
        panel6 = (LinearLayout) v.findViewById(R.id.panel6);
        panel7 = (LinearLayout) v.findViewById(R.id.panel7);
        panel8 = (LinearLayout) v.findViewById(R.id.panel8);
        panel9 = (LinearLayout) v.findViewById(R.id.panel9);

        text1 = (LinearLayout) v.findViewById(R.id.text1);
        text2 = (LinearLayout) v.findViewById(R.id.text2);
        text3 = (LinearLayout) v.findViewById(R.id.text3);
        text4 = (LinearLayout) v.findViewById(R.id.text4);
        text5 = (LinearLayout) v.findViewById(R.id.text5);
        text6 = (LinearLayout) v.findViewById(R.id.text6);
        text7 = (LinearLayout) v.findViewById(R.id.text7);
        text8 = (LinearLayout) v.findViewById(R.id.text8);
        text9 = (LinearLayout) v.findViewById(R.id.text9);

        btn1 = (Button) v.findViewById(R.id.btn1);
        btn2 = (Button) v.findViewById(R.id.btn2);
        btn3 = (Button) v.findViewById(R.id.btn3);
        btn4 = (Button) v.findViewById(R.id.btn4);
        btn5 = (Button) v.findViewById(R.id.btn5);
        btn6 = (Button) v.findViewById(R.id.btn6);
        btn7 = (Button) v.findViewById(R.id.btn7);
        btn8 = (Button) v.findViewById(R.id.btn8);
        btn9 = (Button) v.findViewById(R.id.btn9);

        v1 = (ImageView) v.findViewById(R.id.v1);
        v2 = (ImageView) v.findViewById(R.id.v2);
        v3 = (ImageView) v.findViewById(R.id.v3);
        v4 = (ImageView) v.findViewById(R.id.v4);
        v5 = (ImageView) v.findViewById(R.id.v5);
        v6 = (ImageView) v.findViewById(R.id.v6);
        v7 = (ImageView) v.findViewById(R.id.v7);
        v8 = (ImageView) v.findViewById(R.id.v8);
        v9 = (ImageView) v.findViewById(R.id.v9);

        // Every header row, header button and the sign-up button share this fragment as listener;
        // onClick then tells them apart by view id.
        text1.setOnClickListener(this);
        text2.setOnClickListener(this);
        text3.setOnClickListener(this);
        text4.setOnClickListener(this);
        text5.setOnClickListener(this);
        text6.setOnClickListener(this);
        text7.setOnClickListener(this);
        text8.setOnClickListener(this);
        text9.setOnClickListener(this);

        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        btn6.setOnClickListener(this);
        btn7.setOnClickListener(this);
        btn8.setOnClickListener(this);
        btn9.setOnClickListener(this);

        signUp.setOnClickListener(this);

        return v;
    }

    /**
     * Picks the quality of the sign-up button's background by the per-app heap limit that
     * getMemoryClass reports in megabytes, passing the button's measured width and height to the
     * MTAUtils decoder. For example, 64 takes the first branch, 32 the second, and 24 the third.
     */
    @SuppressWarnings("deprecation")
    protected void setBackgroundDrawables() {
        ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = am.getMemoryClass();
        Log.v(TAG, "MemoryClass:" + memoryClass);
        if (memoryClass >= 48) {
            Log.v(TAG, "Heap size above 48MB make high quality images");
            // setBackground exists from API 16; for API 15 and below the deprecated
            // setBackgroundDrawable is used instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                signUp.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.header_btn,
                        signUp.getWidth(), signUp.getHeight()));
            } else {
                signUp.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.header_btn,
                        signUp.getWidth(), signUp.getHeight()));
            }
        } else if (memoryClass >= 32) {
            Log.v(TAG, "Heap size below 48MB make medium quality images");
            // In this tier the decoder depends on the API level: decodeBitmap from API 16,
            // decodeBitmapLow below it.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                signUp.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.header_btn,
                        signUp.getWidth(), signUp.getHeight()));
            } else {
                signUp.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.header_btn,
                        signUp.getWidth(), signUp.getHeight()));
            }
        } else {
            // Below 32 MB both API paths use decodeBitmapLow.
            Log.v(TAG, "Heap size below 32MB  make low quality images");
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                signUp.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.header_btn,
                        signUp.getWidth(), signUp.getHeight()));
            } else {
                signUp.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.header_btn,
                        signUp.getWidth(), signUp.getHeight()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        hideOthers(v);
    }

    private void hideOthers(View v) {
        Log.i("", "" + v.getId());
        // The text row and the button of one section share a case, so tapping either toggles the
        // same panel.
        switch (v.getId()) {
        case R.id.text1:
        case R.id.btn1:
            // Visibility is read before managePanelHiding because that call sets every panel to
            // GONE; reading it afterwards would always see GONE, and a panel could never be closed
            // by tapping its own header. Example: with panel1 open, tapping btn1 gives vi1
            // VISIBLE, so all panels close and panel1 stays GONE with right_arrow. With panel4
            // open, tapping btn1 gives vi1 GONE, so panel4 closes and panel1 opens with
            // right_arrow_down.
            int vi1 = panel1.getVisibility();
            managePanelHiding();
            panel1.setVisibility(vi1 == View.VISIBLE ? View.GONE : View.VISIBLE);
            if (vi1 == View.VISIBLE) {
                v1.setBackgroundResource(R.drawable.right_arrow);
            } else {
                v1.setBackgroundResource(R.drawable.right_arrow_down);
            }
            break;

        case R.id.text2:
        case R.id.btn2:
            int vi2 = panel2.getVisibility();
            managePanelHiding();
            panel2.setVisibility(vi2 == View.VISIBLE ? View.GONE : View.VISIBLE);
            if (vi2 == View.VISIBLE) {
                v2.setBackgroundResource(R.drawable.right_arrow);
            } else {
                v2.setBackgroundResource(R.drawable.right_arrow_down);
            }
            break;

        case R.id.text3:
        case R.id.btn3:
            int vi3 = panel3.getVisibility();
            managePanelHiding();
            panel3.setVisibility(vi3 == View.VISIBLE ? View.GONE : View.VISIBLE);
            if (vi3 == View.VISIBLE) {
                v3.setBackgroundResource(R.drawable.right_arrow);
            } else {
                v3.setBackgroundResource(R.drawable.right_arrow_down);
            }
            break;

        case R.id.text4:
        case R.id.btn4:
            int vi4 = panel4.getVisibility();
            managePanelHiding();
            panel4.setVisibility(vi4 == View.VISIBLE ? View.GONE : View.VISIBLE);
            if (vi4 == View.VISIBLE) {
                v4.setBackgroundResource(R.drawable.right_arrow);
            } else {
                v4.setBackgroundResource(R.drawable.right_arrow_down);
            }
            break;

        case R.id.text5:
        case R.id.btn5:
            int vi5 = panel5.getVisibility();
            managePanelHiding();
            panel5.setVisibility(vi5 == View.VISIBLE ? View.GONE : View.VISIBLE);
            if (vi5 == View.VISIBLE) {
                v5.setBackgroundResource(R.drawable.right_arrow);
            } else {
                v5.setBackgroundResource(R.drawable.right_arrow_down);
            }
            break;

        case R.id.text6:
        case R.id.btn6:
            int vi6 = panel6.getVisibility();
            managePanelHiding();
            panel6.setVisibility(vi6 == View.VISIBLE ? View.GONE : View.VISIBLE);
            if (vi6 == View.VISIBLE) {
                v6.setBackgroundResource(R.drawable.right_arrow);
            } else {
                v6.setBackgroundResource(R.drawable.right_arrow_down);
            }
            break;

        case R.id.text7:
        case R.id.btn7:
            int vi7 = panel7.getVisibility();
            managePanelHiding();
            panel7.setVisibility(vi7 == View.VISIBLE ? View.GONE : View.VISIBLE);
            if (vi7 == View.VISIBLE) {
                v7.setBackgroundResource(R.drawable.right_arrow);
            } else {
                v7.setBackgroundResource(R.drawable.right_arrow_down);
            }
            break;

        case R.id.text8:
        case R.id.btn8:
            int vi8 = panel8.getVisibility();
            managePanelHiding();
            panel8.setVisibility(vi8 == View.VISIBLE ? View.GONE : View.VISIBLE);
            if (vi8 == View.VISIBLE) {
                v8.setBackgroundResource(R.drawable.right_arrow);
            } else {
                v8.setBackgroundResource(R.drawable.right_arrow_down);
            }
            break;

        case R.id.text9:
        case R.id.btn9:
            int vi9 = panel9.getVisibility();
            managePanelHiding();
            panel9.setVisibility(vi9 == View.VISIBLE ? View.GONE : View.VISIBLE);
            if (vi9 == View.VISIBLE) {
                v9.setBackgroundResource(R.drawable.right_arrow);
            } else {
                v9.setBackgroundResource(R.drawable.right_arrow_down);
            }
            break;

        // Opens account creation and finishes the hosting activity, so back does not return to the
        // tour; the panels are left as they are.
        case R.id.faq_signup:
            startActivity(new Intent(getActivity(), CreateNewAccount.class));
            getActivity().finish();
            break;
        default:
            // Ids without a case are only logged.
            Log.e("Unknown menu item ", "HelpTalreNex");
            break;
        }
    }

    /**
     * Manage panel hiding.
     */
    public void managePanelHiding() {
        // Closes all nine panels and resets all nine arrows; hideOthers calls it before it opens a
        // panel, so after any section tap at most one panel is open.
        panel1.setVisibility(View.GONE);
        panel2.setVisibility(View.GONE);
        panel3.setVisibility(View.GONE);
        panel4.setVisibility(View.GONE);
        panel5.setVisibility(View.GONE);
        panel6.setVisibility(View.GONE);
        panel7.setVisibility(View.GONE);
        panel8.setVisibility(View.GONE);
        panel9.setVisibility(View.GONE);

        v1.setBackgroundResource(R.drawable.right_arrow);
        v2.setBackgroundResource(R.drawable.right_arrow);
        v3.setBackgroundResource(R.drawable.right_arrow);
        v4.setBackgroundResource(R.drawable.right_arrow);
        v5.setBackgroundResource(R.drawable.right_arrow);
        v6.setBackgroundResource(R.drawable.right_arrow);
        v7.setBackgroundResource(R.drawable.right_arrow);
        v8.setBackgroundResource(R.drawable.right_arrow);
        v9.setBackgroundResource(R.drawable.right_arrow);
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(TAG, "AppTour onDestroyView called...");
        // Dropping the background lets the decoded bitmap go with the view; the same API 16 split
        // as in setBackgroundDrawables picks the method.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            if (signUp != null) {
                signUp.setBackground(null);
            }
        } else {
            if (signUp != null) {
                signUp.setBackgroundDrawable(null);
            }
        }
        // Clearing the cache makes the next newInstance create a fresh fragment, so a later tour
        // does not reuse this one with its destroyed views; System.gc only requests a collection.
        appTour = null;
        System.gc();
    }
}
