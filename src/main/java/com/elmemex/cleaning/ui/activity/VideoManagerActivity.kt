/*
 * Shows four video sources (camera, download folders, QQ and a WeChat folder) with a running size
 * total and up to four thumbnails for each. initView starts one background coroutine that calls
 * loadImageView for each source in turn. Each call builds its own total from the matched files and
 * posts view updates back to the main thread. Tapping a tile opens PhotoActivity in video mode
 * with that source's folder path or paths.
 */
package com.elmemex.cleaning.ui.activity

import android.content.Intent
import android.os.Environment
import android.text.format.Formatter
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.elmemex.ad.manager.AdController
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import com.elmemex.cleaning.file.DirNextFileCallback
import com.elmemex.cleaning.file.FileManager
import com.elmemex.cleaning.utils.Constant

import java.io.File

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class VideoManagerActivity : BaseActivity2() {
    override fun getLayoutId(): Int = R.layout.act_video_manage_clean

    override fun getStatusBarColor(): Int {
        return R.color.transparent
    }

    override fun initView() {
        setContentText(R.string.VideoManagement)

        // The coroutine runs in GlobalScope, so it is not tied to this activity's lifecycle; the
        // isFinishing checks in loadImageView stop view updates after the screen closes.
        GlobalScope.launch {
            loadImageView(
                listOf(File(Constant.CAMERA)),
                findViewById(R.id.cameraVideoImage),
                Constant.VIDEO_FORMAT.toList(),
                findViewById(R.id.cameraVideoSize)
            )

            // Only the first element of each otherPicture pair is used, as a folder path, so
            // several folders feed one size total and one thumbnail row.
            loadImageView(
                Constant.otherPicture.map { File(it.first) },
                findViewById(R.id.downVideoImage),
                Constant.VIDEO_FORMAT.toList(),
                findViewById(R.id.downVideoSize)
            )

            loadImageView(
                listOf(File(Constant.QQ_VIDEO)),
                findViewById(R.id.qqVideoImage),
                Constant.VIDEO_FORMAT.toList(),
                findViewById(R.id.qqVideoSize)
            )

            // The WeChat path is built here from external storage, and the click listener below
            // rebuilds the same path as a string; the two must stay in step.
            loadImageView(
                listOf(File(Environment.getExternalStorageDirectory(), "Pictures/WeiXin")),
                findViewById(R.id.wechatVideoImage),
                Constant.VIDEO_FORMAT.toList(),
                findViewById(R.id.wechatVideoSize)
            )
        }

        // 添加广告
        AdController.Builder(this, "software_management_page")
            .setBannerContainer(findViewById(R.id.bannerAd))
            .setContainer(findViewById(R.id.frameLayoutAd))
            .create()
            .show()
    }

    override fun initListener() {
        // Every tile sets is_video to true and passes a title resource; single-folder tiles send
        // their folder under path_key.
        findViewById<ConstraintLayout>(R.id.cameraVideo).setOnClickListener {
            val intent = Intent(this, PhotoActivity::class.java)
            intent.putExtra("path_key", Constant.CAMERA)
            intent.putExtra("title_res_key", R.string.myVideo)
            intent.putExtra("is_video", true)
            startActivity(intent)
        }

        findViewById<ConstraintLayout>(R.id.downVideo).setOnClickListener {
            val intent = Intent(this, PhotoActivity::class.java)
            // The download tile sends its folder list under array_path_key instead of path_key,
            // matching the list scanned in initView.
            intent.putStringArrayListExtra("array_path_key", ArrayList(Constant.otherPicture.map { it.first }))
            intent.putExtra("title_res_key", R.string.downVideo)
            intent.putExtra("is_video", true)
            startActivity(intent)
        }

        findViewById<ConstraintLayout>(R.id.qqVideo).setOnClickListener {
            val intent = Intent(this, PhotoActivity::class.java)
            intent.putExtra("path_key", Constant.QQ_VIDEO)
            intent.putExtra("is_video", true)
            intent.putExtra("title_res_key", R.string.QQSavedVideo)
            startActivity(intent)
        }

        findViewById<ConstraintLayout>(R.id.wechatVideo).setOnClickListener {
            val intent = Intent(this, PhotoActivity::class.java)
            intent.putExtra("path_key", Environment.getExternalStorageDirectory().absolutePath + "/Pictures/WeiXin")
            intent.putExtra("is_video", true)
            intent.putExtra("title_res_key", R.string.WeChatSavedVideo)
            startActivity(intent)
        }
    }

    /**
     * Keeps files whose name ends with any entry in listFormat, using a case-sensitive match. It
     * adds each match's length to sizeText and adds thumbnails for the first fileCount matches.
     */
    private fun loadImageView(
        listFile: List<File>,
        layout: LinearLayout,
        listFormat: List<String>,
        sizeText: TextView,
        fileCount: Int = 4,
    ) {
        // The total is local to one call, so each tile keeps its own sum: matches of 3 MB and then
        // 5 MB show 8 MB after the second callback.
        var totalSize = 0L
        FileManager.scanDirFile(listFile, {
            it
        }, {
            listFormat.any { format ->
                it.name.endsWith(format)
            }
        }, object : DirNextFileCallback<File> {
            override fun onNextFile(item: File) {
                totalSize += item.length()
                // The check is done before posting and again inside the runnable, because the
                // activity may start finishing between the two.
                if (isFinishing) return
                runOnUiThread {
                    if (isFinishing) return@runOnUiThread
                    sizeText.text = Formatter.formatFileSize(this@VideoManagerActivity, totalSize)
                    // With ten matching videos the size text updates ten times, but only the first
                    // four get an ImageView.
                    if (layout.childCount < fileCount) {
                        //添加一张图片
                        val imageView = ImageView(this@VideoManagerActivity)
                        // A width of zero with weight 1 splits the row evenly among the images
                        // added so far.
                        imageView.layoutParams = LinearLayout.LayoutParams(
                            0,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                        ).apply {
                            weight = 1f
                        }
                        layout.addView(imageView)
                        Glide.with(this@VideoManagerActivity).load(item).into(imageView);
                    }
                }

            }

        })
    }
}
