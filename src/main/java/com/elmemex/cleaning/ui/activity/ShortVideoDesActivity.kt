/*
 * Lists short-video files grouped by the app that owns them, in a four-column grid, and deletes
 * the files the user has checked. ShortVideoHelper sends one app's files at a time to
 * onShortVideo, which builds a pre-checked group and adds its files to the shared selection set.
 * onShortVideoComplete then unfolds a group and refreshes the screen. Header, item and select-all
 * clicks keep that set in step with the check boxes, and upText shows the delete button with the
 * count. The clean button asks for confirmation, deletes the set's files on a worker thread, then
 * prunes the groups on the main thread.
 */
package com.elmemex.cleaning.ui.activity

import android.view.View
import android.widget.FrameLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager

import com.elmemex.ad.manager.AdController
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.base.baseclass.BaseSectionAdapter
import com.elmemex.base.baseclass.SectionData
import com.elmemex.cleaning.R
import com.elmemex.cleaning.adapter.ShortVideoAdapter
import com.elmemex.cleaning.bean.FileBean
import com.elmemex.cleaning.bean.ImageBean
import com.elmemex.cleaning.bean.TitleBean_Group
import com.elmemex.cleaning.file.FileManager
import com.elmemex.cleaning.file.FileType
import com.elmemex.cleaning.file.NextFileCallback
import com.elmemex.cleaning.utils.ShortVideoPath
import com.elmemex.cleaning.presenter.ShortVideoHelper
import com.elmemex.cleaning.utils.getIcon
import com.elmemex.cleaning.utils.getLabel
import com.elmemex.cleaning.utils.toAppOpenFile

import kotlinx.android.synthetic.main.act_shortvideodes2_clean.*

import java.io.File

