// Stand-in for the Channel Talk SDK (a chat service, served by no registry): a text view that shows a text, a
// translation key (as the key itself: the stand-in has no translations) or a TextSpec, and can
// expand past its collapsed two lines.
package com.zoyi.channel.plugin.android.view.textview

import android.content.Context
import android.text.TextUtils
import android.widget.TextView
import io.channel.plugin.android.model.text.TextSpec

class ChTextView(context: Context) : TextView(context) {
    private var textSpec: TextSpec? = null
    private var textKey: String? = null

    var isExpanded = false
        private set

    fun getTextSpec(): TextSpec? = textSpec

    fun setTextSpec(textSpec: TextSpec) {
        this.textSpec = textSpec
        text = when (textSpec) {
            is TextSpec.Plain -> textSpec.text.orEmpty()
            is TextSpec.Translate -> textSpec.key
        }
    }

    fun getTextKey(): String? = textKey

    fun setTextKey(textKey: String) {
        this.textKey = textKey
        text = textKey
    }

    fun collapsible() = apply {
        maxLines = COLLAPSED_LINES
        ellipsize = TextUtils.TruncateAt.END
    }

    fun expand(onEnd: () -> Unit) {
        isExpanded = true
        maxLines = Int.MAX_VALUE
        onEnd()
    }

    fun collapse(onEnd: () -> Unit) {
        isExpanded = false
        maxLines = COLLAPSED_LINES
        onEnd()
    }

    companion object {
        private const val COLLAPSED_LINES = 2
    }
}
