/*
 * Builds, configures and shows a PermissionTipDialog, then returns it so the caller can dismiss it
 * later. The click callback is handed to the dialog, which runs it on confirm.
 */
package cn.kf.newsclient.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.WindowManager

import cn.kf.newsclient.R

object CommonDialogUtils {
    /**
     * 引导权限弹窗
     */
    fun showPermissionDialog(context: Context, click: () -> Unit = {}): PermissionTipDialog {
        val dialog = PermissionTipDialog(context, click)
        dialog.window?.setGravity(Gravity.CENTER)
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        dialog.window?.setWindowManager(windowManager, null, null)
        // The dialog can't be closed by tapping outside it; it closes only through its own buttons
        // or back.
        dialog.setCanceledOnTouchOutside(false)
        dialog.window?.setWindowAnimations(R.style.common_nullAnimationDialog)
        dialog.show()
        return dialog
    }
}
