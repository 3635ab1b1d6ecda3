/*
 * Extension functions for common Android view work: visibility, sizing and margins, tinting,
 * compound drawables, RecyclerView layout managers, lambda-built text and page listeners,
 * debounced clicks, and starting activities with extras. Every debounced click path (click,
 * Fragment.onClick, Activity.onClick) goes through clickEnable, which keeps its state on each view
 * as tags: the time of the previous tap and the minimum interval between taps. The navigation
 * helpers turn an array of key/value pairs into a Bundle through toBundle, then build an explicit
 * Intent for the reified class T. Most builder-style extensions return the receiver so calls can
 * be chained.
 */
package com.fenvoza.zvmodule.ext

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toolbar
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fenvoza.zvmodule.listener.PageChangeListener
import com.fenvoza.zvmodule.listener.TextWatchListener
import com.fenvoza.zvmodule.util.UIUtils
import java.io.Serializable

/**
 * 设为可见
 */
fun View.visible() {
    visibility = View.VISIBLE
}

/**
 * 设为不可见
 */
fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * 设为消失
 */
fun View.gone() {
    visibility = View.GONE
}

/**
 * 设置 View 的绘制状态
 *
 * @param visible true:可见，否则不可见
 */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

/**
 * 设置 View 的隐藏状态
 *
 * @param visible true:隐藏，否则可见
 */
fun View.setGone(visible: Boolean) {
    visibility = if (visible) View.GONE else View.VISIBLE
}

/**
 * 加载布局
 *
 * @param layoutRes 布局文件的id
 */
fun ViewGroup.inflate(@LayoutRes layoutRes: Int): View {
    // attachToRoot is false, so the new view gets layout params generated by this parent but is
    // not added to it; the caller must add it or hand it to an adapter.
    return LayoutInflater.from(context).inflate(layoutRes, this, false)
}

/**
 * 设置Toolbar颜色
 */
fun Toolbar.setIconColor(@ColorRes resourceColorId: Int) {
    // One color id tints the navigation icon and every menu item icon; the safe calls skip a
    // missing navigation icon and menu items without an icon. SRC_ATOP keeps each icon's alpha
    // shape while replacing its color.
    navigationIcon?.setTint(resources.getColor(resourceColorId))
    val count = menu.size()
    for (index in 0 until count) {
        menu.getItem(index).icon?.setColorFilter(resources.getColor(resourceColorId), PorterDuff.Mode.SRC_ATOP)
    }
}

/**
 * 点击防抖的设置点击事件
 * @param onClick :点击回调
 */
fun View.click(onClick: (View)->Unit){
    // The listener is wrapped in the debounce check, so a tap within the interval (300 ms by
    // default) after the previous tap on this view is dropped.
    setOnClickListener { if (it.clickEnable()) onClick(it) }
}

/**
 * 设置View的宽高
 * @param width width
 * @param height height
 */
fun View.widthAndHeight(width: Int, height: Int): View {
    // A view with no layout params yet gets new ViewGroup.LayoutParams, whose starting sizes are
    // then overwritten; width and height take pixel values or the MATCH_PARENT and WRAP_CONTENT
    // constants.
    this.layoutParams = (layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)).also {
        it.width=width
        it.height=height
    }
    return this
}

/**
 * 设置布局margin
 */
fun View.margin(
    left: Int = Int.MAX_VALUE,
    top: Int = Int.MAX_VALUE,
    right: Int = Int.MAX_VALUE,
    bottom: Int = Int.MAX_VALUE
): View {

    //默认是MarginLayoutParams
    val lp = layoutParams as ViewGroup.MarginLayoutParams
    // Int.MAX_VALUE marks a side to leave unchanged, so margin(top = 8) changes only topMargin.
    // The receiver's layout params must already be MarginLayoutParams, because the cast throws
    // otherwise.
    if (left != Int.MAX_VALUE) {
        lp.leftMargin = left
    }
    if (top != Int.MAX_VALUE) {
        lp.topMargin = top
    }
    if (right != Int.MAX_VALUE) {
        lp.rightMargin = right
    }
    if (bottom != Int.MAX_VALUE) {
        lp.bottomMargin = bottom
    }
    // Assigning layoutParams again makes the view request a new layout, so the changed margins
    // take effect; changing the fields alone does not trigger one.
    layoutParams = lp
    return this
}
/*---------------------------------EditText文字变化监听---------------------------------*/
/**
 * 添加文字变化监听
 */
