/*
 * Main screen that lists stored compression records (ChangeModel rows kept with LitePal) in a
 * vertical list, filtered by a horizontal tab strip. loadData queries the database on a worker
 * thread for the chosen tab and hands the result to items and fileAdapter on the UI thread;
 * onResume reruns it for currentType. Tapping a row's check icon stores selectedModel and opens
 * the wj_edit panel, whose rename, share, delete and open actions all work on that model. The
 * cl_edit panel only launches other screens.
 */
package com.landerel.compress.diy.activity

import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landerel.compress.diy.R
import com.landerel.compress.diy.ad.AdConfig
import com.landerel.compress.diy.ad.AdManager
import com.landerel.compress.diy.ad.BaseAdActivity
import com.landerel.compress.diy.adapter.ChangeListAdapter
import com.landerel.compress.diy.adapter.TextTabAdapter
import com.landerel.compress.diy.entity.ChangeModel
import com.landerel.compress.diy.util.DataFactory
import com.landerel.compress.diy.util.FileUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import java.io.File
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.startActivity
import org.litepal.LitePal

class MainActivity : BaseAdActivity() {

    /**
     * Holds the rows currently shown; click handlers index it by adapter position, so it must be
     * replaced together with the adapter data, as loadData does on the UI thread.
     */
    var items: ArrayList<ChangeModel> = arrayListOf()
    val fileAdapter = ChangeListAdapter(arrayListOf())
    val typeAdapter = TextTabAdapter(DataFactory.getTypeTabs())
    /**
     * Index of the selected tab, 0 showing every record; onResume and a successful rename reload
     * with it.
     */
    private var currentType = 0

    /**
     * Assigned only by the check-icon click, which is also what shows wj_edit, so every wj_edit
     * action reads a model set beforehand.
     */
    private lateinit var selectedModel: ChangeModel


    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initViews() {
        // 设置页面过渡动画
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)

        topBarLayout.setTitle("解压缩").setTextColor(resources.getColor(R.color.white))
        topBarLayout.setBackgroundResource(R.color.color156)
        topBarLayout.addRightImageButton(R.mipmap.seting, R.id.top_bar_right_image)
            .setOnClickListener {
                startActivity<MineActivity>()
            }

        // 初始化广告（仅在未屏蔽时）
        initAds()

        bindClickListeners()

        recycler_picker_media.apply {
            layoutManager = LinearLayoutManager(mActivity)
            adapter = fileAdapter
        }

        type.apply {
            layoutManager = LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
            adapter = typeAdapter
        }

        // Tapping the check icon selects the row and opens the edit panel, showing the name
        // without its extension.
        fileAdapter.addChildClickViewIds(R.id.iv_item_home_file_check)
        fileAdapter.setOnItemChildClickListener { _, view, position ->
            selectedModel = items[position]
            tv_pname.text = FileUtils.getNameWithoutExtension(selectedModel.name)
            wj_edit.visibility = View.VISIBLE
        }

        // Each row tap requests storage permission again; only onGranted is handled, so a denial
        // opens nothing.
        fileAdapter.setOnItemClickListener { _, _, position ->
            XXPermissions.with(this)
                .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                .request(object : OnPermissionCallback {
                    override fun onGranted(
                        permissions: MutableList<String>,
                        allGranted: Boolean,
                    ) {
                        // Rows with ys 1 open JywjActivity with the path; any other ys opens
                        // WenjActivity with flag 3 and the path.
                        if (items[position].ys == 1) {
                            startActivity<JywjActivity>("path" to items[position].path)
                        } else {
                            startActivity<WenjActivity>("flag" to 3, "path" to items[position].path)
                        }
                    }
                })
        }

