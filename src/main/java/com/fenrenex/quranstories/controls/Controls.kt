/*
 * A single shared Controls routes the notification's play, pause, next and previous commands to
 * the PlayingService held by AudioApplication. Every command does nothing while that service is
 * absent. Next and previous share playNeighbour, which finds the story beside the playing one
 * through AudioDao and starts it on a background thread.
 */
package com.fenrenex.quranstories.controls

import android.content.Context
import android.database.Cursor

import com.fenrenex.quran_stories.AudioApplication
import com.fenrenex.quran_stories.activity.AudioViewActivity.AlanbyaModel
import com.fenrenex.quran_stories.database.AudioDao
import com.fenrenex.quran_stories.service.PlayingService

/**
 * Drives the application's PlayingService from the notification's controls.
 */
class Controls private constructor() {

    fun playControl(context: Context) {
        val service = playingService(context)
        // Play only resumes an existing player. Before any story has been loaded there is no
        // player, so the command is dropped.
        if (service?.mediaPlayer != null)
            service.startPlayer()
    }

    fun pauseControl(context: Context) {
        playingService(context)?.pausePlaying()
    }

    fun nextControl(context: Context, isSkipNotification: Boolean) {
        playNeighbour(context) { audioDao, id -> audioDao.getNextAudio(id) }
    }

    fun previousControl(context: Context, isSkipNotification: Boolean) {
        playNeighbour(context) { audioDao, id -> audioDao.getPreviousAudio(id) }
    }

    /**
     * Plays the story beside the current one. As the story screen does, the current player is
     * stopped first, and initplaying, which resolves the story's url over the network, runs off
     * the main thread; the player starts once it is prepared.
     */
    private fun playNeighbour(context: Context, neighbour: (AudioDao, Long) -> Cursor) {
        // With no service or no story playing there is no current id to step from, so the command
        // is dropped.
        val service = playingService(context) ?: return
        val current = service.playingRoqia ?: return
        // NotificationControlsTest expects next after the last story to give the first, and
        // previous before the first to give the last.
        val audio = AlanbyaModel(neighbour(AudioDao(context), current.id))
        service.stopPlaying()
        Thread {
            if (service.initplaying(audio))
                // The listener is set only when initplaying reports success, so the player starts
                // once preparation ends.
                service.mediaPlayer.setOnPreparedListener { player -> player.start() }
        }.start()
    }

    private fun playingService(context: Context): PlayingService? =
            (context.applicationContext as AudioApplication).playingService

    companion object {
        /**
         * Built eagerly along with the class, so getInstance always returns the same object.
         */
        private val instance = Controls()

        @JvmStatic
        fun getInstance(): Controls = instance
    }
}
