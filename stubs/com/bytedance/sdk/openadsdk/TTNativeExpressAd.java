// Stand-in for the ad SDK's TTNativeExpressAd: renders a plain "广告" view; a long press offers the dislike dialog.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TTNativeExpressAd {
    private final Context context;
    private final float width;
    private final float height;
    private ExpressAdInteractionListener listener;
    private TTDislikeDialogAbstract dislikeDialog;

    TTNativeExpressAd(Context context, float width, float height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    /** A single ad: there is no carousel to turn. */
    public void setSlideIntervalTime(int intervalMs) {
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the same fixed reasons on every call, one of them with two sub-options; in the real
     * SDK the reasons come with the loaded ad.
     */
    public DislikeInfo getDislikeInfo() {
        List<FilterWord> words = new ArrayList<>();
        words.add(new FilterWord("不感兴趣"));
        words.add(new FilterWord("内容质量差")
                .addOption(new FilterWord("低俗色情"))
                .addOption(new FilterWord("虚假欺诈")));
        words.add(new FilterWord("重复出现"));
        return new DislikeInfo(words, null);
    }

    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
        this.dislikeDialog = dialog;
    }

    /**
     * Nothing is loaded: a local grey TextView is built, sized from the slot's dp values times
     * density, with the width capped at the screen width. Success is reported at once, and
     * onRenderFail is never called.
     */
    public void render() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        TextView view = new TextView(context);
        view.setText("广告");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.LTGRAY);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                width > 0 ? Math.min(Math.round(width * metrics.density), metrics.widthPixels) : ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? Math.round(height * metrics.density) : ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setOnLongClickListener(v -> {
            if (dislikeDialog == null) {
                return false;
            }
            dislikeDialog.show();
            return true;
        });
        if (listener != null) {
            listener.onRenderSuccess(view, width, height);
        }
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
