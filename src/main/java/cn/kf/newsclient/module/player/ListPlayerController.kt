/*
 * Coordinates playback for a list of video items by forwarding item data and the current position
 * to the object from AliPlayerPreload.getInstance, and by starting, pausing or stopping each view
 * holder's player on page events. changeSource clears the preload flag, so updateBufferPosition
 * calls moveToSerial once per selected position after buffering reaches the threshold. onPrepared
 * starts only item 0, and only on its first prepare.
 */
package cn.kf.newsclient.module.player

import android.content.Context

import cn.kf.newsclient.entity.NewsBean

class ListPlayerController(context: Context?) {
    companion object {
        private const val BUFFER_POSITION = 5000 // 缓冲达到该值后开始预加载
        fun init(context: Context) {
        }
    }

    private val mAliPlayerPreload: AliPlayerPreload? = AliPlayerPreload.getInstance()
    fun setData(data: List<NewsBean>) {
        mAliPlayerPreload?.setUrls(data)
    }

    fun addData(data: List<NewsBean>) {
        mAliPlayerPreload?.addUrls(data)
    }
    fun setData(position: Int, data: NewsBean){
        mAliPlayerPreload?.setUrls(position,data)
    }
    fun getData() :List<NewsBean>?{

        return null
    }
    var isAutoPlay = true
    private var mIsPreloading = false
    private var mCurrentPosition = 0
    private var isOnCreate =true
    fun changeSource(position: Int) {
        mCurrentPosition = position
        mAliPlayerPreload?.setMCurrentPosition(position)
        // Cleared so the next qualifying buffer update for this position can start one preload.
        mIsPreloading = false
    }

    fun onPrepared(position: Int, viewHolder: RecyclerViewAdapter.RecyclerViewHolder) {
        if (position == 0&&isOnCreate) {
            if (isAutoPlay) {
                viewHolder.mAliyunRenderView.startPlay()
            }
            // Cleared even when autoplay is off, so later prepares of item 0 never auto-start it.
            isOnCreate = false
        }
    }

    fun updateBufferPosition(position: Int, buffer: Long) {
        // Example: with mCurrentPosition 3 and buffer 5000, moveToSerial(3) runs once, and later
        // updates skip it until changeSource runs again.
        if (!mIsPreloading &&
            position == mCurrentPosition && buffer >= BUFFER_POSITION
        ) {
            mAliPlayerPreload?.moveToSerial(position)
            mIsPreloading = true
        }
    }

    fun onPageSelected(position: Int, viewHolder: RecyclerViewAdapter.RecyclerViewHolder){
        // 先取消当前位置的预加载再开始播放
        changeSource(position)
        mAliPlayerPreload?.cancel(position)
        viewHolder.mAliyunRenderView.startPlay()
        viewHolder.onPageSelect()
    }

    fun onPageHideHalf(position: Int,viewHolder: RecyclerViewAdapter.RecyclerViewHolder){
        viewHolder.aliPlayer?.pause()
    }

    fun onPageRelease(position: Int,viewHolder: RecyclerViewAdapter.RecyclerViewHolder){
        viewHolder.aliPlayer?.stop()
    }
    fun destroy(tag : String){
        isOnCreate = false
        AliPlayerPool.release(tag)
    }
}
