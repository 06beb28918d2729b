// Stand-in for the Channel Talk SDK (a chat service, served by no registry): a listener that the chat
// input keeps.
package com.zoyi.channel.plugin.android.activity.chat.listener.view

interface ChatTextInputActionListener
