/*
 * Bottom sheet listing mDatas under an optional title. Picking a row dismisses the sheet and
 * reports the row's position and text to the onChoose handler registered through listener.
 */
package cn.kf.newsclient.widget.pop

import android.content.Context

import cn.kf.newsclient.R
import cn.kf.newsclient.widget.pop.adapter.BottomTextAdapter

import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.ext.visible

import kotlinx.android.synthetic.main.pop_single_text_choose_list.view.*

class BottomMenuListPop(context: Context, private val title: String, private val mDatas: List<String>) :
    BottomPopupView(context) {

    private var mListener: ListenerBuilder? = null
    override fun getImplLayoutId(): Int {
        return R.layout.pop_single_text_choose_list
    }

    override fun onCreate() {
        super.onCreate()
        // An empty title hides both the title text and its divider Line; a non-empty one shows
        // both.
        if (title.isEmpty()) {
            txtTitle.gone()
            Line.gone()
        } else {
            txtTitle.visible()
            Line.visible()
            txtTitle.text = title
        }
        recycle?.run {
            vertical().adapter = BottomTextAdapter(mDatas.toMutableList()).apply {
                setOnItemClickListener { adapter, view, position ->
                    dismiss()
                    // The text is read from mDatas at the clicked position, not from the adapter's
                    // mutable copy.
                    mListener?.mOnChooseAction?.invoke(position, mDatas[position])
                }
            }
        }
    }

    override fun getMaxHeight(): Int {
        // Caps height at 65% of window height, e.g. a 2000 px window gives 1300.
        return (XPopupUtils.getWindowHeight(context) * .65f).toInt()
    }
    /**
     * 监听构造
     */
    fun listener(listenerBuilder: ListenerBuilder.() -> Unit) {
        ListenerBuilder().let {
            listenerBuilder(it)
            // A later call replaces the earlier builder; with none set, a pick only dismisses the
            // sheet.
            mListener = it
        }
    }

    inner class ListenerBuilder {
        internal var mOnChooseAction: ((Int, String) -> Unit)? = null
        fun onChoose(action: (Int, String) -> Unit) {
            mOnChooseAction = action
        }
    }
}
