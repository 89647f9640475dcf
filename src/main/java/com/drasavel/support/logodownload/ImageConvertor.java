package com.drasavel.support.logodownload;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Reads a bmp/jpg/tif/png image (from a path or from the file bytes) and converts it to the
 * printer's monochrome (1 bpp) or grayscale (4 bpp) raster.
 * A file that cannot be read gives a 0 x 0 image; only getConvertImageByteArray then throws.
 */
public class ImageConvertor {

	// 4x4 ordered dither matrices (cell values 0..15)
	private static final int[][] DISPERSED_MATRIX = {
		{  0,  8,  2, 10 },
		{ 12,  4, 14,  6 },
		{  3, 11,  1,  9 },
		{ 15,  7, 13,  5 } };
	/**
	 * Cell values 0..15 set the order in which dots turn black as the gray darkens.
	 */
	private static final int[][] CLUSTERED_MATRIX = {
		{ 12,  5,  6, 13 },
		{  4,  0,  1,  7 },
		{ 11,  3,  2,  8 },
		{ 15, 10,  9, 14 } };

	private int[] mGray;	// luminance 0 (black) .. 255 (white) per pixel, row by row
	private int mWidth;
	private int mHeight;

	/**
	 * An unreadable or unsupported file becomes a 0 x 0 image instead of throwing.
	 */
	public ImageConvertor(String filePath) {
		try {
			load(ImageIO.read(new File(filePath)));
		} catch (Exception ex) {
			load(null);
		}
	}

	public ImageConvertor(byte[] fileBytes) {
		try {
			load(ImageIO.read(new ByteArrayInputStream(fileBytes)));
		} catch (Exception ex) {
			load(null);
		}
	}

	private void load(BufferedImage image) {
		if (image == null) {
			mWidth = mHeight = 0;
			mGray = new int[0];
			return;
		}
		mWidth = image.getWidth();
		mHeight = image.getHeight();
		mGray = new int[mWidth * mHeight];
		for (int y = 0; y < mHeight; y++) {
			for (int x = 0; x < mWidth; x++) {
				int argb = image.getRGB(x, y);
				// Images without alpha report a = 255, so their gray is unchanged.
				int a = (argb >>> 24) & 0xFF, r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
				// Weights 0.299/0.587/0.114: pure red (255, 0, 0) gives 76.
				int lum = (299 * r + 587 * g + 114 * b) / 1000;
				// transparent parts count as white paper
				mGray[y * mWidth + x] = (lum * a + 255 * (255 - a)) / 255;
			}
		}
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	/**
	 * Converts to one level per pixel: 0 black / 1 white for the monochrome kinds, 0 black .. 15
	 * white for GRAYSCALE.
	 */
	private int[] convertLevels(ImageConversionType type, byte threshold) {
		int[] level = new int[mGray.length];
		if (type == ImageConversionType.GRAYSCALE) {
			for (int i = 0; i < level.length; i++) {
				// Rounds to the nearest of 16 levels: gray 128 gives 2047 / 255 = 8.
				level[i] = (mGray[i] * 15 + 127) / 255;
			}
		} else if (type == ImageConversionType.MONO_THRESHOLD) {
			// The byte is read unsigned, so (byte) 0x80 means 128. Gray below the limit is black.
			int limit = threshold & 0xFF;
			for (int i = 0; i < level.length; i++) {
				level[i] = mGray[i] < limit ? 0 : 1;
			}
		} else if (type == ImageConversionType.MONO_ERROR_DIFUSSION) {
			// Floyd-Steinberg
			float[] work = new float[mGray.length];
			for (int i = 0; i < work.length; i++) {
				work[i] = mGray[i];
			}
			for (int y = 0; y < mHeight; y++) {
				for (int x = 0; x < mWidth; x++) {
					int i = y * mWidth + x;
					// The cut is fixed at 128. threshold is used only by MONO_THRESHOLD. Diffused
					// error can push work values outside 0..255.
					level[i] = work[i] < 128 ? 0 : 1;
					float err = work[i] - level[i] * 255;
					if (x + 1 < mWidth) work[i + 1] += err * 7 / 16;
					if (y + 1 < mHeight) {
						if (x > 0) work[i + mWidth - 1] += err * 3 / 16;
						work[i + mWidth] += err * 5 / 16;
						if (x + 1 < mWidth) work[i + mWidth + 1] += err * 1 / 16;
					}
				}
			}
		} else {
			// Every type not handled above uses the dispersed matrix.
			int[][] matrix = type == ImageConversionType.MONO_CLUSTERED_ORDERED_DITHER ? CLUSTERED_MATRIX : DISPERSED_MATRIX;
			for (int y = 0; y < mHeight; y++) {
				for (int x = 0; x < mWidth; x++) {
					int i = y * mWidth + x;
					// a dot is black when the darkness passes the cell's step
					level[i] = (255 - mGray[i]) * 16 > matrix[y % 4][x % 4] * 256 + 128 ? 0 : 1;
				}
			}
		}
		return level;
	}

	/**
	 * Returns the converted image, as it will be printed, for a preview.
	 */
	public Image getConvertImage(ImageConversionType type, byte threshold) {
		BufferedImage out = new BufferedImage(Math.max(1, mWidth), Math.max(1, mHeight), BufferedImage.TYPE_INT_RGB);
		int[] level = convertLevels(type, threshold);
		// 15 * 17 = 255, so the top gray level previews as full white.
		int scale = type == ImageConversionType.GRAYSCALE ? 17 : 255;
		// An unreadable image previews as a single white pixel.
		if (mWidth == 0 || mHeight == 0) {
			out.setRGB(0, 0, 0xFFFFFF);
		}
		for (int y = 0; y < mHeight; y++) {
			for (int x = 0; x < mWidth; x++) {
				int v = level[y * mWidth + x] * scale;
				out.setRGB(x, y, (v << 16) | (v << 8) | v);
			}
		}
		return out;
	}

	public static Image getResizeImage(Image image, int width, int height) {
		BufferedImage out = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		// enlarged dots stay sharp; a reduced image is smoothed
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, width > image.getWidth(null)
				? RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR : RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, out.getWidth(), out.getHeight(), null);
		g.dispose();
		return out;
	}

