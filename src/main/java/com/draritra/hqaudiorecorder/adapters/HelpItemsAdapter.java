/*
 * Feeds a fixed array of help strings into a list view, one row per string, and uses the array
 * index as the item id. A row is inflated only when none is offered for reuse; it then gets the
 * Roboto font and a tagged holder. A recycled row reuses that holder. Every row, new or recycled,
 * replays the wave-scale animation each time it is bound.
 */
package com.draritra.hqaudiorecorder.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draritra.hqaudiorecorder.activities.R;
import com.draritra.hqaudiorecorder.model.FontUtils;

public class HelpItemsAdapter extends BaseAdapter {
    private String[] mItemsArray;
    private Animation animation;
    private LayoutInflater mLayoutInflater = null;
    private Context mContext;

    public HelpItemsAdapter(Context cxt, String[] items) {
        this.mContext = cxt;
        this.mItemsArray = items;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return mItemsArray.length;
    }

    @Override
    public Object getItem(int position) {
        return mItemsArray[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final HelpViewHolder viewHolder;
        View v = convertView;
        // A null convertView means there is no row to recycle. The layout is inflated, the holder
        // is attached as the tag and the font is set only here, so recycled rows keep it.
        if (convertView == null) {

            v = mLayoutInflater.inflate(R.layout.help_item, null);
            viewHolder = new HelpViewHolder(v);
            v.setTag(viewHolder);
            FontUtils.setRobotoFont(mContext, v);
        } else {
            viewHolder = (HelpViewHolder) v.getTag();
        }

        viewHolder.tvHelpItem.setText(mItemsArray[position]);

        // Loaded anew on every call, so each bind starts its own animation instance.
        animation = AnimationUtils.loadAnimation(mContext, R.anim.wave_scale);
        v.startAnimation(animation);
        return v;
    }

    private class HelpViewHolder {
        public TextView tvHelpItem;

        public HelpViewHolder(View base) {
            tvHelpItem = (TextView) base.findViewById(R.id.hlp_item);
        }
    }
}
