package alriren.gfx;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

/**
 * A font cut from one picture. The picture's top row is a marker row: each glyph's columns are
 * opaque there, and a transparent pixel separates one glyph from the next. The rows below hold the
 * glyphs on a common baseline, in the order of the mask's characters; a glyph's width is its
 * advance. The space is not in the picture, getSpaceWidth gives its advance.
 *
 * The two flags of the drawing methods: proportional (false gives every character the width of
 * the widest glyph, the glyph centred in it) and otherCase (a letter the mask lacks is drawn with
 * its other case's glyph). A character still not found is drawn as a space.
 */
public class RasterFont {
	private Bitmap[] glyph;
	private String mask;
	private int fontHeight;
	private int fixedWidth;

	private RasterFont() {
	}

	public final static RasterFont fromRes(Resources res, int drawableId, String mask) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// The marker row must keep its exact pixels, so no density scaling.
		opt.inScaled = false;
		Bitmap src = BitmapFactory.decodeResource(res, drawableId, opt);
		// Without a density the glyphs are drawn pixel for pixel on any canvas.
		src.setDensity(Bitmap.DENSITY_NONE);
		RasterFont ret = new RasterFont();
		ret.mask = mask;
		ret.glyph = new Bitmap[mask.length()];
		ret.fontHeight = src.getHeight() - 1;
		int x = 0, w, i = 0;
		while (i < ret.glyph.length && x < src.getWidth()) {
			if ((src.getPixel(x, 0) >>> 24) > 0) {
				w = 0;
				while (x + w < src.getWidth() && (src.getPixel(x + w, 0) >>> 24) > 0)
					w++;
				ret.glyph[i++] = Bitmap.createBitmap(src, x, 1, w, ret.fontHeight);
				x += w;
			} else {
				x++;
			}
		}
		ret.measureFixedWidth();
		return ret;
	}

	private void measureFixedWidth() {
		fixedWidth = 1;
		for (Bitmap g : glyph)
			if (g.getWidth() > fixedWidth)
				fixedWidth = g.getWidth();
	}

	/**
	 * Scales every glyph by ratio, each at least 1 px wide and high.
	 */
	public final void scaleBitmap(float ratio) {
		fontHeight = Math.max(1, Math.round(fontHeight * ratio));
		for (int i = 0; i < glyph.length; i++) {
			glyph[i] = Bitmap.createScaledBitmap(glyph[i],
					Math.max(1, Math.round(glyph[i].getWidth() * ratio)), fontHeight, true);
		}
		measureFixedWidth();
	}

	public final int getFontHeight() {
		return fontHeight;
	}

	/**
	 * A quarter of the font height, e.g. 6 px for a 24 px font.
	 */
	public final int getSpaceWidth() {
		return Math.max(1, fontHeight / 4);
	}

	/**
	 * The width of s drawn proportional with other-case letters.
	 */
	public final int getStringWidth(String s) {
		return getStringWidth(s, true, true);
	}

	private int glyphIndex(char c, boolean otherCase) {
		int i = mask.indexOf(c);
		if (i < 0 && otherCase) {
			i = mask.indexOf(Character.toUpperCase(c));
			if (i < 0)
				i = mask.indexOf(Character.toLowerCase(c));
		}
		return i;
	}

	private int charWidth(char c, boolean proportional, boolean otherCase) {
		if (!proportional)
			return fixedWidth;
		int i = glyphIndex(c, otherCase);
		return i < 0 ? getSpaceWidth() : glyph[i].getWidth();
	}

	private int getStringWidth(String s, boolean proportional, boolean otherCase) {
		int w = 0;
		for (int i = 0; i < s.length(); i++)
			w += charWidth(s.charAt(i), proportional, otherCase);
		return w;
	}

	/**
	 * Splits text into lines no wider than width, measured as drawn with other-case letters. The
	 * text's own '\n' always ends a line, so "\n\n" leaves an empty one. Other lines break at
	 * spaces, and a word wider than width is broken between characters (at least one character a
	 * line).
	 */
	public final ArrayList<String> prepareParagraph(String text, int width, boolean proportional) {
		ArrayList<String> lines = new ArrayList<String>();
		for (String part : text.split("\n", -1)) {
			String line = null;
			for (String word : part.split(" ", -1)) {
				String s = (line == null) ? word : line + " " + word;
				if (line != null && getStringWidth(s, proportional, true) > width) {
					lines.add(line);
					s = word;
				}
				// A word too wide on its own is cut into pieces that fit.
				while (s.length() > 1 && getStringWidth(s, proportional, true) > width) {
					int n = 1;
					while (n < s.length() - 1 && getStringWidth(s.substring(0, n + 1), proportional, true) <= width)
						n++;
					lines.add(s.substring(0, n));
					s = s.substring(n);
				}
				line = s;
			}
			lines.add(line);
		}
		return lines;
	}

	/**
	 * One bitmap as wide as the widest line and one font height per line; align 0 puts the
	 * lines left, 1 centres them and 2 puts them right.
	 */
	public final Bitmap bitmapParagraph(ArrayList<String> lines, int alpha, boolean proportional, boolean otherCase, byte align) {
		int w = 1;
		for (String s : lines)
			w = Math.max(w, getStringWidth(s, proportional, otherCase));
		Bitmap ret = Bitmap.createBitmap(w, Math.max(1, lines.size() * fontHeight), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(ret);
		int y = 0;
		for (String s : lines) {
			int x = 0;
			if (align == 1)
				x = (w - getStringWidth(s, proportional, otherCase)) / 2;
			else if (align == 2)
				x = w - getStringWidth(s, proportional, otherCase);
			drawString(c, x, y, s, alpha, proportional, otherCase);
			y += fontHeight;
		}
		return ret;
	}

	/**
	 * One line of text in a bitmap of its width (at least 1 px) and the font height.
	 */
	public final Bitmap bitmapString(String s, int alpha, boolean proportional, boolean otherCase) {
		Bitmap ret = Bitmap.createBitmap(Math.max(1, getStringWidth(s, proportional, otherCase)),
				fontHeight, Bitmap.Config.ARGB_8888);
		drawString(new Canvas(ret), 0, 0, s, alpha, proportional, otherCase);
		return ret;
	}

	/**
	 * Draws s with its top left corner at x, y.
	 */
	public final void drawString(Canvas c, int x, int y, String s, int alpha, boolean proportional, boolean otherCase) {
		Paint pnt = new Paint();
		pnt.setAlpha(alpha);
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			int w = charWidth(ch, proportional, otherCase);
			int g = glyphIndex(ch, otherCase);
			if (g >= 0)
				c.drawBitmap(glyph[g], x + (w - glyph[g].getWidth()) / 2, y, pnt);
			x += w;
		}
	}
}
