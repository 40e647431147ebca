/*
 * Implements every animation callback as empty, so subclasses override only the ones they need.
 */
package iot.moershu.com.commonlib.imllistener

import android.view.animation.Animation

open class CommonAnimationListener : Animation.AnimationListener {

    override fun onAnimationRepeat(animation: Animation) {
    }

    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
    }
}
