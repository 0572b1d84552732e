/*
 * Builds an accordion-style FAQ screen of nine collapsible panels. Each panel opens or closes when
 * the user taps its header row or its button, and an arrow image shows its state. onCreateView
 * inflates the layout, caches every panel, header, button and arrow in fields, and registers the
 * fragment itself as the click listener for all of them and for a sign-up button. onClick forwards
 * every tap to hideOthers, which collapses everything through managePanelHiding and then reopens
 * the tapped panel only if it was closed, so at most one panel is open at a time. The sign-up
 * button instead opens the account-creation screen and finishes the hosting activity.
 */
package com.talrenex.ui.viewpager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrenex.R;
import com.talrenex.ui.CreateNewAccount;

public class FAQFragment extends Fragment implements View.OnClickListener {
	/**
	 * Collapsible answer bodies. Index N pairs with textN, btnN and vN, and hideOthers relies on
	 * that pairing.
	 */
	private LinearLayout panel1, panel2, panel3, panel4, panel5, panel6, panel7,
			panel8, panel9;
	/**
	 * Header rows used as tap targets; each shares the click handling of the button with the same
	 * index.
	 */
	private LinearLayout text1, text2, text3, text4, text5, text6, text7,
			text8, text9;
	private Button btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9;
	private Button signUp;
	/**
	 * Arrow indicators: right_arrow when the matching panel is collapsed, right_arrow_down when it
	 * is expanded.
	 */
	private ImageView v1, v2, v3, v4, v5, v6, v7, v8, v9;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (container == null) {
			// No container to attach to, so no view hierarchy is created
			return null;
		}

		// Passing false lets the container supply layout params while leaving the actual attach to
		// the fragment manager.
		View view = inflater.inflate(R.layout.faqs, container, false);

		// Every id must exist in R.layout.faqs; a failed lookup yields null and the
		// setOnClickListener calls below would throw.
		panel1 = (LinearLayout) view.findViewById(R.id.panel1);
		panel2 = (LinearLayout) view.findViewById(R.id.panel2);
		panel3 = (LinearLayout) view.findViewById(R.id.panel3);
		panel4 = (LinearLayout) view.findViewById(R.id.panel4);
		panel5 = (LinearLayout) view.findViewById(R.id.panel5);
		panel6 = (LinearLayout) view.findViewById(R.id.panel6);
		panel7 = (LinearLayout) view.findViewById(R.id.panel7);
		panel8 = (LinearLayout) view.findViewById(R.id.panel8);
		panel9 = (LinearLayout) view.findViewById(R.id.panel9);
		text1 = (LinearLayout) view.findViewById(R.id.text1);
		text2 = (LinearLayout) view.findViewById(R.id.text2);
		text3 = (LinearLayout) view.findViewById(R.id.text3);
		text4 = (LinearLayout) view.findViewById(R.id.text4);
		text5 = (LinearLayout) view.findViewById(R.id.text5);
		text6 = (LinearLayout) view.findViewById(R.id.text6);
		text7 = (LinearLayout) view.findViewById(R.id.text7);
		text8 = (LinearLayout) view.findViewById(R.id.text8);
		text9 = (LinearLayout) view.findViewById(R.id.text9);
		btn1 = (Button) view.findViewById(R.id.btn1);
		btn2 = (Button) view.findViewById(R.id.btn2);
		btn3 = (Button) view.findViewById(R.id.btn3);
		btn4 = (Button) view.findViewById(R.id.btn4);
		btn5 = (Button) view.findViewById(R.id.btn5);
		btn6 = (Button) view.findViewById(R.id.btn6);
		btn7 = (Button) view.findViewById(R.id.btn7);
		btn8 = (Button) view.findViewById(R.id.btn8);
		btn9 = (Button) view.findViewById(R.id.btn9);
		signUp = (Button) view.findViewById(R.id.faq_signup);
		v1 = (ImageView) view.findViewById(R.id.v1);
		v2 = (ImageView) view.findViewById(R.id.v2);
		v3 = (ImageView) view.findViewById(R.id.v3);
		v4 = (ImageView) view.findViewById(R.id.v4);
		v5 = (ImageView) view.findViewById(R.id.v5);
		v6 = (ImageView) view.findViewById(R.id.v6);
		v7 = (ImageView) view.findViewById(R.id.v7);
		v8 = (ImageView) view.findViewById(R.id.v8);
		v9 = (ImageView) view.findViewById(R.id.v9);

		// Header row and button of each item both route to this fragment's onClick, so either one
		// toggles the same panel.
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
		
		// The sign-up button shares the listener; hideOthers tells it apart by the id
		// R.id.faq_signup.
		signUp.setOnClickListener(this);

