// Stand-in for the Channel Talk SDK (a chat service, served by no registry): a box that keeps its load
// state and shows its content for a loaded one.
package io.channel.plugin.android.view.loadingbox

import android.content.Context
import android.widget.FrameLayout
import io.channel.plugin.android.view.loadingbox.model.LoadState

class LoadingBox(context: Context) : FrameLayout(context) {
    var loadState: LoadState<*>? = null
        private set

    fun <T> setState(loadState: LoadState<T>, onSuccess: (T) -> Unit) {
        this.loadState = loadState
        if (loadState is LoadState.Success) {
            onSuccess(loadState.data)
        }
    }
}
