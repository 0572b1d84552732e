/*
 * Shows the "More" menu: a list of buttons that open account, settings, rates, SMS rates, help and
 * license screens, plus crash-log upload and sign-out. onCreateView inflates the layout, wires
 * every button to onClick and registers a one-shot layout listener. That listener calls
 * setMoreFragmentDrawables once the views have real sizes, and onDestroyView clears those
 * backgrounds again. Sign-out clears static state in SipHome, then runs LogoutAsyncTask, which
 * ends by opening LoginActivity and finishing the host activity.
 */
package com.talrenex.ui.more;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrenex.R;
import com.talrenex.api.service.UCServiceApi;
import com.talrenex.ui.SipHome;
import com.talrenex.ui.viewpager.LoginActivity;
import com.talrenex.utils.MTAUtils;

import java.io.File;

import net.seldevan.mta.api.MtaStatus;
import net.seldevan.mta.api.SipApi;

public class MoreFragment extends Fragment implements View.OnClickListener
{
	private static final String TAG = "MoreFragment";
	/**
	 * Set in onAttach; sign-out uses it as the dialog context, the task's activity and the
	 * activity that is finished.
	 */
	public SipHome homeActivity;
	private Button my_acc_phone, settings, rates, help, user_license, signout,smsRates;
	private TextView version;
	/**
	 * Built anew on each sign-out and handed to LogoutAsyncTask, which shows and dismisses it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * refer_comn is assigned only in setMoreFragmentDrawables, so it stays null until the first
	 * layout pass; onDestroyView checks for that.
	 */
	private LinearLayout bg, refer_comn;
	private Button  sendCrashReport;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = null;
		Log.i(TAG, "onCreateView");
		// With no container the fragment is not placed in a view, so it returns no UI and none of
		// the fields below get assigned.
		if (container == null)
		{
			return null;
		}
		v = inflater.inflate(R.layout.more, container, false);

