/*
 * Binds one number to one badge. addThumbnail points the badge at the contact found by that
 * number, then shows a photo that QuickContactImage looks up once per number and that is kept in a
 * map shared by all helpers.
 */
package com.talrenex.utils.contacts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.QuickContactBadge;

import com.talrenex.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a number's contact photo (or the default picture) in a QuickContactBadge, which opens
 * the contact (or offers to add it) when tapped. Photos are kept per number, since a chat binds
 * the same numbers over and over.
 */
public class QuickContactHelper {

	/**
	 * Once the map holds 50 numbers it is emptied before the next one is added, so it never
	 * exceeds 50 entries.
	 */
	private static final int MAX_CACHED = 50;

	/** number -> photo; a null value records a number without photo. */
	private static final Map<String, Bitmap> photos = new HashMap<String, Bitmap>();

	private final Activity activity;
	private final QuickContactBadge badge;
	private final String number;

	public QuickContactHelper(Activity activity, QuickContactBadge badge, String number) {
		this.activity = activity;
		this.badge = badge;
		this.number = number;
	}

	public void addThumbnail() {
		// true makes the badge look the number up only when it is tapped.
		badge.assignContactFromPhone(number, true);
		Bitmap photo;
		// The lookup runs inside the lock, so concurrent callers wait rather than query the same
		// number twice.
		synchronized (photos) {
			if (photos.containsKey(number)) {
				photo = photos.get(number);
			} else {
				photo = new QuickContactImage(activity, number).addThumbnail();
				if (photos.size() >= MAX_CACHED) {
					photos.clear();
				}
				photos.put(number, photo);
			}
		}
		if (photo != null) {
			badge.setImageBitmap(photo);
		} else {
			badge.setImageResource(R.drawable.ic_contact_picture_holo_light);
		}
	}
}
