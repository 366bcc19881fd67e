/*
 * Shows a grid of file-category entries, each opening its own management screen, plus an ad slot
 * at the top of the page. The base fragment supplies the layout through getLayoutId and calls
 * initView and initListener; both look views up with requireView, which throws
 * IllegalStateException if the fragment has no view yet, so they must run after the view is
 * created. Most entries follow one path on tap: send an analytics event, then pass a launch block
 * to the activity's externalStoragePermission helper, so the screen opens only from inside that
 * block. Several entries share a target screen and differ only in the "key" extra they attach.
 */
package com.elmemex.cleaning.ui.fragment

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.elmemex.ad.manager.AdController
import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BaseFragment2
import com.elmemex.cleaning.R
import com.elmemex.cleaning.externalStoragePermission
import com.elmemex.cleaning.ui.activity.BigFileActivity
import com.elmemex.cleaning.ui.activity.DocActivity
import com.elmemex.cleaning.ui.activity.LatelyActivity
import com.elmemex.cleaning.ui.activity.MusicActivity
import com.elmemex.cleaning.ui.activity.PhoneLoseActivity
import com.elmemex.cleaning.ui.activity.PhotoAndVideoManagerActivity2
import com.elmemex.cleaning.ui.activity.QQAndWeFileActivity
import com.elmemex.cleaning.ui.activity.SoftwareManagerActivity
import com.elmemex.cleaning.ui.activity.VideoManagerActivity
import com.umeng.analytics.MobclickAgent

class CommonlyFragment2 : BaseFragment2() {

    override fun getLayoutId(): Int = R.layout.frag_commonly3_clean

    override fun initView() {
        // activity is null when the fragment is not attached, and then no ad is built at all.
        // Otherwise the ad is created for the placement key commonly_used_page and shown inside
        // the frameLayout container.
        activity?.let { mActivity ->
            AdController.Builder(mActivity, "commonly_used_page")
                .setContainer(requireView().findViewById<FrameLayout>(R.id.frameLayout))
                .create()
                .show()
        }
    }

    override fun initListener() {
        // Unlike the other entries, this one hands over the launch block first and logs its event
        // afterwards. The event is still sent on every tap, whether or not the screen opens.
        requireView().findViewById<RelativeLayout>(R.id.video).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.externalStoragePermission {
                    val intent = Intent(context, VideoManagerActivity::class.java)
                    startActivity(intent)
                }
                MobclickAgent.onEvent(context, "20001_shipguanli_click")
            }
        })

        requireView().findViewById<RelativeLayout>(R.id.doc).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                MobclickAgent.onEvent(context, "20003_wendang_click")
                // If activity is null, the event above is still recorded but nothing is launched.
                activity?.externalStoragePermission { startActivity(Intent(context, DocActivity::class.java)) }
            }
        })

        requireView().findViewById<RelativeLayout>(R.id.pic).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                MobclickAgent.onEvent(context, "20002_xiangce_click")
                activity?.externalStoragePermission { startActivity(Intent(context, PhotoAndVideoManagerActivity2::class.java)) }
            }
        })

        requireView().findViewById<RelativeLayout>(R.id.music).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                MobclickAgent.onEvent(context, "20006_yingyue_click")
                activity?.externalStoragePermission { startActivity(Intent(context, MusicActivity::class.java)) }
            }
        })

        requireView().findViewById<RelativeLayout>(R.id.apk).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                MobclickAgent.onEvent(context, "20008_anzhuangbao_click")
                // This entry and the app entry below both open SoftwareManagerActivity. This one
                // adds key=apk and the app entry adds no extra, so the two taps differ only by
                // that extra.
                activity?.externalStoragePermission { startActivity(Intent(context, SoftwareManagerActivity::class.java).putExtra("key", "apk")) }
            }
        })
        // The app manager entry is hidden on the oppo channel
        if (BaseConstant.channel == "_oppo"){
            // The comparison is exact, so any other channel value, including null, keeps the entry
            // visible. The listener below is attached either way, but a GONE view receives no
            // taps.
            requireView().findViewById<RelativeLayout>(R.id.app).visibility = View.GONE
        }
        requireView().findViewById<RelativeLayout>(R.id.app).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                MobclickAgent.onEvent(context, "20007_yingyong_click")
                activity?.externalStoragePermission { startActivity(Intent(context, SoftwareManagerActivity::class.java)) }
            }
        })

        requireView().findViewById<RelativeLayout>(R.id.qq).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                MobclickAgent.onEvent(context, "20005_qq_clicck")
                activity?.externalStoragePermission {
                    // run makes the new Intent the receiver, so putExtra and startActivity(this)
                    // act on the same object. The key is qq here and we for the WeChat entry,
                    // which is the only difference between the two taps.
                    Intent(context, QQAndWeFileActivity::class.java).run {
                        putExtra("key", "qq")
                        startActivity(this)
                    }
                }
            }
        })

        requireView().findViewById<RelativeLayout>(R.id.weChat).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                MobclickAgent.onEvent(context, "20004_weixin_click")
                activity?.externalStoragePermission {
                    Intent(context, QQAndWeFileActivity::class.java).run {
                        putExtra("key", "we")
                        startActivity(this)
                    }
                }
            }
        })

        requireView().findViewById<RelativeLayout>(R.id.bigFile).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                MobclickAgent.onEvent(context, "20009_dawenjian_click")
                activity?.externalStoragePermission { startActivity(Intent(context, BigFileActivity::class.java)) }
            }
        })

        requireView().findViewById<RelativeLayout>(R.id.latelyBg).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                MobclickAgent.onEvent(context, "20010_zuijinwenjian_click")
                activity?.externalStoragePermission { startActivity(Intent(context, LatelyActivity::class.java)) }
            }
        })
        // This entry sends no analytics event. It goes straight to the permission helper with its
        // launch block.
        requireView().findViewById<RelativeLayout>(R.id.loseWeight).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.externalStoragePermission { startActivity(Intent(context,PhoneLoseActivity::class.java))}
            }

        })

    }

}
