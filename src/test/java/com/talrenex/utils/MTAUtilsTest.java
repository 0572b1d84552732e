/*
 * Unit checks of MTAUtils helpers and Typefaces under Robolectric. They cover turning login JSON
 * into the account map, checking and normalising phone numbers, the open-chat flag matched per
 * sender, the log file export, bitmap decoding at full and low size, and font caching. The
 * open-chat test closes every chat it opens, so no flag is left set for other tests.
 */
package com.talrenex.utils;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.content.res.Resources;

import com.talrenex.font.textview.Typefaces;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MTAUtilsTest {

	@SuppressWarnings("unchecked")
	@Test
	public void pushAccountsMapDetails_readsPinsArrayAndSinglePinAsLoginDoes() {
		// array of pins; did as array, object, string
		HashMap<String, Object> map = MTAUtils.pushAccountsMapDetails("{\"firstName\":\"Ann\",\"custId\":7,"
				+ "\"lastName\":\"Lee\",\"pins\":[{\"pin\":\"1111\",\"did\":[\"15550001\",\"15550002\"]},"
				+ "{\"pin\":2222,\"did\":{\"n\":\"1\"}},{\"pin\":\"3333\",\"did\":\"15550003\"}]}");
		assertEquals("Ann", map.get("FirstName"));
		assertEquals("Lee", map.get("LastName"));
		assertEquals(Arrays.asList("1111", "2222", "3333"), map.get("Pins"));
		// A did given as an object is kept in InBoundNumbers as its JSON text.
		assertEquals(Arrays.asList("15550001", "15550002", "{\"n\":\"1\"}", "15550003"), map.get("InBoundNumbers"));
		// Only 1111 and 3333 are checked in PINS_DIDS_MAP; the entry for the PIN with an object
		// did is not asserted.
		Map<String, List<String>> pinsDids = (Map<String, List<String>>) map.get("PINS_DIDS_MAP");
		assertEquals(Arrays.asList("15550001", "15550002"), pinsDids.get("1111"));
		assertEquals(Collections.singletonList("15550003"), pinsDids.get("3333"));

		// one pin object
		map = MTAUtils.pushAccountsMapDetails("{\"firstName\":\"Bo\",\"lastName\":\"Ng\","
				+ "\"pins\":{\"pin\":\"9999\",\"did\":[\"15559999\"]}}");
		// A single pins object is read as a one-element list.
		assertEquals(Collections.singletonList("9999"), map.get("Pins"));
		assertEquals(Collections.singletonList("15559999"), map.get("InBoundNumbers"));
		assertEquals(Collections.singletonList("15559999"),
				((Map<String, List<String>>) map.get("PINS_DIDS_MAP")).get("9999"));

		// unreadable or incomplete answers give an empty map, never null
		assertTrue(MTAUtils.pushAccountsMapDetails("not json").isEmpty());
		// Without a pins key the result is empty even though the names are present.
		assertTrue(MTAUtils.pushAccountsMapDetails("{\"firstName\":\"Ann\",\"lastName\":\"Lee\"}").isEmpty());
	}

	@Test
	public void isNumberAndFormateNumber() {
		assertTrue(MTAUtils.isNumber("5551234"));
		assertTrue(MTAUtils.isNumber("+445551234"));
		assertFalse(MTAUtils.isNumber(null));
		assertFalse(MTAUtils.isNumber(""));
		assertFalse(MTAUtils.isNumber("+"));
		assertFalse(MTAUtils.isNumber("55+1"));
		assertFalse(MTAUtils.isNumber("555-1234"));
		assertFalse(MTAUtils.isNumber("alice"));

		// The 011 international prefix becomes +, and spaces, parentheses and dashes are dropped.
		assertEquals("+442079460018", MTAUtils.formateNumber("011 44 (20) 7946-0018"));
		assertEquals("+14155550100", MTAUtils.formateNumber(" +1 415-555-0100"));
		// null gives an empty string, not null.
		assertEquals("", MTAUtils.formateNumber(null));
	}

	@Test
	public void openChatFlag_matchesSenderWhateverItsPrefix() {
		MTAUtils.setChatOpen("+1 415-555-0100", true);
		assertTrue(MTAUtils.isAnyChatOpen());
		// The same sender matches whether it is written with +, with 011 or with no prefix.
		assertTrue(MTAUtils.isChatOpen("14155550100"));
		assertTrue(MTAUtils.isChatOpen("01114155550100"));
		assertFalse(MTAUtils.isChatOpen("14155550199"));
		MTAUtils.setChatOpen("14155550199", false); // another thread's row closes nothing
		assertTrue(MTAUtils.isAnyChatOpen());
		MTAUtils.setChatOpen("+14155550100", false);
		assertFalse(MTAUtils.isAnyChatOpen());
		assertFalse(MTAUtils.isChatOpen("14155550100"));
	}

	@Test
	public void extractLogToFile_writesFileWithoutLogcat() throws Exception {
		// The file must be written, including its "App version: " header, even though Robolectric
		// has no logcat to copy.
		File file = MTAUtils.extractLogToFile(RuntimeEnvironment.getApplication());
		assertNotNull(file);
		assertTrue(file.isFile());
		assertEquals(MTAConstants.DIRECTORY_NAME, file.getParentFile().getName());
		assertTrue(new String(Files.readAllBytes(file.toPath())).contains("App version: "));
	}

	@Test
	public void decodeBitmap_zeroSizeKeepsNaturalSizeAndLowHalvesIt() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int id = android.R.drawable.star_big_on;
		// A requested size of 0 by 0 keeps the drawable's natural size.
		BitmapDrawable full = MTAUtils.decodeBitmap(res, id, 0, 0);
		BitmapDrawable low = MTAUtils.decodeBitmapLow(res, id, 0, 0);
		assertTrue(full.getBitmap().getWidth() > 1);
		// The low version is half the full width, using integer division: a width of 48 gives 24.
		assertEquals(full.getBitmap().getWidth() / 2, low.getBitmap().getWidth());
	}

	@Test
	public void typefaces_loadBothFontAssetsOnce() {
		Context ctx = RuntimeEnvironment.getApplication();
		for (int which = 1; which <= 2; which++) {
			Typeface t = Typefaces.get(ctx, which);
			// Not the default typeface, so the font asset was actually loaded. The second call
			// must return the cached instance.
			assertNotSame(Typeface.DEFAULT, t);
			assertSame(t, Typefaces.get(ctx, which));
		}
		assertNotSame(Typefaces.get(ctx, 1), Typefaces.get(ctx, 2));
	}
}
