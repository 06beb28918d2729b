// Stand-in for the Channel Talk SDK (a chat service, served by no registry): the chat's text input, keeping
// what it is given.
package com.zoyi.channel.plugin.android.view.input

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.zoyi.channel.plugin.android.activity.chat.listener.TypingListener
import com.zoyi.channel.plugin.android.activity.chat.listener.view.ChatInputStateChangedListener
import com.zoyi.channel.plugin.android.activity.chat.listener.view.ChatTextInputActionListener

class ChatTextInputView(context: Context) : LinearLayout(context) {
    val editText = EditText(context).also { addView(it) }
    val commandButton = Button(context).apply { text = "/" }.also { addView(it) }
    private var userChatId: String? = null
    private var chatTextInputActionListener: ChatTextInputActionListener? = null
    private var chatInputStateChangedListener: ChatInputStateChangedListener? = null
    private var typingListener: TypingListener? = null

    fun getUserChatId() = userChatId
    fun getChatInteractionActionListener() = chatTextInputActionListener
    fun getChatInputStateChangedListener() = chatInputStateChangedListener
    fun getTypingListener() = typingListener

    fun initUserChat(userChatId: String) {
        this.userChatId = userChatId
    }

    fun setChatInteractionActionListener(listener: ChatTextInputActionListener) {
        chatTextInputActionListener = listener
    }

    fun setChatInputStateChangedListener(listener: ChatInputStateChangedListener) {
        chatInputStateChangedListener = listener
    }

    fun setTypingListener(listener: TypingListener) {
        typingListener = listener
    }

    fun setHintText(hint: String) {
        editText.hint = hint
    }

    fun setText(text: String) {
        editText.setText(text)
    }

    fun setCommandButtonAvailable(available: Boolean) {
        commandButton.visibility = if (available) View.VISIBLE else View.GONE
    }

    fun requestTextInputFocus() {
        editText.requestFocus()
    }

    fun closeKeyboard() {
        context.getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(editText.windowToken, 0)
        editText.clearFocus()
    }
}
