/*
 * Runs a registration screen that creates an account from a typed account and password, or from a
 * WeChat authorization, then stores the returned user and closes. Clicks arrive in
 * registerBtnClick, which either toggles UI state or starts one of two request chains. Both chains
 * end by saving the user through UserManager, posting a UserEvent on EventBus and finishing. The
 * buyMode flag, read from the launch intent in initViews, decides whether a non-VIP user is sent
 * on to VipActivity after success. Views are looked up through findViewCached, and the static
 * helpers at the end let the anonymous callbacks reach the private steps of the WeChat chain.
 */
package com.landerel.compress.diy.loginAndVip.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.landerel.compress.diy.R;
import com.landerel.compress.diy.ViewIds;
import com.landerel.compress.diy.activity.PrivacyActivity;
import com.landerel.compress.diy.base.BaseActivity;
import com.landerel.compress.diy.util.PasswordHasher;
import com.landerel.compress.diy.util.UserManager;
import com.landerel.compress.diy.util.WechatAuth;
import com.landerel.compress.diy.loginAndVip.model.ApiModel;
import com.landerel.compress.diy.loginAndVip.model.User;
import com.landerel.compress.diy.loginAndVip.model.UserEvent;
import com.landerel.compress.diy.loginAndVip.wechatpay.WechatLoginModel;
import com.landerel.compress.diy.loginAndVip.wechatpay.WechatUserInfo;
import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Pair;
import kotlin.TuplesKt;

import java.util.HashMap;
import org.greenrobot.eventbus.EventBus;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;
import org.jetbrains.anko.internals.AnkoInternals;

public final class RegisterActivity extends BaseActivity {
    /**
     * Raw map from view id, autoboxed to Integer, to the View found for it. findViewCached creates
     * it on first use.
     */
    private HashMap viewCache;
    /**
     * True when the screen was opened from a purchase flow. initViews sets it from the "isBuy"
     * extra, and it is read again at click time and on success.
     */
    private boolean buyMode;
    /**
     * The single shared launcher used by start; its private constructor means this is the only
     * instance.
     */
    public static final Launcher launcher = new Launcher();

    public static final class Launcher {
        private Launcher() {}

        /**
         * Starts this activity with a boolean "isBuy" extra, which initViews reads into buyMode. A
         * null context makes the call do nothing.
         */
        public final void launch(Context context, boolean isBuy) {
            if (context != null
                    ) {
                AnkoInternals.internalStartActivity(context, RegisterActivity.class, new Pair[]{TuplesKt.to("isBuy", Boolean.valueOf(isBuy)
                )});
            }
        }

    }

