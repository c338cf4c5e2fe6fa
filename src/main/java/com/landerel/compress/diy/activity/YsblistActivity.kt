/*
 * Shows a list of compressed files and hands a chosen one to JywjActivity for extraction. Setup in
 * initViews registers for events, builds the toolbar and list, then asks for storage-management
 * permission, and only a granted request triggers loadFiles. loadFiles reads the file list on a
 * background thread and swaps it into the adapter on the UI thread. The click handler reads
 * fileList by position, which works because the adapter is given that same list. An AcfinishEvent
 * posted on the bus closes the screen.
 */
package com.landerel.compress.diy.activity

import android.Manifest
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.landerel.compress.diy.App
import com.landerel.compress.diy.R
import com.landerel.compress.diy.ad.BaseAdActivity
import com.landerel.compress.diy.adapter.FileSelectAdapter
import com.landerel.compress.diy.data.FileRepository
import com.landerel.compress.diy.entity.AcfinishEvent
import com.landerel.compress.diy.entity.FileBean
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import java.util.concurrent.Executors
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.activity_ysblist.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class YsblistActivity : BaseAdActivity() {
    /**
     * Path of the last file confirmed for extraction, passed on as the "path" extra.
     */
    var selectedPath: String = ""
    /**
     * Replaced wholesale by loadFiles and stays empty until permission is granted, so until then
     * the adapter has no rows to click.
     */
    var fileList = arrayListOf<FileBean>()
    val adapter =
        FileSelectAdapter(arrayListOf())

    override fun getLayoutId(): Int {
        return R.layout.activity_ysblist
    }

    override fun initViews() {
        registerEventBus()
        qtb.setTitle("压缩文件列表").setTextColor(resources.getColor(R.color.white))
        qtb.setBackgroundResource(R.color.color156)
        qtb.addLeftImageButton(R.mipmap.write_back, R.id.top_bar_right_image)
            .setOnClickListener { finish() }
        recycler_mine.layoutManager = LinearLayoutManager(activity)
        val POOL = Executors.newSingleThreadExecutor()
        recycler_mine.adapter = adapter


        adapter.setOnItemClickListener { adapter, view, position ->
            QMUIDialog.MessageDialogBuilder(activity).apply {
                setMessage("是否需要解压此文件？")
                addAction("否", DismissClickListener)
                addAction("是") { dialog, _ ->
                    dialog.dismiss()
                    selectedPath = fileList[position].path
                    startActivity<JywjActivity>("path" to selectedPath)
                }
            }.show()
        }


        XXPermissions.with(this).apply {
            permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>?, flag: Boolean) {
                    loadFiles()
                }
            })
        }
        loadAd()
        showBannerAd(fl_container)
    }

    private fun loadFiles() {
        showLoading("加载中")
        thread {
            // Runs off the main thread, and the new list reaches the adapter only inside
            // runOnUiThread below.
            fileList = FileRepository.getInstance(App.getContext()).getFileList(2) as ArrayList<FileBean>
            runOnUiThread {
                Log.i("8899", "loadwj: ${fileList.size}")
                adapter.setNewInstance(fileList)
                hideLoading()
            }
        }
    }

    /**
     * Delivered on the main thread, so finish() runs where Activity calls are allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun acfinish(event: AcfinishEvent) {
        finish()
    }

}
