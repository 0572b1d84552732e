/*
 * Caches each loaded Typeface in a SparseArray keyed by the which argument. Any value other than 1
 * loads the body font but gets its own cache entry.
 */
package com.talrenex.font.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.util.SparseArray;

/**
 * The app's two fonts, loaded once from assets: 1 is the title (medium) font, 2 the body font.
 * Where the asset cannot be read (e.g. the layout editor) the default typeface is returned.
 */
public class Typefaces {

	private static final String TAG = "Typefaces";

	private static final SparseArray<Typeface> cache = new SparseArray<Typeface>();

	public static Typeface get(Context context, int which) {
		// The lock makes concurrent first calls load and store a font only once.
		synchronized (cache) {
			Typeface typeface = cache.get(which);
			if (typeface == null) {
				String asset = (which == 1) ? "fonts/neue_md.ttf" : "fonts/neue.ttf";
				try {
					typeface = Typeface.createFromAsset(context.getAssets(), asset);
				} catch (Exception e) {
					Log.e(TAG, "Could not load " + asset + ": " + e);
					// A failed load is not cached, so the next call tries the asset again.
					return Typeface.DEFAULT;
				}
				cache.put(which, typeface);
			}
			return typeface;
		}
	}
}
