package com.lornetec.slideronepro.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lornetec.slideronepro.R

/**
 * Shown while the app scans for the slider and connects to it.
 */
class SearchingFragment : SliderFragment() {

    override val fragmentType: SliderFragmentType
        get() = SliderFragmentType.SLIDER_FRAGMENT_TYPE_SEARCH

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_searching, container, false)
    }

    override fun refresh() {
        //no refresh needed
    }
}
