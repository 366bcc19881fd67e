/*
 * Builds a screen of category rows for either photos or videos, chosen by an intent extra, and
 * fills each row with a running size total and up to four thumbnails as scan results arrive.
 * initView stores the mode in the lateinit photoOrVideo, which initData, the click handlers and
 * both callbacks branch on, so it must be set before any of them run. initData builds one
 * TitleBean per row from parallel lists of titles, descriptions and icons, adds a
 * PhotoManagerItemView for each to the layout, and only then asks the presenter for data.
 * onNextDataPhoto and onNextDataVideo send each ImageBean to every row whose title matches and
 * whose path contains that row's folder marker. Tapping a row opens PhotoActivity or VideoActivity
 * with a key string picked from the row title.
 */
package com.elmemex.cleaning.ui.activity

import android.content.Intent
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BaseMvpActivity
import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.ImageBean
import com.elmemex.cleaning.bean.TitleBean
import com.elmemex.cleaning.presenter.ScanP
import com.elmemex.cleaning.utils.Constant
import com.elmemex.cleaning.utils.getSizeString
import com.elmemex.cleaning.view.PhotoManagerItemView

class PhotoAndVideoManagerActivity2 : BaseMvpActivity<PhotoAndVideoManagerActivity2, ScanP>() {
    /**
     * Localized row titles in row order; stays null until initData fills it, and is read with !!
     * after that.
     */
    private var titles: List<String>? = null
    private val list = arrayListOf<TitleBean>()
    /**
     * Row views in the same order as list; both callbacks scan this list to find the rows a result
     * belongs to.
     */
    private val itemView: ArrayList<PhotoManagerItemView> by lazy {
        arrayListOf<PhotoManagerItemView>()
    }
    lateinit var photoOrVideo: String

    companion object {
        const val KEY = "p_a_v_key"
        const val VALUE_VIDEO = "video"
        const val VALUE_PHOTO = "photo"
    }

    override fun getStatusBarColor(): Int {
        return R.color.transparent
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true;
    }

    override fun createPresenter(): ScanP {
        return ScanP.getSingle()
    }

    override fun getLayoutId(): Int {
        return R.layout.act_photo_video_manage2_clean
    }

    override fun initView() {
        // A missing extra falls back to photo mode; any value other than the two constants reaches
        // the else branches below.
        photoOrVideo = intent.getStringExtra(KEY) ?: VALUE_PHOTO

        findViewById<ImageView>(R.id.barBack).setOnClickListener {
            finish()
        }

        // The bar title is set only for the two known modes; any other value keeps the layout's
        // default text.
        if (photoOrVideo == VALUE_PHOTO)
            findViewById<TextView>(R.id.barTitle).setText(R.string.AlbumManagement)
        else if (photoOrVideo == VALUE_VIDEO)
            findViewById<TextView>(R.id.barTitle).setText(R.string.VideoManagement)
    }

