/*
 * Shows images (or videos) from one or more directories in a 4-column grid, grouped by month of
 * modification. loadImages scans on a background thread and hands each match to addImage on the
 * main thread, which files it into its month section of PhotoAdapter2. Adapter select callbacks
 * keep the stack set of chosen files in sync, and the delete button count comes from stack.size.
 * After a confirmed delete, the sections and stack are rebuilt from what is actually gone from
 * disk. Subclasses override getPaths, getTitleRes, isVideo, loadImages and onDeleted to reuse the
 * screen.
 */
package com.elmemex.cleaning.ui.activity

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.base.baseclass.BaseSectionAdapter2
import com.elmemex.cleaning.R
import com.elmemex.cleaning.adapter.PhotoAdapter2
import com.elmemex.cleaning.bean.ImageBean
import com.elmemex.cleaning.bean.SizeSectionData
import com.elmemex.cleaning.bean.TitleBean_Group
import com.elmemex.cleaning.file.DirNextFileCallback
import com.elmemex.cleaning.file.FileManager
import com.elmemex.cleaning.utils.Constant
import com.elmemex.cleaning.utils.toAppOpenFile
import kotlinx.android.synthetic.main.act_photo_grid_clean.*
import java.io.File
import java.util.Calendar

/**
 * 一个或几个目录里的图片（"is_video" 时是视频），按月分组（id = year * 12 + month，新的在前）。
 * 可以选一张、一组或全选，确认后删除选中的；点击打开文件。
 * 目录来自 "key"（value_camera、value_screenshots、value_qq、value_wechat），或 "path_key"、"array_path_key"；
 * 标题来自 "title_res_key"。
 */
