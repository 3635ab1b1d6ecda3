/*
 * Shows a bottom popup where the user types a comment, with submit and cancel buttons. Callers
 * register a confirm callback through setOnConfirmListener and may preset the hint, the text, the
 * cursor position and the submit label. onShow wires up the buttons so that a valid comment closes
 * the popup and is then passed to that callback.
 */
package cn.kf.newsclient.widget.pop

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.kf.newsclient.R
import com.lxj.xpopup.core.BottomPopupView
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.toast

class CommentBottomPopup(context: Context) : BottomPopupView(context) {

    private var mListener: ListenerBuilder? = null
    fun setOnConfirmListener(listenerBuilder: ListenerBuilder.() -> Unit) {
        mListener = ListenerBuilder().apply(listenerBuilder)
    }

    /**
     * Read again from the field on every access, so each check in the submit handler sees the
     * current text.
     */
    val comment: String
        get() = findViewById<EditText>(R.id.et_comment).text.toString()

    fun setHintText(str: String?) {
        findViewById<EditText>(R.id.et_comment).hint = str
    }

    fun setText(str: String?) {
        findViewById<EditText>(R.id.et_comment).setText(str)
    }


    fun setSubmitText(str: String?) {
        findViewById<TextView>(R.id.btn_finish).text = str
    }


    override fun onShow() {
        super.onShow()
        findViewById<View>(R.id.btn_finish).setOnClickListener {
            // Empty text, or text over 126 characters, only shows a toast and keeps the popup
            // open; for example, 127 characters is rejected and 126 passes. With no listener set,
            // a valid submit just closes the popup.
            if (comment.isNullOrEmpty()) {
                toast("请输入评论内容")
            } else if (comment.length > 126) {
                toast("最多只能输入126个字符")
            } else {
                dismiss()
                mListener?.mOnConfirmAction?.invoke(comment)
            }
        }
        findViewById<TextView>(R.id.btn_cancel).click {
            dismiss()
        }
    }

    fun setSelection(i: Int) {
        findViewById<EditText>(R.id.et_comment).setSelection(i)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_artical_input_comment
    }

    inner class ListenerBuilder {
        internal var mOnConfirmAction: ((String) -> Unit)? = null
        fun onConfirm(action: (String) -> Unit) {
            mOnConfirmAction = action
        }
    }

}
