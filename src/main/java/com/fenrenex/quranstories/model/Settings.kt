/*
 * Persists app-wide preferences as a single ActiveAndroid table row: first-run and rating-prompt
 * timestamps, a rating opt-out flag, and the shuffle and repeat state used for playback.
 */
package com.fenrenex.quranstories.model

import com.activeandroid.Model
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table

@Table(name = "settings")
class Settings : Model() {

    enum class RepeatMode(val value: Int) {
        REPEAT_NONE(0),
        REPEAT_ONE(1),
        REPEAT_ALL(2)
    }

    @Column
     var appFirstRunTime: Long = 0

    @Column
     var ratingLastShown: Long = 0

    @Column(name = "ratingDisabled")
     var isRatingDisabled: Boolean = false

    @Column(name = "PlayingShuffle")
     var isPlayingShuffle: Boolean = false

    @Column
    var playingRepeatMode: Int = 0
}
