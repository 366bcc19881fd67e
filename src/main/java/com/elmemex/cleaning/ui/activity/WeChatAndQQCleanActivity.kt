/*
 * Measures and deletes WeChat or QQ junk by category, using the relative paths in cleanList under
 * external storage. initView walks the matching categories' directories on a background thread,
 * then stores the results and draws the rows on the main thread. All categories start checked.
 * Each row's checkbox edits checked and refreshes the total. The clean button deletes the files of
 * the checked categories off the main thread, then opens CompleteActivity with the size removed
 * and closes this screen.
 */
package com.elmemex.cleaning.ui.activity

import android.content.Intent
import android.os.Environment
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import com.elmemex.cleaning.utils.WeAndQQClean
import com.elmemex.cleaning.utils.getSizeString
import java.io.File

/**
 * 微信 / QQ 清理："key" 为 "we_chat" 或 "qq"。列出该应用目录下各类垃圾的大小，清理删除勾选的类别。
 */
class WeChatAndQQCleanActivity : BaseActivity2() {

    companion object {
        /** 各类垃圾，路径相对外部存储根目录 */
        val cleanList = listOf(
            WeAndQQClean(1, "we_chat", "缓存文件", mutableListOf("Android/data/com.tencent.mm/cache", "tencent/MicroMsg/.tmp")),
            WeAndQQClean(2, "we_chat", "日志文件", mutableListOf("tencent/MicroMsg/xlog", "tencent/MicroMsg/crash")),
            WeAndQQClean(3, "we_chat", "临时文件", mutableListOf("tencent/MicroMsg/CDNTemp")),
            WeAndQQClean(4, "qq", "缓存文件", mutableListOf("Android/data/com.tencent.mobileqq/cache", "tencent/MobileQQ/diskcache")),
            WeAndQQClean(5, "qq", "日志文件", mutableListOf("tencent/msflogs")),
            WeAndQQClean(6, "qq", "临时文件", mutableListOf("tencent/MobileQQ/thumb", "tencent/MobileQQ/.tmp"))
        )
    }

    /**
     * A missing key falls back to we_chat. Any value other than qq also gets the WeChat title.
     */
    private val flag by lazy { intent.getStringExtra("key") ?: "we_chat" }
    // 每类垃圾找到的文件，和是否勾选
    private val files = LinkedHashMap<WeAndQQClean, List<File>>()
    private val checked = HashSet<WeAndQQClean>()

    override fun getLayoutId() = R.layout.act_we_qq_clean_clean

    override fun initView() {
        setContentText(if (flag == "qq") R.string.qqClean else R.string.weChatClean)
        Thread {
            val root = Environment.getExternalStorageDirectory()
            val result = LinkedHashMap<WeAndQQClean, List<File>>()
            // Runs off the main thread because walking the directory trees can be slow. Each
            // category gathers every regular file under all its paths, and a path that does not
            // exist adds none.
            cleanList.filter { it.flag == flag }.forEach { clean ->
                result[clean] = clean.paths.orEmpty().flatMap { path ->
                    File(root, path).walk().filter { it.isFile }.toList()
                }
            }
            runOnUiThread {
                // files and checked are only changed here and in click handlers, all on the main
                // thread.
                files.putAll(result)
                checked.addAll(result.keys)
                showList()
            }
        }.start()
    }

    /**
     * Rebuilds every row. Sizes are read from the files at draw time; for example, files of 1024
     * and 512 bytes show as 1.5KB.
     */
    private fun showList() {
        val layout = findViewById<LinearLayout>(R.id.categoryList)
        layout.removeAllViews()
        files.forEach { (clean, list) ->
            val view = LayoutInflater.from(this).inflate(R.layout.item_we_qq_clean, layout, false)
            view.findViewById<TextView>(R.id.des).text = clean.des
            view.findViewById<TextView>(R.id.size).text = list.sumOf { it.length() }.getSizeString()
            view.findViewById<ImageView>(R.id.imageSelect).apply {
                isSelected = checked.contains(clean)
                setOnClickListener {
                    it.isSelected = !it.isSelected
                    // checked drives both the total and what the clean button deletes.
                    if (it.isSelected) checked.add(clean) else checked.remove(clean)
                    showSize()
                }
            }
            layout.addView(view)
        }
        showSize()
    }

    /** 勾选类别的总大小 */
    private fun checkedSize() = checked.sumOf { clean -> files[clean].orEmpty().sumOf { it.length() } }

    private fun showSize() {
        findViewById<TextView>(R.id.garbageSize).text = checkedSize().getSizeString()
    }

    override fun initListener() {
        findViewById<TextView>(R.id.clean).setOnClickListener {
            // Size and file list are captured before deletion starts, so CompleteActivity receives
            // the total as it was before the delete.
            val size = checkedSize()
            val deleteFiles = checked.flatMap { files[it].orEmpty() }
            Thread {
                // Only files are deleted, and failures are ignored; the emptied directories
                // remain.
                deleteFiles.forEach { it.delete() }
                runOnUiThread {
                    startActivity(Intent(this, CompleteActivity::class.java).putExtra("size_key", size))
                    finish()
                }
            }.start()
        }
    }
}
