// Stand-in for the Channel Talk SDK (a chat service, served by no registry): what the command input shows.
package io.channel.plugin.android.feature.chat.command.input

data class CommandInputState(val keyword: String)
