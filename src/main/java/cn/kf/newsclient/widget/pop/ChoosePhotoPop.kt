/*
 * Bottom sheet with capture, album and cancel buttons that forwards the chosen action to callbacks
 * registered through listener().
 */
package cn.kf.newsclient.widget.pop

import android.content.Context
import android.widget.TextView
import cn.kf.newsclient.R
import com.lxj.xpopup.core.BottomPopupView
import com.fenvoza.zvmodule.ext.click

class ChoosePhotoPop(context: Context) : BottomPopupView(context) {
    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.txtCapture).click {
            // Without a listener the tap does nothing and the sheet stays open; with one, the
            // callback runs first (skipped if unset) and then the sheet closes.
            if(mListener != null){
                mListener?.captureClick?.invoke()
                dismiss()
            }
        }
        findViewById<TextView>(R.id.txtAblum).click {
            if(mListener != null){
                mListener?.ablumClick?.invoke()
                dismiss()
            }
        }
        findViewById<TextView>(R.id.txtCancel).click {
            dismiss()
        }
    }
    private var mListener: ListenerBuilder? = null
    /**
     * Each call replaces all earlier callbacks with a new builder configured by the lambda.
     */
    fun listener(listenerBuilder: ListenerBuilder.() -> Unit) {
        mListener = ListenerBuilder().apply(listenerBuilder)
    }
    inner class ListenerBuilder {
        internal var captureClick: (() -> Unit)? = null
        internal var ablumClick:(() -> Unit)? = null
        fun capture(action: () -> (Unit)) {
            captureClick = action
        }
        fun ablum(action: () -> (Unit)) {
            ablumClick = action
        }

    }
    override fun getImplLayoutId(): Int {
        return R.layout.pop_photo_choose
    }
}
