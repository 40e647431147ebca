/*
 * Implements every seek bar callback as empty, so subclasses override only the callbacks they care
 * about.
 */
package iot.moershu.com.commonlib.imllistener

import android.widget.SeekBar

open class CommonSeekBarChangeListener : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }

}
