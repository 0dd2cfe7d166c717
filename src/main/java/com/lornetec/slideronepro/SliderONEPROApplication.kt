/*
 * Tracks, in one process-wide flag readable anywhere but writable only through the two functions,
 * whether MainActivity is between onResume and onPause.
 */
package com.lornetec.slideronepro

import android.app.Application

class SliderONEPROApplication : Application() {

    companion object {
        var isActivityVisible: Boolean = false
            private set

        fun activityResumed() {
            isActivityVisible = true // this will be true only when Activity is in foreground
        }

        fun activityPaused() {
            isActivityVisible = false // this will be false when activity goes in background.
        }
    }
}
