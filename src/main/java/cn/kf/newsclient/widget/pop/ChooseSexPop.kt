/*
 * Bottom sheet for choosing between two sex options that passes the chosen label string to the
 * matching callback registered through listener().
 */
package cn.kf.newsclient.widget.pop

import android.content.Context
import android.widget.TextView
import cn.kf.newsclient.R
import com.lxj.xpopup.core.BottomPopupView
import com.fenvoza.zvmodule.ext.click

class ChooseSexPop(context: Context) : BottomPopupView(context) {
    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.txtMan).click {
            // Each button sends its own fixed label; unless listener() was called first, nothing
            // happens and the sheet stays open, and the callback always runs before dismiss.
            if(mListener != null){
                mListener?.manClick?.invoke("男")
                dismiss()
            }
        }
        findViewById<TextView>(R.id.txtWomen).click {
            if(mListener != null){
                mListener?.womenClick?.invoke("女")
                dismiss()
            }
        }
        findViewById<TextView>(R.id.txtCancel).click {
            dismiss()
        }
    }
    private var mListener: ListenerBuilder? = null
    /**
     * Each call discards earlier callbacks, so man and women must be registered in the same
     * lambda.
     */
    fun listener(listenerBuilder: ListenerBuilder.() -> Unit) {
        mListener = ListenerBuilder().apply(listenerBuilder)
    }
    inner class ListenerBuilder {
        internal var manClick: ((String) -> Unit)? = null
        internal var womenClick:((String) -> Unit)? = null
        fun man(action: (String) -> (Unit)) {
            manClick = action
        }
        fun women(action: (String) -> (Unit)) {
            womenClick = action
        }

    }
    override fun getImplLayoutId(): Int {
        return R.layout.pop_sex_choose
    }
}
