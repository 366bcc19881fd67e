/*
 * Shows a tabbed screen of chat-app media categories, building either the QQ or the WeChat tab set
 * from an intent extra, with each tab backed by a QQAndWeFileFragment that receives a list of
 * paths and a layout style. initView must set flag before anything reads tabTitle, because that
 * lazy list picks its contents from flag once, on first access. After layout, the ViewPager is
 * sized to fill the screen below the action bar and a header row of tab items. One shared scroll
 * listener is given to every fragment. When a list stops scrolling, the listener animates the
 * outer scrollView so the header ends either fully hidden or fully shown, and it resizes the pager
 * to match, tracking progress in isUp, isDown and lastY.
 */
package com.elmemex.cleaning.ui.activity

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.cleaning.R
import com.elmemex.cleaning.ui.fragment.QQAndWeFileFragment
import com.elmemex.cleaning.utils.Constant
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.act_qq_and_we_file_clean.*

class QQAndWeFileActivity : BaseActivity() {
    // KEY names the intent extra, and QQ and WE are its expected values; any value other than QQ,
    // including a missing extra, produces the WeChat tabs.
    companion object {
        const val KEY = "key"
        const val QQ = "qq"
        const val WE = "we"
    }

    // Zero when the device has no navigation bar; it is subtracted from the real screen height in
    // every pager-height formula below.
    private val navigationBarHeight by lazy {
        if (ImmersionBar.hasNavigationBar(this)) {
            ImmersionBar.getNavigationBarHeight(this)
        } else {
            0
        }
    }

    // Built once on first read, so it reflects flag only if flag was already assigned; QQ yields
    // four tabs and WeChat five, and the list order is also the pager position order.
    private val tabTitle by lazy {
        if (flag == QQ) {
            listOf(
                TitleBean().apply {
                    title = resources.getString(R.string.picture)
                    // Picture and video tabs pass STLY_G while file and voice tabs pass STLY_L;
                    // the fragment reads this through STLY_KEY.
                    stly = QQAndWeFileFragment.STLY_G
                    path.add(Constant.CHAT_IMG)
                    icon = R.mipmap.ic_picture_b
                    titleDes = R.string.pictureDesQQAndWeChat
                },
                TitleBean().apply {
                    title = resources.getString(R.string.video)
                    stly = QQAndWeFileFragment.STLY_G
                    path.add(Constant.QQ_VIDEO)
                    icon = R.mipmap.ic_video_b
                    titleDes = R.string.videoDesQQAndWeCha
                },
                TitleBean().apply {
                    title = resources.getString(R.string.file)
                    stly = QQAndWeFileFragment.STLY_L
                    path.add(Constant.QQ_T_FILE)
                    icon = R.mipmap.ic_file_s
                    titleDes = R.string.fileDesQQAndWeCha
                },
                TitleBean().apply {
                    title = resources.getString(R.string.Voice)
                    stly = QQAndWeFileFragment.STLY_L
                    // QQ_YUYIN holds several directories, and each is appended, so the voice tab
                    // scans all of them.
                    Constant.QQ_YUYIN.forEach {
                        path.add(it)
                    }
                    titleDes = R.string.qqVoice
                    icon = R.mipmap.ic_voice_s
                }
            )
        } else {
            listOf(
                TitleBean().apply {
                    title = resources.getString(R.string.ChatPictures)
                    stly = QQAndWeFileFragment.STLY_G
                    path.addAll(Constant.WE_CHAT_PIC)
                    icon = R.mipmap.ic_picture_b
                    titleDes = R.string.pictureDesQQAndWeChat
                },
                TitleBean().apply {
                    title = resources.getString(R.string.CircleFriends)
                    stly = QQAndWeFileFragment.STLY_G
                    path.addAll(Constant.WE_FRIEND)
                    icon = R.mipmap.ic_sns
                    titleDes = R.string.snsDesQQAndWeCha
                },
                TitleBean().apply {
                    title = resources.getString(R.string.emoji)
                    stly = QQAndWeFileFragment.STLY_G
                    path.addAll(Constant.WE_ENOJI)
                    icon = R.mipmap.ic_emoji_s
                    titleDes = R.string.emojiDesQQAndWeCha
                },
                TitleBean().apply {
                    title = resources.getString(R.string.video)
                    stly = QQAndWeFileFragment.STLY_G
                    path.addAll(Constant.WE_VIDEO)
                    icon = R.mipmap.ic_video_b
                    titleDes = R.string.videoDesQQAndWeCha
                },
                TitleBean().apply {
                    title = resources.getString(R.string.file)
                    stly = QQAndWeFileFragment.STLY_L
                    path.add(Constant.WE_FILE)
                    icon = R.mipmap.ic_file_s
                    titleDes = R.string.fileDesQQAndWeCha
                }
            )
        }
    }

