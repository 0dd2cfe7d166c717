package com.lornetec.slideronepro.fragments

import android.support.v4.app.Fragment

/**
 * Every fragment on the stack is refreshed, not only the visible one.
 */
abstract class SliderFragment : Fragment() {

    abstract fun refresh()

    abstract val fragmentType: SliderFragmentType
}
