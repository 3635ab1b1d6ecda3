/*
 * Binds a list of NewsBean items to rows that each show a thumbnail, text,
 * like/collect/comment/share controls and a video surface from an AliPlayerPool keyed by the
 * adapter's tag. The pool is set up in the adapter's init, and each RecyclerViewHolder takes a
 * player for its view type when it is created. A full bind runs convert → setItemView, which fills
 * text and click callbacks, registers the progress listener and applies like/favorite state. When
 * a row is attached, bindUrl attaches the texture surface, binds the video path and reports the
 * exposure once per bind. Binds that carry payloads only refresh the like/favorite state, and
 * onPageSelect re-registers the player listener for the page that became current.
 */
package cn.kf.newsclient.module.player

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.NewsBean
import cn.kf.newsclient.module.news.vmodel.ArticleVModel
import cn.kf.newsclient.util.CommonUtil
import cn.kf.newsclient.util.UmengAnalyticsHelper
import cn.kf.newsclient.util.ext.loadDefault
import cn.kf.newsclient.util.ext.tryGet
import cn.kf.newsclient.widget.slike.BitmapProvider

import com.aliyun.player.AliPlayer
import com.aliyun.player.IPlayer
import com.aliyun.player.bean.InfoBean
import com.aliyun.player.bean.InfoCode
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sackcentury.shinebuttonlib.ShineButton
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.invisible
import com.fenvoza.zvmodule.ext.visible

