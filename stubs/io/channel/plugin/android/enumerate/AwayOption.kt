// Stand-in for the Channel Talk SDK (a chat service, served by no registry): the channel's away option.
package io.channel.plugin.android.enumerate

enum class AwayOption { ACTIVE, DISABLED }
