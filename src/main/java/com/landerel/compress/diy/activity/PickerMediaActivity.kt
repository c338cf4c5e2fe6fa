/*
 * Lets the user pick images, videos or audio from device storage and returns the picks to the
 * caller. The launching intent supplies the media type, the min/max counts and any already-chosen
 * items, which seed a MediaPickerAdapter shown in a four-column grid. Loading starts only once the
 * storage permission is granted, both at setup and on every resume, and each load replaces the
 * adapter data and then toggles the empty view. Confirming checks the selection against the min
 * count and finishes with result code 1000.
 */
package com.landerel.compress.diy.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.landerel.compress.diy.R
import com.landerel.compress.diy.ViewIds
import com.landerel.compress.diy.adapter.MediaPickerAdapter
import com.landerel.compress.diy.base.BaseActivity
import com.landerel.compress.diy.entity.MediaModel
import com.landerel.compress.diy.entity.PickerMediaParameter
import com.landerel.compress.diy.util.MediaLoader
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

class PickerMediaActivity : BaseActivity() {

    /**
     * All three fields are set in initViews before any load or click can read them.
     */
    private lateinit var pickerMediaParameter: PickerMediaParameter
    private lateinit var adapter: MediaPickerAdapter
    private lateinit var title: String

    override fun getLayoutId(): Int = R.layout.activity_picker_media

