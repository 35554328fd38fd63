/*
 * Shows a top-anchored, full-width dropdown grid of categories and reports the tapped one. Each
 * show method first refills the shared categorys list, the full variant through getCategorys and
 * the shorter one through getCategorysLess. It then builds a CategoryAdapter that reads that same
 * list directly and highlights the entry whose name matches the passed category. A tap dismisses
 * the dialog and hands categorys.get(position) to listenerCategory, so the list must not change
 * between showing and tapping.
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
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.galvomex.R;
import org.evtenix.main.sql.dao.common.CategoryBean;
import org.evtenix.main.sql.dao.common.CategoryProvider;

public class CustomDialogSelectCategory {
    private AlertDialog dialog;
    private Context context;
    /**
     * Shared by the fill methods, the adapter and the click handlers; it is cleared and rebuilt on
     * each show, so repeated shows never pile up duplicates.
     */
    private List<CategoryBean> categorys;
    private CategoryAdapter adapter;

    @SuppressLint("NewApi")
    public CustomDialogSelectCategory(Context context) {
        dialog = new AlertDialog.Builder(context).create();
        this.context = context;
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        categorys = new ArrayList<CategoryBean>();
    }

    /**
     * Position 0 is always a default entry with cid 0 named "全部", followed by every category
     * CategoryProvider returns; a null or empty provider result leaves only that default.
     */
    public void getCategorys() {
        categorys.clear();
        CategoryBean defaultCategory = new CategoryBean();
        defaultCategory.setCid(0);
        defaultCategory.setName("全部");
        categorys.add(defaultCategory);
        List<CategoryBean> bigCategorys = CategoryProvider.getInstance(context).getCategoryBiggerListAll();
        if (bigCategorys != null && !bigCategorys.isEmpty()) {
            categorys.addAll(bigCategorys);
        }

    }

    /**
     * Keeps only provider categories with cid at most 7000000 and adds no default entry; with cids
     * 1000000, 7000000 and 8000000 the first two remain. A null or empty result leaves the list
     * empty.
     */
    public void getCategorysLess() {
        categorys.clear();
        List<CategoryBean> bigCategorys = CategoryProvider.getInstance(context).getCategoryBiggerListAll();
        if (bigCategorys != null && !bigCategorys.isEmpty()) {
            for (int i = 0; i < bigCategorys.size(); i++) {
                if (bigCategorys.get(i).getCid() <= 7000000) {
                    categorys.add(bigCategorys.get(i));
                }
            }

        }

    }

    /**
     * category must be non-null, since its name is shown in current_category. Unlike
     * showByDropDown, this variant also wires back_view to dismiss the dialog.
     */
    public void showLessByDropDown(CategoryBean category, final listenerCategory listener) {
        // Shown before the window is configured so the AlertDialog's own window exists before
        // setContentView replaces its content.
        dialog.show();
        Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams p = window.getAttributes();
        p.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        p.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        p.gravity = Gravity.TOP;
        window.setAttributes(p);
        window.setContentView(R.layout.main_tab_share_select_category_dialog);
        TextView current_category = (TextView) dialog.findViewById(R.id.current_category);
        GridView share_select_category = (GridView) dialog
                .findViewById(R.id.share_select_category);
        // Filled before the adapter is attached, because the adapter's count comes straight from
        // categorys.
        getCategorysLess();
        adapter = new CategoryAdapter(context);
        adapter.setCategoryBean(category);
        share_select_category.setAdapter(adapter);
        current_category.setText(category.getName());
        share_select_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // position indexes categorys, which matches the grid order because the adapter
                // reads the same list.
                listener.getCurrentCategory(categorys.get(position));
            }
        });
        View back_view = dialog.findViewById(R.id.back_view);
        back_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void showByDropDown(CategoryBean category, final listenerCategory listener) {
        dialog.show();
        Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams p = window.getAttributes();
        p.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        p.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        p.gravity = Gravity.TOP;
        window.setAttributes(p);
        window.setContentView(R.layout.main_tab_share_select_category_dialog);
        TextView current_category = (TextView) dialog.findViewById(R.id.current_category);
        GridView share_select_category = (GridView) dialog
                .findViewById(R.id.share_select_category);
        // Gives the grid the "全部" entry at position 0 plus every provider category.
        getCategorys();
        adapter = new CategoryAdapter(context);
        adapter.setCategoryBean(category);
        share_select_category.setAdapter(adapter);
        current_category.setText(category.getName());
        share_select_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                listener.getCurrentCategory(categorys.get(position));
            }
        });
    }


    /**
     * A non-static inner class, so it reads the outer categorys list rather than holding its own.
     */
    class CategoryAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        private CategoryBean category;

        public CategoryAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return categorys.size();
        }

        @Override
        public Object getItem(int position) {
            return categorys.get(position);
        }

        @Override
        public long getItemId(int position) {
            // All items report id 0; only the position is used by the click handlers.
            return 0;
        }

        public void setCategoryBean(CategoryBean category) {
            this.category = category;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.main_tab_share_select_city_dialog_item, null);
                viewHolder.category_item = (TextView) convertView
                        .findViewById(R.id.city_item);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Matching is by name, not cid, so any entry sharing the selected name is shown red; a
            // null category or name leaves every cell gray.
            if (category != null && category.getName() != null && categorys.get(position).getName().equals(category.getName())) {
                viewHolder.category_item.setTextColor(Color.RED);
            } else {
                viewHolder.category_item.setTextColor(Color.GRAY);
            }
            viewHolder.category_item.setText(categorys.get(position).getName());

            return convertView;
        }

        private class ViewHolder {
            private TextView category_item;
        }
    }

    public interface listenerCategory {
        public void getCurrentCategory(CategoryBean category);
    }
}
