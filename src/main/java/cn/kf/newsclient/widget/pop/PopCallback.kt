/*
 * Adds a block-style listener to an XPopup builder. The caller's block fills an XpopCall, and the
 * installed callback forwards only the show and dismiss events to its showCall and hideCall,
 * leaving the other hooks empty.
 */
package cn.kf.newsclient.widget.pop

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.XPopupCallback

fun XPopup.Builder.listener(callListener: XpopCall.() -> Unit): XPopup.Builder {
    val call = XpopCall().apply(callListener)
    setPopupCallback(object : XPopupCallback {
        override fun onShow(popupView: BasePopupView?) {
            call.showCall?.invoke()
        }

        override fun onDismiss(popupView: BasePopupView?) {
            call.hideCall?.invoke()
        }

        override fun beforeDismiss(popupView: BasePopupView?) {
        }

        override fun beforeShow(popupView: BasePopupView?) {
        }

        override fun onBackPressed(popupView: BasePopupView?): Boolean {
            return false
        }

        override fun onCreated(popupView: BasePopupView?) {
        }

    })
    // Returns the same builder, so calls can keep chaining.
    return this
}