class ShortVideoDesActivity : BaseActivity2(),ShortVideoHelper.ShortVideoCallBack,
    BaseSectionAdapter.ItemSelectListener<TitleBean_Group, ImageBean>,
    BaseSectionAdapter.AllChooserListener,NextFileCallback{

    private var adapter: ShortVideoAdapter? = null
    /**
     * Holds the files currently checked for deletion. It is a set, so adding a whole group again
     * on a header select leaves a single entry per file. It is cleared once deletion has finished.
     */
    private val stack by lazy {
        HashSet<ImageBean>()
    }

    /**
     * Running total of the byte length of every file received in onShortVideo.
     */
    private var garbageSize = 0L

    override fun getLayoutId(): Int {
        return R.layout.act_shortvideodes2_clean
    }

    override fun initView() {
        setContentText(R.string.ShortVideoSP)
        val dataList = ArrayList<SectionData<TitleBean_Group, ImageBean>>()
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        adapter = ShortVideoAdapter(dataList)
        adapter?.setItemSelectListener(this)
        adapter?.setAllChooserListener(this)
        recyclerView.adapter = adapter
        // Results come back through onShortVideo, once per app, and then onShortVideoComplete.
        ShortVideoHelper.getInstance().requestData(this)
        // Paired with removeCallBack in onDestroy.
        FileManager.addCallBack(this)
    }

    override fun initListener() {
        clean.setOnClickListener {
            // A copy of the adapter's group list. The groups themselves are shared with the
            // adapter, so they are pruned on the main thread.
            val list = ArrayList(adapter?.getData() ?: return@setOnClickListener)
            // The thread is built on every click but starts only when the user confirms. Deletion
            // runs off the main thread, and only the list update is posted back.
            val t = Thread(Runnable {
                stack.forEach {
                    val file = File(it.absolutePath)
                    file.delete()
                }
                runOnUiThread {
                    var index = 0
                    // The index advances only when a group is kept, because removeAt shifts the
                    // next group into the same slot. For example, with groups [A, B], if A is
                    // removed then B becomes index 0 and is checked next.
                    while (index < list.size) {
                        val items = list[index].getItemData()
                        list[index].removeAllItem(stack)
                        if (items.isEmpty()) {
                            list.removeAt(index)
                        } else {
                            index++
                        }
                    }
                    // Clearing the set before upText hides the bottom button.
                    stack.clear()
                    upText()
                    dismissLoadingDialog()
                    adapter?.setData(list)
                }
            })
            // A second click while a deletion is running shows a toast instead of another dialog.
            if (!loadingDialog.isShowing) {
                AlertDialog.Builder(this).setTitle(R.string.deleteFile)
                    .setMessage(String.format(getString(R.string.askDelete), stack.size.toString()))
                    .setNegativeButton(R.string.no) { _, _ ->
                    }
                    .setPositiveButton(R.string.yes) { _, _ ->
                        loadingDialog.setCancelable(false)
                        loadingDialog.setTitleText(R.string.runDelete)
                        loadingDialog.show()
                        t.start()
                    }
                    .show()
            } else {
                Toast.makeText(this, R.string.runDelete, Toast.LENGTH_SHORT).show()
            }
        }
        allSelector.setOnClickListener {
            // Toggled first, so it.isSelected below is the new state.
            it.isSelected = !it.isSelected
            // Only update when some group's check state differs from the new selection
            var allDiff = false
            adapter?.getData()?.let { list ->
                for (sectionData in list) {
                    if (sectionData.getGroupData()?.isCheck != it.isSelected) {
                        allDiff = true
                        break
                    }
                }
            }
            if (allDiff) {
                adapter?.getData()?.let { list ->
                    for (sectionData in list) {
                        sectionData.getGroupData()?.isCheck = it.isSelected
                        // Adds or removes the group's items in the selection set so it matches the
                        // new check state.
                        onSelectHeader(it.isSelected, sectionData)
                        for(b in sectionData.getItemData()){
                            b.isCheck=it.isSelected
                        }
                    }
                }
                // A single refresh after all groups and items have been updated.
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onComplete() {
        AdController.Builder(this, "commonly_used_page")
            .setContainer(FrameLayout(this).apply {
                // The ad is shown inside a FrameLayout that the adapter places in the list, and
                // the banner goes to bannerAd.
                adapter?.setAdView(this)
            })
            .setBannerContainer(bannerAd)
            .create().show()
    }

    override fun onDestroy() {
        super.onDestroy()
        FileManager.removeCallBack(this)
    }


    override fun onSelectHeader(
        isSelect: Boolean,
        treeData: SectionData<TitleBean_Group, ImageBean>
    ) {
        if (isSelect) {
            stack.addAll(treeData.getItemData())
        } else {
            stack.removeAll(treeData.getItemData())
        }
        upText()
    }

    override fun onSelectSubItem(
        isSelect: Boolean,
        treeData: SectionData<TitleBean_Group, ImageBean>,
        subItem: ImageBean
    ) {
        if (isSelect) {
            stack.add(subItem)
        } else {
            stack.remove(subItem)
        }
        upText()
    }

    private fun upText() {
        // With nothing selected, the whole bottom bar is hidden rather than showing a count of
        // zero.
        if (stack.isEmpty()) {
            bottomButton.visibility = View.GONE
        } else {
            bottomButton.visibility = View.VISIBLE
            clean.text = resources.getString(R.string.deleteShortVideoC)
                .format(stack.size.toString())
        }
    }

    override fun onChooserChange(isAllSelector: Boolean) {
        // Keeps the select-all button in step when the adapter reports a change in whether
        // everything is chosen.
        allSelector.isSelected = isAllSelector
    }

    override fun onClickSubItem(
        treeData: SectionData<TitleBean_Group, ImageBean>,
        subItem: ImageBean
    ) {
        toAppOpenFile(File(subItem.absolutePath))
    }

    override fun isStatusBarDarkFont(): Boolean {
        return false
    }

    override fun onShortVideo(files: List<File>, shortVideoData: ShortVideoPath) {
        // An app with no files adds no group.
        if (files.isEmpty()) {
            return
        }
        SectionData<TitleBean_Group, ImageBean>().apply {
            val group = TitleBean_Group().apply {
                // The title falls back from the label found by the package name, to the app name,
                // to the unknown string.
                title = ((shortVideoData.packageName?.getLabel()) ?: shortVideoData.appName
                ?: getString(R.string.unknow))
                setIconD(shortVideoData.packageName?.getIcon())
            }
            setGroupData(group)
            // New groups start checked, and every file in them is also marked checked.
            group.isCheck = true
            for (f in files) {
                group.itemSize += f.length()
                addItem(ImageBean(f).apply { isCheck = true })
                garbageSize += f.length()
            }
            if (group.isCheck) {
                // Puts every file of the new group into the selection.
                stack.addAll(getItemData())
            }
            adapter?.addHeaderItem(this)
        }
    }

    override fun onShortVideoComplete() {
        // Unfold the last group that still has items
        adapter?.getData()?.lastOrNull { it.getItemData().isNotEmpty() }?.setFold(false)
        adapter?.notifyDataSetChanged()
        upText()
        // Turned on because every group is added already checked.
        allSelector.isSelected=true
    }

    override fun onNextFile(type: FileType, fileBean: FileBean) {

    }

    override fun onNextFiles(type: FileType, fileBeans: List<FileBean>) {
        // Uses the interface's default implementation.
        super<NextFileCallback>.onNextFiles(type, fileBeans)
    }
}
