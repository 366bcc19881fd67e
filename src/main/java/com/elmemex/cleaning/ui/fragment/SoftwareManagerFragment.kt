/*
 * Lists either installed apps (flag APP) or APK files found on storage (flag APK) in a
 * RecyclerView, and uninstalls or deletes the rows the user checks. In APP mode the presenter's
 * load feeds onNext. In APK mode FileManager fills the shared apkList through addData, then calls
 * onNextFile for each file and onComplete at the end, and these sort rows under an installed and a
 * not-installed title. Checking rows fills unInstallStack or deleteStack, which drive the clean
 * bar. The clean button runs unInstall or deleteFile on a new thread, and both hand their list
 * edits back to the main thread through handler.
 */
package com.elmemex.cleaning.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.Toast
import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BaseMvpFragment
import com.elmemex.cleaning.R
import com.elmemex.cleaning.adapter.ItemOnClick
import com.elmemex.cleaning.adapter.SoftwareAdapter
import com.elmemex.cleaning.bean.AppBean
import com.elmemex.cleaning.bean.FileTypeKey
import com.elmemex.cleaning.bean.TitleBean_Group
import com.elmemex.cleaning.file.FileManager
import com.elmemex.cleaning.file.FileType
import com.elmemex.cleaning.file.NextFileCallback
import com.elmemex.cleaning.presenter.SoftwareManagerFragP
import com.elmemex.cleaning.utils.isInstallApp
import com.elmemex.cleaning.utils.toAppOpenFile
import com.elmemex.cleaning.utils.toUninstall
import com.elmemex.cleaning.view.spinner.MySpinner
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.Stack

/**
 * Implements ItemOnClick for row and title taps and checks, and NextFileCallback so that
 * FileManager can push APK scan results into the list.
 */
