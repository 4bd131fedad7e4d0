package com.telvorix.ads.banners

/**
 * Measures how long the current session has lasted. The game screen starts the session and the
 * app ends it when it has been left.
 */
class SessionDurationTracker private constructor() {

    /**
     * Null while no session runs.
     */
    private var startTime: Long? = null

    fun isStarted(): Boolean = startTime != null

    fun setStartTime(startTime: Long) {
        this.startTime = startTime
    }

    /**
     * Milliseconds since the session started, 0 while none runs.
     */
    fun getDuration(): Long = startTime?.let { System.currentTimeMillis() - it } ?: 0L

    fun endSession() {
        startTime = null
    }

    companion object {
        private val instance = SessionDurationTracker()

        @JvmStatic
        fun getInstance(): SessionDurationTracker = instance
    }
}
