/*
 * Personal-center screen that shows the current user's account and VIP details and handles
 * change-password, renew VIP, logout and account deletion. initViews builds the top bar, registers
 * a result launcher and fills both sections from UserManager's current user. userBtnClick routes
 * clicks by comparing the clicked view with cached views. Renewal goes through VipActivity and
 * refreshes the VIP section only on RESULT_OK. Logout and a successful server-side deletion both
 * clear the session, post a UserEvent on the default EventBus and close the screen. Views are
 * looked up once and kept in a lazily created map.
 */
package com.landerel.compress.diy.loginAndVip.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResult;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.rxjava.rxlife.RxLife;
import com.landerel.compress.diy.R;
import com.landerel.compress.diy.ViewIds;
import com.landerel.compress.diy.base.BaseActivity;
import com.landerel.compress.diy.util.UserManager;
import com.landerel.compress.diy.util.VipTypeFormatter;
import com.landerel.compress.diy.loginAndVip.model.AdConfigModel;
import com.landerel.compress.diy.loginAndVip.model.User;
import com.landerel.compress.diy.loginAndVip.model.UserEvent;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import org.greenrobot.eventbus.EventBus;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;
import org.jetbrains.anko.internals.AnkoInternals;

/**
 * Description: 用户个人信息
 */
public final class UserActivity extends BaseActivity {
    /**
     * Registered in initViews and null before then, in which case the renew-VIP click does
     * nothing.
     */
    private ActivityResultLauncher<Intent> resultLauncher;

    /**
     * Sends the current user's username and password as a form POST to the delete-account endpoint
     * while a spinner is shown. RxLife.toMain delivers the result on the main thread, bound to
     * this activity's lifecycle. Both callbacks hide the spinner first, so it does not stay up
     * after a response or an error.
     */
    private void deleteAccount() {
        this.showLoading("");
        RxHttpFormParam request = RxHttp.postForm("api/delAccount");
        request.add("username", UserManager.getInstance().getCurUser().getUsername());
        request.add("appid", "YOUR_APP_ID");
        request.add("password", UserManager.getInstance().getCurUser().getPassword());
        request.asClass(AdConfigModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<AdConfigModel>() {
            @Override
            public final void accept(AdConfigModel apiModel) {
                callDismissProgress(UserActivity.this);
                // Only a response code of 200 counts as deleted. Any other code, or a network
                // error, shows the same retry toast and leaves the user logged in.
                if (apiModel.getCode() == 200) {
                    // Clears the local session and notifies EventBus subscribers before the screen
                    // closes, the same steps as a plain logout.
                    UserManager.getInstance().logout();
                    EventBus.getDefault().post(new UserEvent());
                    Toast.makeText(UserActivity.this, "注销成功", Toast.LENGTH_SHORT).show();
                    UserActivity.this.finish();
                } else {
                    Toast.makeText(UserActivity.this, "注销失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable error) {
                callDismissProgress(UserActivity.this);
                Toast.makeText(UserActivity.this, "注销失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Confirmation step before deletion. The title carries the warning that deletion is not logout
     * and cannot be undone. Cancel only dismisses, and confirm dismisses and then starts
     * deleteAccount.
     */
    private void showCancelAccountDialog() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this.context);
        builder.setTitle("1.注销账号不是退出登录，注销后不可恢复。\n2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n3.因您注销账号造成的会员权益损失，由用户个人承担。");
        builder.addAction("取消", DismissListener.instance);
        builder.addAction("注销", new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                // Deletion starts only after the dialog is gone.
                callDeleteAccount(UserActivity.this);
            }
        });
        builder.show();
    }

    /**
     * Login type "1" shows the username in both fields and keeps change-password visible. Any
     * other type shows the nickname in both.
     */
    private void refreshUserInfo() {
        User curUser = UserManager.getInstance().getCurUser();
        int visibility = View.VISIBLE;
        if ("1".equals(curUser.getLoginType())) {
            TextView textView = (TextView) findCachedView(ViewIds.username);
            textView.setText(curUser.getUsername());
            TextView textView2 = (TextView) findCachedView(ViewIds.nick);
            textView2.setText(curUser.getUsername());
        } else {
            TextView textView3 = (TextView) findCachedView(ViewIds.username);
            textView3.setText(curUser.getNickName());
            TextView textView4 = (TextView) findCachedView(ViewIds.nick);
            textView4.setText(curUser.getNickName());
            // Change-password is hidden for every login type except "1".
            visibility = View.GONE;
        }
        RelativeLayout relativeLayout = (RelativeLayout) findCachedView(ViewIds.changePassword);
        relativeLayout.setVisibility(visibility);
    }

    /**
     * Fills the VIP section from UserManager. For a VIP the renew button is hidden (8 is
     * View.GONE), and the type label comes from VipTypeFormatter. The days row is chosen by case:
     * vipType "0" shows 长期 (long-term); an empty vipDay hides the days row; otherwise the row is
     * made visible (0 is View.VISIBLE) with vipDay as its text. Each VIP branch returns early, so
     * the defaults below run only for non-VIP users.
     */
    private void refreshVipState() {
        User curUser = UserManager.getInstance().getCurUser();
        if (UserManager.getInstance().isVip()) {
            TextView textView = (TextView) findCachedView(ViewIds.continueVip);
            Intrinsics.checkNotNullExpressionValue(textView, "continueVip");
            textView.setVisibility(8);
            TextView textView2 = (TextView) findCachedView(ViewIds.vipState);
            Intrinsics.checkNotNullExpressionValue(textView2, "vipState");
            textView2.setText("已开通会员");
            TextView textView3 = (TextView) findCachedView(ViewIds.vipType);
            Intrinsics.checkNotNullExpressionValue(textView3, "vipType");
            Intrinsics.checkNotNullExpressionValue(curUser, "user");
            textView3.setText(VipTypeFormatter.format(curUser.getVipType()));
            if (Intrinsics.areEqual("0", curUser.getVipType())) {
                TextView textView4 = (TextView) findCachedView(ViewIds.vipAvailableDays);
                Intrinsics.checkNotNullExpressionValue(textView4, "vipAvailableDays");
                textView4.setText("长期");
                return;
            } else if (TextUtils.isEmpty(curUser.getVipDay())) {
                RelativeLayout relativeLayout = (RelativeLayout) findCachedView(ViewIds.limitDayLayout);
                Intrinsics.checkNotNullExpressionValue(relativeLayout, "limitDayLayout");
                relativeLayout.setVisibility(8);
                return;
            } else {
                RelativeLayout relativeLayout2 = (RelativeLayout) findCachedView(ViewIds.limitDayLayout);
                Intrinsics.checkNotNullExpressionValue(relativeLayout2, "limitDayLayout");
                relativeLayout2.setVisibility(0);
                TextView textView5 = (TextView) findCachedView(ViewIds.vipAvailableDays);
                Intrinsics.checkNotNullExpressionValue(textView5, "vipAvailableDays");
                textView5.setText(curUser.getVipDay());
                return;
            }
        }
        // Non-VIP defaults: the renew button is shown, the state reads 未开通会员 (not a member), the
        // type reads 普通用户 (ordinary user) and the days read "0".
        TextView textView6 = (TextView) findCachedView(ViewIds.continueVip);
        Intrinsics.checkNotNullExpressionValue(textView6, "continueVip");
        textView6.setVisibility(0);
        TextView textView7 = (TextView) findCachedView(ViewIds.vipState);
        Intrinsics.checkNotNullExpressionValue(textView7, "vipState");
        textView7.setText("未开通会员");
        TextView textView8 = (TextView) findCachedView(ViewIds.vipType);
        Intrinsics.checkNotNullExpressionValue(textView8, "vipType");
        textView8.setText("普通用户");
        TextView textView9 = (TextView) findCachedView(ViewIds.vipAvailableDays);
        Intrinsics.checkNotNullExpressionValue(textView9, "vipAvailableDays");
        textView9.setText("0");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_userinfo;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setTitle("个人中心");
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // registerForActivityResult must be called before the activity is started, so the launcher
        // is created during setup rather than in the click handler.
        this.resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public final void onActivityResult(ActivityResult result) {
                // Cancelled or failed returns leave the VIP section unchanged.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    callRefreshVipState(UserActivity.this);
                }
            }
        });
        // Both sections are filled once here. Afterwards only the VIP section is refreshed,
        // through the launcher callback.
        this.refreshUserInfo();
        this.refreshVipState();
    }

