/*
 * Keeps one speech engine for the whole process, created by init on first use and built again only
 * after initialization fails. The current article is held in chunks, with index pointing at the
 * piece being spoken. Each utterance is tagged "voice_<index>", and its done or error callback is
 * posted to the main thread; onChunkDone moves on only while the tag still matches. Running past
 * the last chunk calls next, which loads the next queued article or ends playback. Until the
 * engine is ready, speakChunk only marks playing, and the init callback speaks the current chunk
 * once ready.
 */
package cn.kf.newsclient.module.voice

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import java.util.Locale

/**
 * 文章朗读（系统 TextToSpeech）：正在读的文字按句分段朗读，读完一篇接着读队列里的下一篇。
 * pause 停在当前段，resume 从该段重读；stop 清空当前文字和队列，不再回调 onState。
 * 播放状态变化通过 speak 传入的 onState 回调通知（true 正在读）。
 */
object VoicePlayerManager {
    private const val MAX_CHUNK = 1000
    private val handler = Handler(Looper.getMainLooper())
    private val queue = ArrayDeque<String>()
    private var tts: TextToSpeech? = null
    private var ready = false
    private var chunks: List<String> = emptyList()
    private var index = 0
    private var onState: ((Boolean) -> Unit)? = null

    var isPlaying = false
        private set

    /** 加入朗读队列；空闲时立即开始读 */
    fun enqueue(context: Context, bean: VoicePlayerBean) {
        val text = bean.text
        // Articles without text are never queued.
        if (text.isEmpty()) return
        queue.addLast(text)
        // Empty chunks means nothing is being read. If something is, the new text just waits in
        // the queue.
        if (chunks.isEmpty()) {
            init(context)
            next()
        }
    }

    /** 立即朗读 text（替换正在读的内容），状态变化回调 onState */
    fun speak(context: Context, text: String, onState: (Boolean) -> Unit) {
        tts?.stop()
        // This runs while the old onState is still set, so the previous caller is told false
        // before the new callback replaces it.
        setPlaying(false)
        this.onState = onState
        init(context)
        load(text)
        speakChunk()
    }

    fun pause() {
        if (!isPlaying) return
        tts?.stop()
        setPlaying(false)
    }

    fun resume() {
        if (!isPlaying && chunks.isNotEmpty()) speakChunk()
    }

    fun stop() {
        queue.clear()
        chunks = emptyList()
        tts?.stop()
        setPlaying(false)
        // Cleared after setPlaying(false), so the last callback still receives false.
        onState = null
    }

    private fun init(context: Context) {
        if (tts != null) return
        tts = TextToSpeech(context.applicationContext) { status ->
            handler.post {
                ready = status == TextToSpeech.SUCCESS
                if (ready) {
                    tts?.language = Locale.CHINESE
                    if (isPlaying) speakChunk()
                } else {
                    // Dropping tts lets a later init build a new engine; stop then clears the
                    // queue and the current text.
                    tts = null
                    stop()
                }
            }
        }.apply {
            setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String?) {}

                override fun onDone(utteranceId: String?) {
                    handler.post { onChunkDone(utteranceId) }
                }

                @Deprecated("Deprecated in Java")
                override fun onError(utteranceId: String?) {
                    handler.post { onChunkDone(utteranceId) }
                }
            })
        }
    }

    // 按句切分，每段不超过 MAX_CHUNK 字
    private fun load(text: String) {
        val list = ArrayList<String>()
        val sb = StringBuilder()
        // The lookbehind keeps each closing mark with its sentence. Pieces are packed together
        // until the next one would pass MAX_CHUNK. Example: "a。b!" becomes the single chunk
        // "a。b!", while a sentence longer than 1000 characters is first cut into 1000-character
        // pieces.
        text.split(Regex("(?<=[。！？!?；;\\n])")).flatMap { it.chunked(MAX_CHUNK) }.forEach { piece ->
            if (sb.length + piece.length > MAX_CHUNK) {
                list.add(sb.toString())
                sb.clear()
            }
            sb.append(piece)
        }
        if (sb.isNotBlank()) list.add(sb.toString())
        chunks = list
        index = 0
    }

    private fun speakChunk() {
        if (index !in chunks.indices) return next()
        setPlaying(true)
        // QUEUE_FLUSH drops anything the engine still has queued before this chunk.
        if (ready) tts?.speak(chunks[index], TextToSpeech.QUEUE_FLUSH, null, "voice_$index")
    }

    private fun onChunkDone(utteranceId: String?) {
        // Callbacks from stopped or replaced speech carry an older tag, or arrive while not
        // playing, and are ignored.
        if (!isPlaying || utteranceId != "voice_$index") return
        index++
        speakChunk()
    }

    // 当前文字读完：读队列里的下一篇，没有则停止
    private fun next() {
        val text = queue.removeFirstOrNull()
        if (text == null) {
            chunks = emptyList()
            setPlaying(false)
            return
        }
        load(text)
        speakChunk()
    }

    private fun setPlaying(playing: Boolean) {
        if (isPlaying == playing) return
        isPlaying = playing
        onState?.invoke(playing)
    }
}
