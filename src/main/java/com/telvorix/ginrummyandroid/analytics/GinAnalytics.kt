/*
 * Implements Analytics on FirebaseAnalytics. Each public method builds a map from Parameter keys
 * to string values. The shared logEvent then turns the event into its name and the map into a
 * Bundle before passing both to Firebase. Times go out as decimal strings, so every parameter
 * value is a string. The settings event carries no map, so Firebase gets a null Bundle for it.
 */
package com.telvorix.ginrummyandroid.analytics

import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.telvorix.ginrummyandroid.analytics.Event.END_GAME
import com.telvorix.ginrummyandroid.analytics.Event.END_HAND
import com.telvorix.ginrummyandroid.analytics.Event.NEW_HAND
import com.telvorix.ginrummyandroid.analytics.Event.SETTINGS_OPEN
import com.telvorix.ginrummyandroid.analytics.Parameter.GAME_TYPE
import com.telvorix.ginrummyandroid.analytics.Parameter.OPPONENT
import com.telvorix.ginrummyandroid.analytics.Parameter.TIME

class GinAnalytics(private val analytics: FirebaseAnalytics) : Analytics {
    override fun logNewHand(opponent: String, type: GameType) {
        logEvent(
            NEW_HAND,
            mapOf(
                OPPONENT to opponent,
                GAME_TYPE to type.getValue()
            )
        )
    }

    override fun logEndHand(opponent: String, type: GameType, time: Long) {
        logEvent(
            END_HAND,
            mapOf(
                TIME to time.toString(),
                OPPONENT to opponent,
                GAME_TYPE to type.getValue()
            )
        )
    }

    override fun logEndGame(opponent: String, type: GameType, time: Long) {
        logEvent(
            END_GAME,
            mapOf(
                TIME to time.toString(),
                OPPONENT to opponent,
                GAME_TYPE to type.getValue()
            )
        )
    }

    override fun logSettingsOpen() {
        logEvent(SETTINGS_OPEN)
    }

    /**
     * parameters defaults to null, so events without data skip building a Bundle, and toBundle
     * passes that null on instead of an empty Bundle.
     */
    private fun logEvent(event: Event, parameters: Map<Parameter, String>? = null) {
        analytics.logEvent(event.getValue(), parameters.toBundle())
    }

    /**
     * Copies each entry with putString under the key's getValue name. For example, TIME to "5400"
     * becomes the entry time="5400". A null map gives a null Bundle.
     */
    fun Map<Parameter, String>?.toBundle(): Bundle? {
        return this?.let {
            Bundle().apply {
                forEach { (key, value) ->
                    putString(key.getValue(), value)
                }
            }
        }
    }
}
