/*
 * Draws a cleaning effect of four large and six smaller rings whose centres orbit the view centre
 * at twice innerCircle, with a central filled circle drawn over them last. startCleanAnimator runs
 * a 3-second rotation that writes bigCircleOffset and smallCircleOffset and invalidates. After 2
 * seconds it also runs a 1-second shrink of this view and an optional target view to 0.6 scale, so
 * both animations end together. circleRadius stays 0 until onSizeChanged runs.
 */
package com.elmemex.cleaning.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateInterpolator
import kotlin.math.cos
import kotlin.math.sin

class CircleWaveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?=null,
    defStyleAttr:Int=0
):View(context,attrs,defStyleAttr){
    //绘制主圆的画笔
    private val paint=Paint()
    //绘制小环的画笔
    private val outCirclePaint=Paint()
    //小环与主圆的间距
    private val innerCircle=TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        10f,resources.displayMetrics
    )
    //主圆的半径
    private var circleRadius=0f
    //大环转动的角度
    private var bigCircleOffset=0f
    //小环转动的角度
    private var smallCircleOffset=0f
    //动画
    private val circleValueAnimator=ValueAnimator.ofFloat(0f,360f)
    /**
     * Scale factor applied to both this view and the target view, from full size down to 60
     * percent.
     */
    private val scaleValueAnimator=ValueAnimator.ofFloat(1f,0.6f)

    init {
        paint.color=Color.parseColor("#FFF0FBFF")
        outCirclePaint.color=Color.parseColor("#55ffFFff")
    }

    /*开始清理的时候处理动画*/
    fun startCleanAnimator(targetView:View?=null){
        //展示动画
        circleValueAnimator.interpolator=AccelerateInterpolator()
        circleValueAnimator.duration=3000
        circleValueAnimator.addUpdateListener {
            val value=it.animatedValue
            (value as? Float)?.let {
                //大环和小环的转动
                bigCircleOffset=7*it
                // Big rings turn 7 times and small rings 3 times as the value goes from 0 to 360,
                // e.g. a value of 100 gives offsets of 700 and 300.
                smallCircleOffset=3*it
                invalidate()
            }
        }
        //比较夸张的缩小动画
        scaleValueAnimator.duration=1000
        scaleValueAnimator.addUpdateListener {
            val value=it.animatedValue
            (value as? Float)?.let{
                //传入目标view
                targetView?.scaleX=it
                targetView?.scaleY=it
                this.scaleX=it
                this.scaleY=it
            }
        }

        circleValueAnimator.start()
        // A 2000 ms delay plus a 1000 ms duration ends the shrink at the same 3000 ms mark as the
        // rotation.
        scaleValueAnimator.startDelay=2000
        scaleValueAnimator.start()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Ring radius is 40 percent of the smaller side: a 500x400 view gives 400/2.5 = 160.
        circleRadius=(listOf(w.toFloat(),h.toFloat()).minOrNull()?:0f)/2.5f
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        //绘制大环
        for (i in 0..3){
            // Even rings turn at the full offset and odd rings at half, so they drift apart. The
            // offset reaches 7*360 = 2520 degrees. Centres sit 2*innerCircle from the view centre:
            // angle 0 is left of it, angle 90 above.
            val angle=if (i and 1 ==0){i*90f+bigCircleOffset}else{i*90f+bigCircleOffset/2}
            //利用三角函数计算圆心围绕中心的位置
            canvas?.drawCircle(
                width/2f-innerCircle*2*cos(2*Math.PI*(angle/360f)).toFloat(),
                height/2f-innerCircle*2*sin(2*Math.PI*(angle/360f)).toFloat(),
                circleRadius,
                outCirclePaint
            )
        }
        //绘制小环
        for (i in 0..5){
            // The six small rings sit 60 degrees apart, with even indices taking half the offset
            // and odd ones the full offset, the reverse of the large rings; their radius is
            // circleRadius minus innerCircle.
            val angle=if (i and 1 ==0){i*60f+smallCircleOffset/2}else{i*60f+smallCircleOffset}
            //利用三角函数计算圆心围绕中心的位置
            canvas?.drawCircle(
                width/2f-innerCircle*2*cos(2*Math.PI*(angle/360f)).toFloat(),
                height/2f-innerCircle*2*sin(2*Math.PI*(angle/360f)).toFloat(),
                circleRadius-innerCircle,
                outCirclePaint
            )
        }
        //绘制中心区域
        canvas?.drawCircle(width/2f,height/2f,circleRadius,paint)
    }
}
