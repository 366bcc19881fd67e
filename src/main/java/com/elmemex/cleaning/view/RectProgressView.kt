/*
 * Fills a rounded red bar from the left edge across progress times the view width, and its colour
 * can be changed at runtime.
 */
package com.elmemex.cleaning.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class RectProgressView @JvmOverloads constructor(
    context:Context,
    attrs:AttributeSet?=null,
    defStyleAttr:Int=0
):View(context,attrs,defStyleAttr){
//画笔
    private val paint=Paint()
    //绘制区域
    private val rectF=RectF()
    var progress=0f
        set(value) {
            // Invalidating before the update works because drawing happens on a later frame, after
            // rectF.right is set; e.g. width 300 and progress 0.5 give right 150.
            invalidate()
            field=value
            rectF.right=value*width
        }
    init {
        paint.color=Color.parseColor("#FFFF1A1A")
        paint.style=Paint.Style.FILL
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        rectF.left=0f
        rectF.top=0f
        // Before layout the width is 0, so this reapplies the stored progress once the real size
        // is known.
        rectF.right=progress*w
        rectF.bottom=h.toFloat()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.drawRoundRect(rectF,5f,5f,paint)
    }

    fun setRectColor(color:Int){
        paint.color=color
        invalidate()
    }
}
