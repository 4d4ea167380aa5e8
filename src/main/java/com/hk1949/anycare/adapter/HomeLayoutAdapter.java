/*
 * Feeds a grid with one cell per detail of the list given to the constructor. The adapter keeps
 * that list itself, not a copy, so later changes to it show in cells built afterwards. getView
 * builds every cell from scratch: a vertical layout with a 40dp square picture above the centred
 * name.
 */
package com.hk1949.anycare.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.anycare.R;
import com.hk1949.anycare.mine.bean.ModuleMineBean;
import com.hk1949.anycare.utils.DensityUtil;
import com.hk1949.anycare.utils.ImageLoader;

import java.util.List;

/**
 * The home monitor grid: each module detail's picture over its name.
 */
public class HomeLayoutAdapter extends BaseAdapter {
    private final Context context;
    /**
     * May be null. getCount then reports zero cells, so getItem is never asked for an item.
     */
    private final List<ModuleMineBean.ObjectListBean.DetailsBean> details;

    public HomeLayoutAdapter(Context context, List<ModuleMineBean.ObjectListBean.DetailsBean> details) {
        this.context = context;
        this.details = details;
    }

    @Override
    public int getCount() {
        return details == null ? 0 : details.size();
    }

    @Override
    public ModuleMineBean.ObjectListBean.DetailsBean getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are stable only while the list order stays the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so each call creates a new layout, image and text view.
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER);
        // One value serves as both width and height. 40dp becomes 40 px at density 1 and 120 px at
        // density 3.
        int size = (int) DensityUtil.fromDpToPx(40);
        ImageView image = new ImageView(context);
        // The display options are built from the app icon resource.
        ImageLoader.displayImage(getItem(position).getDetailPic(), image, ImageLoader.getCommon(R.mipmap.ic_app_icon));
        item.addView(image, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(context);
        name.setText(getItem(position).getDetailName());
        name.setGravity(Gravity.CENTER);
        item.addView(name);
        return item;
    }
}
