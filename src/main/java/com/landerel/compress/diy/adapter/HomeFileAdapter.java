/*
 * Shows HomeFileModel rows with a name, a time, an optional count line and either a fixed icon or
 * a Glide-loaded thumbnail, and tracks selection through a check icon. Row taps and long presses
 * go to a HomeFileActionListener along with the item's current position. Tapping the check icon
 * either toggles that item or, in select mode, makes it the only selection and rebinds every row.
 * Callers read the selection through getSelectedItems and empty it with clearSelection.
 */
package com.landerel.compress.diy.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.landerel.compress.diy.R;
import com.landerel.compress.diy.entity.HomeFileModel;

import java.util.ArrayList;
import java.util.List;

public class HomeFileAdapter extends BaseQuickAdapter<HomeFileModel, BaseViewHolder> {
    public HomeFileAdapter(List<HomeFileModel> data) {
        super(R.layout.item_home_file, data);
    }

    /**
     * When true, check taps replace the whole selection instead of toggling it; it is changed
     * through setSelectMode.
     */
    private boolean selectMode = false;
    private HomeFileActionListener listener;
    private final ArrayList<HomeFileModel> selectedItems = new ArrayList<>();

    @Override
    protected void convert(BaseViewHolder helper, HomeFileModel item) {
        helper.setText(R.id.tv_item_home_file_name, item.getFileName());
        helper.setText(R.id.tv_item_home_file_time, item.getTime());
        ImageView image = helper.getView(R.id.iv_item_home_file);
        // Flag 9 marks items whose file is loaded as a center-cropped image; every other flag uses
        // the drawable resource from getIcon.
        if (item.getFlag() != 9) {
            image.setImageResource(item.getIcon());
        } else {
            Glide.with(getContext()).load(item.getFile()).placeholder(R.color.default_bg).apply(new RequestOptions().centerCrop()).into(image);
        }
        TextView tvDes = helper.getView(R.id.tv_item_home_file_des);
        // A null or empty count hides the description line entirely.
        if (TextUtils.isEmpty(item.getCount())) {
            tvDes.setVisibility(View.GONE);
        } else {
            tvDes.setVisibility(View.VISIBLE);
            tvDes.setText(item.getCount());
        }
        ImageView helpView = helper.getView(R.id.iv_item_home_file_check);
        helpView.setVisibility(View.VISIBLE);
        // The check state is rebuilt from selectedItems on each bind, and level 2 means selected.
        helpView.setImageLevel(selectedItems.contains(item) ? 2 : 1);
        helper.getView(R.id.ll_item_home_file).setOnClickListener(v -> dispatchItemClick(item, v));
        helper.getView(R.id.iv_item_home_file_check).setOnClickListener(v -> toggleSelection(item, helpView, v));
        helper.getView(R.id.ll_item_home_file).setOnLongClickListener(v -> dispatchItemLongClick(item, v));
    }

    private void dispatchItemClick(HomeFileModel item, View view) {
        if (listener != null) {
            // The position is looked up from the item at click time, so it stays correct after
            // rows above it are inserted or removed.
            listener.onItemClick(item, getItemPosition(item));
        }
    }

    private boolean dispatchItemLongClick(HomeFileModel item, View view) {
        if (listener != null) {
            listener.onItemLongClick(item, getItemPosition(item));
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    private void toggleSelection(HomeFileModel item, ImageView helpView, View view) {
        // In select mode only a single item stays selected
        if (selectMode) {
            selectedItems.clear();
            selectedItems.add(item);
            // A full rebind is needed because the row that was checked before must also lose its
            // mark.
            notifyDataSetChanged();
            return;
        }
        // Outside select mode, no toggling happens while no listener is set.
        if (listener != null) {
            int level = helpView.getDrawable().getLevel();
            level = level == 1 ? 2 : 1;
            helpView.setImageLevel(level);
            if (level == 2) {
                selectedItems.add(item);
            } else {
                selectedItems.remove(item);
            }
        }
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made by the caller show up in
     * rows on their next bind.
     */
    public ArrayList<HomeFileModel> getSelectedItems() {
        return selectedItems;
    }

    public void setActionListener(HomeFileActionListener listener) {
        this.listener = listener;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public interface HomeFileActionListener {
        void onItemClick(HomeFileModel item, int position);
        void onItemLongClick(HomeFileModel item, int position);
    }
}
