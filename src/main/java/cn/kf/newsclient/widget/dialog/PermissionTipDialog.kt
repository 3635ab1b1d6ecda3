/*
 * Permission-guide dialog with a cancel and a confirm button. Cancel only dismisses; confirm
 * dismisses and then runs onSubClick. Its width fills the screen and its height wraps the content.
 */
package cn.kf.newsclient.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView

import cn.kf.newsclient.R

import me.shouheng.utils.ktx.onDebouncedClick

/**
 * onSubClick defaults to a no-op, so a dialog built without a callback just closes on confirm.
 */
class PermissionTipDialog(context: Context, private var onSubClick: () -> Unit = {}) :
    Dialog(context, R.style.common_style_dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_permission_tip)

        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<TextView>(R.id.cancel).onDebouncedClick {
            dismiss()
        }
        findViewById<TextView>(R.id.confirm).onDebouncedClick {
            // The dialog is dismissed before onSubClick runs, so the callback always runs with the
            // dialog already closing.
            dismiss()
            onSubClick()
        }
    }
}
