// Stand-in for the Channel Talk SDK (a chat service, served by no registry): the expandable banner's views,
// built in code and added to the parent when attachToParent is true.
package com.zoyi.channel.plugin.android.databinding

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.zoyi.channel.plugin.android.view.textview.ChTextView

class ChViewExpandableTextBannerBinding private constructor(context: Context) : ViewBinding {
    private val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    val chTextExpandableTextBanner = ChTextView(context).collapsible()
    val chButtonExpandableTextBanner = ChTextView(context).apply { setTextKey("ch.chat_list_card.button.more") }

    init {
        root.addView(chTextExpandableTextBanner)
        root.addView(chButtonExpandableTextBanner)
    }

    override fun getRoot(): LinearLayout = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ChViewExpandableTextBannerBinding(inflater.context).also { if (attachToParent) parent!!.addView(it.root) }
    }
}