@SuppressLint("SetTextI18n")
class RecyclerViewAdapter(context: Context,
                          data: MutableList<NewsBean>, var tag: String, var articleVModel: ArticleVModel) :
    BaseQuickAdapter<NewsBean, RecyclerViewAdapter.RecyclerViewHolder>(R.layout.layout_recycler_view_item, data) {
    /**
     * Read only in a holder's init, so changing it later does not affect holders that already
     * exist.
     */
    var isLoopPlay = false
    internal var mOnPlayerListener: PlayerListener? = null
    /**
     * Invoked with the holder's adapter position when that holder's player reports prepare, after
     * the seek bar has been reset.
     */
    var mOnPrepareListener: ((Int) -> Unit)? = null
    /**
     * Click callbacks receive holder.adapterPosition at click time, which RecyclerView gives as
     * NO_POSITION (-1) when the holder has no current position.
     */
    var onShareClick: (Int) -> Unit = {}
    var onLikeClick: (Int) -> Unit = {}
    var onCollectClick: (Int) -> Unit = {}

    // 评论
    var onCommentClick: (Int) -> Unit = {}
    /**
     * Like isLoopPlay, read once per holder at construction; only a false value is pushed to the
     * player.
     */
    var isAutoPlay = true

    /**
     * Runs before any holder exists, so the pool for this tag is ready when RecyclerViewHolder
     * requests a player from it.
     */
    init {
        //初始化一下阿里视频播放器池子
        AliPlayerPool.init(tag, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val recyclerViewHolder = RecyclerViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_recycler_view_item, parent, false), viewType)
        return recyclerViewHolder
    }

    override fun getItemViewType(position: Int): Int {
        // Cycles view types 0, 1, 2; for example position 7 gives type 1, and that type is passed
        // to the holder and from there to AliPlayerPool.getPlayer.
        return position % 3
    }

    /**
     * Each time a row comes on screen its video is (re)bound; bindUrl itself skips the work when
     * the same path is already playing.
     */
    override fun onViewAttachedToWindow(holder: RecyclerViewHolder) {
        super.onViewAttachedToWindow(holder)
        holder.bindUrl(holder)
    }

    override fun convert(holder: RecyclerViewHolder, item: NewsBean) {
        setItemView(holder, item)
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
    }

    /**
     * An empty payload list means a full rebind through convert; any payload only updates
     * like/favorite state from data[position], without touching the video or text.
     */
    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // 局部刷新：只更新收藏/点赞状态
            holder.updateStatusOnly(data[position])
        }
    }

    /**
     * Set layout and data to view
     */
    @SuppressLint("SetTextI18n")
    private fun setItemView(
        holder: RecyclerViewHolder,
        detailBean: NewsBean
    ) {
        // Cleared on every full bind so that the next bindUrl reports exposure for the item now
        // held by this possibly recycled holder.
        holder.isExposed = false

        detailBean.let {
            val view = holder.views ?: return
            val context = view.imgThumb.context
            // The thumbnail is loaded only for a live Activity context; with any other context it
            // is not loaded here.
            if (context is Activity) {
                if (!context.isFinishing && !context.isDestroyed) {
                    view.imgThumb.loadDefault(it.logoFile)
                }
            }
            view.ivPlayIcon.gone()
            view.time.text = it.publishDate
            view.tvName.text = it.source
            val txTitle = it.title

            view.tvContent.text = txTitle

            // invisible rather than gone keeps the share control's space, so the row layout does
            // not shift between shareable and non-shareable items.
            if (!CommonUtil.allowShareAction(it.allowedShare)) {
                view.tvShare.invisible()
            } else {
                view.tvShare.visible()
            }

            // The listeners read adapterPosition when clicked instead of capturing a bind-time
            // index, so they follow the row after inserts or moves.
            view.cbLike.setOnClickListener {
                onLikeClick(holder.adapterPosition)
            }
            view.tvCollection.setOnClickListener {
                onCollectClick(holder.adapterPosition)
            }

            view.tvCommentNumber.setOnClickListener {
                onCommentClick(holder.adapterPosition)
            }

            view.tvShare.setOnClickListener {
                onShareClick(holder.adapterPosition)
            }
        }


        // Registers the holder's player listener and seek bar handling before the like/favorite
        // state is applied.
        holder.setProgressListener()
        holder.updateStatusOnly(detailBean)
    }

    /**
     * Resets the texture view to scale 1 with its pivot at the top-left corner; the scroll offset
     * is reset only for landscape video, where height is smaller than width.
     */
    private fun normalVideo(aliyunRenderView: AliyunRenderView) {
        val aliPlayer = aliyunRenderView.aliPlayer ?: return
        val textureView = aliyunRenderView.textureView ?: return

        if (aliPlayer.videoHeight < aliPlayer.videoWidth) {
            textureView.scrollTo(0, 0)
        }

        textureView.scaleX = 1f
        textureView.scaleY = 1f
        textureView.pivotX = 0f
        textureView.pivotY = 0f
    }


    fun setOnPlayerListener(listener: PlayerListener?) {
        mOnPlayerListener = listener
    }

     private fun  startSwipe(holder: RecyclerViewHolder, position: Int, motionEvent: MotionEvent?) {
         if (motionEvent == null) return
         val drawableArray = intArrayOf(
             R.drawable.emoji_1,
             R.drawable.emoji_2,
             R.drawable.emoji_3,
             R.drawable.emoji_4,
             R.drawable.emoji_5,
             R.drawable.emoji_6,
             R.drawable.emoji_7,
             R.drawable.emoji_8,
             R.drawable.emoji_9,
             R.drawable.emoji_10,
             R.drawable.emoji_11,
             R.drawable.emoji_12,
             R.drawable.emoji_13,
             R.drawable.emoji_14,
             R.drawable.emoji_15,
             R.drawable.emoji_16,
             R.drawable.emoji_17,
             R.drawable.emoji_18,
             R.drawable.emoji_19,
             R.drawable.emoji_20
         )
         val builder = BitmapProvider.Builder(context)
         builder.setDrawableArray(drawableArray)
         val bitmapProvider = builder.build()
     }

    /**
     * Owns one pooled AliyunRenderView for its whole life, and bindUrl swaps the video it shows as
     * the holder is reused for other items.
     */
    inner class RecyclerViewHolder(itemView: View, viewType: Int) : BaseViewHolder(itemView) {
        val views = Views()
        var isExposed = false
        /**
         * Video path of the last bindUrl call, used with isPlaying to skip rebinding a row that is
         * already playing that path.
         */
        private var lastBoundUrl: String? = null
        private var lastLoadedUrl: String? = null
        private val mFrameLayout: FrameLayout = itemView.findViewById(R.id.framelayout)
        val mPlayIconImageView: ImageView? = views.ivPlayIcon

        /**
         * Taken once from the pool for this adapter's tag and the row's view type.
         */
        val mAliyunRenderView: AliyunRenderView = AliPlayerPool.getInstance(tag).getPlayer(viewType)

        init {
            mAliyunRenderView.setLoop(isLoopPlay)
            if (!isAutoPlay) {
                mAliyunRenderView.aliPlayer?.isAutoPlay = isAutoPlay
            }
            // On prepare, the seek bar max becomes the media duration, or 100 when no media info
            // exists, and progress returns to 0; the position the listener receives is ignored in
            // favour of adapterPosition.
            mAliyunRenderView.setMOnPrepareListener { position ->
                val seekBar = views?.seekBar
                if (seekBar != null) {
                    seekBar.max = aliPlayer?.mediaInfo?.duration ?: 100
                }
                val startTime = views?.seekBar
                if (startTime != null) {
                    startTime.progress = 0
                }
                mOnPrepareListener?.invoke(adapterPosition)
            }
        }

        val aliPlayer: AliPlayer?
            get() = mAliyunRenderView.aliPlayer

        /**
         * With no status info it returns early, leaving the selected and checked states as they
         * were.
         */
        fun updateStatusOnly(item: NewsBean) {
            val statusInfo = item.statusInfoBean ?: return

            views?.tvCollection?.isSelected = statusInfo.isFavorite

            views?.cbLike?.isChecked = statusInfo.isLike
        }


        /**
         * Hides the play icon, refreshes the seek bar max from the current media info and installs
         * a listener that forwards every event to mOnPlayerListener with this holder's adapter
         * position.
         */
        fun onPageSelect() {
            views?.let {
                it.ivPlayIcon?.gone()
            }
            views?.seekBar?.max = aliPlayer?.mediaInfo?.duration ?: 100
            mAliyunRenderView.setOnPlayerListener(object : PlayerListener {
                override fun onCompletion() {
                    mOnPlayerListener?.onCompletion()
                }

                override fun onInfo(position: Int, infoBean: InfoBean?) {
                    // A CurrentPosition info event carries the playback position in extraValue, a
                    // Long narrowed to Int to drive the seek bar.
                    if (infoBean != null && infoBean.code == InfoCode.CurrentPosition) {
                        views?.seekBar?.progress = infoBean.extraValue.toInt()
                    }
                    mOnPlayerListener?.onInfo(adapterPosition, infoBean)
                }

                override fun onPlayStateChanged(position: Int, playerState: Int) {
                    mOnPlayerListener?.onPlayStateChanged(adapterPosition, playerState)
                    when (playerState) {
                        IPlayer.paused -> views?.ivPlayIcon?.visible()
                        IPlayer.started -> views?.ivPlayIcon?.gone()
                    }
                }
            })
        }

        /**
         * 绑定 view 到 AliyunRenderView 并设置事件监听
         */
        fun bindUrl(holder: RecyclerViewHolder) {
            // If this lookup yields no item, id is null, so a null lastBoundUrl together with a
            // playing player also skips the rebind.
            val item = data.tryGet(adapterPosition)
            val id = item?.videoPath
            if (id == lastBoundUrl && mAliyunRenderView.isPlaying) return
            lastBoundUrl = id
            views?.imgThumb?.visible()
            val textureView = mAliyunRenderView.initTextureView()
            // Index 0 places the surface first in the frame's drawing order, under the views
            // already inside the frame.
            mFrameLayout.addView(textureView, 0)
            val videoPath = data.tryGet(adapterPosition)?.videoPath
            mAliyunRenderView.bindUrl(videoPath)

            // 双击屏幕的事件
            mAliyunRenderView.setMOnDoubleClickListener { event ->
                startSwipe(holder, adapterPosition, event)
            }
            // 视频开始渲染 隐藏预览图
            mAliyunRenderView.setMOnRenderStartListener {
                views?.imgThumb?.gone()
            }
            // 曝光埋点 只需要上报一次
            if (holder.isExposed) return
            holder.isExposed = true
            data.tryGet(adapterPosition)?.apply {
                UmengAnalyticsHelper.trackRead(context, this.id.toString(), "", this.publishDate)
                articleVModel.addStat("${this.id}",
                    this.title, "${this.contentType}", this.url, this.catalogID)
            }
        }

        /**
         * 设置 播放状态监听 及 进度条随播放移动、拖动跳转
         */
        fun setProgressListener() {

            // The listener forwards each event with adapterPosition and switches the play icon:
            // visible when paused, gone when started.
            mAliyunRenderView.setOnPlayerListener(object : PlayerListener {
                override fun onCompletion() {
                    mOnPlayerListener?.onCompletion()
                }

                override fun onInfo(position: Int, infoBean: InfoBean?) {
                    if (infoBean != null && infoBean.code == InfoCode.CurrentPosition) {
                        views?.seekBar?.progress = infoBean.extraValue.toInt()
                    }
                    mOnPlayerListener?.onInfo(adapterPosition, infoBean)
                }

                override fun onPlayStateChanged(position: Int, playerState: Int) {
                    mOnPlayerListener?.onPlayStateChanged(adapterPosition, playerState)
                    when (playerState) {
                        IPlayer.paused -> mPlayIconImageView?.visible()
                        IPlayer.started -> mPlayIconImageView?.gone()
                    }
                }
            })
            views?.seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Only user drags seek the player; the programmatic progress updates from
                    // onInfo pass fromUser = false and so do not cause seeks back into the player.
                    if (fromUser) {
                        aliPlayer?.seekTo(progress, IPlayer.SeekMode.Accurate)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })
        }

        /**
         * Each child view is looked up once when the holder is built; the declared types must
         * match the views in layout_recycler_view_item.
         */
        inner class Views {
            val imgThumb = itemView.findViewById<ImageView>(R.id.img_thumb)
            val time = itemView.findViewById<TextView>(R.id.tvTime)
            val tvName = itemView.findViewById<TextView>(R.id.tv_name)
            val tvContent = itemView.findViewById<TextView>(R.id.tv_content)
            val ivPlayIcon = itemView.findViewById<ImageView>(R.id.iv_play_icon)
            val seekBar = itemView.findViewById<SeekBar>(R.id.seekBar)
            val tvCollection = itemView.findViewById<TextView>(R.id.tvCollection)
            val cbLike = itemView.findViewById<ShineButton>(R.id.cb_like)
            val tvLikeNum = itemView.findViewById<TextView>(R.id.tv_like_num)
            val tvCommentNumber = itemView.findViewById<View>(R.id.tv_comment_number)
            val tvShare = itemView.findViewById<View>(R.id.tv_share)
        }

    }
}
