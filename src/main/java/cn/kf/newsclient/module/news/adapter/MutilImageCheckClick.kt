/*
 * Click handler that flips one NewsBean's isChecked flag and sets the cbMutilImage checkbox in the
 * stored row view to the same new value. The clicked view itself is ignored.
 */
package cn.kf.newsclient.module.news.adapter

import android.view.View
import android.widget.CheckBox
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.NewsBean

class MutilImageCheckClick(private val bean: NewsBean,private val view:View,private val adapter:NewsAdapter) : (View) -> Unit {
    override fun invoke(it: View) {
        if (bean.isChecked) {
            view.findViewById<CheckBox>(R.id.cbMutilImage).isChecked = false
            bean.isChecked = false
        } else {
            view.findViewById<CheckBox>(R.id.cbMutilImage).isChecked = true
            bean.isChecked = true
        }
        // Rebinds every row so the checkbox and flag show together.
        adapter.notifyDataSetChanged()
    }
}
