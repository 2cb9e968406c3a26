/*
 * Shows a screen with a back icon that closes it and a list whose rows come from a generic
 * EpinBaseAdapter. The activity supplies row views through the adapter's ItemViewCreator callback,
 * which passes each request to getElectricityItem. That method inflates a row layout once and
 * keeps its looked-up child views in a holder stored as the view's tag, so recycled rows skip the
 * lookups.
 */
package com.pelnolio.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnolio.BaseActivity;
import com.pelnolio.R;
import com.pelnolio.adapter.EpinBaseAdapter;

public class ElectricityActivity extends BaseActivity {

    private ListView listView;
    private EpinBaseAdapter epinBaseAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricty);
        initView();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listview);
        ImageView backIcon = (ImageView) findViewById(R.id.back);
        // The adapter starts with no items, so the list asks for no rows before the creator below
        // is set; getView would fail on a null creator otherwise.
        epinBaseAdapter = new EpinBaseAdapter();
        listView.setAdapter(epinBaseAdapter);
        epinBaseAdapter.setListener(new EpinBaseAdapter.ItemViewCreator() {
            @Override
            public View createItemView(int position, View convertView, ViewGroup parent, Object obj) {
                return getElectricityItem(convertView, obj);
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private View getElectricityItem(View baseView, Object obj) {
        ElectricityViewHolder mainViewHolder;
        // A null convertView means the list has no row to recycle, so a new one is inflated and
        // its child views are found once.
        if (baseView == null) {
            mainViewHolder = new ElectricityViewHolder();
            baseView = LayoutInflater.from(ElectricityActivity.this).inflate(R.layout.activity_electrity_item, null);

			mainViewHolder.model = (TextView) baseView.findViewById(R.id.aircraft_model);
			mainViewHolder.registrationNumber = (TextView) baseView.findViewById(R.id.aircraft_registration_number);
            mainViewHolder.state = (TextView) baseView.findViewById(R.id.aircraft_state);
            mainViewHolder.vcsNum = (TextView) baseView.findViewById(R.id.vcs_num);
            mainViewHolder.percentage = (TextView) baseView.findViewById(R.id.percentage);
            mainViewHolder.percentageIcon = (ImageView) baseView.findViewById(R.id.percentage_icon);

            baseView.setTag(mainViewHolder);
        } else {
            // A recycled row already carries its holder, set as the tag when it was first
            // inflated.
            mainViewHolder = (ElectricityViewHolder) baseView.getTag();
        }
        return baseView;
    }

    class ElectricityViewHolder {
        TextView model;
		TextView registrationNumber;
        TextView state;
        TextView vcsNum;

        TextView percentage;
        ImageView percentageIcon;

    }
}
