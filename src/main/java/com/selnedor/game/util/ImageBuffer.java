package com.selnedor.game.util;

/** Raw pixels handed to the engine; format 1: 4 bytes a pixel, as Bitmap.copyPixelsToBuffer writes ARGB_8888. */
public class ImageBuffer
{
	public final int width;
	public final int height;
	public final int format;
	public final byte[] data;

	public ImageBuffer(int width, int height, int format, byte[] data) {
		this.width = width;
		this.height = height;
		this.format = format;
		this.data = data;
	}

	/** No pixels: callers test `data != null`. */
	public static ImageBuffer empty() {
		return new ImageBuffer(0, 0, 1, null);
	}
}
