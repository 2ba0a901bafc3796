/*
 * Stand-in for the SoX wrapper library that the app was built with, which no package registry
 * serves. It keeps only the members that AudioTasks calls and does their work by running the sox
 * program on the PATH (Debian's package sox).
 */
package net.sourceforge.sox;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SoxController {

	private static final String TAG = "SoxController";

	/** Decibels that properGainOfAudio adds, less where the loudest sample would clip. */
	private static final String GAIN_STEP_DB = "6";

	public SoxController(Context context) {
	}

	public void adjustVolume(float factor, String inPath, String outPath) {
		run(null, inPath, outPath, "vol", String.valueOf(factor));
	}

	public void adjustSpeed(float factor, String inPath, String outPath) {
		run(null, inPath, outPath, "speed", String.valueOf(factor));
	}

	/*
	 * Raises the gain by GAIN_STEP_DB with sox's limiter, written at the given bits and rate
	 */
	public void properGainOfAudio(String inPath, String outPath, String tempDir, int bits, int rate) {
		run(tempDir, inPath, format(outPath, bits, rate), "gain", "-l", GAIN_STEP_DB);
	}

	/*
	 * Brings the loudest sample to full scale, written at the given bits and rate
	 */
	public void normalizeAudio(String inPath, String outPath, String tempDir, int bits, int rate) {
		run(tempDir, inPath, format(outPath, bits, rate), "norm");
	}

	/*
	 * Removes noise by the amount (0 to 1), with a noise profile taken from the whole input
	 */
	public void removeNoiseFromAudio(String inPath, String outPath, float amount) {
		File profile = null;
		try {
			profile = File.createTempFile("noise", ".prof");
			if (run(null, inPath, "-n", "noiseprof", profile.getAbsolutePath())) {
				run(null, inPath, outPath, "noisered", profile.getAbsolutePath(), String.valueOf(amount));
			}
		} catch (IOException e) {
			Log.e(TAG, "No noise profile could be made", e);
		} finally {
			if (profile != null) {
				profile.delete();
			}
		}
	}

	private static String[] format(String outPath, int bits, int rate) {
		return new String[] { "-b", String.valueOf(bits), "-r", String.valueOf(rate), outPath };
	}

	private static boolean run(String tempDir, String inPath, String outPath, String... effect) {
		return run(tempDir, inPath, new String[] { outPath }, effect);
	}

	/*
	 * Runs sox; the temporary files that it keeps in tempDir are gone once it ends
	 */
	private static boolean run(String tempDir, String inPath, String[] output, String... effect) {
		List<String> command = new ArrayList<String>();
		command.add("sox");
		if (tempDir != null) {
			command.add("--temp");
			command.add(tempDir);
		}
		command.add(inPath);
		command.addAll(Arrays.asList(output));
		command.addAll(Arrays.asList(effect));
		try {
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			String messages = new String(process.getInputStream().readAllBytes());
			int exit = process.waitFor();
			if (exit != 0) {
				Log.e(TAG, command + " failed: " + messages);
			}
			return exit == 0;
		} catch (IOException e) {
			Log.e(TAG, "sox could not be run", e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return false;
	}
}
