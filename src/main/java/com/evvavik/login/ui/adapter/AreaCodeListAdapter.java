/*
 * Feeds a list of Area entries to a ListView-style widget, one row per area showing its name and
 * code. Rows use the holder pattern. A row view is inflated only when no recycled view is offered,
 * and its two TextViews are cached in a ViewHolder stored as the view's tag, so recycled rows skip
 * the lookups.
 */
package com.evvavik.login.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvavik.R;
import com.evvavik.login.bean.Area;

import java.util.ArrayList;

public class AreaCodeListAdapter extends BaseAdapter {
    ArrayList<Area> areas;
    Activity activity;

    class ViewHolder {
        TextView tv_areaName;
        TextView tv_areaCode;

        public ViewHolder(TextView tvAreaName, TextView tvAreaCode) {
            tv_areaName = tvAreaName;
            tv_areaCode = tvAreaCode;
        }
    }

    public AreaCodeListAdapter(ArrayList<Area> _areas, Activity activity) {
        areas = _areas;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget asks for no rows and getItem and getView are
        // never reached for it.
        return areas == null ? 0 : areas.size();
    }

    @Override
    public Object getItem(int position) {
        return areas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_area_code, null);
            TextView tv_areaName = convertView.findViewById(R.id.tv_area_name);
            TextView tv_areaCode = convertView.findViewById(R.id.tv_area_code);
            holder = new ViewHolder(tv_areaName, tv_areaCode);
            convertView.setTag(holder);
        } else {
            // A recycled view carries the holder that was attached to it when it was inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        Area area = areas.get(position);
        holder.tv_areaName.setText(area.getAreaName());
        holder.tv_areaCode.setText(area.getAreaCode());
        return convertView;
    }
}
