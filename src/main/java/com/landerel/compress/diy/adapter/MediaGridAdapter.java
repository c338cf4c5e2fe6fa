/*
 * Shows MediaModel grid cells with a Glide thumbnail loaded from the path, name and size text, and
 * a check icon that shows selection. Tapping anywhere on a cell toggles the item in selectedItems,
 * and getSelectedItems hands that same list to callers.
 */
package com.landerel.compress.diy.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.landerel.compress.diy.R;
import com.landerel.compress.diy.entity.MediaModel;
import com.landerel.compress.diy.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class MediaGridAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {
    public MediaGridAdapter(List<MediaModel> data) {
        super(R.layout.item_wd, data);
    }

    private final ArrayList<MediaModel> selectedItems = new ArrayList<>();

    @Override
    protected void convert(BaseViewHolder helper, MediaModel item) {
        ImageView imageView = helper.getView(R.id.iv_icon);
        Glide.with(getContext()).load(item.getPath()).into(imageView);
        helper.setText(R.id.tv_name, item.getName());
        helper.setText(R.id.tv_size, item.getSize());
        helper.setText(R.id.tv_time, FileUtils.getFileSize(item.getPath()));
        ImageView helpView = helper.getView(R.id.iv_item_home_file_check);
        helpView.setVisibility(View.VISIBLE);
        // Restoring the level from the list on each bind keeps recycled cells from showing stale
        // checks.
        helpView.setImageLevel(selectedItems.contains(item) ? 2 : 1);
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current icon level is the toggle source: 1 becomes 2 and the item is added,
                // and 2 becomes 1 and the item is removed.
                int level = helpView.getDrawable().getLevel();
                level = level == 1 ? 2 : 1;
                helpView.setImageLevel(level);
                if (level == 2) {
                    selectedItems.add(item);
                } else {
                    selectedItems.remove(item);
                }
            }
        });
    }

    /**
     * This is the live list the click handler edits, not a snapshot.
     */
    public ArrayList<MediaModel> getSelectedItems() {
        return selectedItems;
    }
}
