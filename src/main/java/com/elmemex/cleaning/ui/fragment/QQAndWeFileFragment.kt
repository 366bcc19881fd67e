/*
 * Lists the files under the paths passed in the arguments, grouped into month sections, and lets
 * the user select and delete them. initView reads the arguments, picks a list or a 4-column grid,
 * and asks ScanP to scan; results arrive through onNext, and onComplete then sorts the sections.
 * The header, item and select-all handlers all write to the shared stack set, and upText mirrors
 * that set on the bottom bar. The clean button deletes the selected files on a worker thread, then
 * prunes the adapter data on the main thread.
 */
package com.elmemex.cleaning.ui.fragment

import android.content.DialogInterface
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elmemex.ad.manager.AdController
import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BaseMvpFragment
import com.elmemex.base.baseclass.BaseSectionAdapter
import com.elmemex.base.baseclass.SectionData
import com.elmemex.cleaning.R
import com.elmemex.cleaning.adapter.PhotoAndFileAdapter
import com.elmemex.cleaning.bean.AllFileBean
import com.elmemex.cleaning.bean.TitleBean_Group
import com.elmemex.cleaning.presenter.ScanP
import com.elmemex.cleaning.utils.toAppOpenFile

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.frag_qq_and_we_file_clean.view.*

import java.io.File

