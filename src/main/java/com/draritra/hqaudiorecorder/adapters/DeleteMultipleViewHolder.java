/*
 * Holds the three TextViews of one row in the multi-select file list. They are looked up once, so
 * a recycled row can be refilled without searching its views again.
 */
package com.draritra.hqaudiorecorder.adapters;

import android.view.View;
import android.widget.TextView;

import com.draritra.hqaudiorecorder.activities.R;

class DeleteMultipleViewHolder {
    public TextView tvFileName;
    public TextView tvFileSize;
    public TextView tvFileDate;

    public DeleteMultipleViewHolder(View base) {
        tvFileName = (TextView) base.findViewById(R.id.fileName);
        tvFileSize = (TextView) base.findViewById(R.id.fileSize);
        tvFileDate = (TextView) base.findViewById(R.id.fileDate);
    }
}
