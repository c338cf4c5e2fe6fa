/*
 * Signs a user in with an account and password. Clicks on the password-visibility toggle, the
 * login button, the agreement row and the two policy links all go through one handler, which picks
 * the action by comparing the clicked view with cached views. The login path first checks the
 * inputs and the agreement box, then posts the account and the PasswordHasher.hash of the password
 * to the dologin endpoint. On a 200 reply the user, with the hashed password, is handed to
 * UserManager and a UserEvent is posted on EventBus. The screen then finishes with RESULT_OK,
 * first opening the VIP page when it was launched from a purchase flow. The isBuy launch flag is
 * read in initViews and checked later by the login callback.
 */
package com.landerel.compress.diy.loginAndVip.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.landerel.compress.diy.R;
import com.landerel.compress.diy.ViewIds;
import com.landerel.compress.diy.activity.PrivacyActivity;
import com.landerel.compress.diy.base.BaseActivity;
import com.landerel.compress.diy.util.PasswordHasher;
import com.landerel.compress.diy.util.UserManager;
import com.landerel.compress.diy.loginAndVip.model.ApiModel;
import com.landerel.compress.diy.loginAndVip.model.User;
import com.landerel.compress.diy.loginAndVip.model.UserEvent;
import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Pair;

import java.util.HashMap;
import org.greenrobot.eventbus.EventBus;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;
import org.jetbrains.anko.internals.AnkoInternals;

/**
 * 描述：登录
 *
 */
