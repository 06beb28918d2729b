// Stand-in for the Channel Talk SDK (a chat service, served by no registry): the chat list's view holder.
package com.zoyi.channel.plugin.android.base.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
