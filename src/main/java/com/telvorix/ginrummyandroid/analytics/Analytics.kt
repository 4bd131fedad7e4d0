/*
 * Declares the game's analytics calls: settings opened, a hand started, and a hand or game ended
 * with its elapsed time.
 */
package com.telvorix.ginrummyandroid.analytics

interface Analytics {
    fun logSettingsOpen()
    fun logNewHand(opponent: String, type: GameType)
    fun logEndGame(opponent: String, type: GameType, time: Long)
    fun logEndHand(opponent: String, type: GameType, time: Long)
}
