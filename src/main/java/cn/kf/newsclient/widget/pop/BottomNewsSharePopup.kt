/*
 * A bottom sheet of share targets that reports the chosen target through a callback registered
 * with listener. Each share button closes the sheet and passes its ShareMedia value to that
 * callback, and cancel only closes it. The vote button instead opens LinkActivity with a fixed
 * link. If no listener was registered, share taps just close the sheet.
 */
package cn.kf.newsclient.widget.pop

import android.content.Context
import android.content.Intent
import android.widget.TextView
import cn.kf.newsclient.R
import cn.kf.newsclient.module.news.activity.LinkActivity
import cn.kf.newsclient.share.ShareMedia
import com.lxj.xpopup.core.BottomPopupView
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.toBundle

class BottomNewsSharePopup(context: Context) : BottomPopupView(context) {

    /**
     * Null until listener is called, and every tap handler reads it with safe calls, so taps
     * before registration only dismiss.
     */
    private var mListener: ListenerBuilder? = null

    inner class ListenerBuilder {
        /**
         * Holds a single action, so calling shareToPlatform again replaces the earlier one.
         */
        internal var platformClick: ((ShareMedia) -> Unit)? = null

        fun shareToPlatform(action: (ShareMedia) -> Unit) {
            platformClick = action
        }

    }

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.txtCancel).click {
            dismiss()
        }
        findViewById<TextView>(R.id.txtWX).click {
            dismiss()
            // The sheet is dismissed before the callback runs, so the callback is free to open
            // other screens or popups.
            mListener?.platformClick?.invoke(ShareMedia.WEIXIN)
        }
        findViewById<TextView>(R.id.txtWment).click {
            dismiss()
            mListener?.platformClick?.invoke(ShareMedia.WEIXIN_CIRCLE)
        }
        findViewById<TextView>(R.id.txtQQ).click {
            dismiss()
            mListener?.platformClick?.invoke(ShareMedia.QQ)
        }
        findViewById<TextView>(R.id.txtSina).click {
            dismiss()
            mListener?.platformClick?.invoke(ShareMedia.SINA)
        }
        findViewById<TextView>(R.id.txtQzone).click {
            dismiss()
            mListener?.platformClick?.invoke(ShareMedia.QZONE)
        }
        findViewById<TextView>(R.id.txtLink).click {
            dismiss()
            mListener?.platformClick?.invoke(ShareMedia.LINK)
        }
        findViewById<TextView>(R.id.txtBoard).click {
            dismiss()
            mListener?.platformClick?.invoke(ShareMedia.POSTER)
        }
        findViewById<TextView>(R.id.txtVote).click {
            // Unlike the share buttons, this one calls smartDismiss and never reaches the
            // callback. It starts LinkActivity with the URL under the "link" key.
            smartDismiss()
            val intent = Intent(context, LinkActivity::class.java)
            intent.putExtras(arrayOf("link" to "https://www.news-portal.example/dblj/tsjb.shtml").toBundle())
            context.startActivity(intent)
        }
    }

    /** 设置默认回调 */
    fun listener(listenerBuilder: ListenerBuilder.() -> Unit) {
        // Each call builds a new builder, so an earlier registration is dropped and not merged.
        mListener = ListenerBuilder().apply(listenerBuilder)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_news_detail_share
    }
}
