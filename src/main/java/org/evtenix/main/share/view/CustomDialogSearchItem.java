/*
 * Shows a full-width dropdown grid anchored to the top of the screen from which one search item
 * can be picked. showByDropDown either adopts the caller's list or builds eight default items,
 * then hands that same list to PublicTypeAdapter. On a tap it updates the checked flags, dismisses
 * the dialog and passes the whole list to listenerSearchItem. The adapter and the click handler
 * share publicBeanTypes by reference, so flag changes made on a tap show up on the next getView.
 */
package org.evtenix.main.share.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.galvomex.R;
import org.evtenix.main.share.bean.SearchItemBean;

public class CustomDialogSearchItem {
    /**
     * Replaced on each showByDropDown call; when the caller supplies a list, this refers to the
     * caller's own list, so taps change the caller's beans in place.
     */
    private List<SearchItemBean> publicBeanTypes;
    private AlertDialog dialog;
    private Context context;
    private PublicTypeAdapter adapter;

    @SuppressLint("NewApi")
    public CustomDialogSearchItem(Context context) {
        dialog = new AlertDialog.Builder(context).create();
        this.context = context;
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        publicBeanTypes = new ArrayList<SearchItemBean>();
    }

    /**
     * Builds a fresh list where type and order both equal the index, 0 to 7, and only item 0
     * starts checked.
     */
    public void getPublicTypes() {
        publicBeanTypes = new ArrayList<SearchItemBean>();
        String[] array = {"不限", "团购", "信用卡", "友说直返", "九块九", "限时特价", "朋友分享", "公开推荐"};
        for (int i = 0; i < array.length; i++) {
            SearchItemBean item = new SearchItemBean();
            item.setType(i);
            item.setName(array[i]);
            item.setOrder(i);
            if (i == 0) {
                item.setChecked(true);
            } else {
                item.setChecked(false);
            }
            publicBeanTypes.add(item);
        }
    }

    @SuppressLint("NewApi")
    public void showByDropDown(List<SearchItemBean> pTypes, final listenerSearchItem listener) {
        dialog.show();
        Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams p = window.getAttributes();
        p.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        p.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        p.gravity = Gravity.TOP;
        window.setAttributes(p);
        window.setContentView(R.layout.main_tab_share_select_category_dialog);
        GridView share_select_category = (GridView) dialog
                .findViewById(R.id.share_select_category);
        View item_linear = dialog.findViewById(R.id.item_linear);
        item_linear.setVisibility(View.GONE);
        View back_view = dialog.findViewById(R.id.back_view);
        back_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // A null or empty list falls back to the defaults.
        if (pTypes == null || pTypes.isEmpty()) {
            getPublicTypes();
        } else {
            publicBeanTypes = pTypes;
        }
        adapter = new PublicTypeAdapter(context, publicBeanTypes);
        share_select_category.setAdapter(adapter);
        share_select_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                // Toggles the tapped item and clears every other one, so at most one item is
                // checked and none may be: with item 0 checked, tapping item 3 leaves only item 3
                // checked, and tapping item 3 again leaves none checked.
                boolean checked = publicBeanTypes.get(position).isChecked();
                for (int i = 0; i < publicBeanTypes.size(); i++) {
                    if (i != position) {
                        publicBeanTypes.get(i).setChecked(false);
                    } else {
                        publicBeanTypes.get(i).setChecked(!checked);
                        // Recolors the tapped cell at once; the other cells are recolored from the
                        // beans when notifyDataSetChanged redraws them.
                        viewHolder.setChecked(!checked);
                    }
                }
                adapter.notifyDataSetChanged();
                listener.getCurrentSearchItem(publicBeanTypes);
            }
        });
    }


    /**
     * Keeps its own reference to the list passed in, which is the same list object as the outer
     * field at construction time.
     */
    private class PublicTypeAdapter extends BaseAdapter {
        private List<SearchItemBean> publicBeanTypes;
        private LayoutInflater inflater;
        private Context context;

        public PublicTypeAdapter(Context context, List<SearchItemBean> publicBeanTypes) {
            this.context = context;
            this.publicBeanTypes = publicBeanTypes;
        }

        @Override
        public int getCount() {
            return publicBeanTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return publicBeanTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are simply positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Cells are recycled by the GridView; the ViewHolder stored as the tag saves repeated
            // findViewById calls.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(
                        R.layout.main_tab_share_select_city_dialog_item, null);
                viewHolder.category_item = (TextView) convertView
                        .findViewById(R.id.city_item);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Checked state is set from the bean on every call so a recycled cell never keeps the
            // color of the item it showed before.
            if (publicBeanTypes.get(position).isChecked()) {
                viewHolder.setChecked(true);
            } else {
                viewHolder.setChecked(false);
            }
            viewHolder.category_item.setText(publicBeanTypes.get(position)
                    .getName());

            return convertView;
        }

    }

    /**
     * Tracks a checked flag for one cell and shows it as text color, red when checked and gray
     * otherwise.
     */
    private class ViewHolder implements Checkable {
        private boolean mChecked = false;
        public TextView category_item;

        public void setChecked(boolean checked) {
            mChecked = checked;
            // The flag is stored even before category_item is assigned; color is applied only once
            // the TextView exists.
            if (category_item != null) {
                if (mChecked) {
                    category_item.setTextColor(Color.RED);
                } else {
                    category_item.setTextColor(Color.GRAY);
                }
            }
        }

        public boolean isChecked() {
            return mChecked;
        }

        public void toggle() {

            setChecked(!mChecked);

        }
    }

    /**
     * Receives the full list after each tap, not only the chosen item; the caller finds the
     * checked one.
     */
    public interface listenerSearchItem {
        public void getCurrentSearchItem(List<SearchItemBean> currentSearchItem);
    }
}
