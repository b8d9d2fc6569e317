/*
 * Checks RasterFont against the app's font picture and mask: glyph and space widths, fixed-width
 * text, scaling, line wrapping in prepareParagraph and per-line alignment in bitmapParagraph.
 */
package alriren.gfx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.telbemex.crazyhunterlite.R;

@RunWith(RobolectricTestRunner.class)
public class RasterFontTest {
	Resources res = RuntimeEnvironment.getApplication().getResources();
	/**
	 * JUnit builds a new instance for each test, so the scaleBitmap call in one test does not
	 * reach the others.
	 */
	RasterFont rf = RasterFont.fromRes(res, R.drawable.font, res.getString(R.string.fntmask));

	/** Leftmost and rightmost columns with ink in rows y0..y1-1, or {-1, -1}. */
	int[] inkColumns(Bitmap b, int y0, int y1) {
		// The scan goes column by column, so r[0] takes the first inked column and r[1] ends on
		// the last.
		int[] r = { -1, -1 };
		for (int x = 0; x < b.getWidth(); x++)
			for (int y = y0; y < y1; y++)
				if ((b.getPixel(x, y) >>> 24) > 0) {
					if (r[0] < 0)
						r[0] = x;
					r[1] = x;
				}
		return r;
	}

	@Test
	public void measuresProportionalGlyphsAndSpaces() {
		int w = rf.getStringWidth("W"), i = rf.getStringWidth("i");
		assertTrue(w > i);
		// The space adds getSpaceWidth between the two glyphs.
		assertEquals(w + rf.getSpaceWidth() + i, rf.getStringWidth("W i"));
		Bitmap b = rf.bitmapString("W i", 255, true, true);
		assertEquals(w + rf.getSpaceWidth() + i, b.getWidth());
		assertEquals(rf.getFontHeight(), b.getHeight());
		// Fixed width: every character, the space too, as wide as the widest glyph (W).
		assertEquals(3 * w, rf.bitmapString("W i", 255, false, true).getWidth());
		// An empty string still gets a 1 px wide bitmap.
		assertEquals(1, rf.bitmapString("", 255, true, true).getWidth());

		int h = rf.getFontHeight();
		rf.scaleBitmap(1.5f);
		// Height and each glyph width are rounded after scaling, so one W is round(w * 1.5).
		assertEquals(Math.round(h * 1.5f), rf.getFontHeight());
		assertEquals(Math.round(w * 1.5f), rf.getStringWidth("W"));
	}

	@Test
	public void wrapsAtSpacesAndAtTheTextsOwnNewlines() {
		// The width fits "one two" exactly, so "three" starts a new line, and "\n\n" leaves an
		// empty line before "four".
		int width = rf.getStringWidth("one two");
		assertEquals(Arrays.asList("one two", "three", "", "four"),
				rf.prepareParagraph("one two three\n\nfour", width, true));
	}

	@Test
	public void breaksAWordWiderThanTheWidth() {
		String word = "WWWWWWWWWW";
		// One pixel more than three W's: three fit and a fourth does not, so ten W's break into 3,
		// 3, 3 and 1.
		int width = rf.getStringWidth("WWW") + 1;
		ArrayList<String> lines = rf.prepareParagraph(word, width, true);
		assertEquals(Arrays.asList("WWW", "WWW", "WWW", "W"), lines);
		// Narrower than one glyph still ends, one character a line.
		assertEquals(10, rf.prepareParagraph(word, 1, true).size());
	}

	@Test
	public void alignsEachLineLeftCentreOrRight() {
		ArrayList<String> lines = new ArrayList<String>(Arrays.asList("WWWWWW", "i"));
		int wi = rf.getStringWidth("i"), h = rf.getFontHeight();
		for (byte align = 0; align <= 2; align++) {
			Bitmap b = rf.bitmapParagraph(lines, 255, true, true, align);
			assertEquals(rf.getStringWidth("WWWWWW"), b.getWidth());
			assertEquals(2 * h, b.getHeight());
			int x = align == 0 ? 0 : align == 1 ? (b.getWidth() - wi) / 2 : b.getWidth() - wi;
			// Only the rows of the second line, the one holding "i".
			int[] ink = inkColumns(b, h, 2 * h);
			// The glyph may have transparent columns at its edges, so the ink only has to lie
			// inside the slot starting at x.
			assertTrue("align " + align + " ink " + ink[0], ink[0] >= x && ink[1] < x + wi);
		}
	}
}