		return view;
	}

	/**
	 * Every registered view lands here, and its id alone decides which action hideOthers takes.
	 */
	public void onClick(View v) {

		hideOthers(v);
	}

	/**
	 * Toggles one panel exclusively. The panel's visibility is read before managePanelHiding
	 * collapses all nine, because afterwards every panel reads GONE and an open panel could never
	 * be closed. Example: panel3 open, tap btn3, so isVisible3 is VISIBLE, all collapse, and
	 * panel3 stays GONE with v3 at right_arrow. Tap btn3 again, so isVisible3 is GONE, and panel3
	 * becomes VISIBLE with v3 at right_arrow_down.
	 */
	private void hideOthers(View layoutView) {
		// Logs the raw numeric id of the tapped view under an empty tag.
		Log.i("", "" + layoutView.getId());
		switch (layoutView.getId()) {

		case R.id.text1:
		case R.id.btn1:
			int isVisible1 = panel1.getVisibility();
			// Resets all panels and arrows, including this one, so the following lines only need
			// to set the tapped item's state.
			managePanelHiding();
			// Any state other than VISIBLE, including INVISIBLE, counts as closed here and leads
			// to opening the panel.
			panel1.setVisibility(isVisible1 == View.VISIBLE ? View.GONE
					: View.VISIBLE);

			// The arrow choice mirrors the visibility choice: a panel that was VISIBLE is now
			// collapsed, so it gets the plain arrow.
			if (isVisible1 == View.VISIBLE) {
				v1.setBackgroundResource(R.drawable.right_arrow);
			} else {
				v1.setBackgroundResource(R.drawable.right_arrow_down);
			}
			break;
		case R.id.text2:
		case R.id.btn2:
			int isVisible2 = panel2.getVisibility();
			managePanelHiding();
			panel2.setVisibility(isVisible2 == View.VISIBLE ? View.GONE
					: View.VISIBLE);

			if (isVisible2 == View.VISIBLE) {
				v2.setBackgroundResource(R.drawable.right_arrow);
			} else {
				v2.setBackgroundResource(R.drawable.right_arrow_down);
			}
			break;
		case R.id.text3:
		case R.id.btn3:
			int isVisible3 = panel3.getVisibility();
			managePanelHiding();
			panel3.setVisibility(isVisible3 == View.VISIBLE ? View.GONE
					: View.VISIBLE);

			if (isVisible3 == View.VISIBLE) {
				v3.setBackgroundResource(R.drawable.right_arrow);
			} else {
				v3.setBackgroundResource(R.drawable.right_arrow_down);
			}
			break;
		case R.id.text4:
		case R.id.btn4:
			int isVisible4 = panel4.getVisibility();
			managePanelHiding();
			panel4.setVisibility(isVisible4 == View.VISIBLE ? View.GONE
					: View.VISIBLE);

			if (isVisible4 == View.VISIBLE) {
				v4.setBackgroundResource(R.drawable.right_arrow);
			} else {
				v4.setBackgroundResource(R.drawable.right_arrow_down);
			}
			break;
		case R.id.text5:
		case R.id.btn5:
			int isVisible5 = panel5.getVisibility();
			managePanelHiding();
			panel5.setVisibility(isVisible5 == View.VISIBLE ? View.GONE
					: View.VISIBLE);

			if (isVisible5 == View.VISIBLE) {
				v5.setBackgroundResource(R.drawable.right_arrow);
			} else {
				v5.setBackgroundResource(R.drawable.right_arrow_down);
			}
			break;
		case R.id.text6:
		case R.id.btn6:
			int isVisible6 = panel6.getVisibility();
			managePanelHiding();
			panel6.setVisibility(isVisible6 == View.VISIBLE ? View.GONE
					: View.VISIBLE);

			if (isVisible6 == View.VISIBLE) {
				v6.setBackgroundResource(R.drawable.right_arrow);
			} else {
				v6.setBackgroundResource(R.drawable.right_arrow_down);
			}
			break;
		case R.id.text7:
		case R.id.btn7:
			int isVisible7 = panel7.getVisibility();
			managePanelHiding();
			panel7.setVisibility(isVisible7 == View.VISIBLE ? View.GONE
					: View.VISIBLE);

			if (isVisible7 == View.VISIBLE) {
				v7.setBackgroundResource(R.drawable.right_arrow);
			} else {
				v7.setBackgroundResource(R.drawable.right_arrow_down);
			}
			break;
		case R.id.text8:
		case R.id.btn8:
			int isVisible8 = panel8.getVisibility();
			managePanelHiding();
			panel8.setVisibility(isVisible8 == View.VISIBLE ? View.GONE
					: View.VISIBLE);

			if (isVisible8 == View.VISIBLE) {
				v8.setBackgroundResource(R.drawable.right_arrow);
			} else {
				v8.setBackgroundResource(R.drawable.right_arrow_down);
			}
			break;
		case R.id.text9:
		case R.id.btn9:
			int isVisible9 = panel9.getVisibility();
			managePanelHiding();
			panel9.setVisibility(isVisible9 == View.VISIBLE ? View.GONE
					: View.VISIBLE);

			if (isVisible9 == View.VISIBLE) {
				v9.setBackgroundResource(R.drawable.right_arrow);
			} else {
				v9.setBackgroundResource(R.drawable.right_arrow_down);
			}
			break;
			
		// Finishing the host activity after starting CreateNewAccount removes this screen from the
		// back stack.
		case R.id.faq_signup:
			startActivity(new Intent(getActivity(), CreateNewAccount.class));
			getActivity().finish();
			break;
		// Reached only for a view registered with this listener whose id matches none of the cases
		// above; it is just logged.
		default:
			Log.e("Unknown menu item ", "HelpTalreNex");
			break;
		}
	}

	/**
	 * Collapses all nine panels and resets every arrow to right_arrow. The fields are null until
	 * onCreateView has run, so calling this earlier would throw.
	 */
	public void managePanelHiding() {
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
	
	
}
