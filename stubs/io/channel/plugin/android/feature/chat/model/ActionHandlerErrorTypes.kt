// Stand-in for the Channel Talk SDK (a chat service, served by no registry): why a chat action failed.
package io.channel.plugin.android.feature.chat.model

sealed class ActionHandlerErrorType {
    data class Exception(val throwable: Throwable) : ActionHandlerErrorType()
    object NotSupportedVersion : ActionHandlerErrorType()
    object Unknown : ActionHandlerErrorType()
}