    override fun initData() {
        super.initData()
        titles = when (photoOrVideo) {
            VALUE_PHOTO -> {
                listOf(R.string.myAlbum, R.string.Shootme, R.string.QQSavedPictures, R.string.WeChatSavedPictures)
            }
            VALUE_VIDEO -> {
                listOf(R.string.VideoShot, R.string.DownloadedVideo)
            }
            else -> {
                listOf(R.string.myAlbum, R.string.Shootme, R.string.other)
            }
        }.map { resources.getString(it) }
        val des = when (photoOrVideo) {
            VALUE_PHOTO -> {
                // In photo mode the QQ and WeChat rows reuse their title strings as descriptions.
                listOf(R.string.albumManagerDes, R.string.screenshotDes, R.string.QQSavedPictures, R.string.WeChatSavedPictures)
            }
            VALUE_VIDEO -> {
                listOf(R.string.videoManagerDes, R.string.downloadVideoDes)
            }
            else -> {
                listOf(R.string.albumManagerDes, R.string.screenshotDes, R.string.other)
            }
        }.map { resources.getString(it) }
        val icon = when (photoOrVideo) {
            VALUE_PHOTO -> {
                listOf(R.mipmap.ic_my_album, R.mipmap.ic_screenshot, R.mipmap.ic_qq,R.mipmap.ic_wechat)
            }
            VALUE_VIDEO -> {
                listOf(R.mipmap.ic_phonevideo, R.mipmap.ic_downloadvideo)
            }
            else -> {
                // This fallback has two icons but three titles and descriptions.
                listOf(R.mipmap.ic_my_album, R.mipmap.ic_screenshot)
            }
        }
        // The row count is the shortest of the three lists: photo gives 4, video gives 2, and the
        // fallback gives min(3, 3, 2) = 2, so its third title never gets a row.
        for (i in 0.until(minOf(titles!!.size, des.size, icon.size)))
            TitleBean().apply { title = titles!![i];describe = des[i];this.icon = icon[i] }.let {
                list.add(it)
            }
        // Each row starts with an empty thumbnail list, and a 15dp spacer is added after it.
        list.forEach { b ->
            PhotoManagerItemView(this, b, arrayListOf()).apply {
                itemView.add(this)
                initView()
                findViewById<LinearLayout>(R.id.rootView).addView(view)
                view.setOnClickListener {
                    val intent = Intent()
                    var k: String = ""
                    if (photoOrVideo == VALUE_PHOTO) {
                        // The target key is chosen by comparing the row title with the same
                        // strings used to build the rows, so the titles here and in initData must
                        // stay in step or the tap does nothing.
                        when (b.title) {
                            resources.getString(R.string.myAlbum) -> k = "value_camera";
                            resources.getString(R.string.Shootme) -> k = "value_screenshots"
                            resources.getString(R.string.QQSavedPictures) -> k = "value_qq"
                            resources.getString(R.string.WeChatSavedPictures) -> k = "value_wechat"
                            else -> return@setOnClickListener
                        }
                        intent.setClass(this@PhotoAndVideoManagerActivity2, PhotoActivity::class.java)
                        intent.putExtra("key", k)

                    } else if (photoOrVideo == VALUE_VIDEO) {
                        when (b.title) {
                            resources.getString(R.string.VideoShot) -> k = "value_camera";
                            resources.getString(R.string.DownloadedVideo) -> k = "value_download"
                            else -> return@setOnClickListener
                        }
                        // Video rows pass their key under "key_v", while photo rows use "key".
                        intent.putExtra("key_v", k)
                        intent.setClass(this@PhotoAndVideoManagerActivity2, VideoActivity::class.java)
                    } else return@setOnClickListener
                    startActivity(intent)
                }
                //Spacing
                View(this@PhotoAndVideoManagerActivity2).apply {
                    // Converts 15dp to whole pixels; on a density of 2.0 this gives 30.
                    val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, resources.displayMetrics).toInt()
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
                }.let {
                    findViewById<LinearLayout>(R.id.rootView).addView(it)
                }
            }
        }
        // Rows are created before the request, so results that arrive already have rows to match.
        mPresenter.run {
            requestData()
        }
    }

    /**
     * Ignored outside photo mode. The when is evaluated once per row, so a path containing several
     * markers is counted in each matching row.
     */
    fun onNextDataPhoto(imageBean: ImageBean) {
        if (photoOrVideo != VALUE_PHOTO)
            return
        itemView.forEach { view ->
            when {
                view.titleBean.title == resources.getString(R.string.myAlbum) && imageBean.absolutePath?.contains(Constant.CAMERA) == true -> {
                    // The total is updated right away on the calling thread, but the label is set
                    // later in a posted block that reads the total when it runs, so it may show a
                    // larger sum than at posting time.
                    view.picFileLength += imageBean.fileSize
                    BaseConstant.mainHandler.post {
                        view.picSize.text = view.picFileLength.getSizeString(2, " ")
                    }
                    // A row shows at most four thumbnails. The size check and the add run inside
                    // the posted block, so results posted before it runs cannot pass the limit.
                    // For example, after the third add the size is 3 and index 2 is inserted.
                    BaseConstant.mainHandler?.post {
                        if (view.images.size < 4) {
                            view.images.add(imageBean)
                            view.adapter?.notifyItemInserted(view.images.size.dec())
                        }
                    }
                }
                // If Constant.SCREENSHOTS_PHOTO is null, "Screenshots" is used as the path marker.
                view.titleBean.title == resources.getString(R.string.Shootme) && imageBean.absolutePath?.contains(Constant.SCREENSHOTS_PHOTO ?: "Screenshots") == true -> {
                    view.picFileLength += imageBean.fileSize
                    BaseConstant.mainHandler.post {
                        view.picSize.text = view.picFileLength.getSizeString(2, " ")
                    }
                    BaseConstant.mainHandler?.post {
                        if (view.images.size < 4) {
                            view.images.add(imageBean)
                            view.adapter?.notifyItemInserted(view.images.size.dec())
                        }
                    }
                }
                // QQ row: matches paths containing Constant.QQ_SAVE_IMAGE and follows the same
                // update steps as the rows above.
                view.titleBean.title == resources.getString(R.string.QQSavedPictures) && imageBean.absolutePath?.contains(Constant.QQ_SAVE_IMAGE) == true -> {
                    view.picFileLength += imageBean.fileSize
                    BaseConstant.mainHandler.post {
                        view.picSize.text = view.picFileLength.getSizeString(2, " ")
                    }
                    BaseConstant.mainHandler?.post {
                        if (view.images.size < 4) {
                            view.images.add(imageBean)
                            view.adapter?.notifyItemInserted(view.images.size.dec())
                        }
                    }
                }
                // WeChat row: matches paths containing Constant.WE_SAVE_PIC.
                view.titleBean.title == resources.getString(R.string.WeChatSavedPictures) && imageBean.absolutePath?.contains(Constant.WE_SAVE_PIC) == true -> {
                    view.picFileLength += imageBean.fileSize
                    BaseConstant.mainHandler.post {
                        view.picSize.text = view.picFileLength.getSizeString(2, " ")
                    }
                    BaseConstant.mainHandler?.post {
                        if (view.images.size < 4) {
                            view.images.add(imageBean)
                            view.adapter?.notifyItemInserted(view.images.size.dec())
                        }
                    }
                }
            }
        }
    }

    /**
     * Ignored outside video mode. Unlike the photo path, the size check and the add here run
     * directly on the calling thread, and only the refresh is posted.
     */
    fun onNextDataVideo(imageBean: ImageBean) {
        if (photoOrVideo != VALUE_VIDEO)
            return
        itemView.forEach { view ->
            when {
                view.titleBean.title == resources.getString(R.string.VideoShot) && imageBean.absolutePath?.contains(Constant.CAMERA) == true -> {
                    view.picFileLength += imageBean.fileSize
                    BaseConstant.mainHandler.post {
                        view.picSize.text = view.picFileLength.getSizeString(2, " ")
                    }
                    // Once four thumbnails are stored, later videos still add to the size total
                    // but are not shown; for example, a fifth match raises picFileLength while
                    // images stays at 4.
                    if (view.images.size < 4) {
                        view.images.add(imageBean)
                        BaseConstant.mainHandler?.post {
                            // Refreshes the whole list rather than a single inserted index, so all
                            // thumbnails are rebound.
                            view.adapter?.notifyDataSetChanged()
                        }
                    }
                }
                // Downloaded-video row: matches paths containing Constant.DOWNLOAD.
                view.titleBean.title == resources.getString(R.string.DownloadedVideo) && imageBean.absolutePath?.contains(Constant.DOWNLOAD) == true -> {
                    view.picFileLength += imageBean.fileSize
                    BaseConstant.mainHandler.post {
                        view.picSize.text = view.picFileLength.getSizeString(2, " ")
                    }
                    if (view.images.size < 4) {
                        view.images.add(imageBean)
                        BaseConstant.mainHandler?.post {
                            view.adapter?.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }
}
