package cn.kf.newsclient.module.news.drag

import cn.kf.newsclient.entity.ChannelBean

/**
 * The dialog implements this with adapter positions and forwards indices with the title rows
 * removed to another implementation.
 */
interface OnChannelListener {
    /**
     * 移动
     * @param starPos
     * @param endPos
     */
    fun onItemMove(starPos: Int, endPos: Int)

    /**
     * 移到我的频道
     * @param starPos
     * @param endPos
     * @param channel
     */
    fun onMoveToMyChannel(starPos: Int, endPos: Int, channel: ChannelBean)

    /**
     * 移到其他频道
     * @param starPos
     * @param endPos
     */
    fun onMoveToOtherChannel(starPos: Int, endPos: Int)
}
