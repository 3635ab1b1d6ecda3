/*
 * Copies plain text to the system clipboard through BaseApp's context, so no Activity is needed.
 */
package cn.kf.newsclient.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.fenvoza.zvmodule.base.BaseApp

object ClipboardUtils {

    /**
     * 复制文字到剪贴板
     */
    fun copyText(text: CharSequence) {
        val cm = BaseApp.contextExt.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("text", text))
    }
}
