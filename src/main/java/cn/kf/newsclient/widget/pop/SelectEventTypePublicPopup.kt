/*
 * Shows a titled bottom popup that lists strings for single selection, with close and confirm
 * controls. onCreate binds the title, the buttons and a vertical RecyclerView to a lazily built
 * adapter. Tapping a row or calling setSelectUi stores the choice in selectData, and confirm hands
 * that choice to the callback registered through listener.
 */
package cn.kf.newsclient.widget.pop

import android.content.Context
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kf.newsclient.R
import cn.kf.newsclient.widget.pop.adapter.SingleTextCenterAdapter
import com.lxj.xpopup.core.BottomPopupView
import com.fenvoza.zvmodule.ext.click

class SelectEventTypePublicPopup(context: Context, var title: String, var list: List<String>) :
    BottomPopupView(context) {

    private var mListener: ListenerBuilder? = null
    fun listener(listenerBuilder: ListenerBuilder.() -> Unit) {
        mListener = ListenerBuilder().apply(listenerBuilder)
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tv_pop_title).text = title
        val ivClose = findViewById<ImageView>(R.id.iv_pop_close)
        ivClose.click {
            dismiss()
        }
        val tvConfirm = findViewById<TextView>(R.id.tv_pop_confirm)
        tvConfirm.click {
            // With no listener registered, a confirm tap does nothing and the popup stays open.
            // With a listener but no selection yet, the tap only closes the popup.
            if (mListener != null) {
                selectData?.let { mListener?.confirm?.invoke(it) }
                dismiss()
            }
        }
        val rv = findViewById<RecyclerView>(R.id.rv_common_pop)
        rv?.apply {
            layoutManager = LinearLayoutManager(
                this@SelectEventTypePublicPopup.context, LinearLayoutManager.VERTICAL, false
            )
            adapter = mAdapter
        }
        mAdapter.setNewInstance(list.toMutableList())
        mAdapter.listener {
            item {
                // Here it is the tapped position, looked up in the current list.
                selectData = list[it]
            }
        }
    }

    fun setSelectUi(selectText: String) {
        // An empty string is ignored. If selectText is not in list, indexOf returns -1 as
        // selectIndex, while selectData still holds the text.
        if (TextUtils.isEmpty(selectText)) return
        if (list.isNotEmpty()) {
            selectData = selectText
            mAdapter.selectIndex = list.indexOf(selectText)
            mAdapter.notifyDataSetChanged()
        }
    }

    internal var selectData: String? = null
    /**
     * Built on first access from a copy of list as it is at that moment.
     */
    private val mAdapter: SingleTextCenterAdapter by lazy {
        SingleTextCenterAdapter(list.toMutableList())
    }

    inner class ListenerBuilder {
        internal var confirm: ((String) -> Unit)? = null
        fun confirm(action: (String) -> Unit) {
            confirm = action
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.pop_select_public_event
    }
}
