/*
 * Animator listener that sets the given view to GONE when an animation ends, which also follows a
 * cancel.
 */
package kr.jalmerio.jalmerio.application.activities.hybridweb

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class HideViewOnAnimationEnd(
    private val hideView: View,
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        hideView.visibility = View.GONE
    }
}
