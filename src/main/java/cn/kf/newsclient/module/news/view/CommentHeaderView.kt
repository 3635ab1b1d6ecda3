/*
 * A FrameLayout that inflates head_comment_detail into itself at construction, giving a header
 * view usable from code or XML.
 */
package cn.kf.newsclient.module.news.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import cn.kf.newsclient.R

class CommentHeaderView @JvmOverloads constructor(
    private val mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): FrameLayout(mContext, attrs, defStyleAttr) {

    init {
        View.inflate(context,R.layout.head_comment_detail,this)

    }
}
