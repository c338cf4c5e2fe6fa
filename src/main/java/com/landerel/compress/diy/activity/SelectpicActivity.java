/*
 * Lets the user pick images or videos from device storage and passes the chosen paths on to
 * YsActivity. The "type" extra is kept in mediaType, with 1 as the default. It chooses between
 * loading images and loading videos through MediaLoader, whose callback replaces the adapter's
 * list and hides the loading indicator. Loading only starts once the storage permission is
 * granted, either from the request made in initViews or from onPageResume. A refusal shows a
 * dialog that can open the system permission screen. The confirm button in the top bar reads the
 * adapter's selected items, and an AcfinishEvent received on the main thread closes the screen.
 */
package com.landerel.compress.diy.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.landerel.compress.diy.R;
import com.landerel.compress.diy.ViewIds;
import com.landerel.compress.diy.ad.BaseAdActivity;
import com.landerel.compress.diy.adapter.MediaGridAdapter;
import com.landerel.compress.diy.entity.AcfinishEvent;
import com.landerel.compress.diy.entity.MediaModel;
import com.landerel.compress.diy.util.MediaLoader;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import kotlin.Pair;
import kotlin.TuplesKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.anko.internals.AnkoInternals;

public final class SelectpicActivity extends BaseAdActivity
{
    /**
     * Created in the constructor with an empty list and attached to the RecyclerView in initViews;
     * each load replaces its contents.
     */
    private MediaGridAdapter adapter;
    /**
     * 1 means images and 2 means videos. It is set from the intent in initViews and handed to
     * YsActivity as a string.
     */
    private int mediaType;
    private HashMap viewCache;

    private final void loadMedia() {
        int type = this.mediaType;
        // Only the values 1 and 2 do anything; for any other type, neither the title nor the list
        // changes.
        switch(type) {
            case 1:
                ((QMUITopBarLayout) this.findCachedView(ViewIds.topBar)).setTitle("选择图片").setTextColor(this.getResources().getColor(R.color.black));
                this.loadImages();
                break;
            case 2:
                ((QMUITopBarLayout) this.findCachedView(ViewIds.topBar)).setTitle("选择视频").setTextColor(this.getResources().getColor(R.color.black));
                this.loadVideos();
        }
    }

    private final void loadImages() {
        this.showLoading("加载中");
        MediaLoader.loadImages(this, new MediaLoader.MediaLoadCallback() {
            @Override
            public final void onMediaLoaded(ArrayList<MediaModel> list) {
                // The whole list is replaced, so a reload discards the earlier items. After that,
                // the indicator opened by showLoading is hidden.
                getAdapter().setNewInstance(list);
                SelectpicActivity.this.hideLoading();
            }
        });
    }

    private final void loadVideos() {
        this.showLoading("加载中");
        MediaLoader.loadVideos(this, new MediaLoader.MediaLoadCallback() {
            @Override
            public final void onMediaLoaded(ArrayList<MediaModel> list) {
                getAdapter().setNewInstance(list);
                SelectpicActivity.this.hideLoading();
            }
        });
    }

    /**
     * The cancel button only dismisses. The other button dismisses and then calls
     * XXPermissions.startPermissionActivity for the storage permission.
     */
    private final void showPermissionDialog() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this.context);
        builder.setMessage("未授予存储权限，无法访问本地？");
        builder.addAction("取消", DismissDialogListener.instance);
        builder.addAction("去授权", new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                XXPermissions.startPermissionActivity(SelectpicActivity.this, "android.permission.MANAGE_EXTERNAL_STORAGE");
            }
        });
        builder.show();
    }

    @Override
    protected void initViews() {
        // Registered first so acfinish can receive an AcfinishEvent while this screen is alive.
        this.registerEventBus();
        // Read before the permission request, because the granted path calls loadMedia, which
        // branches on mediaType.
        this.mediaType = this.getIntent().getIntExtra("type", 1);
        ((QMUITopBarLayout)this.findCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SelectpicActivity.this.finish();
            }
        });
        ((QMUITopBarLayout)this.findCachedView(ViewIds.topBar)).setBackgroundResource(R.color.white);
        Button confirmButton = ((QMUITopBarLayout)this.findCachedView(ViewIds.topBar)).addRightTextButton("确定", R.id.top_bar_right_text);
        confirmButton.setTextColor(this.getResources().getColor(R.color.color006));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ArrayList list = getAdapter().getSelectedItems();
                // A null or empty selection only shows a toast and starts nothing.
                if (list != null && list.size() != 0) {
                    // Selected paths are joined with a quoted space separator
                    String paths = "";
                    Iterator iterator = list.iterator();

                    while(iterator.hasNext()) {
                        MediaModel model = (MediaModel)iterator.next();
                        if (TextUtils.isEmpty(paths)) {
                            paths = model.getPath();
                        } else {
                            // For example, the paths /a.jpg then /b.jpg give /a.jpg' '/b.jpg, so
                            // each boundary holds a quote, a space and a quote.
                            paths = paths + "' '" + model.getPath();
                        }
                    }
                    // The extras are the joined path string, the item count as an int, and
                    // mediaType converted to a string.
                    AnkoInternals.internalStartActivity(SelectpicActivity.this, YsActivity.class, new Pair[]{TuplesKt.to("path", paths), TuplesKt.to("size", list.size()), TuplesKt.to("type", String.valueOf(SelectpicActivity.this.getType()))});
                } else {
                    Toast.makeText(SelectpicActivity.this, "请先选择", Toast.LENGTH_SHORT).show();
                }
            }
        });
        RecyclerView recycler = (RecyclerView)this.findCachedView(ViewIds.recyclerMine);
        recycler.setLayoutManager(new LinearLayoutManager(this.context));
        recycler.setAdapter(this.adapter);
        XXPermissions permissions = XXPermissions.with(this);
        permissions.permission("android.permission.MANAGE_EXTERNAL_STORAGE");
        // A full grant loads media; a partial grant and a denial both lead to the permission
        // dialog.
        permissions.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> granted, boolean allGranted) {
                if (allGranted) {
                    loadMedia();
                } else {
                    showPermissionDialog();
                }
            }

            @Override
            public void onDenied(List<String> denied, boolean never) {
                showPermissionDialog();
            }
        });
        // loadAd is called before showBannerAd, which places the banner in the view found under
        // ViewIds.adContainer.
        this.loadAd();
        this.showBannerAd((FrameLayout)this.findCachedView(ViewIds.adContainer));
    }

    /**
     * Reloads media only when XXPermissions.isGranted returns true for the storage permission;
     * otherwise the list stays as it was.
     */
    @Override
    protected void onPageResume() {
        super.onPageResume();
        if (XXPermissions.isGranted(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            this.loadMedia();
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_selectpic;
    }

    // Caches looked-up views by id
    public View findCachedView(int id) {
        // The map is created lazily. A missing id caches null, so findViewById runs again on later
        // calls for it.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public final MediaGridAdapter getAdapter() {
        return this.adapter;
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void acfinish(AcfinishEvent event) {
        this.finish();
    }

    public final int getType() {
        return this.mediaType;
    }

    /**
     * The default mediaType of 1 matches the intent default, so images are the fallback.
     */
    public SelectpicActivity() {
        super();
        this.adapter = new MediaGridAdapter(new ArrayList<>());
        this.mediaType = 1;
    }
}
