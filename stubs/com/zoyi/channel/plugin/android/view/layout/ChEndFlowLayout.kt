// Stand-in for the Channel Talk SDK (a chat service, served by no registry): a row of views aligned to the end.
package com.zoyi.channel.plugin.android.view.layout

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout

class ChEndFlowLayout(context: Context) : LinearLayout(context) {
    init {
        gravity = Gravity.END
    }
}
