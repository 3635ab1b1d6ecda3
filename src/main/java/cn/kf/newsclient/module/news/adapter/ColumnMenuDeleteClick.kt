/*
 * Delete-button handler that closes the column row's swipe menu with animation, then reports the
 * position stored at construction to the adapter's listener.
 */
package cn.kf.newsclient.module.news.adapter

import android.view.View
import cn.kf.newsclient.R
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

class ColumnMenuDeleteClick(private val view: View,private val adapter: NewsAdapter,private val position: Int) : (View) -> Unit {
    override fun invoke(it: View) {
        view.findViewById<SwipeMenuLayout>(R.id.menuColumnLayout).smoothClose()
        // Nothing is reported if the listener or mDeleteAction is null.
        if (adapter.mListener != null) {
            adapter.mListener!!.mDeleteAction?.invoke(position)
        }
    }
}
