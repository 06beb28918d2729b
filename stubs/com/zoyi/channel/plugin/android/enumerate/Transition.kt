// Stand-in for the Channel Talk SDK (a chat service, served by no registry): how a new chat screen opens.
package com.zoyi.channel.plugin.android.enumerate

enum class Transition { NONE }
