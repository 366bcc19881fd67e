/*
 * Deletes the checked files from the activity's cleanSet lists on a worker thread, dropping
 * checked titles, deleted or vanished files, and unchecked entries whose file is gone, then posts
 * to the main thread to clear the set and refresh the grid and button.
 */
package com.elmemex.cleaning.ui.activity

import com.elmemex.base.BaseConstant
import com.elmemex.cleaning.bean.FileBean
import com.elmemex.cleaning.bean.TitleBean_Group
import java.io.File

class CleanThread(private val activity:LatelyActivity):Runnable {
    override fun run() {
        for(l in activity.cleanSet){
            var i = 0
            // i only advances when nothing is removed, because remove shifts the next item into
            // slot i.
            while(i< l.size){
                val t = l[i]
                when{
                    t is TitleBean_Group -> {
                        if(t.isCheck){
                            l.remove(t)
                        }else{
                            i++
                        }
                    }
                    t is FileBean -> {
                        val f = File(t.absolutePath)
                        if(t.isCheck){
                            if(f.exists() && f.delete()){
                                l.remove(t)
                            }else if(!f.exists()){
                                l.remove(t)
                            }else{
                                i++
                            }
                        }else if(!f.exists()){
                            l.remove(t)
                        }else{
                            i++
                        }
                    }
                }
            }
        }
        // UI work runs on the main handler.
        BaseConstant.mainHandler.post {
            activity.cleanSet.clear()
            activity.notifyDataSetChanged()
            activity.upText()
        }
    }
}
