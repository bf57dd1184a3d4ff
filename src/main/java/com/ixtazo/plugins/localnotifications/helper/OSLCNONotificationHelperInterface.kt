package com.ixtazo.plugins.localnotifications.helper

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import androidx.core.app.NotificationCompat

import com.ixtazo.plugins.localnotifications.model.OSLCNONotificationParameters

/**
 * Call order follows from the types. setupNotificationBuilder and setNotificationImage act on the
 * builder, so they come before buildNotification. setNotificationNumber then acts on the built
 * Notification and must come before deliverNotification. createNotificationForUpdate depends on a
 * channel stored while building a notification with a reply action for the same id.
 */
interface OSLCNONotificationHelperInterface {

    /**
     * Method to create a notification channel.
     *
     * @param channelId The ID of the channel.
     * @param channelName The name of the channel.
     * @param channelDescription The description of the channel.
     * @param soundUri The sound URI for the channel (optional).
     * @param context The application context.
     */
    fun createNotificationChannel(channelId: String,
            channelName: String,
            channelDescription: String,
            soundUri: Uri?,
            context: Context
    )

    /**
     * Method to set up the notification builder with the provided configuration.
     *
     * @param channelId The ID of the channel.
     * @param notificationParams The OSLCNONotificationParameters containing the necessary parameters.
     * @param contentIntent The pending intent representing the content of the notification.
     * @param context The application context.
     * @return The configured NotificationCompat.Builder instance.
     */
    fun setupNotificationBuilder(channelId: String,
            notificationParams: OSLCNONotificationParameters,
            contentIntent: PendingIntent,
            context: Context
    ): NotificationCompat.Builder

    /**
     * Creates a notification for updating purposes.
     * The notification is automatically dismissed after a short timeout.
     *
     * @param notificationID The ID of the notification whose stored channel is used.
     * @param notificationContent The content text of the notification to be created.
     * @param context The application context.
     * @return The newly created Notification object for update purposes.
     */
    fun createNotificationForUpdate(notificationID: Int, notificationContent: String, context: Context): Notification

    /**
     * Clears a notification based on its ID.
     *
     * @param context The application context.
     * @param notificationID The ID of the notification to be cleared.
     */
    fun clearNotification(context: Context, notificationID: Int)

    /**
     * Sets the image for the notification.
     *
     * @param notificationBuilder The NotificationCompat.Builder instance associated with the notification.
     * @param imageBitmap The Bitmap image to be applied to the notification.
     */
    fun setNotificationImage(notificationBuilder: NotificationCompat.Builder, imageBitmap: Bitmap)

    /**
     * Builds and returns the final notification.
     *
     * @param notificationBuilder The NotificationCompat.Builder instance associated with the notification.
     * @return The final Notification object.
     */
    fun buildNotification(notificationBuilder: NotificationCompat.Builder): Notification

    /**
     * Sets the number for the notification.
     *
     * @param notification The notification object to be modified.
     * @param number The number to be set in the notification.
     */
    fun setNotificationNumber(notification: Notification?, number: Int)

    /**
     * Displays the notification.
     *
     * @param notification The notification object to be displayed.
     * @param notificationId The ID used to identify the notification.
     * @param context The application context.
     */
    fun deliverNotification(notification: Notification, notificationId: Int, context: Context)
    
}