    /**
     * Dispatches by identity against the cached views, so a view that is not one of these four
     * cached ones is ignored.
     */
    public final void userBtnClick(View view) {
        if (view == findCachedView(ViewIds.changePassword)) {
            AnkoInternals.internalStartActivity(this, ChangePasswordActivity.class, new Pair[0]);
        } else if (view == findCachedView(ViewIds.continueVip)) {
            ActivityResultLauncher<Intent> launcher = this.resultLauncher;
            if (launcher != null) {
                // Opened through the launcher so that the callback above can refresh the VIP state
                // when VipActivity returns RESULT_OK.
                launcher.launch(new Intent(this, VipActivity.class));
            }
        } else if (view == findCachedView(ViewIds.logout)) {
            // Local logout only, with no server call; subscribers learn of it through the posted
            // UserEvent.
            UserManager.getInstance().logout();
            EventBus.getDefault().post(new UserEvent());
            Toast.makeText(this, "退出登录成功", Toast.LENGTH_SHORT).show();
            finish();
        } else if (view == findCachedView(ViewIds.cancelAccount)) {
            showCancelAccountDialog();
        }
    }

    private HashMap viewCache;

    /**
     * Creates the cache lazily, then memoizes findViewById per id, keyed by the boxed int. A null
     * lookup result is stored but reads back as null, so a missing view is looked up again on
     * every call.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            this.viewCache.put(viewId, view);
        }
        return view;
    }

    /**
     * Static bridges that the anonymous listeners and callbacks use to reach this activity's
     * private methods.
     */
    public static final void callDeleteAccount(UserActivity activity) {
        activity.deleteAccount();
    }

    public static final void callDismissProgress(UserActivity activity) {
        activity.hideLoading();
    }

    public static final void callRefreshVipState(UserActivity activity) {
        activity.refreshVipState();
    }
}
