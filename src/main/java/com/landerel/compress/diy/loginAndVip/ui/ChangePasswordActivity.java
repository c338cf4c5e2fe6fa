/*
 * Lets a signed-in user change their password. The top bar's back button closes the screen, and
 * the submit button runs a chain of input checks. Only when every check passes are the old and new
 * passwords, each passed through PasswordHasher.hash, posted to the updatePsw endpoint. On a 200
 * reply the returned user, with its password replaced by the hashed new password, is handed to
 * UserManager and the screen closes; other replies and request errors show an error on the top
 * bar. Views are looked up once and kept in a per-activity map that all these steps share.
 */
package com.landerel.compress.diy.loginAndVip.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.landerel.compress.diy.R;
import com.landerel.compress.diy.ViewIds;
import com.landerel.compress.diy.base.BaseActivity;
import com.landerel.compress.diy.util.PasswordHasher;
import com.landerel.compress.diy.util.UserManager;
import com.landerel.compress.diy.loginAndVip.model.ApiModel;
import com.landerel.compress.diy.loginAndVip.model.User;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * 描述：修改密码
 *
 */
public final class ChangePasswordActivity extends BaseActivity {

    @Override
    protected void initViews() {
        QMUITopBarLayout topBar = (QMUITopBarLayout) this.findViewCached(ViewIds.topBar);
        topBar.setTitle("修改密码");
        topBar.addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ChangePasswordActivity.this.finish();
            }
        });

        topBar.setBackgroundAlpha(0);
        QMUIAlphaImageButton submitBtn = (QMUIAlphaImageButton) this.findViewCached(ViewIds.submit);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ChangePasswordActivity.this.validateInputs();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, each showing its tip on the top bar: old
     * password present, new password present, new password at least 6 characters, confirmation
     * equal to the new password. Example: old "a" and new "abc12" pass the first two checks, but
     * the new password has length 5, so the too-short tip shows and no request is sent. Only the
     * new password's length is checked; the old one just has to be non-empty.
     */
    private void validateInputs() {
        EditText etPassword = (EditText) findViewCached(ViewIds.et_password);
        String password = etPassword.getText().toString();
        boolean tooShort;
        if (password.length() == 0) {
            QMUITopBarLayout topBar = (QMUITopBarLayout) findViewCached(ViewIds.topBar);
            this.showTip(topBar, "请输入旧密码");
        } else {
            EditText etNewPassword = (EditText) findViewCached(ViewIds.et_password1);
            String password1 = etNewPassword.getText().toString();
            if (password1.length() == 0) {
                QMUITopBarLayout topBar = (QMUITopBarLayout) findViewCached(ViewIds.topBar);
                this.showTip(topBar, "请输入新密码");
            } else {
                if (password1.length() < 6) {
                    tooShort = true;
                } else {
                    tooShort = false;
                }

                if (tooShort) {
                    QMUITopBarLayout topBar = (QMUITopBarLayout) findViewCached(ViewIds.topBar);
                    this.showTip(topBar, "新密码的长度不能少于6个字符");
                } else {
                    EditText etConfirmPassword = (EditText) findViewCached(ViewIds.et_password2);
                    // Exact String.equals, so a trailing space or a difference in case counts as a
                    // mismatch.
                    if (!etConfirmPassword.getText().toString().equals(password1)) {
                        QMUITopBarLayout topBar = (QMUITopBarLayout) findViewCached(ViewIds.topBar);
                        this.showTip(topBar, "密码不一致");
                    } else {
                        this.update(password, password1);
                    }

                }
            }
        }
    }

    /**
     * The loading indicator shown here is hidden first thing in both callbacks, so it clears on
     * success, on an error reply and on a failed request alike.
     */
    private void update(String oldPsw, String newPsw) {
        this.showLoading("请稍后...");
        // Hashed once and kept, so the same value is sent as newPsw and later stored on the saved
        // user.
        final String hashedNewPsw = PasswordHasher.hash(newPsw);
        RxHttpFormParam request = RxHttp.postForm("api/updatePsw");
        request.add("appid", "YOUR_APP_ID");
        UserManager userManager = UserManager.getInstance();
        // Assumes UserManager already holds a current user; its username tells the server which
        // account to change.
        request.add("username", userManager.getCurUser().getUsername());
        request.add("oldPsw", PasswordHasher.hash(oldPsw));
        request.add("newPsw", hashedNewPsw);
        // RxLife.toMain delivers the result on the main thread and ties the subscription to this
        // activity's lifecycle, which is what lets the callbacks touch views directly.
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {

            @Override
            public final void accept(ApiModel apiModel) {
                ChangePasswordActivity.this.hideLoading();
                // Only code 200 counts as success; any other code falls through to the message
                // branches below.
                if (apiModel.getCode() == 200) {
                    Toast.makeText(ChangePasswordActivity.this, "密码修改成功", Toast.LENGTH_LONG).show();
                    User user = apiModel.getObj();
                    // The server's user object is saved with its password overwritten by the
                    // locally hashed new password.
                    user.setPassword(hashedNewPsw);
                    UserManager userManager = UserManager.getInstance();
                    userManager.saveUser(user);
                    ChangePasswordActivity.this.finish();
                } else if (TextUtils.isEmpty(apiModel.getMsg())) {
                    // A non-200 reply with a null or empty message gets the generic network-retry
                    // text; otherwise the server's own message is shown.
                    ChangePasswordActivity.this.showError((QMUITopBarLayout) ChangePasswordActivity.this.findViewCached(ViewIds.topBar), "网络异常，请重试！");
                } else {
                    final QMUITopBarLayout topBar = (QMUITopBarLayout) ChangePasswordActivity.this.findViewCached(ViewIds.topBar);
                    String msg = apiModel.getMsg();
                    ChangePasswordActivity.this.showError(topBar, msg);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                // Transport or parsing errors end up here; the throwable is not shown, only a
                // fixed failure message.
                ChangePasswordActivity.this.hideLoading();
                final QMUITopBarLayout topBar = (QMUITopBarLayout) ChangePasswordActivity.this.findViewCached(ViewIds.topBar);
                ChangePasswordActivity.this.showError(topBar, "密码修改失败");
            }
        });
    }

    /**
     * Lazily creates the cache, then returns the view stored for this id, or looks it up with
     * findViewById and stores it under the boxed Integer id. A null lookup is stored as well, but
     * because get then returns null again, that id is searched anew on every call.
     */
    public View findViewCached(int viewId) {
        if (this.viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_change_password;
    }



    /**
     * Raw map from view id to View, created on the first findViewCached call and kept for the life
     * of the activity.
     */
    private HashMap viewCache;
}
