package com.lornetec.slideronepro.fragments

import android.support.v4.app.Fragment
import android.view.View

/**
 * Every fragment on the stack is refreshed, not only the visible one.
 */
abstract class SliderFragment : Fragment() {

    abstract fun refresh()

    abstract val fragmentType: SliderFragmentType

    /**
     * The fragment's view, which support Fragment 28 has no accessor for; throws before
     * onCreateView has returned one.
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")
}
