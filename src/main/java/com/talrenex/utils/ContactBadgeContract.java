/*
 * Abstract badge contract: subclasses assign a contact from a Uri and expose their ImageView. The
 * constructor stores none of its arguments.
 */
package com.talrenex.utils;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talrenex.utils.contacts.QuickContactBadge;

public abstract class ContactBadgeContract {
	public ContactBadgeContract(Context context, AttributeSet attrs, int defStyle, QuickContactBadge quickContactBadge) {
	}
	public abstract void assignContactUri(Uri data);
	public abstract ImageView getImageView();
}
