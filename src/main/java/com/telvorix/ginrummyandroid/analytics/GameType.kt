/*
 * Lists the game modes, each with the lowercase string sent as a parameter value.
 */
package com.telvorix.ginrummyandroid.analytics

enum class GameType(private val value: String) {
    TRADITIONAL("traditional"),
    SIMPLE("simple"),
    TOURNAMENT("tournament");

    fun getValue() = value
}
