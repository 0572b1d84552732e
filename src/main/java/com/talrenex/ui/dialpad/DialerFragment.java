/*
 * Runs a phone dialpad screen. It has a number field fed by twelve key buttons, each of which
 * plays a DTMF tone, plus buttons for contacts and call history and header views for registration
 * status, balance and network type. A press on call hands the number to placeCallWithOptions,
 * which reads the active PIN's four stored flags from the default SharedPreferences. It then
 * places a SIP call through SipApi and opens IncomingCallActivity, dials through the phone's own
 * ACTION_CALL intent, or first asks to turn a flag on. The header views and the preference editor
 * are static, so other code refreshes them through updateBalance, showIsRegistered and
 * updateConnection once a view exists. When onResume finds no active PIN, a background task
 * fetches every PIN's balance and a dialog lets the user pick one; backgrounds are decoded after
 * the first layout and detached in onDestroyView.
 */
package com.talrenex.ui.dialpad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.talrenex.R;
import com.talrenex.model.UserSettings;
import com.talrenex.ui.SipHome;
import com.talrenex.ui.logs.CallHistoryActivity;
import com.talrenex.ui.viewpager.LoginFragment;
import com.talrenex.utils.Log;
import com.talrenex.utils.MTAUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.seldevan.mta.api.SipApi;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements OnClickListener so that the number field and every dialpad button send their taps to
 * one onClick switch, which picks the action by view id.
 */
public class DialerFragment extends Fragment implements OnClickListener {

    private static final String TAG = "DialerFragment";
    /**
     * Static label of the active network: "WiFi", "3G" or empty. onCreateView keeps the previous
     * value when neither network is up, while onResume clears it to empty. placeCallWithOptions
     * compares it with "3G", ignoring case, to decide whether the calling-on-3G flag applies.
     */
    private static String currentConnection = "";
    /**
     * Static so that updateConnection and showIsRegistered can reach it without an instance; each
     * onCreateView points it at the view it has just inflated.
     */
    private static TextView signal;
    /**
     * Dialled number. insertDigit writes at its cursor and the formatting watcher reformats the
     * text after each change.
     */
    private EditText number;
    private ImageButton one, two, three, four, five, six, seven, eight, nine,
            zero, star, hash, call, clear, history, contacts;
    private PhoneNumberFormattingTextWatcher digitFormater;
    /**
     * Created for each view in onCreateView and released in onDestroyView, so it must not be used
     * after the view is gone.
     */
    private ToneGenerator tone;
    /**
     * Fetched again in onResume, so the connection label reflects the network at each return to
     * the screen.
     */
    ConnectivityManager conMan;
    /**
     * Static header views, replaced by each new view. The static methods check them for null
     * because they may run before any view has been inflated.
     */
    private static TextView calltype;
    private static TextView balance;
    private static ImageView statusImg, animImg;
    /**
     * Default preferences, set in onCreateView. The keys read here are the last called number, the
     * active PIN, a number handed over under R.string.number, IS_FIRST_TIME_LOGIN, and per-PIN
     * settings whose key is the PIN string itself.
     */
    private static SharedPreferences mPref;
    /**
     * One shared editor. Every write made through it is followed by commit, so each value is
     * stored at once rather than batched.
     */
    private static android.content.SharedPreferences.Editor editor;
    /**
     * Loaded and started in onCreateView. showIsRegistered clears it from animImg on the first
     * non-empty status.
     */
    private static Animation mRotateAnim;
    private TableRow rowheader;
    /**
     * Rebuilt from the active PIN's stored flags on each placeCallWithOptions, and set to all true
     * when that JSON cannot be read.
     */
    private UserSettings userSettings;
    /**
     * PIN to balance text. GetAllPinsBalanceAsyncTask fills it on a worker thread, and
     * showMultiplePinsAlert and its button read it on the UI thread. A PIN whose request failed or
     * did not return 200 has no entry, so bal.get returns null for it.
     */
    private Map<String, String> bal = new HashMap<String, String>();
    /**
     * Per-PIN call settings as a JSON array of four booleans, in the order written by
     * setUserSettingValues: 0 receive calls, 1 calling on 3G, 2 cellular fallback, 3 remember
     * login. placeCallWithOptions refills it with the values just read and updateSettings
     * overwrites a single index.
     */
    JSONArray settings = new JSONArray();


