/*
 * Lists FileBean entries with a name and time derived from the path and a size taken from the
 * model. It keeps its own list of checked files, driven by a per-row check icon whose image level
 * holds the state.
 */
package com.landerel.compress.diy.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.landerel.compress.diy.R;
import com.landerel.compress.diy.entity.FileBean;
import com.landerel.compress.diy.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class FileSelectAdapter extends BaseQuickAdapter<FileBean, BaseViewHolder> {
    public FileSelectAdapter(List<FileBean> data) {
        super(R.layout.item_yswj, data);
    }

    private final ArrayList<FileBean> selectedItems = new ArrayList<>();

    @Override
    protected void convert(BaseViewHolder helper, FileBean item) {
        helper.setText(R.id.tv_name, FileUtils.getFileName(item.getPath()));
        helper.setText(R.id.tv_size, item.getSize());
        helper.setText(R.id.tv_time, FileUtils.getFileTime(item.getPath()));
        ImageView helpView = helper.getView(R.id.iv_item_home_file_check);
        helpView.setVisibility(View.GONE);
        // The level is rebuilt from the list on each bind, so a recycled row does not keep the
        // previous item's check state.
        helpView.setImageLevel(selectedItems.contains(item) ? 2 : 1);
        helper.getView(R.id.iv_item_home_file_check).setOnClickListener(v -> {
            // The icon's current level drives the toggle: level 1 becomes 2 and the item is added,
            // and 2 becomes 1 and it is removed, so the list and the icon change together.
            int level = helpView.getDrawable().getLevel();
            level = level == 1 ? 2 : 1;
            helpView.setImageLevel(level);
            if (level == 2) {
                selectedItems.add(item);
            } else {
                selectedItems.remove(item);
            }
        });
    }
}
