/*
 * AppCompatEditText that offers addWatch as setOnXTextChangeListener, taking a builder lambda that
 * runs against a TextWatchListener to set up the text-change callbacks.
 */
package cn.kf.newsclient.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

import com.fenvoza.zvmodule.ext.addWatch
import com.fenvoza.zvmodule.listener.TextWatchListener

/**
 * 输入框：以 onBefore/onChange/onAfter 的形式监听文字变化
 */
class XEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    fun setOnXTextChangeListener(listenerBuilder: TextWatchListener.() -> Unit) {
        addWatch(listenerBuilder)
    }
}
