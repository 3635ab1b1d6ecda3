/*
 * Shows a centered version-update dialog in one of two modes chosen by isForce: the forced mode
 * shows a single btnForce, while the normal mode shows the rlUpdate row with update and not-now
 * buttons. The description text comes from version.appUpdateContent. Button results reach the
 * caller through callbacks stored by listener. isForce is read only in onCreate, so changing it
 * afterwards does not switch the mode.
 */
package cn.kf.newsclient.widget.pop

import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.VersionInfoEntity

import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.setGone

/**
 * 版本更新
 */
class VersionUpdatePop(
    context: Context,
    var isForce: Boolean,
    version: VersionInfoEntity
) : CenterPopupView(context) {

    var version: VersionInfoEntity? = version

    private var mListener: ListenerBuilder? = null

    override fun onCreate() {
        super.onCreate()
        // The two calls take opposite flags, so btnForce and rlUpdate always end up in opposite
        // visibility states.
        findViewById<Button>(R.id.btnForce).setGone(!isForce)
        findViewById<LinearLayout>(R.id.rlUpdate).setGone(isForce)

        findViewById<Button>(R.id.btnNotUpdate).click {
            smartDismiss()
            mListener?.cancelClick?.invoke()
        }

        // The forced button never dismisses the dialog, and each tap invokes updateClick again;
        // the label changes only when a listener is registered.
        findViewById<Button>(R.id.btnForce).click {
            if (mListener != null) {
                findViewById<Button>(R.id.btnForce).text = "文件下载中..."
                mListener?.updateClick?.invoke()
            }
        }
        findViewById<Button>(R.id.btnUpdate).click {
            smartDismiss()
            mListener?.updateClick?.invoke()
        }

        // A null version leaves the description empty.
        findViewById<TextView>(R.id.txtDes).text = version?.appUpdateContent
    }

    override fun getImplLayoutId(): Int = R.layout.pop_home_version

    /**
     * Same 80% window-width cap as the other popups.
     */
    override fun getMaxWidth(): Int = (XPopupUtils.getWindowWidth(context) * 0.8f).toInt()


    fun listener(listenerBuilder: ListenerBuilder.() -> Unit) {
        mListener = ListenerBuilder().also(listenerBuilder)
    }

    inner class ListenerBuilder {

        internal var updateClick: (() -> Unit)? = null
        fun update(action: () -> Unit) {
            updateClick = action
        }

        internal var cancelClick: (() -> Unit)? = null
        fun cancel(action: () -> Unit) {
            cancelClick = action
        }
    }

}
