/*
 * Gives the ad SDK a custom dislike dialog: the ad's filter words listed in a layout from this
 * app, with one callback when the user picks one. The constructor flattens the SDK's nested
 * options into a single list, the adapter shows that list as plain text rows, and a tap dismisses
 * the dialog and hands the chosen word to the DislikeListener.
 */
package com.landerel.compress.diy.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;
import com.landerel.compress.diy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 内部为自定义样式的DislikeDialog
 */
public class DislikeDialog extends TTDislikeDialogAbstract {

    final DislikeInfo dislikeInfo;
    final List<FilterWord> filterWords;
    final PersonalizationPrompt personalizationPrompt;
    private DislikeListener listener;


    public DislikeDialog(Context context, DislikeInfo dislikeInfo) {
        super(context);
        this.dislikeInfo = dislikeInfo;
        // dislikeInfo must be non-null; the word list is built once here and is not rebuilt later.
        this.filterWords = flattenFilterWords(dislikeInfo.getFilterWords());
        this.personalizationPrompt = dislikeInfo.getPersonalizationPrompt();
    }

    /**
     * 当FilterWord拥有嵌套的option时，此处将二级option中的option做一次合并平铺
     */
    private List<FilterWord> flattenFilterWords(List<FilterWord> filterWords) {
        // Recursive: a word with second options is replaced by its options, flattened in turn, and
        // the parent word itself is dropped. Example: [A, B{B1, B2}] gives [A, B1, B2] when B
        // reports second options. A null list gives an empty one.
        List<FilterWord> allWords = new ArrayList<>();
        if (filterWords == null) return allWords;
        for (FilterWord filterWord : filterWords) {
            if (filterWord.hasSecondOptions()) {
                allWords.addAll(flattenFilterWords(filterWord.getOptions()));
            } else {
                allWords.add(filterWord);
            }
        }
        return allWords;
    }

    /**
     * 当用户选择了某个选项后的相应逻辑
     */
    private void onOptionSelected(AdapterView parent, View view, int position, long id) {
        // Dismisses before calling back; a failed lookup or cast is swallowed and the listener
        // then receives null, so it must accept a null word.
        dismiss();
        if (listener != null) {
            FilterWord selectedFilterWord = null;
            try {
                selectedFilterWord = (FilterWord) parent.getAdapter().getItem(position);
            } catch (Throwable t) {
            }
            listener.onDislike(selectedFilterWord);
        }
    }

    /**
     * 设置dislike弹窗点击某一项的回调
     */
    public void setDislikeListener(DislikeListener listener) {
        this.listener = listener;
    }


    @Override
    public int getLayoutId() {
        return R.layout.login_dialog_dislike;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        // This id must name a view in the layout above; onCreate looks up the same id and casts it
        // to TTDislikeListView.
        return new int[]{R.id.lv_dislike_custom};
    }

    /**
     * dislike dialog 点击选项后的相应回调接口。
     */
    public static interface DislikeListener {
        public void onDislike(FilterWord filterWord);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TTDislikeListView listView = (TTDislikeListView) findViewById(R.id.lv_dislike_custom);
        listView.setAdapter(new FilterWordAdapter());
        listView.setOnItemClickListener((parent, view, position, id) -> onOptionSelected(parent, view, position, id));
    }

    class FilterWordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Rows come from the flattened list; an empty list gives zero rows.
            return filterWords == null ? 0 : filterWords.size();
        }

        @Override
        public Object getItem(int position) {
            return filterWords == null ? null : filterWords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterWord filterWord = (FilterWord) getItem(position);

            // A new TextView is built on every call and convertView is never reused; the padding
            // is 40 pixels on each side.
            TextView textView = new TextView(getContext());
            textView.setPadding(40, 40, 40, 40);
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER);
            textView.setText(filterWord.getName());

            return textView;
        }
    }


}
