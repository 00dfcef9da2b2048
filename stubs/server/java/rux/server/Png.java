// Part of the stand-in for the app's server (stubs/): draws its placeholder images, one solid
// shape each, and reward barcodes, with a tiny PNG encoder of its own.
package rux.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class Png
{
	private static final int SIZE = 48;

	/**
	 * "circle", "square" or "diamond" in the colour rgb on a transparent ground.
	 */
	static byte[] shape (String shape, int rgb) throws IOException
	{
		int[] pixels = new int[SIZE * SIZE];
		int c = SIZE / 2;
		for (int y = 0; y < SIZE; y++)
			for (int x = 0; x < SIZE; x++)
			{
				int dx = Math.abs(x - c), dy = Math.abs(y - c);
				boolean in = shape.equals("circle") ? dx * dx + dy * dy <= 20 * 20
						: shape.equals("diamond") ? dx + dy <= 20 : dx <= 18 && dy <= 18;
				pixels[y * SIZE + x] = in ? 0xFF000000 | rgb : 0;
			}
		return encode(SIZE, SIZE, pixels);
	}

	/**
	 * Black bars on white: a guard, then each digit as four bits (a wide bar for 1, a thin one for
	 * 0), then the guard again.
	 */
	static byte[] barcode (String code) throws IOException
	{
		StringBuilder bars = new StringBuilder("  1 1 ");
		for (char ch : code.toCharArray())
		{
			int digit = Character.digit(ch, 10) & 15;
			for (int bit = 3; bit >= 0; bit--)
				bars.append((digit >> bit & 1) == 1 ? "111 " : "1 ");
			bars.append(' ');
		}
		bars.append("1 1  ");
		int w = bars.length(), h = 40;
		int[] pixels = new int[w * h];
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = bars.charAt(i % w) == '1' ? 0xFF000000 : 0xFFFFFFFF;
		return encode(w, h, pixels);
	}

	private static byte[] encode (int w, int h, int[] argb) throws IOException
	{
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw))
		{
			for (int y = 0; y < h; y++)
			{
				z.write(0);
				for (int x = 0; x < w; x++)
				{
					int p = argb[y * w + x];
					z.write(new byte[] {(byte) (p >> 16), (byte) (p >> 8), (byte) p, (byte) (p >>> 24)});
				}
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
		chunk(out, "IHDR", new byte[] {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 6, 0, 0, 0});
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk (DataOutputStream out, String type, byte[] data) throws IOException
	{
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(data);
		out.writeInt(data.length);
		out.writeBytes(type);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