        // loadData takes the position as its argument, so it does not depend on currentType being
        // updated first.
        typeAdapter.setOnItemClickListener { _, view, position ->
            loadData(position)
            currentType = position
            typeAdapter.setSelectedPosition(position);
        }
    }

    /**
     * 初始化广告（仅在未屏蔽时）
     */
    private fun initAds() {
        // When ads are blocked, the preload, the banner and loadAd are all skipped.
        if (AdConfig.adsBlocked) {
            return
        }

        // 预加载全屏广告
        AdManager.getInstance().apply {
            // Each AdManager call is preceded by setActivity so the shared instance uses this
            // screen.
            setActivity(this@MainActivity)
            loadFullScreenVideoAd(false)
        }

        // 显示横幅广告
        AdManager.getInstance().apply {
            setActivity(this@MainActivity)
            showBannerAd(fl_ad_container)
        }

        loadAd()
    }

    private fun bindClickListeners() {
        // img_tj opens the create panel and img_tj2 or a tap on the panel closes it; every launch
        // button below closes it first.
        img_tj.setOnClickListener {
            cl_edit.visibility = View.VISIBLE
        }

        img_tj2.setOnClickListener {
            cl_edit.visibility = View.GONE
        }

        cl_edit.setOnClickListener {
            cl_edit.visibility = View.GONE
        }

        ccl_jianyi.setOnClickListener {
            cl_edit.visibility = View.GONE
            startActivity<WenjActivity>()
        }

        img_wj.setOnClickListener {
            cl_edit.visibility = View.GONE
            startActivity<YsblistActivity>("type" to 1)
        }

        img_video.setOnClickListener {
            cl_edit.visibility = View.GONE
            startActivity<SelectpicActivity>("type" to 2)
        }

        img_pic.setOnClickListener {
            cl_edit.visibility = View.GONE
            startActivity<SelectpicActivity>("type" to 1)
        }

        tv_back.setOnClickListener {
            wj_edit.visibility = View.GONE
        }


        //重命名
        tv_edit.setOnClickListener {
            wj_edit.visibility = View.GONE


            //重命名
            val file = File(selectedModel.path)
            // The stored name has no extension, as set after a rename, so the dialog opens with
            // the bare name.
            val name = selectedModel.name;

            showInputDialog("修改文件名", "请输入文件名", name) { dialog, text ->
                if (text == selectedModel.name) {
                    Toast.makeText(mActivity, "没任何做修改！", Toast.LENGTH_LONG).show()
                } else {
                    //修改文件名
                    val fileName =
                        if (file.isDirectory) {
                            text.toString()
                        } else {
                            text.toString() + "." + FileUtils.getFileExtension(selectedModel.path)
                        }

                    // Renames within the same parent folder; a null result means the rename failed
                    // and the record is left untouched.
                    val mvfile = FileUtils.renameFile(
                        file.absolutePath,
                        file.parent!! + "/" + fileName
                    )

                    if (mvfile != null) {
                        // Path and name are updated in memory, saved to the row by id, and the
                        // current tab is reloaded.
                        selectedModel.path = mvfile.absolutePath
                        selectedModel.name = FileUtils.getNameWithoutExtension(fileName)
                        selectedModel.update(selectedModel.id.toLong())

                        loadData(currentType)
                        Toast.makeText(mActivity, "修改成功！", Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(mActivity, "修改失败！", Toast.LENGTH_LONG).show()
                    }

                    dialog.dismiss()

                }
            }


        }

        //分享
        tv_share.setOnClickListener {
            val file = File(selectedModel.path)
            wj_edit.visibility = View.GONE
            // Only plain files are passed to the share call.
            if (file.isDirectory) {
                Toast.makeText(this, "不能分享文件夹", Toast.LENGTH_SHORT).show()
            } else {
                FileUtils.shareFile(mActivity, selectedModel.path)
            }
        }

        tv_delet.setOnClickListener {
            wj_edit.visibility = View.GONE
            // The confirm callback closes the dialog itself; files use deleteFile and anything
            // else deleteDir, which the prompt says removes contents too.
            showDeleteConfirm { dialog1, index ->
                dialog1.dismiss()
                val file = File(selectedModel.path)
                val isDelete = if (file.isFile) FileUtils.deleteFile(selectedModel.path)
                else FileUtils.deleteDir(selectedModel.path)
                // On success the database row and the list item are removed directly, without
                // reloading the tab.
                if (isDelete) {
                    Toast.makeText(mActivity, "删除成功！", Toast.LENGTH_LONG).show()
                    selectedModel.delete()
                    fileAdapter.remove(selectedModel)
                } else {
                    Toast.makeText(mActivity, "删除失败！", Toast.LENGTH_LONG).show()
                }
            }
        }

        tv_jiyao.setOnClickListener {
            wj_edit.visibility = View.GONE
            if (selectedModel.ys == 1) {
                startActivity<JywjActivity>("path" to selectedModel.path)
            } else {
                startActivity<WenjActivity>("flag" to 3, "path" to selectedModel.path)
            }
        }


        //关闭文件编辑选项
        wj_edit.setOnClickListener {
            wj_edit.visibility = View.GONE
        }

        //关闭文件编辑选项
        cl_edit.setOnClickListener {
            cl_edit.visibility = View.GONE
        }
    }

    /**
     * Cancel only closes the dialog; the Confirm listener is responsible for dismissing it.
     */
    private fun showDeleteConfirm(listener: QMUIDialogAction.ActionListener) {
        val builder = QMUIDialog.MessageDialogBuilder(mActivity);
        builder.setMessage("确定删除选中文件或文件夹（包含文件夹里的内容）吗？");
        builder.addAction("取消") { dialog, _ ->
            dialog.dismiss()
        };
        builder.addAction("确定", listener);
        builder.show();
    }

    /**
     * Confirm reads the text field; empty input shows the placeholder as a toast and keeps the
     * dialog open, while other input goes to inputListener, which decides when to dismiss.
     */
    private fun showInputDialog(
        title: String,
        placeholder: String,
        defaultText: String,
        inputListener: InputListener,
    ) {
        val builder = QMUIDialog.EditTextDialogBuilder(mActivity)
        builder
            .setTitle(title)
            .setPlaceholder(placeholder)
            .setDefaultText(defaultText)
            .addAction("取消") { dialog, index ->
                dialog.dismiss()
            }
            .addAction(
                "确定"
            ) { dialog, _ ->
                val text = builder.editText.text.toString()
                if (!TextUtils.isEmpty(text)) {
                    inputListener.onInputConfirmed(dialog, text)
                } else {
                    Toast.makeText(mActivity, placeholder, Toast.LENGTH_SHORT).show()
                }
            }
        builder.show()
    }

    /**
     * Being a fun interface lets the rename handler pass a lambda as the listener.
     */
    fun interface InputListener {
        fun onInputConfirmed(dialog: QMUIDialog, text: String)
    }

    /**
     * Tab mapping: 0 all rows, 1 ys = 1, 2 ys = 2, 3 type = 2, 4 type = 1; any other index keeps
     * the current items.
     */
    fun loadData(type: Int) {
        showLoading("加载中")
        // The query runs off the main thread while the loading indicator is shown.
        thread {
            var list = items
            if (type == 0) {
                list = LitePal.findAll(ChangeModel::class.java) as ArrayList<ChangeModel>
            } else if (type == 1) {
                list =
                    LitePal.where("ys = ?", "1")
                        .find(ChangeModel::class.java) as ArrayList<ChangeModel>
            } else if (type == 2) {
                list =
                    LitePal.where("ys = ?", "2")
                        .find(ChangeModel::class.java) as ArrayList<ChangeModel>
            } else if (type == 3) {
                list =
                    LitePal.where("type = ?", "2")
                        .find(ChangeModel::class.java) as ArrayList<ChangeModel>
            } else if (type == 4) {
                list =
                    LitePal.where("type = ?", "1")
                        .find(ChangeModel::class.java) as ArrayList<ChangeModel>
            }

            // Swapping the list, resetting the empty view and hiding the loader happen together on
            // the UI thread.
            runOnUiThread {
                items = list
                fileAdapter.setNewInstance(items)
                fileAdapter.setEmptyView(R.layout.emptyview)
                hideLoading()
            }

        }

    }

    override fun onResume() {
        super.onResume()
        // initViews issues no query, so the first load comes from here, and returning from other
        // screens refreshes the list for the current tab.
        loadData(currentType)
    }

}
