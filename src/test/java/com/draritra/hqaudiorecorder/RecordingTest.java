/*
 * Drives recording end to end. setUp makes the shadow AudioRecord hand out the bytes of a tone
 * once. record() presses Record, runs the service the screen started, waits for the signal to be
 * consumed, presses Stop, destroys the service, and returns the path the service saved. The tests
 * read that file back as a WAV, answer the rename prompt, send the service a stop request, and
 * switch the stored format to AAC to see MediaRecorder used instead. served is shared between the
 * recorder's reader thread and the test thread.
 */
package com.draritra.hqaudiorecorder;

import static com.draritra.hqaudiorecorder.VoiceRecorderActivityTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.widget.EditText;

import com.draritra.hqaudiorecorder.activities.R;
import com.draritra.hqaudiorecorder.activities.VoiceRecorderActivity;
import com.draritra.hqaudiorecorder.services.BackgroundRecordingService;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

	private final File dir = new File(VoiceRecorderActivity.FILE_PATH);
	private final Application app = RuntimeEnvironment.getApplication();
	private VoiceRecorderActivity activity;

	/** The microphone gives these bytes once, then nothing. */
	private final byte[] signal = toBytes(Wav.tone(22050, 8000));
	/**
	 * Written by the reader thread inside readInByteArray and polled by the test thread, hence
	 * volatile.
	 */
	private volatile int served;

	@Before
	public void setUp() {
		VoiceRecorderActivityTest.mountEmptyFolder();
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// Each call returns up to the size asked for; once all bytes are out, n is 0 and
				// the recorder's loop writes nothing more.
				int n = Math.min(size, signal.length - served);
				System.arraycopy(signal, served, data, offset, n);
				served += n;
				return n;
			}
		});
		activity = VoiceRecorderActivityTest.launchMain();
	}

	private static byte[] toBytes(short[] samples) {
		// Two bytes per sample, little-endian, the order samples have in a WAV file.
		ByteBuffer b = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		b.asShortBuffer().put(samples);
		return b.array();
	}

	/** Runs the service that the last startService named, as Android would. */
	private ServiceController<BackgroundRecordingService> startedService() {
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(BackgroundRecordingService.class.getName(), intent.getComponent().getClassName());
		// startCommand(0, 1) passes no flags and start id 1.
		return Robolectric.buildService(BackgroundRecordingService.class, intent).create().startCommand(0, 1);
	}

	private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Polls every 10 ms for up to about 5 s, then asserts, so a timeout fails instead of
		// hanging.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Record, wait until the microphone's signal is written, Stop, and let the service end. */
	private String record() throws Exception {
		// Reset so that each recording is served the whole signal again.
		served = 0;
		activity.findViewById(R.id.btnRecord).performClick();
		ServiceController<BackgroundRecordingService> service = startedService();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first posted notification must be the one shown while recording runs.
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Recording in Progress", shown.tickerText.toString());
		await(() -> served == signal.length);
		Thread.sleep(100);
		activity.findViewById(R.id.btnStop).performClick();
		assertEquals(BackgroundRecordingService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// Destroying the controller runs the service's onDestroy, as Android would after the stop
		// request.
		service.destroy();
		idle();
		// outPath is a static field of the service, read after the service ends.
		return BackgroundRecordingService.outPath;
	}

	private static void answerRenamePrompt(String name, int button) {
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(prompt).getView()).setText(name);
		prompt.getButton(button).performClick();
		idle();
	}

	@Test
	public void recordedWavHoldsTheSignalAndIsRenamedByThePrompt() throws Exception {
		String path = record();
		// The recording lands in the recordings folder as a .wav file.
		assertTrue(path.startsWith(dir.getAbsolutePath() + "/") && path.endsWith(".wav"));
		Wav wav = Wav.read(new File(path));
		assertEquals(44100, wav.rate);
		assertEquals(1, wav.channels);
		assertEquals(16, wav.bits);
		// Exact equality means no sample was lost, repeated or reordered.
		assertArrayEquals(Wav.tone(22050, 8000), wav.samples);

		answerRenamePrompt("memo", AlertDialog.BUTTON_POSITIVE);
		assertTrue(new File(dir, "memo.wav").exists());
		assertEquals(List.of("memo.wav"), VoiceRecorderActivityTest.rowTexts(
				(android.widget.ListView) activity.findViewById(R.id.listRecordings), R.id.fileName));
	}

	@Test
	public void promptRefusesAnExistingNameAndCancelKeepsTheFirstName() throws Exception {
		record();
		answerRenamePrompt("memo", AlertDialog.BUTTON_POSITIVE);
		// More than a second passes between recordings, so that each gets a name of its own.
		Thread.sleep(1100);
		String second = new File(record()).getName();
		answerRenamePrompt("memo", AlertDialog.BUTTON_POSITIVE);
		// Renaming onto memo.wav is refused with a toast, and the second file keeps its name.
		assertEquals(activity.getString(R.string.file_exists), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(dir, second).exists());

		Thread.sleep(1100);
		String third = new File(record()).getName();
		// Cancel leaves the third file under its generated name even though other text was typed.
		answerRenamePrompt("other", AlertDialog.BUTTON_NEGATIVE);
		assertTrue(new File(dir, third).exists());
		// The folder holds memo.wav plus the second and third recordings.
		assertEquals(3, dir.list().length);
	}

	@Test
	public void serviceObeysAStopRequestAndKeepsARunningRecording() {
		// A start intent whose extra "key" is "stop recording".
		Intent stop = new Intent(app, BackgroundRecordingService.class).putExtra("key", "stop recording");
		BackgroundRecordingService stopped = Robolectric.buildService(BackgroundRecordingService.class, stop)
				.create().startCommand(0, 1).get();
		// Such a request creates no recorder, and the service stops itself.
		assertNull(ReflectionHelpers.getField(stopped, "extRecorder"));
		assertTrue(shadowOf(stopped).isStoppedBySelf());

		ServiceController<BackgroundRecordingService> service = Robolectric.buildService(
				BackgroundRecordingService.class, new Intent(app, BackgroundRecordingService.class)).create()
				.startCommand(0, 1);
		Object recorder = ReflectionHelpers.getField(service.get(), "extRecorder");
		// A second start command (id 2) must not replace the recorder that is already running.
		service.startCommand(0, 2);
		assertSame(recorder, ReflectionHelpers.getField(service.get(), "extRecorder"));
		service.destroy();
	}

	@Test
	public void formatMenuStoresTheChoiceAndAacRecordsThroughMediaRecorder() throws Exception {
		shadowOf(activity).clickMenuItem(R.id.pcm);
		// The choice is stored under "key" in the preferences file RECORDING_FORMAT.
		assertEquals("PCM", app.getSharedPreferences("RECORDING_FORMAT", 0).getString("key", null));
		assertEquals(activity.getString(R.string.pcm_selected), ShadowToast.getTextOfLatestToast());
		shadowOf(activity).clickMenuItem(R.id.aac);
		assertEquals("AAC", app.getSharedPreferences("RECORDING_FORMAT", 0).getString("key", null));
		assertEquals(activity.getString(R.string.aac_selected), ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.btnRecord).performClick();
		BackgroundRecordingService service = startedService().get();
		MediaRecorder recorder = ReflectionHelpers.getField(service, "mRecorder");
		ShadowMediaRecorder shadow = shadowOf(recorder);
		// Polled because recording may start off the test thread.
		await(() -> shadow.getState() == ShadowMediaRecorder.STATE_RECORDING);
		assertTrue(BackgroundRecordingService.outPath.startsWith(dir.getAbsolutePath() + "/"));
		assertTrue(BackgroundRecordingService.outPath.endsWith(".aac"));
		// MediaRecorder writes to exactly the path that the service publishes.
		assertEquals(BackgroundRecordingService.outPath, shadow.getOutputPath());
	}
}
