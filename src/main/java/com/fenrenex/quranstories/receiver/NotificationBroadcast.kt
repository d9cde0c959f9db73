/*
 * Receives the broadcasts sent by the playing notification's buttons and maps each action string
 * to a Controls call, or, for delete, stops PlayingService.
 */
package com.fenrenex.quranstories.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.fenrenex.quranstories.controls.Controls
import com.fenrenex.quran_stories.service.PlayingService

class NotificationBroadcast : BroadcastReceiver() {
    private val controls = Controls.getInstance()

    override fun onReceive(context: Context, intent: Intent) {

        Log.e("receiver",intent.action.toString())
        // A null or unknown action matches no branch and is ignored after being logged.
        when (intent.action) {
            PlayingService.NOTIFY_PLAY -> controls.playControl(context)
            PlayingService.NOTIFY_PAUSE -> controls.pauseControl(context)
            PlayingService.NOTIFY_NEXT -> controls.nextControl(context,  isSkipNotification = true)
            // If the first stopService throws, the same call is made once more, and an exception
            // from that second call propagates out of onReceive.
            PlayingService.NOTIFY_DELETE -> try {
                context.stopService(Intent(context, PlayingService::class.java))
            } catch (e: Exception) {
                context.stopService(Intent(context, PlayingService::class.java))
            }

            PlayingService.NOTIFY_PREVIOUS -> controls.previousControl(context, isSkipNotification = true)

        }
    }
}
