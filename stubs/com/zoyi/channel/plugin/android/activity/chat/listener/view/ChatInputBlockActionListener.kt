// Stand-in for the Channel Talk SDK (a chat service, served by no registry): the blocked footer's buttons.
package com.zoyi.channel.plugin.android.activity.chat.listener.view

import com.zoyi.channel.plugin.android.enumerate.Transition

interface ChatInputBlockActionListener {
    fun startNewChat(code: Int, transition: Transition)

    fun startChatFromWaiting()
}
