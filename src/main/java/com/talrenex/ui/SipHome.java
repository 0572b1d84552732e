/*
 * Main screen of the app after login. Five tabs (dialer, messages, credit, referral, more) are
 * kept in step with a swipe pager that holds one fragment per tab, so a tab index and its page
 * index must always be equal. The activity listens for the SIP service's registration-status
 * broadcast, stores the connection type and status in static fields, and asks several fragments to
 * refresh through their static methods. The account balance is fetched over HTTP in the
 * background, cached in shared preferences and pushed to the dialer and credit screens. Logout,
 * account and settings are reached from the options menu.
 */
package com.talrenex.ui;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.talrenex.R;
import com.talrenex.api.service.UCServiceApi;
import com.talrenex.billing.utils.InAppHelper;
import com.talrenex.billing.utils.InAppResult;
import com.talrenex.listener.CustomViewPager;
import com.talrenex.ui.addcredit.AddCreditFragment;
import com.talrenex.ui.addcredit.AddCreditTab;
import com.talrenex.ui.addcredit.sendRecharge;
import com.talrenex.ui.dialpad.DialerFragment;
import com.talrenex.ui.messages.MessagesFragment;
import com.talrenex.ui.more.MoreFragmentTab;
import com.talrenex.ui.more.MyAccountFragment;
import com.talrenex.ui.more.SettingsFragment;
import com.talrenex.ui.referfriend.ReferFriendFragment;
import com.talrenex.ui.viewpager.LoginActivity;
import com.talrenex.ui.viewpager.LoginFragment;
import com.talrenex.utils.MTAConstants;
import com.talrenex.utils.MTAUtils;
import com.talrenex.utils.Networking;

import java.io.File;
import java.util.List;
import java.util.Vector;

