/*
 * Defines `View` helpers that change margins or height in place and return the view for chaining.
 */
package cn.kf.newsclient.module.topic

import android.view.View
import android.view.ViewGroup

/**
 * `Int.MAX_VALUE` means "leave this side unchanged". The params must be `MarginLayoutParams`, or
 * the cast throws.
 */
fun View.marginTemp(leftMargin: Int=Int.MAX_VALUE, topMargin: Int=Int.MAX_VALUE, rightMargin: Int = Int.MAX_VALUE, bottomMargin: Int= Int.MAX_VALUE):View{
    this.layoutParams.run {
        val margin=this as ViewGroup.MarginLayoutParams
        if(leftMargin!=Int.MAX_VALUE){
            margin.leftMargin=leftMargin
        }
        if(topMargin!=Int.MAX_VALUE){
            margin.topMargin=topMargin
        }
        if(rightMargin!=Int.MAX_VALUE){
            margin.rightMargin=rightMargin
        }
        if(bottomMargin!=Int.MAX_VALUE){
            margin.bottomMargin=bottomMargin
        }

        // Assigning the params back makes the view request a new layout.
        this@marginTemp.layoutParams=margin
    }

    return this
}

fun View.heightTemp(height:Int):View{
    this.layoutParams.run {
        // Views without params get match-parent width (-1) and wrap-content height (-2) before the
        // height is set.
        val p=this ?: ViewGroup.LayoutParams(-1,-2)
        p.height=height
        this@heightTemp.layoutParams=p

    }
    return this
}
