/*
 * Shows a settings screen whose header label reflects the login state and whose list rows open
 * other screens. initViews wires the top bar, the header label, the VIP image and a list adapter
 * built from five icon resources. It then registers for events and fills the label. Row clicks are
 * routed by position, and both the header label and row 0 go through openUserCenter, which checks
 * login before choosing a destination. A UserEvent delivered on the main thread reruns
 * refreshUserName, so the label follows login changes. Views are fetched through findCachedView,
 * which stores lookups in viewCache.
 */
package com.landerel.compress.diy.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.landerel.compress.diy.R;
import com.landerel.compress.diy.ViewIds;
import com.landerel.compress.diy.adapter.MineIconAdapter;
import com.landerel.compress.diy.base.BaseActivity;
import com.landerel.compress.diy.util.UserManager;
import com.landerel.compress.diy.loginAndVip.model.User;
import com.landerel.compress.diy.loginAndVip.model.UserEvent;
import com.landerel.compress.diy.loginAndVip.ui.RegisterActivity;
import com.landerel.compress.diy.loginAndVip.ui.UserActivity;
import com.landerel.compress.diy.loginAndVip.ui.VipActivity;

import kotlin.Pair;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.anko.internals.AnkoInternals;

public final class MineActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Map from view id to view, created on first use and filled by findCachedView; nothing here
     * ever clears it.
     */
    private HashMap viewCache;

    /**
     * Logged-in users go to UserActivity and others go to RegisterActivity with the flag false,
     * whereas openVipPage passes true.
     */
    private final void openUserCenter()
    {
        UserManager manager = UserManager.getInstance();
        boolean loggedIn = manager.isLogin();
        if (loggedIn) {
            AnkoInternals.internalStartActivity(this, UserActivity.class, new Pair[0]);
        } else {
            RegisterActivity.start(this, false);
        }
    }

    /**
     * Uses the same login check as openUserCenter, but the logged-in path opens VipActivity and
     * the fallback passes true to RegisterActivity.start.
     */
    private final void openVipPage()
    {
        UserManager manager = UserManager.getInstance();
        boolean loggedIn = manager.isLogin();
        if (loggedIn) {
            AnkoInternals.internalStartActivity(this, VipActivity.class, new Pair[0]);
        } else {
            RegisterActivity.start(this, true);
        }
    }

    private final void refreshUserName()
    {
        UserManager manager = UserManager.getInstance();
        String name;
        TextView view;
        if (manager.isLogin()) {
            manager = UserManager.getInstance();
            User user = manager.getCurUser();
            String loginType = user.getLoginType();
            // A login type of exactly "1" shows the username; any other value, including null,
            // shows the nickname.
            if ("1".equals(loginType)) {
                view = (TextView)this.findCachedView(ViewIds.tvPersonal);
                name = user.getUsername();
            } else {
                view = (TextView)this.findCachedView(ViewIds.tvPersonal);
                name = user.getNickName();
            }

            view.setText(name);
        } else {
            // When logged out, the label shows a fixed placeholder prompt instead of a name.
            view = (TextView)this.findCachedView(ViewIds.tvPersonal);
            view.setText("登录/注册");
        }

    }

    @Override
    protected void initViews()
    {
        ((QMUITopBarLayout)this.findCachedView(ViewIds.topBar)).setTitle("设置");
        ((QMUITopBarLayout)this.findCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                MineActivity.this.finish();
            }
        });
        // Registering before the first refresh means any UserEvent from now on also updates the
        // label.
        this.registerEventBus();
        this.refreshUserName();
        ((TextView)this.findCachedView(ViewIds.tvPersonal)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                MineActivity.this.openUserCenter();
            }
        });
        ((ImageView)this.findCachedView(ViewIds.ivVip)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                MineActivity.this.openVipPage();
            }
        });
        // The icon order defines the row positions handled below: 0 personal, 1 feedback, 2
        // privacy policy, 3 about us, 4 user agreement.
        BaseQuickAdapter<Integer, BaseViewHolder> adapter = new MineIconAdapter(kotlin.collections.CollectionsKt.listOf(new Integer[]{R.mipmap.login_mine_personal, R.mipmap.icon_set_feedback, R.mipmap.icon_set_privacy_policy, R.mipmap.icon_set_about_us, R.mipmap.icon_set_user_agreement}));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public final void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Positions follow the icon list. Rows 2 and 4 open PrivacyActivity with types 0
                // and 1, and any position outside 0 to 4 does nothing.
                switch(position) {
                    case 0:
                        MineActivity.this.openUserCenter();
                        break;
                    case 1:
                        AnkoInternals.internalStartActivity(MineActivity.this, FeedbackActivity.class, new Pair[0]);
                        break;
                    case 2:
                        PrivacyActivity.companion.start(MineActivity.this, 0);
                        break;
                    case 3:
                        AnkoInternals.internalStartActivity(MineActivity.this, AboutUsActivity.class, new Pair[0]);
                        break;
                    case 4:
                        PrivacyActivity.companion.start(MineActivity.this, 1);
                }

            }
        });
        RecyclerView recycler = (RecyclerView)this.findCachedView(ViewIds.recyclerMine);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_mine;
    }

    // Caches looked-up views by id
    public View findCachedView(int id)
    {
        // The map is created on first use, so the field stays null until a view is requested.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        // A missing id stores null, so later calls for that id miss the cache and call
        // findViewById again.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Runs on the main thread because refreshUserName changes a TextView.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void doEventMessage(UserEvent event) {
        this.refreshUserName();
    }

    @Override
    public void onClick(View v) {
    }
}
