/*
 * Shows a one-time consent dialog and remembers acceptance in private preferences. Once the flag
 * is set, showPrivacy returns false and shows nothing. Otherwise it shows the dialog and returns
 * true, and the answer arrives later through the listener. Only the accept button writes the flag,
 * so declining leaves it unset and the dialog appears again on the next call.
 */
package com.landerel.compress.diy.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

/**
 * First-run consent to the user agreement and privacy policy, remembered once accepted.
 */
public final class PrivacyDialog {
    private static final String PREFS = "privacy";
    private static final String KEY_AGREED = "agreed";

    private PrivacyDialog() {
    }

    /**
     * Returns false at once when already accepted; otherwise shows the dialog and returns true.
     */
    public static boolean showPrivacy(final Activity activity, final OnClickBottomListener listener) {
        // The same preferences file is read on every call, so the flag survives restarts.
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_AGREED, false)) {
            return false;
        }
        // Neither back nor an outside touch closes it, so the user must press one of the two
        // buttons and the listener always hears one of them.
        new QMUIDialog.MessageDialogBuilder(activity)
                .setTitle("用户协议与隐私政策")
                .setMessage("感谢您使用本应用！请您在使用前仔细阅读《用户协议》与《隐私政策》。"
                        + "本应用需要访问设备存储以压缩和解压您选择的文件。点击“同意”即表示您已阅读并同意上述协议。")
                .addAction("不同意", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        listener.onNegtiveClick();
                    }
                })
                .addAction("同意", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        // The flag is written before the listener runs, so a showPrivacy call made
                        // from onPositiveClick already returns false.
                        prefs.edit().putBoolean(KEY_AGREED, true).apply();
                        dialog.dismiss();
                        listener.onPositiveClick();
                    }
                })
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show();
        // True means the outcome arrives later through the listener.
        return true;
    }

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }
}