    /**
     * Reports a screen view named DialerFragment to Google Analytics each time the fragment
     * starts. The "&cd" field carries the screen name, and any failure is only printed.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            Tracker track = EasyTracker.getInstance(getActivity());
            track.set("&cd", "DialerFragment");
            track.send(MapBuilder.createAppView().build());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the host as a SipHome for showMultiplePinsAlert and updateMycallerId. If the host is
     * some other Activity, the cast throws, the error is printed, and homeActivity keeps whatever
     * value it had.
     */
    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        try {
            homeActivity = (SipHome) a;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only logs. All view setup happens in onCreateView, because the views are recreated each
        // time the fragment's view is.
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
         /**
         Keep the soft keyboard hidden; digits are entered through the dialpad.
 		 */
        getActivity().getWindow().setSoftInputMode(
                LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Log.i(TAG, "onCreateView");
        // mPref and editor are set before the container check below, so the static helpers and
        // onResume have preferences even when no view is made.
        mPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = mPref.edit();
        // With no parent container the fragment is not placed in a layout, so no view is inflated
        // and the view fields stay as they were.
        if (container == null) {
            return null;
        }
        // Created once for each view and attached below as the first text watcher, ahead of the
        // watcher that toggles the clear button.
        digitFormater = new PhoneNumberFormattingTextWatcher();
        final View v = inflater.inflate(R.layout.dialer, container, false);
        rowheader = (TableRow) v.findViewById(R.id.row_header);
        number = (EditText) v.findViewById(R.id.dial_numer_edittext);
        clear = (ImageButton) v.findViewById(R.id.dial_clear_btn);
        zero = (ImageButton) v.findViewById(R.id.dial_zero_btn);
        one = (ImageButton) v.findViewById(R.id.dial_one_btn);
        two = (ImageButton) v.findViewById(R.id.dial_two_btn);
        three = (ImageButton) v.findViewById(R.id.dial_three_btn);
        four = (ImageButton) v.findViewById(R.id.dial_four_btn);
        five = (ImageButton) v.findViewById(R.id.dial_five_btn);
        six = (ImageButton) v.findViewById(R.id.dial_six_btn);
        seven = (ImageButton) v.findViewById(R.id.dial_seven_btn);
        eight = (ImageButton) v.findViewById(R.id.dial_eight_btn);
        nine = (ImageButton) v.findViewById(R.id.dial_nine_btn);
        star = (ImageButton) v.findViewById(R.id.dial_star_btn);
        hash = (ImageButton) v.findViewById(R.id.dial_hash_btn);
        contacts = (ImageButton) v.findViewById(R.id.dial_contacts_btn);
        call = (ImageButton) v.findViewById(R.id.dialer_call_btn);
        history = (ImageButton) v.findViewById(R.id.dial_history_btn);
        final LinearLayout dialerView = (LinearLayout) v
                .findViewById(R.id.dialerview);

        // Views report a width and height of zero until layout has run, and
        // LoadBackgroundDrawables decodes bitmaps to those sizes. Decoding therefore waits for the
        // first global layout of the dialer container.
        ViewTreeObserver vto = dialerView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @SuppressLint("NewApi")
            public void onGlobalLayout() {
                /**
                 * This ensures that the layout listener is only called at the very first time of
                 * the activity launch and removed right after performing the staged actions at the
                 * very first time.
                 */
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    // removeOnGlobalLayoutListener exists only from API 16, the first level above
                    // ICE_CREAM_SANDWICH_MR1. Older releases offer only
                    // removeGlobalOnLayoutListener, which does the same job.
                    dialerView.getViewTreeObserver().removeOnGlobalLayoutListener(
                            this);
                } else {
                    dialerView.getViewTreeObserver().removeGlobalOnLayoutListener(
                            this);
                }
                Log.i(TAG, "screen w:" + dialerView.getWidth() + " screen h:"
                        + dialerView.getHeight());
                // Runs once, after removal, with the real view sizes known.
                LoadBackgroundDrawables(v);
            }
        });

        // Sets the DTMF stream volume to 70 percent of the maximum. ToneGenerator.MAX_VOLUME is
        // 100, so the cast gives (int) 70.0 = 70.
        tone = new ToneGenerator(AudioManager.STREAM_DTMF,
                (int) (0.7 * ToneGenerator.MAX_VOLUME));

        // Connection detection as in onResume, except that no else branch clears the label here.
        conMan = (ConnectivityManager) getActivity().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // WiFi wins when both are up. Either info can be null on a device without that radio,
        // hence the extra checks.
        if (conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()) {
            currentConnection = "WiFi";
        } else if ((conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null)
                && conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting()) {
            currentConnection = "3G";
        }

        // The rotating spinner stands for a registration state that is not yet known.
        // showIsRegistered hides it and drops its drawable when a non-empty status arrives.
        animImg = (ImageView) v.findViewById(R.id.anim_img);
        animImg.setBackgroundResource(R.drawable.checking_reg_status);

        statusImg = (ImageView) v.findViewById(R.id.status_img);
        mRotateAnim = AnimationUtils.loadAnimation(getActivity(),
                R.anim.rotate_and_scale);

        animImg.startAnimation(mRotateAnim);

        calltype = (TextView) v.findViewById(R.id.call_type);
        balance = (TextView) v.findViewById(R.id.balance_text);
        signal = (TextView) v.findViewById(R.id.signal);

        // The balance is read once at creation; later changes arrive through updateBalance or
        // showIsRegistered.
        balance.setText(" Units: " + SipHome.getCurBalance());
        signal.setText(currentConnection);

        // Every button and the field share this fragment's onClick. Long presses are handled by
        // the separate listeners below.
        number.setOnClickListener(this);
        zero.setOnClickListener(this);
        one.setOnClickListener(this);
        two.setOnClickListener(this);
        three.setOnClickListener(this);
        four.setOnClickListener(this);
        five.setOnClickListener(this);
        six.setOnClickListener(this);
        seven.setOnClickListener(this);
        eight.setOnClickListener(this);
        nine.setOnClickListener(this);
        star.setOnClickListener(this);
        hash.setOnClickListener(this);
        call.setOnClickListener(this);
        clear.setOnClickListener(this);
        history.setOnClickListener(this);
        contacts.setOnClickListener(this);
        // A long press on 0 inserts "+" at the cursor. Returning true consumes the gesture, so the
        // click that would also insert a 0 does not follow.
        zero.setOnLongClickListener(new OnLongClickListener() {

            public boolean onLongClick(View view) {
                android.util.Log.i(TAG, "onLongClick");
                insertDigit("+");
                return true;
            }
        });

        // A long press on clear empties the field. Returning false lets the normal click run on
        // release, and that click finds nothing left to delete.
        clear.setOnLongClickListener(new OnLongClickListener() {

            public boolean onLongClick(View view) {
                number.setText("");
                return false;
            }
        });
        // The formatter runs first and may rewrite the text. The second watcher then sets cursor
        // visibility and the clear button image according to whether any text remains.
        number.addTextChangedListener(digitFormater);
        number.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // The length is read from the field, not from s, so it reflects the text after the
                // formatter's own edits.
                if (number.getText().length() != 0) {
                    number.setCursorVisible(true);
                    clear.setBackgroundResource(R.drawable.cross_btn_sel);
                } else {
                    number.setCursorVisible(false);
                    clear.setBackgroundResource(R.drawable.clear_btn);
                }

            }

            public void afterTextChanged(Editable s) {
            }
        });

        // Shows the cursor on a long press and returns false, so the field's own long-press
        // handling, such as text selection, still runs.
        number.setOnLongClickListener(new OnLongClickListener() {

            public boolean onLongClick(View v) {
                number.setCursorVisible(true);
                if (number.getText().length() > 0) {
                    clear.setBackgroundResource(R.drawable.cross_btn_sel);
                }
                return false;
            }
        });

        // Passes the touch to the EditText itself so that the cursor still moves, then hides any
        // soft keyboard the touch raised. Returning true stops other handlers from acting on the
        // same event.
        number.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent e) {
                v.onTouchEvent(e);
                InputMethodManager imm = (InputMethodManager) v.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return true;
            }
        });

        return v;
    }

    /**
     * Set in onAttach. It serves as the dialog context in showMultiplePinsAlert and is passed to
     * SipApi.getInstance in updateMycallerId.
     */
    SipHome homeActivity;


    /**
     * Holds the latest dialog built by showAlert or placeCallWithOptions. The 3G prompt's Cancel
     * button dismisses it through this field, not through its own argument.
     */
    AlertDialog alert;

    /**
     * Prompts for a missing active PIN. OK starts the MyPinsFragment class through an Intent, and
     * Cancel sets the SipHome status to "Offline" and redraws the header through showIsRegistered.
     */
    private void showAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Alert");
        alertDialog.setMessage("Please select active PIN");
        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @SuppressWarnings("static-access")
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        Intent i = new Intent(getActivity(),
                                com.talrenex.ui.addcredit.MyPinsFragment.class);
                        startActivity(i);

                    }
                });
        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @SuppressWarnings("static-access")
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        SipHome.setRegStatus("Offline");
                        showIsRegistered();
                    }
                });
        // Nothing is shown while the host activity is finishing, because a dialog cannot be
        // attached to a window that is going away.
        if (!getActivity().isFinishing()) {

            alert = alertDialog.create();
            alert.show();
            // These flags still take effect after show: back and outside taps do not close the
            // dialog, so the user must press one of its two buttons.
            alert.setCancelable(false);
            alert.setCanceledOnTouchOutside(false);
        }

    }


    @SuppressWarnings("static-access")
    public void onClick(View v) {
        // Dispatches on the id of the tapped view. Ids that are not listed, such as the number
        // field's own, fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.dial_contacts_btn:
                try {
                    Intent intent = new Intent(getActivity(), ContactsActivity.class);
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Each key inserts its character at the cursor, stops any tone still sounding, then
            // starts its own DTMF tone. The second argument to startTone is a duration in
            // milliseconds, so key 1 sounds for 8 ms and key 9 for 16 ms.
            case R.id.dial_one_btn:
                insertDigit("1");
                tone.stopTone();
                tone.startTone(ToneGenerator.TONE_DTMF_1, 8);
                break;
            case R.id.dial_two_btn:
                insertDigit("2");
                tone.stopTone();
                tone.startTone(ToneGenerator.TONE_DTMF_2, 9);
                break;
            case R.id.dial_three_btn:
                insertDigit("3");
                tone.stopTone();
                tone.startTone(ToneGenerator.TONE_DTMF_3, 10);
                break;
            case R.id.dial_four_btn:
                insertDigit("4");
                tone.stopTone();
                tone.startTone(ToneGenerator.TONE_DTMF_4, 11);
                break;
            case R.id.dial_five_btn:
                insertDigit("5");
                tone.stopTone();
                tone.startTone(ToneGenerator.TONE_DTMF_5, 12);
                break;
            case R.id.dial_six_btn:
                insertDigit("6");
                tone.stopTone();
                tone.startTone(ToneGenerator.TONE_DTMF_6, 13);
                break;
            case R.id.dial_seven_btn:
                insertDigit("7");
                tone.stopTone();
                tone.startTone(ToneGenerator.TONE_DTMF_7, 14);
                break;
            case R.id.dial_eight_btn:
                insertDigit("8");
                tone.stopTone();
                tone.startTone(ToneGenerator.TONE_DTMF_8, 15);
                break;
            case R.id.dial_nine_btn:
                insertDigit("9");
                tone.stopTone();
                tone.startTone(ToneGenerator.TONE_DTMF_9, 16);
                break;
            case R.id.dial_star_btn:
                insertDigit("*");
                tone.stopTone();
                tone.startTone(ToneGenerator.TONE_DTMF_S, 17);
                break;
            case R.id.dial_zero_btn:
                insertDigit("0");
                tone.stopTone();
                tone.startTone(ToneGenerator.TONE_DTMF_0, 7);
                break;
            case R.id.dial_hash_btn:
                insertDigit("#");
                tone.stopTone();
                // TONE_DTMF_P is the pound tone, matching the # key.
                tone.startTone(ToneGenerator.TONE_DTMF_P, 18);
                break;
            // Works like backspace: it deletes the single character before the cursor. For
            // example, "123" with the cursor at 2 deletes the range from 1 to 2 and leaves "13".
            // Nothing happens with the cursor at 0, or when the text is empty after trimming.
            case R.id.dial_clear_btn:
                String str = number.getText().toString().trim();
                if (str.length() != 0 && number.getSelectionStart() != 0) {
                    Editable edit_text = number.getText();
                    edit_text.delete(number.getSelectionStart() - 1,
                            number.getSelectionStart());
                }

                break;
            case R.id.dialer_call_btn:
                // Trims surrounding spaces only. Formatting characters inside the number are
                // removed later by stripSeparators.
                String num = number.getText().toString().trim();
                Log.i(TAG, "original number: " + num);
                if (num.length() == 0) {
                    Log.i(TAG, "entered number: " + num);
                    // An empty field is filled with the last number called instead of dialling, so
                    // a second press on call places that number.
                    String lastNo = mPref.getString(getString(R.string.lastcall_number), "");
                    insertDigit(lastNo);
                    if (lastNo.length() != 0) {
                        clear.setBackgroundResource(R.drawable.cross_btn_sel);
                    }
                    break;
                }
                // Dialling, the settings checks and any prompts all happen in
                // placeCallWithOptions.
                placeCallWithOptions(num);
                break;
            case R.id.dial_history_btn:
                try {
                    Intent intt = new Intent(getActivity(), CallHistoryActivity.class);
                    startActivity(intt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Inserts s at the selection start, so text goes where the cursor is rather than at the end;
     * an empty s leaves the field unchanged.
     */
    public void insertDigit(String s) {
        Editable edit_text = number.getText();
        edit_text.insert(number.getSelectionStart(), s);
    }

    // *************** Static Methods
    /**
     * Updates the balance on the UI. Call from other parts of the app once
     * balance is updated.
     **/
    public static void updateBalance() {
        // balance is null until the first onCreateView, so calls made before that do nothing.
        if (balance != null) {

            balance.setText(" Units: " + SipHome.getCurBalance());

        }
    }

    /**
     * Show whether or not we are registered with the SIP server.
     **/

    public static void showIsRegistered() {

        // Maps SipHome's status string onto the header. "Online" in any case gives the green icon
        // and " Online". Any other non-empty value gives red and " Offline", and an empty string
        // leaves icon and text as they were. Balance and connection are refreshed in every case.
        String statusKey = SipHome.getRegStatus();
        android.util.Log.i(TAG, "statusKey: " + statusKey);

        // The Online branch is tried first, so a value such as "ONLINE" also counts as online;
        // only "" skips both branches.
        if ((calltype != null) && (statusImg != null)
                && (statusKey.equalsIgnoreCase("Online"))) {
            android.util.Log.e(TAG, "Anim Image:  " + animImg);
            if (animImg != null) {

                // The spinner is stopped and its drawable released only once, on the first
                // non-empty status.
                if (animImg.getVisibility() == View.VISIBLE) {
                    android.util.Log.e(TAG, "IsShown :  " + animImg.isShown());
                    animImg.setVisibility(View.GONE);
                    animImg.clearAnimation();
                    // Resource id 0 removes the background, so the spinner drawable is no longer
                    // held by the view.
                    animImg.setBackgroundResource(0);

                }
            }
            calltype.setText(" Online");
            statusImg.setBackgroundResource(R.drawable.regs_status_green);
        } else if ((calltype != null) && (statusImg != null)
                && (!statusKey.isEmpty())) {

            android.util.Log.e(TAG, "Anim Image:  " + animImg);

            if (animImg != null) {
                if (animImg.getVisibility() == View.VISIBLE) {
                    android.util.Log.e(TAG, "IsShown :  " + animImg.isShown());
                    animImg.setVisibility(View.GONE);
                    animImg.clearAnimation();
                    animImg.setBackgroundResource(0);

                }
            }

            // Every non-empty status other than Online lands here, so an unknown value is shown as
            // Offline.
            statusImg.setBackgroundResource(R.drawable.regs_status_red);

            calltype.setText(" Offline");

        }

        if (balance != null) {
            balance.setText(" Units: " + SipHome.getCurBalance());
        }
        if (signal != null) {
            signal.setText(SipHome.getCurrCon());
        }
        // Storing false here is what lets onResume take the status from SipApi on later visits
        // instead of keeping whatever SipHome already holds.
        if (editor != null) {
            editor.putBoolean("IS_FIRST_TIME_LOGIN", false).commit();
        }
    }

    /**
     * Runs on every return to the screen. It clears the field, recomputes the network, updates
     * SipHome's status and header, starts PIN selection when no PIN is active, and dials any
     * number that another screen left under R.string.number.
     */
    @SuppressWarnings("unused")
    @Override
    public void onResume() {
        super.onResume();
        android.util.Log.i(TAG, " DialerFragment onResume ");
        // Clears any number typed before leaving, so only a handed-over number or the last-call
        // recall refills the field.
        number.setText("");
        conMan = (ConnectivityManager) getActivity().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // WiFi is checked first, as in onCreateView. Here the else branch clears the label when
        // neither network is up, and the result is copied into SipHome.
        if (conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()) {
            currentConnection = "WiFi";
        } else if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
                && conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting()) {
            currentConnection = "3G";

        } else {
            currentConnection = "";

        }

        SipHome.setCurrCon(currentConnection);

        // Until showIsRegistered has once stored false, the status already held by SipHome is
        // kept. After that, SipApi.isOnline decides it, and a null SipApi leaves it unchanged.
        boolean isFirsttime = mPref.getBoolean("IS_FIRST_TIME_LOGIN", true);
        if (!isFirsttime) {

            SipApi api = SipApi.getInstance();
            if (api != null && api.isOnline()) {
                SipHome.setRegStatus("Online");
            } else if (api != null && !api.isOnline()) {
                SipHome.setRegStatus("Offline");
            }

        }

        updateBalance();
        showIsRegistered();

        // With no active PIN, the balance fetch is started; its onPostExecute then opens the PIN
        // chooser.
        String activePin = mPref.getString(
                getString(R.string.pref_active_pin_key), null);
        if (activePin == null) {
            getAllPinsBalance();
        }
        // A number left by another screen is shown and dialled once. Its key is emptied and
        // committed before the call, so a later resume does not dial it again.
        String dial_num = mPref.getString(getString(R.string.number), "");
        if (!dial_num.isEmpty()) {
            insertDigit(dial_num);
            editor.putString(getString(R.string.number), "");
            editor.commit();
            if (dial_num.length() != 0) {
                clear.setBackgroundResource(R.drawable.cross_btn_sel);
            }
            placeCallWithOptions(dial_num);

        }

    }

    /**
     * Dials toCall under the active PIN's settings. It logs an analytics event, saves the number
     * as the last call, loads the four flags and strips separators. If SipApi exists and is
     * online, it either asks to enable 3G calling when flag 1 is off on a 3G connection, or calls
     * through SipApi. If SipApi is missing or offline, it dials through ACTION_CALL when flag 2 is
     * on and otherwise asks first.
     */
    @SuppressWarnings("static-access")
    private void placeCallWithOptions(String toCall) {
        try {
            Tracker track = EasyTracker.getInstance(getActivity());
            track.set("&cd", "DialerFragment");
            track.send(MapBuilder
                    .createEvent("DialerFragment", "Press",
                            "Used Calling Functionality", null).build());
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        String activepin = mPref.getString(
                getString(R.string.pref_active_pin_key), null);
        // Saved before any checks, so even a number that fails validation or a declined prompt
        // becomes the one the empty-field call press recalls.
        editor.putString(getString(R.string.lastcall_number), toCall);
        editor.commit();

        try {

            // The settings are stored under the PIN string itself and default to all true when
            // absent. For example, a stored "[true, false, true, true]" turns calling on 3G off,
            // so on a 3G connection the prompt below appears.
            String usrSetting = mPref.getString(activepin,
                    "[true, true, true, true]");
            JSONArray ja = new JSONArray(usrSetting);

            userSettings = new UserSettings(ja.getBoolean(0),
                    ja.getBoolean(1), ja.getBoolean(2), ja.getBoolean(3));
            // Refilled with the values just read, so that updateSettings overwrites a single
            // position of them and saves the whole array.
            settings = new JSONArray();
            settings.put(ja.getBoolean(0));
            settings.put(ja.getBoolean(1));
            settings.put(ja.getBoolean(2));
            settings.put(ja.getBoolean(3));


        } catch (JSONException e) {

            e.printStackTrace();
            // Any JSON failure falls back to all flags on, which never triggers either prompt. In
            // that case settings keeps the array from the previous call.
            userSettings = new UserSettings(true, true, true, true);

        }

        // Resets SipHome's got-balance flag on every attempt, including attempts that end in a
        // prompt or a failed number check.
        SipHome.setIsGotBalance(false);
        // Removes the formatting the text watcher added. For example, "(555) 123-4567" becomes
        // "5551234567", which is then checked by MTAUtils.isNumber.
        String n = PhoneNumberUtils.stripSeparators(toCall);

        if (!TextUtils.isEmpty(n) && MTAUtils.isNumber(n)) {
            // The field is cleared only for a number that passes the check, so an entry that fails
            // stays on screen for editing.
            number.getText().clear();

            final SipApi api = SipApi.getInstance();

            if (api != null && api.isOnline()) {

                // After the try and catch above, userSettings is set in both paths. The test
                // therefore comes down to whether 3G calling is off and the current connection is
                // "3G".
                if ((userSettings != null && !userSettings.isCallingOn3g())
                        && currentConnection.equalsIgnoreCase("3G")) {

                    // A final copy is needed because the button listener below reads it after this
                    // method has returned.
                    final String numberToCall = n;
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getActivity());
                    builder.setCancelable(true);
                    builder.setTitle("change setting to allow 3G calls in the application");
                    builder.setNegativeButton("Cancel",
                            new AlertDialog.OnClickListener() {

                                public void onClick(
                                        DialogInterface dialogInterface,
                                        int i) {
                                    System.out.println("Cancel");
                                    alert.dismiss();
                                }
                            });

                    builder.setPositiveButton("Ok",
                            new AlertDialog.OnClickListener() {

                                public void onClick(
                                        DialogInterface dialogInterface,
                                        int i) {
                                    System.out.println("Ok");
                                    // Index 1 is the calling-on-3G flag. It is saved before the
                                    // call is placed, so later calls over 3G no longer ask.
                                    updateSettings(1, true);

                                    api.makeCall(numberToCall);
                                    Intent call = new Intent(getActivity(),
                                            IncomingCallActivity.class);

                                    // Both SIP paths send the same NUMBER and OUTGOING_TYPE 0
                                    // extras. With SINGLE_TOP, an IncomingCallActivity already on
                                    // top of its task receives the intent instead of a new
                                    // instance being started.
                                    call.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    call.putExtra("NUMBER", numberToCall);
                                    call.putExtra("OUTGOING_TYPE", 0);
                                    startActivity(call);

                                }
                            });

                    alert = builder.create();
                    alert.show();
                    alert.setCancelable(true);
                    alert.setCanceledOnTouchOutside(true);
                } else if (api.isOnline()) {
                    api.makeCall(n);
                    Intent call = new Intent(getActivity(),
                            IncomingCallActivity.class);

                    call.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    call.putExtra("NUMBER", n);
                    call.putExtra("OUTGOING_TYPE", 0);
                    startActivity(call);

                }
            }

            else {
                // A final copy for the listener below, which runs after this method has returned.
                final String numberToCall = n;
                if (userSettings != null && userSettings.isCellularFallbak()) {
                    // ACTION_CALL dials at once without a confirmation screen, and it needs the
                    // CALL_PHONE permission.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + n));
                    startActivity(intent);

                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getActivity());
                    builder.setCancelable(true);
                    builder.setTitle("Change setting to Cellular Fallback in the application");
                    builder.setNegativeButton("Cancel",
                            new AlertDialog.OnClickListener() {

                                public void onClick(
                                        DialogInterface dialogInterface,
                                        int i) {
                                    System.out.println("Cancel");
                                    // Dismisses through its own argument, so the number is not
                                    // dialled and the fallback flag stays off.
                                    dialogInterface.dismiss();
                                }
                            });

                    builder.setPositiveButton("Ok",
                            new AlertDialog.OnClickListener() {

                                public void onClick(
                                        DialogInterface dialogInterface,
                                        int i) {
                                    System.out.println("Ok");
                                    // Index 2 is the cellular fallback flag. It is set to true and
                                    // saved, so later calls made while offline dial at once.
                                    updateSettings(2, true);
                                    Intent intent = new Intent(
                                            Intent.ACTION_CALL);
                                    intent.setData(Uri.parse("tel:"
                                            + numberToCall));
                                    startActivity(intent);

                                }
                            });

                    alert = builder.create();
                    alert.show();
                    alert.setCancelable(true);
                    alert.setCanceledOnTouchOutside(true);

                }
            }
        }
    }

    /**
     * Asks the user if they want to turn on wifi
     */
    public void enableWifiSettings() {
        // Builds a non-cancellable question whose title is a TextView with Linkify.ALL, so any
        // links in R.string.wifi_text can be tapped. Yes opens the system Wi-Fi settings, and No
        // only cancels the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        TextView lDialogTextView = new TextView(getActivity());
        lDialogTextView.setAutoLinkMask(Linkify.ALL);
        lDialogTextView.setPadding(10, 10, 10, 10);
        lDialogTextView.setText(getString(R.string.wifi_text));

        builder.setCustomTitle(lDialogTextView)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                startActivity(
                                        new Intent(
                                                Settings.ACTION_WIFI_SETTINGS));
                            }
                        }).setNeutralButton(getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog lDialog = builder.create();
        lDialog.show();
    }

    /**
     * Starts a new task on each call; any exception from creating or starting it is printed and no
     * dialog follows.
     */
    public void getAllPinsBalance() {
        try {
            GetAllPinsBalanceAsyncTask getBalanceTask = new GetAllPinsBalanceAsyncTask();
            getBalanceTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner, non-static task, so it can fill bal and call isAdded and showMultiplePinsAlert on
     * its fragment. It holds a reference to that fragment for as long as it runs.
     */
    @SuppressWarnings("unchecked")
    public class GetAllPinsBalanceAsyncTask extends
            AsyncTask<Void, Void, Boolean> {

        protected Boolean doInBackground(Void... params) {
            // bal is emptied first so that balances from an earlier run never show up for this
            // one.
            bal.clear();
            // The PINs come from LoginFragment.myAccountMap under "Pins" as a list of strings; the
            // cast is unchecked.
            List<String> pins = (List<String>) LoginFragment.myAccountMap
                    .get("Pins");

            // Requests run one after another, each on a new DefaultHttpClient, so the total time
            // grows with the number of PINs.
            for(String pin:pins){


                try {
                    HttpClient httpclient = new DefaultHttpClient();

                    HttpGet request = new HttpGet(
                            "https://rest.voipservice.example/talrenex/account/balance"
                                    + "?pin=" + pin);
                    // execute blocks this worker thread until a response arrives or the request
                    // fails. An exception skips only the current PIN, and the loop continues.
                    HttpResponse response = httpclient.execute(request);
                    int responceCode = response.getStatusLine()
                            .getStatusCode();
                    Log.i(TAG, "   GetAllPinsBalanceAsyncTask > "
                            + "getbalance response code:" + responceCode);
                    // Only 200 responses are kept, and the whole response body is stored as that
                    // PIN's balance text.
                    if (responceCode == 200) {

                        String responseString = EntityUtils.toString(response
                                .getEntity());

                        Log.i(TAG, "   GetAllPinsBalanceAsyncTask > " + "PIN: " + pin + "  Balance :"
                                + responseString);
                        bal.put(pin, responseString);

                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Error while getting balance:" + ex);
                    ex.printStackTrace();
                }

            }

            // Returns true even when every request failed; failures show only as missing entries
            // in bal.
            return true;
        }

        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(final Boolean done) {
            // Runs on the UI thread only after every request has finished, so the list shows all
            // balances that were fetched; nothing is shown once the user has left the screen.
            if (isAdded()) {
                showMultiplePinsAlert();
            }

        }

    }

    /**
     * Lists each PIN with its fetched balance as a radio button and asks for one to become active.
     * Set Active logs in again with that PIN's first DID, stores balance, active PIN and caller
     * id, and seeds default settings for the PIN. With no choice, it shows a toast instead.
     */
    @SuppressWarnings("unchecked")
    public void showMultiplePinsAlert() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(homeActivity);
        LayoutInflater factory = LayoutInflater.from(getActivity());
        View viewInfalte = factory.inflate(R.layout.multi_pin, null, false);
        final RadioGroup opts = (RadioGroup) viewInfalte
                .findViewById(R.id.rbshop);
        // Maps each PIN to its DIDs. The first DID of the chosen PIN becomes both the caller id
        // and the login name.
        final Map<String, List<String>> pinsDidMap = (Map<String, List<String>>) LoginFragment.myAccountMap
                .get("PINS_DIDS_MAP");
        final List<String> pins = (List<String>) LoginFragment.myAccountMap
                .get("Pins");
        int i = 0;
        for (String pin : pins) {
            RadioButton rdbtn = new RadioButton(getActivity());
            // Ids follow the order of pins, starting at 0. For example, with pins [A, B], choosing
            // B checks id 1 and pins.get(1) gives B back.
            rdbtn.setId(i);
            rdbtn.setText(pin + "    $" + bal.get(pin));
            opts.addView(rdbtn);
            i++;

        }

        builder.setTitle("Select pin");
        builder.setView(viewInfalte);

        builder.setNegativeButton("Cancel", new AlertDialog.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

            }
        });

        builder.setPositiveButton("set Active", new AlertDialog.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {
                // RadioGroup reports -1 when no button is checked.
                if (opts.getCheckedRadioButtonId() != -1) {
                    dialogInterface.dismiss();
                    Editor edit = mPref.edit();
                    String activePin = pins.get(opts.getCheckedRadioButtonId());
                    List<String> dids = pinsDidMap.get(activePin);
                    // Starts a new SipApi login for the chosen PIN before its preferences are
                    // written below.
                    updateMycallerId(dids.get(0));
                    SipHome.setCurBalance(bal.get(activePin));
                    edit.putString(
                            getString(R.string.pref_active_pin_balance),
                            bal.get(activePin));

                    // setUserSettingValues commits through its own editor before this one does. It
                    // writes default flags only when the PIN has none yet, so existing settings
                    // are kept.
                    setUserSettingValues(activePin);
                    edit.putString(
                            getString(R.string.pref_active_pin_key),
                            activePin);
                    edit.putString(
                            getString(R.string.pref_mycaller_id_key),
                            dids.get(0));
                    // One commit writes the balance, active PIN and caller id together. Until
                    // then, getString for the active PIN still returns the old value.
                    edit.commit();

                } else {
                    Toast.makeText(getActivity().getApplicationContext(),
                            "Must be select atleast one pin",
                            Toast.LENGTH_SHORT).show();

                }

            }
        });
        AlertDialog pinDialog = builder.create();

        pinDialog.show();
        pinDialog.setCancelable(false);
        pinDialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Stores the all-true default flags under the PIN as key the first time that PIN is seen. A
     * PIN that already has settings, or a null PIN, is left alone.
     */
    public void setUserSettingValues(String activepin) {
        Editor edit = mPref.edit();

        if (activepin != null && mPref.getString(activepin, null) == null) {
            Log.i(TAG, "set the defualt settings at first time login.");
            JSONArray j = new JSONArray();
            UserSettings userSettings = new UserSettings(true, true, true,
                    true);

            j.put(userSettings.isReceiveCalls());
            j.put(userSettings.isCallingOn3g());
            j.put(userSettings.isCellularFallbak());
            j.put(userSettings.isRememberLogin());
            edit.putString(activepin, j.toString());
            edit.commit();
        }
    }

    public void updateMycallerId(String myCallerId) {
        String userName = null;
        // The id is used as the user name only if it contains at least one digit. For example,
        // "15551234" is passed on, while "abc" leaves userName null.
        if (myCallerId.matches(".*\\d.*")) {
            userName = myCallerId;
        }

        // Takes the activity, unlike the no-argument getInstance used elsewhere in this class.
        // Nothing is sent when SipApi is null or no password is stored.
        SipApi api = SipApi.getInstance(homeActivity);
        String pwd = mPref.getString(getString(R.string.pref_passwd_key), null);
        if (api != null && pwd != null) {
            api.login(userName, pwd);
        }

    }

    /**
     * Update the connection on the UI. Call from other parts of the app once a
     * connection is switched.
     **/
    public static void updateConnection() {
        // signal is null until a view has been made, so calls before then do nothing.
        if (signal != null) {
            signal.setText(SipHome.getCurrCon());
        }
    }

    /**
     * Overwrites one index of settings and saves the whole array under the active PIN. Because
     * settings holds what placeCallWithOptions just read for that PIN, the other three flags keep
     * their values. For example, [true, false, true, true] with position 1 set to true becomes
     * [true, true, true, true].
     */
    private void updateSettings(int position, boolean ischecked) {
        try {

            String activepin = mPref.getString(
                    getString(R.string.pref_active_pin_key), null);
            // With no active PIN, or an empty one, nothing is written. A JSONException from put is
            // only printed.
            if (activepin != null && !activepin.isEmpty()) {
                settings.put(position, ischecked);
                editor.putString(activepin, settings.toString());
                editor.commit();
                android.util.Log.i("DialerFragment", "position: " + position
                        + "checked change: " + ischecked);
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }


    /**
     * Decodes button and header backgrounds to the sizes of their laid-out views, at a quality
     * chosen by the heap's memory class in MB. At 48 and above it uses decodeBitmap, from 32 to 47
     * decodeBitmapMedium, and below 32 decodeBitmapLow for the digit and header images. For
     * example, a memory class of 32 takes the medium branch.
     */
    @SuppressLint("NewApi")
    private void LoadBackgroundDrawables(View v) {
        ActivityManager am = (ActivityManager) getActivity().getSystemService(
                Context.ACTIVITY_SERVICE);
        // Only the value is used here. The branches compare it against 48 and 32, and the icon
        // buttons are decoded one quality tier above the digits in the lower two bands.
        int memoryClass = am.getMemoryClass();

        Log.v(TAG, "MemoryClass:" + memoryClass);

        StateListDrawable dialerdigits = new StateListDrawable();
        StateListDrawable dialerdigits1 = new StateListDrawable();
        StateListDrawable dialerdigits2 = new StateListDrawable();
        StateListDrawable dialerdigits3 = new StateListDrawable();
        StateListDrawable dialerdigits4 = new StateListDrawable();
        StateListDrawable dialerdigits5 = new StateListDrawable();
        StateListDrawable dialerdigits6 = new StateListDrawable();
        StateListDrawable dialerdigits7 = new StateListDrawable();
        StateListDrawable dialerdigits8 = new StateListDrawable();
        StateListDrawable dialerdigits9 = new StateListDrawable();
        StateListDrawable dialerdigitsstar = new StateListDrawable();
        StateListDrawable dialerdigitspound = new StateListDrawable();

        StateListDrawable contactsSelector = new StateListDrawable();
        StateListDrawable callselector = new StateListDrawable();
        StateListDrawable historyselector = new StateListDrawable();

        // One hover bitmap and one normal bitmap are shared by all twelve digit selectors, so each
        // is decoded only once and sized to the zero key.
        BitmapDrawable digitHoverBg;
        BitmapDrawable digitBg;

        if (memoryClass >= 48) {
            Log.v(TAG, "Heap size above 48MB make high quality images");
            digitHoverBg = MTAUtils.decodeBitmap(getResources(),
                    R.drawable.dialer_hover_bg, zero.getWidth(),
                    zero.getHeight());
            digitBg = MTAUtils.decodeBitmap(getResources(),
                    R.drawable.dialer_digit_bg, zero.getWidth(),
                    zero.getHeight());
            // From 48 MB up, the contacts, call and history icons use their full resources
            // unscaled, with no decoding to the view size.
            contactsSelector.addState(new int[]{android.R.attr.state_pressed},
                    getResources().getDrawable(R.drawable.contacts_img_hover));
            contactsSelector.addState(new int[]{},
                    getResources().getDrawable(R.drawable.contacts_img));
            callselector.addState(new int[]{android.R.attr.state_pressed},
                    getResources().getDrawable(R.drawable.call_btn_hover));
            callselector.addState(new int[]{}, getResources().getDrawable(
                    R.drawable.call_btn));
            historyselector.addState(new int[]{android.R.attr.state_pressed},
                    getResources().getDrawable(R.drawable.history_img_hover));
            historyselector.addState(new int[]{}, getResources().getDrawable(
                    R.drawable.history_img));
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

                rowheader.setBackground(MTAUtils.decodeBitmap(getResources(),
                        R.drawable.dialer_header_bg, rowheader.getWidth(),
                        rowheader.getHeight()));
                number.setBackground(MTAUtils.decodeBitmap(getResources(),
                        R.drawable.dialer_bg, number.getWidth(),
                        number.getHeight()));
                clear.setBackground(MTAUtils.decodeBitmap(getResources(),
                        R.drawable.clear_btn, clear.getWidth(),
                        clear.getHeight()));

            } else {

                rowheader.setBackgroundDrawable(MTAUtils.decodeBitmap(
                        getResources(), R.drawable.dialer_header_bg,
                        rowheader.getWidth(), rowheader.getHeight()));
                number.setBackgroundDrawable(MTAUtils.decodeBitmap(
                        getResources(), R.drawable.dialer_bg,
                        number.getWidth(), number.getHeight()));
                clear.setBackgroundDrawable(MTAUtils.decodeBitmap(
                        getResources(), R.drawable.clear_btn, clear.getWidth(),
                        clear.getHeight()));

            }

        } else if (memoryClass >= 32) {
            Log.v(TAG, "Heap size below 48MB make medium quality images");
            digitHoverBg = MTAUtils.decodeBitmapMedium(getResources(),
                    R.drawable.dialer_hover_bg, zero.getWidth(),
                    zero.getHeight());

            digitBg = MTAUtils.decodeBitmapMedium(getResources(),
                    R.drawable.dialer_digit_bg, zero.getWidth(),
                    zero.getHeight());
            // In this band the icons use decodeBitmap, at their own views' sizes.
            contactsSelector.addState(new int[]{android.R.attr.state_pressed},
                    MTAUtils.decodeBitmap(getResources(),
                            R.drawable.contacts_img_hover, contacts.getWidth(),
                            contacts.getHeight()));
            contactsSelector.addState(new int[]{}, MTAUtils.decodeBitmap(
                    getResources(), R.drawable.contacts_img,
                    contacts.getWidth(), contacts.getHeight()));
            callselector.addState(new int[]{android.R.attr.state_pressed},
                    MTAUtils.decodeBitmap(getResources(),
                            R.drawable.call_btn_hover, call.getWidth(),
                            call.getHeight()));
            callselector.addState(new int[]{},
                    MTAUtils.decodeBitmap(getResources(), R.drawable.call_btn,
                            call.getWidth(), call.getHeight()));
            historyselector.addState(new int[]{android.R.attr.state_pressed},
                    MTAUtils.decodeBitmap(getResources(),
                            R.drawable.history_img_hover, history.getWidth(),
                            history.getHeight()));
            historyselector
                    .addState(new int[]{},
                            MTAUtils.decodeBitmap(getResources(),
                                    R.drawable.history_img, history.getWidth(),
                                    history.getHeight()));
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                rowheader.setBackground(MTAUtils.decodeBitmapMedium(
                        getResources(), R.drawable.dialer_header_bg,
                        rowheader.getWidth(), rowheader.getHeight()));
                number.setBackground(MTAUtils.decodeBitmapMedium(getResources(),
                        R.drawable.dialer_bg, number.getWidth(),
                        number.getHeight()));
                clear.setBackground(MTAUtils.decodeBitmapMedium(getResources(),
                        R.drawable.clear_btn, clear.getWidth(),
                        clear.getHeight()));

            } else {

                rowheader.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(
                        getResources(), R.drawable.dialer_header_bg,
                        rowheader.getWidth(), rowheader.getHeight()));
                number.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(
                        getResources(), R.drawable.dialer_bg,
                        number.getWidth(), number.getHeight()));
                clear.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(
                        getResources(), R.drawable.clear_btn, clear.getWidth(),
                        clear.getHeight()));

            }

        } else {

            Log.v(TAG, "Heap size below 32MB  make low quality images");

            digitHoverBg = MTAUtils.decodeBitmapLow(getResources(),
                    R.drawable.dialer_hover_bg, zero.getWidth(),
                    zero.getHeight());
            digitBg = MTAUtils.decodeBitmapLow(getResources(),
                    R.drawable.dialer_digit_bg, zero.getWidth(),
                    zero.getHeight());
            // Below 32 MB the icons use decodeBitmapMedium, while the digits and header drop to
            // the low decoder.
            contactsSelector.addState(new int[]{android.R.attr.state_pressed},
                    MTAUtils.decodeBitmapMedium(getResources(),
                            R.drawable.contacts_img_hover, contacts.getWidth(),
                            contacts.getHeight()));
            contactsSelector.addState(new int[]{}, MTAUtils.decodeBitmapMedium(
                    getResources(), R.drawable.contacts_img,
                    contacts.getWidth(), contacts.getHeight()));
            callselector.addState(new int[]{android.R.attr.state_pressed},
                    MTAUtils.decodeBitmapMedium(getResources(),
                            R.drawable.call_btn_hover, call.getWidth(),
                            call.getHeight()));
            callselector.addState(new int[]{},
                    MTAUtils.decodeBitmapMedium(getResources(),
                            R.drawable.call_btn, call.getWidth(),
                            call.getHeight()));
            historyselector.addState(new int[]{android.R.attr.state_pressed},
                    MTAUtils.decodeBitmapMedium(getResources(),
                            R.drawable.history_img_hover, history.getWidth(),
                            history.getHeight()));
            historyselector.addState(new int[]{},
                    MTAUtils.decodeBitmapMedium(getResources(),
                            R.drawable.history_img, history.getWidth(),
                            history.getHeight()));
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                rowheader.setBackground(MTAUtils.decodeBitmapLow(getResources(),
                        R.drawable.dialer_header_bg, rowheader.getWidth(),
                        rowheader.getHeight()));
                number.setBackground(MTAUtils.decodeBitmapLow(getResources(),
                        R.drawable.dialer_bg, number.getWidth(),
                        number.getHeight()));
                clear.setBackground(MTAUtils.decodeBitmapLow(getResources(),
                        R.drawable.clear_btn, clear.getWidth(),
                        clear.getHeight()));

            } else {

                rowheader.setBackgroundDrawable(MTAUtils.decodeBitmapLow(
                        getResources(), R.drawable.dialer_header_bg,
                        rowheader.getWidth(), rowheader.getHeight()));
                number.setBackgroundDrawable(MTAUtils.decodeBitmapLow(
                        getResources(), R.drawable.dialer_bg,
                        number.getWidth(), number.getHeight()));
                clear.setBackgroundDrawable(MTAUtils.decodeBitmapLow(
                        getResources(), R.drawable.clear_btn, clear.getWidth(),
                        clear.getHeight()));
            }
        }

        // A StateListDrawable uses the first state set that matches. The pressed state must
        // therefore come before the empty set, which matches every state and acts as the fallback.
        dialerdigits
                .addState(new int[]{android.R.attr.state_pressed}, digitHoverBg);
        dialerdigits.addState(new int[]{}, digitBg);

        dialerdigits1.addState(new int[]{android.R.attr.state_pressed},
                digitHoverBg);
        dialerdigits1.addState(new int[]{}, digitBg);
        dialerdigits2.addState(new int[]{android.R.attr.state_pressed},
                digitHoverBg);
        dialerdigits2.addState(new int[]{}, digitBg);

        dialerdigits3.addState(new int[]{android.R.attr.state_pressed},
                digitHoverBg);
        dialerdigits3.addState(new int[]{}, digitBg);

        dialerdigits4.addState(new int[]{android.R.attr.state_pressed},
                digitHoverBg);
        dialerdigits4.addState(new int[]{}, digitBg);

        dialerdigits5.addState(new int[]{android.R.attr.state_pressed},
                digitHoverBg);
        dialerdigits5.addState(new int[]{}, digitBg);

        dialerdigits6.addState(new int[]{android.R.attr.state_pressed},
                digitHoverBg);
        dialerdigits6.addState(new int[]{}, digitBg);

        dialerdigits7.addState(new int[]{android.R.attr.state_pressed},
                digitHoverBg);
        dialerdigits7.addState(new int[]{}, digitBg);

        dialerdigits8.addState(new int[]{android.R.attr.state_pressed},
                digitHoverBg);
        dialerdigits8.addState(new int[]{}, digitBg);

        dialerdigits9.addState(new int[]{android.R.attr.state_pressed},
                digitHoverBg);
        dialerdigits9.addState(new int[]{}, digitBg);

        dialerdigitsstar.addState(new int[]{android.R.attr.state_pressed},
                digitHoverBg);
        dialerdigitsstar.addState(new int[]{}, digitBg);

        dialerdigitspound.addState(new int[]{android.R.attr.state_pressed},
                digitHoverBg);
        dialerdigitspound.addState(new int[]{}, digitBg);

        // setBackground exists from API 16, the first level above ICE_CREAM_SANDWICH_MR1; older
        // releases use setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

            zero.setBackground(dialerdigits);
            one.setBackground(dialerdigits1);
            two.setBackground(dialerdigits2);
            three.setBackground(dialerdigits3);
            four.setBackground(dialerdigits4);
            five.setBackground(dialerdigits5);
            six.setBackground(dialerdigits6);
            seven.setBackground(dialerdigits7);
            eight.setBackground(dialerdigits8);
            nine.setBackground(dialerdigits9);
            star.setBackground(dialerdigitsstar);
            hash.setBackground(dialerdigitspound);
            contacts.setBackground(contactsSelector);
            call.setBackground(callselector);
            history.setBackground(historyselector);
        } else {
            zero.setBackgroundDrawable(dialerdigits);
            one.setBackgroundDrawable(dialerdigits1);
            two.setBackgroundDrawable(dialerdigits2);
            three.setBackgroundDrawable(dialerdigits3);
            four.setBackgroundDrawable(dialerdigits4);
            five.setBackgroundDrawable(dialerdigits5);
            six.setBackgroundDrawable(dialerdigits6);
            seven.setBackgroundDrawable(dialerdigits7);
            eight.setBackgroundDrawable(dialerdigits8);
            nine.setBackgroundDrawable(dialerdigits9);
            star.setBackgroundDrawable(dialerdigitsstar);
            hash.setBackgroundDrawable(dialerdigitspound);
            contacts.setBackgroundDrawable(contactsSelector);
            call.setBackgroundDrawable(callselector);
            history.setBackgroundDrawable(historyselector);
        }

    }



    /**
     * Detaches the backgrounds set in onCreateView and LoadBackgroundDrawables, and drops drawable
     * callbacks and child views in unbindDrawables. It also frees the tone generator and hints a
     * garbage collection, so the decoded bitmaps can be reclaimed along with the view.
     */
    @SuppressLint("NewApi")
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        android.util.Log.v("DialerFragment",
                "Dialer onDestroy view called...");

        // The twelve digit keys plus call and clear. The contacts, history, header and number
        // views are cleared in the blocks below, where call and clear are handled a second time.
        ImageButton[] list = new ImageButton[]{zero, one, two, three,
                four, five, six, seven, eight, nine, star, hash, call,
                clear};
        for (ImageButton view : list) {
            if (view != null) {

                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    view.setBackground(null);

                } else {

                    view.setBackgroundDrawable(null);

                }
            }

        }
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            if (contacts != null) {
                contacts.setBackground(null);
            }
            if (call != null) {
                call.setBackground(null);
            }
            if (history != null) {
                history.setBackground(null);
            }
            if (rowheader != null) {


                rowheader.setBackground(null);
            }
            if (number != null) {


                number.setBackground(null);
            }
            if (clear != null) {


                clear.setBackground(null);
            }
        } else {
            if (contacts != null) {

                contacts.setBackgroundDrawable(null);
            }
            if (call != null) {

                call.setBackgroundDrawable(null);
            }
            if (history != null) {

                history.setBackgroundDrawable(null);
            }
            if (rowheader != null) {


                rowheader.setBackgroundDrawable(null);
            }
            if (number != null) {


                number.setBackgroundDrawable(null);
            }
            if (clear != null) {


                clear.setBackgroundDrawable(null);
            }
        }

        // Walks the whole view tree from the root, clearing background callbacks and removing
        // children.
        unbindDrawables(getView());
        // The tone generator made in onCreateView goes with the view.
        tone.release();

        // Only a hint to the runtime; collection may happen later or not at all.
        System.gc();
    }

    /**
     * Recursively clears each background's callback so that drawables no longer refer to their
     * views. It then removes the children of every ViewGroup except AdapterView, whose
     * removeAllViews throws UnsupportedOperationException. Any exception, including one from a
     * null view, is swallowed.
     */
    private void unbindDrawables(View view) {
        try {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if ((view instanceof ViewGroup) && !(view instanceof AdapterView<?>)) {
                // Children are visited first, and removeAllViews runs only after the loop, because
                // the loop reads children by index.
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        } catch (Exception ex) {
        }

    }
}
