/*
 * Scans storage for junk files on an RxJava background thread and sorts them into three categories
 * held in CleanFragment2.listData: cache or log files grouped by package, general garbage, and ad
 * garbage grouped by title. scanGarbage walks three path tables in order and emits each file
 * found. It also updates two captured flags that say which entry is being scanned. The filter step
 * runs on the emitting thread, so it reads the flags for the file's own entry, and the subscriber
 * hands each file to the view on the main thread.
 */
package com.elmemex.cleaning.presenter

import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BasePresenter
import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.GarbageBean
import com.elmemex.cleaning.ui.fragment.CleanFragment2
import com.elmemex.cleaning.utils.Constant
import com.elmemex.cleaning.utils.getAppPath
import com.elmemex.cleaning.utils.getDirFileSize
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File

class CleanFragment2P : BasePresenter<CleanFragment2>() {
    /**
     * Running byte total of the emitted files, reset at each scan start and mirrored into the view
     * through setSizes.
     */
    private var sizes = 0L

    private val listGarbagePair = arrayListOf<Pair<String, String>>()

    private val cachePair = Pair(
        BaseConstant.application.getString(R.string.cacheOrLog),
        arrayListOf<GarbageBean>()
    )

    private val garbagePair = Pair(
        BaseConstant.application.getString(R.string.garbageFile),
        arrayListOf<GarbageBean>()
    )

    private val adPair = Pair(
        BaseConstant.application.getString(R.string.adGarbage),
        arrayListOf<GarbageBean>()
    )

    // Read during the app phase, before listGarbagePair is filled, so it is taken from the table.
    val listGarbagePath by lazy {
        Constant.homeGarbage.map { it.second }
    }

    fun scanGarbage(): Disposable {
        CleanFragment2.listData.clear()
        cachePair.second.clear()
        garbagePair.second.clear()
        adPair.second.clear()

        listGarbagePair.clear()

        CleanFragment2.listData.add(cachePair)
        CleanFragment2.listData.add(garbagePair)
        CleanFragment2.listData.add(adPair)

        setSizes(0L)
        // While a file is emitted only one flag is set: appDirFlag in the first two phases,
        // garbageDirFlag in the last.
        var appDirFlag: String? = null
        var garbageDirFlag: String? = null
        return Observable.create<File> { emitter ->
            val appPath = getAppPath()
            garbageDirFlag = null
            // First phase fills progress 0 to 0.4 in filtered mode; with 5 paths, i = 2 reports 2
            // / 5 * 0.4 = 0.16.
            appPath.forEachIndexed { i, it ->
                mMvpView?.get()?.onScanProgress(i / appPath.size.toFloat() * 0.4F)
                appDirFlag = it.first
                scanGarbageFile(emitter, it.second)
            }
            // Second phase takes every file under each path and fills 0.4 to 0.8; with 4 entries,
            // i = 1 reports 0.5.
            Constant.appGarbage.forEachIndexed { i, it ->
                mMvpView?.get()?.onScanProgress(i / Constant.appGarbage.size.toFloat() * 0.4F + 0.4F)
                appDirFlag = it.first
                scanGarbageFile(emitter, it.second, true)
            }
            // Cleared so the filter falls through to garbageDirFlag in the home garbage phase.
            appDirFlag = null

            listGarbagePair.addAll(Constant.homeGarbage)
            listGarbagePair.forEachIndexed { i, it ->
                mMvpView?.get()?.onScanProgress(i / listGarbagePair.size.toFloat() * 0.2F + 0.8F)
                garbageDirFlag = it.first
                scanGarbageFile(emitter, it.second, true)
            }

            // A scan cancelled with its view reports nothing more.
            if (emitter.isDisposed) return@create
            mMvpView?.get()?.onScanProgress(1.0F)

            mMvpView?.get()?.complete()
        }.filter { file ->
            var bean: GarbageBean? = null
            for (pair in CleanFragment2.listData) {
                // A set appDirFlag decides alone, since a non-null let result stops the elvis
                // chain; a bean found in any category is reused so files of one package or title
                // stay together.
                bean = pair.second.find {
                    appDirFlag?.let { p -> p == it.packageName }
                        ?: garbageDirFlag?.let { p -> p == it.title }
                        ?: false
                }
                if (bean != null) break
            }
            // files are grouped into beans here, then passed on to the fragment's list of files to clean
            val nBean = bean ?: GarbageBean()
            nBean.garbageFile ?: run {
                nBean.garbageFile = arrayListOf()
            }
            nBean.garbageFile?.add(file)
            appDirFlag?.let {
                nBean.packageName = it
                // A bean that was found already sits in its list, so only a new one is added.
                if (bean == null) cachePair.second.add(nBean)
                return@filter true
            }
            garbageDirFlag?.let {
                nBean.title = it
                if (it.contains(BaseConstant.application.getString(R.string.AD))) {
                    if (bean == null) adPair.second.add(nBean)
                } else {
                    if (bean == null) garbagePair.second.add(nBean)
                }
                return@filter true
            }

            return@filter false
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                mMvpView?.get()?.addGarbageFile(it)
            }
    }

    private fun setSizes(s: Long) {
        sizes = s
        // Called from the scanning thread once for each emitted file.
        mMvpView?.get()?.garbageSize = sizes
    }

    /**
     * 递归查找垃圾文件,匹配 Constant.clearType
     */
    private fun scanGarbageFile(
        emiter: ObservableEmitter<File>,
        path: String,
        onlyFile: Boolean = false
    ) {
        val f = File(path)
        if (!f.exists()) return
        // A null from listFiles, as for an unreadable directory, ends this branch like a missing
        // or empty one.
        val files = f.listFiles() ?: return
        if (files.isEmpty()) return
        files.forEach {
            if (it.isDirectory) {
                if (onlyFile) {
                    scanGarbageFile(emiter, it.absolutePath, true)
                } else {
                    // Skipped here because the last phase scans these directories under their own
                    // titles.
                    if (listGarbagePath.contains(it.absolutePath)) return@forEach
                    // A directory name containing cache or log, in any case, switches its whole
                    // subtree to taking every file.
                    if (it.name.lowercase().contains("cache") || it.name.lowercase()
                            .contains("log")
                    ) {
                        scanGarbageFile(emiter, it.absolutePath, true)
                    } else {
                        scanGarbageFile(emiter, it.absolutePath)
                    }
                }
            } else {
                // In filtered mode the extension must be in Constant.clearType; for a.tmp the
                // tested text is tmp, and a name without a dot is tested whole.
                if (onlyFile || Constant.clearType.contains(it.absolutePath.substringAfterLast("."))) {
                    setSizes(sizes + getDirFileSize(it))
                    emiter.onNext(it)
                }
            }
        }
    }
}
