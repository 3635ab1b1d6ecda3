/*
 * Delete handler for the default swipe row: it animates menuLayout shut, then calls the adapter
 * listener's delete action with the position given when the handler was built.
 */
package cn.kf.newsclient.module.news.adapter

import android.view.View
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import cn.kf.newsclient.R

/**
 * 菜单删除按钮监听
 */
internal class MenuDelete(private val thisRun: View, private val adapter: NewsAdapter, private val position: Int) : Function1<View, Unit> {
    override fun invoke(it: View) {
        thisRun.findViewById<SwipeMenuLayout>(R.id.menuLayout).smoothClose()
        // mListener 为 lateinit，未设置时跳过
        val listener = try {
            adapter.mListener
        } catch (e: UninitializedPropertyAccessException) {
            null
        }
        if (listener != null) {
            // A null mDeleteAction is skipped, leaving only the menu closed.
            listener.mDeleteAction?.invoke(position)
        }
    }

}
