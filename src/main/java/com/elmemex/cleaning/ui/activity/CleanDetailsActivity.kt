/*
 * Shows the scan results as sticky sections and deletes the checked items. With "key" set to
 * KEY_CLEAN_FRAGMENT, sections come from CleanFragment.adapterData, items follow their group's
 * check, and groups keeps each group for write-back in onPause. Otherwise they come from
 * CleanFragment2.listData with everything checked. Cleaning deletes the files on a thread, removes
 * the cleaned beans from both sources and posts finishClean. It then opens CompleteActivity with
 * the byte total.
 */
package com.elmemex.cleaning.ui.activity

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import com.elmemex.cleaning.adapter.SectionAdapter
import com.elmemex.cleaning.bean.GarbageBean
import com.elmemex.cleaning.bean.SectionHeader
import com.elmemex.cleaning.bean.SectionItem
import com.elmemex.cleaning.bean.TitleBean_Group
import com.elmemex.cleaning.ui.fragment.CleanFragment
import com.elmemex.cleaning.ui.fragment.CleanFragment2
import com.qmuiteam.qmui.widget.section.QMUISection
import com.qmuiteam.qmui.widget.section.QMUIStickySectionLayout
import org.greenrobot.eventbus.EventBus

/**
 * 扫描结果：CleanFragment.adapterData 的分组（"key" 为 KEY_CLEAN_FRAGMENT 时），否则
 * CleanFragment2.listData 的分组。取消勾选的分组或项会被保留，清理删除勾选的项。
 */
class CleanDetailsActivity : BaseActivity2() {

    companion object {
        const val KEY_CLEAN_FRAGMENT = "clean_fragment"
    }

    private val adapter = SectionAdapter()
    private val sections = ArrayList<QMUISection<SectionHeader, SectionItem>>()
    // CleanFragment 的分组标题，和 sections 一一对应
    private val groups = ArrayList<TitleBean_Group?>()
    /**
     * Any other or missing "key" selects the CleanFragment2 path.
     */
    private val fromCleanFragment by lazy { intent.getStringExtra("key") == KEY_CLEAN_FRAGMENT }

    override fun getLayoutId() = R.layout.act_clean_details_clean

    override fun initView() {
        setContentText(R.string.cleanDetails)
        if (fromCleanFragment) {
            CleanFragment.adapterData.forEach { data ->
                val check = data.groupData?.isCheck == true
                // 每项的勾选跟随它的分组
                data.itemData.forEach { it.isChack = check }
                // Added in the same order as sections so the onPause write-back can pair them by
                // index.
                groups.add(data.groupData)
                sections.add(QMUISection(SectionHeader(data.groupData?.title).apply { isChack = check },
                    data.itemData.map { SectionItem(it) }))
            }
        } else {
            // On this path groups stays empty, so onPause writes nothing back.
            CleanFragment2.listData.forEach { pair ->
                pair.second.forEach { it.isChack = true }
                sections.add(QMUISection(SectionHeader(pair.first).apply { isChack = true },
                    pair.second.map { SectionItem(it) }))
            }
        }
        findViewById<QMUIStickySectionLayout>(R.id.sectionLayout).apply {
            setLayoutManager(LinearLayoutManager(this@CleanDetailsActivity))
            setAdapter(adapter)
        }
        adapter.setData(sections)
    }

    override fun initListener() {
        findViewById<TextView>(R.id.clean).setOnClickListener {
            // Disabled at once so a second tap cannot start a second deletion.
            it.isEnabled = false
            // Collects the beans of checked items across all sections; items without data are
            // skipped.
            val checked = sections.flatMap { section ->
                (0 until section.itemCount).mapNotNull { section.getItemAt(it).data }
            }.filter { it.isChack }
            Thread {
                // The total counts each bean's recorded size, not bytes actually freed.
                var size = 0L
                checked.forEach { bean ->
                    size += bean.size
                    // Both the files of its items and its garbageFile list are deleted for each
                    // bean.
                    bean.items.forEach { item -> item.files.forEach { file -> file.delete() } }
                    bean.garbageFile?.forEach { file -> file.delete() }
                }
                // 清理过的项从扫描结果中移除
                CleanFragment.adapterData.forEach { data -> data.itemData.removeAll(checked) }
                // Both sources are pruned whatever path was shown; beans not in a list are simply
                // not found.
                CleanFragment2.listData.forEach { pair -> pair.second.removeAll(checked) }
                // UI work and navigation go back to the main thread.
                runOnUiThread { onCleaned(size) }
            }.start()
        }
    }

    private fun onCleaned(size: Long) {
        if (fromCleanFragment) {
            // Only the fragment that supplied the data is told that cleaning finished.
            EventBus.getDefault().post(CleanFragment.ScanState.finishClean)
        } else {
            EventBus.getDefault().post(CleanFragment2.ScanState.finishClean)
        }
        // CompleteActivity reads the total as "size_key".
        startActivity(Intent(this, CompleteActivity::class.java).putExtra("size_key", size))
        finish()
    }

    override fun onPause() {
        super.onPause()
        // 分组的勾选写回 CleanFragment 的分组，首页再清理时也保留取消勾选的分组
        groups.forEachIndexed { i, group -> group?.isCheck = sections[i].header.isChack }
    }
}
