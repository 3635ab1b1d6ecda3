/*
 * Helpers for resources, sizes, the keyboard and a small animation. Most of them read the Context
 * that BaseApp stores each time they are called, so they need BaseApp.onCreate to have run.
 */
package com.fenvoza.zvmodule.util

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import com.fenvoza.zvmodule.base.BaseApp

/**
 * 界面工具：资源、尺寸、输入法
 */
object UIUtils {

    fun getContext(): Context = BaseApp.contextExt

    val context: Context
        /**
         * JvmName avoids a JVM signature clash with getContext().
         */
        @JvmName("contextValue") get() = getContext()

    fun getString(resId: Int): String = getContext().getString(resId)

    fun getColor(resId: Int): Int = ContextCompat.getColor(getContext(), resId)

    /**
     * Throws NullPointerException when the drawable lookup returns null.
     */
    fun getDrawable(resId: Int): Drawable = ContextCompat.getDrawable(getContext(), resId)!!

    /**
     * Adds 0.5 before truncating to round: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    fun dp2px(dp: Int): Int = (dp * getContext().resources.displayMetrics.density + 0.5f).toInt()

    fun dip2Px(dp: Int): Int = dp2px(dp)

    fun getScreenWidth(): Int = getContext().resources.displayMetrics.widthPixels

    val screenWidth: Int
        @JvmName("screenWidthValue") get() = getScreenWidth()

    fun getScreenHeight(): Int = getContext().resources.displayMetrics.heightPixels

    fun getStatusBarHeight(context: Context): Int {
        // Looks up the platform dimen by name; returns 0 when it is absent.
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    fun hideInput(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * 点赞动画：放大再还原，结束后执行 end
     */
    fun setLikeAnim(activity: Activity, view: View, end: () -> Unit) {
        // The end action starts a second 150 ms shrink and calls end at once, without waiting for
        // the shrink, and skips end if the activity is finishing.
        view.animate().scaleX(1.3f).scaleY(1.3f).setDuration(150).withEndAction {
            view.animate().scaleX(1f).scaleY(1f).setDuration(150).start()
            if (!activity.isFinishing) end()
        }.start()
    }
}
