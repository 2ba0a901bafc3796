/*
 * Runs one SoX-based edit on a recording off the UI thread and writes the result as a new WAV file
 * among the saved recordings. The constructor creates the activity's progress dialog, which
 * onPreExecute shows and onPostExecute dismisses. doInBackground picks an output path and a SoX
 * call from the first operation given. onPostExecute then reloads the activity's list and asks the
 * user to rename the new file. The activity and the task share the dialog field, so the task must
 * be constructed before execute is called.
 */
package com.draritra.hqaudiorecorder.asynctasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.draritra.hqaudiorecorder.activities.R;
import com.draritra.hqaudiorecorder.activities.VoiceRecorderActivity;
import com.draritra.hqaudiorecorder.enums.AudioOperations;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

import net.sourceforge.sox.SoxController;

/**
 * Performs Asyncronous Tasks such as Increasing Volume,Increasing Gain and Normalizing Audio.
 */
public class AudioTasks extends AsyncTask<AudioOperations, Void, Void> {

    /**
     * Set in doInBackground and read in onPostExecute. If no case matched, it stays null and the
     * rename prompt is skipped.
     */
    private String out_path;
    private VoiceRecorderActivity mVoiceRecActivity;
    private SoxController mSoxController;
    private String recording_path;

    /**
     * The constructor will initialize SoxController object and Activity object.
     *
     * @throws FileNotFoundException if file not found exists
     * @throws IOException           if io operation fails
     */
    public AudioTasks(VoiceRecorderActivity activity, String rec_path) throws FileNotFoundException, IOException {
        mVoiceRecActivity = activity;
        // Replaces any dialog the activity already held, so the dialog shown and dismissed belongs
        // to this task.
        mVoiceRecActivity.mAudioOperationsProgress = new ProgressDialog(activity);
        mSoxController = new SoxController(activity);
        recording_path = rec_path;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mVoiceRecActivity.mAudioOperationsProgress != null) {
            mVoiceRecActivity.mAudioOperationsProgress.setTitle(R.string.loading);
            mVoiceRecActivity.mAudioOperationsProgress.setCancelable(false);
            mVoiceRecActivity.mAudioOperationsProgress.setMessage(mVoiceRecActivity.getString(R.string.editing_your_audio));
            mVoiceRecActivity.mAudioOperationsProgress.show();
        }
    }

    @Override
    protected Void doInBackground(AudioOperations... params) {
        // Only the first operation passed to execute is used and any further ones are ignored.
        // Calling execute with none throws ArrayIndexOutOfBoundsException.
        switch (params[0]) {
            case INCREASE_VOLUME:
                out_path = makeUniqueFilename(".wav", "increasedvol");
                mSoxController.adjustVolume(2.0f, recording_path, out_path);
                break;
            case INCREASE_SPEED:
                out_path = makeUniqueFilename(".wav", "increasedspeed");
                mSoxController.adjustSpeed(1.2f, recording_path, out_path);
                break;
            case INCREASE_AUDIO_GAIN:
                out_path = makeUniqueFilename(".wav", "gainincreased");
                // A folder under external storage is handed to SoX as a working directory,
                // together with 16 bits per frame and a 44100 Hz sample rate. cleanUp removes it
                // afterwards.
                String tempDir = createDirIfNotExists("tmpGain/");
                int bitsPerFrame = 16;
                int sampleRate = 44100;
                mSoxController.properGainOfAudio(recording_path, out_path, tempDir, bitsPerFrame, sampleRate);
                cleanUp(tempDir);
                break;

            case NORMALIZE_AUDIO:
                out_path = makeUniqueFilename(".wav", "normalized");
                String tempDir1 = createDirIfNotExists("tmpNorm/");
                int bitsPerFrame1 = 16;
                int sampleRate1 = 44100;
                mSoxController.normalizeAudio(recording_path, out_path, tempDir1, bitsPerFrame1, sampleRate1);
                cleanUp(tempDir1);
                break;

            case REMOVE_NOISE:
                out_path = makeUniqueFilename(".wav", "noiseremoved");
                mSoxController.removeNoiseFromAudio(recording_path, out_path, 0.2f);
                break;
        }
        return null;
    }

    /*
    deletes the tmp directory
    */
    private void cleanUp(String tempDir) {
        // Removes the working folder if it is present; File.delete only removes a file or an empty
        // folder.
        File file = new File(tempDir);
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (mVoiceRecActivity.mAudioOperationsProgress != null) {
            mVoiceRecActivity.mAudioOperationsProgress.dismiss();
        }
        // The list is refreshed before the rename prompt, so the new file already appears in it.
        mVoiceRecActivity.refreshAdapterData();
        if (out_path != null) {
            mVoiceRecActivity.showRenameAlert(out_path, true);
        }
    }

    /**
     * Creates a unique filename with some string appended for naming recordings after applying certain Audio Operations.
     */
    private String makeUniqueFilename(String extension, String operationPerformed) {

        // mkdirs creates the recordings folder if it is missing. If the path is still not a folder
        // afterwards, output goes to the root of external storage instead.
        File parentDirFile = new File(VoiceRecorderActivity.FILE_PATH);
        parentDirFile.mkdirs();
        String parentdir = parentDirFile.getAbsolutePath();
        Date date = new Date();
        CharSequence title = date.toLocaleString();
        if (!parentDirFile.isDirectory()) {
            parentdir = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        String filename = "";
        // Keeps only the letters and digits of the locale date string, so spaces, colons and
        // commas drop out; for example, the time part 3:07:09 PM becomes 30709PM.
        for (int i = 0; i < title.length(); i++) {
            if (Character.isLetterOrDigit(title.charAt(i))) {
                filename += title.charAt(i);
            }
        }

        // The operation tag follows the stamp. For example, stamp 30709PM with normalized gives
        // <folder>/30709PMnormalized.wav.
        String outputFileName = String.format("%s%s", filename, operationPerformed);
        String testPath = String.format("%s%s%s%s", parentdir, "/", outputFileName, extension);
        return testPath;
    }

    /**
     * Creates the particular folder if it doesnt exist.
     *
     * @return absolute path of the folder
     */
    public String createDirIfNotExists(String path) {
        // The path is resolved relative to the external storage root. A failed mkdirs is only
        // logged, and the absolute path is returned either way.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.e("TravellerLog :: ", "Problem creating Image folder");
            }
        }
        return file.getAbsolutePath();
    }
}
