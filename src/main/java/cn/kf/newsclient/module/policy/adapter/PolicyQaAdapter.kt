/*
 * Binds question-and-answer list items into one of two row layouts, an image row or a text row,
 * chosen by the item's view type registered in the init block. Both branches of convert fill the
 * same kinds of fields: a category tag from showText, a status icon from showStatus, title,
 * source, content and a date from getNewsTime. The public type field applies to every row: "Y"
 * hides the status icon, and any other value shows it with an icon picked from the item's status.
 * LoadMoreModule enables the library's load-more support on this adapter.
 */
package cn.kf.newsclient.module.policy.adapter

import android.widget.ImageView
import android.widget.TextView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.WordBean
import cn.kf.newsclient.util.ext.hostPre
import cn.kf.newsclient.util.ext.load
import cn.kf.newsclient.widget.ClickableSpanTouchListener
import cn.kf.newsclient.widget.RoundedImageView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.imageview.ShapeableImageView
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.textColor
import com.fenvoza.zvmodule.ext.visible

/**
 * Description :问政问答列表适配器
 */
class PolicyQaAdapter : BaseMultiItemQuickAdapter<WordBean, BaseViewHolder>(),
    LoadMoreModule {
    /**
     * The item's type selects its layout: TYPE_ARTICLE maps to the text row and TYPE_IMAGE to the
     * image row, and convert branches on the same values.
     */
    init {
        addItemType(WordBean.TYPE_ARTICLE, R.layout.item_policy_qa_list_text)
        addItemType(WordBean.TYPE_IMAGE, R.layout.item_policy_qa_list_image)

    }

    /**
     * Display mode shared by all rows: "Y" hides the status icon, while any other value, null
     * included, shows it. Nothing here refreshes the list, so a change only reaches rows bound
     * after it.
     */
    var type: String? = "Y"

    override fun convert(holder: BaseViewHolder, item: WordBean) {
        val pst = holder.adapterPosition - headerLayoutCount
        val itemView = holder.itemView
        when (holder.itemViewType) {
            WordBean.TYPE_IMAGE -> {

                showText(itemView.findViewById(R.id.tv_type_iv), item)
                if (type == "Y") {
                    itemView.findViewById<RoundedImageView>(R.id.iv_reply_type).gone()
                } else {
                    itemView.findViewById<RoundedImageView>(R.id.iv_reply_type).visible()
                    showStatus(item, itemView.findViewById<RoundedImageView>(R.id.iv_reply_type))
                }
                itemView.findViewById<TextView>(R.id.tvITitle)
                    .setOnTouchListener(ClickableSpanTouchListener())
                itemView.findViewById<TextView>(R.id.tvITitle).text =
                    item.title
                // Source falls back from branchName to replyBranchName and then to an empty
                // string, so the text is always set.
                itemView.findViewById<TextView>(R.id.txtISource).text =
                    item.branchName ?: item.replyBranchName ?: ""
                itemView.findViewById<TextView>(R.id.tv_content_iv).text = item.content
                // Shows at most the first 10 characters of the time from getNewsTime. A
                // 19-character timestamp keeps its first 10, a shorter one is shown whole, and an
                // empty one stays empty. getNewsTime is evaluated again for each check.
                itemView.findViewById<TextView>(R.id.txtITime).text = if (getNewsTime(item).isEmpty()) ""
                else
                if (getNewsTime(item).length > 10) getNewsTime(item)
                    .substring(0, 10) else getNewsTime(
                    item
                )

                // Loads the first attachment's path, prefixed by hostPre, into the logo. A null or
                // empty path loads the placeholder drawable instead, and R.mipmap.loading is
                // passed along in either case.
                itemView.findViewById<ShapeableImageView>(R.id.ivITLogo)
                    .load(if (item.attachment[0].pulishPath.isNullOrEmpty()) R.drawable.picture_image_placeholder else item.attachment[0].pulishPath.hostPre(), R.mipmap.loading)

            }
            else -> {

                // Every view type other than TYPE_IMAGE lands here and fills the text layout's own
                // view ids.
                showText(itemView.findViewById(R.id.tv_type), item)
                    if (type == "Y") {
                        itemView.findViewById<RoundedImageView>(R.id.iv_reply_type_text).gone()
                    } else {
                        itemView.findViewById<RoundedImageView>(R.id.iv_reply_type_text).visible()
                        showStatus(item, itemView.findViewById<RoundedImageView>(R.id.iv_reply_type_text))
                    }


                itemView.findViewById<TextView>(R.id.tv_content).text = item.content
                itemView.findViewById<TextView>(R.id.tvTitle)
                    .setOnTouchListener(ClickableSpanTouchListener())
                itemView.findViewById<TextView>(R.id.tvTitle).text =
                    item.title
                itemView.findViewById<TextView>(R.id.txtSource).text =
                    item.branchName ?: item.replyBranchName ?: ""
                itemView.findViewById<TextView>(R.id.txtTime).text = if (getNewsTime(item).isEmpty()) ""
                else
                if (getNewsTime(item).length > 10) getNewsTime(item)
                    .substring(0, 10) else getNewsTime(
                        item
                    )


            }


        }

    }

    /**
     * Picks the icon in priority order. A status of "sendBack" or a letterStatus of "20" gives the
     * turn-back icon. Otherwise a status of "invalid" gives the invalid icon. Every other
     * combination, nulls included, gives the dealing icon.
     */
    private fun showStatus(
        detail: WordBean,
        iv: ImageView) {
        if (detail.status == "sendBack" || detail.letterStatus == "20") {
            iv.setImageResource(R.mipmap.icon_turn_back)
        } else if (detail.status == "invalid") {
            iv.setImageResource(R.mipmap.icon_invaild)
        } else iv.setImageResource(
            R.mipmap.icon_dealing)
    }

    /**
     * Sets the tag's text, background and text color from item.type. "Conflict" and "Complaint"
     * use the same complaint string but different backgrounds and colors. A null or unlisted type
     * falls through to the suggestion style.
     */
    fun showText(tv: TextView, item: WordBean) {
        when (item.type) {
            "Consult" -> {
                tv.text = context.getText(R.string.consume)
                tv.setBackgroundResource(R.drawable.bg_e3f3d9_r2)
                tv.textColor(R.color.color_42ae00)
            }
            "Conflict" -> {
                tv.text = context.getText(R.string.complaint)
                tv.setBackgroundResource(R.drawable.bg_d3eff0_r2)
                tv.textColor(R.color.color_0cb5b9)
            }
            "Complaint" -> {
                tv.text = context.getText(R.string.complaint)
                tv.setBackgroundResource(R.drawable.bg_fde0e0_r2)
                tv.textColor(R.color.color_f53131)
            }
            else -> {
                tv.text = context.getText(R.string.suggest)
                tv.setBackgroundResource(R.drawable.bg_dfeaff_r2)
                tv.textColor(R.color.color_2b73ff)
            }

        }
    }


    /**
     * Prefers modifyTime, then addTime, and skips either one when it is null or empty. When both
     * are missing it returns an empty string, which convert shows as a blank date.
     */
    fun getNewsTime(bean: WordBean): String {
        return when {
            bean.modifyTime.isNullOrEmpty().not() -> {
                bean.modifyTime.toString()
            }
            bean.addTime.isNullOrEmpty().not() -> {
                bean.addTime.toString()

            }
            else -> ""
        }
    }
}
