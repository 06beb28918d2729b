// Stand-in for the Channel Talk SDK (a chat service, served by no registry): what a loading box shows.
package io.channel.plugin.android.view.loadingbox.model

sealed interface LoadState<out T> {
    object Loading : LoadState<Nothing>
    data class Success<T>(val data: T) : LoadState<T>
}
