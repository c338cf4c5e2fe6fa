/*
 * Renders string options as text buttons and highlights one of them, chosen by position through
 * setSelectedPosition.
 */
package com.landerel.compress.diy.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.landerel.compress.diy.R;

import java.util.List;

public class TextOptionAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public TextOptionAdapter(List<String> data) {
        super(R.layout.item_text, data);
    }

    /**
     * Starts at 0, so the first option is highlighted before any selection is made.
     */
    private int selectedPosition = 0;

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        TextView textView = helper.getView(R.id.tv_bjm);
        textView.setText(item);
        if (helper.getAdapterPosition() == selectedPosition) {
            textView.setBackgroundResource(R.mipmap.bt_select);
            textView.setTextColor(getContext().getResources().getColor(R.color.white));
        } else {
            textView.setBackgroundResource(R.mipmap.unselect);
            textView.setTextColor(getContext().getResources().getColor(R.color.color97));
        }
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinds every row so that both the old and the new position redraw. The selection is
        // stored as an index, so it does not follow its item when items are inserted or removed.
        notifyDataSetChanged();
    }
}
