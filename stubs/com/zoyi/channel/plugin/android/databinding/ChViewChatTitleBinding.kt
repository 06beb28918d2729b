// Stand-in for the Channel Talk SDK (a chat service, served by no registry): the chat title's views, built in
// code and added to the parent when attachToParent is true.
package com.zoyi.channel.plugin.android.databinding

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.zoyi.channel.plugin.android.view.avatar.AvatarView
import com.zoyi.channel.plugin.android.view.textview.ChTextView
import io.channel.plugin.android.view.loadingbox.LoadingBox

class ChViewChatTitleBinding private constructor(context: Context) : ViewBinding {
    private val root = LoadingBox(context)
    val chLayoutChatTitleAvatar = FrameLayout(context)
    val chLayoutChatTitleSingleAvatar = FrameLayout(context)
    val chLayoutChatTitleDoubleAvatar = LinearLayout(context)
    val chAvatarChatTitleSingleAvatar = AvatarView(context)
    val chAvatarChatTitleTopAvatar = AvatarView(context)
    val chAvatarChatTitleBottomAvatar = AvatarView(context)
    val chTextChatTitleTitle = ChTextView(context)
    val chTextChatTitleOperationTime = ChTextView(context)
    val chImageChatTitleAi = ImageView(context)

    init {
        chLayoutChatTitleSingleAvatar.addView(chAvatarChatTitleSingleAvatar)
        chLayoutChatTitleDoubleAvatar.addView(chAvatarChatTitleTopAvatar)
        chLayoutChatTitleDoubleAvatar.addView(chAvatarChatTitleBottomAvatar)
        chLayoutChatTitleAvatar.addView(chLayoutChatTitleSingleAvatar)
        chLayoutChatTitleAvatar.addView(chLayoutChatTitleDoubleAvatar)
        val texts = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        texts.addView(chTextChatTitleTitle)
        texts.addView(chTextChatTitleOperationTime)
        root.addView(LinearLayout(context).apply {
            addView(chLayoutChatTitleAvatar)
            addView(chImageChatTitleAi)
            addView(texts)
        })
    }

    override fun getRoot(): LoadingBox = root

    /**
     * Parent gives the built views no layout parameters, unlike a generated binding, which
     * inflates its layout against parent; here parent is used only when attachToParent is true.
     */
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ChViewChatTitleBinding(inflater.context).also { if (attachToParent) parent!!.addView(it.root) }
    }
}
