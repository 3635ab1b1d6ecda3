/*
 * Holds optional show and dismiss callbacks; calling onShow or onDismiss again replaces the
 * earlier one.
 */
package cn.kf.newsclient.widget.pop

class XpopCall {

    var showCall: (() -> Unit)? = null
    fun onShow(action: () -> Unit) {
        showCall = action
    }

    var hideCall: (() -> Unit)? = null
    fun onDismiss(action: () -> Unit) {
        hideCall = action
    }
}
