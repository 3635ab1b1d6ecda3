/*
 * Flags isPressThumb while the audio seek bar's thumb is held, and seeks the player only on
 * release.
 */
package cn.kf.newsclient.module.news.activity

import android.widget.SeekBar
import android.widget.TextView

import cn.kf.newsclient.R
import cn.kf.newsclient.util.CommonUtil

class AudioSeekBarListener(
	private val activity: AudioDetailActivity
) : SeekBar.OnSeekBarChangeListener {
	override fun onProgressChanged(
		seekBar: SeekBar?,
		progress: Int,
		fromUser: Boolean
	) {
	}

	override fun onStartTrackingTouch(seekBar: SeekBar?) {
		activity.isPressThumb = true
	}

	override fun onStopTrackingTouch(seekBar: SeekBar?) {
		activity.isPressThumb = false
		activity.myBinder?.seekToPosition(seekBar?.progress!!.toLong())
		// Progress goes to the seek unchanged but is divided by 1000 for the label, so 65000 shows
		// getTime(65).
		activity.findViewById<TextView>(R.id.txtStart).text =
			CommonUtil.getTime(seekBar?.progress!! / 1000)
	}
}
