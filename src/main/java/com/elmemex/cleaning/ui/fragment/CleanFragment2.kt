/*
 * Drives the cleaning home screen: it shows how full internal storage and any external SD card
 * are, opens the specialised cleaning screens, and runs a garbage scan through a four-step
 * ScanState machine. initView wires the click listeners, subscribes to the shared garbageImg list
 * and to EventBus, and fills the storage bars from StatFs. A tap goes through scanGarbage, which
 * moves the state and asks tips to redraw. complete, onScanProgress, addGarbageFile and the
 * garbageSize setter take scan results, and complete and the setter post their UI work to the main
 * handler. An EventBus finishClean event ends the cycle and clears the collected files, and
 * onDestroyView cancels an unfinished scan.
 */
package com.elmemex.cleaning.ui.fragment

import android.content.Intent
import android.os.Environment
import android.os.StatFs
import androidx.constraintlayout.widget.ConstraintLayout
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BaseMvpFragment
import com.elmemex.cleaning.R
import com.elmemex.cleaning.adapter.ItemOnClick
import com.elmemex.cleaning.bean.FileTypeKey
import com.elmemex.cleaning.bean.GarbageBean
import com.elmemex.cleaning.bean.ImageBean
import com.elmemex.cleaning.bean.TitleBean
import com.elmemex.cleaning.file.FileType
import com.elmemex.cleaning.presenter.CleanFragment2P
import com.elmemex.cleaning.ui.activity.AllFileActivity
import com.elmemex.cleaning.ui.activity.CleanDetailsActivity
import com.elmemex.cleaning.ui.activity.NotificationCleanActivity
import com.elmemex.cleaning.ui.activity.PhotoCleanActivity
import com.elmemex.cleaning.ui.activity.ShortVideoActivity
import com.elmemex.cleaning.ui.activity.SoftwareManagerActivity
import com.elmemex.cleaning.ui.activity.WeChatAndQQCleanActivity
import com.elmemex.cleaning.utils.MyArrayList
import com.elmemex.cleaning.utils.MyArrayList.ListChange
import com.elmemex.cleaning.utils.getSizeString
import com.elmemex.cleaning.view.CircleProgressView
import com.elmemex.cleaning.view.RectProgressView
import io.reactivex.disposables.Disposable
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Takes clicks from TitleBean lists and change callbacks from garbageImg; every callback of both
 * interfaces here only forwards to the interface's default body.
 */
class CleanFragment2 : BaseMvpFragment<CleanFragment2, CleanFragment2P>(), ItemOnClick<TitleBean>, MyArrayList.ListChange<ImageBean> {

