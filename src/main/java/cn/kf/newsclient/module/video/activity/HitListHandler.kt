/*
 * Updates the hit count view from a list of hit records. Only records whose contentID equals the
 * activity's current id_2 are used.
 */
package cn.kf.newsclient.module.video.activity

import android.widget.TextView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.HitBean
import cn.kf.newsclient.util.CommonUtil

import com.fenvoza.zvmodule.ext.drawLeft
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.tint
import com.fenvoza.zvmodule.ext.visible

internal class HitListHandler(private val activity: VideoGroupDetailActivity) : Function1<List<HitBean>, Unit> {
    override fun invoke(it: List<HitBean>) {
        for (hitBean in it) {
            if (hitBean.contentID == activity.id_2) {
                // A zero count hides the view. Any other count shows the view with a tinted left
                // icon and the CommonUtil-formatted count followed by "浏览". If several records
                // match id_2, the last one decides what is shown.
                if (hitBean.hitCount == 0) {
                    activity.findViewById<TextView>(R.id.txtHit).gone()
                } else {
                    activity.findViewById<TextView>(R.id.txtHit).visible()
                    activity.findViewById<TextView>(R.id.txtHit).drawLeft(tint(R.mipmap.ico_login_pass_show, R.color.color_8C8C8C))
                    activity.findViewById<TextView>(R.id.txtHit).text = CommonUtil.formatterHit(hitBean.hitCount) + "浏览"
                }
            }
        }
    }
}
