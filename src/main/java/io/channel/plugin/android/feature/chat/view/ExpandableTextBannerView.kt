/*
 * Shows a description in a text view that can expand and collapse, with a toggle button that
 * appears only when there is cut-off text to reveal or expanded text long enough to fold. A click
 * flips the state based on the text view's isExpanded flag and swaps the button label. In the
 * completion callback, the button's visibility is checked again.
 */
package io.channel.plugin.android.feature.chat.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.zoyi.channel.plugin.android.databinding.ChViewExpandableTextBannerBinding
import com.zoyi.channel.plugin.android.view.textview.ChTextView
import io.channel.plugin.android.base.view.BaseView

internal class ExpandableTextBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseView<ChViewExpandableTextBannerBinding>(context, attrs, defStyleAttr) {
    override fun initBinding(): ChViewExpandableTextBannerBinding {
        return ChViewExpandableTextBannerBinding.inflate(LayoutInflater.from(context), this, true)
    }

    init {
        // Sets the button's visibility once at creation, before any description is set.
        resolveExpandButton()
        binding.chButtonExpandableTextBanner.setOnClickListener {
            when (binding.chTextExpandableTextBanner.isExpanded) {
                true -> collapse()
                false -> expand()
            }
        }
    }

    fun setDescription(description: String) {
        binding.chTextExpandableTextBanner.setText(description)
        // New text can change the line count and the ellipsis, so the button is checked again.
        resolveExpandButton()
    }

    private fun expand() {
        binding.chButtonExpandableTextBanner.setTextKey("ch.messenger.fold")
        binding.chTextExpandableTextBanner.expand {
            resolveExpandButton()
        }
    }

    private fun collapse() {
        binding.chButtonExpandableTextBanner.setTextKey("ch.chat_list_card.button.more")
        binding.chTextExpandableTextBanner.collapse {
            resolveExpandButton()
        }
    }

    /**
     * The check is posted so it runs after layout, when lineCount and layout match the current
     * text. When expanded, the button stays only if the text spans more than two lines: three
     * lines keep it, two lines hide it. When collapsed, the button shows only if the text is cut
     * off with an ellipsis.
     */
    private fun resolveExpandButton() {
        binding.chTextExpandableTextBanner.post {
            if (binding.chTextExpandableTextBanner.isExpanded) {
                if (binding.chTextExpandableTextBanner.lineCount > 2) {
                    binding.chButtonExpandableTextBanner.visibility = View.VISIBLE
                } else {
                    binding.chButtonExpandableTextBanner.visibility = View.GONE
                }
            } else {
                if (isEllipsized(binding.chTextExpandableTextBanner)) {
                    binding.chButtonExpandableTextBanner.visibility = View.VISIBLE
                } else {
                    binding.chButtonExpandableTextBanner.visibility = View.GONE
                }
            }
        }
    }

    private fun isEllipsized(view: ChTextView): Boolean {
        // A view with no layout yet has not been measured, so it counts as not ellipsized; only
        // the last line's ellipsis count is checked.
        val textLayout = view.layout ?: return false
        val lastLineIndex = view.lineCount - 1

        val ellipsisCount = textLayout.getEllipsisCount(lastLineIndex)
        return ellipsisCount > 0
    }
}
