/*
 * Shows string tabs whose text color marks the tab at selectedPosition: white for the selected tab
 * and colordbef for the rest, starting with the first tab.
 */
package com.landerel.compress.diy.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.landerel.compress.diy.R;

import java.util.List;

public class TextTabAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public TextTabAdapter(List<String> data) {
        super(R.layout.item_hometetx, data);
    }

    private int selectedPosition = 0;

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv, item);
        helper.setTextColorRes(R.id.tv, helper.getAdapterPosition() == selectedPosition ? R.color.white : R.color.colordbef);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // A full refresh redraws both the tab selected before and the tab selected now.
        notifyDataSetChanged();
    }
}
