/*
 * Binds Recording objects to rows of the item layout for choosing several files, reusing
 * DeleteMultipleViewHolder for each row. Unlike the recordings adapter, its rows play no
 * animation. Item ids are list positions, and the list reference is held rather than copied.
 */
package com.draritra.hqaudiorecorder.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.draritra.hqaudiorecorder.activities.R;
import com.draritra.hqaudiorecorder.model.FontUtils;
import com.draritra.hqaudiorecorder.model.Recording;

import java.util.List;

public class SelectMultipleFilesAdapter extends BaseAdapter {
    LayoutInflater mLayoutInflater = null;
    private List<Recording> mRecList;
    private Activity mContext;

    public SelectMultipleFilesAdapter(Activity context, List<Recording> recList) {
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
        final DeleteMultipleViewHolder viewHolder;
        View v = convertView;
        // New rows get the font and a tagged holder once; recycled rows recover the holder from
        // their tag.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.item, null);
            viewHolder = new DeleteMultipleViewHolder(v);
            v.setTag(viewHolder);
            FontUtils.setRobotoFont(mContext, v);
        } else {
            viewHolder = (DeleteMultipleViewHolder) v.getTag();
        }
        // With an empty list the row's text is left unchanged. Otherwise the row shows the name,
        // size and date of the recording at this position.
        if (mRecList.size() > 0) {
            viewHolder.tvFileName.setText(mRecList.get(position).mRecName);
            viewHolder.tvFileSize.setText(mRecList.get(position).mRecSize);
            viewHolder.tvFileDate.setText(mRecList.get(position).mRecDate);
        }
        return v;
    }

}
