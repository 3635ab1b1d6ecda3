/*
 * Fills the header above a video detail page with a title, source, time and a collapsible HTML
 * summary, a horizontal row of related items, a view count, and a studio row with a follow button.
 * The layout is inflated once in init, so the setters can write straight into its views
 * afterwards, in any order. Between calls the view keeps only the summary's collapse flag and the
 * attention listener. Taps on related items, the follow button and the studio row are passed on to
 * NewsJumpUtil, the caller's listener or LocalDetailActivity, and are not handled here.
 */
package cn.kf.newsclient.module.video.view

import android.content.Context
import android.content.Intent
import android.text.Html
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.FrameLayout

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.NewsBean
import cn.kf.newsclient.entity.NewsDetailBean
import cn.kf.newsclient.entity.StudioDetailBean
import cn.kf.newsclient.module.kfplus.activity.LocalDetailActivity
import cn.kf.newsclient.module.video.adapter.VideoRecommendListAdapter
import cn.kf.newsclient.util.CommonUtil
import cn.kf.newsclient.util.NewsJumpUtil
import cn.kf.newsclient.util.TimeUtils

import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.drawLeft
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.horizontal
import com.fenvoza.zvmodule.ext.loadCircleWithHolder
import com.fenvoza.zvmodule.ext.setGone
import com.fenvoza.zvmodule.ext.textColor
import com.fenvoza.zvmodule.ext.tint
import com.fenvoza.zvmodule.ext.visible

import kotlinx.android.synthetic.main.headview_video_detail_head.view.*

class VideoHeaderView @JvmOverloads constructor(mContext: Context, attrs: AttributeSet?=null, defStyleAttr: Int=0) : FrameLayout(mContext, attrs, defStyleAttr) {
    // Flipped by each tap on txtExpand; true means the summary was last clamped to three lines
    // with an ellipsis.
    private var isExpand = false
    private var mAttentionListener: AttentionListener? = null

    init {
        initView()
        isExpand = false
    }

    private fun initView() {
        inflate(context, R.layout.headview_video_detail_head, this)
    }

    fun setDetail(bean: NewsDetailBean) {
        txtVideoTitle.text = bean.title
        if (!bean.source.isNullOrEmpty()) {
            txtSource.visible()
            txtSource.text = bean.source
        }
        // When TimeUtils cannot parse the time, the raw string is shown unchanged, so the field is
        // not left blank.
        txtTime.text = if (TimeUtils.StrDateToDate(bean.time) != null) TimeUtils.formartDate(bean.time)
        else bean.time


        // A null or empty summary shows the fixed placeholder text instead.
        txtSummaryDetail.text = Html.fromHtml(if (bean.summary.isNullOrEmpty()) "暂无" else bean.summary)
        // Runs before every draw, once the text is laid out, so lineCount is real; returning true
        // lets the draw go ahead. The toggle shows at three or more lines and hides below that.
        txtSummaryDetail.viewTreeObserver.addOnPreDrawListener {
            if (txtSummaryDetail.lineCount >= 3) {
                txtExpand.visible()
            } else {
                txtExpand.gone()
            }
            true
        }
        txtExpand.click {
            // With isExpand still false, the first tap clamps the summary to three lines and shows
            // 展开; the next tap lifts the limit and shows 收起.
            if (isExpand) {
                isExpand = false
                txtSummaryDetail.ellipsize = null
                txtSummaryDetail.maxLines = Integer.MAX_VALUE
                txtExpand.text = "收起"
            } else {
                isExpand = true
                txtSummaryDetail.ellipsize = TextUtils.TruncateAt.END
                txtSummaryDetail.maxLines = 3
                txtExpand.text = "展开"
            }
        }

    }


    fun loadRecommend(data: List<NewsBean>) {
        // An empty list hides the related section, and the adapter is still set with no items.
        llRelate.setGone(data.isEmpty())
        // These flags are set on the caller's own beans; the adapter gets a new list holding the
        // same objects.
        data.forEach {
            if (it.contentType == "Interview") {
                it.homeInterview = true
            }
            if (it.contentType == "Video" || it.contentType == "VideoGroup") {
                it.listVideo = false
            }
        }
        recycleRelate.horizontal().adapter = VideoRecommendListAdapter(data.toMutableList()).apply {
            listener {
                // The tapped position indexes the original list, which has the same order as the
                // adapter's copy. A missing contributor id is sent as "0".
                onItemClick {
                    NewsJumpUtil.jumpTo(
                        context,
                        "${data[it].contentType}",
                        data[it].jsonLink,
                        data[it].url,
                        data[it].contributeUID?:"0",
                        data[it].title
                        , data[it].summary
                        , data[it].logoFile
                        , data[it].alias
                    )
                }
            }
        }
    }

    fun setTopHit(count: Int) {
        // Zero hides the count. Any other value, negative included, is formatted by CommonUtil and
        // shown with a tinted icon on its left.
        if (count == 0) {
            tvHit.gone()
        } else {
            tvHit.visible()
            tvHit.drawLeft(tint(R.mipmap.ico_login_pass_show, R.color.color_959595))
            tvHit.text = "${CommonUtil.formatterHit(count)}浏览"
        }
    }

    interface AttentionListener {
        fun onAttention(nowState: Boolean)
    }

    fun setLocalInfo(detail: StudioDetailBean, listener: AttentionListener?) {
        rlFuse.visible()
        mAttentionListener = listener
        txtFrom.text = detail.studioName
        ivStudioLogo.loadCircleWithHolder(
            detail.logoFile ?: "", R.mipmap.ico_local_number
        )
        txtSubscribe.click {
            // The state is read from detail at tap time, true only for "Y". The button's look
            // changes only when setLocalInfo runs again.
            listener?.onAttention( "Y" == detail.attentionStatus)
        }
        // Only the exact string "Y" counts as followed; null or any other value shows the blue
        // follow button.
        if ("Y" == detail.attentionStatus) {
            txtSubscribe.setBackgroundResource(R.drawable.corner_attention_state_grey_yes)
            txtSubscribe.text = "已关注"
            txtSubscribe.textColor(R.color.color_F5F5F5)
        } else {
            txtSubscribe.setBackgroundResource(R.drawable.corner_attention_state_blue_no)
            txtSubscribe.text = "+ 关注"
            txtSubscribe.textColor(R.color.white)
        }

        ivStudioLogo.click {

            "${detail.studioID}".ifEmpty {
                return@click
            }

            context.startActivity(Intent(getContext(), LocalDetailActivity::class.java).apply {
                putExtra("id", "${detail.studioID}")
            })
        }
        // Tapping the studio name opens the same page as tapping the logo, with the same empty-id
        // check.
        txtFrom.click {
            "${detail.studioID}".ifEmpty {
                return@click
            }
            context.startActivity(Intent(getContext(), LocalDetailActivity::class.java).apply {
                putExtra("id", "${detail.studioID}")
            })
        }
    }

}
