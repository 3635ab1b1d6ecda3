/*
 * Bottom sheet that offers share targets. Each platform button closes the sheet and reports a
 * ShareMedia value to callbacks registered through listener(). The poster button prefers its own
 * callback, and the vote button opens LinkActivity with a fixed link. The click handlers are wired
 * in onCreate but read mListener only when a tap happens, so listener() may be called before or
 * after the popup is shown.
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
import com.fenvoza.zvmodule.ext.invisible
import com.fenvoza.zvmodule.ext.toBundle
import com.fenvoza.zvmodule.ext.visible

class BottomSharePopup(context: Context,var isShowVote:Boolean = true) : BottomPopupView(context) {
    override fun onCreate() {
        super.onCreate()
        // isShowVote is read only here, so changing it after onCreate has no effect on the vote
        // button's visibility.
        if(isShowVote){
            findViewById<TextView>(R.id.txtVote).visible()
        }else{
            findViewById<TextView>(R.id.txtVote).invisible()
        }
        findViewById<TextView>(R.id.txtCancel).click {
            dismiss()
        }
        findViewById<TextView>(R.id.txtWX).click {
            // Every platform button dismisses before invoking its callback; if listener() was
            // never called, the tap just closes the sheet.
            dismiss()
            if(mListener != null){
                mListener?.platformClick?.invoke(ShareMedia.WEIXIN)
            }
        }
        findViewById<TextView>(R.id.txtWment).click {
            dismiss()
            if(mListener != null){
                mListener?.platformClick?.invoke(ShareMedia.WEIXIN_CIRCLE)
            }
        }
        findViewById<TextView>(R.id.txtQQ).click {
            dismiss()
            if(mListener != null){
                mListener?.platformClick?.invoke(ShareMedia.QQ)
            }
        }
        findViewById<TextView>(R.id.txtSina).click {
            dismiss()
            if(mListener != null){
                mListener?.platformClick?.invoke(ShareMedia.SINA)
            }
        }
        findViewById<TextView>(R.id.txtQzone).click {
            dismiss()
            if(mListener != null){
                mListener?.platformClick?.invoke(ShareMedia.QZONE)
            }
        }
        findViewById<TextView>(R.id.txtLink).click {
            dismiss()
            if(mListener != null){
                mListener?.platformClick?.invoke(ShareMedia.LINK)
            }
        }
        findViewById<TextView>(R.id.txtBoard).click {
            dismiss()
            if(mListener != null){
                // boardClick?.invoke() yields null only when boardClick is unset, which triggers
                // the elvis fallback to platformClick(POSTER); a set boardClick returns Unit, so
                // the platform callback is skipped.
                mListener?.boardClick?.invoke() ?: mListener?.platformClick?.invoke(ShareMedia.POSTER)
            }
        }
        findViewById<TextView>(R.id.txtVote).click {
            // Uses smartDismiss instead of dismiss and ignores mListener, then starts LinkActivity
            // with the page address in the "link" extra.
            smartDismiss()
            val intent = Intent(context, LinkActivity::class.java)
            intent.putExtras(arrayOf<Pair<String, Any?>>("link" to
                "https://news.example/dblj/tsjb.shtml").toBundle())
            context.startActivity(intent)
        }
    }
    private var mListener: ListenerBuilder? = null
    /**
     * Each call builds a fresh ListenerBuilder, so it replaces any callbacks registered earlier
     * instead of merging with them.
     */
    fun listener(listenerBuilder: ListenerBuilder.() -> Unit) {
        mListener = ListenerBuilder().apply(listenerBuilder)
    }
    inner class ListenerBuilder {
        internal var platformClick: ((ShareMedia) -> Unit)? = null
        fun shareToPlatform(action: (ShareMedia) -> (Unit)) {
            platformClick = action
        }

        // 生成海报：设置后代替 shareToPlatform(POSTER)
        internal var boardClick: (() -> Unit)? = null
        fun shareToBoard(action: () -> Unit) {
            boardClick = action
        }

    }
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_detail_share
    }

}
