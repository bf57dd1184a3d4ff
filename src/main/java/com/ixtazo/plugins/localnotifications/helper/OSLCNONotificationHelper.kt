/*
 * Builds, shows and cancels Android notifications. A channel is registered with
 * createNotificationChannel, and setupNotificationBuilder configures a NotificationCompat.Builder.
 * setNotificationImage can add a picture before buildNotification, setNotificationNumber and
 * deliverNotification post it under its id. The only shared state is a private SharedPreferences
 * file mapping a notification id to a channel id. addNotificationActions writes that entry, and
 * createNotificationForUpdate reads and removes it, so the entry must exist before the update
 * notification is created.
 */
package com.ixtazo.plugins.localnotifications.helper

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.RemoteInput

import com.ixtazo.plugins.localnotifications.model.OSLCNOAction
import com.ixtazo.plugins.localnotifications.model.OSLCNONotificationParameters

class OSLCNONotificationHelper : OSLCNONotificationHelperInterface {

    companion object {
        /**
         * Name of the SharedPreferences file for the id-to-channel entries, keyed by the
         * notification id as a decimal string.
         */
        const val CHANNEL_IDS_PREFERENCES = "channel_id_prefs"
        /**
         * Result key of every reply input; code reading the typed reply from the RemoteInput
         * results must use this same key.
         */
        const val REMOTE_INPUT_KEY = "key_text_reply"
    }

    override fun createNotificationChannel(channelId: String,
            channelName: String,
            channelDescription: String,
            soundUri: Uri?,
            context: Context
    ) {
        // Android keeps the sound of an existing channel with the same id, so a new sound takes
        // effect only under a new channelId.
        val channel = NotificationChannel(channelId,
                channelName,
                NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = channelDescription
            // A custom sound is set only for a non-null soundUri, tagged with ringtone usage
            // rather than plain notification usage.
            soundUri?.let {
                setSound(it, AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build())
            }
        }

        val notificationManager = NotificationManagerCompat.from(context)
        notificationManager.createNotificationChannel(channel)
    }

    override fun setupNotificationBuilder(channelId: String,
            notificationParams: OSLCNONotificationParameters,
            contentIntent: PendingIntent,
            context: Context
    ): NotificationCompat.Builder {
        // Use the helper method to create and configure the notification builder
        val notificationBuilder = createBasicNotificationBuilder(channelId, notificationParams, context)

        setNotificationIcon(notificationBuilder, notificationParams, context)
        setNotificationColor(notificationBuilder, notificationParams)

        // Add notification actions
        notificationParams.actionList?.let { actionList ->
            addNotificationActions(notificationBuilder, actionList, notificationParams.id, channelId, context)
        }

        // Set the content intent (the intent to be fired when the notification is tapped)
        notificationBuilder.setContentIntent(contentIntent)

        return notificationBuilder
    }

    override fun createNotificationForUpdate(notificationID: Int,
            notificationContent: String,
            context: Context
    ): Notification {
        // The channel id comes from the entry written when an action of this notification had a
        // text field; with no entry it is null.
        val channelId = getChannelIdForNotification(notificationID, context)

        // Text-only notification with the launcher icon, which the system dismisses 3000 ms after
        // posting.
        return Notification.Builder(context, channelId)
            .setSmallIcon(getResourceId("mipmap/ic_launcher", context))
            .setContentText(notificationContent)
            .setTimeoutAfter(3000L)
            .build()
    }

