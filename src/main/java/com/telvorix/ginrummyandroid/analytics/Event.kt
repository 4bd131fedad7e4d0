/*
 * Maps each event to the lowercase name that is sent to analytics through getValue.
 */
package com.telvorix.ginrummyandroid.analytics

enum class Event(private val value: String) {
    NEW_HAND("new_hand"),
    NEW_GAME("new_game"),
    END_HAND("end_hand"),
    END_GAME("end_game"),
    SETTINGS_OPEN("settings_open");

    fun getValue() = value
}
