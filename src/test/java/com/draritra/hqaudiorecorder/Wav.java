/*
 * Builds test audio and round-trips it through WAV files. tone makes repeatable samples, and write
 * stores them as a mono 16-bit 44100 Hz WAV with a 44-byte header. read parses a file back, and
 * peak and energy give tests loudness figures to compare.
 */
package com.draritra.hqaudiorecorder;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** Writes and reads 16-bit PCM WAV files for the tests. */
public final class Wav {
	public final int channels, rate, bits;
	public final short[] samples;

	private Wav(int channels, int rate, int bits, short[] samples) {
		this.channels = channels;
		this.rate = rate;
		this.bits = bits;
		this.samples = samples;
	}

	/** A mono 44100 Hz sine of the given length and peak, with a little noise under it. */
	public static short[] tone(int count, int peak) {
		short[] s = new short[count];
		// Fixed seed 1 makes the noise, and so every tone, the same on each run.
		java.util.Random noise = new java.util.Random(1);
		for (int i = 0; i < count; i++) {
			s[i] = (short) (peak * Math.sin(2 * Math.PI * 440 * i / 44100.0) + noise.nextGaussian() * 200);
		}
		return s;
	}

	public static File write(File file, short[] samples) throws IOException {
		// Sizes follow from the 44-byte header plus two bytes per sample: 1000 samples give a
		// 2044-byte file, a RIFF size of 2036 and a data size of 2000, as read checks.
		ByteBuffer b = ByteBuffer.allocate(44 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + samples.length * 2).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(44100).putInt(88200).putShort((short) 2)
				.putShort((short) 16).put("data".getBytes()).putInt(samples.length * 2);
		for (short s : samples) {
			b.putShort(s);
		}
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), b.array());
		return file;
	}

	/** Reads a canonical WAV; fails unless the header's sizes match the file. */
	public static Wav read(File file) throws IOException {
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		// A RIFF size other than the length less 8 means a truncated or padded file, which fails
		// here.
		if (b.getInt(0) != 0x46464952 || b.getInt(8) != 0x45564157 || b.getInt(4) != b.capacity() - 8) {
			throw new IOException("not a complete RIFF/WAVE file");
		}
		int pos = 12, channels = 0, rate = 0, bits = 0;
		while (pos + 8 <= b.capacity()) {
			int id = b.getInt(pos), size = b.getInt(pos + 4);
			if (id == 0x20746d66) {
				channels = b.getShort(pos + 10);
				rate = b.getInt(pos + 12);
				bits = b.getShort(pos + 22);
			} else if (id == 0x61746164) {
				if (pos + 8 + size != b.capacity()) {
					throw new IOException("data size " + size + " does not match the file");
				}
				short[] s = new short[size / 2];
				b.position(pos + 8);
				b.asShortBuffer().get(s);
				return new Wav(channels, rate, bits, s);
			}
			// Chunks are padded to an even length, so an odd size skips one extra byte.
			pos += 8 + size + (size & 1);
		}
		throw new IOException("no data chunk");
	}

	public int peak() {
		int p = 0;
		for (short s : samples) {
			// Samples widen to int before abs, so -32768 gives 32768.
			p = Math.max(p, Math.abs(s));
		}
		return p;
	}

	public double energy() {
		double e = 0;
		for (short s : samples) {
			// Summed as double since one square reaches about 1.07e9 and an int total would
			// overflow after two.
			e += (double) s * s;
		}
		return e;
	}
}
