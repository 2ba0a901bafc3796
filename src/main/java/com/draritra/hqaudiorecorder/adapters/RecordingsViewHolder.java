/*
 * Caches the name, size and date TextViews of one recording row, so the recordings adapter can
 * refill a recycled row without repeated view lookups.
 */
package com.draritra.hqaudiorecorder.adapters;

import android.view.View;
import android.widget.TextView;

import com.draritra.hqaudiorecorder.activities.R;

class RecordingsViewHolder {
    public TextView tvFileName;
    public TextView tvFileSize;
    public TextView tvFileDate;
    public RecordingsViewHolder(View base) {
        tvFileName = (TextView) base.findViewById(R.id.fileName);
        tvFileSize = (TextView) base.findViewById(R.id.fileSize);
        tvFileDate = (TextView) base.findViewById(R.id.fileDate);
    }
}
