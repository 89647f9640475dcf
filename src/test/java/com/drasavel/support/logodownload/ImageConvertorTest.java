/*
 * Builds small images in memory through file(), passes their encoded bytes to ImageConvertor and
 * checks the exact byte layouts it returns. The tests pin down the threshold comparison, the white
 * padding at the end of monochrome rows, the nibble order of grayscale, the share of black dots
 * for each dither kind, and the results for input that cannot be read.
 */
package com.drasavel.support.logodownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;

/** The layouts the printer code reads: 1 bpp (bit 1 = white) for the monochrome kinds, 4 bpp (15 = white) for grayscale. */
public class ImageConvertorTest {

    /** A file of the given format whose pixels have the given gray levels, row by row. */
    public static byte[] file(String format, int width, int... gray) throws Exception {
        // The height is the number of full rows; each gray level is copied into red, green and
        // blue.
        BufferedImage img = new BufferedImage(width, gray.length / width, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < gray.length; i++) {
            img.setRGB(i % width, i / width, gray[i] * 0x010101);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    private static int blackDots(byte[] mono) {
        int n = 0;
        for (byte b : mono) {
            // Each 0 bit is a black dot, since a 1 bit is white.
            n += 8 - Integer.bitCount(b & 0xff);
        }
        return n;
    }

    @Test
    public void thresholdIsUnsignedAndRowsArePaddedWhite() throws Exception {
        // 10 x 1: 0, 100, 199, 200, 255, then white; threshold 200 as the byte -56
        ImageConvertor c = new ImageConvertor(file("bmp", 10, 0, 100, 199, 200, 255, 255, 255, 255, 255, 255));
        assertEquals(10, c.getWidth());
        assertEquals(1, c.getHeight());
        // Pixels below 200 turn black and 200 itself turns white: 0001 1111 holds the first eight
        // pixels, and 1111 1111 holds the last two plus six white padding bits. A signed
        // comparison with -56 would make every pixel white.
        assertArrayEquals(new byte[] {(byte) 0x1F, (byte) 0xFF}, c.getConvertImageByteArray(ImageConversionType.MONO_THRESHOLD, (byte) 200));
        // With 128 only 0 and 100 stay black, which gives 0011 1111.
        assertArrayEquals(new byte[] {(byte) 0x3F, (byte) 0xFF}, c.getConvertImageByteArray(ImageConversionType.MONO_THRESHOLD, (byte) 0x80));
    }

    @Test
    public void grayscaleIsFourBitsHighNibbleFirstEachRowOnAByte() throws Exception {
        // 3 x 2, odd width: 2 bytes a row, the last low nibble unused
        ImageConvertor c = new ImageConvertor(file("png", 3, 0, 255, 136, 17, 255, 0));
        byte[] gray = c.getConvertImageByteArray(ImageConversionType.GRAYSCALE, (byte) 0x80);
        assertEquals(4, gray.length);
        assertEquals(0x0F, gray[0] & 0xff);
        assertEquals(0x8, (gray[1] & 0xf0) >> 4);
        assertEquals(0x1F, gray[2] & 0xff);
        assertEquals(0x0, (gray[3] & 0xf0) >> 4);
    }

    @Test
    public void ditherKindsShadeMidGrayDifferently() throws Exception {
        int[] mid = new int[64];
        Arrays.fill(mid, 128);
        ImageConvertor c = new ImageConvertor(file("png", 8, mid));
        byte[] dispersed = c.getConvertImageByteArray(ImageConversionType.MONO_DISPERSED_ORDERED_DITHER, (byte) 0);
        byte[] clustered = c.getConvertImageByteArray(ImageConversionType.MONO_CLUSTERED_ORDERED_DITHER, (byte) 0);
        byte[] diffused = c.getConvertImageByteArray(ImageConversionType.MONO_ERROR_DIFUSSION, (byte) 0);
        assertEquals(32, blackDots(dispersed));
        assertEquals(32, blackDots(clustered));
        // Error diffusion may land within 4 dots of half of the 64.
        assertEquals(32, blackDots(diffused), 4);
        // 4 x 4 cells: the dispersed dots alternate, the clustered ones grow from the cell's middle
        assertArrayEquals(new byte[] {0x55, (byte) 0xAA, 0x55, (byte) 0xAA}, Arrays.copyOf(dispersed, 4));
        assertArrayEquals(new byte[] {(byte) 0x99, 0x00, (byte) 0x99, (byte) 0xFF}, Arrays.copyOf(clustered, 4));
    }

    @Test
    public void unreadableFileGivesAnEmptyImageAndNoRaster() {
        ImageConvertor c = new ImageConvertor(new byte[] {1, 2, 3});
        assertEquals(0, c.getWidth());
        // A missing path gives a 1 x 1 white preview instead of null, while the byte form of an
        // unreadable image throws.
        BufferedImage preview = (BufferedImage) new ImageConvertor("/nonexistent.png").getConvertImage(ImageConversionType.GRAYSCALE, (byte) 0);
        assertEquals(1, preview.getWidth() * preview.getHeight());
        assertEquals(0xFFFFFF, preview.getRGB(0, 0) & 0xFFFFFF);
        try {
            c.getConvertImageByteArray(ImageConversionType.GRAYSCALE, (byte) 0x80);
            fail();
        } catch (RuntimeException expected) {
        }
    }
}
