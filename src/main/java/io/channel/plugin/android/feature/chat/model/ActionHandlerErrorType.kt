/*
 * Maps each action-handler error case to text for the user: an exception shows its own message as
 * plain text, while an unsupported version and an unknown failure each use a translation key.
 */
package io.channel.plugin.android.feature.chat.model

import io.channel.plugin.android.model.text.TextSpec

internal fun ActionHandlerErrorType.toTextSpec(): TextSpec {
    return when (this) {
        is ActionHandlerErrorType.Exception -> {
            TextSpec.Plain(throwable.message)
        }
        ActionHandlerErrorType.NotSupportedVersion -> {
            TextSpec.Translate("ch.error.not_supported.title")
        }
        ActionHandlerErrorType.Unknown -> {
            TextSpec.Translate("ch.command.action.toast.temporary_error")
        }
    }
}
