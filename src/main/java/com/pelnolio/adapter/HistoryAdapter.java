/*
 * Shows history records in a list, one inflated row per record with three text fields. The list
 * passed in is held by reference, and each row reads the display texts the record already carries,
 * so no formatting happens while scrolling.
 */
package com.pelnolio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnolio.GDApp;
import com.pelnolio.R;
import com.pelnolio.beans.HistoryItemBean;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {

    private ArrayList<HistoryItemBean> arrayList;

    public HistoryAdapter(ArrayList<HistoryItemBean> arrayList) {
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, rather than the record; code needing the record must
        // index the list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HistoryViewHolder tempViewHolder;

        if (convertView == null) {
            // Inflated with the application context from GDApp; the holder filled here is saved as
            // the tag so recycled rows reuse the lookups.
            convertView = LayoutInflater.from(GDApp.app).inflate(R.layout.item_track, null);
            tempViewHolder = new HistoryViewHolder();

            tempViewHolder.date = (TextView) convertView.findViewById(R.id.item_date);
            tempViewHolder.number = (TextView) convertView.findViewById(R.id.item_bh);
            tempViewHolder.time = (TextView) convertView.findViewById(R.id.item_time);
            convertView.setTag(tempViewHolder);
        } else {
            tempViewHolder = (HistoryViewHolder) convertView.getTag();
        }

        // Every row, new or recycled, is filled here, so a reused row never keeps an earlier
        // record's text.
        tempViewHolder.date.setText(arrayList.get(position).createTimeText);
        tempViewHolder.number.setText(arrayList.get(position).aircraftNumber);
        tempViewHolder.time.setText(arrayList.get(position).durationText);

        return convertView;
    }

    public static class HistoryViewHolder {
        public TextView date;
        public TextView number;
        public TextView time;
    }
}