	/**
	 * Returns the raster the printer code reads:
	 * monochrome kinds: 1 bit per pixel, leftmost pixel in the MSB, rows of (width+7)/8 bytes,
	 * bit 1 = white (padding bits white);
	 * GRAYSCALE: 4 bits per pixel, even pixel in the high nibble, rows of (width+1)/2 bytes,
	 * 15 = white.
	 * Throws if the image could not be read.
	 */
	public byte[] getConvertImageByteArray(ImageConversionType type, byte threshold) {
		if (mWidth == 0 || mHeight == 0) {
			throw new IllegalStateException("image not readable");
		}
		int[] level = convertLevels(type, threshold);
		byte[] out;
		if (type == ImageConversionType.GRAYSCALE) {
			int stride = (mWidth + 1) / 2;
			out = new byte[stride * mHeight];
			// Starting all white keeps the padding nibbles and bits white.
			java.util.Arrays.fill(out, (byte) 0xFF);
			for (int y = 0; y < mHeight; y++) {
				for (int x = 0; x < mWidth; x++) {
					// Example: width 5 gives stride 3, and pixel 4 sits in the high nibble of byte
					// 2.
					int i = y * stride + x / 2;
					if (x % 2 == 0) {
						out[i] = (byte) ((out[i] & 0x0F) | (level[y * mWidth + x] << 4));
					} else {
						out[i] = (byte) ((out[i] & 0xF0) | level[y * mWidth + x]);
					}
				}
			}
		} else {
			int stride = (mWidth + 7) / 8;
			out = new byte[stride * mHeight];
			java.util.Arrays.fill(out, (byte) 0xFF);
			for (int y = 0; y < mHeight; y++) {
				for (int x = 0; x < mWidth; x++) {
					if (level[y * mWidth + x] == 0) {
						// Example: x = 10 clears bit 0x20 of byte 1 in the row.
						out[y * stride + x / 8] &= (byte) ~(0x80 >> (x % 8));
					}
				}
			}
		}
		return out;
	}
}
