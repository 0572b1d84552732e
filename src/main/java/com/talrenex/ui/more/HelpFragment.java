/*
 * Builds a help screen of nine collapsible sections, each with a title row, a button, an arrow
 * image and a body panel, and makes sure that at most one body is open at a time. onCreateView
 * inflates the layout, stores every view in fields and registers this fragment as the click
 * listener for all eighteen title rows and buttons. Each click runs through hideOthers, which
 * closes every section with managePanelHiding and then reopens the clicked one if it was closed
 * before. The backgrounds are decoded after the first layout pass, at a quality chosen from the
 * heap limit. onDestroyView walks the view tree to release those drawables.
 */
package com.talrenex.ui.more;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrenex.R;
import com.talrenex.utils.MTAUtils;

public class HelpFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Only setHelpFragmentDrawables logs under this tag; hideOthers logs with an empty tag or a
	 * literal one.
	 */
	private final String TAG = HelpFragment.class.getSimpleName();
	/**
	 * Body panels, shown or hidden by hideOthers; panelN belongs to textN, btnN and vN with the
	 * same number.
	 */
	private LinearLayout panel1, panel2, panel3, panel4, panel5, panel6, panel7, panel8, panel9;
	/**
	 * Title rows that toggle the panel with the same number; bg is the help root, whose first
	 * layout triggers the background decoding.
	 */
	private LinearLayout text1, text2, text3, text4, text5, text6, text7, text8, text9,bg;
	/**
	 * A second trigger for each section: btnN and textN run the same switch branch body.
	 */
	private Button btn1,btn2,btn3,btn4,btn5,btn6,btn7,btn8,btn9;	
	private Button back;
	/**
	 * Arrow images for each section: right_arrow while closed, right_arrow_down while open.
	 */
	private ImageView v1,v2,v3,v4,v5,v6,v7,v8,v9;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Stays unset and null is returned when there is no container, so no view, fields or
		// listeners exist in that case.
		int fileId;
		
		if(null != container)
			fileId = R.layout.helpactivity;
		else
			return null;
		
		// Reuses the container parameter to hold the inflated root; attachToRoot is false because
		// the fragment manager adds the returned view itself.
		container = (ViewGroup) inflater.inflate(fileId, container, false);
		
		// Each lookup is cast straight to LinearLayout, so a layout that lacks one of these ids or
		// uses another type fails here or at first use.
		panel1 =  (LinearLayout) container.findViewById(R.id.panel1);
		panel2 =  (LinearLayout) container.findViewById(R.id.panel2);
		panel3 =  (LinearLayout) container.findViewById(R.id.panel3);
		panel4 =  (LinearLayout) container.findViewById(R.id.panel4);
		panel5 =  (LinearLayout) container.findViewById(R.id.panel5);
		panel6 =  (LinearLayout) container.findViewById(R.id.panel6);
		panel7 =  (LinearLayout) container.findViewById(R.id.panel7);
		panel8 =  (LinearLayout) container.findViewById(R.id.panel8);
		panel9 =  (LinearLayout) container.findViewById(R.id.panel9);
		
		text1 = (LinearLayout) container.findViewById(R.id.text1);
		text2 = (LinearLayout) container.findViewById(R.id.text2);
		text3 = (LinearLayout) container.findViewById(R.id.text3);
		text4 = (LinearLayout) container.findViewById(R.id.text4);
		text5 = (LinearLayout) container.findViewById(R.id.text5);
		text6 = (LinearLayout) container.findViewById(R.id.text6);
		text7 = (LinearLayout) container.findViewById(R.id.text7);
		text8 = (LinearLayout) container.findViewById(R.id.text8);
		text9 = (LinearLayout) container.findViewById(R.id.text9);	
		
		// The buttons are looked up separately from the title rows, but both are mapped to the
		// same section in hideOthers.
		btn1 = (Button)container.findViewById(R.id.btn1);
		btn2 = (Button)container.findViewById(R.id.btn2);
		btn3 = (Button)container.findViewById(R.id.btn3);
		btn4 = (Button)container.findViewById(R.id.btn4);
		btn5 = (Button)container.findViewById(R.id.btn5);
		btn6 = (Button)container.findViewById(R.id.btn6);
		btn7 = (Button)container.findViewById(R.id.btn7);
		btn8 = (Button)container.findViewById(R.id.btn8);
		btn9 = (Button)container.findViewById(R.id.btn9);
		
		// The back button also gets a decoded background in setHelpFragmentDrawables, so it must
		// be found before the first layout.
		back = (Button)container.findViewById(R.id.helpbackbtn);
		
		// The arrow images must all be non-null, because managePanelHiding sets a background on
		// all nine on every click.
		v1 = (ImageView)container.findViewById(R.id.v1);
		v2 = (ImageView)container.findViewById(R.id.v2);
		v3 = (ImageView)container.findViewById(R.id.v3);
		v4 = (ImageView)container.findViewById(R.id.v4);
		v5 = (ImageView)container.findViewById(R.id.v5);
		v6 = (ImageView)container.findViewById(R.id.v6);
		v7 = (ImageView)container.findViewById(R.id.v7);
		v8 = (ImageView)container.findViewById(R.id.v8);
		v9 = (ImageView)container.findViewById(R.id.v9);	
		
		// Root layout of the help view; its size drives the decoded background and its tree
		// observer fires the first-layout callback.
		bg =(LinearLayout)container.findViewById(R.id.helpview);
		
		/**
		 * Done in OnGlobalLayout
		 * as the backgrounds need the laid out height and width
		 */
		final View view = container;
		// Before layout, getWidth and getHeight return 0, so decoding waits for the first global
		// layout, when the views have real sizes.
		ViewTreeObserver vto = bg.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			@Override 
			public void onGlobalLayout() { 

				// Unregisters itself on the first call so the bitmaps are decoded once; otherwise
				// every later layout pass would decode and set them again. API 16 and later have
				// removeOnGlobalLayoutListener; older levels only offer
				// removeGlobalOnLayoutListener.
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
					bg.getViewTreeObserver().removeOnGlobalLayoutListener(this); 
				}else{
					bg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}

				// Uses the inflated root captured in the final local, because the anonymous class
				// cannot read the reassigned parameter.
				setHelpFragmentDrawables(view);
			} 
		});
		
				
		// The fragment itself handles every title row and button click, so onClick must tell them
		// apart by view id.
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
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaves the help screen by reverting the last back-stack transaction; if nothing
				// is on the stack the pop has no effect.
				getFragmentManager().popBackStack();
				
			}
		});
		
		return container;
		
	}
	
	/**
	 * Every registered title row and button goes through here; hideOthers chooses the section from
	 * the view id.
	 */
	@Override
	public void onClick(View v) {		
		hideOthers(v);			
	}
	
	/**
	 * Each case reads the target panel's visibility before managePanelHiding closes all nine,
	 * because after that call every panel reads GONE. Example: panel5 open and btn3 tapped gives v
	 * GONE, everything closes, panel3 opens and v3 points down; tapping btn3 again gives v
	 * VISIBLE, so panel3 stays GONE with a right arrow.
	 */
	private void hideOthers(View layoutView) {
		
		// Logs the raw integer id of the clicked view with an empty tag.
		Log.i("",layoutView.getId()+"");
		
		// Cases come in pairs, textN and btnN, and each pair has the same body, so a change to one
		// section must be made in both cases.
		switch (layoutView.getId()) {
		
		        case  R.id.text1:{
		        	// If panel 1 was open, it stays collapsed. If it was GONE,
		        	// it is shown with a down arrow, and every other panel is left closed with a
		        	// right arrow.
		        	int v = panel1.getVisibility();				
					managePanelHiding();
					// Any state other than VISIBLE, including INVISIBLE, counts as closed and
					// opens the panel.
					panel1.setVisibility(v == LinearLayout.VISIBLE ? LinearLayout.GONE : LinearLayout.VISIBLE);
					if (v != LinearLayout.VISIBLE) {
						v1.setBackgroundResource(R.drawable.right_arrow_down);
					}
					else {
						v1.setBackgroundResource(R.drawable.right_arrow);
					}
						break;
		        }			
			
		        // Same toggle as the title row for section 1, so button and title stay
		        // interchangeable.
		        case  R.id.btn1:{
		        	int v = panel1.getVisibility();				
					managePanelHiding();
					panel1.setVisibility(v == LinearLayout.VISIBLE ? LinearLayout.GONE : LinearLayout.VISIBLE);
					if (v != LinearLayout.VISIBLE) {
						v1.setBackgroundResource(R.drawable.right_arrow_down);
					}
					else {
						v1.setBackgroundResource(R.drawable.right_arrow);
					}
						break;
		        }
		        
		        // Section 2 repeats the toggle pattern with panel2 and v2.
		        case R.id.text2:{
		        	int v = panel2.getVisibility();				
					managePanelHiding();
					panel2.setVisibility(v == LinearLayout.VISIBLE ? LinearLayout.GONE : LinearLayout.VISIBLE);
					if (v != LinearLayout.VISIBLE) {
						v2.setBackgroundResource(R.drawable.right_arrow_down);
					}
					else {
						v2.setBackgroundResource(R.drawable.right_arrow);
					}
					break;
		        }

		
		        case R.id.btn2:{
		        	int v = panel2.getVisibility();				
					managePanelHiding();
					panel2.setVisibility(v == LinearLayout.VISIBLE ? LinearLayout.GONE : LinearLayout.VISIBLE);
					if (v != LinearLayout.VISIBLE) {
						v2.setBackgroundResource(R.drawable.right_arrow_down);
					}
					else {
						v2.setBackgroundResource(R.drawable.right_arrow);
					}
					break;
		        }
		        
		        // Section 3 follows the same pattern; the arrow set after the toggle replaces the
		        // right arrow managePanelHiding just gave it.
		        case R.id.text3:{
		        	int v = panel3.getVisibility();				
					managePanelHiding();
					panel3.setVisibility(v == LinearLayout.VISIBLE ? LinearLayout.GONE : LinearLayout.VISIBLE);
					if (v != LinearLayout.VISIBLE) {
						v3.setBackgroundResource(R.drawable.right_arrow_down);
					}
					else {
						v3.setBackgroundResource(R.drawable.right_arrow);
					}
					break;
		        }
		            
		        case R.id.btn3:{
		        	int v = panel3.getVisibility();				
					managePanelHiding();
					panel3.setVisibility(v == LinearLayout.VISIBLE ? LinearLayout.GONE : LinearLayout.VISIBLE);
					if (v != LinearLayout.VISIBLE) {
						v3.setBackgroundResource(R.drawable.right_arrow_down);
					}
					else {
						v3.setBackgroundResource(R.drawable.right_arrow);
					}
					break;
		        }
		        
		        case R.id.text4:{
		        	int v = panel4.getVisibility();				
					managePanelHiding();
					panel4.setVisibility(v == LinearLayout.VISIBLE ? LinearLayout.GONE : LinearLayout.VISIBLE);
					if (v != LinearLayout.VISIBLE) {
						v4.setBackgroundResource(R.drawable.right_arrow_down);
					}
					else {
						v4.setBackgroundResource(R.drawable.right_arrow);
					}
					break;
		        }
		        
		        case R.id.btn4:{
		        	int v = panel4.getVisibility();				
					managePanelHiding();
					panel4.setVisibility(v == LinearLayout.VISIBLE ? LinearLayout.GONE : LinearLayout.VISIBLE);
					if (v != LinearLayout.VISIBLE) {
						v4.setBackgroundResource(R.drawable.right_arrow_down);
					}
					else {
						v4.setBackgroundResource(R.drawable.right_arrow);
					}
					break;
		        }
		      
		        // Section 5 follows the same pattern with panel5 and v5.
		        case R.id.text5:{
		        	int v = panel5.getVisibility();				
					managePanelHiding();
					panel5.setVisibility(v == LinearLayout.VISIBLE ? LinearLayout.GONE : LinearLayout.VISIBLE);
					if (v != LinearLayout.VISIBLE) {
						v5.setBackgroundResource(R.drawable.right_arrow_down);
					}
					else {
						v5.setBackgroundResource(R.drawable.right_arrow);
					}
					break;
		        }
		        
		        case R.id.btn5:{
		        	int v = panel5.getVisibility();				
					managePanelHiding();
					panel5.setVisibility(v == LinearLayout.VISIBLE ? LinearLayout.GONE : LinearLayout.VISIBLE);
					if (v != LinearLayout.VISIBLE) {
						v5.setBackgroundResource(R.drawable.right_arrow_down);
					}
					else {
						v5.setBackgroundResource(R.drawable.right_arrow);
					}
					break;
		        }
		   	
		        case R.id.text6:{
		        	int v = panel6.getVisibility();				
					managePanelHiding();
					panel6.setVisibility(v == LinearLayout.VISIBLE ? LinearLayout.GONE : LinearLayout.VISIBLE);		
					if (v != LinearLayout.VISIBLE) {
						v6.setBackgroundResource(R.drawable.right_arrow_down);
					}
					else {
						v6.setBackgroundResource(R.drawable.right_arrow);
					}
					break;
		        }
		       
		        case R.id.btn6:{
		        	int v = panel6.getVisibility();				
					managePanelHiding();
					panel6.setVisibility(v == LinearLayout.VISIBLE ? LinearLayout.GONE : LinearLayout.VISIBLE);		
					if (v != LinearLayout.VISIBLE) {
						v6.setBackgroundResource(R.drawable.right_arrow_down);
					}
					else {
						v6.setBackgroundResource(R.drawable.right_arrow);
					}
					break;
		        }
		       
		        // Section 7 follows the same pattern; only its indentation differs from the other
		        // cases.
		        case  R.id.text7:{
	        	int v = panel7.getVisibility();				
				managePanelHiding();
				panel7.setVisibility(v == LinearLayout.VISIBLE ? LinearLayout.GONE : LinearLayout.VISIBLE);
				if (v != LinearLayout.VISIBLE) {
					v7.setBackgroundResource(R.drawable.right_arrow_down);
				}
				else {
					v7.setBackgroundResource(R.drawable.right_arrow);
				}
	        	break;
		        }
			
		        case  R.id.btn7:{
	        	int v = panel7.getVisibility();				
				managePanelHiding();
				panel7.setVisibility(v == LinearLayout.VISIBLE ? LinearLayout.GONE : LinearLayout.VISIBLE);
				if (v != LinearLayout.VISIBLE) {
					v7.setBackgroundResource(R.drawable.right_arrow_down);
				}
				else {
					v7.setBackgroundResource(R.drawable.right_arrow);
				}
	        	break;
		        }

		        case R.id.text8:{
		        	int v = panel8.getVisibility();				
					managePanelHiding();
					panel8.setVisibility(v == LinearLayout.VISIBLE ? LinearLayout.GONE : LinearLayout.VISIBLE);
					if (v != LinearLayout.VISIBLE) {
						v8.setBackgroundResource(R.drawable.right_arrow_down);
					}
					else {
						v8.setBackgroundResource(R.drawable.right_arrow);
					}
					break;
			        }
				
			        case  R.id.btn8:{
		        	int v = panel8.getVisibility();				
					managePanelHiding();
					panel8.setVisibility(v == LinearLayout.VISIBLE ? LinearLayout.GONE : LinearLayout.VISIBLE);
					if (v != LinearLayout.VISIBLE) {
						v8.setBackgroundResource(R.drawable.right_arrow_down);
					}
					else {
						v8.setBackgroundResource(R.drawable.right_arrow);
					}
					break;
			        }   
			   
		        // Section 9 is the last pair; any new section needs its own pair of cases plus
		        // entries in managePanelHiding.
		        case R.id.text9:{
		        	int v = panel9.getVisibility();				
					managePanelHiding();
					panel9.setVisibility(v == LinearLayout.VISIBLE ? LinearLayout.GONE : LinearLayout.VISIBLE);
					if (v != LinearLayout.VISIBLE) {
						v9.setBackgroundResource(R.drawable.right_arrow_down);
					}
					else {
						v9.setBackgroundResource(R.drawable.right_arrow);
					}
					break;
			        }
				
			        case  R.id.btn9:{
		        	int v = panel9.getVisibility();				
					managePanelHiding();
					panel9.setVisibility(v == LinearLayout.VISIBLE ? LinearLayout.GONE : LinearLayout.VISIBLE);
					if (v != LinearLayout.VISIBLE) {
						v9.setBackgroundResource(R.drawable.right_arrow_down);
					}
					else {
						v9.setBackgroundResource(R.drawable.right_arrow);
					}
					break;
			        } 
			        
			        // Ids outside the eighteen cases only log an error and leave every panel and
			        // arrow as it was.
			        default:
			            Log.e("Unknown menu item ", "HelpTalreNex");
			}
		
	}
	
	/**
	 * Resets all nine sections to closed; the callers in hideOthers depend on it running after
	 * they read the target's visibility and before they set it.
	 */
	public void managePanelHiding() {
		panel1.setVisibility(LinearLayout.GONE);
		panel2.setVisibility(LinearLayout.GONE);
		panel3.setVisibility(LinearLayout.GONE);
		panel4.setVisibility(LinearLayout.GONE);
		panel5.setVisibility(LinearLayout.GONE);
		panel6.setVisibility(LinearLayout.GONE);
		panel7.setVisibility(LinearLayout.GONE);
		panel8.setVisibility(LinearLayout.GONE);
		panel9.setVisibility(LinearLayout.GONE);
		
		// Arrows are reset along with the panels so that no closed section keeps a down arrow.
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


	/**
	 * set layout backgrounds 
	 */
	protected void setHelpFragmentDrawables(View v) {
		
		// The heap limit sets the decoding quality; getActivity() must return the host activity
		// here, since the result is dereferenced at once.
		ActivityManager am = (ActivityManager) getActivity().getSystemService(Activity.ACTIVITY_SERVICE);

		// The memory class is the per-app heap limit in megabytes and is only used to pick one of
		// three branches.
		int memoryClass = am.getMemoryClass();

		Log.v(TAG, "MemoryClass:" + memoryClass);

		// The header layout is found in the root passed in, not stored in a field, and is only
		// used for its background here.
		LinearLayout app_comn = (LinearLayout)v.findViewById(R.id.help_cmn_header);

		// Example: 64 takes this branch, 40 takes the medium branch, and 24 or any value under 32
		// takes the low branch.
		if(memoryClass>=48){
			Log.v(TAG, "Heap size above 48MB make high quality images");
			// Each branch chooses setBackground on API 16 and later and the older
			// setBackgroundDrawable below that; both receive the same decoded drawable.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				// Passes the view's measured width and height, which is why this method runs only
				// from the first-layout callback.
				bg.setBackground(MTAUtils.decodeBitmap(getResources(),R.drawable.bg,bg.getWidth(),bg.getHeight()));
				app_comn.setBackground(MTAUtils.decodeBitmap(getResources(),R.drawable.comn_trans_header,app_comn.getWidth(),app_comn.getHeight()));
				back.setBackground(MTAUtils.decodeBitmap(getResources(),R.drawable.back,back.getWidth(),back.getHeight()));
			}else{
				bg.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(),R.drawable.bg,bg.getWidth(),bg.getHeight()));
				app_comn.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(),R.drawable.comn_trans_header,app_comn.getWidth(),app_comn.getHeight()));
				back.setBackgroundDrawable(MTAUtils.decodeBitmap(getResources(),R.drawable.back,back.getWidth(),back.getHeight()));
			}
		}else if(memoryClass<48 && memoryClass>=32){
			Log.v(TAG, "Heap size below 48MB make medium quality images");
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				bg.setBackground(MTAUtils.decodeBitmapMedium(getResources(),R.drawable.bg,bg.getWidth(),bg.getHeight()));
				app_comn.setBackground(MTAUtils.decodeBitmapMedium(getResources(),R.drawable.comn_trans_header,app_comn.getWidth(),app_comn.getHeight()));
				back.setBackground(MTAUtils.decodeBitmapMedium(getResources(),R.drawable.back,back.getWidth(),back.getHeight()));
			}else{
				bg.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(),R.drawable.bg,bg.getWidth(),bg.getHeight()));
				app_comn.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(),R.drawable.comn_trans_header,app_comn.getWidth(),app_comn.getHeight()));
				back.setBackgroundDrawable(MTAUtils.decodeBitmapMedium(getResources(),R.drawable.back,back.getWidth(),back.getHeight()));
			}
		}else{
			Log.v(TAG, "Heap size below 32MB  make low quality images");
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				bg.setBackground(MTAUtils.decodeBitmapLow(getResources(),R.drawable.bg,bg.getWidth(),bg.getHeight()));
				app_comn.setBackground(MTAUtils.decodeBitmapLow(getResources(),R.drawable.comn_trans_header,app_comn.getWidth(),app_comn.getHeight()));
				back.setBackground(MTAUtils.decodeBitmapLow(getResources(),R.drawable.back,back.getWidth(),back.getHeight()));
			}else{
				bg.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(),R.drawable.bg,bg.getWidth(),bg.getHeight()));
				app_comn.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(),R.drawable.comn_trans_header,app_comn.getWidth(),app_comn.getHeight()));
				back.setBackgroundDrawable(MTAUtils.decodeBitmapLow(getResources(),R.drawable.back,back.getWidth(),back.getHeight()));
			}
		}
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Calls the recursive cleanup on the root returned by getView(); if onCreateView returned
		// null, the resulting exception is caught inside unbindDrawables.
		unbindDrawables(getView());
		// Asks the runtime for a garbage collection after the drawables are detached; the runtime
		// may ignore the request.
		System.gc();
	}
	/**
	 * destroy all view and set callbacks to null
	 */
	private void unbindDrawables(View view ) {

		// Any exception thrown while walking the tree, including from a null view, ends the walk
		// without being reported.
		try{
			// Clearing the drawable callback stops the background from holding a reference back to
			// its view.
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}

			// AdapterView is skipped because its removeAllViews throws
			// UnsupportedOperationException; its children are not visited either.
			if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
				// Children are visited before removeAllViews, which must run after the loop so the
				// child count is not cleared while iterating.
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		}catch(Exception e){

		}

	}
}