inline fun EditText.addWatch(listenerBuilder: TextWatchListener.() -> Unit) {
    // The builder lambda runs once against a new TextWatchListener and records whichever callbacks
    // it sets; a callback left null turns the matching watcher event into a no-op. Each call adds
    // one more watcher and does not replace earlier ones.
    val listener = TextWatchListener().apply(listenerBuilder)
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            listener.mAfterAction?.let { it(s.toString()) }
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            listener.mChangeAction?.let { it(s, start, before, count) }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            listener.mBeforeAction?.let { it(s, start, count, after) }
        }
    })
}
/**
 * 获取EditText内容
 */
inline fun EditText.content(): String = text.toString().trim { it <= ' ' }

/*---------------------------------ViewPager页面选中监听---------------------------------*/
/**
 * viewPager页面选中监听
 */
inline fun ViewPager.pageChange(pageListener: PageChangeListener.() -> Unit) {
    // Same builder pattern as addWatch, for ViewPager page events; the listener is added alongside
    // any existing ones.
    val listener = PageChangeListener().apply(pageListener)
    addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
            listener.mStateChangeAction?.let { it(state) }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            listener.mPageScrolledAction?.let { it(position, positionOffset, positionOffsetPixels) }
        }

        override fun onPageSelected(position: Int) {
            listener.mPageSelectedAction?.let { it(position) }
        }

    })
}
/*---------------------------------RecyclerView布局模式---------------------------------*/

/**
 * 垂直布局
 * @param spanCount :列数
 * @param isNetScrollingEnable :是否允许嵌套滑动
 */
fun RecyclerView.vertical(
    spanCount: Int = 0,
    isNetScrollingEnable: Boolean = false
): RecyclerView {
    // setHasFixedSize(true) tells RecyclerView that adapter changes do not change its own size, so
    // item updates skip a full re-layout. Nested scrolling is off by default, so inside a
    // scrolling parent the parent handles the scroll.
    setHasFixedSize(true)
    setNestedScrollingEnabled(isNetScrollingEnable)
    // spanCount 0 selects a plain vertical list; any other value, for example 3, gives a grid with
    // 3 columns.
    this.layoutManager = if (spanCount != 0) {
        GridLayoutManager(this.context, spanCount)
    } else {
        LinearLayoutManager(context).also {
            // With auto-measure on, the layout manager measures the list from its children when it
            // is sized wrap_content.
            it.isAutoMeasureEnabled = true
        }
    }
    return this
}

/**
 * 水平布局
 */
fun RecyclerView.horizontal(
    spanCount: Int=0
): RecyclerView {
    setHasFixedSize(true)
    setNestedScrollingEnabled(false)
    // In the horizontal grid, spanCount is the number of rows; reverseLayout is false in both
    // branches, so items run from the start edge.
    this.layoutManager = if (spanCount != 0) {
        GridLayoutManager(this.context, spanCount, GridLayoutManager.HORIZONTAL, false)
    } else {
        LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false).also {
            it.isAutoMeasureEnabled = true
        }
    }
    return this
}

//------------------------------------------------------------------
// TextView 相关扩展方法
//------------------------------------------------------------------
fun TextView.textColor(@ColorRes colorId: Int): TextView {
    setTextColor(UIUtils.getColor(colorId))
    return this
}

fun TextView.size(@DimenRes id: Int): TextView {
    // The dimension is resolved to whole pixels and applied with COMPLEX_UNIT_PX, so it is not
    // scaled a second time as sp.
    setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(id).toFloat())
    return this
}

fun TextView.drawLeft(@DrawableRes resId: Int): TextView {
    val drawable = UIUtils.getDrawable(resId)
    // setCompoundDrawables uses the drawable's current bounds and sets all four sides at once, so
    // any existing top, right or bottom drawable is cleared.
    setCompoundDrawables(drawable, null, null, null)
    return this
}

