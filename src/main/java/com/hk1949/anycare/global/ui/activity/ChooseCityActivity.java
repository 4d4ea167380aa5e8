/*
 * Lists every city from the server in one flat list and returns the tapped one to the caller.
 * onCreate wires the layout, title, back button and an adapter of city names. It then shows a
 * progress dialog and sends the request. When the provinces arrive, each city is appended both to
 * the cities list and, by name, to the adapter. A tap returns RESULT_OK with that City and
 * finishes the screen.
 */
package com.hk1949.anycare.global.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hk1949.anycare.R;
import com.hk1949.anycare.base.BaseActivity;
import com.hk1949.anycare.basework.RequestCitiesNetWork;
import com.hk1949.anycare.bean.City;
import com.hk1949.anycare.global.data.model.Province;

import java.util.ArrayList;
import java.util.List;

/**
 * City picker: the server's cities; the chosen City goes back under "city".
 */
public class ChooseCityActivity extends BaseActivity {
    /**
     * Kept in step with the adapter: each City is added here in the same order its name goes into
     * the adapter, so a row position indexes the City shown in that row.
     */
    private final List<City> cities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_city);
        setTitle("选择城市");
        setLeftImageButtonListener(finishActivity);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = (ListView) findViewById(R.id.lv_city);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // putExtra accepts the City only as Serializable or Parcelable; callers read it
                // back under "city".
                setResult(RESULT_OK, new Intent().putExtra("city", cities.get(position)));
                finish();
            }
        });
        RequestCitiesNetWork rq = new RequestCitiesNetWork(this);
        rq.setCallBack(new RequestCitiesNetWork.IGetProvince() {
            @Override
            public void getProvinces(ArrayList<Province> provinces) {
                // Hidden in both callbacks, so the dialog shown before the request closes whether
                // the request succeeds or fails.
                hideProgressDialog();
                // Provinces are flattened in the order received; a city's position in the list is
                // its province order followed by its order inside that province.
                for (Province province : provinces) {
                    for (City city : province.getCitys()) {
                        cities.add(city);
                        adapter.add(city.getCityName());
                    }
                }
            }

            @Override
            public void onError() {
                hideProgressDialog();
            }
        });
        // Shown before the request starts; one of the two callbacks above hides it.
        showProgressDialog();
        rq.sendDefaultRQ();
    }
}
