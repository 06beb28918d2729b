/*
 * Treats a finishing, destroyed or windowless activity as inactive, otherwise asks its window.
 */
package kr.jalmerio.jalmerio

import android.app.Activity

fun Activity.isActive(): Boolean = if (isFinishing) false else if (isDestroyed) false else if (window == null) false else window.isActive
