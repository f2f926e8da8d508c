/*
 * Lists ShenpiObject flow records, each row showing the template name, creator, creation time and
 * a coloured status label. The records live in the public shenpiList and change through the add,
 * remove and clear methods or setDateList. Only setDateList calls notifyDataSetChanged, so callers
 * must notify after the other changes. Taps on a row's flow_item_ll are passed, with the row
 * position, to the OnItemClick given to setOnItemClickListener, which needs to be set before rows
 * are tapped.
 */
package com.synerex.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.ShenpiObject;

import java.util.ArrayList;
import java.util.List;

public class ShenpiAdapter extends BaseAdapter {

    private Context context;
    /**
     * Shares the caller's list when one is passed in, so outside changes to that list show here.
     */
    public List<ShenpiObject> shenpiList;
    private OnItemClick onItemClick;

    public ShenpiAdapter(Context context) {
        this.context = context;
        shenpiList = new ArrayList<ShenpiObject>();
    }

    /**
     * A null list becomes a new empty list; otherwise the caller's list is used directly, not
     * copied.
     */
    public ShenpiAdapter(Context context, List<ShenpiObject> list) {
        this.context = context;
        if (list == null) {
            shenpiList = new ArrayList<ShenpiObject>();
        } else {
            shenpiList = list;
        }
    }

    public void setDateList(List<ShenpiObject> list) {
        this.shenpiList = list;
        notifyDataSetChanged();
    }

    /**
     * Reports empty for both a null and an empty list, so an AdapterView shows its empty view in
     * either case.
     */
    @Override
    public boolean isEmpty() {
        if (shenpiList == null || shenpiList.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    public void addShenpiObject(ShenpiObject shenpiObject) {
        shenpiList.add(shenpiObject);

    }

    /**
     * location must lie in 0..size, or the list throws IndexOutOfBoundsException.
     */
    public void addShenpiObject(int location, ShenpiObject shenpiObject) {
        shenpiList.add(location, shenpiObject);
    }

    public void addShenpiObjects(List<ShenpiObject> list) {
        for (ShenpiObject l : list) {
            shenpiList.add(l);
        }
    }

    /**
     * Removes only the first item whose id matches. The break is needed because continuing a
     * for-each loop after removing from the same list would throw ConcurrentModificationException.
     */
    public void removeShenpiObject(String id) {
        for (ShenpiObject l : shenpiList) {
            if (l.getId().equals(id)) {
                removeShenpiObject(l);
                break;
            }
        }
    }

    public void removeShenpiObject(ShenpiObject shenpiObject) {
        shenpiList.remove(shenpiObject);
    }

    public void removeShenpiObject(int location) {
        shenpiList.remove(location);
    }

    public void clear() {
        shenpiList.clear();
    }

    @Override
    public int getCount() {

        return shenpiList.size();
    }

    @Override
    public ShenpiObject getItem(int position) {

        return shenpiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // Holder inflates the row in its own constructor, and its root view becomes convertView.
        if (convertView == null) {
            holder = new Holder();
            convertView = holder.view;
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ShenpiObject shenpiObject = shenpiList.get(position);
        // Status "1" gets the state_ok_color label and "0" the leaves_approve_color label. Any
        // other value gets the state_reject_color label, and getStatus must be non-null.
        if (shenpiObject.getStatus().equals("1")) {
            holder.flow_state_tv.setText("同意");
            holder.flow_state_tv.setTextColor(context.getResources().getColor(R.color.state_ok_color));
        } else if (shenpiObject.getStatus().equals("0")) {
            holder.flow_state_tv.setText("审批中");
            holder.flow_state_tv.setTextColor(context.getResources().getColor(R.color.leaves_approve_color));
        } else {
            holder.flow_state_tv.setText("拒绝");
            holder.flow_state_tv.setTextColor(context.getResources().getColor(R.color.state_reject_color));
        }

        // Keeps the first 16 characters, so text shaped like yyyy-MM-dd HH:mm:ss shows as
        // yyyy-MM-dd HH:mm. A shorter createTime makes substring throw.
        holder.flow_createtime_tv.setText(shenpiObject.getCreateTime().substring(0, 16));
        holder.flow_create_username_tv.setText(shenpiObject.getCreateName());
        holder.flow_name_tv.setText(shenpiObject.getFlowTemplateName());

        // A fresh listener on each bind captures this call's position, so a recycled row reports
        // the item it now shows.
        holder.flow_item_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onItemClick.onItemClick(position);
            }
        });
        return convertView;
    }

    /**
     * Inflates shenpi_list_item once per instance and caches its subviews for getView.
     */
    public class Holder {

        public View view;
        public LinearLayout flow_item_ll;
        public TextView flow_name_tv;
        public TextView flow_state_tv;
        public TextView flow_createtime_tv;
        public TextView flow_create_username_tv;

        public Holder() {
            view = LayoutInflater.from(context).inflate(R.layout.shenpi_list_item, null);
            flow_item_ll = (LinearLayout) view.findViewById(R.id.flow_item_ll);
            flow_name_tv = (TextView) view.findViewById(R.id.flow_name_tv);
            flow_state_tv = (TextView) view.findViewById(R.id.flow_state_tv);
            flow_createtime_tv = (TextView) view.findViewById(R.id.flow_createtime_tv);
            flow_create_username_tv = (TextView) view.findViewById(R.id.flow_create_username_tv);

        }
    }

    public void setOnItemClickListener(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * Receives the position of the tapped row.
     */
    public interface OnItemClick {
        public void onItemClick(int postion);
    }

}
