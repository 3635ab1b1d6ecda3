/*
 * Click handler for image rows that flips the item's isChecked flag and mirrors the new value onto
 * the cbImage checkbox in the same row view.
 */
package cn.kf.newsclient.module.news.adapter

import android.view.View
import android.widget.CheckBox
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.NewsBean

/**
 * 多选按钮
 */
internal class ImageCheckToggle(private val bean: NewsBean, private val thisRun: View, private val adapter: NewsAdapter) : Function1<View, Unit> {
    override fun invoke(it: View) {
        if (bean.isChecked) {
            thisRun.findViewById<CheckBox>(R.id.cbImage).isChecked = false
            bean.isChecked = false
        } else {
            thisRun.findViewById<CheckBox>(R.id.cbImage).isChecked = true
            bean.isChecked = true
        }
        // Rebinds all rows once the model flag is updated.
        adapter.notifyDataSetChanged()
    }

}
