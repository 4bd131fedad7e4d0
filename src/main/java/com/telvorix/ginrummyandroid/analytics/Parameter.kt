/*
 * Lists the parameter keys, each mapped by getValue to its key name in the Bundle.
 */
package com.telvorix.ginrummyandroid.analytics

enum class Parameter(private val value: String) {
    OPPONENT("opponent"),
    GAME_TYPE("game_type"),
    TIME("time");

    fun getValue() = value
}
