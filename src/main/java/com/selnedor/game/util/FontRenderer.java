/*
 * Turns strings into raw 32-bit pixel buffers for the engine, using one typeface held in
 * m_typeface. The typeface starts as the default and is replaced by initTypeface. enumSysFontNames
 * lists the names that initTypeface can match against font files. renderA8R8G8B8Text measures the
 * text with that typeface, draws it into a bitmap of exactly that size and copies the pixels into
 * an ImageBuffer.
 */
package com.selnedor.game.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.File;
import java.nio.ByteBuffer;

/** Renders text for the engine into A8R8G8B8 buffers with the chosen typeface. */
public class FontRenderer
{
	private static final String SYSTEM_FONTS_DIR = "/system/fonts";

	private Typeface m_typeface = Typeface.DEFAULT;

	/** Font file names in the system fonts folder, without extension. */
	public String[] enumSysFontNames() {
		String[] files = new File(SYSTEM_FONTS_DIR).list();
		if (files == null) return new String[0];
		// Names are stripped in place in the listed array, which is then returned.
		for (int i = 0; i < files.length; i++) files[i] = fontName(files[i]);
		return files;
	}

	private static String fontName(String file_name) {
		int dot = file_name.lastIndexOf('.');
		// "Roboto-Regular.ttf" gives "Roboto-Regular"; a name with no dot, or only a leading one,
		// such as ".x", is kept whole.
		return (dot > 0) ? file_name.substring(0, dot) : file_name;
	}

	/** A name that enumSysFontNames lists selects that font file; else a family name; an unknown name gives the default typeface. */
	public void initTypeface(String font_name) {
		String[] files = new File(SYSTEM_FONTS_DIR).list();
		// The first listed file whose stripped name matches wins.
		for (int i = 0; files != null && i < files.length; i++) {
			if (fontName(files[i]).equals(font_name)) {
				m_typeface = Typeface.createFromFile(new File(SYSTEM_FONTS_DIR, files[i]));
				return;
			}
		}
		// Reached when no file matched or the folder could not be listed.
		m_typeface = Typeface.create(font_name, Typeface.NORMAL);
	}

	public boolean hasSymbol(char symbol) {
		Paint paint = new Paint();
		paint.setTypeface(m_typeface);
		return paint.hasGlyph(String.valueOf(symbol));
	}

	public ImageBuffer renderA8R8G8B8Text(String text, float text_size, int text_color, boolean use_antialiasing) {
		// Null or empty text returns a buffer with no data and no bitmap is made.
		if (text == null || text.isEmpty()) return ImageBuffer.empty();

		Paint paint = new Paint(use_antialiasing ? Paint.ANTI_ALIAS_FLAG : 0);
		paint.setTextSize(text_size);
		paint.setColor(text_color);
		paint.setTypeface(m_typeface);

		// ascent() is negative, measured up from the baseline.
		float ascent = paint.ascent();
		int width = (int) Math.ceil(paint.measureText(text));
		// Example: ascent -20 and descent 5.3 give a height of ceil(25.3) = 26.
		int height = (int) Math.ceil(paint.descent() - ascent);

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Drawing the baseline at -ascent puts the top of the ascent at row 0, so no glyph is cut
		// off at the top.
		new Canvas(bitmap).drawText(text, 0, -ascent, paint);

		// Four bytes per pixel, the size that ARGB_8888 copyPixelsToBuffer fills.
		byte[] pixels = new byte[width * height * 4];
		bitmap.copyPixelsToBuffer(ByteBuffer.wrap(pixels));
		// The pixels are already copied, so the bitmap's memory is freed at once.
		bitmap.recycle();
		return new ImageBuffer(width, height, 1, pixels);
	}
}
