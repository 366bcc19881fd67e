/*
 * Shows recently modified files in a six-column grid, grouped by day and then by file type. The
 * presenter's stream feeds onNext, which builds lists whose first element is a title and the rest
 * files, and asks for a coalesced refresh. Checks come back through onGroupItemCheck, which sets
 * flags, puts the list into cleanSet and updates the clean button. The button hands cleanSet to
 * CleanThread.
 */
package com.elmemex.cleaning.ui.activity

import androidx.recyclerview.widget.GridLayoutManager
import android.view.View
import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BaseMvpActivity
import com.elmemex.cleaning.R
import com.elmemex.cleaning.adapter.ItemOnClick
import com.elmemex.cleaning.adapter.LatelyAdapter
import com.elmemex.cleaning.bean.FileBean
import com.elmemex.cleaning.bean.FileType
import com.elmemex.cleaning.bean.FileTypeKey
import com.elmemex.cleaning.bean.TitleBean_Group
import com.elmemex.cleaning.presenter.ScanP
import com.elmemex.cleaning.utils.getTimeTip
import com.elmemex.cleaning.utils.toAppOpenFile
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.act_latela_claen.*
import java.io.File
import java.util.Collections
import java.util.IdentityHashMap
import java.util.Stack

class LatelyActivity : BaseMvpActivity<LatelyActivity, ScanP>(), ItemOnClick<Any> {

    private var disposable: Disposable? = null

    private var adapter: LatelyAdapter? = null
    var isComplete = false

    /**
     * Day to file type key to list; index 0 of each list is the TitleBean_Group and later items
     * are files. The adapter is built over this same map.
     */
    private val mapData= hashMapOf<Int, HashMap<FileTypeKey, ArrayList<Any>>>()
    // Lists change while checked, so they are kept by identity, not by content.
    var cleanSet: MutableSet<ArrayList<Any>> = Collections.newSetFromMap(IdentityHashMap())

    override fun getLayoutId(): Int = R.layout.act_latela_claen

    override fun createPresenter() = ScanP.getSingle()

    /**
     * Non-empty means a refresh is already scheduled.
     */
    private val pendingRefresh = Stack<()->Unit>()

    // Coalesces refresh requests into a single adapter update 100 ms later
    fun notifyDataSetChanged(){
        // Calls during the 100 ms wait are dropped because the pending refresh covers them.
        // Popping in the delayed action empties the stack, so the next call schedules anew. For
        // example, 40 onNext calls within 100 ms give one adapter refresh.
        if(pendingRefresh.empty()){
            pendingRefresh.push {
                adapter?.notifyDataSetChanged()
            }
            BaseConstant.mainHandler.postDelayed({
                pendingRefresh.pop().invoke()
            },100)
        }
    }

    override fun getStatusBarColor() = R.color.transparent

    override fun initView() {
        super.initView()
        adapter = LatelyAdapter(this, mapData)
        adapter?.itemOnClick = this
        recyclerView.layoutManager = GridLayoutManager(this, 6)
        recyclerView.adapter = adapter
        barTitle.setText(R.string.latelyFile)
        initClick()
    }

    private fun initClick() {
        barBack.setOnClickListener {
            finish()
        }

        clean.setOnClickListener {
            // Deletion runs off the main thread, and CleanThread posts its UI updates back through
            // the main handler.
            Thread(CleanThread(this)).start()
        }
    }

    override fun initData() {
        super.initData()

        // The Disposable is kept so onComplete and onDestroy can stop the stream.
        disposable = mPresenter.requestData()
    }

    private fun createTitle(fileType: FileType, lastModified:Long):TitleBean_Group{
        val titleBean_group = TitleBean_Group()
        titleBean_group.describe = getTimeTip(lastModified)
        // Used as an expression, this when must cover every FileType, so a new type needs a string
        // resource here.
        titleBean_group.title = resources.getString(when(fileType){
            FileType.picScreenshots -> R.string.screenshot
            FileType.picAlbum -> R.string.PhotosAlbums
            FileType.picQQ -> R.string.QQSavedPictures
            FileType.picWe -> R.string.WeChatSavedPictures
            FileType.picDown -> R.string.PicturesDownloaded
            FileType.videoAlbum -> R.string.VideoAlbum
            FileType.videoQQ -> R.string.QQSavedVideo
            FileType.videoWe -> R.string.WeChatSavedVideo
            FileType.videoDown -> R.string.downVideo
            FileType.musicQQ -> R.string.qqSaveMusic
            FileType.musicWe -> R.string.weChatSaveMusic
            FileType.musicDown -> R.string.downMusic
            FileType.apkQQ -> R.string.qqSaveApk
            FileType.apkWe -> R.string.weChatSaveApk
            FileType.apkDown -> R.string.downApk
            FileType.fileQQ -> R.string.qqSaveFile
            FileType.fileWe -> R.string.weChatSaveFile
            FileType.fileDown -> R.string.downFile
        })
        return titleBean_group
    }