import net.seldevan.mta.api.MtaStatus;
import net.seldevan.mta.api.SipApi;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SipHome extends FragmentActivity implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

    /**
     * Index of the messages tab, the second one added in initialiseTabHost. Entering it calls
     * MTAUtils.setNotified(true); any other tab sets it to false.
     */
    private final static int   MSG_TAB_ID                     = 1;
    /**
     * Index of the More tab, the fifth one added. Menu actions switch to it before placing a
     * fragment.
     */
    private static final int   MORE_TAB_ID                    = 4;
    public static final  String TAG                             = "SipHome";
    public static final     boolean USE_LIGHT_THEME              = false;
    public static InAppHelper mHelper;
    private TabHost           mTabHost;
    private PagerAdapter      mPagerAdapter;
    private CustomViewPager   mViewPager;
    ConnectivityManager                                connMgr;
    private ProgressDialog progressDialog;
    private sendRecharge mSendRecharge;
    private SharedPreferences.Editor editor;
    /**
     * These static fields outlive the activity. After one successful fetch isGotBalance stays
     * true, so later onCreate and onResume calls skip the request until clearAllStaticValues
     * resets it.
     */
    private static boolean isGotBalance = false;
    private static String curBalance = "0.00";
    private static String regStatus = "";
    private static String currCon = "";
    /**
     * Static preferences handle, assigned in onCreate or in clearAllStaticValues. The static
     * balance accessors need it to be set first.
     */
    private static SharedPreferences mPref;
    private static SipHome instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Makes this activity reachable through getInstance for code that holds no reference to
        // it.
        instance = this;


        setContentView(R.layout.main);
        mSendRecharge = new sendRecharge(this);
        initialiseTabHost(savedInstanceState);
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        // mPref must be set before the balance fetch below, which reads the active PIN from it.
        mPref = PreferenceManager.getDefaultSharedPreferences(this);
        editor = mPref.edit();


        // Unregistered in onDestroy. onResume may register it again.
        registerReceiver(broadcastRegistrationStatusReceiver, new IntentFilter("net.seldevan.mta.service.broadcast.registration_status"));

        // Fetches only when no balance has been obtained yet and WiFi or mobile is connected or
        // connecting. The PIN comes from the active-PIN preference.
        if(!isGotBalance && isNetworkEnabled()){
            getCurrentBalance(mPref.getString(getString(R.string.pref_active_pin_key), null));
        }




    }

    /**
     * Runs on each registration-status broadcast. It first records the connection type. Only if
     * the intent carries extras does it store REG_STATUS_KEY and refresh the dialer, credit and
     * settings views.
     */
    private BroadcastReceiver broadcastRegistrationStatusReceiver = new BroadcastReceiver() {
        public void onReceive(Context ctx, Intent intent) {
            Log.i(TAG, "broadcastRegistrationStatusReceived...");

            connMgr = (ConnectivityManager)
                    ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            // WiFi is checked first: if both networks are connected, currCon becomes "WiFi". If
            // neither is, currCon is the empty string.
            if (connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
                    && connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()) {
                setCurrCon("WiFi");
            } else if (connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
                    && connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                    .isConnectedOrConnecting()) {
                setCurrCon("3G");
            } else {
                setCurrCon("");
                }

            Bundle extras = intent.getExtras();

            if (extras != null) {
                String statusKey  = extras.getString("REG_STATUS_KEY");
                // If the key is missing this stores null, which getRegStatus then returns.
                regStatus=statusKey;
                DialerFragment.showIsRegistered();
                DialerFragment.updateBalance();

                AddCreditFragment.updateBalance();
                DialerFragment.updateConnection();
                SettingsFragment.updateView();
            }
                }
    };

    @Override
    public void onTabChanged(String tab) {
        // Every tab switch retries any pending recharge while a network is available. Failures are
        // ignored so that a tab change is never blocked.
        if (Networking.isNetworkAvailable(this)) {
            try {
                mSendRecharge.sendPendingReacharge();
            } catch (Exception e) {
            }

        }
        // The position is read from the TabHost, not from the argument, because callers pass an
        // empty tag.
        int pos = mTabHost.getCurrentTab();
        if (pos != MSG_TAB_ID) {

            MTAUtils.setNotified(false);

        } else {
            MTAUtils.setNotified(true);

            // This local variable shadows the activity's static instance field. It is null when
            // the messages fragment has not been created.
            MessagesFragment instance = MessagesFragment.getInstance();
            if (instance != null) {
                Log.i(TAG, " Message Fragment View Updated! ");
                instance.updateView();
            }

        }
        // The pager is built lazily on the first call, which comes from initialiseTabHost. After
        // that the tab index is simply copied to the page index.
        if (mViewPager == null) {
            intialiseViewPager();
            mViewPager.setCurrentItem(pos);
        } else {
            mViewPager.setCurrentItem(pos);
        }


    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Paging is switched off when the pager is idle or settling. The dragging state leaves it
        // unchanged.
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                mViewPager.setPagingEnabled(false);
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                mViewPager.setPagingEnabled(false);
                break;
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Mirrors a page change back to the tab bar. The positions line up because tabs and
        // fragments are added in the same order.
        mTabHost.setCurrentTab(position);

    }

    /*
    * Initialize the tabhost
    * */
    private void initialiseTabHost(Bundle args) {
        // setup() must run before any tab is added when the TabHost is obtained with findViewById.
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();

        AddTab(this, mTabHost, getTabSpec("", R.drawable.dialer));
        AddTab(this, mTabHost, getTabSpec("", R.drawable.messages));
        AddTab(this, mTabHost, getTabSpec("", R.drawable.add_credit));
        AddTab(this, mTabHost, getTabSpec("", R.drawable.refer_friend));
        AddTab(this, mTabHost, getTabSpec("", R.drawable.more));

        mTabHost.setOnTabChangedListener(this);
        // Calls the listener once by hand, so the pager is created and shows tab 0 at start.
        onTabChanged("");

    }

    /**
     * Every tab gets an empty tag and an empty title, so tabs differ only by icon and by index.
     */
    public TabHost.TabSpec getTabSpec(String tname, int drawable) {
        TabHost.TabSpec mTabSpec = mTabHost.newTabSpec(tname);
        // Inflated with attachToRoot false because the TabHost attaches the indicator itself.
        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, mTabHost.getTabWidget(), false);

        TextView title = (TextView) tabIndicator.findViewById(R.id.title);
        title.setText(tname);
        ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
        icon.setImageResource(drawable);
        mTabSpec.setIndicator(tabIndicator);
        return mTabSpec;
    }

    /**
     * Add a tab
     */
    private static void AddTab(SipHome activity, TabHost tabHost, TabHost.TabSpec tabSpec) {
        // Each tab gets its own factory. The real content lives in the pager fragments.
        tabSpec.setContent(activity.new TabFactory(activity));
        tabHost.addTab(tabSpec);
    }

    // Dummy content factory for tabs
    class TabFactory implements TabHost.TabContentFactory {

        private final Context mContext;

        public TabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            // An empty, zero-size view fills the TabHost content area, so only the pager shows tab
            // content.
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }

    }

    private void intialiseViewPager() {

        // The order must match the tabs in initialiseTabHost: index 0 is the dialer and index 4 is
        // More.
        List<Fragment> fragments = new Vector<Fragment>();

        fragments.add(Fragment.instantiate(this, DialerFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, MessagesFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, AddCreditTab.class.getName()));
        fragments.add(Fragment.instantiate(this, ReferFriendFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, MoreFragmentTab.class.getName()));

        mPagerAdapter  = new PagerAdapter(super.getSupportFragmentManager(), fragments);

        mViewPager = (CustomViewPager) findViewById(R.id.tabviewpager);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(this);
        // With five pages, a limit of 5 keeps every fragment alive once it is created, so pages
        // are not rebuilt when switching tabs.
        mViewPager.setOffscreenPageLimit(5);
    }


    /**
     * Replaces the shared static helper and returns it at once. Setup finishes later in its
     * listener, which only logs the outcome.
     */
    public static InAppHelper startSetUpInAppHelper(Context context) {
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new InAppHelper(context);

        mHelper.enableDebugLogging(false);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new InAppHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(InAppResult result) {
                if (!result.isSuccess()) {
                    Log.d(TAG, "Problem setting up in-app billing: " + result.getMessage());
                } else {
                    Log.d(TAG, "Setup successful.");
                }
            }
        });
        return mHelper;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10001 goes to the billing helper, which must already have been created
        // by startSetUpInAppHelper. Every result also reaches the superclass.
        if (requestCode == 10001) {
            // Pass on the activity result to the helper for handling
            mHelper.handleActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "network on SipHome: " + MTAUtils.getNetworkClass(getApplicationContext()));

        // Registers the status receiver again whenever the receiver reports that it is not
        // handling an ordered broadcast.
        if (!broadcastRegistrationStatusReceiver.isOrderedBroadcast()) {

            Log.i(TAG,"broadcast calling from onresume");
            registerReceiver(broadcastRegistrationStatusReceiver, new IntentFilter("net.seldevan.mta.service.broadcast.registration_status"));
        }
        if(!isGotBalance && isNetworkEnabled()){
            getCurrentBalance(mPref.getString(getString(R.string.pref_active_pin_key), null));
        }
        // When the in-memory account map is empty, rebuilds it from the JSON stored under
        // PREF_MY_ACCOUNT_DATA_KEY.
        if (LoginFragment.myAccountMap.size() == 0) {
            String jsonString = mPref.getString("PREF_MY_ACCOUNT_DATA_KEY", null);
            if (jsonString != null) {
                LoginFragment.myAccountMap = MTAUtils
                        .pushAccountsMapDetails(jsonString);

            }
        }

        SipApi api = SipApi.getInstance();
        // Starts the SIP service when no SipApi instance exists yet.
        if (api == null) {
            startService();
        }


    }


    /**
     * Returns true when WiFi is connected or connecting. Otherwise the mobile state decides, and
     * the result is false when neither network type exists on the device.
     */
    public boolean isNetworkEnabled()
    {
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);


        boolean isConnected = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
                && conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
        if(!isConnected && (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)!= null)) {
            isConnected = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
         }
        return isConnected;


    }

    /**
     * Starts a background fetch. Exceptions thrown while creating or starting the task are only
     * logged.
     */
    public void getCurrentBalance(String pin) {

        try {
            GetBalanceAsyncTask getBalanceTask = new GetBalanceAsyncTask();
            getBalanceTask.execute(pin);
        } catch (Exception e) {
            Log.e("Exception Get balance before/after call", "" + e);
            e.printStackTrace();
        }

    }

    /**
     * Fetches the balance for a PIN. doInBackground starts from the cached "TotalBalance" ("0.00"
     * if none) and replaces it only on HTTP 200. On any other code or on an exception, the cached
     * value is returned and isGotBalance stays false, so the next onResume tries again. Example:
     * the cache holds "4.50" and the server answers 503, so the screens keep showing "4.50".
     */
    public class GetBalanceAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String...args) {
            String responseString = mPref.getString("TotalBalance", "0.00");
            try{
                String pin = args[0];
                HttpClient httpclient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet("https://rest.service.example/talrenex/account/balance?pin=" + pin);
                //Execute and get the response.
                HttpResponse response = httpclient.execute(httpGet);
                int responceCode = response.getStatusLine().getStatusCode();
                Log.i(TAG, "GetBalanceAsyncTask > getbalance response code: " + responceCode);
                if(responceCode == 200){
                    responseString = EntityUtils.toString(response.getEntity());
                    curBalance = responseString;
                    // On success the body is stored under two keys: here under
                    // pref_active_pin_balance, and in onPostExecute under "TotalBalance".
                    editor.putString(getString(R.string.pref_active_pin_balance),curBalance).commit();
                    isGotBalance = true;
                }



            }
            catch (Exception e){
                Log.e(TAG, "Error while getting balance:" + e);
                e.printStackTrace();
            }
            return responseString;
        }
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread, which is why the static fragment refreshes
            // happen here and not in doInBackground.
            Log.i(TAG, "   GetBalanceAsyncTask.onPostExecute()  Balance :" + result);

                        curBalance = result;
                        setCurBalance(result);
                        DialerFragment.updateBalance();
                        AddCreditFragment.updateBalance();


        }


    }

    public static void setIsGotBalance(boolean flag){
        isGotBalance = flag;
    }
    /**
     * Commits synchronously, so getCurBalance sees the new value right away.
     */
    public static void setCurBalance(String bal){
        mPref.edit().putString("TotalBalance", bal).commit();
    }
    /**
     * Returns "0.0" when nothing has been stored under "TotalBalance".
     */
    public static String getCurBalance(){
        return mPref.getString("TotalBalance", "0.0");
    }

    public static String getRegStatus(){
        return regStatus;

    }
    public static void setRegStatus(String status){
        regStatus = status;

    }


    /**
     * Resets login state at logout. It removes the login-flag, account-data and SIP-server
     * preferences, empties the account map, and clears the balance and status fields so the next
     * session fetches the balance again. Because the method is static, it reassigns mPref from the
     * given context.
     */
    public static void clearAllStaticValues(Context context){

        mPref = PreferenceManager.getDefaultSharedPreferences(context);

        mPref.edit().remove("PREF_LOGIN_FLAG_KEY").commit();
        mPref.edit().remove("PREF_MY_ACCOUNT_DATA_KEY").commit();
        mPref.edit().remove("PREF_SIP_SERVER_KEY").commit();
        LoginFragment.myAccountMap.clear();
        curBalance = "0.0";
        regStatus ="";
        setIsGotBalance(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy called...");
        // Pairs with the registration in onCreate.
        unregisterReceiver(broadcastRegistrationStatusReceiver);
        MTAApp app = (MTAApp) getApplication();
        app.unloadBackground(MTAConstants.DIALOG_SCREEN_BG);
        System.gc();
    }

    /**
     * Starts UCServiceApi. LogoutAsyncTask stops it again.
     */
    private void startService() {
        Intent service = new Intent(this, UCServiceApi.class);
        startService(service);
    }

    /**
     * Performs the logout: ends the SIP session, cancels notifications,
     * stops the SIP service, clears the stored login data and returns
     * to the login screen.
     */

    private class LogoutAsyncTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread, so the progress dialog appears and the SIP
            // logout is requested before the background clean-up starts.
            progressDialog.show();
            SipApi api = SipApi.getInstance();
            if (api != null) {
                MtaStatus mtStatus = api.logout();
                Log.i(TAG, " onPreExecute LogoutAsyncTask " +mtStatus);
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Log.e(" ", " doInBackground ");
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            Intent service = new Intent(SipHome.this, UCServiceApi.class);
            getApplicationContext().stopService(service);
            // Clears the stored login data before LoginActivity is opened in onPostExecute.
            clearAllStaticValues(SipHome.this);

            try {
                // Errors while deleting the cache directory are ignored so that logout still
                // completes.
                File cache = getCacheDir();
                cache.delete();
            } catch (Exception e) {
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean headerCode) {
            Log.e("", " Header Code " + headerCode);
            progressDialog.dismiss();
            startActivity(new Intent(SipHome.this, LoginActivity.class));
            // Finishing removes this screen from the back stack, so Back on the login screen does
            // not return here.
            SipHome.this.finish();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_list, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.myacc:
                mTabHost.setCurrentTab(MORE_TAB_ID);
                // Called explicitly so the pager follows the tab even when More was already
                // selected and the TabHost fires no change.
                onTabChanged(""); 
                Fragment NewContent = new MyAccountFragment();
                //create transaction so the fragment can be inserted/replaced dynamically
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Puts the chosen fragment into the More tab's container. The "MR" back-stack
                // entry lets Back restore what was shown before.
                transaction.replace(R.id.myaccount, NewContent);
                transaction.addToBackStack("MR");
                transaction.commit();
                result = true;
                break;
            case R.id.myacc_settings:
                mTabHost.setCurrentTab(MORE_TAB_ID);
                onTabChanged("");
                NewContent = new SettingsFragment();
                //create transaction so the fragment can be inserted/replaced dynamically
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.myaccount, NewContent);
                transaction.addToBackStack("MR");
                transaction.commit();
                result = true;
                break;
            case R.id.acc_signout:
                // Logout runs asynchronously, and the activity finishes when it completes.
                new LogoutAsyncTask().execute();
                result = true;
                break;
        }
        return result;
    }//End of onOptionsItemSelected method

    /**
     * currCon is "WiFi", "3G" or empty, as set by the status receiver.
     */
    public static String getCurrCon(){
        return currCon;
    }
    public static void setCurrCon(String con){
        currCon = con;
    }
    /**
     * Public way to switch to the More tab while keeping the pager in step.
     */
    public void showMoreTab() {
        mTabHost.setCurrentTab(MORE_TAB_ID);
        onTabChanged("");         
    }

    /**
     * Returns null until the first onCreate has run.
     */
    public static SipHome getInstance() {
        if (instance == null) {
            return null;
        }
        return instance;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "network on SipHome: " + MTAUtils.getNetworkClass(getApplicationContext()));
    }

}
