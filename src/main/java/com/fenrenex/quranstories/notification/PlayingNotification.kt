/*
 * Builds the media notification that keeps PlayingService in the foreground, and wires its buttons
 * to broadcasts. The init block creates one broadcast Intent and PendingIntent per action (play,
 * pause, next, previous and delete), each aimed at NotificationBroadcast with a PlayingService
 * action string. createPlayingNotification reads the current title and paused state from
 * PlayerActivity's static fields. It makes sure a channel exists on Android O and later, then
 * builds a MediaStyle notification with previous, play-or-pause and next buttons, and calls
 * startForeground with it. TRACK_LIST and TRACK_POSITION must therefore be set before it is
 * called.
 */
package com.fenrenex.quranstories.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.media.app.NotificationCompat.MediaStyle

import com.fenrenex.quranstories.R
import com.fenrenex.quranstories.activity.PlayerActivity
import com.fenrenex.quranstories.receiver.NotificationBroadcast
import com.fenrenex.quranstories.service.PlayingService
import com.fenrenex.quranstories.utils.UtilFunctions

class PlayingNotification(private val service: PlayingService) {
    private val playIntent: Intent
    private val playPendingIntent: PendingIntent
    private val pauseIntent: Intent
    private val pausePendingIntent: PendingIntent
    private val nextIntent: Intent
    private val nextPendingIntent: PendingIntent
    private val previousIntent: Intent
    private val previousPendingIntent: PendingIntent
    private val deleteIntent: Intent
    private val deletePendingIntent: PendingIntent

    /**
     * All five PendingIntents use request code 0 and flags 0, yet they stay separate because each
     * Intent has a different action, and PendingIntent matching compares actions.
     */
    init {
        playIntent = Intent(service, NotificationBroadcast::class.java)
        playIntent.action = PlayingService.NOTIFY_PLAY

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Extras are not part of PendingIntent matching, so this id does not help tell the
            // five intents apart.
            playIntent.putExtra(Notification.EXTRA_NOTIFICATION_ID, 0)
        }

        playPendingIntent = PendingIntent.getBroadcast(service, 0, playIntent, 0)

        pauseIntent = Intent(service, NotificationBroadcast::class.java)
        pauseIntent.action = PlayingService.NOTIFY_PAUSE

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pauseIntent.putExtra(Notification.EXTRA_NOTIFICATION_ID, 0)
        }
        pausePendingIntent = PendingIntent.getBroadcast(service, 0, pauseIntent, 0)

        nextIntent = Intent(service, NotificationBroadcast::class.java)
        nextIntent.action = PlayingService.NOTIFY_NEXT

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nextIntent.putExtra(Notification.EXTRA_NOTIFICATION_ID, 0)
        }
        nextPendingIntent = PendingIntent.getBroadcast(service, 0, nextIntent, 0)

        previousIntent = Intent(service, NotificationBroadcast::class.java)
        previousIntent.action = PlayingService.NOTIFY_PREVIOUS


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            previousIntent.putExtra(Notification.EXTRA_NOTIFICATION_ID, 0)
        }
        previousPendingIntent = PendingIntent.getBroadcast(service, 0, previousIntent, 0)

        deleteIntent = Intent(service, NotificationBroadcast::class.java)
        deleteIntent.action = PlayingService.NOTIFY_DELETE

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            deleteIntent.putExtra(Notification.EXTRA_NOTIFICATION_ID, 0)
        }
        deletePendingIntent = PendingIntent.getBroadcast(service, 0, deleteIntent, 0)

        currentVersionSupportBigNotification = UtilFunctions.currentVersionSupportBigNotification()
    }

    /**
     * Uses the package name as the channel id and creates the channel only when the
     * NotificationManager does not already know it, so repeated calls reuse one channel. It is
     * only reached on O and later.
     */
    private fun getNotificationChannel(): String {
        val channelId = service.packageName
        val notificationManager = service
                .getSystemService(Service.NOTIFICATION_SERVICE) as NotificationManager

        if (notificationManager.getNotificationChannel(channelId) == null)
            createNotificationChannel(channelId)

        return channelId

    }

    fun createPlayingNotification() {

        val channelId: String
        // Reads shared static track state; a TRACK_POSITION outside TRACK_LIST, such as 3 in a
        // three-item list, throws an index out-of-bounds exception before anything is shown.
        val title: String = PlayerActivity.TRACK_LIST[PlayerActivity.TRACK_POSITION].title
        val notificationManager = service
                .getSystemService(Service.NOTIFICATION_SERVICE) as NotificationManager
        // Channels do not exist before O, so the empty id has no effect on those versions.
        channelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getNotificationChannel()
        } else {
            ""
        }

        val builder = NotificationCompat.Builder(service, channelId)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon((ContextCompat.getDrawable(service, R.drawable.logo)
                        as BitmapDrawable).bitmap)
                .setOngoing(false)
                .setAutoCancel(true)
                .setShowWhen(true)
                .setChannelId(channelId)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(R.drawable.ic_previous
                        , service.getString(R.string.previous), previousPendingIntent)
                .setStyle(MediaStyle())


        // Only one of play or pause is added, chosen from TRACK_PAUSED, so the notification has to
        // be rebuilt after each state change to swap the button. The visible order is previous,
        // then play or pause, then next.
        if (PlayerActivity.TRACK_PAUSED) {
            builder.addAction(R.drawable.ic_play, service.getString(R.string.play), playPendingIntent)
        } else {
            builder.addAction(R.drawable.ic_pause, service.getString(R.string.pause), pausePendingIntent)
        }

        builder.addAction(R.drawable.ic_next, service.getString(R.string.next), nextPendingIntent)

        val notification = builder.build()

        // ORs in the foreground-service flag and keeps the flags set by the builder, such as
        // auto-cancel.
        notification.flags = notification.flags or Notification.FLAG_FOREGROUND_SERVICE


        // Registering an id that already exists updates the channel's name to the app name, while
        // the importance stays as it was when first created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = service.getString(R.string.app_name)
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel = NotificationChannel(channelId, name, importance)
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            builder.setChannelId(channelId)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // Repeating this call with the same id 999 replaces the notification already shown instead
        // of adding a second one.
        service.startForeground(999, notification)
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String) {
        // The importance only applies when the channel is first created by getNotificationChannel;
        // a later call can lower it but never raise it, so it matches createPlayingNotification's.
        val notificationChannel = NotificationChannel(channelId, "Player", NotificationManager.IMPORTANCE_HIGH)
        // Like importance, the lights setting takes effect only when the channel is first created.
        notificationChannel.enableLights(false)
        val notificationManager = service.getSystemService(Service.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(notificationChannel)
    }

    companion object {

        private var currentVersionSupportBigNotification = false
    }
}
