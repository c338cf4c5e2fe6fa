/*
 * Shows a browsable file list that starts at a root folder and lets the user pick items to pass on
 * to YsActivity. The storage-permission request gates the listing, because initList is the only
 * place the adapter and currentFile are set up. Tapping a folder row replaces the list with that
 * folder's contents and records the row position. navigateUp then walks back one path segment and
 * restores that position. Tapping a file row opens it according to its flag, and archives with
 * flag 1 first ask whether to extract them in JywjActivity.
 */
package com.landerel.compress.diy.activity

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.landerel.compress.diy.R
import com.landerel.compress.diy.ad.BaseAdActivity
import com.landerel.compress.diy.adapter.HomeFileAdapter
import com.landerel.compress.diy.entity.AcfinishEvent
import com.landerel.compress.diy.entity.HomeFileModel
import com.landerel.compress.diy.util.DataFactory
import com.landerel.compress.diy.util.FileOpener
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.HashMap
import java.util.LinkedList
import java.util.Locale

class WenjActivity : BaseAdActivity() {

    /**
     * Filled lazily: the first lookup of an id calls findViewById and later lookups reuse the
     * stored view.
     */
    private var viewCache: HashMap<Int, View>? = null
    fun findCachedView(id: Int): View =
        (viewCache ?: HashMap<Int, View>().also { viewCache = it }).getOrPut(id) { findViewById(id) }


    override fun getLayoutId(): Int {
        return R.layout.activity_wenj
    }

    private var rootPath: String? = DataFactory.ROOT_PATH
    private val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    private lateinit var adapter: HomeFileAdapter
    private lateinit var currentFile: File
    /**
     * Stack of adapter positions of the folder rows tapped to descend, one entry per level below
     * the folder where navigation began.
     */
    private val positions = LinkedList<Int>()
    /**
     * Values 2 and 3 make sortFiles order by flag or by date string. Any other value, including
     * this initial 1, orders by lowercased name.
     */
    private var sortMode = 1
    private var isBusy = false
    var selectedPath: String = ""
    var clickedModel: HomeFileModel = HomeFileModel()


