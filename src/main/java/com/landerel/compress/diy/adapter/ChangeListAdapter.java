/*
 * Binds each ChangeModel to an item_home row, showing its name plus an icon, a modification time
 * and a size that FileUtils derives from the item's path.
 */
package com.landerel.compress.diy.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.landerel.compress.diy.R;
import com.landerel.compress.diy.entity.ChangeModel;
import com.landerel.compress.diy.util.FileUtils;

import java.util.List;

public class ChangeListAdapter extends BaseQuickAdapter<ChangeModel, BaseViewHolder> {
    public ChangeListAdapter(List<ChangeModel> data) {
        super(R.layout.item_home, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChangeModel item) {
        // The icon, time and size are looked up from the path on every bind, not stored on the
        // model.
        helper.setImageResource(R.id.iv_icon, FileUtils.getFileIcon(item.getPath()));
        helper.setText(R.id.tv_name, item.getName());
        helper.setText(R.id.tv_time, FileUtils.getFileTime(item.getPath()));
        helper.setText(R.id.tv_size, FileUtils.getFileSize(item.getPath()));
    }
}