public final class LoginActivity extends BaseActivity {


    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_login;
    }

    @Override
    protected void initViews() {
        QMUITopBarLayout topBar = (QMUITopBarLayout) this.findViewCached(ViewIds.topBar);

        topBar.addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                LoginActivity.this.finish();
            }
        });

        topBar.setBackgroundAlpha(0);
        // Read once here; a missing extra means false, so only callers that pass isBuy as true get
        // the VIP redirect after login.
        this.fromBuy = this.getIntent().getBooleanExtra("isBuy", false);
    }

    /**
     * Compares v with each cached view in turn and acts on the first match; a view that matches
     * none of them does nothing.
     */
    public final void loginBtnClick(View v) {
        if (v.equals((QMUIAlphaImageButton) findViewCached(ViewIds.passwordOp))) {
            ImageButton passwordOp = (QMUIAlphaImageButton) findViewCached(ViewIds.passwordOp);
            ImageButton passwordOpState = (QMUIAlphaImageButton) findViewCached(ViewIds.passwordOp);
            // Flips the toggle's selected state; the rest of this branch reads the state back to
            // decide whether the password is shown.
            passwordOp.setSelected(passwordOpState.isSelected() ? false : true);

            int etPasswordId;
            EditText etPassword;
            TransformationMethod transformation;
            ImageButton passwordOpButton;
            passwordOpState = (QMUIAlphaImageButton) findViewCached(ViewIds.passwordOp);
            // Selected means visible: the show icon plus HideReturnsTransformationMethod displays
            // plain text, while unselected restores the hide icon and PasswordTransformationMethod
            // masks the characters.
            if (passwordOpState.isSelected()) {
                ((QMUIAlphaImageButton) findViewCached(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_show);
                etPasswordId = ViewIds.et_password;
                etPassword = (EditText) findViewCached(etPasswordId);
                transformation = HideReturnsTransformationMethod.getInstance();
            } else {
                passwordOpButton = (QMUIAlphaImageButton) findViewCached(ViewIds.passwordOp);
                passwordOpButton.setImageResource(R.mipmap.login_password_hide);
                etPasswordId = ViewIds.et_password;
                etPassword = (EditText) findViewCached(etPasswordId);
                transformation = PasswordTransformationMethod.getInstance();
            }

            etPassword.setTransformationMethod(transformation);
            // After the transformation is swapped, the cursor is moved to the end of the text so
            // typing continues after the existing characters.
            etPasswordId = ViewIds.et_password;
            ((EditText) findViewCached(etPasswordId)).setSelection(((EditText) findViewCached(etPasswordId)).length());
        } else {
            if (v.equals((QMUIAlphaImageButton) findViewCached(ViewIds.loginBtn))) {
                this.validateInputs();
            } else {
                // A click anywhere on the agreement row toggles the agree checkbox; validateInputs
                // checks its selected state, not its image, before allowing a login.
                if (v.equals((LinearLayout) findViewCached(ViewIds.agreeLayout))) {
                    int agreeId = ViewIds.agree;
                    ImageView agree = (ImageView) findViewCached(agreeId);
                    ImageView agreeState = (ImageView) findViewCached(agreeId);
                    // XOR with true negates the current state, e.g. false becomes true.
                    agree.setSelected(agreeState.isSelected() ^ true);
                    ImageView agreeCurrent = (ImageView) findViewCached(agreeId);
                    boolean selected = agreeCurrent.isSelected();
                    ((ImageView) findViewCached(agreeId)).setImageResource(selected ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
                } else {
                    if (v.equals((TextView) findViewCached(ViewIds.firstPolicyText))) {
                        // The two policy links open PrivacyActivity with 0 and 1 respectively.
                        PrivacyActivity.launch(this, 0);
                    } else if (v.equals((TextView) findViewCached(ViewIds.secondPolicyText))) {
                        PrivacyActivity.launch(this, 1);
                    }
                }
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, each showing a tip on the agreement row:
     * account non-empty, password non-empty, agreement selected. Only emptiness is tested, so a
     * single space counts as an account or password, and unlike the change-password screen there
     * is no minimum length.
     */
    private void validateInputs() {
        EditText etAccount = (EditText) findViewCached(ViewIds.et_account);
        String account = etAccount.getText().toString();
        boolean empty;
        if (account.length() == 0) {
            empty = true;
        } else {
            empty = false;
        }

        if (empty) {
            final LinearLayout agreeLayout = (LinearLayout) findViewCached(ViewIds.agreeLayout);
            this.showTip(agreeLayout, "请输入账号");
        } else {
            EditText etPassword = (EditText) findViewCached(ViewIds.et_password);
            String password = etPassword.getText().toString();
            if (password.length() == 0) {
                empty = true;
            } else {
                empty = false;
            }
            if (empty) {
                final LinearLayout agreeLayout = (LinearLayout) findViewCached(ViewIds.agreeLayout);
                this.showTip(agreeLayout, "请输入密码");
            } else {
                // Example: with account and password filled but the box never ticked, agree stays
                // unselected, so the agreement tip shows and no request is made.
                ImageView agree = (ImageView) findViewCached(ViewIds.agree);
                if (agree.isSelected()) {
                    this.login(account, password);
                } else {
                    final LinearLayout agreeLayout = (LinearLayout) findViewCached(ViewIds.agreeLayout);
                    this.showTip(agreeLayout, "请阅读并勾选用户协议");
                }

            }
        }


    }

    /**
     * The loading indicator is hidden first in both callbacks, so it clears whatever the outcome.
     */
    private void login(String account, String password) {
        this.showLoading("正在登录...");
        // Hashed once, so the same value is sent as pwd and stored on the saved user.
        final String hashedPwd = PasswordHasher.hash(password);
        RxHttpFormParam request = RxHttp.postForm("api/dologin");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", account);
        request.add("pwd", hashedPwd);
        // RxLife.toMain delivers on the main thread and binds the request to this activity's
        // lifecycle, so the callbacks can update views.
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                LoginActivity.this.hideLoading();
                if (apiModel.getCode() == 200) {
                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                    User user = apiModel.getObj();
                    // The password in the server's user object is replaced with the local hash
                    // before the user is saved.
                    user.setPassword(hashedPwd);
                    UserManager userManager = UserManager.getInstance();
                    userManager.saveUser(user);
                    // Posted only after saveUser has been called, telling subscribers on the
                    // default EventBus that the signed-in user changed.
                    EventBus.getDefault().post(new UserEvent());

                    // 从购买入口进入且当前不是会员时，登录后跳转到会员页
                    if (LoginActivity.this.fromBuy && user.getIsVip() == 0) {
                        // The empty Pair array starts the VIP page with no extras.
                        AnkoInternals.internalStartActivity(LoginActivity.this, VipActivity.class, new Pair[0]);
                    }
                    // RESULT_OK is also set when the VIP page was opened, so the caller still
                    // sees a successful login.
                    LoginActivity.this.setResult(Activity.RESULT_OK);
                    // finish runs even when VipActivity was just started, so going back from the
                    // VIP page does not return to this login screen.
                    LoginActivity.this.finish();
                } else if (TextUtils.isEmpty(apiModel.getMsg())) {
                    // A non-200 reply with a null or empty message falls back to the generic
                    // network-retry text; otherwise the server's message is shown, in both cases
                    // on the agreement row.
                    LoginActivity.this.showError((LinearLayout) LoginActivity.this.findViewCached(ViewIds.agreeLayout), "网络异常，请重试！");
                } else {
                    final LinearLayout agreeLayout = (LinearLayout) LoginActivity.this.findViewCached(ViewIds.agreeLayout);
                    String msg = apiModel.getMsg();
                    LoginActivity.this.showError(agreeLayout, msg);
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                // Transport or parsing errors end up here and show a fixed login-failed message
                // instead of the throwable.
                LoginActivity.this.hideLoading();
                final LinearLayout agreeLayout = (LinearLayout) LoginActivity.this.findViewCached(ViewIds.agreeLayout);
                LoginActivity.this.showError(agreeLayout, "登录失败");
            }
        });
    }

    @Override
    protected boolean useLightStatusBar() {
        return true;
    }

    /**
     * Same lazy cache from id to View as on the change-password screen: the first call builds the
     * map and later calls reuse stored views; a null result is stored but looked up again on the
     * next call.
     */
    public View findViewCached(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = (HashMap) (new HashMap());
        }

        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    /**
     * Raw map from view id to View, shared by every lookup on this screen.
     */
    private HashMap viewCache;
    /**
     * True when the screen was launched with isBuy; together with isVip being 0 it decides whether
     * a successful login opens VipActivity.
     */
    private boolean fromBuy;

}