    override fun clearNotification(context: Context, notificationID: Int) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(notificationID)
    }

    override fun setNotificationImage(notificationBuilder: NotificationCompat.Builder,
            imageBitmap: Bitmap
    ) {
        // The collapsed view shows the bitmap as the large icon, and the expanded BigPictureStyle
        // shows it full size.
        notificationBuilder.setLargeIcon(imageBitmap)
            .setStyle(
                NotificationCompat.BigPictureStyle()
                    .bigPicture(imageBitmap)
                    .bigLargeIcon(null as Bitmap?)  // Hide large icon when expanded
            )
    }

    override fun buildNotification(notificationBuilder: NotificationCompat.Builder): Notification {
        return notificationBuilder.build()
    }

    /**
     * A null notification is ignored; set the number before deliverNotification so the posted
     * notification carries it.
     */
    override fun setNotificationNumber(notification: Notification?, number: Int) {
        notification?.let {
            it.number = number
        }
    }

    override fun deliverNotification(notification: Notification, notificationId: Int, context: Context) {
        // Posting with an id that is already showing replaces that notification.
        NotificationManagerCompat.from(context).notify(notificationId, notification)
    }

    /**
     * Resolves a "type/name" string such as "mipmap/ic_launcher" in the app's own package; the
     * result is 0 when no such resource exists.
     */
    private fun getResourceId(typeAndName: String, context: Context): Int {
        return context.resources.getIdentifier(typeAndName, null, context.packageName)
    }

    private fun storeChannelIdForNotification(notificationID: Int, channelID: String, context: Context) {
        val sharedPreferences = context.getSharedPreferences(CHANNEL_IDS_PREFERENCES, Context.MODE_PRIVATE)
        // apply() updates the in-memory preferences at once and writes to disk in the background;
        // a later entry for the same id overwrites the earlier one.
        sharedPreferences.edit()
            .putString(notificationID.toString(), channelID)
            .apply()
    }

    /**
     * Returns the stored channel or null, and deletes the entry, so each stored value is handed
     * out at most once.
     */
    private fun getChannelIdForNotification(notificationID: Int, context: Context): String? {
        val sharedPreferences = context.getSharedPreferences(CHANNEL_IDS_PREFERENCES, Context.MODE_PRIVATE)
        val channelId = sharedPreferences.getString(notificationID.toString(), null)
        sharedPreferences.edit().remove(notificationID.toString()).apply()
        return channelId
    }

    private fun createBasicNotificationBuilder(channelId: String, notificationParams: OSLCNONotificationParameters, context: Context): NotificationCompat.Builder {
        return NotificationCompat.Builder(context, channelId)
            .setContentTitle(notificationParams.title)
            .setContentText(notificationParams.text)
            .setAutoCancel(true)  // Automatically removes the notification when tapped
    }

    private fun setNotificationIcon(notificationBuilder: NotificationCompat.Builder, notificationParams: OSLCNONotificationParameters, context: Context) {
        val defaultSmallIcon = getResourceId("mipmap/ic_launcher", context)
        // Example: icon "bell" looks up "drawable/bell"; if that drawable is missing the lookup
        // gives 0 and the launcher icon is used instead.
        val smallIconResourceId = if (notificationParams.icon != null) {
            getResourceId("drawable/" + notificationParams.icon, context)
        } else {
            defaultSmallIcon
        }
        notificationBuilder.setSmallIcon(
            if (smallIconResourceId != 0) smallIconResourceId
            else defaultSmallIcon)
    }

    private fun setNotificationColor(notificationBuilder: NotificationCompat.Builder, notificationParams: OSLCNONotificationParameters) {
        // Color is applied only on API 30 (R) and above; on older versions, or with a null color,
        // the builder keeps its default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            notificationParams.color?.let {
                try {
                    // parseColor accepts forms like "#FF0000" or "#80FF0000"; anything it rejects
                    // is logged and leaves the color unset.
                    notificationBuilder.setColor(Color.parseColor(it))
                } catch (e: IllegalArgumentException) {
                    Log.e("setNotificationColor", "Error to parse color: ${notificationParams.color}")
                }
            }
        }
    }

    private fun addNotificationActions(
            notificationBuilder: NotificationCompat.Builder,
            actionList: List<Pair<OSLCNOAction, PendingIntent>>,
            notificationId: Int,
            channelId: String,
            context: Context
    ) {
        // Each pair becomes one button, in list order, with no icon, the action's label, and its
        // PendingIntent fired on tap.
        for ((notificationAction, pendingIntent) in actionList) {
            val actionBuilder = NotificationCompat.Action.Builder(
                null,
                notificationAction.label,
                pendingIntent
            )

            val notificationActionReplyTextField = notificationAction.textField
            // Only actions with a text field get an inline reply input; the stored channel lets
            // createNotificationForUpdate post to the same channel later.
            if (notificationActionReplyTextField != null) {
                // save the channelID of the notification for later use in the remote input intent
                storeChannelIdForNotification(notificationId, channelId, context)

                // A null placeholder counts as empty, and an empty one sets no label on the input.
                val placeholder = notificationActionReplyTextField.placeholder ?: ""
                val remoteInput = RemoteInput.Builder(REMOTE_INPUT_KEY).apply {
                    if (placeholder.isNotEmpty()) { setLabel(placeholder) }
                }.build()
                actionBuilder.addRemoteInput(remoteInput)
            }

            // Add the action to the notification builder
            notificationBuilder.addAction(actionBuilder.build())
        }
    }
}
