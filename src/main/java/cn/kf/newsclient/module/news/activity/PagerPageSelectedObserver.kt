/*
 * Switches the two tab headers when the detail pager changes page. Page 0 highlights the about tab
 * and its underline. Any other index highlights the comment tab and asks the activity to load the
 * comment list.
 */
package cn.kf.newsclient.module.news.activity

import android.view.View
import android.widget.TextView
import cn.kf.newsclient.R
import com.fenvoza.zvmodule.ext.invisible
import com.fenvoza.zvmodule.ext.textColor
import com.fenvoza.zvmodule.ext.visible

class PagerPageSelectedObserver(private val activity: AudioDetailActivity) : (Int) -> Unit {
    override fun invoke(i: Int) {
        if (i == 0) {
                    activity.findViewById<TextView>(R.id.txtAbout).textColor(R.color.color_4288e8)
                    activity.findViewById<TextView>(R.id.txtTopComment).textColor(R.color.color_999999)
                    activity.findViewById<View>(R.id.viewAbout).visible()
                    activity.findViewById<View>(R.id.viewComent).invisible()
                } else {
                    // The comment list is requested each time a non-zero page is selected, so
                    // returning to the comment tab loads it again.
                    activity.findViewById<TextView>(R.id.txtAbout).textColor(R.color.color_999999)
                    activity.findViewById<TextView>(R.id.txtTopComment).textColor(R.color.color_4288e8)
                    activity.findViewById<View>(R.id.viewAbout).invisible()
                    activity.findViewById<View>(R.id.viewComent).visible()
                    //评论列表
                    activity.getCommentList()
                }
    }

}