open class PhotoActivity : BaseActivity2(),
    BaseSectionAdapter2.ItemSelectListener2<TitleBean_Group, ImageBean, SizeSectionData<TitleBean_Group, ImageBean>>,
    BaseSectionAdapter2.AllChooserListener {

    /**
     * Stays null until initView; addImage drops any item that arrives before then.
     */
    private var adapter: PhotoAdapter2? = null
    /** 选中等待删除的文件 */
    private val stack = HashSet<ImageBean>()

    override fun getLayoutId() = R.layout.act_photo_grid_clean

    override fun isStatusBarDarkFont() = true

    override fun getStatusBarColor() = R.color.transparent

    /**
     * Priority is the path list extra, then a single path extra, then the key. A screenshots key
     * with no screenshot directory yields an empty list, and an unknown key scans nothing.
     */
    protected open fun getPaths(): List<String> =
        intent.getStringArrayListExtra("array_path_key")
            ?: intent.getStringExtra("path_key")?.let { listOf(it) }
            ?: when (intent.getStringExtra("key")) {
                "value_camera" -> listOf(Constant.CAMERA)
                "value_screenshots" -> listOfNotNull(Constant.SCREENSHOTS_PHOTO)
                "value_qq" -> listOf(Constant.QQ_SAVE_IMAGE)
                "value_wechat" -> listOf(Constant.WE_SAVE_PIC)
                else -> emptyList()
            }

    /**
     * A title extra of 0 counts as missing. value_camera has no case of its own and falls to
     * myAlbum.
     */
    protected open fun getTitleRes(): Int =
        intent.getIntExtra("title_res_key", 0).takeIf { it != 0 } ?: when (intent.getStringExtra("key")) {
            "value_screenshots" -> R.string.screenshot
            "value_qq" -> R.string.QQSavedPictures
            "value_wechat" -> R.string.WeChatSavedPictures
            else -> R.string.myAlbum
        }

    protected open fun isVideo() = intent.getBooleanExtra("is_video", false)

    override fun initView() {
        setContentText(getTitleRes())
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        adapter = PhotoAdapter2(arrayListOf()).also {
            it.selectListener = this
            it.allChooserListener = this
        }
        recyclerView.adapter = adapter
        // Called after the adapter exists, because addImage needs it.
        loadImages()
    }

    /** 图片从哪里来：默认在子线程扫描 getPaths() 的目录，找到一个就 addImage 一个 */
    protected open fun loadImages() {
        // The format list is chosen once per load, so one screen shows either images or videos,
        // never both.
        val formats = if (isVideo()) Constant.VIDEO_FORMAT else Constant.IMAGE_FORMAT
        val paths = getPaths().map { File(it) }
        Thread {
            // Each matching file is posted to the main thread one by one, so the adapter is only
            // changed on the UI thread while results stream in.
            FileManager.scanDirFile(paths, { ImageBean(it) }, { formats.contains(it.format) },
                object : DirNextFileCallback<ImageBean> {
                    override fun onNextFile(item: ImageBean) {
                        runOnUiThread { addImage(item) }
                    }
                })
        }.start()
    }

    /** 删除完成后调用，deleted 是确实已删除的文件 */
    protected open fun onDeleted(deleted: List<ImageBean>) {}

    /**
     * 按修改时间的年月放进对应的组，没有就新建一组（排在最后，PhotoAdapter2 再按 id 排序）
     */
    protected fun addImage(item: ImageBean) {
        // Dropped silently if the adapter is not created yet.
        val adapter = adapter ?: return
        // 屏幕外的组头没有重新绑定过，先按当前的顺序算好每组的位置，插入的位置才对
        var position = 0
        adapter.getDataCopy().forEach {
            it.groupPosition = position
            position += 1 + if (it.isFold) 0 else it.itemData.size
        }
        val calendar = Calendar.getInstance().apply { timeInMillis = item.lastModified }
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        // Month key example: a file from March 2023 has month 2, giving id 2023*12+2 = 24278 and
        // the title "2023年3月".
        var data = adapter.getDataCopy().firstOrNull { it.id == year * 12 + month }
        if (data == null) {
            data = SizeSectionData()
            data.id = year * 12 + month
            // A new month starts unfolded, at the end position computed above.
            data.isFold = false
            data.groupPosition = position
            data.groupData = TitleBean_Group().apply { title = "${year}年${month + 1}月" }
        }
        adapter.addSubItem(data, item)
    }

    override fun initListener() {
        clean.setOnClickListener {
            // The block rebuilds state from the disk, so a file that failed to delete stays listed
            // and stays selected.
            confirmDelete(stack) {
                // 只移除确实已删除的文件，删空的组一起移除
                val data = ArrayList(adapter?.getDataCopy() ?: return@confirmDelete)
                // A file that still exists stays listed.
                data.forEach { section -> section.itemData.removeAll { !File(it.absolutePath).exists() } }
                data.removeAll { it.itemData.isEmpty() }
                // Only selected files that are really gone leave stack. That keeps the delete
                // count and onDeleted in line with the disk.
                val deleted = stack.filter { !File(it.absolutePath).exists() }
                stack.removeAll(deleted.toSet())
                onDeleted(deleted)
                allChoose.isSelected = false
                upText()
                // Sections left empty by the delete were removed above, so their headers disappear
                // with this reload.
                adapter?.setData(data)
            }
        }

        // Toggles every header and item flag, then routes each section through onSelectHeader so
        // stack matches. One notifyDataSetChanged at the end redraws the whole grid.
        allChoose.setOnClickListener { view ->
            view.isSelected = !view.isSelected
            adapter?.getDataCopy()?.forEach {
                it.groupData?.isCheck = view.isSelected
                it.itemData.forEach { bean -> bean.isCheck = view.isSelected }
                onSelectHeader(view.isSelected, it)
            }
            adapter?.notifyDataSetChanged()
        }
    }

    private fun upText() = upDeleteCount(stack.size)

    override fun onChooserChange(isAllSelector: Boolean) {
        // The adapter reports whether every item is selected, keeping the select-all button in
        // step with taps on single items.
        allChoose.isSelected = isAllSelector
    }

    override fun onSelectHeader(isSelect: Boolean, treeData: SizeSectionData<TitleBean_Group, ImageBean>) {
        // stack is a set, so selecting a whole month whose items were already picked one by one
        // does not count them twice.
        if (isSelect) stack.addAll(treeData.itemData) else stack.removeAll(treeData.itemData.toSet())
        upText()
    }

    override fun onSelectSubItem(isSelect: Boolean, treeData: SizeSectionData<TitleBean_Group, ImageBean>, subItem: ImageBean) {
        if (isSelect) stack.add(subItem) else stack.remove(subItem)
        upText()
    }

    override fun onClickSubItem(treeData: SizeSectionData<TitleBean_Group, ImageBean>, subItem: ImageBean) {
        // Opens with any app that accepts the file's type; a toast is shown when none can.
        toAppOpenFile(File(subItem.absolutePath))
    }
}
