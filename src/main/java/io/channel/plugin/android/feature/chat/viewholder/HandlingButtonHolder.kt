/*
 * Shows a chat item's handling buttons as a row. The static factory inflates the flow-layout
 * binding. bind rebuilds one button view per entry and hides the row once the item is clicked or
 * has no buttons. Taps go to the optional listener.
 */
package io.channel.plugin.android.feature.chat.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zoyi.channel.plugin.android.activity.chat.listener.viewholder.OnHandlingButtonActionListener
import com.zoyi.channel.plugin.android.activity.chat.model.HandlingButtonItem
import com.zoyi.channel.plugin.android.activity.chat.view.viewholder.HandlingButtonView
import com.zoyi.channel.plugin.android.base.adapter.BaseViewHolder
import com.zoyi.channel.plugin.android.databinding.ChPluginItemMessageHandlingButtonBinding
import com.zoyi.channel.plugin.android.view.layout.ChEndFlowLayout

class HandlingButtonHolder private constructor(
    binding: ChPluginItemMessageHandlingButtonBinding,
    private val listener: OnHandlingButtonActionListener?
) : BaseViewHolder(binding.root) {
    private val root: ChEndFlowLayout = binding.root

    fun bind(item: HandlingButtonItem) {
        // Clears the views of an earlier bind first, so a recycled holder does not pile up
        // duplicate buttons.
        root.removeAllViews()

        val handlingButtons = item.buttons
        val isClicked = item.isClicked
        // A clicked item or an empty button list collapses the row with GONE, so it takes no
        // space.
        if (isClicked || handlingButtons.isEmpty()) {
            root.visibility = View.GONE
            return
        }

        // Visibility is set back explicitly, because a recycled holder may still be GONE from an
        // earlier item.
        root.visibility = View.VISIBLE
        handlingButtons.forEachIndexed { i, button ->
            root.addView(HandlingButtonView(root.context, button.name, i) {
                // With a null listener, taps do nothing. The handler gets the button's id and
                // name, not its index.
                listener?.onHandlingButtonClick(button.id, button.name)
            })
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(
            parent: ViewGroup,
            listener: OnHandlingButtonActionListener?
        ): HandlingButtonHolder {
            val inflater = LayoutInflater.from(parent.context)
            return HandlingButtonHolder(
                ChPluginItemMessageHandlingButtonBinding.inflate(inflater),
                listener
            )
        }
    }
}
