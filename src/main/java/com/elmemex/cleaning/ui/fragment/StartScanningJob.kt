/*
 * Wraps one scan as a value of suspend CoroutineScope.() -> Unit. It can then be passed wherever a
 * coroutine block is expected, carrying the fragment and its five result sections into
 * startScanning.
 */
package com.elmemex.cleaning.ui.fragment

import com.elmemex.cleaning.bean.GarbageBean
import com.elmemex.cleaning.bean.GarbageSectionData
import com.elmemex.cleaning.bean.TitleBean_Group
import kotlinx.coroutines.CoroutineScope

/**
 * The coroutine block of a scan: it holds the fragment and the five sections that
 * CleanFragmentStartScanning.kt's startScanning fills.
 */
class StartScanningJob(
    val fragment: CleanFragment,
    private val cache: GarbageSectionData<TitleBean_Group, GarbageBean>,
    private val unInstall: GarbageSectionData<TitleBean_Group, GarbageBean>,
    private val ad: GarbageSectionData<TitleBean_Group, GarbageBean>,
    private val installedApk: GarbageSectionData<TitleBean_Group, GarbageBean>,
    private val unInstalledApk: GarbageSectionData<TitleBean_Group, GarbageBean>
) : suspend CoroutineScope.() -> Unit {
    /**
     * The receiver scope is unused; this job object itself is passed on with the five sections.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.startScanning(this, cache, unInstall, ad, installedApk, unInstalledApk)
    }
}
