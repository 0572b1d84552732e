/*
 * Lets the user refer the app to friends: it fills a blind-copy address field, then sends the
 * addresses to a referral endpoint and opens an email chooser with an invitation message. onCreate
 * binds the views, loads the stored customer id and any handed-over addresses, and wires the
 * buttons. The send button leads to sendEmail, which splits the addresses, starts the SendEmails
 * background POST and launches the chooser. Its result comes back through onActivityResult, which
 * closes the screen. The background images are decoded after the first layout pass, at a quality
 * chosen by the device's heap size.
 */
package com.talrenex.ui.referfriend;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrenex.R;
import com.talrenex.utils.MTAUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendActivity extends Activity {
    public final String TAG = RecommendActivity.class.getSimpleName();
    private LinearLayout bg;
    private Button cancel, send;
    private EditText toAddr, fromAddr, ccAddr, bccAddr, subjectTo;
    private TextView mainSubject;
    private ScrollView scroll;
    private SharedPreferences.Editor edit;
    private SharedPreferences mPref;
    private JSONArray arrayOfEmails;
    private List<String> emailsList = new ArrayList<String>();
    private static final String PACKAGE_NAME = "com.talrenex";
    /**
     * Static, so it is shared by every instance of this activity and overwritten on each onCreate;
     * an empty value suppresses the background POST in sendEmail.
     */
    private static String REFER_CUST_ID = "";
    String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mytravelapp);

        bg = (LinearLayout) findViewById(R.id.recomend_bg);
        cancel = (Button) findViewById(R.id.calcel_btn);

        send = (Button) findViewById(R.id.send_btn);

        // View sizes are zero until layout has run, so decoding waits for the first global layout,
        // when bg and the other views have real widths and heights.
        ViewTreeObserver vto = bg.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself before doing any work, so the decode runs once per
                // onCreate rather than on every later layout. removeOnGlobalLayoutListener exists
                // from API 16; older releases only have removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    bg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    bg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                Log.i(TAG, "screen w:" + bg.getWidth() + " screen h:" + bg.getHeight());
                setRecomendBackgroundDrawables();
            }
        });

        // emailsList is an instance field that splitStringToArray appends to, so it is emptied
        // here and again in onResume.
        emailsList.clear();

        mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        edit = mPref.edit();
        mainSubject = (TextView) findViewById(R.id.main_subject);
        toAddr = (EditText) findViewById(R.id.to_addr);
        ccAddr = (EditText) findViewById(R.id.cc_addr);
        bccAddr = (EditText) findViewById(R.id.bcc_addr);
        fromAddr = (EditText) findViewById(R.id.from_addr);
        subjectTo = (EditText) findViewById(R.id.subject_to);
        scroll = (ScrollView) findViewById(R.id.scroll);
        // A stored value of 0 is treated as no customer id, since it is also the default returned
        // when the key is absent.
        int custId = mPref.getInt(getString(R.string.cust_id), 0);
        // Only a nonzero stored id is used; without one REFER_CUST_ID is empty, not an earlier id.
        if (custId != 0) {
            REFER_CUST_ID = custId + "";
        } else {
            REFER_CUST_ID = "";
        }

        // Addresses left under the toaddress key are moved into the BCC field. The key is then
        // reset to "" with a synchronous commit, so they prefill this screen only once.
        String allAddr = mPref.getString(getString(R.string.toaddress), "");
        bccAddr.setText(allAddr);
        edit.putString(getString(R.string.toaddress), "");
        edit.commit();
        // callerId defaults to null; string concatenation then inserts the text "null" into the
        // message rather than throwing.
        String callerId = mPref.getString(getString(R.string.pref_mycaller_id_key), null);
        mainSubject.setText(Html.fromHtml(getString(R.string.recommendtxt) + getString(R.string.numberis) + callerId
                + getString(R.string.recommendtxt1)));

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String bccAddress = bccAddr.getText().toString();
                System.out.println("Send Mail " + bccAddress);
                // Only the BCC field is checked. Input of just spaces counts as empty and shows
                // the toast instead of sending.
                if (!bccAddress.trim().equalsIgnoreCase("")) {
                    sendEmail(bccAddress);
                } else {
                    Toast.makeText(getApplicationContext(), "Please enter atleast one email address..", Toast.LENGTH_LONG)
                            .show();
                }
            }
        });

        scroll.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the scroll view hides the soft keyboard. The token of toAddr is the
                // token of the whole window, so this works whichever field has focus.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(toAddr.getWindowToken(), 0);
                // Returning false leaves the event unconsumed, so the ScrollView still scrolls.
                return false;
            }

        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        emailsList.clear();
    }

    /**
     * Does two independent things with the same address list: a background POST of the list, and
     * an email chooser whose BCC holds the list. The chooser opens even when the POST is skipped.
     */
    public void sendEmail(String addrs) {
        String subject = subjectTo.getText().toString();

        // emails is the shared emailsList, so the JSON array and the BCC extra hold every address
        // added since the last clear.
        List<String> emails = splitStringToArray(addrs);
        arrayOfEmails = new JSONArray(emails);

        SendEmails jsonEmail = new SendEmails();
        // The POST is skipped when there is no customer id or no address. Because split always
        // yields at least one element for non-empty input, the length test only matters when the
        // list stays empty.
        if (REFER_CUST_ID.isEmpty() || arrayOfEmails.length() == 0) {
            Log.i(" REFER Cust Id :", REFER_CUST_ID + "");

        } else {
            Log.i(" REFER Cust Id Not null :", REFER_CUST_ID + "");
            // Arguments are positional: params[0] is the customer id and params[1] is the address
            // array already serialised to JSON text.
            jsonEmail.execute(REFER_CUST_ID, arrayOfEmails.toString());
        }
        System.out.println("arrayOfEmails" + arrayOfEmails);

        System.out.println(addrs);
        String url1 = "http://rest.refer-service.example/admin/qrcode.do?id=9997";
        String url = "<a href =" + url1 + ">Click here to get started</a>";
        String callerId = mPref.getString(getString(R.string.pref_mycaller_id_key), null);

        String text = getString(R.string.recommendtxt) + "<br/>" + getString(R.string.numberis) + callerId + "<br/>"
                + getString(R.string.recommendtxt1);
        String cc = ccAddr.getText().toString();
        String bcc = bccAddr.getText().toString();
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // EXTRA_BCC takes a String array, hence the conversion from the list.
        emailIntent.putExtra(Intent.EXTRA_BCC, emails.toArray(new String[emails.size()]));
        emailIntent.setType("text/html");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The body is the same text as the on-screen subject line, with <br/> breaks added and the
        // link appended. Html.fromHtml turns it into styled text so the link survives as a
        // clickable span.
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text + "<br/><br/>" + url));

        // Request code 0. Whatever the chooser returns, onActivityResult finishes this activity.
        startActivityForResult(Intent.createChooser(emailIntent, "Send mail..."), 0);
    }

    /**
     * Posts the referral on a worker thread so the network call stays off the UI thread; no
     * onPostExecute is defined, so the Boolean result is not used.
     */
    private class SendEmails extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {

            try {

                HttpParams httpParameters = new BasicHttpParams();
                JSONObject json = new JSONObject();

                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost("https://rest.refer-service.example/talrenex/account/referemails");
                json.put("refCustId", params[0]);
                json.put("emails", params[1]);

                httpPost.addHeader("content-type", "application/json");
                httpPost.setEntity(new StringEntity(json.toString()));
                // The response is not read. Any exception, network or JSON, is printed and
                // swallowed, and the method still returns true.
                httpclient.execute(httpPost);
                Log.i("response : ", json + "");
                System.out.println("Json :" + json.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    /**
     * Appends to the shared emailsList and returns that same list, not a new one.
     */
    private List<String> splitStringToArray(String addrs) {

        String[] splitArray = addrs.split(" ?,");
        for (int i = 0; i < splitArray.length; i++) {
            System.out.println("Email : " + splitArray[i]);
            emailsList.add(splitArray[i]);
        }

        return emailsList;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first; clearing the field afterwards only
        // empties the view.
        super.onBackPressed();

        if (bccAddr != null) {

            bccAddr.setText("");

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Closes the screen after the chooser returns, for any request or result code, including a
        // cancel.
        finish();
    }

    // Picks the image quality for the backgrounds by the device's heap size.
    private void setRecomendBackgroundDrawables() {
        // getMemoryClass gives the per-app heap limit in megabytes, which picks the decode tier.
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        int memoryClass = am.getMemoryClass();
        Log.v(TAG, "MemoryClass:" + memoryClass);
        RelativeLayout comn_header = (RelativeLayout) findViewById(R.id.recomend_comn_header);
        LinearLayout comn_footer = (LinearLayout) findViewById(R.id.recmnd_footer);
        // Tiers by heap: 64 MB uses decodeBitmap, 32 or 40 MB use decodeBitmapMedium, and 24 MB
        // uses decodeBitmapLow. Each call gets the drawable id and the target view's measured
        // width and height.
        if (memoryClass >= 48) {
            Log.v(TAG, "Heap size above 48MB make high quality images");
            // setBackground exists from API 16; older devices need setBackgroundDrawable. The same
            // check is repeated in each tier.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                bg.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.bg, bg.getWidth(), bg.getHeight()));
                comn_header.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.comn_trans_header,
                        comn_header.getWidth(), comn_header.getHeight()));
                comn_footer.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.footer, comn_footer.getWidth(),
                        comn_footer.getHeight()));
                cancel.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.edit, cancel.getWidth(), cancel.getHeight()));
                send.setBackground(MTAUtils.decodeBitmap(getResources(), R.drawable.next, send.getWidth(), send.getHeight()));
            } else {
                bg.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.bg, bg.getWidth(), bg.getHeight()));
                comn_header.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.comn_trans_header,
                        comn_header.getWidth(), comn_header.getHeight()));
                comn_footer.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.footer, comn_footer.getWidth(),
                        comn_footer.getHeight()));
                cancel.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.edit, cancel.getWidth(),
                        cancel.getHeight()));
                send.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(), R.drawable.next, send.getWidth(), send.getHeight()));
            }

        } else if (memoryClass >= 32) {
            Log.v(TAG, "Heap size below 48MB make medium quality images");
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                bg.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.bg, bg.getWidth(), bg.getHeight()));
                comn_header.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.comn_trans_header,
                        comn_header.getWidth(), comn_header.getHeight()));
                comn_footer.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.footer, comn_footer.getWidth(),
                        comn_footer.getHeight()));
                cancel.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.edit, cancel.getWidth(),
                        cancel.getHeight()));
                send.setBackground(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.next, send.getWidth(), send.getHeight()));
            } else {
                bg.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.bg, bg.getWidth(), bg.getHeight()));
                comn_header.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.comn_trans_header,
                        comn_header.getWidth(), comn_header.getHeight()));
                comn_footer.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.footer, comn_footer.getWidth(),
                        comn_footer.getHeight()));
                cancel.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.edit, cancel.getWidth(),
                        cancel.getHeight()));
                send.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(), R.drawable.next, send.getWidth(),
                        send.getHeight()));
            }

        } else {
            Log.v(TAG, "Heap size below 32MB  make low quality images");
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                bg.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.bg, bg.getWidth(), bg.getHeight()));
                comn_header.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.comn_trans_header,
                        comn_header.getWidth(), comn_header.getHeight()));
                comn_footer.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.footer, comn_footer.getWidth(),
                        comn_footer.getHeight()));
                cancel.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.edit, cancel.getWidth(), cancel.getHeight()));
                send.setBackground(MTAUtils.decodeBitmapLow(getResources(), R.drawable.next, send.getWidth(), send.getHeight()));
            } else {
                bg.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.bg, bg.getWidth(), bg.getHeight()));
                comn_header.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.comn_trans_header,
                        comn_header.getWidth(), comn_header.getHeight()));
                comn_footer.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.footer, comn_footer.getWidth(),
                        comn_footer.getHeight()));
                cancel.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.edit, cancel.getWidth(),
                        cancel.getHeight()));
                send.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(), R.drawable.next, send.getWidth(), send.getHeight()));
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Only delegates to the framework; the activity holds nothing of its own to release here.
        super.onDestroy();
    }

}
