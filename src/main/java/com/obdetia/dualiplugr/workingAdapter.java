/*
 * A list adapter that fills one row view from each workingInfo in the given list, inflating the
 * supplied layout only when no recycled view is offered. A row's position doubles as its item id.
 * Rows marked isPlaying get the highlight text colour and start the animation set as their icon's
 * background.
 */
package com.obdetia.dualiplugr;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class workingAdapter extends BaseAdapter {
    private Context mContext = null;
    private int layout = 0;
    private ArrayList<workingInfo> data = null;
    private LayoutInflater inflater = null;

    public workingAdapter(Context context, int layout, ArrayList<workingInfo> data) {
        mContext = context;
        this.layout = layout;
        this.data = data;
        this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public Object getItem(int position)
    {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null) {
            convertView = inflater.inflate(layout, parent, false);
        }

        ImageView imageView = (ImageView) convertView.findViewById(R.id.img);
        TextView musicTitle = (TextView) convertView.findViewById(R.id.MusicTitle);
        TextView fileType = (TextView) convertView.findViewById(R.id.fileType);
        TextView fileIndex = (TextView) convertView.findViewById(R.id.fileIndex);
        ImageView backImg = (ImageView) convertView.findViewById(R.id.backImg);
        // For playing rows, imageResId must be an animation drawable, because the background is
        // cast to AnimationDrawable below.
        imageView.setBackgroundResource(data.get(position).imageResId);
        musicTitle.setText(data.get(position).musicTitle);
        fileType.setText(data.get(position).fileType);
        // String.valueOf is needed because setText(int) would treat the index as a string resource
        // id.
        fileIndex.setText(String.valueOf(data.get(position).fileIndex));
        backImg.setBackgroundResource(data.get(position).backImageResId);
        if (data.get(position).isPlaying) {
            musicTitle.setTextColor(mContext.getResources().getColor(R.color.list_view_select_text));
            AnimationDrawable mProgressAnimation = (AnimationDrawable) imageView.getBackground();
            mProgressAnimation.start();
        } else {
            // Rows are recycled, so the normal colour is set explicitly to undo a previous playing
            // row's highlight.
            musicTitle.setTextColor(mContext.getResources().getColor(R.color.list_view_normal_text));
        }
        return convertView;
    }
}
