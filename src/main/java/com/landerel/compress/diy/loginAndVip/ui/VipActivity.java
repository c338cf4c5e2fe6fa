/*
 * Shows three VIP plans, lets the user pick one, pays for it through WechatPayTools and then
 * records the VIP on the server. initViews selects the permanent plan and loads prices.
 * loadVipPrices fills vipList, which updatePriceViews maps into the three slots and
 * getCurrentVipPrice reads at checkout. Paying creates a PayCallback whose result leads to
 * updateVipOnServer, and its two callbacks share tempCount for retries and end in onVipPurchased.
 * curVipType is the one selection state read by pricing, the payment description and the server
 * update.
 */
package com.landerel.compress.diy.loginAndVip.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.rxjava.rxlife.RxLife;
import com.landerel.compress.diy.App;
import com.landerel.compress.diy.R;
import com.landerel.compress.diy.ViewIds;
import com.landerel.compress.diy.activity.PrivacyActivity;
import com.landerel.compress.diy.ad.AdConfig;
import com.landerel.compress.diy.base.BaseActivity;
import com.landerel.compress.diy.util.UserManager;
import com.landerel.compress.diy.util.VipTypeFormatter;
import com.landerel.compress.diy.loginAndVip.model.ApiModel;
import com.landerel.compress.diy.loginAndVip.model.User;
import com.landerel.compress.diy.loginAndVip.model.VipConfigModel;
import com.landerel.compress.diy.loginAndVip.model.VipGoodsModel;
import com.landerel.compress.diy.loginAndVip.wechatpay.WechatModel;
import com.landerel.compress.diy.loginAndVip.wechatpay.WechatPayTools;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class VipActivity extends BaseActivity {

    /**
     * Holds the chosen plan's name; it must equal a product name from the server for
     * getCurrentVipPrice to find a price.
     */
    private String curVipType;
    /**
     * Created lazily by findViewCached and keyed by view id.
     */
    private HashMap<Integer, View> viewCache;
    /**
     * loadVipPrices appends to this list, and a load is accepted only when the list ends up
     * holding exactly three products.
     */
    private final ArrayList<VipGoodsModel> vipList = new ArrayList<>();
    /**
     * Counts the retries left for the server VIP update; startWechatPay resets it to 3 and the two
     * update callbacks lower it.
     */
    private int tempCount = 3;//定义总共请求/查询次数

    /**
     * These static helpers give the package's callback and task classes access to this activity's
     * private state and methods.
     */
    public static final String getVipType(VipActivity activity) {
        return activity.curVipType;
    }

    public static final int getRetryCount(VipActivity activity) {
        return activity.tempCount;
    }

    /**
     * Returns the live field, so a caller's addAll changes vipList directly.
     */
    public static final ArrayList getVipList(VipActivity activity) {
        return activity.vipList;
    }

    public static final void reloadVipPrices(VipActivity activity) {
        activity.loadVipPrices();
    }

    public static final void hideLoading(VipActivity activity) {
        activity.hideLoading();
    }

    /**
     * PayResultTask and both retry tasks call this to send, or send again, the update for one
     * order.
     */
    public static final void submitVipUpdate(VipActivity activity, String orderNo) {
        activity.updateVipOnServer(orderNo);
    }

    /**
     * No bound check is made here; callers test for a positive count before lowering it by one.
     */
    public static final void setRetryCount(VipActivity activity, int count) {
        activity.tempCount = count;
    }

    public static final void showMessage(VipActivity activity, View view, String message) {
        activity.showError(view, message);
    }

    public static final void notifyLoadFailed(VipActivity activity) {
        activity.showLoadFailedDialog();
    }

    /**
     * Ends the flow; callers pass either the server's user or a locally marked one.
     */
    public static final void finishVipPurchase(VipActivity activity, User user) {
        activity.onVipPurchased(user);
    }

    public static final void refreshPriceViews(VipActivity activity) {
        activity.updatePriceViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_vip;
    }

    //初始化UI
    @SuppressLint("SetTextI18n")
    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setBackgroundAlpha(0);
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back1, R.id.top_bar_left_image).
                setOnClickListener(v -> finish());
        // The default selection is the permanent plan, which matches vipLayout1 being marked
        // selected below.
        curVipType = "永久会员";
        final LinearLayout vipLayout1 = (LinearLayout) findViewCached(ViewIds.vipLayout1);
        vipLayout1.setSelected(true);
        final TextView originalPrice1 = (TextView) findViewCached(ViewIds.originalPrice1);
        // ORing in STRIKE_THRU_TEXT_FLAG keeps the view's existing paint flags while crossing out
        // the original price.
        originalPrice1.setPaintFlags(originalPrice1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        final TextView originalPrice2 = (TextView) findViewCached(ViewIds.originalPrice2);
        originalPrice2.setPaintFlags(originalPrice2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        final TextView originalPrice3 = (TextView) findViewCached(ViewIds.originalPrice3);
        originalPrice3.setPaintFlags(originalPrice3.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Prices load last, after the views they fill have been set up.
        loadVipPrices();
    }

    //会员选项与按钮的点击事件
    @SuppressLint("SetTextI18n")
    public final void vipBtnClick(final View view) {
        // Each branch compares the clicked view with a cached view. A plan branch sets curVipType,
        // copies that plan's price text into the open button (for example "¥68" becomes "¥68
        // 开通VIP") and moves the selected state and the checked background to that plan.
        if (view.equals(findViewCached(ViewIds.vipLayout1))) {
            this.curVipType = "永久会员";
            final TextView openVip = (TextView) findViewCached(ViewIds.openVip);
            openVip.setText(new StringBuilder().append(((TextView) findViewCached(ViewIds.price1)).getText()).append("  开通VIP").
                    toString());
            ((LinearLayout) findViewCached(ViewIds.vipLayout1)).setSelected(true);
            ((LinearLayout) findViewCached(ViewIds.vipLayout2)).setSelected(false);
            ((LinearLayout) findViewCached(ViewIds.vipLayout3)).setSelected(false);
            ((LinearLayout) findViewCached(ViewIds.vipLayout1)).setBackgroundResource(R.mipmap.login_vip_price_check1);
            ((LinearLayout) findViewCached(ViewIds.vipLayout2)).setBackgroundResource(
                    R.mipmap.login_vip_price_normal);
            ((LinearLayout) findViewCached(ViewIds.vipLayout3)).setBackgroundResource(
                    R.mipmap.login_vip_price_normal);
        } else if (view.equals(findViewCached(ViewIds.vipLayout2))) {
            // vipLayout1 has its own pair of backgrounds (normal1 and check1), so deselecting it
            // uses normal1 rather than the shared normal image.
            this.curVipType = "年度会员";
            final TextView openVip = (TextView) findViewCached(ViewIds.openVip);
            openVip.setText(new StringBuilder().append(((TextView) findViewCached(ViewIds.price2)).getText()).append("  开通VIP").
                    toString());
            ((LinearLayout) findViewCached(ViewIds.vipLayout1)).setSelected(false);
            ((LinearLayout) findViewCached(ViewIds.vipLayout2)).setSelected(true);
            ((LinearLayout) findViewCached(ViewIds.vipLayout3)).setSelected(false);
            ((LinearLayout) findViewCached(ViewIds.vipLayout1)).setBackgroundResource(R.mipmap.login_vip_price_normal1);
            ((LinearLayout) findViewCached(ViewIds.vipLayout2)).setBackgroundResource(
                    R.mipmap.login_vip_price_check);
            ((LinearLayout) findViewCached(ViewIds.vipLayout3)).setBackgroundResource(
                    R.mipmap.login_vip_price_normal);
        } else if (view.equals(findViewCached(ViewIds.vipLayout3))) {
            this.curVipType = "月度会员";
            final TextView openVip = (TextView) findViewCached(ViewIds.openVip);
            openVip.setText(new StringBuilder().append(((TextView) findViewCached(ViewIds.price3)).getText()).append("  开通VIP").
                    toString());
            ((LinearLayout) findViewCached(ViewIds.vipLayout1)).setSelected(false);
            ((LinearLayout) findViewCached(ViewIds.vipLayout2)).setSelected(false);
            ((LinearLayout) findViewCached(ViewIds.vipLayout3)).setSelected(true);
            ((LinearLayout) findViewCached(ViewIds.vipLayout1)).setBackgroundResource(R.mipmap.login_vip_price_normal1);
            ((LinearLayout) findViewCached(ViewIds.vipLayout2)).setBackgroundResource(
                    R.mipmap.login_vip_price_normal);
            ((LinearLayout) findViewCached(ViewIds.vipLayout3)).setBackgroundResource(R.mipmap.login_vip_price_check);
        } else if (view.equals(findViewCached(ViewIds.openVip))) {
            // A user who is already VIP gets a tip and no payment starts.
            if (UserManager.getInstance().isVip()) {
                showTip((QMUITopBarLayout) findViewCached(ViewIds.topBar), "您已经是会员了");
            } else {
                final String currentVipPrice = getCurrentVipPrice();
                // A null price means vipList holds no product named curVipType, for example after
                // a failed price load.
                if (currentVipPrice == null || currentVipPrice.length() == 0) {
                    showError((QMUITopBarLayout) findViewCached(ViewIds.topBar), "会员数据加载失败");
                } else {
                    // The price text must be a whole number, because parseInt throws otherwise; it
                    // is multiplied by 100, so "30" is sent as 3000.
                    startWechatPay(Integer.parseInt(currentVipPrice) * 100);
                }
            }
        } else if (view.equals(findViewCached(ViewIds.privacy))) {
            //跳转到PrivacyActivity
            PrivacyActivity.launch(this,2);
        }
    }

    //生成订单号：时间戳_随机数_渠道
    private final String generateOrderNo() {
        // The random part (Math.random()*9+1)*1000 always lies between 1000 and 9999; for example,
        // a random value of 0.5 gives (4.5+1)*1000 = 5500.
        return System.currentTimeMillis() + "_" + (int) ((Math.random() * 9 + 1) * 1000) + "_" + getString(R.string.channel);
    }

    //获取当前所选会员的价格
    private final String getCurrentVipPrice() {
        // A linear search by name: the first product whose name equals curVipType wins, so a later
        // duplicate name is ignored.
        int i = 0;
        for (int size = this.vipList.size(); i < size; ++i) {
            final VipGoodsModel vipGoodsModel = this.vipList.get(i);
            final VipGoodsModel vipModel = vipGoodsModel;
            if (TextUtils.equals(this.curVipType, ((VipGoodsModel) vipModel).getProductName())) {
                return ((VipGoodsModel) vipModel).getProductPrice();
            }
        }
        return null;
    }

    //获取包名
    private final String getPackageNameOrNull() {
        // Returns null instead of throwing when the package info lookup fails; the exception is
        // only printed.
        String packageName = null;
        try {
            packageName = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(),
                    0).packageName;
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return packageName;
    }

    private final void loadVipPrices() {
        // The success path hides this indicator only for code 200, while the error path always
        // hides it.
        showLoading("请稍后...");

        RxHttpFormParam query = RxHttp.postForm("api/queryVipPriceByKey");
        query.add("key", "YOUR_WECHAT_APP_ID");
        // RxLife.toMain delivers both callbacks on the main thread and ties the subscription to
        // this activity's lifecycle.
        query.asClass(VipConfigModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<VipConfigModel>() {
            @Override
            public final void accept(VipConfigModel vipConfigModel) {
                // Only code 200 is acted on; any other code neither fills the list nor shows the
                // failure dialog.
                if (vipConfigModel.getCode() == 200) {
                    Collection tmpList = vipConfigModel.getObj();
                    if (!tmpList.isEmpty()) {
                        // New products are appended to whatever vipList already holds.
                        VipActivity.getVipList(VipActivity.this).addAll((Collection) tmpList);
                        // The page has exactly three slots, so any other total, such as 2 or 4
                        // products, counts as a failed load.
                        if (VipActivity.getVipList(VipActivity.this).size() == 3) {
                            VipActivity.refreshPriceViews(VipActivity.this);
                        } else {
                            VipActivity.notifyLoadFailed(VipActivity.this);
                        }
                    } else {
                        VipActivity.notifyLoadFailed(VipActivity.this);
                    }
                    // This runs for every code-200 response, whether the list was accepted or not.
                    VipActivity.hideLoading(VipActivity.this);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(final Throwable throwable) {
                // A network or parse error hides loading and offers the exit-or-retry dialog.
                VipActivity.hideLoading(VipActivity.this);
                VipActivity.notifyLoadFailed(VipActivity.this);
            }
        });
    }

    //支付成功后向后台提交会员开通信息
    private final void updateVipOnServer(String orderNo) {
        // Sends the current user's credentials, the plan code from VipTypeFormatter and the order
        // number. Each callback keeps the order number, so a retry sends the same order again.
        RxHttpFormParam query = RxHttp.postForm("api/updateVip");
        query.add("appid", "YOUR_APP_ID");
        query.add("username", UserManager.getInstance().getCurUser().getUsername());
        query.add("psw", UserManager.getInstance().getCurUser().getPassword());
        query.add("vipType", VipTypeFormatter.getVipTypeCode(this.curVipType));
        query.add("orderNo", orderNo);
        // Both callbacks can retry through tempCount, which startWechatPay set to 3.
        query.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new ApiResponseCallback<>(this, orderNo),
                new ApiErrorCallback<>(this, orderNo));
    }

    //显示加载失败弹窗
    private final void showLoadFailedDialog() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this);
        builder.setTitle("提示");
        builder.setMessage("会员数据加载失败");
        // The dialog can't be cancelled, so the user must choose exit (close the page) or retry
        // (reload prices).
        builder.setCancelable(false);
        builder.addAction("退出", new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                VipActivity.this.finish();
            }
        });
        builder.addAction(0, "重试", 0, new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                // Retry calls loadVipPrices again, which shows loading and appends the new result
                // to vipList.
                VipActivity.reloadVipPrices(VipActivity.this);
            }
        });
        builder.create(R.style.QMUI_Dialog).show();
    }

    private final void startWechatPay(final int finalPrice) {
        final String orderNo = generateOrderNo();
        if (TextUtils.isEmpty(orderNo)) {
            this.finish();
            Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show();
            return;
        }
        WechatModel wechatModel;
        // A plan is chosen only when both the hash check and equals match, so a hash match alone
        // never selects a branch. Each plan uses its own name view (name1, name3 or name2) joined
        // to the app name as the payment description.
        final int hashCode = this.curVipType.hashCode();
        if (hashCode != 744280752) {
            if (hashCode != 809701788) {
                if (hashCode == 845234763 && this.curVipType.equals("永久会员")) {
                    wechatModel = new WechatModel(orderNo, String.valueOf(finalPrice), new StringBuilder().append(((TextView) findViewCached(ViewIds.name1)).getText()).append('-').append(getString(R.string.app_name)).toString(), this.getPackageNameOrNull(), "https://www.baidu.com/");
                } else {
                    wechatModel = null;
                }
            } else {
                if (this.curVipType.equals("月度会员")) {
                    wechatModel = new WechatModel(orderNo, String.valueOf(finalPrice), new StringBuilder().append(((TextView) findViewCached(ViewIds.name3)).getText()).append('-').append(getString(R.string.app_name)).toString(),this.getPackageNameOrNull(), "https://www.baidu.com/");
                } else {
                    wechatModel = null;
                }
            }
        } else {
            if (this.curVipType.equals("年度会员")) {
                wechatModel = new WechatModel(orderNo, String.valueOf(finalPrice), new StringBuilder().append(((TextView) findViewCached(ViewIds.name2)).getText()).append('-').append(getString(R.string.app_name)).toString(), this.getPackageNameOrNull(), "https://www.baidu.com/");
            } else {
                wechatModel = null;
            }
        }

        // A curVipType that matches none of the three plans leaves wechatModel null, and the page
        // closes with a toast instead of paying.
        if (wechatModel == null) {
            finish();
            Toast.makeText(this, "会员信息获取失败", Toast.LENGTH_SHORT).show();
            return;
        }

        showLoading("正在支付，请稍后...");
        // The retry budget is reset for each payment, so every new order starts with three
        // server-update retries.
        this.tempCount = 3;
        // The result comes back through PayCallback, which carries orderNo on to the server
        // update.
        WechatPayTools.wechatPayUnifyOrder(this,
                "YOUR_WECHAT_APP_ID",
                "YOUR_WECHAT_MCH_ID",
                "YOUR_WECHAT_API_KEY",
                wechatModel,
                new PayCallback(this, orderNo));
    }

    private final void onVipPurchased(final User user) {
        Toast.makeText(this, "会员开通成功", Toast.LENGTH_SHORT).show();
        // The given user replaces the current user. Ads are then switched off through the global
        // AdConfig flag, and RESULT_OK tells the caller that VIP was opened.
        UserManager.getInstance().updateCurUser(user);
        AdConfig.adsEnabled = false;
        setResult(Activity.RESULT_OK);
        finish();
    }

    @SuppressLint("SetTextI18n")
    private final void updatePriceViews() {
        // Routes each product by name to its slot: 永久会员 to slot 1, 年度会员 to slot 2 and 月度会员 to slot
        // 3, skipping null or unknown names. Prices get a ¥ prefix, so "68" shows as "¥68".
        final int size = this.vipList.size();
        for (int i = 0; i < size; ++i) {
            final VipGoodsModel vipGoodsModel = this.vipList.get(i);
            final VipGoodsModel vipModel = vipGoodsModel;
            final String productName = vipModel.getProductName();
            // Skipping null names means hashCode is never called on null.
            if (productName == null) {
                continue;
            }
            final int hashCode = productName.hashCode();
            if (hashCode != 744280752) {
                if (hashCode != 809701788) {
                    if (hashCode != 845234763 || !productName.equals("永久会员")) {
                        continue;
                    }
                    ((TextView) findViewCached(ViewIds.name1)).setText(vipModel.getProductName());
                    ((TextView) findViewCached(ViewIds.price1)).setText("¥" + vipModel.getProductPrice());
                    ((TextView) findViewCached(ViewIds.originalPrice1)).setText("¥" + vipModel.getProductOriginalPrice());
                } else {
                    if (!productName.equals("月度会员")) {
                        continue;
                    }
                    ((TextView) findViewCached(ViewIds.name3)).setText(vipModel.getProductName());
                    ((TextView) findViewCached(ViewIds.price3)).setText("¥" + vipModel.getProductPrice());
                    ((TextView) findViewCached(ViewIds.originalPrice3)).setText("¥" + vipModel.getProductOriginalPrice());
                }
            } else {
                if (!productName.equals("年度会员")) {
                    continue;
                }
                ((TextView) findViewCached(ViewIds.name2)).setText(vipModel.getProductName());
                ((TextView) findViewCached(ViewIds.price2)).setText("¥" + vipModel.getProductPrice());
                ((TextView) findViewCached(ViewIds.originalPrice2)).setText("¥" + vipModel.getProductOriginalPrice());
            }
        }
        // Once the slots are filled, the open button is relabelled with the selected plan's
        // displayed price, for example "¥68  开通VIP"; an unmatched curVipType leaves the label
        // unchanged.
        final int hashCode2 = this.curVipType.hashCode();
        if (hashCode2 != 744280752) {
            if (hashCode2 != 809701788) {
                if (hashCode2 != 845234763 || !this.curVipType.equals("永久会员")) {
                    return;
                }
                final TextView openVip = (TextView) findViewCached(ViewIds.openVip);
                final StringBuilder sb = new StringBuilder();
                final TextView price1 = (TextView) findViewCached(ViewIds.price1);
                openVip.setText(sb.append(price1.getText()).append("  开通VIP").toString());
            } else {
                if (!this.curVipType.equals("月度会员")) {
                    return;
                }
                final TextView openVip2 = (TextView) findViewCached(ViewIds.openVip);
                final StringBuilder sb2 = new StringBuilder();
                final TextView price3 = (TextView) findViewCached(ViewIds.price3);
                openVip2.setText(sb2.append(price3.getText()).append("  开通VIP").toString());
            }
        } else {
            if (!this.curVipType.equals("年度会员")) {
                return;
            }
            final TextView openVip3 = (TextView) findViewCached(ViewIds.openVip);
            final StringBuilder sb3 = new StringBuilder();
            final TextView textView;
            final TextView price2 = textView = (TextView) findViewCached(ViewIds.price2);
            final CharSequence text = textView.getText();
            openVip3.setText(sb3.append(text).append("  开通VIP").toString());
        }
    }

    //按id查找视图并缓存
    public View findViewCached(int id) {
        // The map is created on the first call rather than when the activity is built.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // A null from findViewById is stored too, but get then returns null, so that id is looked
        // up again on the next call.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