@Suppress("MemberVisibilityCanBePrivate")
class SoftwareManagerFragment : BaseMvpFragment<SoftwareManagerFragment, SoftwareManagerFragP>(),
        ItemOnClick<Any>, NextFileCallback {
    /**
     * APK_A and APK_U are group ids carried by the two title rows, not page flags. APK_A shares
     * the value 1 with APK, so the two sets of constants must not be mixed.
     */
    companion object {
        const val SOFTWARE_KEY = "software_key"
        const val APP = 0
        const val APK = 1
        const val APK_U = -1
        const val APK_A = 1
        private var isComplete = false
        /**
         * Only apk results are kept. onNextFile reads the last element of apkList, so this must
         * run before that callback fires.
         */
        fun addData(type: FileType, file: AppBean) {
            when (type) {
                FileType.apk -> apkList.add(file)
                else -> {}
            }
        }

        /**
         * Lives in the companion, so it outlives any fragment and is shared by every instance; the
         * pruning done in onViewCreated changes it for later instances too.
         */
        private val apkList =  ArrayList<AppBean>()
    }

    // Polled by unInstall() on its own thread, so its writes must reach it.
    @Volatile
    private var isForeground: Boolean = false
    private var adapter: SoftwareAdapter? = null

    /**
     * Rows shown by the adapter: AppBean items, plus TitleBean_Group rows in APK mode. The adapter
     * is built on this same object, so it must only be changed on the main thread.
     */
    private var list = ArrayList<Any>()
    /**
     * Read from the arguments in onCreate; it stays null when there are no arguments, and then no
     * mode branch runs.
     */
    internal var flag: Int? = null

    /**
     * Labels for the APP popup before Android O; its size, 2, also bounds the position check in
     * both popups.
     */
    private val spinnerData: List<String> by lazy {
        listOf(R.string.appSize, R.string.useStorage).map { resources.getString(it) }
    }

    /**
     * Labels used by the APK popup, and by the APP popup on Android O and later.
     */
    private val spinnerData2: List<String> by lazy {
        listOf(R.string.sizeUnOrder, R.string.sizeOrder).map { resources.getString(it) }
    }

    /**
     * Built on the first popup request and reused afterwards, so its click handler is fixed by the
     * mode of that first call.
     */
    private var spinner: MySpinner? = null

    override fun getLayoutId() = R.layout.frag_software_clean
    override fun createPresenter() = SoftwareManagerFragP()

    private val notifyDataSetChanged = Stack<() -> Unit>()
    /**
     * Debounces refreshes, with the stack serving as a one-slot pending flag. While a refresh is
     * queued the stack holds one entry and further calls are dropped. Calls at 0 ms and 50 ms
     * therefore give a single adapter refresh at 100 ms, while a call at 120 ms queues a new one.
     */
    internal fun notifyDataSetChanged() {
        //防止多次调用
        if (notifyDataSetChanged.empty()) {
            notifyDataSetChanged.push { adapter?.notifyDataSetChanged() }
            BaseConstant.mainHandler.postDelayed(
                    {
                        // Popping empties the stack before the refresh runs, so the next call can
                        // queue again.
                        val method = notifyDataSetChanged.pop()
                        method()
                    },
                    100
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getInt returns 0 for a missing key, so arguments that lack the key open the APP page.
        flag = arguments?.getInt(SOFTWARE_KEY)
        // Registers for onNextFile and onComplete; onDestroy undoes this.
        FileManager.addCallBack(this)

        // The ids let onGroupTitleCheck tell which group a tapped title belongs to.
        titleBeanInstall.title = getString(R.string.alreadyInstalled)
        titleBeanInstall.id = APK_A
        titleBeanUnInstall.title = resources.getString(R.string.NotInstalled)
        titleBeanUnInstall.id = APK_U
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingDialog?.setTitleText(R.string.loading)
        when (flag) {
            // The returned subscription is disposed in onDestroy.
            APP -> disposable = mPresenter?.loadData()
            APK -> {
                // While the scan still runs, rows arrive later through onNextFile and onComplete,
                // and both of these dismiss the dialog.
                if (!FileManager.isComplete()) {
                    loadingDialog?.show()
                } else {
                    // The index only advances when a file is kept, because a removal shifts the
                    // next element into slot i.
                    var i = 0
                    while (apkList.size > i) {
                        val aa = apkList[i]
                        if (!File(aa.absolutePath).exists()) {
                            apkList.remove(aa)
                        } else {
                            i++
                        }
                    }
                    val toList = apkList.toList()
                    // Each installed file is inserted at index 1, just under its title, so
                    // installed files appear in reverse scan order; other files are appended after
                    // the not-installed title. For apkList [i1, u1, i2] the rows become [T_A, i2,
                    // i1, T_U, u1].
                    for (aa in toList) {
                        if (aa.isInstall) {
                            if (!list.contains(titleBeanInstall)) {
                                // Counts are taken from the whole snapshot at once, because
                                // onCheckItem compares the number of checked rows against them.
                                titleBeanInstall.itemCount = toList.filter { it.isInstall }.count()
                                list.add(0, titleBeanInstall)
                            }
                            list.add(1, aa)
                        } else {
                            if (!list.contains(titleBeanUnInstall)) {
                                titleBeanUnInstall.itemCount = toList.filter { !it.isInstall }.count()
                                list.add(titleBeanUnInstall)
                            }
                            list.add(aa)
                        }
                    }
                }
            }
        }

        view.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            layoutManager = LinearLayoutManager(context)
        }
        // The adapter keeps the fragment's list, so later edits to list show up after a notify
        // call.
        adapter = SoftwareAdapter(context!!, list)
        adapter?.itemOnClick = this

        view.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            adapter = this@SoftwareManagerFragment.adapter
        }

        initClick()
    }

    private fun initClick() {
        // Runs the work off the main thread, because unInstall blocks while it waits for the user
        // to come back from each uninstall screen.
        view!!.findViewById<Button>(R.id.buttonClean).setOnClickListener {
            Thread(
                    Runnable {
                        when (flag) {
                            APP -> unInstall()
                            APK -> {
                                deleteFile()
                                // This post is queued behind the row edits that deleteFile posted,
                                // so the refresh sees them.
                                handler.post(Runnable { notifyDataSetChanged() })
                            }
                        }
                    }
            ).start()
        }
    }

    /**
     * f names the page the popup was opened for; a page whose flag differs ignores the request.
     */
    fun onClickPopupWindow(view: View, f: Int) {
        if (!isAdded) return
        //判断当前激活的fragment
        if (flag == f)
            when (flag) {
                APP -> {
                    if (spinner == null) {
                        // On Android O and later, both choices of the APP popup sort by size with
                        // orderCode 0: position 0 sorts descending, and position 1 sorts ascending
                        // through isOrder. Before O, the position is passed straight as orderCode,
                        // so 0 sorts descending and 1 sorts ascending.
                        spinner = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            MySpinner(context, view, spinnerData2)
                        } else {
                            MySpinner(context, view, spinnerData)
                        }
                        spinner?.setOnMyClickItem(object : MySpinner.OnMyClickItem {
                            override fun onClickItenData(pos: Int) {
                                if (pos in 0 until spinnerData.size)
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        when (pos) {
                                            0 -> order(0)
                                            1 -> order(0, true)
                                        }
                                    } else {
                                        order(pos)
                                    }
                            }
                        })
                    }
                    spinner?.showPopupWindow()
                }
                APK -> {
                    if (spinner == null) {
                        spinner = MySpinner(context, view, spinnerData2)
                        spinner?.setOnMyClickItem(object : MySpinner.OnMyClickItem {
                            override fun onClickItenData(pos: Int) {
                                // Sorting is done per group, so no row crosses its title. The list
                                // is then rebuilt as the installed title and its rows, followed by
                                // the not-installed title and its rows, leaving out any group with
                                // no rows.
                                if (pos in 0 until spinnerData.size) {
                                    //如果有还未安装和和已安装
                                    val aa = list.filterTo(ArrayList<Any>()) {
                                        it is AppBean && it.isInstall
                                    }
                                    if (aa.size > 1) {
                                        aa.sortBy {
                                            if (it is AppBean)
                                                // Position 0 negates the size key to put the largest
                                                // first: sizes 5 and 9 give keys -5 and -9, so 9
                                                // comes first. Other positions sort smallest first.
                                                it.fileSize.times(if (pos == 0) -1 else 1)
                                            else Long.MIN_VALUE
                                        }
                                    }
                                    val bb = list.filterTo(ArrayList<Any>()) {
                                        it is AppBean && !it.isInstall
                                    }
                                    if (bb.size > 1) {
                                        bb.sortBy {
                                            if (it is AppBean)
                                                it.fileSize.times(if (pos == 0) -1 else 1)
                                            else Long.MIN_VALUE
                                        }
                                    }
                                    // Titles are re-added only for groups that have rows; their
                                    // itemCount is left unchanged.
                                    list.clear()
                                    if (aa.isNotEmpty()) {

                                        list.add(titleBeanInstall)
                                        list.addAll(aa)
                                    }
                                    if (bb.isNotEmpty()) {
                                        list.add(titleBeanUnInstall)
                                        list.addAll(bb)
                                    }
                                    notifyDataSetChanged()
                                }
                            }
                        })
                    }
                    spinner?.showPopupWindow()
                }
            }
    }

    override fun onResume() {
        super.onResume()
        // Lets the unInstall loop, which waits on this flag, launch its next request.
        isForeground = true
        // A bean here means unInstall sent the user to an uninstall screen; the package is queried
        // again now that the user is back, to learn whether it went away.
        runUnInstallApp?.also { appBean ->
            val appId = appBean.packageName ?: ""
            val context = context!!
            if (!isInstallApp(appId, context)) {
                list.remove(appBean)
                notifyDataSetChanged()
            } else {
                Toast.makeText(getContext(), R.string.uninstallFail, Toast.LENGTH_SHORT).show()
            }
            // Clearing the bean lets the waiting unInstall loop start the next package.
            runUnInstallApp = null
        }
    }

    private fun order(orderCode: Int, isOrder: Boolean = false) {
        // Only the APP page is sorted, and only when every row is an AppBean; in any other case
        // only the refresh runs.
        if (flag != APP) return
        if (list.all { it is AppBean }) {
            if (list.size > 1) {//列表大于1才需要排序
                list.sortBy {
                    if (it is AppBean)
                        // The key is negated when orderCode is 0 and isOrder is false, giving the
                        // largest first; orderCode 1 or isOrder gives the smallest first.
                        it.fileSize.times(if (orderCode == 0 && !isOrder) -1 else 1)
                    else Long.MIN_VALUE
                }
            }
        }
        notifyDataSetChanged()
    }

    override fun onMyClick(view: View, appBean: Any) {
        if (appBean !is AppBean) return
        when (flag) {
            APP -> {
                // Everything from the first colon on is cut off and stored back into the bean, so
                // a name such as pkg:proc opens the details of pkg.
                if (appBean.packageName?.contains(":") == true) {
                    appBean.packageName = appBean.packageName?.substringBefore(":")
                }
                val packageName = appBean.packageName
                if (!packageName.isNullOrEmpty()) {
                    toAppManage(packageName)
                }
            }
            APK -> {
                // On the APK page a tap hands the file itself to toAppOpenFile.
                toAppOpenFile(this, File(appBean.absolutePath))
            }
        }
    }

    override fun onCheckItem(t: Any, isCheck: Boolean) {
        super.onCheckItem(t, isCheck)
        if (t !is AppBean) return
        setUnInstallOrDeleteStack(t, isCheck)
        setUnInstallOrDeleteVisible()
        // The title follows its group only when every row in the group has the same state. With
        // itemCount 3, checking the third row checks the title, while unchecking one of three
        // checked rows leaves the title as it is.
        if (t.isInstall) {
            val count = list.count { it is AppBean && it.isInstall && it.isCheck == isCheck }
            if (count == titleBeanInstall.itemCount) {
                titleBeanInstall.isCheck = isCheck
                notifyDataSetChanged()
            }
        } else {
            val count = list.count { it is AppBean && !it.isInstall && it.isCheck == isCheck }
            if (count == titleBeanUnInstall.itemCount) {
                titleBeanUnInstall.isCheck = isCheck
                notifyDataSetChanged()
            }
        }
    }

    private val titleBeanInstall = TitleBean_Group()
    private val titleBeanUnInstall = TitleBean_Group()
    /**
     * Title ids come from onCreate; any other id is ignored.
     */
    override fun onGroupTitleCheck(group: Int, isCheck: Boolean) {
        if (group == APK_A)
            allChoose(APK_A, isCheck)
        else if (group == APK_U)
            allChoose(APK_U, isCheck)
    }

    /**
     * who 0 selects every row and every title. APK_A and APK_U touch only the rows of one group
     * and leave the titles as they are.
     */
    private fun allChoose(who: Int = 0, isCheck: Boolean) {
        when (who) {
            APK_A -> list.forEach {
                when (it) {
                    is AppBean -> {
                        if (it.isInstall) {
                            it.isCheck = isCheck
                            setUnInstallOrDeleteStack(it, isCheck)
                            setUnInstallOrDeleteVisible()
                        }
                    }
                }
            }
            APK_U -> list.forEach {
                when (it) {
                    is AppBean -> {
                        if (!it.isInstall) {
                            it.isCheck = isCheck
                            setUnInstallOrDeleteStack(it, isCheck)
                            setUnInstallOrDeleteVisible()
                        }
                    }
                }
            }
            0 -> list.forEach {
                when (it) {
                    is AppBean -> {
                        it.isCheck = isCheck
                        setUnInstallOrDeleteStack(it, isCheck)
                        setUnInstallOrDeleteVisible()
                    }
                    is TitleBean_Group -> it.isCheck = isCheck
                }
            }
        }

        // Refreshes at once instead of going through the debounced call.
        adapter?.notifyDataSetChanged()
    }

    /**
     * The two sets hold the checked beans of the APP page and the APK page, picked by flag; adding
     * a bean that is already present leaves the set as it is.
     */
    private val unInstallStack by lazy {
        HashSet<AppBean>()
    }

    private val deleteStack by lazy {
        HashSet<AppBean>()
    }

    /**
     * Any other flag leaves both sets untouched.
     */
    private fun setUnInstallOrDeleteStack(appBean: AppBean, isAdd: Boolean) {
        when (flag) {
            APP -> if (isAdd) {
                unInstallStack.add(appBean)
            } else {
                unInstallStack.remove(appBean)
            }
            APK -> if (isAdd) {
                deleteStack.add(appBean)
            } else {
                deleteStack.remove(appBean)
            }
        }
    }

    /**
     * 设置顶部清理按钮的显示与否
     */
    private fun setUnInstallOrDeleteVisible() {
        // Reads view!!, so it must run on the main thread while the view exists; the background
        // workers post it through handler.
        when (flag) {
            APP -> {
                if (unInstallStack.size == 0) {
                    view!!.findViewById<RelativeLayout>(R.id.relative).visibility = View.GONE
                } else view!!.findViewById<RelativeLayout>(R.id.relative).visibility = View.VISIBLE
                view!!.findViewById<Button>(R.id.buttonClean).text = String.format(
                        resources.getString(R.string.uninstallCount),
                        unInstallStack.size.toString())
            }
            APK -> {
                if (deleteStack.size == 0) {
                    view!!.findViewById<RelativeLayout>(R.id.relative).visibility = View.GONE
                } else view!!.findViewById<RelativeLayout>(R.id.relative).visibility = View.VISIBLE
                view!!.findViewById<Button>(R.id.buttonClean).text = String.format(
                        resources.getString(R.string.deleteCount),
                        deleteStack.size.toString())
            }
        }
    }

    private fun toAppManage(appId: String) {
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // From Gingerbread on, the settings details screen is opened with a package: URI. Older
        // systems get the settings component by class name, with the package passed as an extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", appId, null)
        } else {
            intent.action = Intent.ACTION_VIEW
            intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails")
            intent.putExtra("com.android.settings.ApplicationPkgName", appId)
        }
        startActivity(intent)
    }

    private val handler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * Set by unInstall on its worker thread and cleared by onResume on the main thread.
     */
    @Volatile
    private var runUnInstallApp: AppBean? = null

    /**
     * Uninstalls the checked apps one at a time on the clean-button thread. Each pass waits while
     * the fragment is in the background or while onResume has not yet settled a previous request.
     * It then takes one bean, starts its uninstall, and marks the fragment as not in the
     * foreground, so the next pass waits until the user returns.
     */
    internal fun unInstall() {
        do {
            //说明应用不在前台，不执行删除
            if (!isForeground) continue
            //上一次的卸载没结束
            if (runUnInstallApp != null) continue

            // first() throws on an empty set, and that case is turned into null.
            val found = try {
                unInstallStack.first()
            } catch (e: Exception) {
                null
            }
            found.also {
                if (it != null) {
                    unInstallStack.remove(it)
                    runUnInstallApp = it
                    val context = context
                    val packageName = it.packageName
                    if (context != null && packageName != null) {
                        toUninstall(context, packageName)
                        it.isCheck = false
                    }

                    //跳到卸载程序，暂停执行删除
                    isForeground = false
                    Thread.sleep(10)
                }
            }
        } while (unInstallStack.isNotEmpty())

        // Runs on the main thread once the last request has been started, refreshing the rows and
        // the clean bar.
        handler.post(
                Runnable {
                    notifyDataSetChanged()
                    setUnInstallOrDeleteVisible()
                }
        )
    }

    /**
     * Deletes each checked APK file on the calling background thread. A file whose delete fails is
     * still taken out of the set, but it keeps its row.
     */
    internal fun deleteFile() {
        while (deleteStack.isNotEmpty()) {
            val next = deleteStack.first()
            deleteStack.remove(next)
            // The rows are edited on the main thread, where the list is read.
            if (File(next.absolutePath).delete()) handler.post {
                // index ends at the last row equal to the deleted bean, or stays -1 if there is
                // none, and in that case nothing more is done.
                var index = -1
                list.forEachIndexed { i, appBean ->
                    if (appBean == next) {
                        index = i
                    }
                }
                if (list.remove(next)) {
                    // After the removal, index points at the row just above the deleted one, which
                    // is its title when it was first in its group.
                    index--
                }
                //删除已空分组的标题
                if (index >= 0) {
                    // If that row and the next are both titles, the group above lost its last item
                    // and its title is removed. For example, deleting a1 from [T_A, a1, T_U, u1]
                    // leaves [T_A, T_U, u1], and T_A is dropped. A title left last is dropped too.
                    if (list.size > index + 1) {
                        if (list[index] !is AppBean) {
                            if (list[index + 1] !is AppBean) {
                                list.remove(list[index])
                            }
                        }
                    } else if (list[index] !is AppBean) {
                        list.removeAt(index)
                    }
                }
            }
        }

        // The adapter hears of the removed rows before the bar is hidden, whose layout pass would
        // otherwise meet the changed list.
        handler.post(Runnable { adapter?.notifyDataSetChanged(); setUnInstallOrDeleteVisible() })
    }

    /**
     * These overrides only call through to the interface defaults.
     */
    override fun onCheckItemPos(position: Int, isCheck: Boolean) {
        super.onCheckItemPos(position, isCheck)
    }

    override fun onGroupItemCheck(position: Int, fileTypeKey: FileTypeKey, adapPos: Int, isCheck: Boolean) {
        super.onGroupItemCheck(position, fileTypeKey, adapPos, isCheck)
    }

    override fun onGroupItemCheck(position: Int, adapPos: Int, isCheck: Boolean) {
        super.onGroupItemCheck(position, adapPos, isCheck)
    }

    override fun onMyClick(view: View) {
        super.onMyClick(view)
    }

    /**
     * Receives one loaded app for the APP page; the APK page ignores it. The loading dialog closes
     * on the first bean whose isApp is true, and each bean is appended with a single-row insert
     * notification.
     */
    fun onNext(appBean: AppBean) {
        if (!isAdded) return
        if (flag == APK) {
            return
        } else {
            if (appBean.isApp == true) {
                loadingDialog?.dismiss()
            }
            list.add(appBean)
            adapter?.notifyItemInserted(list.size - 1)
        }
    }

    /**
     * Sets the companion isComplete, which all instances share, and closes the loading dialog.
     */
    fun onAppsLoaded(){
        if (!isAdded) return
        isComplete=true
        loadingDialog?.dismiss()
    }

    /**
     * Adds the APK just appended to apkList. Installed files go to index 1 under a title kept at
     * index 0, and other files go to the end under the not-installed title. The title row is
     * redrawn after each add so that it shows its new itemCount.
     */
    override fun onNextFile(type: FileType) {
        if (type != FileType.apk) return
        if (!isAdded) return
        if (flag == APK) {
            if (loadingDialog?.isShowing == true) loadingDialog?.dismiss()
            val aa = apkList.last()
            if (aa.isInstall) {
                if (!list.contains(titleBeanInstall)) {
                    list.add(0, titleBeanInstall)
                    adapter?.notifyItemInserted(0)
                }
                if (!list.contains(aa)) {
                    // The count grows only when the row is new, so a repeated callback for the
                    // same bean leaves it alone.
                    titleBeanInstall.itemCount = titleBeanInstall.itemCount + 1
                    list.add(1, aa)
                    adapter?.notifyItemInserted(1)
                }
                adapter?.notifyItemChanged(list.indexOf(titleBeanInstall))
            } else {
                if (!list.contains(titleBeanUnInstall)) {
                    list.add(titleBeanUnInstall)
                    adapter?.notifyItemInserted(list.size - 1)
                }
                if (!list.contains(aa)) {
                    titleBeanUnInstall.itemCount = titleBeanUnInstall.itemCount + 1
                    list.add(aa)
                    adapter?.notifyItemInserted(list.size - 1)
                }
                adapter?.notifyItemChanged(list.indexOf(titleBeanUnInstall))
            }
        }
    }

    /**
     * Merges every APK in the apkList snapshot that is not yet a row, placing each as onNextFile
     * does. It then resets both title counts from the snapshot and redraws both titles.
     */
    override fun onComplete() {
        if (!isAdded) return
        if (flag == APK) {
            if (isAdded)
                if (flag == APK) {
                    loadingDialog?.dismiss()
                }
            val toList = apkList.toList()
            for (aa in toList) {
                if (aa.isInstall) {
                    if (!list.contains(titleBeanInstall)) {
                        titleBeanInstall.itemCount = toList.filter { it.isInstall }.count()
                        list.add(0, titleBeanInstall)
                        adapter?.notifyItemInserted(0)
                    }
                    if (!list.contains(aa)) {
                        list.add(1, aa)
                        adapter?.notifyItemInserted(1)
                    }
                } else {
                    if (!list.contains(titleBeanUnInstall)) {
                        titleBeanInstall.itemCount = toList.filter { it.isInstall }.count()
                        list.add(titleBeanUnInstall)
                        adapter?.notifyItemInserted(list.size - 1)
                    }
                    if (!list.contains(aa)) {
                        list.add(aa)
                        adapter?.notifyItemInserted(list.size - 1)
                    }
                }
            }
            // These counts replace any that were set while merging.
            titleBeanInstall.itemCount = toList.filter { it.isInstall }.count()
            titleBeanUnInstall.itemCount = toList.filter { !it.isInstall }.count()
            adapter?.notifyItemChanged(list.indexOf(titleBeanUnInstall))
            adapter?.notifyItemChanged(list.indexOf(titleBeanInstall))
        }
    }

    /**
     * Debounced refresh for callers outside the fragment; it is skipped once the fragment is
     * detached.
     */
    fun upUI(){
        if (!isAdded) return
        notifyDataSetChanged()
    }

    /**
     * Holds the APP page's load subscription, set in onViewCreated.
     */
    private var disposable : Disposable? = null
    override fun onDestroy() {
        // Stops the load and unregisters the FileManager callback that onCreate added.
        disposable?.dispose()
        FileManager.removeCallBack(this)
        super.onDestroy()
    }
}
