/*
 * Binds NewsBean items to one of sixteen row layouts, picking each row's layout by its item type
 * through the registrations made in init. convert first builds the title, which in local mode
 * carries a coloured, tappable catalog prefix. It then fills the views of the matching layout,
 * most of which share a swipe-to-delete menu, a multi-select checkbox and a line that joins the
 * source with a friendly time. The mode flags set through setMutilModel, setEditModel,
 * setLikeModel and setLocalModel are read during binding, and only setMutilModel rebinds the list
 * itself. Taps are reported through the ListenerBuilder installed by listener, while in
 * multi-select mode they toggle each bean's isChecked, which getSelectId later joins into a comma
 * list of ids.
 */
package cn.kf.newsclient.module.news.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import cn.jzvd.JZUtils
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.NewsBean
import cn.kf.newsclient.module.kfplus.adapter.LocalAttentionSimpleAdapter
import cn.kf.newsclient.util.CommonUtil
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.TimeUtils
import cn.kf.newsclient.util.ext.loadCenterCrop
import cn.kf.newsclient.util.ext.loadSetRound
import cn.kf.newsclient.util.ext.hostPre
import cn.kf.newsclient.widget.ClickableSpanTouchListener
import cn.kf.newsclient.widget.MyImageSpan

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.horizontal
import com.fenvoza.zvmodule.ext.invisible
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.LogUtils
import com.fenvoza.zvmodule.util.UIUtils

import kotlinx.android.synthetic.main.item_hlocal_group.view.*
import kotlinx.android.synthetic.main.item_hvideo_group.view.*
import kotlinx.android.synthetic.main.item_news_ads.view.*
import kotlinx.android.synthetic.main.item_news_audio.view.*
import kotlinx.android.synthetic.main.item_news_audio_groups.view.*
import kotlinx.android.synthetic.main.item_news_column.view.*
import kotlinx.android.synthetic.main.item_news_home_interview.view.*
import kotlinx.android.synthetic.main.item_news_image.view.*
import kotlinx.android.synthetic.main.item_news_image_text.view.*
import kotlinx.android.synthetic.main.item_news_list_video.view.*
import kotlinx.android.synthetic.main.item_news_mutil_image.view.*
import kotlinx.android.synthetic.main.item_news_single_text.view.*
import kotlinx.android.synthetic.main.item_news_video.view.*
import kotlinx.android.synthetic.main.item_news_video_group_list.view.*
import kotlinx.android.synthetic.main.item_news_video_group_normal.view.*
import kotlinx.android.synthetic.main.item_video_watching_list.view.*

class NewsAdapter : BaseMultiItemQuickAdapter<NewsBean, BaseViewHolder>(null), LoadMoreModule {
    // When true, most layouts show their checkbox, a row tap toggles the bean's selection instead
    // of reporting a click, and the swipe menu is disabled. The column and playing layouts never
    // read this flag.
    private var isMutilModel: Boolean = false
    // Enables the swipe menu that holds the delete button; most layouts also require isMutilModel
    // to be false.
    private var isEditModel: Boolean = false
    // Chooses which of the two fixed labels every delete button shows.
    private var isLike: Boolean = false
    // When true, convert prefixes each title with the bean's catalogName in brackets and makes
    // that prefix tappable.
    private var isLocalNews: Boolean = false

    // Each branch of convert's when has a registration here, so every item type handled there
    // inflates its own layout. The item type that NewsBean reports is what selects both the layout
    // and the branch.
    init {
        addItemType(NewsBean.TYPE_ARTICLE, R.layout.item_news_image_text)
        addItemType(NewsBean.TYPE_IMAGE, R.layout.item_news_image)
        addItemType(NewsBean.TYPE_VIDEO, R.layout.item_news_video)
        addItemType(NewsBean.TYPE_COLUMN, R.layout.item_news_column)
        addItemType(NewsBean.TYPE_PLAYING, R.layout.item_video_watching_list)
        addItemType(NewsBean.TYPE_AUDIO, R.layout.item_news_audio)
        addItemType(NewsBean.TYPE_LIST_VIDEOGROUP, R.layout.item_news_video_group_list)
        addItemType(NewsBean.TYPE_VIDEOGROUP, R.layout.item_news_video_group_normal)
        addItemType(NewsBean.TYPE_HORIZATIONAL_VIDEO_GROUP, R.layout.item_hvideo_group)
        addItemType(NewsBean.TYPE_HORIZATIONAL_LOCAL_GROUP, R.layout.item_hlocal_group)
        addItemType(NewsBean.TYPE_MUTIL_IMAGE, R.layout.item_news_mutil_image)
        addItemType(NewsBean.TYPE_HOME_INTERVIEW, R.layout.item_news_home_interview)
        addItemType(NewsBean.TYPE_LIST_VIDEO, R.layout.item_news_list_video)
        addItemType(NewsBean.TYPE_SINGLE_TEXT, R.layout.item_news_single_text)
        addItemType(NewsBean.TYPE_AUDIO_GROUP, R.layout.item_news_audio_groups)
        addItemType(NewsBean.TYPE_HOME_ADS, R.layout.item_news_ads)

    }

    // Clears every selection before the full rebind, so entering or leaving multi-select mode
    // always starts with nothing checked and with checkboxes and click handlers matching the new
    // mode.
    fun setMutilModel(mutil: Boolean) {
        isMutilModel = mutil
        initCheckState()
        notifyDataSetChanged()
    }

    // Only stores the flag, because setSwipeEnable reads it during binding. Rows already on screen
    // keep their old swipe state until they are rebound.
    fun setEditModel(edit: Boolean) {
        isEditModel = edit
    }


    // Only stores the flag, so delete labels on visible rows change only when those rows are
    // rebound.
    fun setLikeModel(like: Boolean) {
        isLike = like
    }

    // Only stores the flag, so titles on visible rows change only when those rows are rebound.
    fun setLocalModel(local: Boolean) {
        isLocalNews = local
    }

    // Stays null until listener() is called. Every callback is invoked through ?., so a missing
    // builder or an unset callback means the tap is ignored.
    internal var mListener: ListenerBuilder? = null

