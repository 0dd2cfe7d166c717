/*
 * Callback through which a fragment hands a SliderFragmentCommand onward.
 */
package com.lornetec.slideronepro.listeners

import com.lornetec.slideronepro.SliderFragmentCommand

interface OnFragmentInteractionListener {
    fun onFragmentInteraction(command: SliderFragmentCommand);
}
