// Joins the factory names VideoDetailActivity calls to the helper classes beside it.
package cn.kf.newsclient.module.video.activity

import cn.kf.newsclient.widget.pop.BottomSharePopup
import kotlin.jvm.internal.Ref

/**
 * Wraps jsonLink in the Ref.ObjectRef holder that StudioReloadListener takes, then calls
 * onReload(null) at once. Calling this therefore runs the reload and returns its result; it does
 * not hand back a listener.
 */
internal fun reloadListener(jsonLink: String?, activity: VideoDetailActivity) =
    StudioReloadListener(Ref.ObjectRef<String?>().apply { element = jsonLink }, activity).onReload(null)
/**
 * Each factory builds a new helper bound to the given activity on every call; nothing is cached
 * here.
 */
internal fun replyHandler(activity: VideoDetailActivity) = CommentItemClickListener(activity)
internal fun moreHandler(activity: VideoDetailActivity) = CommentItemReplyAction(activity)
internal fun articleSuccessHandler(activity: VideoDetailActivity) = DetailLoadedAction(activity)
/**
 * This is a value, not a function. It names the single IgnoreStringAction object, so every use
 * shares one instance and no activity is needed.
 */
internal val articleFailureHandler = IgnoreStringAction
internal fun commentsHandler(activity: VideoDetailActivity) = CommentListObserver(activity)
internal fun cancelCollectHandler(activity: VideoDetailActivity) = CancelCollectObserver(activity)
internal fun collectHandler(activity: VideoDetailActivity) = CollectObserver(activity)
internal fun publishCommentHandler(activity: VideoDetailActivity) = CommentPostObserver(activity)
internal fun contentHandler(activity: VideoDetailActivity) = StatusInfoObserver(activity)
internal fun likeHandler(activity: VideoDetailActivity) = LikeObserver(activity)
internal fun studioDetailHandler(activity: VideoDetailActivity) = StudioDetailObserver(activity)
/**
 * Also a value: every caller gets the same OperationSuccessObserver object.
 */
internal val attentionFailureHandler = OperationSuccessObserver
internal fun articleHitsHandler(activity: VideoDetailActivity) = HitAction(activity)
/**
 * Takes no activity, so the client gets no reference to the activity from this factory.
 */
internal fun detailWebViewClient() = DetailWebViewClient()
internal fun sharePlatformHandler(activity: VideoDetailActivity) = BoardShareAction(activity)
internal fun likeNeedLoginAction(activity: VideoDetailActivity) = LikeAction(activity)
internal fun collectNeedLoginAction(activity: VideoDetailActivity) = CollectAction(activity)
internal fun commentNeedLoginAction(activity: VideoDetailActivity) = CommentPopAction(activity)
internal fun commentSuccessHandler(activity: VideoDetailActivity) = CommentTrackAction(activity)
internal fun sharePopupHandler(activity: VideoDetailActivity, popup: BottomSharePopup) = ShareListenerAction(activity, popup)
/**
 * The comment id comes before the activity here, unlike the argument order of the other factories.
 */
internal fun commentConfirmHandler(commentId: String, activity: VideoDetailActivity) = CommentPopListenerSetup(commentId, activity)

// the article id, which the helpers read under these names
internal var VideoDetailActivity.contentId: String get() = id; set(v) { id = v }
/**
 * Read-only, while contentId also writes through to id. A helper that sets contentId therefore
 * changes what id_2 returns.
 */
internal val VideoDetailActivity.id_2 get() = id
