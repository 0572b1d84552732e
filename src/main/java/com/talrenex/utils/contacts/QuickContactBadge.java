/*
 * Subclasses the platform QuickContactBadge with only the two-argument constructor, the one layout
 * inflation calls, so the badge can be declared in XML.
 */
package com.talrenex.utils.contacts;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's contact badge widget, the platform QuickContactBadge under the app's own name (the
 * type ContactBadgeContract implementations are given).
 */
public class QuickContactBadge extends android.widget.QuickContactBadge {

	public QuickContactBadge(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
