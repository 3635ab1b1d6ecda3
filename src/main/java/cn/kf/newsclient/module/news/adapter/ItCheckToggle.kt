/*
 * Click handler that toggles an item's isChecked flag and sets the cbIT checkbox in its row to the
 * same value.
 */
package cn.kf.newsclient.module.news.adapter

import android.view.View
import android.widget.CheckBox
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.NewsBean

/**
 * 多选按钮监听
 */
internal class ItCheckToggle(private val bean: NewsBean, private val thisRun: View, private val adapter: NewsAdapter) : Function1<View, Unit> {
    override fun invoke(it: View) {
        if (bean.isChecked) {
            thisRun.findViewById<CheckBox>(R.id.cbIT).isChecked = false
            bean.isChecked = false
        } else {
            thisRun.findViewById<CheckBox>(R.id.cbIT).isChecked = true
            bean.isChecked = true
        }
        // Every row is rebound, so any view bound to isChecked shows the new state.
        adapter.notifyDataSetChanged()
    }

}