fun TextView.drawTop(@DrawableRes resId: Int): TextView {
    val drawable = UIUtils.getDrawable(resId)
    setCompoundDrawables(null, drawable, null, null)
    return this
}

fun TextView.drawLeft(drawable: Drawable): TextView {
    setCompoundDrawables(drawable, null, null, null)
    return this
}

fun TextView.drawRight(@DrawableRes resId: Int): TextView {
    val drawable = UIUtils.getDrawable(resId)
    setCompoundDrawables(null, null, drawable, null)
    return this
}

fun TextView.clearDrawable(): TextView {
    setCompoundDrawables(null, null, null, null)
    return this
}

/** 用法： imageView.setIDrawable(R.drawable.ic_search_conner_green, R.color.conner_green) */
fun ImageView.setIDrawable(@DrawableRes resId: Int, @ColorRes colorId: Int): ImageView {
    // Wrapping and then mutating gives this ImageView its own drawable state, so the tint does not
    // spread to other users of the same resource, which share constant state.
    DrawableCompat.wrap(UIUtils.getDrawable(resId)).mutate().apply {
        DrawableCompat.setTint(this, UIUtils.getColor(colorId))
        setImageDrawable(this)
    }
    return this
}

fun Fragment.unable(vararg args: View) {
    // The Fragment receiver is not used; the function only scopes these helpers to fragment code.
    // Each passed view is changed in order.
    args.forEach { it.isEnabled = false }
}

fun Fragment.able(vararg args: View) {
    args.forEach { it.isEnabled = true }
}

fun Fragment.clickable(vararg args: View) {
    args.forEach { it.isClickable = true }
}

fun Fragment.unclickable(vararg args: View) {
    args.forEach { it.isClickable = false }
}

/**
 * Same tinting as setIDrawable, but returns the mutated drawable to the caller instead of applying
 * it to a view.
 */
fun tint(@DrawableRes resId: Int, @ColorRes colorId: Int): Drawable =
    DrawableCompat.wrap(UIUtils.getDrawable(resId)).mutate().apply {
        DrawableCompat.setTint(this, UIUtils.getColor(colorId))
    }
/**
 * view点击
 *
 * @param args  view数组
 * @param onClick 方法
 */
fun Fragment.onClick(vararg args: View, onClick: (Int) -> Unit) {
    // The callback receives the clicked view's id, so one lambda can branch on ids. The debounce
    // state is stored per view, so taps on two different views in quick succession both get
    // through.
    args.forEach { it.setOnClickListener { if (it.clickEnable()) onClick(it.id) } }
}

fun Activity.onClick(vararg args: View, onClick: (Int) -> Unit) {
    args.forEach { it.setOnClickListener { if (it.clickEnable()) onClick(it.id) } }
}

//上次的点击时间
private var <T : View> T.triggerLastTime: Long
    get() = if (getTag(1123460103) != null) getTag(1123460103) as Long else 0
    set(value) {
        // The value is stored as a tag under a fixed key, so each view keeps its own time. The
        // getter returns 0 when the tag is unset, so the first tap on a view always passes.
        setTag(1123460103, value)
    }

//事件触发间隔时间
private var <T : View> T.triggerDelay: Long
    get() = if (getTag(1123461123) != null) getTag(1123461123) as Long else 300
    set(value) {
        // When no tag is set, the getter uses an interval of 300 ms.
        setTag(1123461123, value)
    }

private fun <T : View> T.clickEnable(): Boolean {
    val currentClickTime = System.currentTimeMillis()
    // The previous time is overwritten even when a tap is rejected. Example: last tap 1000, taps
    // at 1200 and 1450 give intervals of 200 and 250, both below 300, so both are dropped; steady
    // tapping faster than the interval keeps being ignored.
    val intervalClickTime = currentClickTime - triggerLastTime
    triggerLastTime = currentClickTime
    return intervalClickTime >= triggerDelay
}
/*---------------------------------Activity跳转---------------------------------*/
/**
 * kotlin写法(根据泛型传参)
 */