    /**
     * noClean comes before any scan, runClean while the presenter scan runs, scanCommonly once
     * complete reports, and finishClean after the EventBus finish event; scanGarbage and tips
     * branch on all four.
     */
    enum class ScanState {
        noClean, runClean, scanCommonly, finishClean
    }
    private var cleanSize: String? = null
    /**
     * First SD card path found by getExtSDCardPath; it stays null when none is found, and a tap on
     * sdStorage then shows a toast instead of opening the file list.
     */
    private var sdPath: String? = null
    /**
     * Handle of the presenter scan, disposed in onDestroyView so the scan stops together with the
     * view.
     */
    private var disposable: Disposable? = null
    // 垃圾总大小
    var garbageSize = 0L
        set(value) {
            // Negative totals are clamped to 0, so the label never shows a negative size.
            field = if (value < 0) {
                0
            } else {
                value
            }
            // The formatted size is split at the comma into number and unit for the two TextViews.
            // Posting lets the setter be called off the main thread, and the labels change only
            // when the split gives exactly two parts.
            val s = getSizeString(field, 1, ",").split(",")
            BaseConstant.mainHandler.post {
                if(s.size == 2){
                    view?.findViewById<TextView>(R.id.sizeNumber)?.text =s[0]
                    view?.findViewById<TextView>(R.id.sizeUnit)?.text = s[1]
                }
            }
        }
    companion object {
        /**
         * Companion fields belong to the class, so every instance of this fragment shares them.
         */
        val listData = ArrayList<Pair<String, ArrayList<GarbageBean>>>()
        val garbageImg = MyArrayList<ImageBean>()
        /**
         * Only FileType.garbagePicture entries reach garbageImg: addData(garbagePicture, bean)
         * grows the list by one, and any other type leaves it unchanged.
         */
        fun addData(type: FileType, file: ImageBean) {
            when (type) {
                FileType.garbagePicture -> {
                    garbageImg.add(file)
                }
                else -> {}
            }
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.frag_clean3_clean
    }

    override fun createPresenter(): CleanFragment2P {
        // Reuses a presenter the base class already holds instead of creating a second one.
        return mPresenter ?: CleanFragment2P()
    }

    override fun initView() {
        // Added here and removed in onDestroyView, so each live view is registered once.
        garbageImg.listChanges.add(this)
        // Unregistration happens only in onDestroy, so a recreated view finds the fragment still
        // registered; the guard skips a second register call, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initListener()
        // scanState lives on the fragment, so a recreated view is redrawn for the current state,
        // e.g. finishClean shows the cleaned image again.
        tips(scanState)
        val sdcard = Environment.getExternalStorageDirectory()
        val path = sdcard.absolutePath
        val stat = StatFs(path)
        val size = stat.totalBytes
        val bh = stat.availableBytes
        // Used fraction of internal storage: a 64 GB total with 16 GB free gives (64 - 16) / 64 =
        // 0.75, passed as 75 to the percentage string.
        val ph = (size - bh).toFloat() / size
        view!!.findViewById<RectProgressView>(R.id.phoneProgress).progress = ph
        view!!.findViewById<TextView>(R.id.phoneProgressText).text = getString(R.string.percentage, ph * 100)
        val sds = getExtSDCardPath()
        // The SD bar and its text are filled only when a card path was found.
        if (sds.isNotEmpty()) {
            sdPath = sds[0]
            val path = sds[0]
            val stat = StatFs(path)
            val size = stat.totalBytes
            val bh = stat.availableBytes
            val sh = (size - bh).toFloat() / size

            view!!.findViewById<RectProgressView>(R.id.sdProgress).progress = sh
            view!!.findViewById<TextView>(R.id.sdProgressText).text = getString(R.string.percentage, sh * 100)
        }
    }


    override fun onResume() {
        super.onResume()

    }

    /**
     * Needs the inflated view, so it runs from initView. The clean button and the progress circle
     * both lead into scanGarbage, but the button opens the details screen once results exist.
     */
    private fun initListener() {
        view!!.findViewById<RelativeLayout>(R.id.phoneStorage).setOnClickListener {
            startActivity(Intent(context, AllFileActivity::class.java))
        }
        view!!.findViewById<RelativeLayout>(R.id.sdStorage).setOnClickListener {
            if (sdPath.isNullOrEmpty()) {
                Toast.makeText(context, R.string.notSdStorage, Toast.LENGTH_SHORT).show()
            } else {
                val intent = Intent(context, AllFileActivity::class.java)
                intent.putExtra("sd_path", sdPath)
                startActivity(intent)
            }

        }
        view!!.findViewById<ConstraintLayout>(R.id.progressAnimationBg).setOnClickListener {
            scanGarbage()
        }
        // On the "_oppo" channel only the title of the software entry changes; the tap still opens
        // SoftwareManagerActivity.
        if(BaseConstant.channel == "_oppo"){
            view!!.findViewById<TextView>(R.id.softwareTitle).setText(R.string.apkManager)
        }
        view!!.findViewById<LinearLayout>(R.id.weChat).setOnClickListener {
            val intent = Intent(context, WeChatAndQQCleanActivity::class.java)
            // The key extra picks the we_chat or qq mode of WeChatAndQQCleanActivity.
            intent.putExtra("key", "we_chat")
            startActivity(intent)
        }
        view!!.findViewById<LinearLayout>(R.id.qq).setOnClickListener {
            val intent = Intent(context, WeChatAndQQCleanActivity::class.java)
            intent.putExtra("key", "qq")
            startActivity(intent)
        }
        view!!.findViewById<LinearLayout>(R.id.shortVideo).setOnClickListener {
            startActivity(Intent(context, ShortVideoActivity::class.java))
        }
        view!!.findViewById<LinearLayout>(R.id.tzl).setOnClickListener {
            startActivity(Intent(context, NotificationCleanActivity::class.java))
        }
        view!!.findViewById<LinearLayout>(R.id.software).setOnClickListener {
            startActivity(Intent(context, SoftwareManagerActivity::class.java))

        }
        view!!.findViewById<LinearLayout>(R.id.picture).setOnClickListener {
            startActivity(Intent(context, PhotoCleanActivity::class.java))

        }
        view!!.findViewById<TextView>(R.id.clean).setOnClickListener {
            // In scanCommonly the button reads seeDetails and opens CleanDetailsActivity; in every
            // other state it acts like a tap on the progress circle.
            if(scanState== ScanState.scanCommonly){
                startActivity(Intent(context,CleanDetailsActivity::class.java))
            }else{
                scanGarbage()
            }
        }
    }

    /**
     * Runs the mount command and reads its output line by line. Only lines containing extSdCard
     * count, and the second space-separated field of such a line is kept when it names a
     * directory.
     */
    private fun getExtSDCardPath(): List<String> {
        val lResult = ArrayList<String>()
        try {
            val rt = Runtime.getRuntime()
            val process = rt.exec("mount")
            val inputStream = process.inputStream
            val isr = InputStreamReader(inputStream)
            val br = BufferedReader(isr)
            var line: String? = br.readLine()
            while (line != null) {
                if (!line.contains("extSdCard")) {
                    line = br.readLine()
                    continue
                }
                // For a line such as dev /storage/extSdCard vfat rw, arr[1] is /storage/extSdCard.
                // A line with no space throws here, and the caught exception then returns the
                // paths gathered so far.
                val arr = line.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val path = arr[1]
                val file = File(path)
                if (file.isDirectory) {
                    lResult.add(path)
                }

                line = br.readLine()
            }
            br.close()
        } catch (e: Exception) {
        }

        // Any failure to run or read the command ends the search quietly, so an empty list means
        // either no card or no usable mount output.
        return lResult
    }

    private fun scanGarbage() {
        when (scanState) {
            ScanState.noClean -> {
                // Only this branch starts the presenter scan. The state moves to runClean at once,
                // so further taps just show the scanning toast.
                disposable = mPresenter?.scanGarbage()
                scanState = ScanState.runClean

            }
            ScanState.runClean -> {
                Toast.makeText(context, R.string.scanning, Toast.LENGTH_SHORT).show()
            }
            ScanState.scanCommonly -> {
                // With results already present, a tap runs a ScanGarbageThread built with this
                // fragment on a new thread.
                Thread(ScanGarbageThread(this)).start()
            }
            ScanState.finishClean -> {
                Toast.makeText(context, R.string.veryClean, Toast.LENGTH_SHORT).show()
            }
        }
        tips(scanState)

    }

    internal var scanState = ScanState.noClean
    /**
     * Sets the visibility of the size labels and the rocket image and the text of the clean
     * button. The button is anchored under the rocket when that is shown and under sizeNumber
     * while scanning.
     */
    internal fun tips(state: ScanState) {
        // Without this check, view and getText would fail once the fragment is detached or its
        // view is gone.
        if (!isAdded || view == null)
            return
        when (state) {
            ScanState.noClean -> {
                view!!.findViewById<TextView>(R.id.sizeNumber).apply {
                    visibility = View.INVISIBLE
                }
                view!!.findViewById<TextView>(R.id.sizeUnit).apply {
                    visibility = View.INVISIBLE
                }
                view!!.findViewById<ImageView>(R.id.rocket).apply {
                    visibility = View.VISIBLE
                }
                view!!.findViewById<ImageView>(R.id.rocket).setImageResource(R.mipmap.ic_noclean)
                view!!.findViewById<TextView>(R.id.clean).apply {
                    text = getText(R.string.startClean)
                    val temp = layoutParams
                    if (temp is ConstraintLayout.LayoutParams) {
                        temp.topToBottom = view!!.findViewById<ImageView>(R.id.rocket).id
                        // The changed topToBottom takes effect only once the params are assigned
                        // back to layoutParams.
                        layoutParams = temp
                    }
                }
            }
            ScanState.runClean -> {
                view!!.findViewById<TextView>(R.id.garbageTip).apply {
                    visibility = View.VISIBLE
                }
                view!!.findViewById<TextView>(R.id.sizeNumber).apply {
                    visibility = View.VISIBLE
                }
                view!!.findViewById<TextView>(R.id.sizeUnit).apply {
                    visibility = View.VISIBLE
                }
                view!!.findViewById<ImageView>(R.id.rocket).apply {
                    visibility = View.INVISIBLE
                }
                view!!.findViewById<TextView>(R.id.clean).apply {
                    text = getText(R.string.scanning)
                    val temp = layoutParams
                    if (temp is ConstraintLayout.LayoutParams) {
                        temp.topToBottom = view!!.findViewById<TextView>(R.id.sizeNumber).id
                        layoutParams = temp
                    }
                }
            }
            ScanState.scanCommonly -> {
                // This branch leaves sizeNumber and the button anchor as the previous state set
                // them, and changes only the tip, the unit and the button text.
                view!!.findViewById<TextView>(R.id.garbageTip).apply {//可清理垃圾
                    visibility = View.VISIBLE
                }
                view!!.findViewById<TextView>(R.id.sizeUnit).apply {
                    visibility = View.VISIBLE
                }
                view!!.findViewById<TextView>(R.id.clean).apply {
                    text = getText(R.string.seeDetails)
                }
            }
            ScanState.finishClean -> {
                view!!.findViewById<TextView>(R.id.garbageTip).apply {//已清理
                    visibility = View.INVISIBLE
                }
                view!!.findViewById<TextView>(R.id.sizeNumber).apply {
                    visibility = View.INVISIBLE
                }
                view!!.findViewById<TextView>(R.id.sizeUnit).apply {
                    visibility = View.INVISIBLE
                }
                view!!.findViewById<ImageView>(R.id.rocket).apply {
                    visibility = View.VISIBLE
                }
                view!!.findViewById<ImageView>(R.id.rocket).setImageResource(R.mipmap.ic_finishclean)
                view!!.findViewById<TextView>(R.id.clean).apply {
                    text = getText(R.string.cleaned)
                    val temp = layoutParams
                    if (temp is ConstraintLayout.LayoutParams) {
                        temp.topToBottom = view!!.findViewById<ImageView>(R.id.rocket).id
                        layoutParams = temp
                    }
                }
            }
        }
    }

    /**
     * EventBus delivers this on the main thread. Every state except finishClean is ignored;
     * finishClean is stored, the view is redrawn and the collected files are cleared.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun cleanCom(state: ScanState) {
        if (state == ScanState.finishClean) {
            scanState = ScanState.finishClean
            tips(scanState)
            listGarbageFile.clear()
        }

    }

    override fun onDestroyView() {
        disposable?.dispose()
        // The scan is cancelled, so a new view starts from noClean and can scan again.
        if (scanState == ScanState.runClean) scanState = ScanState.noClean
        garbageImg.listChanges.remove(this)
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    internal val listGarbageFile = ArrayList<File>()
    /**
     * Posts to the main handler, so a scan thread can report the end of a scan. A garbageSize of 0
     * also shows the veryClean toast.
     */
    fun complete() {
        BaseConstant.mainHandler.post {
            scanState = ScanState.scanCommonly
            tips(scanState)
            cleanSize = getSizeString(garbageSize)
            if (garbageSize == 0L) {
                Toast.makeText(context, R.string.veryClean, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Touches the view without posting. A view destroyed while the scan runs is skipped.
     */
    fun onScanProgress(scale: Float) {
        // 扫描进度更新
        view?.findViewById<CircleProgressView>(R.id.progressAnimation)?.apply {
            progress = scale
        }
    }

    /**
     * Files gathered here stay until a finishClean event clears them in cleanCom.
     */
    fun addGarbageFile(file: File) {
        listGarbageFile.add(file)
    }

    override fun onGroupItemCheck(status: Int, groupItemId: Int, selectedNum: Int, isChildOfChecked: Boolean) {
        super.onGroupItemCheck(status, groupItemId, selectedNum, isChildOfChecked)
    }

    override fun onGroupItemCheck(status: Int, fileTypeKey: FileTypeKey, topId: Int, isCheck: Boolean) {
        super.onGroupItemCheck(status, fileTypeKey, topId, isCheck)
    }

    override fun onGroupTitleCheck(topId: Int, isCheck: Boolean) {
        super.onGroupTitleCheck(topId, isCheck)
    }

    override fun onMyClick(view: View, t: TitleBean) {
        super.onMyClick(view, t)
    }

    override fun onMyClick(view: View) {
        super.onMyClick(view)
    }

    override fun onCheckItem(t: TitleBean, isCheck: Boolean) {
        super.onCheckItem(t, isCheck)
    }

    override fun onCheckItemPos(position: Int, isCheck: Boolean) {
        super.onCheckItemPos(position, isCheck)
    }

    /**
     * The callbacks from here on belong to MyArrayList.ListChange, for which initView registered
     * this fragment on garbageImg; super<ListChange> selects that interface's default body.
     */
    override fun onChange() {
        super<ListChange>.onChange()
    }

    override fun onAdd(element: ImageBean) {
        super.onAdd(element)
    }

    override fun onAddAll(elements: Collection<ImageBean>) {
        super<ListChange>.onAddAll(elements)
    }

    override fun onRemove(element: ImageBean) {
        super<ListChange>.onRemove(element)
    }

    override fun onRemoveAll(elements: Collection<ImageBean>) {
        super<ListChange>.onRemoveAll(elements)
    }

    override fun onComplete() {
        super<ListChange>.onComplete()
    }

    override fun onClear() {
        super<ListChange>.onClear()
    }

    override fun onSizeSmall() {
        super<ListChange>.onSizeSmall()
    }
}
