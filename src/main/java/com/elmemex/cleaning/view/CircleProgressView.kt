/*
 * Draws a red, round-capped ring arc 11dp thick whose length follows progress. onSizeChanged fits
 * a square, sized to the smaller side and inset by half the stroke, into the top-left corner.
 * onDraw then sweeps from 12 o'clock by progress times 360 degrees.
 */
package com.elmemex.cleaning.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

class CircleProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?=null,
    defStyleAttr:Int=0
):View(context,attrs,defStyleAttr){
//画笔
    private val paint=Paint()
    //绘制区域
    private val rectF=RectF()
    var progress=1f
        set(value) {
            field=value
            // postInvalidate only queues a redraw, so progress may be set from a non-UI thread.
            postInvalidate()
        }
    init {
        paint.color=Color.parseColor("#FFFF1A1A")
        paint.style=Paint.Style.STROKE
        paint.strokeCap=Paint.Cap.ROUND
        paint.strokeWidth=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,11f,resources.displayMetrics)
        paint.isAntiAlias=true
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val strokeWidth=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,11f,resources.displayMetrics)
        listOf(w,h).minOrNull()?.let { size ->
            rectF.let {
                it.top=0f+strokeWidth/2
                it.left=0f+strokeWidth/2
                it.right=size.toFloat()-strokeWidth/2
                it.bottom=size.toFloat()-strokeWidth/2
            }
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // A negative sweep runs counterclockwise: progress 0.25 gives -90 degrees, a quarter arc
        // from the top toward 9 o'clock, and the default 1 gives a full ring.
        canvas?.drawArc(rectF,-90f,360*-progress,false,paint)
    }
}
