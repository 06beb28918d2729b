// Stand-in for the Channel Talk SDK (a chat service, served by no registry): the chat's command input, keeping
// what it is given.
package com.zoyi.channel.plugin.android.view.input

import android.content.Context
import android.widget.FrameLayout
import com.zoyi.channel.plugin.android.activity.chat.listener.view.ChatCommandInputActionListener
import io.channel.plugin.android.feature.chat.command.input.CommandInputState

class ChatCommandInputView(context: Context) : FrameLayout(context) {
    private var userChatId: String? = null
    private var chatCommandInputActionListener: ChatCommandInputActionListener? = null
    private var state: CommandInputState? = null

    fun getUserChatId() = userChatId
    fun getChatCommandInputActionListener() = chatCommandInputActionListener
    fun getState() = state

    fun setUserChatId(userChatId: String) {
        this.userChatId = userChatId
    }

    fun setChatCommandInputActionListener(listener: ChatCommandInputActionListener) {
        chatCommandInputActionListener = listener
    }

    fun setState(state: CommandInputState) {
        this.state = state
    }
}
