/*
 * A TextView that sets typeface 1 from Typefaces in each of its three constructors. It has no
 * edit-mode check, so the typeface lookup also runs in the layout preview. onDraw only delegates.
 */
package com.talrenex.font.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class NeueMdFontTextview extends TextView {

	public NeueMdFontTextview(Context context) {
		super(context);
		setTypeface(Typefaces.get(context, 1));
	}

	public NeueMdFontTextview(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(Typefaces.get(context, 1));
	}

	public NeueMdFontTextview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(Typefaces.get(context, 1));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

}
