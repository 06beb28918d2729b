// Stand-in for the Channel Talk SDK (a chat service, served by no registry): the handling-button row, built in
// code.
package com.zoyi.channel.plugin.android.databinding

import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding
import com.zoyi.channel.plugin.android.view.layout.ChEndFlowLayout

class ChPluginItemMessageHandlingButtonBinding private constructor(private val root: ChEndFlowLayout) : ViewBinding {
    override fun getRoot(): ChEndFlowLayout = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = ChPluginItemMessageHandlingButtonBinding(ChEndFlowLayout(inflater.context))
    }
}
