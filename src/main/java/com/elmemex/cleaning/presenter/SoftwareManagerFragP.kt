/*
 * Loads the user-installed apps for SoftwareManagerFragment through an RxJava Observable that is
 * built on an io thread and observed on the main thread. Each AppBean comes from PackageManager
 * data plus the installed apk file. Each bean goes to the view's onNext, and onAppsLoaded follows
 * only when the loop ends.
 */
package com.elmemex.cleaning.presenter

import android.content.pm.ApplicationInfo
import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BasePresenter
import com.elmemex.cleaning.bean.AppBean
import com.elmemex.cleaning.ui.fragment.SoftwareManagerFragment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.lang.ref.SoftReference

class SoftwareManagerFragP : BasePresenter<SoftwareManagerFragment>() {

    /**
     * Reads the user-installed apps (not system apps, not this app) off the main thread. Each app
     * goes to the view's onNext on the main thread, then onAppsLoaded. fileSize is the size of the
     * app's installed apk.
     */
    fun loadData(): Disposable {
        // The returned Disposable is how the caller stops the scan; once it is disposed, the loop
        // below ends at the next package.
        return Observable.create<AppBean> { emitter ->
            val context = BaseConstant.application
            val pm = context.packageManager
            for (info in pm.getInstalledPackages(0)) {
                // The emitter is checked before each package, so disposing mid-scan skips the rest
                // without emitting or completing.
                if (emitter.isDisposed) return@create
                // Packages without applicationInfo are skipped.
                val appInfo = info.applicationInfo ?: continue
                // 跳过系统应用和本应用
                if (appInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0) continue
                if (info.packageName == context.packageName) continue
                val bean = AppBean()
                bean.packageName = info.packageName
                bean.versionName = info.versionName
                bean.label = appInfo.loadLabel(pm).toString()
                // The icon is held softly, so it may be reclaimed under memory pressure and the
                // holder must allow for that.
                bean.icon = SoftReference(appInfo.loadIcon(pm))
                bean.isInstall = true
                bean.isApp = true
                // When sourceDir is null, the path, name, size and date fields keep their AppBean
                // defaults.
                appInfo.sourceDir?.let {
                    val apk = File(it)
                    bean.absolutePath = apk.absolutePath
                    bean.fileName = apk.name
                    bean.fileSize = apk.length()
                    bean.lastModified = apk.lastModified()
                }
                emitter.onNext(bean)
            }
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mMvpView?.get()?.onNext(it)
            }, {
            }, {
                // Called only after onComplete, that is, after every emitted bean has been
                // delivered.
                mMvpView?.get()?.onAppsLoaded()
            })
    }
}