    fun onNext(day:Int, fileType: FileType, file: Any, lastModified:Long){
        var map = mapData[day]
        if(map == null){
            map = hashMapOf()
            mapData[day] = map
        }
        var key:FileTypeKey? = null
        // Keys are matched by fileType alone, so each day holds at most one list per type.
        for(t in map.keys){
            if(t.fileType == fileType){
                key = t
                break
            }
        }
        if(key == null){
            val key = FileTypeKey()
            key.fileType = fileType
            key.lastModified = lastModified
            map[key] = arrayListOf<Any>().apply {
                add(createTitle(fileType, lastModified))
                add(file)
            }
        }else{
            val list = map[key]
            // A list left empty, for instance after cleaning removed its title and files, is
            // rebuilt with a fresh title.
            if(list == null || list.isEmpty()){
                map[key] = arrayListOf<Any>().apply {
                    add(createTitle(fileType, lastModified))
                    add(file)
                }
            }else{
                // Keeps the newest time on the key and in the title text. For example, files at
                // 100 then 200 move it to 200, and a later 150 leaves it.
                if(key.lastModified < lastModified){
                    key.lastModified = lastModified
                    val o = list[0]
                    if(o is TitleBean_Group) o.describe = getTimeTip(lastModified)
                }
                list.add(file)
            }
        }
        notifyDataSetChanged()
    }

    fun onComplete(){
        isComplete = true
        disposable?.dispose()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    override fun onMyClick(view: View, t: Any) {
        super.onMyClick(view,t)
        when(t){
            is FileBean -> toAppOpenFile(File(t.absolutePath))
        }
    }

    override fun onGroupItemCheck(day: Int, fileTypeKey: FileTypeKey, position: Int, isCheck: Boolean) {
        super.onGroupItemCheck(day, fileTypeKey, position, isCheck)
        val datas = mapData[day]?.get(fileTypeKey)
        // An unknown day or key, or an empty list, is ignored.
        if(datas != null && datas.isNotEmpty()){
            addAndRemove(isCheck, position, datas)
        }
    }

    /**
     * Position 0 is the title and sets every file in the group; any other position toggles one
     * file and then recomputes the title. A list enters cleanSet only when something is checked.
     */
    private fun addAndRemove(isCheck: Boolean, position: Int, datas: java.util.ArrayList<Any>) {
        if (position == 0) {
            (datas[position] as? TitleBean_Group)?.isCheck = isCheck
            for (i in 1 until datas.size) {
                val o = datas[i]
                if (o is FileBean) {
                    o.isCheck = isCheck
                    if (isCheck) {
                        cleanSet.add(datas)
                    }
                }
            }
        } else {
            val item = datas[position]
            if (item is FileBean) {
                item.isCheck = isCheck
                if (isCheck) {
                    cleanSet.add(datas)
                }
            }
            // The title ends checked only when every file is now checked. With a title and three
            // files, checking the last unchecked one sets it true, and unchecking any one sets it
            // false.
            var equalSelect = true
            for (data in datas) {
                if (data is TitleBean_Group) {
                    continue
                }
                if (data is FileBean && data.isCheck == isCheck) {
                    continue
                }
                equalSelect = false
                break
            }
            if (equalSelect) {
                (datas[0] as? TitleBean_Group)?.isCheck = isCheck
            } else {
                (datas[0] as? TitleBean_Group)?.isCheck = false
            }
        }
        notifyDataSetChanged()
        upText();
    }

    var count = 0
    /**
     * Sums checked files across the cleanSet lists; identity-based membership means a list is
     * counted once, however often it was added.
     */
    fun upText(){
        count = 0
        for(l in cleanSet){
            count += l.count { it is FileBean && it.isCheck }
        }
        // When no file is checked, the bottom bar is hidden; otherwise the count fills the
        // button's format string.
        if(count == 0){
            bottomButton.visibility = View.GONE
        }else{
            bottomButton.visibility = View.VISIBLE
            clean.text = String.format(resources.getString(R.string.cleanFielTip), count.toString())
        }
    }

    override fun isStatusBarDarkFont() = true
}
