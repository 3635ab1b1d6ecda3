/*
 * Updates the view-count label from a list of hit records and acts only on entries whose contentID
 * matches the activity's id_2.
 */
package cn.kf.newsclient.module.news.activity

import android.widget.TextView
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.HitBean
import cn.kf.newsclient.util.CommonUtil
import com.fenvoza.zvmodule.ext.drawLeft
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.tint
import com.fenvoza.zvmodule.ext.visible

class HitListObserver(private val activity: AudioDetailActivity) : (List<HitBean>) -> Unit {
    override fun invoke(it: List<HitBean>) {
        // Every match is applied in order, so with duplicate entries the last one decides the
        // label.
        for (bean in it) {
                        if (bean.contentID == activity.id_2) {
                            // A zero count hides the label rather than showing it. Otherwise the
                            // label gets a tinted left icon and the formatted count followed by a
                            // fixed suffix.
                            if (bean.hitCount == 0) {
                                activity.findViewById<TextView>(R.id.tvHit).gone()
                            } else {
                                activity.findViewById<TextView>(R.id.tvHit).visible()
                                activity.findViewById<TextView>(R.id.tvHit).apply {
                                    this.drawLeft(tint(R.mipmap.ico_login_pass_show,R.color.color_8C8C8C))
                                }
                                activity.findViewById<TextView>(R.id.tvHit).text = CommonUtil.formatterHit(bean.hitCount) + "浏览"
                            }
                        }
                    }
    }

}