		my_acc_phone = (Button) v.findViewById(R.id.my_acc_phone);
		settings = (Button) v.findViewById(R.id.settings);
		rates = (Button) v.findViewById(R.id.rates);
		help = (Button) v.findViewById(R.id.help);
		user_license = (Button) v.findViewById(R.id.user_license);
		signout = (Button) v.findViewById(R.id.signout_more);
		version = (TextView) v.findViewById(R.id.version);
		smsRates = (Button) v.findViewById(R.id.smsrates);
		bg = (LinearLayout) v.findViewById(R.id.moreview);
		// background images are decoded once the layout has its size
		ViewTreeObserver vto = bg.getViewTreeObserver();
		final View view = v;
		// The listener removes itself on its first call, so images are decoded once per created
		// view, at the size the layout gave bg and the other views.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
        		public void onGlobalLayout()
				{
					// removeOnGlobalLayoutListener exists from API 16, one above
					// ICE_CREAM_SANDWICH_MR1; older devices use the deprecated name.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
					{
						bg.getViewTreeObserver().removeOnGlobalLayoutListener(
								this);
					} else
					{
						bg.getViewTreeObserver().removeGlobalOnLayoutListener(
								this);
					}
					Log.i(TAG,
							"screen w:" + bg.getWidth() + " screen h:"
									+ bg.getHeight());
					setMoreFragmentDrawables(view);
				}

			});

		sendCrashReport = (Button) v.findViewById(R.id.send_crash_report);
		
		try
		{
			// The version name comes from the installed package info; if the lookup throws, the
			// TextView keeps whatever the layout gives it.
			version.setText(" MyTravelApp Version - " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		my_acc_phone.setOnClickListener(this);
		settings.setOnClickListener(this);
		rates.setOnClickListener(this);
		help.setOnClickListener(this);
		user_license.setOnClickListener(this);
		signout.setOnClickListener(this);
		smsRates.setOnClickListener(this);
		sendCrashReport.setOnClickListener(this);
		return v;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// A host that is not a SipHome fails here at attach time rather than later during
			// sign-out.
			homeActivity = (SipHome) activity;
		} catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
		case R.id.signout_more:
			// Static values are cleared before the logout task starts.
			SipHome.clearAllStaticValues(getActivity());

			signOut();
			break;
		case R.id.my_acc_phone:
			// Each menu entry replaces the same R.id.myaccount container and is pushed on the back
			// stack under "MAF", so Back returns to this menu.
			Fragment f = new MyAccountFragment();
			FragmentTransaction t = getFragmentManager().beginTransaction();
			t.replace(R.id.myaccount, f);
			t.addToBackStack("MAF");
			t.commit();
			break;
		case R.id.settings:
			f = new SettingsFragment();
			t = getFragmentManager().beginTransaction();
			t.replace(R.id.myaccount, f);
			t.addToBackStack("MAF");
			t.commit();
			break;
		case R.id.rates:
			f = new RatesFragment();
			t = getFragmentManager().beginTransaction();
			t.replace(R.id.myaccount, f);
			t.addToBackStack("MAF");
			t.commit();
			break;
		case R.id.smsrates:
			f = new SmsRatesFragment();
			t = getFragmentManager().beginTransaction();
			t.replace(R.id.myaccount, f);
			t.addToBackStack("MAF");
			t.commit();
			break;
		case R.id.help:
			f = new HelpFragment();
			t = getFragmentManager().beginTransaction();
			t.replace(R.id.myaccount, f);
			t.addToBackStack("MAF");
			t.commit();
			break;
		case R.id.user_license:
			f = new UserLicenseAgreementFragment();
			t = getFragmentManager().beginTransaction();
			t.replace(R.id.myaccount, f);
			t.addToBackStack("MAF");
			t.commit();
			break;
		case R.id.send_crash_report:
			// A null file means the logs could not be gathered; only then the toast is shown and
			// nothing is uploaded.
			File file = MTAUtils.extractLogToFile(getActivity().getApplicationContext());
			if(null != file)
			{
				MTAUtils.UpLoadFileAsync upLoadAsync = new MTAUtils.UpLoadFileAsync(getActivity());
				upLoadAsync.execute(file,file);
			}
			else
			{
				Toast.makeText(getActivity(), "Could not collect the logs.", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	private void signOut()
	{
		// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it after
		// the work is done.
		progressDialog = new ProgressDialog(homeActivity);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Signing out...");
		new LogoutAsyncTask(homeActivity, progressDialog).execute();
	}

	/**
	 * Runs logout in three steps: UI-thread setup, background cleanup, then UI-thread navigation
	 * to login.
	 */
	private class LogoutAsyncTask extends AsyncTask<Void, Void, Void>
	{

		SipHome activity;
		ProgressDialog dialog;
		public LogoutAsyncTask(SipHome sipHomectivity, ProgressDialog progress)
		{
			activity = sipHomectivity;
			dialog = progress;
		}

		@Override
		protected void onPreExecute()
		{
			// onPreExecute runs on the UI thread before doInBackground; SipApi logout is only
			// attempted when an instance exists, and its status is only logged.
			dialog.show();
			SipApi api = SipApi.getInstance();
			if (api != null)
			{
				MtaStatus status = api.logout();
				Log.i(TAG, " onPreExecute LogoutAsyncTask "+status);
			}
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			Log.e(TAG, " doInBackground ");
			// Cancels all notifications posted by this app and stops the UCServiceApi service
			// before the cache directory is handled.
			NotificationManager notificationManager = (NotificationManager) activity
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
			
			Intent service = new Intent(activity, UCServiceApi.class);
			activity.stopService(service);
			try
			{
				// Any exception while deleting the cache directory is swallowed so the task still
				// reaches onPostExecute.
				File dir = getActivity().getCacheDir();
				dir.delete();
			} catch (Exception e)
			{
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void headerCode)
		{
			Log.e(TAG, " Header Code " + headerCode);
			// Login is started and the home activity finished, so Back from the login screen does
			// not return to the signed-in home.
			dialog.dismiss();
			
			startActivity(new Intent(homeActivity,LoginActivity.class));
			homeActivity.finish();
		}
	}

	/**
	 * Called from the layout listener, after bg, refer_comn and signout have been measured, and
	 * picks a decoder by the app's heap limit.
	 */
	private void setMoreFragmentDrawables(View v)
	{

		refer_comn = (LinearLayout) v.findViewById(R.id.more_comn_header);
		ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		// getMemoryClass gives the per-app heap limit in megabytes. For example, 64 selects
		// decodeBitmap, 40 selects decodeBitmapMedium and 24 selects decodeBitmapLow; each one
		// gets the target view's width and height.
		int memoryClass = am.getMemoryClass();
		Log.v(TAG, "MemoryClass:" + memoryClass);
		if (memoryClass >= 48)
		{
			Log.v(TAG,"Heap size above 48MB make high quality images");

			// setBackground is API 16+; the deprecated setBackgroundDrawable covers older releases
			// with the same images.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			{
				bg.setBackground(MTAUtils.decodeBitmap(getResources(),
						R.drawable.bg, bg.getWidth(), bg.getHeight()));
				refer_comn.setBackground(MTAUtils.decodeBitmap(getResources(),
						R.drawable.comn_trans_header, refer_comn.getWidth(),
						refer_comn.getHeight()));
				signout.setBackground(MTAUtils.decodeBitmap(getResources(),
						R.drawable.signout, signout.getWidth(),
						signout.getHeight()));
			} else
			{
				bg.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(),
						R.drawable.bg, bg.getWidth(), bg.getHeight()));
				refer_comn.setBackgroundDrawable(MTAUtils.decodeBitmap(
						getResources(), R.drawable.comn_trans_header,
						refer_comn.getWidth(), refer_comn.getHeight()));
				signout.setBackgroundDrawable(MTAUtils.decodeBitmap(
						getResources(), R.drawable.signout, signout.getWidth(),
						signout.getHeight()));
			}
		} else if (memoryClass >= 32)
		{
			Log.v(TAG,"Heap size below 48MB make medium quality images");

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			{
				bg.setBackground(MTAUtils.decodeBitmapMedium(getResources(),
						R.drawable.bg, bg.getWidth(), bg.getHeight()));
				refer_comn.setBackground(MTAUtils.decodeBitmapMedium(
						getResources(), R.drawable.comn_trans_header,
						refer_comn.getWidth(), refer_comn.getHeight()));
				signout.setBackground(MTAUtils.decodeBitmapMedium(
						getResources(), R.drawable.signout, signout.getWidth(),
						signout.getHeight()));
			} else
			{
				bg.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(
						getResources(), R.drawable.bg, bg.getWidth(),
						bg.getHeight()));
				refer_comn.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(
						getResources(), R.drawable.comn_trans_header,
						refer_comn.getWidth(), refer_comn.getHeight()));
				signout.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(
						getResources(), R.drawable.signout, signout.getWidth(),
						signout.getHeight()));
			}
		} else
		{
			Log.v(TAG,"Heap size below 32MB  make low quality images");

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			{
				bg.setBackground(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.bg, bg.getWidth(), bg.getHeight()));
				refer_comn.setBackground(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.comn_trans_header, refer_comn.getWidth(),
						refer_comn.getHeight()));
				signout.setBackground(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.signout, signout.getWidth(),
						signout.getHeight()));
			} else
			{
				bg.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(),
						R.drawable.bg, bg.getWidth(), bg.getHeight()));
				refer_comn.setBackgroundDrawable(MTAUtils.decodeBitmapLow(
						getResources(), R.drawable.comn_trans_header,
						refer_comn.getWidth(), refer_comn.getHeight()));
				signout.setBackgroundDrawable(MTAUtils.decodeBitmapLow(
						getResources(), R.drawable.signout, signout.getWidth(),
						signout.getHeight()));
			}
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		Log.i(TAG, "More ondestroy view called...");
		// Clearing the three backgrounds drops this view's references to the decoded images; the
		// null checks cover a view that was never laid out, where refer_comn was not set.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		{
			if (bg != null)
				bg.setBackground(null);
			if (refer_comn != null)
				refer_comn.setBackground(null);
			if (signout != null)
				signout.setBackground(null);
		} else
		{
			if (bg != null)
				bg.setBackgroundDrawable(null);
			if (refer_comn != null)
				refer_comn.setBackgroundDrawable(null);
			if (signout != null)
				signout.setBackgroundDrawable(null);
		}
		// Only requests a collection so the dropped images can be reclaimed sooner.
		System.gc();
	}

}
