/*
 * Shows the audio files found by FileManager grouped by month through MusicAdapter, with selection
 * and deletion handled by MonthFileActivity.
 */
package com.elmemex.cleaning.ui.activity

import com.elmemex.cleaning.R
import com.elmemex.cleaning.adapter.MusicAdapter
import com.elmemex.cleaning.bean.AllFileBean
import com.elmemex.cleaning.file.FileType

/**
 * 音乐：FileManager 扫描到的音频按月分组（MusicAdapter）。选一个文件或一整月，确认后删除选中的；点击打开。
 */
class MusicActivity : MonthFileActivity<AllFileBean>(R.string.musicFile, FileType.audio) {
    /**
     * Built on first access; setting itemOnClick to this sends item taps back to the activity.
     */
    override val adapter by lazy { MusicAdapter(this).also { it.itemOnClick = this } }

    /** MusicAdapter.setData 在主线程稍后重建列表并刷新 */
    override fun upData() {
        adapter.setData(mapData)
    }

    /** MusicAdapter 已改了 isCheck；标题的全选状态在绑定时按组内文件重算 */
    override fun onCheckItem(item: AllFileBean, check: Boolean) {
        // A full redraw is needed because one item's check can change its month header's
        // select-all state; upText then refreshes the delete count.
        adapter.notifyDataSetChanged()
        upText()
    }
}
