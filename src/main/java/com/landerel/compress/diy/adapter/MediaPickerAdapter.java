/*
 * A grid picker for MediaModel items that enforces a maximum selection count. The adapter
 * registers itself as its own item-click listener, so each tap goes through onItemClick, which
 * edits selectedItems and redraws only the affected rows. convert then draws each checkbox from
 * that list. An optional MaxSelectionListener is told when a tap is refused because the limit is
 * reached.
 */
package com.landerel.compress.diy.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.landerel.compress.diy.R;
import com.landerel.compress.diy.entity.MediaModel;

import java.util.ArrayList;
import java.util.List;

public class MediaPickerAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> implements OnItemClickListener {
    private final ArrayList<MediaModel> selectedItems = new ArrayList<>();
    private MaxSelectionListener listener;
    private final int maxCount;

    public MediaPickerAdapter(List<MediaModel> data, int maxCount) {
        super(R.layout.item_picker_media, data);
        setOnItemClickListener(this);
        this.maxCount = maxCount;
    }

    /**
     * Seeds the selection by copying the given items into the adapter's own list, so later picks
     * do not modify the caller's list.
     */
    public MediaPickerAdapter(List<MediaModel> data, int maxCount, ArrayList<MediaModel> selectedItems) {
        super(R.layout.item_picker_media, data);
        setOnItemClickListener(this);
        this.maxCount = maxCount;
        this.selectedItems.clear();
        this.selectedItems.addAll(selectedItems);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaModel item) {
        QMUIRadiusImageView2 iv = helper.getView(R.id.qiv2_item);
        // Flag 1 shows a fixed audio icon instead of a thumbnail; flag 0 hides the duration text,
        // and any other flag shows it.
        if (item.getFlag() == 1) {
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iv.setImageResource(R.drawable.icon_audio);
        } else {
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(getContext()).load(item.getPath()).into(iv);
        }
        CheckBox checkBox = helper.getView(R.id.cb_item);
        checkBox.clearFocus();
        checkBox.setChecked(selectedItems.contains(item));
        TextView textView = helper.getView(R.id.tv_item);
        if (item.getFlag() == 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(item.getDuration());
        }
    }

    public ArrayList<MediaModel> getSelectedItems() {
        return selectedItems;
    }

    public void setMaxSelectionListener(MaxSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        MediaModel mediaModel = getItem(position);
        boolean flag = false;
        // A tap on an item that is already selected always deselects it, whatever the limit is.
        if (selectedItems.contains(mediaModel)) {
            selectedItems.remove(mediaModel);
        } else {
            // With a limit of one, a new pick replaces the current one
            if (this.maxCount == 1 && selectedItems.size() == this.maxCount) {
                // The old pick's row is redrawn so that its checkbox clears.
                int index = getItemPosition(selectedItems.get(0));
                selectedItems.clear();
                notifyItemChanged(index);
                flag = true;
            } else if (selectedItems.size() == this.maxCount) {
                if (listener != null) {
                    listener.onSelectionFull();
                }
            } else {
                flag = true;
            }
            if (flag) {
                selectedItems.add(mediaModel);
            } else {
                return;
            }
        }

        // Only the tapped row is redrawn here; in the replace case the old row was already
        // refreshed above.
        notifyItemChanged(position);
    }

    public interface MaxSelectionListener {
        void onSelectionFull();
    }
}