    // Called once per bound row. It computes the data position and the title shared by all
    // branches, and then configures the views of the layout that matches helper.itemViewType.
    override fun convert(helper: BaseViewHolder, bean: NewsBean) {
        // Removes header rows from the adapter position, so the value indexes data. With one
        // header, adapter position 3 gives 2. Every click lambda below captures this value at bind
        // time.
        val position = helper.adapterPosition - headerLayoutCount
        // In local mode the bracketed prefix is built from catalogName, and a null catalogName
        // gives empty brackets. With catalogName "Sports" and title "Match", the text is
        // "【Sports】Match" and both spans cover indices 0 to 7, the 8 characters of the prefix.
        val title: CharSequence = if (isLocalNews) {
            val localStr = "【${bean.catalogName ?: ""}】"
            SpannableString(localStr + bean.title).apply {
                // Drawing the span without an underline keeps the prefix styled only by the colour
                // span below. A tap reports the row position and the full bracketed prefix, and
                // then clears the TextView's highlight colour so no tap highlight is painted over
                // the prefix.
                setSpan(object : ClickableSpan() {
                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = false
                    }

                    override fun onClick(widget: View) {
                        mListener?.mLocalClickAction?.invoke(position, localStr)
                        if (widget is TextView) {
                            widget.setHighlightColor(UIUtils.getColor(android.R.color.transparent))
                        }
                    }

                }, 0, localStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Colours only the prefix. EXCLUSIVE_EXCLUSIVE keeps the span from growing if text
                // is inserted at either edge.
                setSpan(ForegroundColorSpan(UIUtils.getColor(R.color.color_4288e8)), 0, localStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            }
        } else {
            // Outside local mode the plain bean title is used with no spans.
            bean.title
        }
        // Every branch rebinds all the view state it uses, such as visibility, checkbox state and
        // click handlers, because recycled views keep whatever the previous item left on them.
        when (helper.itemViewType) {
            //图文
            NewsBean.TYPE_ARTICLE -> {
                holder@ helper.itemView.run {
                    // This layout shows the top flag as a separate view. The image, video,
                    // multi-image and single-text layouts draw it as an icon inside the title
                    // instead.
                    if (bean.topFlag) {
                        ivITTopFlag.visible()
                    } else {
                        ivITTopFlag.gone()
                    }
                    // Attached before the text is set, so that taps on the clickable catalog
                    // prefix in local mode reach the span.
                    tvITTitle.setOnTouchListener(ClickableSpanTouchListener())
                    tvITTitle.text = title
                    // An empty or null logoFile loads the placeholder drawable. Otherwise the path
                    // goes through hostPre and is loaded with a corner value of 12.
                    ivITLogo.loadSetRound(if (bean.logoFile.isNullOrEmpty()) R.drawable.ico_rect_pic_placeholder else bean.logoFile.hostPre(), 12)

                    // The same isLike choice is repeated in every layout that has a delete button.
                    if (isLike) {
                        btnDel.text = "取消点赞"
                    } else {
                        btnDel.text = "取消收藏"
                    }
                    // Swiping is allowed only in edit mode outside multi-select, so a row is never
                    // both swipeable and checkable.
                    menuLayout.setSwipeEnable(isEditModel && !isMutilModel)
                    // Closes the swipe menu before reporting the delete, so the row is not left
                    // open when the handler runs.
                    btnDel.click {
                        menuLayout.quickClose()
                        mListener?.mDeleteAction?.invoke(position)
                    }
                    // The checkbox is reset from the bean on every bind, so a recycled view never
                    // shows another item's selection.
                    if (isMutilModel) {
                        cbIT.visible()
                        cbIT.isChecked = bean.isChecked
                    } else {
                        cbIT.gone()
                    }
                    // In multi-select mode the tap flips the bean's flag and mirrors it onto the
                    // checkbox. Keeping the state on the bean lets it survive recycling and lets
                    // getSelectId read it.
                    if (isMutilModel) {
                        lContent.click {
                            bean.isChecked = !bean.isChecked
                            cbIT.isChecked = bean.isChecked
                        }
                    } else {
                        lContent.click {
                            mListener?.mItemClickAction?.invoke(position)
                        }
                    }

                    // invisible rather than gone keeps the time view's space in the layout. With
                    // source "Desk" the text is "Desk", three spaces, then the friendly time; with
                    // no source it is just the friendly time.
                    if (CommonUtil.getNewsTime(bean).isNullOrEmpty()) {
                        tvITAddTime.invisible()
                    } else {
                        tvITAddTime.visible()
                        tvITAddTime.text = if (bean.source.isNullOrEmpty()) TimeUtils.formatFriendly(TimeUtils.StrDateToDate(CommonUtil.getNewsTime(bean))) else "${bean.source ?: ""}   ${TimeUtils.formatFriendly(TimeUtils.StrDateToDate(CommonUtil.getNewsTime(bean)))}"
                    }
                }
            }
            //item_news_image
            NewsBean.TYPE_IMAGE -> {
                helper.itemView.run {
                    if (bean.topFlag) {
                        // Two spaces are prepended and the first is covered by the top icon span
                        // over the range 0 to 1. The second space separates the icon from the
                        // title text.
                        val sb = SpannableString("  $title").apply {
                            setSpan(
                                MyImageSpan(this@run.context, R.mipmap.ico_news_top),
                                0,
                                1,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        }
                        tvITitle.setOnTouchListener(ClickableSpanTouchListener())
                        tvITitle.text = sb
                    } else {
                        tvITitle.setOnTouchListener(ClickableSpanTouchListener())
                        tvITitle.text = title
                    }

                    // Image fallback order is logoFile, then the first extendjson imagepath, then
                    // the first logoFileList entry, then the placeholder. Only the first entry of
                    // either list is used.
                    if (bean.logoFile.isNullOrEmpty()) {
                        if (bean.extendjson?.isNotEmpty() == true) {
                            ivILogo.loadSetRound(bean.extendjson[0].imagepath.hostPre(), 12)
                        } else {
                            if (!bean.logoFileList.isNullOrEmpty()) {
                                ivILogo.loadSetRound((bean.logoFileList[0]).hostPre(), 12)
                            } else {
                                ivILogo.loadSetRound(R.drawable.ico_rect_pic_placeholder, 12)
                            }
                        }
                    } else {
                        ivILogo.loadSetRound(if (bean.logoFile.isNullOrEmpty()) R.drawable.ico_rect_pic_placeholder else bean.logoFile.hostPre(), 12)
                    }
                    if (isLike) {
                        btnImageDel.text = "取消点赞"
                    } else {
                        btnImageDel.text = "取消收藏"
                    }
                    menuImageLayout.setSwipeEnable(isEditModel && !isMutilModel)
                    btnImageDel.click {
                        menuImageLayout.quickClose()
                        mListener?.mDeleteAction?.invoke(position)
                    }
                    if (isMutilModel) {
                        cbImage.visible()
                        cbImage.isChecked = bean.isChecked
                    } else {
                        cbImage.gone()
                    }
                    if (isMutilModel) {
                        lImageContent.click {
                            bean.isChecked = !bean.isChecked
                            cbImage.isChecked = bean.isChecked
                        }
                    } else {
                        lImageContent.click {
                            mListener?.mItemClickAction?.invoke(position)
                        }
                    }

                    if (CommonUtil.getNewsTime(bean).isNullOrEmpty()) {
                        tvAddTime.invisible()
                    } else {
                        tvAddTime.visible()
                        tvAddTime.text = if (bean.source.isNullOrEmpty()) TimeUtils.formatFriendly(TimeUtils.StrDateToDate(CommonUtil.getNewsTime(bean))) else "${bean.source ?: ""}   ${TimeUtils.formatFriendly(TimeUtils.StrDateToDate(CommonUtil.getNewsTime(bean)))}"

                    }
                }
            }
            //item_news_video
            NewsBean.TYPE_VIDEO -> {
                helper.itemView.run {
                    if (bean.topFlag) {
                        val sb = SpannableString("  $title").apply {
                            setSpan(
                                MyImageSpan(this@run.context, R.mipmap.ico_news_top),
                                0,
                                1,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        }
                        tvVTitle.setOnTouchListener(ClickableSpanTouchListener())
                        tvVTitle.text = sb
                    } else {
                        tvVTitle.setOnTouchListener(ClickableSpanTouchListener())
                        tvVTitle.text = title
                    }
                    // A missing path, or one not containing "http", shows a static cover instead
                    // of the player. The player is then hidden so no stream is set up.
                    if (bean.videoPath.isNullOrEmpty() || !bean.videoPath.contains("http")) {
                        fNotVideo.visible()
                        VVideoPlayer.gone()
                        ivNotVideo.loadCenterCrop(if (bean.logoFile.isNullOrEmpty()) R.drawable.ico_rect_pic_placeholder else bean.logoFile.hostPre())
                    } else {
                        fNotVideo.gone()
                        VVideoPlayer.visible()
                        // The player is given the path with an empty title.
                        VVideoPlayer.setUp(bean.videoPath, "")
                        VVideoPlayer.posterImageView.loadCenterCrop(if (bean.logoFile.isNullOrEmpty()) R.drawable.ico_rect_pic_placeholder else bean.logoFile.hostPre())
                        // Autoplay starts only when the user preference is on, Wi-Fi is connected
                        // and this is the first data row. It works by performing a click on the
                        // player's start button.
                        if (SPUtils.isAutoVideoToggle && JZUtils.isWifiConnected(UIUtils.getContext()) && position == 0) {
                            VVideoPlayer?.startButton?.performClick()
                        }
                    }

                    if (isLike) {
                        btnVideoDel.text = "取消点赞"
                    } else {
                        btnVideoDel.text = "取消收藏"
                    }
                    menuVLayout.setSwipeEnable(isEditModel && !isMutilModel)
                    btnVideoDel.click {
                        menuVLayout.quickClose()
                        mListener?.mDeleteAction?.invoke(position)
                    }
                    if (isMutilModel) {
                        cbVideo.visible()
                        cbVideo.isChecked = bean.isChecked
                    } else {
                        cbVideo.gone()
                    }
                    if (isMutilModel) {
                        lVideoContent.click {
                            bean.isChecked = !bean.isChecked
                            cbVideo.isChecked = bean.isChecked
                        }
                    } else {
                        lVideoContent.click {
                            mListener?.mItemClickAction?.invoke(position)
                        }
                    }
                    if (CommonUtil.getNewsTime(bean).isNullOrEmpty()) {
                        tvVAddTime.invisible()
                    } else {
                        tvVAddTime.visible()
                        tvVAddTime.text = if (bean.source.isNullOrEmpty()) TimeUtils.formatFriendly(TimeUtils.StrDateToDate(CommonUtil.getNewsTime(bean))) else "${bean.source ?: ""}   ${TimeUtils.formatFriendly(TimeUtils.StrDateToDate(CommonUtil.getNewsTime(bean)))}"
                    }

                    // duration is a count of seconds, multiplied to milliseconds before
                    // formatting, so "125" becomes 125000. "0" is shown directly as 00:00, and any
                    // value toInt cannot parse throws and is caught, which also shows 00:00.
                    try {
                        tvV_duration.text = if (bean.duration == "0") {
                            "00:00"
                        } else {
                            JZUtils.stringForTime(
                                bean.duration.toInt() * 1000L
                            )
                        }
                    } catch (e: Exception) {
                        tvV_duration.text = "00:00"
                    }
                }
            }
            //item_news_column
            NewsBean.TYPE_COLUMN -> {
                // Unlike most layouts, this one never reads isMutilModel. It has no checkbox, and
                // a tap always reports an item click.
                helper.itemView.run {
                    tvCTitle.setOnTouchListener(ClickableSpanTouchListener())
                    tvCTitle.text = title
                    if (isLike) {
                        btnColumnDel.text = "取消点赞"
                    } else {
                        btnColumnDel.text = "取消收藏"
                    }
                    menuColumnLayout.setSwipeEnable(isEditModel)
                    btnColumnDel.click {
                        menuColumnLayout.quickClose()
                        mListener?.mDeleteAction?.invoke(position)
                    }
                    flColumn.click {
                        mListener?.mItemClickAction?.invoke(position)
                    }
                    // The image is sized to the screen width minus 14 dp on each side, at 16:9.
                    // With a 1080 px screen and 14 dp equal to 42 px, the width is 996 and the
                    // height is 996*9/16, or 560 after integer division.
                    with(ivCLogo) {
                        layoutParams = layoutParams.apply {
                            width = UIUtils.screenWidth - UIUtils.dp2px(14) * 2
                            height = width * 9 / 16
                        }
                    }
                    ivCLogo.loadCenterCrop(if (bean.logoFile.isNullOrEmpty()) R.drawable.ico_rect_pic_placeholder else bean.logoFile.hostPre())
                }
            }
            //item_video_watching_list
            NewsBean.TYPE_PLAYING -> {
                helper.itemView.run {
                    tvPTitle.text = title
                    // A null status counts as "0". Only status "2" shows the rlPState overlay and
                    // hides txtPNotState; every other value does the reverse. The logo loads the
                    // same way in both cases.
                    if ("2" == (bean.interviewStatus ?: "0")) {
                        rlPState.visible()
                        txtPNotState.gone()
                        ivPLogo.loadCenterCrop(if (bean.logoFile.isNullOrEmpty()) R.drawable.ico_rect_pic_placeholder else bean.logoFile.hostPre())
                    } else {
                        rlPState.gone()
                        txtPNotState.visible()
                        ivPLogo.loadCenterCrop(if (bean.logoFile.isNullOrEmpty()) R.drawable.ico_rect_pic_placeholder else bean.logoFile.hostPre())
                    }
                    // Swiping depends only on edit mode here, since this layout has no
                    // multi-select handling.
                    menuPLayout.setSwipeEnable(isEditModel)
                    btnPDel.click {
                        menuPLayout.quickClose()
                        mListener?.mDeleteAction?.invoke(position)
                    }
                    if (isLike) {
                        btnPDel.text = "取消点赞"
                    } else {
                        btnPDel.text = "取消收藏"
                    }

                    lPLayout.click {
                        mListener?.mItemClickAction?.invoke(position)
                    }
                    // "1", null and empty pick the first label, "2" picks the second, and any
                    // other value picks the third. Both status views always receive the same text.
                    if (bean.interviewStatus == "1" || bean.interviewStatus.isNullOrEmpty()) {
                        txtPlayState.text = "未开始"
                        txtPNotState.text = "未开始"
                    } else {
                        if ("2" == bean.interviewStatus) {
                            txtPlayState.text = "进行中"
                            txtPNotState.text = "进行中"
                        } else {
                            txtPlayState.text = "已结束"
                            txtPNotState.text = "已结束"
                        }
                    }
                    // The source appears in its own tag view, which is why the time below starts
                    // with " | " instead of repeating the source.
                    txtPTag.text = bean.source ?: ""

                    if (CommonUtil.getNewsTime(bean).isNullOrEmpty()) {
                        txtPTime.invisible()
                    } else {
                        txtPTime.visible()
                        // With source "Desk" the row reads as the tag "Desk" followed by " | " and
                        // the friendly time; with no source the time stands alone.
                        txtPTime.text = if (bean.source.isNullOrEmpty()) TimeUtils.formatFriendly(TimeUtils.StrDateToDate(CommonUtil.getNewsTime(bean))) else " | ${TimeUtils.formatFriendly(TimeUtils.StrDateToDate(CommonUtil.getNewsTime(bean)))}"
                    }
                    // A null vote count is shown as "0".
                    txtPCount.text = bean.voteCount ?: "0"

                    // The click listener below is attached either way. A gone share icon cannot be
                    // tapped, so the share is reported only when allowShareAction permits it.
                    if (!CommonUtil.allowShareAction(bean.allowedShare)) {
                        ivShare.gone()
                    } else {
                        ivShare.visible()
                    }
                    ivShare.click {
                        mListener?.mShareClickAction?.invoke(position)
                    }
                }
            }
            //item_news_mutil_image
            NewsBean.TYPE_MUTIL_IMAGE -> {
                helper.itemView.run {
                    if (bean.topFlag) {
                        val sb = SpannableString("  $title").apply {
                            setSpan(
                                MyImageSpan(this@run.context, R.mipmap.ico_news_top),
                                0,
                                1,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        }
                        tvMutilTitle.setOnTouchListener(ClickableSpanTouchListener())
                        tvMutilTitle.text = sb
                    } else {
                        tvMutilTitle.setOnTouchListener(ClickableSpanTouchListener())
                        tvMutilTitle.text = title
                    }

                    // Image sources are not mixed. Non-empty extendjson supplies every imagepath,
                    // and logoFileList is used only when extendjson is null or empty.
                    val images = arrayListOf<Any>()
                    val extendjson = bean.extendjson
                    val logoFileList = bean.logoFileList
                    if (!extendjson.isNullOrEmpty()) {
                        extendjson.forEach {
                            images.add(it.imagepath)
                        }
                    } else if (!logoFileList.isNullOrEmpty()) {
                        images.addAll(logoFileList)
                    }

                    // Three or more images fill all three cards with the first three. Two images
                    // hide the right card, and one image hides both the centre and right cards.
                    // invisible keeps the hidden slots' width, so the left card stays the same
                    // size. With no images, none of these branches runs.
                    if (images.isNotEmpty() && images.size > 2) {
                        cardLeft.visible()
                        cardCenter.visible()
                        cardRight.visible()
                        ivLeft.loadSetRound(images[0], 12)
                        ivCenter.loadSetRound(images[1], 12)
                        ivRight.loadSetRound(images[2], 12)
                    } else if (images.isNotEmpty() && images.size > 1) {
                        cardRight.invisible()
                        cardLeft.visible()
                        cardCenter.visible()
                        ivLeft.loadSetRound(images[0], 12)
                        ivCenter.loadSetRound(images[1], 12)
                    } else if (images.isNotEmpty()) {
                        cardRight.invisible()
                        cardLeft.visible()
                        cardCenter.invisible()
                        ivLeft.loadSetRound(images[0], 12)
                    }

                    if (isLike) {
                        btnMutilImageDel.text = "取消点赞"
                    } else {
                        btnMutilImageDel.text = "取消收藏"
                    }
                    menuMutilImageLayout.setSwipeEnable(isEditModel && !isMutilModel)
                    btnMutilImageDel.click {
                        menuMutilImageLayout.quickClose()
                        mListener?.mDeleteAction?.invoke(position)
                    }
                    if (isMutilModel) {
                        cbMutilImage.visible()
                        cbMutilImage.isChecked = bean.isChecked
                    } else {
                        cbMutilImage.gone()
                    }
                    if (isMutilModel) {
                        lMutilImageContent.click {
                            bean.isChecked = !bean.isChecked
                            cbMutilImage.isChecked = bean.isChecked
                        }
                    } else {
                        lMutilImageContent.click {
                            mListener?.mItemClickAction?.invoke(position)
                        }
                    }
                    if (CommonUtil.getNewsTime(bean).isNullOrEmpty()) {
                        tvMutilAddTime.invisible()
                    } else {
                        tvMutilAddTime.visible()
                        tvMutilAddTime.text = if (bean.source.isNullOrEmpty()) TimeUtils.formatFriendly(TimeUtils.StrDateToDate(CommonUtil.getNewsTime(bean))) else "${bean.source ?: ""}   ${TimeUtils.formatFriendly(TimeUtils.StrDateToDate(CommonUtil.getNewsTime(bean)))}"

                    }
                }
            }
            //item_news_home_interview
            NewsBean.TYPE_HOME_INTERVIEW -> {
                // Interview rows follow the shared pattern of swipe delete, checkbox and time
                // line, with a centre-cropped cover image.
                helper.itemView.run {
                    ivInterviewVideo.loadCenterCrop(if (bean.logoFile.isNullOrEmpty()) R.drawable.ico_rect_pic_placeholder else bean.logoFile.hostPre())
                    tvInterviewTitle.setOnTouchListener(ClickableSpanTouchListener())
                    tvInterviewTitle.text = title
                    if (isLike) {
                        btnInterviewDel.text = "取消点赞"
                    } else {
                        btnInterviewDel.text = "取消收藏"
                    }
                    menuInterViewLayout.setSwipeEnable(isEditModel && !isMutilModel)
                    btnInterviewDel.click {
                        menuInterViewLayout.quickClose()
                        mListener?.mDeleteAction?.invoke(position)
                    }
                    if (isMutilModel) {
                        cbInterView.visible()
                        cbInterView.isChecked = bean.isChecked
                    } else {
                        cbInterView.gone()
                    }
                    if (isMutilModel) {
                        lInterView.click {
                            bean.isChecked = !bean.isChecked
                            cbInterView.isChecked = bean.isChecked
                        }
                    } else {
                        lInterView.click {
                            mListener?.mItemClickAction?.invoke(position)
                        }
                    }

                    if (CommonUtil.getNewsTime(bean).isNullOrEmpty()) {
                        tvInterviewAddTime.invisible()
                    } else {
                        tvInterviewAddTime.visible()
                        tvInterviewAddTime.text = if (bean.source.isNullOrEmpty()) TimeUtils.formatFriendly(TimeUtils.StrDateToDate(CommonUtil.getNewsTime(bean))) else "${bean.source ?: ""}   ${TimeUtils.formatFriendly(TimeUtils.StrDateToDate(CommonUtil.getNewsTime(bean)))}"

                    }
                }
            }
            //item_news_list_video
            NewsBean.TYPE_LIST_VIDEO -> {
                helper.itemView.run {
                    tvPTitleListVideo.text = title

                    // Uses the same path check as the video layout. The cover here has rounded
                    // corners instead of a centre crop.
                    if (bean.videoPath.isNullOrEmpty() || !bean.videoPath.contains("http")) {
                        fNotVideoList.visible()
                        LVVideoPlayer.gone()
                        ivNotVideoList.loadSetRound(if (bean.logoFile.isNullOrEmpty()) R.drawable.ico_rect_pic_placeholder else bean.logoFile.hostPre(), 12)
                    } else {
                        LVVideoPlayer.visible()
                        fNotVideoList.gone()
                        // Unlike the video layout, this player receives the title text. toString
                        // keeps the characters but drops any span.
                        LVVideoPlayer.setUp(bean.videoPath, title.toString())
                        LVVideoPlayer.posterImageView.loadSetRound(if (bean.logoFile.isNullOrEmpty()) R.drawable.ico_rect_pic_placeholder else bean.logoFile.hostPre(), 12)
                        // Uses the same autoplay rule as the video layout: the preference is on,
                        // Wi-Fi is connected and this is the first data row.
                        if (SPUtils.isAutoVideoToggle && JZUtils.isWifiConnected(UIUtils.getContext()) && position == 0) {
                            LVVideoPlayer?.startButton?.performClick()
                        }
                    }

                    // The title is shown both above the player and in tvLVTitle.
                    tvLVTitle.text = title
                    if (isLike) {
                        btnLVideoDel.text = "取消点赞"
                    } else {
                        btnLVideoDel.text = "取消收藏"
                    }
                    menuLVLayout.setSwipeEnable(isEditModel && !isMutilModel)
                    btnLVideoDel.click {
                        menuLVLayout.quickClose()
                        mListener?.mDeleteAction?.invoke(position)
                    }
                    if (isMutilModel) {
                        cbLVideo.visible()
                        cbLVideo.isChecked = bean.isChecked
                    } else {
                        cbLVideo.gone()
                    }
                    if (isMutilModel) {
                        lLVideoContent.click {
                            bean.isChecked = !bean.isChecked
                            cbLVideo.isChecked = bean.isChecked
                        }
                    } else {
                        lLVideoContent.click {
                            mListener?.mItemClickAction?.invoke(position)
                        }
                    }

                    txtLVTag.text = bean.source ?: ""
                    if (CommonUtil.getNewsTime(bean).isNullOrEmpty()) {
                        tvLVAddTime.invisible()
                    } else {
                        tvLVAddTime.visible()
                        // Follows the same split as the playing layout: the source sits in
                        // txtLVTag and the time begins with " | " when a source exists.
                        tvLVAddTime.text = if (bean.source.isNullOrEmpty()) TimeUtils.formatFriendly(TimeUtils.StrDateToDate(CommonUtil.getNewsTime(bean))) else " | ${TimeUtils.formatFriendly(TimeUtils.StrDateToDate(CommonUtil.getNewsTime(bean)))}"

                    }

                    // Duration handling matches the video layout. Seconds are converted to
                    // milliseconds, and "0" or an unparsable value shows 00:00.
                    try {
                        tv_LVduration.text = if (bean.duration == "0") {
                            "00:00"
                        } else {
                            JZUtils.stringForTime(bean.duration.toInt() * 1000L)
                        }
                    } catch (e: Exception) {
                        tv_LVduration.text = "00:00"
                    }
                    // As in the playing layout, visibility alone decides whether the share tap can
                    // reach the listener.
                    if (!CommonUtil.allowShareAction(bean.allowedShare)) {
                        ivLVShare.gone()
                    } else {
                        ivLVShare.visible()
                    }
                    ivLVShare.click {
                        mListener?.mShareClickAction?.invoke(position)
                    }
                }
            }
            //item_news_video_group_list
            NewsBean.TYPE_LIST_VIDEOGROUP -> {
                // Video group rows add a count of videos to the shared swipe, checkbox and time
                // pattern.
                helper.itemView.run {
                    ivGVideo.loadCenterCrop(if (bean.logoFile.isNullOrEmpty()) R.drawable.ico_rect_pic_placeholder else bean.logoFile.hostPre())
                    tvGVTitle.text = title
                    if (isLike) {
                        btnGDel.text = "取消点赞"
                    } else {
                        btnGDel.text = "取消收藏"
                    }
                    menuGvLayout.setSwipeEnable(isEditModel && !isMutilModel)
                    btnGDel.click {
                        menuGvLayout.quickClose()
                        mListener?.mDeleteAction?.invoke(position)
                    }
                    if (isMutilModel) {
                        cbGV.visible()
                        cbGV.isChecked = bean.isChecked
                    } else {
                        cbGV.gone()
                    }
                    if (isMutilModel) {
                        lGVContent.click {
                            bean.isChecked = !bean.isChecked
                            cbGV.isChecked = bean.isChecked
                        }
                    } else {
                        lGVContent.click {
                            mListener?.mItemClickAction?.invoke(position)
                        }
                    }

                    if (CommonUtil.getNewsTime(bean).isNullOrEmpty()) {
                        tvGVAddTime.invisible()
                    } else {
                        tvGVAddTime.visible()
                        tvGVAddTime.text = if (bean.source.isNullOrEmpty()) TimeUtils.formatFriendly(TimeUtils.StrDateToDate(CommonUtil.getNewsTime(bean))) else "${bean.source ?: ""}   ${TimeUtils.formatFriendly(TimeUtils.StrDateToDate(CommonUtil.getNewsTime(bean)))}"

                    }
                    // A null video count is shown as "0".
                    txtGVCount.text = bean.videoslength ?: "0"
                }
            }
            //item_news_video_group_normal
            NewsBean.TYPE_VIDEOGROUP -> {
                // The normal video group uses the same count field as the list variant but a
                // rounded cover instead of a centre crop.
                helper.itemView.run {
                    ivVGNormal.loadSetRound(if (bean.logoFile.isNullOrEmpty()) R.drawable.ico_rect_pic_placeholder else bean.logoFile.hostPre(), 12)
                    tvVGNormalTitle.text = title
                    tvVGNormalTitle.setOnTouchListener(ClickableSpanTouchListener())
                    if (isLike) {
                        btnVGNormalDel.text = "取消点赞"
                    } else {
                        btnVGNormalDel.text = "取消收藏"
                    }
                    menuVGNormalLayout.setSwipeEnable(isEditModel && !isMutilModel)
                    btnVGNormalDel.click {
                        menuVGNormalLayout.quickClose()
                        mListener?.mDeleteAction?.invoke(position)
                    }
                    if (isMutilModel) {
                        cbVGNormal.visible()
                        cbVGNormal.isChecked = bean.isChecked
                    } else {
                        cbVGNormal.gone()
                    }
                    if (isMutilModel) {
                        lVGNormalContent.click {
                            bean.isChecked = !bean.isChecked
                            cbVGNormal.isChecked = bean.isChecked
                        }
                    } else {
                        lVGNormalContent.click {
                            mListener?.mItemClickAction?.invoke(position)
                        }
                    }
                    if (CommonUtil.getNewsTime(bean).isNullOrEmpty()) {
                        tvVGNormalAddTime.invisible()
                    } else {
                        tvVGNormalAddTime.visible()
                        tvVGNormalAddTime.text = if (bean.source.isNullOrEmpty()) TimeUtils.formatFriendly(TimeUtils.StrDateToDate(CommonUtil.getNewsTime(bean))) else "${bean.source ?: ""}   ${TimeUtils.formatFriendly(TimeUtils.StrDateToDate(CommonUtil.getNewsTime(bean)))}"

                    }
                    txtVGNormalCount.text = bean.videoslength ?: "0"
                }
            }
            //item_hvideo_group
            NewsBean.TYPE_HORIZATIONAL_VIDEO_GROUP -> {
                // A new nested adapter is created on every bind and filled with the bean's
                // videoGroups. The ?. skips the whole block when the view has no recycleHVideo.
                helper.itemView.recycleHVideo?.run {
                    val adapter = HRecommendVideoAdapter()
                    horizontal().adapter = adapter
                    adapter.setList(bean.videoGroups)
                }
            }
            //item_hlocal_group
            NewsBean.TYPE_HORIZATIONAL_LOCAL_GROUP -> {
                // Each bind creates a new nested adapter filled with studioList. Its attention tap
                // reports the child position together with this row's data position, so the
                // handler knows both the studio and the row.
                helper.itemView.recycleLocal?.run {
                    val adapter = LocalAttentionSimpleAdapter().apply {
                        listener {
                            // The call is qualified with this@NewsAdapter so it resolves to this
                            // adapter's listener rather than anything of the same name inside the
                            // nested builder's scope.
                            onAttentionClick { atPosition ->
                                this@NewsAdapter.mListener?.mAttentionClickAction?.invoke(atPosition, position)
                            }
                        }
                    }
                    horizontal().adapter = adapter
                    adapter.setList(bean.studioList)
                }
            }
            //item_news_single_text
            NewsBean.TYPE_SINGLE_TEXT -> {
                // Single-text rows have no image. The top flag is drawn in the title as an icon,
                // as in the image layout.
                helper.itemView.run {
                    if (bean.topFlag) {
                        val sb = SpannableString("  $title").apply {
                            setSpan(
                                MyImageSpan(this@run.context, R.mipmap.ico_news_top),
                                0,
                                1,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        }
                        tvSingleTitle.setOnTouchListener(ClickableSpanTouchListener())
                        tvSingleTitle.text = sb
                    } else {
                        tvSingleTitle.setOnTouchListener(ClickableSpanTouchListener())
                        tvSingleTitle.text = title
                    }
                    if (CommonUtil.getNewsTime(bean).isNullOrEmpty()) {
                        tvSingleAddTime.invisible()
                    } else {
                        tvSingleAddTime.visible()
                        tvSingleAddTime.text = if (bean.source.isNullOrEmpty()) TimeUtils.formatFriendly(TimeUtils.StrDateToDate(CommonUtil.getNewsTime(bean))) else "${bean.source ?: ""}   ${TimeUtils.formatFriendly(TimeUtils.StrDateToDate(CommonUtil.getNewsTime(bean)))}"

                    }
                    if (isLike) {
                        btnSingleDel.text = "取消点赞"
                    } else {
                        btnSingleDel.text = "取消收藏"
                    }
                    menuSingleLayout.setSwipeEnable(isEditModel && !isMutilModel)
                    btnSingleDel.click {
                        menuSingleLayout.quickClose()
                        mListener?.mDeleteAction?.invoke(position)
                    }
                    if (isMutilModel) {
                        cbSingle.visible()
                        cbSingle.isChecked = bean.isChecked
                    } else {
                        cbSingle.gone()
                    }
                    if (isMutilModel) {
                        lSingleContent.click {
                            bean.isChecked = !bean.isChecked
                            cbSingle.isChecked = bean.isChecked
                        }
                    } else {
                        lSingleContent.click {
                            mListener?.mItemClickAction?.invoke(position)
                        }
                    }
                }
            }
            //item_news_audio_groups
            NewsBean.TYPE_AUDIO_GROUP -> {
                // Audio group rows show a rounded logo, the shared swipe and checkbox handling,
                // and an audio count.
                helper.itemView.run {
                    tvAGTTitle.text = title
                    tvAGTTitle.setOnTouchListener(ClickableSpanTouchListener())
                    ivAGLogo.loadSetRound(if (bean.logoFile.isNullOrEmpty()) R.drawable.ico_rect_pic_placeholder else bean.logoFile.hostPre(), 12)
                    if (isLike) {
                        btnAGDel.text = "取消点赞"
                    } else {
                        btnAGDel.text = "取消收藏"
                    }
                    menuAGLayout.setSwipeEnable(isEditModel && !isMutilModel)
                    btnAGDel.click {
                        menuAGLayout.quickClose()
                        mListener?.mDeleteAction?.invoke(position)
                    }
                    if (isMutilModel) {
                        cbAG.visible()
                        cbAG.isChecked = bean.isChecked
                    } else {
                        cbAG.gone()
                    }
                    if (isMutilModel) {
                        lAGContent.click {
                            bean.isChecked = !bean.isChecked
                            cbAG.isChecked = bean.isChecked
                        }
                    } else {
                        lAGContent.click {
                            mListener?.mItemClickAction?.invoke(position)
                        }
                    }
                    // audioslength is assigned as it is, with no default for null, unlike the
                    // video counts.
                    txtAudioCount.text = bean.audioslength
                    if (CommonUtil.getNewsTime(bean).isNullOrEmpty()) {
                        tvAGAddTime.invisible()
                    } else {
                        tvAGAddTime.visible()
                        tvAGAddTime.text = if (bean.source.isNullOrEmpty()) TimeUtils.formatFriendly(TimeUtils.StrDateToDate(CommonUtil.getNewsTime(bean))) else "${bean.source ?: ""}   ${TimeUtils.formatFriendly(TimeUtils.StrDateToDate(CommonUtil.getNewsTime(bean)))}"

                    }
                }
            }
            //item_news_audio
            NewsBean.TYPE_AUDIO -> {
                // Single audio rows match the audio group layout but show a duration instead of a
                // count.
                helper.itemView.run {
                    tvAudioTTitle.text = title
                    tvAudioTTitle.setOnTouchListener(ClickableSpanTouchListener())
                    ivAudioLogo.loadSetRound(if (bean.logoFile.isNullOrEmpty()) R.drawable.ico_rect_pic_placeholder else bean.logoFile.hostPre(), 12)
                    if (isLike) {
                        btnAudioDel.text = "取消点赞"
                    } else {
                        btnAudioDel.text = "取消收藏"
                    }
                    menuAudioLayout.setSwipeEnable(isEditModel && !isMutilModel)
                    btnAudioDel.click {
                        menuAudioLayout.quickClose()
                        mListener?.mDeleteAction?.invoke(position)
                    }
                    if (isMutilModel) {
                        cbAudio.visible()
                        cbAudio.isChecked = bean.isChecked
                    } else {
                        cbAudio.gone()
                    }
                    if (isMutilModel) {
                        lAudioContent.click {
                            bean.isChecked = !bean.isChecked
                            cbAudio.isChecked = bean.isChecked
                        }
                    } else {
                        lAudioContent.click {
                            mListener?.mItemClickAction?.invoke(position)
                        }
                    }

                    if (CommonUtil.getNewsTime(bean).isNullOrEmpty()) {
                        tvAudioAddTime.invisible()
                    } else {
                        tvAudioAddTime.visible()
                        tvAudioAddTime.text = if (bean.source.isNullOrEmpty()) TimeUtils.formatFriendly(TimeUtils.StrDateToDate(CommonUtil.getNewsTime(bean))) else "${bean.source ?: ""}   ${TimeUtils.formatFriendly(TimeUtils.StrDateToDate(CommonUtil.getNewsTime(bean)))}"
                    }
                    // Duration handling matches the video layouts. Seconds are converted to
                    // milliseconds, and "0" or an unparsable value shows 00:00.
                    try {
                        txtAudioTime.text = if (bean.duration == "0") {
                            "00:00"
                        } else {
                            JZUtils.stringForTime(bean.duration.toInt() * 1000L)
                        }
                    } catch (e: Exception) {
                        txtAudioTime.text = "00:00"
                    }
                }
            }
            //item_news_ads
            NewsBean.TYPE_HOME_ADS -> {
                // Ad rows have no title or time line, only the cover image plus the shared swipe
                // delete and multi-select handling.
                helper.itemView.run {
                    ivAdsLogo.loadCenterCrop(if (bean.logoFile.isNullOrEmpty()) R.drawable.ico_rect_pic_placeholder else bean.logoFile.hostPre())
                    if (isLike) {
                        btnAdsDel.text = "取消点赞"
                    } else {
                        btnAdsDel.text = "取消收藏"
                    }
                    menuAdsLayout.setSwipeEnable(isEditModel && !isMutilModel)
                    btnAdsDel.click {
                        menuAdsLayout.quickClose()
                        mListener?.mDeleteAction?.invoke(position)
                    }
                    if (isMutilModel) {
                        cbAds.visible()
                        cbAds.isChecked = bean.isChecked
                    } else {
                        cbAds.gone()
                    }

                    if (isMutilModel) {
                        lAdsContent.click {
                            bean.isChecked = !bean.isChecked
                            cbAds.isChecked = bean.isChecked
                        }
                    } else {
                        lAdsContent.click {
                            mListener?.mItemClickAction?.invoke(position)
                        }
                    }
                }
            }
        }
        // Looks up a divider view with the id line. For layouts without one, getView throws, and
        // the exception is caught and logged so binding still completes.
        try {
            helper.getView<View>(R.id.line)
        } catch (e: Exception) {
            LogUtils.e("no divider line!")
        }
    }

    // Clears isChecked on every item and skips a null data list. It does not refresh the views
    // itself; setMutilModel calls notifyDataSetChanged right after it.
    fun initCheckState() {
        data?.run {
            for (i in 0 until size) {
                if (get(i).isChecked) {
                    get(i).isChecked = false
                }
            }
        }
    }

    // Joins the ids of checked items in list order with commas and strips the trailing comma.
    // Checked ids 5 and 9 give "5,9," and then "5,9"; with nothing checked the result is an empty
    // string. The result is logged before it is returned.
    fun getSelectId(): String {
        val sb = StringBuffer()
        data?.run {
            forEach {
                if (it.isChecked)
                    sb.append("${it.id},")
            }
        }
        return sb.toString().run {
            if (endsWith(",")) {
                substring(0, length - 1)
            } else {
                this
            }
        }.apply {
            LogUtils.e(this)
        }
    }

    // Builds a new ListenerBuilder, runs the caller's block on it and replaces any earlier
    // builder. Callbacks the block does not set stay null and their taps are ignored.
    fun listener(
        listenerBuilder: ListenerBuilder.() -> Unit
    ) {
        val builder = ListenerBuilder().apply(listenerBuilder)
        mListener = builder
    }

    // An inner class that holds the optional callbacks convert invokes. Each register method
    // simply overwrites its field, so the last registration wins.
    inner class ListenerBuilder {
        /**
         * Called with the data position when a row's swipe-menu delete button is tapped.
         */
        internal var mDeleteAction: ((position: Int) -> Unit)? = null
        /**
         * Called with the data position on a row tap outside multi-select mode, and always for the
         * column and playing layouts.
         */
        internal var mItemClickAction: ((position: Int) -> Unit)? = null
        /**
         * Called from the horizontal local group with the tapped studio's position in the nested
         * list and the data position of the row that holds it.
         */
        internal var mAttentionClickAction: ((position: Int, parentPosition: Int) -> Unit)? = null
        /**
         * Called when the bracketed catalog prefix of a local-mode title is tapped. It receives
         * the row position and the prefix with its brackets.
         */
        internal var mLocalClickAction: ((position: Int, localStr: String) -> Unit)? = null
        /**
         * Called with the data position when the share icon is tapped, which only the playing and
         * list-video layouts show.
         */
        internal var mShareClickAction: ((position: Int) -> Unit)? = null
        /**
         * Registers the share callback used by the playing and list-video layouts.
         */
        fun onShare(action: (position: Int) -> Unit) {
            mShareClickAction = action
        }

        /**
         * Registers the callback that every swipe-menu delete button reports to.
         */
        fun onDelete(action: (position: Int) -> Unit) {
            mDeleteAction = action
        }

        /**
         * Registers the row-tap callback, which is used only outside multi-select mode except in
         * the column and playing layouts.
         */
        fun onItemClick(action: (position: Int) -> Unit) {
            mItemClickAction = action
        }

        /**
         * Registers the callback for attention taps inside the horizontal local group.
         */
        fun onAttentionClick(action: (position: Int, parentPosition: Int) -> Unit) {
            mAttentionClickAction = action
        }

        /**
         * Registers the callback for taps on the local-mode catalog prefix.
         */
        fun onLocalClick(action: (position: Int, localStr: String) -> Unit) {
            mLocalClickAction = action
        }

    }


}
