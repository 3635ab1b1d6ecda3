/*
 * Shows the given strings as a tappable list in a part-shadow popup. The adapter is built in
 * onCreate. A click dismisses the popup and then calls the itemClick handler set through listener,
 * which is looked up only at click time.
 */
package cn.kf.newsclient.widget.pop

import android.content.Context

import cn.kf.newsclient.R
import cn.kf.newsclient.listener.SingleListenerBuilder
import cn.kf.newsclient.widget.pop.adapter.SingleTextAdapter

import com.lxj.xpopup.impl.PartShadowPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.fenvoza.zvmodule.ext.vertical

import kotlinx.android.synthetic.main.pop_attachlist.view.*

class AttachListPop(context: Context, var menuArrays: List<String>) : PartShadowPopupView(context) {

    private var menus: List<String> = ArrayList()
    private lateinit var textAdapter: SingleTextAdapter
    private var mListener: SingleListenerBuilder? = null

    init {
        menus = menuArrays
    }

    override fun onCreate() {
        super.onCreate()
        initRecycle()
    }

    private fun initRecycle() {
        recycle?.run {
            // The adapter gets its own mutable copy of menuArrays, so later changes to the
            // adapter's list do not touch menuArrays.
            textAdapter = SingleTextAdapter(menuArrays.toMutableList())
            textAdapter.listener {
                item {
                    // The popup starts dismissing before the callback runs, so the callback may
                    // open new UI without this popup still on top.
                    smartDismiss()
                    mListener?.itemClick?.invoke(it)
                }
            }
            vertical().adapter = textAdapter
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.pop_attachlist
    }

    override fun getMaxHeight(): Int {
        // Caps height at 68% of window height, e.g. a 2000 px window gives 1360.
        return (XPopupUtils.getWindowHeight(context) * .68f).toInt()
    }

    override fun getMinimumHeight(): Int {
        // Minimum height is derived from window width, not height: a 1080 px wide window gives
        // 270.
        return (XPopupUtils.getWindowWidth(context) * .25f).toInt()
    }

    fun listener(listenerBuilder: SingleListenerBuilder.() -> Unit) {
        SingleListenerBuilder().let {
            listenerBuilder(it)
            // Each call replaces any earlier builder; with no builder set, a click only dismisses
            // the popup.
            mListener = it
        }
    }

}
