/*
 * Displays browsing-history rows, each with a title, a browse time and a delete button. Clicks are
 * forwarded to callbacks that the caller registers through the listener block, which fills a
 * ListenerBuilder and stores it in mListener.
 */
package cn.kf.newsclient.module.mine.adapter

import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.NewsBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenvoza.zvmodule.ext.click

class LookHistoryAdapter(data: MutableList<NewsBean>) : BaseQuickAdapter<NewsBean, BaseViewHolder>(R.layout.item_mine_history, data) {

    /**
     * Stays null until listener() is called, and clicks before then do nothing.
     */
    private var mListener: ListenerBuilder? = null

    override fun convert(viewHolder: BaseViewHolder, bean: NewsBean) {
        // Both callbacks receive this data index as of click time, header count already subtracted.
        val pst = { viewHolder.adapterPosition - headerLayoutCount }

        viewHolder.itemView.apply {
            findViewById<TextView>(R.id.tvTitle).text = bean.title
            findViewById<TextView>(R.id.tvAddTime).text = bean.browseTime

            // A row tap or a delete tap does nothing when the matching callback was never
            // registered.
            findViewById<LinearLayout>(R.id.llBrowseHistory).click {
                mListener?.mItemClickAction?.invoke(pst())
            }
            findViewById<Button>(R.id.btnDelete).click {
                mListener?.mDeleteAction?.invoke(pst())
            }
        }
    }

    /**
     * 按钮回调监听
     */
    fun listener(listenerBuilder: ListenerBuilder.() -> Unit) {
        // Each call builds a new builder, so callbacks from an earlier call are dropped unless
        // they are set again.
        val builder = ListenerBuilder()
        builder.listenerBuilder()
        mListener = builder
    }

    /**
     * This is an inner class, so each builder belongs to one adapter instance. Its action fields
     * are internal, so callers register actions through onDelete and onItemClick.
     */
    inner class ListenerBuilder {

        internal var mDeleteAction: ((Int) -> Unit)? = null
        fun onDelete(action: (Int) -> Unit) {
            mDeleteAction = action
        }

        internal var mItemClickAction: ((Int) -> Unit)? = null
        fun onItemClick(action: (Int) -> Unit) {
            mItemClickAction = action
        }
    }
}
