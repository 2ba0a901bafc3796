package com.draritra.hqaudiorecorder.asynctasks;

import android.os.AsyncTask;

import com.draritra.hqaudiorecorder.activities.VoiceRecorderActivity;

/**
 * AsyncTask to load saved recordings from SD Card and update ListView Adapter.
 */
public class LoadRecordingsFromDiskTask extends AsyncTask<Void, Void, Void> {

    private VoiceRecorderActivity mVoiceRecActivity;

    /**
     * Constructor to get Activity object.
     */
    public LoadRecordingsFromDiskTask(VoiceRecorderActivity activity) {
        this.mVoiceRecActivity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The disk scan runs off the UI thread; the adapter is touched only afterwards, in
        // onPostExecute.
        mVoiceRecActivity.getRecordingsFromDisk();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        mVoiceRecActivity.notifyAdapter();
        // Called after notifyAdapter, once loading has finished.
        mVoiceRecActivity.toggleTvVisibility();
    }
}
