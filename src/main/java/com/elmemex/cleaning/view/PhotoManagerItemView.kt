/*
 * Builds a standalone view for one photo group: a header from a TitleBean and a four-column grid
 * previewing at most four images. initView must run first, since it fills the header and creates
 * the PhotoAdapter. The count property and the adapter share the badge views. Binding the fourth
 * cell captures them, and later changes to count rewrite or hide that badge.
 */
package com.elmemex.cleaning.view

import android.annotation.SuppressLint
import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.elmemex.cleaning.R
import com.elmemex.base.baseclass.RecyclerViewHolder
import com.elmemex.cleaning.bean.ImageBean
import com.elmemex.cleaning.bean.TitleBean
import kotlin.properties.Delegates

@SuppressLint("InflateParams")
class PhotoManagerItemView(val context: Context,val titleBean: TitleBean,val images: ArrayList<ImageBean>) {
    /**
     * Inflated without a parent, so the root's layout params are left to whatever attaches it.
     */
    val view = LayoutInflater.from(context).inflate(R.layout.item_photomanager_view_clean,null)
    val title1 by lazy { view.findViewById<TextView>(R.id.title1) }
    val describe by lazy{view.findViewById<TextView>(R.id.describe)}
    val icon by lazy{view.findViewById<ImageView>(R.id.icon)}
    val recyclerView by lazy{view.findViewById<RecyclerView>(R.id.recyclerView)}
    val picSize by lazy {view.findViewById<TextView>(R.id.picSize)}
    var adapter:PhotoAdapter ?= null
        private set
    var picFileLength = 0L

    /**
     * Starts at the image count. A new value of 7 shows the badge reading "+3", while 4 or less
     * hides it. Until the fourth cell is bound, the adapter's badge fields are null and the update
     * has no effect.
     */
    var count by  Delegates.observable(images.size) { _, oldValue, newValue ->
        if (oldValue == newValue) return@observable
        if (newValue > 4) {
            if (adapter == null || adapter?.countRootView?.visibility != View.VISIBLE)
                adapter?.countRootView?.visibility = View.VISIBLE
            adapter?.countView?.text = "+${newValue - 4}"
        } else {
            if (adapter?.countRootView?.visibility == View.GONE) return@observable
            adapter?.countRootView?.visibility = View.GONE
        }
    }

    /**
     * The adapter exists only after this call; the badge shows count once the fourth cell is bound.
     */
    fun initView(){
        initTitleView()
        initRecyClerView()
    }

    private fun initRecyClerView(){
        val manager = GridLayoutManager(context,4)
        recyclerView.layoutManager = manager
        adapter = PhotoAdapter()
        recyclerView.adapter = adapter
    }

    private fun initTitleView(){
        title1.text = titleBean.title
        describe.text = titleBean.describe
        // The non-null assertion is guarded by this check; with no icon, the view keeps its layout
        // default.
        if(titleBean.icon != null) {
            icon.setImageResource(titleBean.icon!!)
        }
    }

    inner class PhotoAdapter : RecyclerView.Adapter<RecyclerViewHolder>(){

        var countView: TextView ?= null
        var countRootView: View ?= null

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerViewHolder {
            val view : View = LayoutInflater.from(context).inflate(R.layout.item_photomanager_clean,viewGroup,
                    false)
            return RecyclerViewHolder(view)
        }

        /**
         * Caps the grid at four cells, so six images still show as four.
         */
        override fun getItemCount(): Int {
            return if(images.size <=4){
                images.size
            }else{
                4
            }
        }

        override fun onBindViewHolder(viewHolder: RecyclerViewHolder, postion: Int) {
            val imageBean = images[postion]
            // Falls back to a bundled placeholder when the path is null or empty.
            if (imageBean.absolutePath!=null&&imageBean.absolutePath?.isNotEmpty()!!){
                viewHolder.setImage(R.id.image,imageBean.absolutePath!!)
            }else{
                viewHolder.setImage(R.id.image,R.mipmap.icon_hctp_tpzq)
            }
            // The last of the four cells carries the badge that count updates.
            if (postion == 3) {
                countRootView = viewHolder.getView(R.id.countRootView)
                countView = viewHolder.getView(R.id.countView)
                countView?.text = "+${count - 4}"
            }
            // Set on every bind because holders are recycled, so cells other than the fourth never
            // keep a visible badge.
            viewHolder.getView<View>(R.id.countRootView).visibility =
                if (postion == 3 && count > 4) View.VISIBLE else View.GONE
        }
    }
}