    override fun initViews() {
        findViewById<QMUITopBarLayout>(ViewIds.topBar).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        findViewById<QMUITopBarLayout>(ViewIds.topBar)
            .addRightTextButton("确定", R.id.top_bar_right_text).setOnClickListener {
                onConfirmClicked()
            }

        // A missing extra falls back to a default PickerMediaParameter, so the type, min and max
        // values always exist.
        pickerMediaParameter =
            intent.getParcelableExtra<PickerMediaParameter>("PickerMediaOptions")
                ?: PickerMediaParameter()
        // Type 1 means images and 2 means videos; any other value, including unknown ones, means
        // audio. loadMediaByType uses the same mapping, and title is reused in every tip and
        // empty-view message.
        title = when (pickerMediaParameter.type) {
            1 -> "图片"
            2 -> "视频"
            else -> "音频"
        }
        findViewById<QMUITopBarLayout>(ViewIds.topBar).setTitle("选择$title")

        val preSelectedMedias = intent.getParcelableArrayListExtra<MediaModel>("PickerMedia")

        // Pre-selected items go to the adapter only when the list is non-null and non-empty;
        // otherwise the adapter starts with no selection.
        adapter = if (preSelectedMedias.isNullOrEmpty()) {
            MediaPickerAdapter(arrayListOf(), pickerMediaParameter.max)
        } else {
            MediaPickerAdapter(arrayListOf(), pickerMediaParameter.max, preSelectedMedias)
        }
        adapter.setMaxSelectionListener(object : MediaPickerAdapter.MaxSelectionListener {
            override fun onSelectionFull() {
                // Images count with "张" and other media with "个"; for example, type 1 with max 9
                // shows "最多9张图片".
                val unit = if (pickerMediaParameter.type == 1) "张" else "个"
                showTip(
                    findViewById<QMUITopBarLayout>(ViewIds.topBar),
                    "最多${pickerMediaParameter.max}${unit}$title"
                )
            }
        })

        findViewById<RecyclerView>(ViewIds.recyclerPickerMedia).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(ViewIds.recyclerPickerMedia).adapter = adapter
        // The cast assumes the default item animator. Turning off change animations stops
        // selection rebinds from cross-fading.
        val animator = findViewById<RecyclerView>(ViewIds.recyclerPickerMedia).itemAnimator as SimpleItemAnimator
        animator.supportsChangeAnimations = false

        val permissions = XXPermissions.with(this)
        permissions.permission("android.permission.MANAGE_EXTERNAL_STORAGE")
        permissions.request(object : OnPermissionCallback {
            // A partial grant counts as a refusal, so media load only when every requested
            // permission is granted.
            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                if (all) {
                    loadMediaByType()
                } else {
                    showPermissionRequest()
                }
            }

            override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                showPermissionRequest()
            }

        })
    }

    override fun onPageResume() {
        super.onPageResume()
        // Because this runs on every resume, media reload after the user returns from the settings
        // page opened by showPermissionRequest.
        if (XXPermissions.isGranted(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            findViewById<QMUIEmptyView>(ViewIds.emptyView).show(
                true, "正在加载...", null, null, null
            )
            loadMediaByType()
        }
    }

    /**
     * Dispatches with the same type mapping used for the title.
     */
    private fun loadMediaByType() {
        when (pickerMediaParameter.type) {
            1 -> loadImageMedia()
            2 -> loadVideoMedia()
            else -> loadAudioMedia()
        }
    }

    /**
     * Each loader callback replaces the adapter's whole data set, then updates the empty view from
     * the new item count.
     */
    private fun loadImageMedia() {
        MediaLoader.loadImages(this, object : MediaLoader.MediaLoadCallback {
            override fun onMediaLoaded(mediaFiles: ArrayList<MediaModel>) {
                adapter.setData(mediaFiles)
                refreshEmptyView()
            }
        })
    }

    private fun loadVideoMedia() {
        MediaLoader.loadVideos(this, object : MediaLoader.MediaLoadCallback {
            override fun onMediaLoaded(mediaFiles: ArrayList<MediaModel>) {
                adapter.setData(mediaFiles)
                refreshEmptyView()
            }
        })
    }

    private fun loadAudioMedia() {
        MediaLoader.loadAudio(this, object : MediaLoader.MediaLoadCallback {
            override fun onMediaLoaded(mediaFiles: ArrayList<MediaModel>) {
                adapter.setData(mediaFiles)
                refreshEmptyView()
            }
        })
    }

    private fun refreshEmptyView() {
        // With zero items the grid's visibility is left unchanged and the "none" message is shown
        // instead.
        if (adapter.itemCount > 0) {
            findViewById<QMUIEmptyView>(ViewIds.emptyView).hide()
            findViewById<RecyclerView>(ViewIds.recyclerPickerMedia).visibility = View.VISIBLE
        } else {
            // 显示空布局
            findViewById<QMUIEmptyView>(ViewIds.emptyView)
                .show(false, "暂无$title", null, null, null)
        }
    }

    /**
     * The checks run in order: an empty selection first, then a count below min. For example, with
     * min 2 and one image picked, the tip reads "最少2张图片" and nothing is returned.
     */
    private fun onConfirmClicked() {
        val selectedIds = adapter.selectedItems

        if (selectedIds.isEmpty()) {
            showTip(findViewById<QMUITopBarLayout>(ViewIds.topBar), "请选择$title")
            return
        }

        val size = selectedIds.size

        if (size < pickerMediaParameter.min) {
            val unit = if (pickerMediaParameter.type == 1) "张" else "个"
            showTip(
                findViewById<QMUITopBarLayout>(ViewIds.topBar),
                "最少${pickerMediaParameter.min}$unit$title"
            )
            return
        }

        val intent = Intent()
        // The result reuses the "PickerMediaOptions" key that the incoming parameter was read
        // from, but here it carries the selected items.
        intent.putExtra("PickerMediaOptions", selectedIds)
        setResult(1000, intent)
        finish()
    }

    private fun showPermissionRequest() {
        // The button opens the system permission page for the storage permission; the reload
        // happens later in onPageResume.
        findViewById<QMUIEmptyView>(ViewIds.emptyView).show(
            false, "未授予访问存储权限，无法访问本地$title！", "", "去授权",
            {
                XXPermissions.startPermissionActivity(this, "android.permission.MANAGE_EXTERNAL_STORAGE")
            }
        )
    }
}
