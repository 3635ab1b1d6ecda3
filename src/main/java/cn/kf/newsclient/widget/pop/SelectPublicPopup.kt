/*
 * Shows a bottom sheet with a title and a single-choice list of SelectData items, and hands the
 * chosen item to a confirm callback registered through listener. onCreate binds the views, fills
 * the adapter with the constructor's list and keeps the selection both in selectData and in each
 * item's select flag.
 */
package cn.kf.newsclient.widget.pop

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kf.newsclient.R
import cn.kf.newsclient.widget.pop.adapter.SelectAdapter
import com.ralnenor.module_main.pop.model.SelectData
import com.lxj.xpopup.core.BottomPopupView
import com.fenvoza.zvmodule.ext.click

class SelectPublicPopup(context: Context, title: String, list: MutableList<SelectData>) : BottomPopupView(context) {

    var title: String = title
    var list: MutableList<SelectData> = list
    private var selectData: SelectData? = null
    private val mAdapter: SelectAdapter by lazy {
        SelectAdapter()
    }
    private var mListener: ListenerBuilder? = null

    fun listener(listenerBuilder: ListenerBuilder.() -> Unit) {
        val lis = ListenerBuilder()
        listenerBuilder(lis)
        mListener = lis
    }

    override fun onCreate() {
        super.onCreate()
        //设置title
        findViewById<TextView>(R.id.tv_pop_title).text = this@SelectPublicPopup.title
        //点击关闭按钮
        findViewById<ImageView>(R.id.iv_pop_close).click {
            dismiss()
        }
        //点击确定
        findViewById<TextView>(R.id.tv_pop_confirm).click {
            // Closes the popup only when a listener exists, and the callback fires only after an
            // item has been tapped.
            mListener?.also { listener ->
                selectData?.also {
                    listener.confirm?.invoke(it)
                }
                dismiss()
            }
        }
        findViewById<RecyclerView>(R.id.rv_common_pop)?.also {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            it.adapter = mAdapter
        }
        //填充数据
        mAdapter.setNewInstance(list)
        //item点击监听
        mAdapter.setOnItemClickListener { _, _, position ->
            list.forEach { it.select = it == list[position] }
            selectData = list[position]
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun getImplLayoutId(): Int = R.layout.pop_select_public

    inner class ListenerBuilder {
        internal var confirm: ((SelectData) -> Unit)? = null
        fun confirm(action: (SelectData) -> Unit) {
            confirm = action
        }

    }


}