    override fun initViews() {
        (findCachedView(R.id.topbar) as QMUITopBarLayout).setTitle("选择文件")
            .setTextColor(resources.getColor(R.color.white))
        (findCachedView(R.id.topbar) as QMUITopBarLayout).setBackgroundResource(R.color.color156)
        (findCachedView(R.id.topbar) as QMUITopBarLayout).addLeftImageButton(
            R.mipmap.write_back,
            R.id.top_bar_right_image
        ).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }

        })
        registerEventBus()
        // Flags 0 and 1, and a missing extra, browse DataFactory.ROOT_PATH. Any other flag browses
        // the folder passed as the "path" extra.
        val flag = intent.getIntExtra("flag", 0)
        when (flag) {
            0, 1 -> rootPath = DataFactory.ROOT_PATH
            else -> rootPath = intent.getStringExtra("path")
        }
        (findCachedView(R.id.tv_home_folder) as TextView).text = rootPath
        // A full grant builds the list right away. A partial grant or a denial opens a dialog that
        // can send the user to the system permission screen.
        XXPermissions.with(mActivity)
            .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (all) {
                        initList()
                    } else {
                        openPermissionDialog()
                    }
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    openPermissionDialog()
                }
            })
        //确定选择
        (findCachedView(R.id.btnSelect) as QMUIAlphaImageButton).setOnClickListener {
            // The adapter is assigned only in initList. Before the listing is built nothing is
            // selected.
            val selectedItems = if (::adapter.isInitialized) adapter.getSelectedItems() else null
            if (selectedItems.isNullOrEmpty()) {
                Toast.makeText(this, "请先选择", Toast.LENGTH_SHORT).show()
            } else {
                // Folder paths are joined with the separator "' '", so selecting "/a" and "/b"
                // yields "/a' '/b".
                var path = ""
                selectedItems.forEachIndexed { index, model ->
                    if (TextUtils.isEmpty(path)) {
                        path = model.folderPath
                    } else {
                        path += "' '" + model.folderPath
                    }
                }
                // The receiver gets the joined path string and the number of selected items.
                startActivity<YsActivity>("path" to path, "size" to selectedItems.size)
            }
        }

        loadAd()
        showBannerAd(findCachedView(R.id.fl_ad) as FrameLayout)
    }

    override fun onPageResume() {
        super.onPageResume()
        // Each time this runs with the permission granted, initList rebuilds the listing from
        // rootPath. Any folder navigation, with the header and the row stack, is reset to the root.
        if (XXPermissions.isGranted(mActivity, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            initList()
        }
    }

    /**
     * Returns an empty list when currentFile is missing or its listing is null. A plain file gives
     * an empty list that is still sorted, and a folder gives one model per visible child.
     */
    private fun listFiles(): List<HomeFileModel> {
        val res = mutableListOf<HomeFileModel>()
        if (!currentFile.exists()) {
            return res
        }
        if (currentFile.isDirectory) {
            val list = currentFile.list() ?: return res
            for (name in list) {
                // Skips hidden names that start with a dot and entries named exactly "Android"
                // (case-sensitive).
                if (name.startsWith(".") || "Android".equals(name, ignoreCase = false)) continue
                val path = currentFile.absolutePath + "/" + name
                val file = File(path)
                if (file.exists()) {
                    res.add(createFileModel(name, file))
                }
            }
        }
        sortFiles(res)
        return res
    }

    private fun createFileModel(name: String, file: File): HomeFileModel {
        val model = HomeFileModel()
        model.fileName = name
        model.file = file
        model.folderPath = model.file.absolutePath
        model.time = sdf.format(model.file.lastModified())
        // Files get their flag and icon from the model itself. Folders always get flag 0, which is
        // what onItemClick checks to descend into them.
        if (model.file.isFile) {
            model.setFlagAndIcon()
        } else {
            val list = model.file.list()
            // For example, a folder with three entries shows "3项", and an unreadable folder whose
            // list() returns null shows "0项".
            model.count = if (list != null) list.size.toString() + "项" else "0项"
            model.flag = 0
            model.icon = R.mipmap.ic_wjj
        }
        return model
    }

    /**
     * Resets browsing to rootPath and replaces the adapter, so selections and the position stack
     * from earlier navigation are discarded.
     */
    private fun initList() {
        currentFile = File(rootPath)
        (findCachedView(R.id.tv_home_folder) as TextView).text = rootPath
        positions.clear()
        adapter = HomeFileAdapter(listFiles())
        adapter.setEmptyView(R.layout.emptyview)
        adapter.setActionListener(object : HomeFileAdapter.HomeFileActionListener {
            @SuppressLint("SetTextI18n")
            override fun onItemClick(item: HomeFileModel, position: Int) {
                if (item.flag == 0) {
                    // Pushed before currentFile changes, so navigateUp can pop it and scroll the
                    // parent list back to this row.
                    positions.addLast(position)
                    (findCachedView(R.id.tv_home_folder) as TextView).text = "返回上一级\n" + item.folderPath
                    currentFile = item.file
                    adapter.setList(listFiles())
                    adapter.clearSelection()
                    // Scrolling to the top only when rows exist prevents scrolling an empty list.
                    // The selection is cleared because rows from the old folder no longer match.
                    if (adapter.itemCount > 0) {
                        (findCachedView(R.id.recycler_home) as RecyclerView).scrollToPosition(0)
                    }
                } else {
                    openFileByType(item)
                }
            }

            override fun onItemLongClick(item: HomeFileModel, position: Int) {

            }
        })
        (findCachedView(R.id.recycler_home) as RecyclerView).layoutManager = LinearLayoutManager(mActivity)
        (findCachedView(R.id.recycler_home) as RecyclerView).adapter = adapter
        setupBackClick()
    }

    private fun setupBackClick() {
        (findCachedView(R.id.tv_home_folder) as TextView).setOnClickListener { navigateUp() }
    }

    /**
     * Runs on the main thread for each AcfinishEvent posted while the subscription from
     * registerEventBus is active, and closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun acfinish(acfinishEvent: AcfinishEvent) {
        finish()
    }

    /**
     * Both onGranted without a full grant and onDenied lead here. The confirm action dismisses the
     * dialog and opens the system settings page for MANAGE_EXTERNAL_STORAGE.
     */
    private fun openPermissionDialog() {
        QMUIDialog.MessageDialogBuilder(mActivity)
            .setMessage("确定删除选中文件或文件夹（包含文件夹里的内容）吗？")
            .addAction("取消", CancelDialogListener)
            .addAction("确定") { dialog, index ->
                // 确定操作逻辑
                dialog.dismiss()
                //跳转系统权限界面
                XXPermissions.startPermissionActivity(this, "android.permission.MANAGE_EXTERNAL_STORAGE")
            }
            .show()
    }

    /**
     * Does nothing when the file no longer exists. Any exception thrown by an opener, such as when
     * no app can handle the file, is printed and shown as a tip instead of propagating.
     */
    private fun openFileByType(file: HomeFileModel) {
        if (file.file.exists()) {
            try {
                when (file.flag) {
                    1 -> showUnzipDialog(file)
                    2 -> FileOpener.openRarFile(mActivity, file.file)
                    3 -> FileOpener.openDocFile(mActivity, file.file)
                    4 -> FileOpener.openExcelFile(mActivity, file.file)
                    5 -> FileOpener.openPptFile(mActivity, file.file)
                    6 -> FileOpener.openPdfFile(mActivity, file.file)
                    7 -> FileOpener.openImageFile(mActivity, file.file)
                    8 -> FileOpener.openTextFile(mActivity, file.file)
                    9 -> FileOpener.openApkFile(mActivity, file.file)
                    else -> FileOpener.openOtherFile(mActivity, file.file)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                showTip(findCachedView(R.id.tv_home_folder) as TextView, "未找到能打开当前文件的程序！")
            }
        }
    }

    /**
     * Sorts the list in place and also returns it. The comparator reduces any difference to -1, 0
     * or 1.
     */
    private fun sortFiles(files: MutableList<HomeFileModel>): MutableList<HomeFileModel> {
        Collections.sort<HomeFileModel>(files) { file1: HomeFileModel, file2: HomeFileModel ->
            // 对文件排序
            val sortKey = sortMode
            var diff = 0
            when (sortKey) {
                2 -> diff = file1.flag.compareTo(file2.flag)
                // Times use the yyyy-MM-dd format, so comparing the strings orders by day. Items
                // changed on the same day compare equal.
                3 -> diff = file1.time.compareTo(file2.time)
                else -> diff =
                    file1.fileName.lowercase(Locale.getDefault())
                        .compareTo(file2.fileName.lowercase(Locale.getDefault()))
            }
            if (diff > 0) {
                return@sort 1
            } else if (diff < 0) {
                return@sort -1
            } else {
                return@sort 0
            }
        }
        return files
    }

    // 询问是否解压，确认后打开解压页面
    private fun showUnzipDialog(finishZipModel: HomeFileModel) {

        QMUIDialog.MessageDialogBuilder(mActivity)
            .setMessage("是否需要解压此文件？")
            .addAction("否", DeclineDialogListener)
            .addAction("是") { dialog, index ->
                this.clickedModel = finishZipModel
                dialog.dismiss()
                selectedPath = finishZipModel.folderPath
                startActivity<JywjActivity>("path" to selectedPath)
            }
            .show()

    }


    /**
     * Returns true when it moved up one level, or when isBusy is set. It returns false once
     * currentFile is already rootPath.
     */
    @SuppressLint("SetTextI18n")
    fun navigateUp(): Boolean {
        if (isBusy) return true
        val currentPath = currentFile.absolutePath
        // The check is exact string equality between the absolute path and rootPath.
        if (currentPath != rootPath) {
            val separatorIndex = currentPath.lastIndexOf("/")
            // The parent is the text before the last "/". For example, with rootPath "/r",
            // "/r/a/b" becomes "/r/a" and the header shows the back prompt, while "/r/a" becomes
            // "/r" and the header shows only rootPath.
            val parentPath = currentPath.substring(0, separatorIndex)
            if (parentPath == rootPath) {
                (findCachedView(R.id.tv_home_folder) as TextView).text = rootPath
            } else {
                (findCachedView(R.id.tv_home_folder) as TextView).text = "返回上一级\n$parentPath"
            }
            currentFile = File(parentPath)
            adapter.setList(listFiles())
            // The stack can be empty when navigation started from a folder deeper than where
            // positions were recorded. In that case the list keeps its default scroll.
            if (positions.size > 0) {
                (findCachedView(R.id.recycler_home) as RecyclerView).scrollToPosition(positions.last)
                positions.removeLast()
            }
            return true
        }
        return false
    }

}
