// Stand-in for the Channel Talk SDK (a chat service, served by no registry): a view that creates its
// binding once, through initBinding(), and exposes it as binding.
package io.channel.plugin.android.base.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding

abstract class BaseView<VB : ViewBinding> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    @Suppress("LeakingThis")
    val binding: VB = initBinding()

    protected abstract fun initBinding(): VB
}
