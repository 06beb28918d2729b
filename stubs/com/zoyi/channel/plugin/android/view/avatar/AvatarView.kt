// Stand-in for the Channel Talk SDK (a chat service, served by no registry): an avatar that keeps the profile it
// shows.
package com.zoyi.channel.plugin.android.view.avatar

import android.content.Context
import android.widget.ImageView
import io.channel.plugin.android.model.entity.ProfileEntity

class AvatarView(context: Context) : ImageView(context) {
    var profile: ProfileEntity? = null
        private set

    fun set(profile: ProfileEntity) {
        this.profile = profile
        contentDescription = profile.name
    }
}