    /**
     * Returns the view for an id, searching the layout only when the cache holds nothing for it. A
     * null result from findViewById is stored, but a null entry looks the same as a missing one,
     * so the next call searches again. Callers cast the result to the widget type they expect, so
     * the id must name a view of that type.
     */
    public View findViewCached(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View)this.viewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    /**
     * 注册按钮点击事件。
     *
     * @param v View
     */
    public final void registerBtnClick(View v) {
        // Each branch compares the clicked view by identity with a cached view, so v must be the
        // very instance from this layout.
        if (v == (QMUIAlphaImageButton)this.findViewCached(ViewIds.passwordOp)) {
            QMUIAlphaImageButton passwordOp2 = (QMUIAlphaImageButton)this.findViewCached(ViewIds.passwordOp);
            QMUIAlphaImageButton passwordOp4 = (QMUIAlphaImageButton)this.findViewCached(ViewIds.passwordOp);
            // Flips the selected state. Selected means the password shows as plain text and the
            // icon switches to the show image.
            passwordOp2.setSelected(passwordOp4.isSelected() ^ true);
            QMUIAlphaImageButton passwordOp11 = (QMUIAlphaImageButton)this.findViewCached(ViewIds.passwordOp);
            if (passwordOp11.isSelected()) {
                ((QMUIAlphaImageButton)this.findViewCached(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_show);
                EditText etPassword1 = (EditText)this.findViewCached(ViewIds.et_password);
                etPassword1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton)this.findViewCached(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_hide);
                EditText etPassword2 = (EditText)this.findViewCached(ViewIds.et_password);
                etPassword2.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

            // Puts the cursor back at the end of the text after the transformation method is
            // swapped.
            EditText etPassword3 = (EditText)this.findViewCached(ViewIds.et_password);
            etPassword3.setSelection(((EditText)this.findViewCached(ViewIds.et_password)).length());
        } else if (v == (QMUIAlphaImageButton)this.findViewCached(ViewIds.password1Op)) {
            QMUIAlphaImageButton password1Op2 = (QMUIAlphaImageButton)this.findViewCached(ViewIds.password1Op);
            QMUIAlphaImageButton password1Op4 = (QMUIAlphaImageButton)this.findViewCached(ViewIds.password1Op);
            // Same toggle as above, applied to the confirmation field and its own eye button.
            password1Op2.setSelected(password1Op4.isSelected() ^ true);
            QMUIAlphaImageButton password1Op11 = (QMUIAlphaImageButton)this.findViewCached(ViewIds.password1Op);
            if (password1Op11.isSelected()) {
                ((QMUIAlphaImageButton)this.findViewCached(ViewIds.password1Op)).setImageResource(R.mipmap.login_password_show);
                EditText etPassword11 = (EditText)this.findViewCached(ViewIds.et_password1);
                etPassword11.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton)this.findViewCached(ViewIds.password1Op)).setImageResource(R.mipmap.login_password_hide);
                EditText etPassword12 = (EditText)this.findViewCached(ViewIds.et_password1);
                etPassword12.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

            EditText etPassword13 = (EditText)this.findViewCached(ViewIds.et_password1);
            etPassword13.setSelection(((EditText)this.findViewCached(ViewIds.et_password1)).length());
        } else if (v == (QMUIAlphaImageButton)this.findViewCached(ViewIds.register)) {
            /**
             * 注册
             */
            this.validateAndRegister();
        } else if (v == (QMUIAlphaImageButton)this.findViewCached(ViewIds.wechatLogin)) {
            /**
             * 微信登录
             */
            this.startWechatLogin();
        } else if (v == (LinearLayout)this.findViewCached(ViewIds.agreeLayout)) {
            ImageView agreeToggle2 = (ImageView)this.findViewCached(ViewIds.agree);
            ImageView agreeToggle4 = (ImageView)this.findViewCached(ViewIds.agree);
            // The checkbox state lives only in the selected flag of the agree image.
            // validateAndRegister and startWechatLogin read that flag before sending anything.
            agreeToggle2.setSelected(agreeToggle4.isSelected() ^ true);
            ImageView agreeToggle12 = (ImageView)this.findViewCached(ViewIds.agree);
            boolean selected = agreeToggle12.isSelected();
            ((ImageView)this.findViewCached(ViewIds.agree)).setImageResource(selected ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
        } else if (v == (TextView)this.findViewCached(ViewIds.userAgreement)) {
            // Opens the agreement page with type 1; the privacy policy below uses type 0.
            PrivacyActivity.companion.start(this, 1);
        } else if (v == (TextView)this.findViewCached(ViewIds.privacyPolicy)) {
            PrivacyActivity.companion.start(this, 0);
        }

    }

    /**
     * Checks the inputs in a fixed order and shows the first failure as a tip on the agree row;
     * nothing is sent until all checks pass. Example: account "abc12" has 5 characters, so the
     * length tip appears and the password is never read. Account and password each need at least 6
     * characters, and the confirmation must equal the password exactly. The agreement box is
     * checked last.
     */
    private final void validateAndRegister() {
        EditText etAccount2 = (EditText)this.findViewCached(ViewIds.et_account);
        String account = etAccount2.getText().toString();
        if (account.length() == 0) {
            showTip((LinearLayout)this.findViewCached(ViewIds.agreeLayout), "请输入账号");
        } else if (account.length() < 6) {
            showTip((LinearLayout)this.findViewCached(ViewIds.agreeLayout), "账号的长度不能少于6个字符");
        } else {
            EditText etPassword2 = (EditText)this.findViewCached(ViewIds.et_password);
            String password = etPassword2.getText().toString();
            if (password.length() == 0) {
                showTip((LinearLayout)this.findViewCached(ViewIds.agreeLayout), "请输入密码");
            } else if (password.length() < 6) {
                showTip((LinearLayout)this.findViewCached(ViewIds.agreeLayout), "密码的长度不能少于6个字符");
            } else {
                EditText etConfirmPassword = (EditText)this.findViewCached(ViewIds.et_password1);
                // The confirmation needs no length check of its own, because it must equal a
                // password that already passed.
                if (!password.equals(etConfirmPassword.getText().toString())) {
                    showTip((LinearLayout)this.findViewCached(ViewIds.agreeLayout), "密码不一致");
                } else {
                    ImageView agreeToggle2 = (ImageView)this.findViewCached(ViewIds.agree);
                    if (agreeToggle2.isSelected()) {
                        /**
                         * 注册逻辑
                         */
                        this.registerAccount(account, password);
                    } else {
                        showTip((LinearLayout)this.findViewCached(ViewIds.agreeLayout), "请阅读并勾选用户协议");
                    }
                }
            }
        }
    }

    /**
     * Sends an account registration (loginType 1) carrying the hashed password instead of the
     * typed one, and shows a loading dialog until the reply arrives. On code 200 the same hash is
     * stored on the returned user before saving, so the stored password matches what the server
     * received.
     */
    private final void registerAccount(String username, String password) {
        showLoading("请稍后...");
        final String passwordHash = PasswordHasher.hash(password);
        RxHttpFormParam postRequest = RxHttp.postForm("api/doRegister");
        postRequest.add("appid", "YOUR_APP_ID");
        postRequest.add("username", username);
        postRequest.add("pwd", passwordHash);
        postRequest.add("loginType", "1");
        // RxLife.toMain delivers the result on the main thread and ties the subscription to this
        // activity's lifecycle, so the callbacks can touch views directly.
        postRequest.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                RegisterActivity.this.hideLoading();
                if (apiModel.getCode() == 200) {
                    Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_LONG).show();
                    User user = apiModel.getObj();
                    user.setPassword(passwordHash);
                    UserManager.getInstance().saveUser(user);
                    EventBus.getDefault().post(new UserEvent());
                    // A purchase-flow user without VIP is sent to VipActivity before this screen
                    // finishes. A VIP user, or one not in a purchase flow, just sees the screen
                    // close.
                    if (RegisterActivity.this.buyMode && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                    }

                    RegisterActivity.this.finish();
                } else if (apiModel.getCode() == 1) {
                    RegisterActivity.this.showError((LinearLayout)RegisterActivity.this.findViewCached(ViewIds.agreeLayout), "账号已存在");
                } else if (!TextUtils.isEmpty(apiModel.getMsg())) {
                    RegisterActivity.this.showError((LinearLayout)RegisterActivity.this.findViewCached(ViewIds.agreeLayout), apiModel.getMsg());
                } else {
                    RegisterActivity.this.showError((LinearLayout)RegisterActivity.this.findViewCached(ViewIds.agreeLayout), "网络异常，请重试！");
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable it) {
                // A transport or parse failure ends here, and the loading dialog is closed first
                // so it does not stay on screen.
                RegisterActivity.this.hideLoading();
                RegisterActivity.this.showError((LinearLayout)RegisterActivity.this.findViewCached(ViewIds.agreeLayout), "网络异常，请重试！");
            }
        });
    }

    /**
     * Static entry point that forwards to the launcher.
     */
    public static final void start(Context ctx, boolean isBuy) {
        launcher.launch(ctx, isBuy);
    }

    /**
     * First step of the WeChat chain: the agreement box must be ticked, then the auth wrapper is
     * set up and asked for an authorization code. Only onSuccess continues the chain. Cancel and
     * failure just show a toast and leave the screen as it is.
     */
    private final void startWechatLogin() {
        ImageView agreeToggle = (ImageView)this.findViewCached(ViewIds.agree);
        if (!agreeToggle.isSelected()) {
            showTip((LinearLayout)this.findViewCached(ViewIds.agreeLayout), "请阅读并勾选用户协议");
        } else {
            String WX_APP_ID = "YOUR_WECHAT_APP_ID";
            WechatAuth.init(this, WX_APP_ID);
            WechatAuth wechatAuth = WechatAuth.getInstance();
            wechatAuth.authorize(new WechatAuth.AuthCallback() {
                @Override
                public void onSuccess(String code) {
                    // Goes through the static helper to reach the private next step,
                    // fetchWechatToken.
                    callWechatLogin(RegisterActivity.this, code);
                }

                @Override
                public void onCancel() {
                    Toast.makeText(RegisterActivity.this, "用户取消", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailure() {
                    Toast.makeText(RegisterActivity.this, "登录失败", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Exchanges the authorization code for an access token and openid at WeChat's OAuth token
     * endpoint. The loading dialog opened here stays up on success; whichever later step ends the
     * chain closes it.
     */
    private final void fetchWechatToken(String code) {
        String WX_APP_ID = "YOUR_WECHAT_APP_ID";
        String WX_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
        showLoading("正在登录...");
        String format = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s" +
                "&grant_type=authorization_code";
        Object[] args = new Object[]{WX_APP_ID, WX_APP_SECRET, code};
        // Fills the three %s slots in order with appid, secret and code.
        String url = String.format(format, args);

        RxHttp.get(url).asClass(WechatLoginModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<WechatLoginModel>() {
            @Override
            public final void accept(WechatLoginModel response) {
                RegisterActivity activity = RegisterActivity.this;
                String openid = response.openid;
                String accessToken = response.access_token;
                // No hideLoading here, because the dialog carries over into the user-info request.
                callFetchUserInfo(activity, openid, accessToken);
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable it) {
                RegisterActivity.this.hideLoading();
                Toast.makeText(RegisterActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the WeChat profile for the openid and token, then passes it to registerWechatUser.
     * The format takes the token first and the openid second, the reverse of the parameter order.
     */
    private final void fetchWechatUserInfo(String openid, String accessToken) {
        String format =
                "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN";
        Object[] args = new Object[]{accessToken, openid};
        String url = String.format(format, args);
        RxHttp.get(url).asClass(WechatUserInfo.class).to(RxLife.toMain(this)).subscribe(new Consumer<WechatUserInfo>() {
            @Override
            public final void accept(WechatUserInfo response) {
                // A null or empty errcode counts as success; any non-empty value stops the chain
                // with a failure toast.
                CharSequence errcode = response.errcode;
                boolean empty = false;
                if (errcode != null) {
                    if (errcode.length() == 0) {
                        empty = true;
                    }

                    if (!empty) {
                        Toast.makeText(RegisterActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
                        RegisterActivity.this.hideLoading();
                        return;
                    }
                }

                RegisterActivity activity = RegisterActivity.this;
                callRegisterWechat(activity, response);

            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable it) {
                RegisterActivity.this.hideLoading();
                Toast.makeText(RegisterActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Registers the WeChat user with loginType 2, using the openid as the username and its hash as
     * the password, and sends the nickname too. If the server answers code 1, the chain falls back
     * to loginWithPassword with the openid as both username and password. That method hashes it
     * the same way, so the credentials match those sent at registration.
     */
    private final void registerWechatUser(WechatUserInfo userInfo) {
        final String passwordHash = PasswordHasher.hash(userInfo.openid);
        RxHttpFormParam postRequest = RxHttp.postForm("api/doRegister");
        postRequest.add("appid", "YOUR_APP_ID");
        postRequest.add("username", userInfo.openid);
        postRequest.add("pwd", passwordHash);
        postRequest.add("loginType", "2");
        postRequest.add("nickName", userInfo.nickname);
        postRequest.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                // The loading dialog is closed only on paths that end the chain. The code 1 branch
                // leaves it up for the login request.
                if (apiModel.getCode() == 200) {
                    RegisterActivity.this.hideLoading();
                    Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                    User user = apiModel.getObj();
                    user.setPassword(passwordHash);
                    UserManager.getInstance().saveUser(user);
                    EventBus.getDefault().post(new UserEvent());
                    if (RegisterActivity.this.buyMode && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                    }

                    RegisterActivity.this.finish();
                } else {
                    RegisterActivity activity;
                    String username;
                    String password;
                    if (apiModel.getCode() == 1) {
                        activity = RegisterActivity.this;
                        username = userInfo.openid;
                        password = userInfo.openid;
                        callPasswordLogin(activity, username, password);
                    } else {
                        RegisterActivity.this.hideLoading();
                        if (TextUtils.isEmpty(apiModel.getMsg())) {
                            RegisterActivity.this.showError((LinearLayout)RegisterActivity.this.findViewCached(ViewIds.agreeLayout), "网络异常，请重试！");
                        } else {
                            activity = RegisterActivity.this;
                            LinearLayout layout = (LinearLayout)RegisterActivity.this.findViewCached(ViewIds.agreeLayout);
                            String message = apiModel.getMsg();
                            activity.showError(layout, message);
                        }
                    }

                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable it) {
                RegisterActivity.this.hideLoading();
                RegisterActivity.this.showError((LinearLayout)RegisterActivity.this.findViewCached(ViewIds.agreeLayout), "网络异常，请重试！");
            }
        });
    }

    /**
     * Logs in at the login endpoint with the username and the hash of the given password. In this
     * screen it is reached only from the WeChat fallback, with the openid as both values. Success
     * follows the same save, event, VIP and finish steps as registration.
     */
    private final void loginWithPassword(String username, String password) {
        final String passwordHash = PasswordHasher.hash(password);
        RxHttpFormParam postRequest = RxHttp.postForm("api/dologin");
        postRequest.add("appid", "YOUR_APP_ID");
        postRequest.add("username", username);
        postRequest.add("pwd", passwordHash);
        postRequest.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {

            @Override
            public final void accept(ApiModel apiModel) {
                RegisterActivity.this.hideLoading();
                // Any other code shows the server message, or the generic network text when the
                // message is empty or null.
                if (apiModel.getCode() == 200) {
                    Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                    User user = apiModel.getObj();
                    user.setPassword(passwordHash);
                    UserManager.getInstance().saveUser(user);
                    EventBus.getDefault().post(new UserEvent());
                    if (RegisterActivity.this.buyMode && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                    }

                    RegisterActivity.this.finish();
                } else if (TextUtils.isEmpty(apiModel.getMsg())) {
                    RegisterActivity.this.showError((LinearLayout)RegisterActivity.this.findViewCached(ViewIds.agreeLayout), "网络异常，请重试！");
                } else {
                    RegisterActivity.this.showError((LinearLayout)RegisterActivity.this.findViewCached(ViewIds.agreeLayout), apiModel.getMsg());
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable it) {
                RegisterActivity.this.hideLoading();
                // Failures here show a login message instead of the network text the registration
                // requests use.
                RegisterActivity.this.showError((LinearLayout)RegisterActivity.this.findViewCached(ViewIds.agreeLayout), "登录失败");
            }
        });
    }

    /**
     * Sets up the top bar, the result launcher for the password-login screen and the WeChat app
     * registration, then reads buyMode from the launch intent.
     */
    @Override
    protected void initViews() {
        ((QMUITopBarLayout)this.findViewCached(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                RegisterActivity.this.finish();
            }
        }));
        ((QMUITopBarLayout)this.findViewCached(ViewIds.topBar)).setBackgroundAlpha(0);
        // registerForActivityResult must be called before the activity reaches STARTED, so the
        // launcher is created during setup and not in the click handler. When LoginActivity
        // returns RESULT_OK this screen closes too; any other result leaves it open.
        ActivityResultLauncher loginLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public final void onActivityResult(ActivityResult it) {
                if (it.getResultCode() == Activity.RESULT_OK) {
                    RegisterActivity.this.finish();
                }

            }
        });
        // Opens LoginActivity for a result and forwards buyMode under the same "isBuy" extra name.
        Button rightButton = ((QMUITopBarLayout)this.findViewCached(ViewIds.topBar)).addRightTextButton("密码登录", R.id.top_bar_right_text);
        rightButton.setTextColor(Color.parseColor("#212832"));
        rightButton.setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                intent.putExtra("isBuy", RegisterActivity.this.buyMode);
                loginLauncher.launch(intent);
            }
        }));
        String wxAPPID = "YOUR_WECHAT_APP_ID";
        // Creates the WeChat SDK handle for this app id and registers the id with it.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, wxAPPID, false);
        iwxapi.registerApp(wxAPPID);
        Intent launchIntent = this.getIntent();
        // Read last, but the listeners above consult buyMode only when clicked, so they see this
        // value. A missing extra gives false.
        this.buyMode = launchIntent.getBooleanExtra("isBuy", false);

    }

    @Override
    protected int getLayoutId() {
        // Layout resource for this screen.
        return R.layout.login_activity_register;
    }

    @Override
    protected boolean shouldShowTopBar() {
        // Keeps the top bar, which initViews fills with the back and password-login buttons.
        return true;
    }

    /**
     * Static bridge to fetchWechatToken, called from the authorization callback.
     */
    public static final void callWechatLogin(RegisterActivity
                                                                                               activity, String code) {
        activity.fetchWechatToken(code);
    }

    /**
     * Static bridge to fetchWechatUserInfo, called once the token response arrives.
     */
    public static final void callFetchUserInfo(RegisterActivity
                                               activity, String openid, String accessToken) {
        activity.fetchWechatUserInfo(openid, accessToken);
    }

    /**
     * Static wrappers for hideLoading and buyMode that take the activity as an explicit argument.
     */
    public static final void hideLoading(RegisterActivity
                                                      activity) {
        activity.hideLoading();
    }

    public static final boolean isBuyMode(RegisterActivity activity) {
        return activity.buyMode;
    }

    /**
     * Static bridge to loginWithPassword, used by the WeChat fallback when the account already
     * exists.
     */
    public static final void callPasswordLogin(RegisterActivity
                                                activity, String username, String password) {
        activity.loginWithPassword(username, password);
    }

    /**
     * Static bridge to registerWechatUser, called after the profile passes the errcode check.
     */
    public static final void callRegisterWechat(RegisterActivity
                                                                                                      activity, WechatUserInfo userInfo) {
        activity.registerWechatUser(userInfo);
    }

    /**
     * Static form of showError that forwards the container and message to the instance method.
     */
    public static final void showError(RegisterActivity
                                                                                            activity, View container, String message) {
        activity.showError(container, message);
    }
}
