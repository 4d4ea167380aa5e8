/*
 * Reads the whole region tree once from assets in the constructor and fills the province column.
 * Each tap then refills the next column from the tapped region's sub list. The chosen province and
 * city are kept in fields so that the district tap can report all three levels at once. If the
 * asset cannot be read, construction ends with an IllegalStateException.
 */
package com.hk1949.anycare.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hk1949.anycare.R;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks a province, then a city, then a district from the regions shipped in assets/regions.json.
 * Tapping a district reports the choice (codes, then names) and closes the dialog.
 */
public class ChooseCityDialog2 extends Dialog {

    public interface OnDataChangedListener {
        void onCodeChanged(String sProvinceCode, String sCityCode, String sZoneCode);

        void onDataChanged(String sProvince, String sCity, String sZone);
    }

    /**
     * Gson fills these fields by name from each JSON object; sub holds the next level down, so the
     * file nests province, city and district.
     */
    private static class Region {
        String name, code;
        List<Region> sub;
    }

    private OnDataChangedListener listener;
    /**
     * Set by pickProvince and pickCity and read only in the district handler, which can be reached
     * only after both have been set.
     */
    private Region province, city;

    public ChooseCityDialog2(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_choose_city2);
        // Widens the window to the screen width after setContentView; the height follows the
        // content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final List<Region> provinces;
        try (Reader in = new InputStreamReader(context.getAssets().open("regions.json"), "UTF-8")) {
            provinces = new Gson().fromJson(in, new TypeToken<List<Region>>() {
            }.getType());
        } catch (IOException e) {
            throw new IllegalStateException("regions.json", e);
        }
        fill(R.id.lv_province, provinces, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                pickProvince(provinces.get(i));
            }
        });
    }

    public void setOnDataChangedListener(OnDataChangedListener listener) {
        this.listener = listener;
    }

    private void pickProvince(final Region p) {
        province = p;
        fill(R.id.lv_city, p.sub, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                pickCity(p.sub.get(i));
            }
        });
        // Empties the district column, so districts of an earlier province are not left under a
        // new one, and the null listener makes taps there do nothing.
        fill(R.id.lv_zone, new ArrayList<Region>(), null);
    }

    private void pickCity(final Region c) {
        city = c;
        fill(R.id.lv_zone, c.sub, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Indexes the same list the column was filled from, so view position i matches
                // c.sub.get(i).
                Region zone = c.sub.get(i);
                if (listener != null) {
                    // Codes are reported before names, and both callbacks run before dismiss.
                    listener.onCodeChanged(province.code, city.code, zone.code);
                    listener.onDataChanged(province.name, city.name, zone.name);
                }
                dismiss();
            }
        });
    }

    /**
     * Rebuilds the column's adapter from the region names in list order, so a tap's position
     * indexes the same regions list; clearChoices drops the old activated highlight. The regions
     * list must not be null.
     */
    private void fill(int listId, List<Region> regions, AdapterView.OnItemClickListener onPick) {
        List<String> names = new ArrayList<>();
        for (Region r : regions) {
            names.add(r.name);
        }
        ListView list = findViewById(listId);
        list.clearChoices();
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_activated_1, names));
        list.setOnItemClickListener(onPick);
    }
}