    // The QQ default is overwritten in initView, where a missing extra falls back to WE instead.
    private var flag = QQ


    // Each position gets a new fragment wired to slideListener, so scrolling the list in any tab
    // drives the shared header collapse and expand.
    inner class MyViewPageAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return QQAndWeFileFragment().apply {
                this.scrollListener = slideListener
                arguments = Bundle().apply {
                    // The path list and style come from the bean at the same index as the header
                    // item and page title.
                    putStringArrayList(QQAndWeFileFragment.PATH_KEY, tabTitle[position].path)
                    putInt(QQAndWeFileFragment.STLY_KEY, tabTitle[position].stly)
                }
            }
        }

        override fun getCount(): Int = tabTitle.size
        override fun getPageTitle(position: Int): CharSequence? =
            tabTitle[position].title

    }


    override fun getLayoutId(): Int = R.layout.act_qq_and_we_file_clean
    override fun initView() {
        flag = intent.getStringExtra(KEY) ?: WE
        if (flag == QQ) {
            barTitle.setText(R.string.qqFile)
        } else {
            barTitle.setText(R.string.weChatFile)
        }

        barBack.setOnClickListener { finish() }
        viewPage.apply {
            adapter = MyViewPageAdapter(supportFragmentManager)
            // Setting the limit to the tab count keeps every page attached, so the pager does not
            // destroy non-adjacent fragments when the user switches tabs.
            offscreenPageLimit = tabTitle.size
        }

        // One header item is inflated per tab in list order, so index i in the click handler
        // matches pager position i.
        tabTitle.forEachIndexed { i, bean ->
            val v = LayoutInflater.from(this).inflate(
                R.layout.item_file_tab_clean, titleView,
                false
            )
            v.findViewById<ImageView>(R.id.appIcon).setImageResource(bean.icon)
            v.findViewById<TextView>(R.id.appTitle).setText(bean.title)
            // titleDes is nullable, and the description text is left as inflated when it is null.
            bean.titleDes?.let { v.findViewById<TextView>(R.id.titleDes).setText(it) }
            v.setOnClickListener {
                viewPage.currentItem = i
            }
            titleView.addView(v)
        }
        // Posting defers the measurement until views are laid out and their heights are known.
        // Example: screen 2340 minus bar 150, header 300 and nav bar 120 gives a pager height of
        // 1770.
        qqWeActionBar.post {
            val p = Point()
            windowManager?.defaultDisplay?.getRealSize(p)
            viewPage.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                p.y - qqWeActionBar.height - titleView.height - this.navigationBarHeight
            )
        }
    }

    override fun isStatusBarDarkFont(): Boolean = true
    override fun getStatusBarColor(): Int = R.color.transparent

    // A mutable holder describing one tab; its path list is what gets handed to the fragment's
    // arguments.
    private class TitleBean {
        var title: String? = null
        var stly = 0
        var titleDes: Int? = null
        var path = java.util.ArrayList<String>()
        var icon = 0
    }

    // isUp is true while a collapse animation runs and isDown while an expand runs; lastY is the
    // scrollView offset recorded when the last snap finished.
    private val slideListener = object : RecyclerView.OnScrollListener() {
        private var isDown = false
        private var isUp = false
        private var lastY = 0
        // The real display size is read once on first use and reused for all later height
        // calculations.
        private val point: Point by lazy {
            Point().apply {
                windowManager?.defaultDisplay?.getRealSize(this)
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
        }

        // Once scrolling stops, snap the title view either fully collapsed or fully expanded.
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Collapse is chosen when the offset has not dropped below the last settled value,
                // the header is not already fully hidden, and no collapse is in progress.
                if (lastY <= scrollView.scrollY && scrollView.scrollY != titleView.height && !isUp) {
                    // Grows the pager by the header height so it still fills the screen once the
                    // header is scrolled away; it is skipped if the pager is already that size.
                    if (viewPage.height != point.y - qqWeActionBar.height - navigationBarHeight) {
                        viewPage.layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            point.y - qqWeActionBar.height - navigationBarHeight
                        )
                    }
                    // The time scales with the distance left, at most 200 ms; with a header of 300
                    // and scrollY of 120 it is 200*180/300 = 120 ms (integer division).
                    val duration = 200 * (titleView.height - scrollView.scrollY) / titleView.height
                    // Under 20 ms, meaning less than a tenth of the header remains, the view jumps
                    // straight to the collapsed offset without animating.
                    if (duration.toLong() < 20) {
                        scrollView.scrollTo(0, titleView.height)
                        lastY = scrollView.scrollY
                        return
                    }

                    // Setting isUp blocks this branch from starting again until onAnimationEnd
                    // clears it.
                    isUp = true
                    val valueAnimator =
                        ValueAnimator.ofInt(scrollView.scrollY, titleView.height)
                            .setDuration(duration.toLong())
                    valueAnimator.addUpdateListener {
                        (it.animatedValue as? Int)?.let { scrollTo ->
                            scrollView.scrollTo(0, scrollTo)
                        }
                    }
                    valueAnimator.start()
                    // With a duration of at least 20 ms, the end callback arrives on a later
                    // frame, so attaching the listener after start() still receives it.
                    valueAnimator.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator?) {}
                        // Recording the final offset lets the next idle event compare against
                        // where the header actually settled.
                        override fun onAnimationEnd(animation: Animator?) {
                            isUp = false
                            lastY = scrollView.scrollY
                        }

                        override fun onAnimationCancel(animation: Animator?) {}
                        override fun onAnimationStart(animation: Animator?) {}
                    })
                    return
                }
                // A header the user scrolled fully out of view has settled there too.
                if (scrollView.scrollY == titleView.height) lastY = scrollView.scrollY
                // Reaching here with a changed offset means the user moved back up from the
                // settled position, so the header is expanded unless it is already at the top.
                if (lastY != scrollView.scrollY) {
                    if (scrollView.scrollY != 0) {
                        // Ignores idle events while an expand animation is still running, so two
                        // animators never fight over scrollView.
                        if (isDown) {
                            return
                        }
                        // Shrinks the pager back to leave room for the header, but only if it
                        // currently has the collapsed full height.
                        if (viewPage.height == point.y - qqWeActionBar.height - navigationBarHeight) {
                            viewPage.layoutParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, point.y - qqWeActionBar.height - titleView.height - navigationBarHeight
                            )
                        }
                        // Proportional to how far the header is hidden; with scrollY 90 and header
                        // 300 this gives 200*90/300 = 60 ms.
                        val duration = 200 * scrollView.scrollY / titleView.height
                        if (duration.toLong() < 20) {
                            // Too short to animate, so the view snaps straight back to the top.
                            scrollView.scrollTo(0, 0)
                        } else {
                            isDown = true
                            val valueAnimator =
                                ValueAnimator.ofInt(scrollView.scrollY, 0)
                                    .setDuration(duration.toLong())
                            valueAnimator.addUpdateListener {
                                (it.animatedValue as? Int)?.let { scrollTo ->
                                    scrollView.scrollTo(0, scrollTo)
                                }
                            }
                            valueAnimator.start()
                            valueAnimator.addListener(object : Animator.AnimatorListener {
                                override fun onAnimationRepeat(animation: Animator?) {}
                                // Clears the flag and records the settled offset, which will be 0
                                // after a completed expand.
                                override fun onAnimationEnd(animation: Animator?) {
                                    isDown = false
                                    lastY = scrollView.scrollY
                                }

                                override fun onAnimationCancel(animation: Animator?) {}
                                override fun onAnimationStart(animation: Animator?) {}
                            })
                        }
                    }
                }

            }
        }
    }

}
