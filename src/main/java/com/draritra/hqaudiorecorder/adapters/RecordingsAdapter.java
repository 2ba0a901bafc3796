/*
 * Shows a list of Recording objects as rows of name, size and date, indexed by list position. The
 * adapter stores the caller's list reference rather than a copy, so edits to that list appear on
 * the next refresh. Each bound row, fresh or recycled, plays the wave-scale animation.
 */
package com.draritra.hqaudiorecorder.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;

import com.draritra.hqaudiorecorder.activities.R;
import com.draritra.hqaudiorecorder.model.FontUtils;
import com.draritra.hqaudiorecorder.model.Recording;

import java.util.List;

public class RecordingsAdapter extends BaseAdapter {
    LayoutInflater mLayoutInflater = null;
    private List<Recording> mRecList;
    private Activity mContext;
    private Animation animation;

    public RecordingsAdapter(Activity context, List<Recording> recList) {
        this.mContext = context;
        this.mRecList = recList;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mRecList.size();
    }

    @Override
    public Object getItem(int pos) {
        return mRecList.get(pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RecordingsViewHolder viewHolder;
        View v = convertView;
        // Inflates list_ui only when no view is offered for reuse. The holder stored as the tag
        // carries the three TextViews for later rebinds.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.list_ui, null);
            viewHolder = new RecordingsViewHolder(v);
            v.setTag(viewHolder);
            FontUtils.setRobotoFont(mContext, v);
        } else {
            viewHolder = (RecordingsViewHolder) v.getTag();
        }

        // position must lie within the list size, or List.get throws IndexOutOfBoundsException.
        viewHolder.tvFileName.setText(mRecList.get(position).mRecName);
        viewHolder.tvFileSize.setText(mRecList.get(position).mRecSize);
        viewHolder.tvFileDate.setText(mRecList.get(position).mRecDate);
        animation = AnimationUtils.loadAnimation(mContext, R.anim.wave_scale);
        v.startAnimation(animation);
        return v;
    }
}
