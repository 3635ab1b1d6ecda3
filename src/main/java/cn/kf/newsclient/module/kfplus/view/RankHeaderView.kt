/*
 * A header with three tabs for picking the rank type. Clicking a tab highlights it with the shaped
 * background and dark text, and resets the other two to white with grey text. It then reports the
 * tab's index to the callback registered through listener: 0 for txtPush, 1 for txtZan and 2 for
 * txtAttention. The highlight changes even when no callback has been registered.
 */
package cn.kf.newsclient.module.kfplus.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import cn.kf.newsclient.R
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.textColor

class RankHeaderView @JvmOverloads constructor(
    mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(mContext, attrs, defStyleAttr) {

    /**
     * Stays null until listener is called, so earlier clicks only change the look.
     */
    private var mListener: ListenerBuilder? = null

    init {
        initView()
    }

    private fun initView() {
        View.inflate(context, R.layout.headview_rank_top, this)
        findViewById<TextView>(R.id.txtPush).click {
            findViewById<TextView>(R.id.txtPush).setBackgroundResource(R.drawable.shape_r4_fad98a)
            findViewById<TextView>(R.id.txtZan).setBackgroundResource(R.color.white)
            findViewById<TextView>(R.id.txtAttention).setBackgroundResource(R.color.white)
            findViewById<TextView>(R.id.txtPush).textColor(R.color.color_7f2d01)
            findViewById<TextView>(R.id.txtZan).textColor(R.color.color_666666)
            findViewById<TextView>(R.id.txtAttention).textColor(R.color.color_666666)
            mListener?.platformClick?.invoke(0)
        }
        findViewById<TextView>(R.id.txtZan).click {
            findViewById<TextView>(R.id.txtPush).setBackgroundResource(R.color.white)
            findViewById<TextView>(R.id.txtZan).setBackgroundResource(R.drawable.shape_r4_fad98a)
            findViewById<TextView>(R.id.txtAttention).setBackgroundResource(R.color.white)
            findViewById<TextView>(R.id.txtPush).textColor(R.color.color_666666)
            findViewById<TextView>(R.id.txtZan).textColor(R.color.color_7f2d01)
            findViewById<TextView>(R.id.txtAttention).textColor(R.color.color_666666)
            mListener?.platformClick?.invoke(1)
        }
        findViewById<TextView>(R.id.txtAttention).click {
            findViewById<TextView>(R.id.txtPush).setBackgroundResource(R.color.white)
            findViewById<TextView>(R.id.txtZan).setBackgroundResource(R.color.white)
            findViewById<TextView>(R.id.txtAttention).setBackgroundResource(R.drawable.shape_r4_fad98a)
            findViewById<TextView>(R.id.txtPush).textColor(R.color.color_666666)
            findViewById<TextView>(R.id.txtZan).textColor(R.color.color_666666)
            findViewById<TextView>(R.id.txtAttention).textColor(R.color.color_7f2d01)
            mListener?.platformClick?.invoke(2)
        }
    }

    /**
     * Each call builds a fresh builder and replaces the earlier one. If the block never calls
     * rankTypeClick, platformClick stays null and clicks report nothing.
     */
    fun listener(listenerBuilder: ListenerBuilder.() -> Unit) {
        val builder = ListenerBuilder()
        listenerBuilder.invoke(builder)
        mListener = builder
    }

    inner class ListenerBuilder {
        internal var platformClick: ((Int) -> Unit)? = null

        /**
         * Only the last action passed is kept.
         */
        fun rankTypeClick(action: (Int) -> Unit) {
            platformClick = action
        }
    }
}
