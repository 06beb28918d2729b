// Stand-in for the Channel Talk SDK (a chat service, served by no registry): the chat input's mode.
package io.channel.plugin.android.feature.chat.enumerate

enum class InputMode { Text, Command }