class QQAndWeFileFragment :
    BaseMvpFragment<QQAndWeFileFragment, ScanP>(),
    BaseSectionAdapter.ItemSelectListener<TitleBean_Group, AllFileBean>,
    BaseSectionAdapter.AllChooserListener {

    /**
     * Holds the scan subscription from requestData; it is disposed in onDestroyView, or in onNext
     * when results arrive after the fragment is detached.
     */
    private var disposable: Disposable? = null
    private var path: ArrayList<String>? = null
    /**
     * STLY_L gives a linear list and any other value a grid; getInt returns 0 (STLY_L) when the
     * key is missing.
     */
    private var stly = STLY_L
    /**
     * The currently checked files, kept as a set so re-checking a header does not count its items
     * twice; its size feeds the delete prompt and the button text.
     */
    private var stack = HashSet<AllFileBean>()
    private var adapter: PhotoAndFileAdapter? = null
    /**
     * Must be assigned before initView runs, because it is attached only if it is non-null at that
     * point.
     */
    var scrollListener: RecyclerView.OnScrollListener? = null

    companion object {
        const val PATH_KEY = "path"
        const val STLY_KEY = "stly"

        const val STLY_L = 0
        const val STLY_G = 1
    }

    override fun createPresenter(): ScanP {
        return ScanP.single
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_qq_and_we_file_clean
    }

    override fun initView() {
        super.initView()
        arguments?.apply {
            path = this.getStringArrayList(PATH_KEY)
            stly = this.getInt(STLY_KEY)
        }

        val layoutManager = if (stly == STLY_L) {
            LinearLayoutManager(context)
        } else {
            GridLayoutManager(context, 4)
        }
        requireView().recyclerView.layoutManager = layoutManager

        // The flag tells the adapter it is in grid mode.
        adapter = PhotoAndFileAdapter(emptyList(), stly != STLY_L).also {
            it.itemSelectListener = this
            it.allChooserListener = this
        }
        requireView().recyclerView.adapter = adapter
        initClick()

        loadingDialog?.setTitleText(R.string.loading)
        loadingDialog?.show()

        // The loading dialog shown above is dismissed by the first onNext or by onComplete.
        disposable = mPresenter.requestData(path)

        // The same FrameLayout goes to the adapter and to the ad builder, so the ad is drawn
        // inside the list.
        activity?.let {//请求广告
            AdController.Builder(it, "commonly_used_page_second_level")
                .also { builder ->
                    FrameLayout(it).let { f ->
                        adapter?.adView = f
                        builder.setContainer(f)
                    }

                }.create().show()
        }
        scrollListener?.let {
            requireView().recyclerView.addOnScrollListener(it)
        }
    }

    private fun initClick() {
        requireView().clean.setOnClickListener {

            adapter?.getDataCopy()?.let { list ->
                val cleanStack = stack.toList()
                val data = ArrayList(list)
                val thread = Thread(Runnable {
                    for (item in cleanStack) {
                        File(item.absolutePath).delete()//删除文件
                    }
                    // The adapter and views are changed only on the main thread, so the pruning is
                    // posted back there.
                    BaseConstant.mainHandler.post {
                        // The index advances only when a section is kept, because removeAt shifts
                        // the next section into the current slot. For example, if [A, B] leaves A
                        // empty, A is removed and B, now at 0, is checked next.
                        var index = 0
                        while (index < data.size && index >= 0) {
                            //删除后剩下的
                            data[index].removeAllItem(cleanStack)
                            if (data[index].itemData.isEmpty()) {//移除
                                data.removeAt(index)
                            } else {//更新
                                index++
                            }
                        }
                        stack.removeAll(cleanStack)
                        upText()
                        dismissLoading()
                        adapter?.setData(data)
                    }
                })

                if (loadingDialog.isShowing || !isAdded) {//正在删除或页面已移除时只提示，避免重复弹出
                    Toast.makeText(context, R.string.runDelete, Toast.LENGTH_SHORT).show()
                } else {
                    AlertDialog.Builder(requireContext())
                        .setTitle(R.string.deleteFile)
                        .setMessage(String.format(getString(R.string.askDelete), stack.size.toString()))
                        .setNegativeButton(R.string.no, DialogInterface.OnClickListener { di, _ ->
                            di.dismiss()
                        })
                        .setPositiveButton(R.string.yes, DialogInterface.OnClickListener { di, i ->
                            loadingDialog.let {
                                // Not cancelable, so the progress cannot be dismissed while files
                                // are being deleted.
                                it.setCancelable(false)
                                it.setTitleText(R.string.runDelete)
                                it.show()
                                try {//开始删除
                                    thread.start()
                                } catch (e: Exception) {
                                }
                            }
                        })
                        .show()
                }
            }
        }

        requireView().allChoose.setOnClickListener { view ->
            view.isSelected = !view.isSelected
            // Groups are rewritten only if at least one group's check differs from the toggled
            // state; calling onSelectHeader for each group keeps stack in step.
            if (adapter?.getDataCopy()?.all { it.groupData?.isCheck == view.isSelected } == false) {
                adapter?.getDataCopy()?.forEach {
                    it.groupData?.isCheck = view.isSelected
                    onSelectHeader(view.isSelected, it)
                    it.itemData.forEach { bean ->
                        bean.isCheck = view.isSelected
                    }
                }
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Called per scanned file. Each file joins the section whose id equals its group, and a header
     * titled with the year and month plus one is created when no such section exists.
     */
    fun onNext(fileBeans: List<AllFileBean>) {
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
        }
        if (!isAdded) {
            mPresenter?.detachView()
            disposable?.dispose()
            return
        }
        fileBeans.forEach { item ->
            adapter?:return
            adapter!!.getDataCopy()?:return
            var data = adapter!!.getDataCopy()!!.firstOrNull { it.id == item.group }
            if (data == null) {
                data = SectionData()
                data.groupData = TitleBean_Group().apply {
                    this.title = "${item.year}年${item.month + 1}月"
                }
                data.id = item.group
                adapter?.addHeaderItem(data)
            }
            adapter?.addSubItem(data, item)
        }
    }

    fun onComplete() {
        // Negating the id sorts descending, so ids 3, 7, 5 become 7, 5, 3.
        adapter?.getDataCopy()?.sortedBy { -it.id }?.let {
            adapter?.setData(it)
            if (loadingDialog?.isShowing == true) {
                loadingDialog?.dismiss()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposable?.dispose()
    }

    /**
     * Hides the bottom bar when nothing is selected; otherwise it shows the bar and puts the
     * selected count into the clean button's text.
     */
    fun upText() {
        if (stack.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.bottomButton)?.visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.bottomButton)?.visibility = View.VISIBLE
            requireView().clean.let {
                it.text = String.format(
                    resources.getString(R.string.cleanFielTip),
                    stack.size.toString()
                )
            }
        }
    }

    /**
     * Adapter callback that keeps the select-all button in line with item-level selection.
     */
    override fun onChooserChange(isAllSelector: Boolean) {
        requireView().allChoose.isSelected = isAllSelector
    }

    override fun onSelectHeader(
        isSelect: Boolean,
        treeData: SectionData<TitleBean_Group, AllFileBean>
    ) {
        // A header toggle adds or removes all of its items at once.
        if (isSelect) {
            stack.addAll(treeData.itemData)
        } else {
            stack.removeAll(treeData.itemData)
        }
        upText()
    }

    override fun onSelectSubItem(
        isSelect: Boolean,
        treeData: SectionData<TitleBean_Group, AllFileBean>,
        subItem: AllFileBean
    ) {
        if (isSelect) {
            stack.add(subItem)
        } else {
            stack.remove(subItem)
        }
        upText()
    }

    override fun onClickSubItem(
        treeData: SectionData<TitleBean_Group, AllFileBean>,
        subItem: AllFileBean
    ) {
        // Tapping an item opens the file in another app; it does not toggle its selection.
        toAppOpenFile(File(subItem.absolutePath))
    }
}
