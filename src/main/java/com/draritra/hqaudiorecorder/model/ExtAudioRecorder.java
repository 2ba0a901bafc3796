/*
 * Records microphone PCM into a WAV file through setOutputFile, prepare, start, stop and release,
 * each guarded by mState. prepare writes a header with a data size of zero. start's thread copies
 * each buffer it reads to the file and adds the buffer's length to mDataSize. stop ends that
 * thread through the volatile mState, waits for it, and rewrites the header with the counted size.
 */
package com.draritra.hqaudiorecorder.model;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records 16-bit PCM from the microphone at 44100 Hz into a WAV file. The data is read on a thread
 * of its own between start() and stop(); stop() writes the final sizes into the header.
 */
public class ExtAudioRecorder {

	private static final int SAMPLE_RATE = 44100;

	private static final short BITS_PER_SAMPLE = 16;

	private static final int HEADER_SIZE = 44;

	private enum State {
		INITIALIZING, READY, RECORDING, STOPPED, RELEASED
	}

	private final short mChannels;

	private String mFilePath;

	private AudioRecord mAudioRecord;

	private RandomAccessFile mWriter;

	private Thread mReaderThread;

	/**
	 * Volatile because the reader thread polls it on every loop; once stop() sets STOPPED, the
	 * loop ends after its current read and write.
	 */
	private volatile State mState = State.INITIALIZING;

	/**
	 * Only the reader thread grows it; stop() reads it after join(), so the header gets the final
	 * count.
	 */
	private int mDataSize;

	private ExtAudioRecorder(boolean isStereoOn) {
		mChannels = (short) (isStereoOn ? 2 : 1);
	}

	/*
	 * Returns a new recorder, in stereo when isStereoOn is true and in mono otherwise
	 */
	public static ExtAudioRecorder getInstanse(boolean isStereoOn) {
		return new ExtAudioRecorder(isStereoOn);
	}

	public synchronized void setOutputFile(String path) {
		if (mState == State.INITIALIZING) {
			mFilePath = path;
		}
	}

	/*
	 * Opens the microphone and the output file, and writes a header whose sizes stop() sets
	 */
	public synchronized void prepare() throws IOException {
		if (mState != State.INITIALIZING || mFilePath == null) {
			throw new IllegalStateException("prepare() called in state " + mState);
		}
		int channelConfig = mChannels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
		// At least 4096 bytes, the size of each read that the reader thread asks for.
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, channelConfig,
				AudioFormat.ENCODING_PCM_16BIT), 4096);
		mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, channelConfig,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			mAudioRecord.release();
			throw new IllegalStateException("The microphone could not be opened");
		}
		mWriter = new RandomAccessFile(mFilePath, "rw");
		// Truncating keeps the bytes of an older, longer file from trailing the new data.
		mWriter.setLength(0);
		mDataSize = 0;
		writeHeader();
		mState = State.READY;
	}

	/*
	 * Starts reading the microphone into the file. A recorder stopped or released before this
	 * call stays as it is.
	 */
	public synchronized void start() {
		if (mState != State.READY) {
			return;
		}
		mAudioRecord.startRecording();
		mState = State.RECORDING;
		mReaderThread = new Thread() {
			public void run() {
				byte[] buffer = new byte[4096];
				while (mState == ExtAudioRecorder.State.RECORDING) {
					int read = mAudioRecord.read(buffer, 0, buffer.length);
					if (read > 0) {
						try {
							mWriter.write(buffer, 0, read);
							mDataSize += read;
						} catch (IOException e) {
							e.printStackTrace();
							return;
						}
					}
				}
			}
		};
		mReaderThread.start();
	}

	/*
	 * Ends the recording and completes the WAV header
	 */
	public synchronized void stop() {
		if (mState == State.RECORDING) {
			// STOPPED must be set before join(), or the reader loop would never end and join()
			// would wait forever.
			mState = State.STOPPED;
			try {
				mReaderThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			mAudioRecord.stop();
		}
		// Also runs for a recorder that was prepared but never started, leaving a valid WAV with
		// no data; clearing mWriter makes later calls skip this block.
		if (mWriter != null) {
			mState = State.STOPPED;
			try {
				writeHeader();
				mWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mWriter = null;
		}
	}

	/*
	 * Frees the microphone; the second and later calls do nothing
	 */
	public synchronized void release() {
		if (mState == State.RELEASED) {
			return;
		}
		stop();
		if (mAudioRecord != null) {
			mAudioRecord.release();
		}
		mState = State.RELEASED;
	}

	private void writeHeader() throws IOException {
		// Bytes per second: mono is 44100 × 1 × 16 / 8 = 88200, stereo is 176400.
		int byteRate = SAMPLE_RATE * mChannels * BITS_PER_SAMPLE / 8;
		mWriter.seek(0);
		mWriter.writeBytes("RIFF");
		// RandomAccessFile writes big-endian, so each number is byte-reversed into the
		// little-endian order WAV uses; the RIFF size is 36 plus the data size.
		mWriter.writeInt(Integer.reverseBytes(HEADER_SIZE - 8 + mDataSize));
		mWriter.writeBytes("WAVE");
		mWriter.writeBytes("fmt ");
		mWriter.writeInt(Integer.reverseBytes(16));
		mWriter.writeShort(Short.reverseBytes((short) 1));
		mWriter.writeShort(Short.reverseBytes(mChannels));
		mWriter.writeInt(Integer.reverseBytes(SAMPLE_RATE));
		mWriter.writeInt(Integer.reverseBytes(byteRate));
		// Block align: 2 bytes per frame in mono, 4 in stereo.
		mWriter.writeShort(Short.reverseBytes((short) (mChannels * BITS_PER_SAMPLE / 8)));
		mWriter.writeShort(Short.reverseBytes(BITS_PER_SAMPLE));
		mWriter.writeBytes("data");
		mWriter.writeInt(Integer.reverseBytes(mDataSize));
		// Leaves the pointer at the end of the data, so writes after a header rewrite append
		// rather than overwrite.
		mWriter.seek(HEADER_SIZE + mDataSize);
	}
}
