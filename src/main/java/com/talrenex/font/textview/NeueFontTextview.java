/*
 * A TextView that sets typeface 2 from Typefaces in each of its three constructors. The typeface
 * is skipped in edit mode, so the layout preview does not load it. onDraw only delegates to
 * TextView.
 */
package com.talrenex.font.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class NeueFontTextview extends TextView{
	public NeueFontTextview(Context context) {
		super(context);
		if (!isInEditMode())
			setTypeface(Typefaces.get(context, 2));
	}

	public NeueFontTextview(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode())
			setTypeface(Typefaces.get(context, 2));
	}

	public NeueFontTextview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode())
			setTypeface(Typefaces.get(context, 2));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