inline fun <reified T : Any> Context.goToPage(bundle: Array<out Pair<String, Any?>>? = null) {
    // Extras are attached only when pairs are passed; without them the Intent carries no Bundle.
    val intent = Intent(this, T::class.java)
    if (bundle != null) {
        intent.putExtras(bundle.toBundle())
    }
    startActivity(intent)
}

inline fun <reified T : Any> Fragment.goToPage(bundle: Array<out Pair<String, Any?>>? = null) {
    // If the fragment is not attached, activity is null and nothing is started.
    activity?.let {
        val intent = Intent(it, T::class.java)
        if (bundle != null) {
            intent.putExtras(bundle.toBundle())
        }
        it.startActivity(intent)
    }
}

inline fun <reified T : Any> Fragment.goToPageForResult(
    bundle: Array<out Pair<String, Any?>>? = null, requestCode: Int = -1
) {
    activity?.let {
        val intent = Intent(it, T::class.java)
        if (bundle != null) {
            intent.putExtras(bundle.toBundle())
        }
        // This calls the Fragment's own startActivityForResult, so the result is delivered to this
        // fragment. With the default requestCode of -1, which is negative, no result is returned.
        startActivityForResult(intent, requestCode)
    }
}

inline fun <reified T : Any> Activity.goToPage(bundle: Array<out Pair<String, Any?>>? = null) {
    val intent = Intent(this, T::class.java)
    if (bundle != null) {
        intent.putExtras(bundle.toBundle())
    }
    startActivity(intent)
}

inline fun <reified T : Any> Activity.goToActivityForResult(
    bundle: Array<out Pair<String, Any?>>? = null,
    requestCode: Int = -1
) {
    val intent = Intent(this, T::class.java)
    if (bundle != null) {
        intent.putExtras(bundle.toBundle())
    }
    // Uses the Activity's startActivityForResult; as in the Fragment version, the default
    // requestCode of -1 asks for no result.
    startActivityForResult(intent, requestCode)
}

fun Array<out Pair<String, Any?>>.toBundle(): Bundle = Bundle().apply {
    forEach { pair ->
        pair.second.let {
            // The first matching branch wins. Boxed primitives such as Int are also Serializable,
            // but because their typed branches come earlier, a value like 5 is stored with putInt.
            when (it) {
                // A null value is still written under its key, so containsKey reports true and
                // reading it returns null.
                null -> putSerializable(pair.first, null)
                is Int -> putInt(pair.first, it)
                is Long -> putLong(pair.first, it)
                is CharSequence -> putCharSequence(pair.first, it)
                is String -> putString(pair.first, it)
                is Float -> putFloat(pair.first, it)
                is Double -> putDouble(pair.first, it)
                is Char -> putChar(pair.first, it)
                is Short -> putShort(pair.first, it)
                is Boolean -> putBoolean(pair.first, it)
                is Serializable -> putSerializable(pair.first, it)
                is Parcelable -> putParcelable(pair.first, it)
                is IntArray -> putIntArray(pair.first, it)
                is LongArray -> putLongArray(pair.first, it)
                is FloatArray -> putFloatArray(pair.first, it)
                is DoubleArray -> putDoubleArray(pair.first, it)
                is CharArray -> putCharArray(pair.first, it)
                is ShortArray -> putShortArray(pair.first, it)
                is BooleanArray -> putBooleanArray(pair.first, it)
                is Array<*> -> {
                    when {
                        // For object arrays the runtime component type picks the put method. An
                        // array whose component type matches none of these three checks is not
                        // stored, just as any value matching no outer branch is skipped without a
                        // put.
                        CharSequence::class.java.isAssignableFrom(it::class.java.componentType) ->
                            putCharSequenceArray(pair.first, it as Array<out CharSequence>)
                        String::class.java.isAssignableFrom(it::class.java.componentType) ->
                            putStringArray(pair.first, it as Array<out String>)
                        Parcelable::class.java.isAssignableFrom(it::class.java.componentType) ->
                            putParcelableArray(pair.first, it as Array<out Parcelable>)
                    }
                }
            }
        }
    }
}
