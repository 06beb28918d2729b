// Stand-in for the Channel Talk SDK (a chat service, served by no registry): a chat participant's profile.
package io.channel.plugin.android.model.entity

data class ProfileEntity(val name: String)
