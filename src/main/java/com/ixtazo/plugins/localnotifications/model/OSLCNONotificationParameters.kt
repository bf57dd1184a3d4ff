package com.ixtazo.plugins.localnotifications.model

import android.app.PendingIntent

/**
 * Holds everything for one notification: id, badge number, title, text, image, channel details,
 * sound, color, icon, and action buttons each paired with their PendingIntent.
 */
data class OSLCNONotificationParameters(
        val id: Int,
        val number: Int?,
        val title: String,
        val text: String,
        val image: String?,
        val channelIdBase: String,
        val channelName: String?,
        val channelDescription: String?,
        val sound: OSLCNOSound?,
        val actionList: MutableList<Pair<OSLCNOAction, PendingIntent>>?,
        val color: String? = null,
        val icon: String? = null
)
