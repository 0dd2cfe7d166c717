/*
 * Shows and edits the app's settings screen. On creation it loads the saved buzzer flag into the
 * switch and shows the connected slider's firmware version, if SliderStateManager has one. It also
 * shows a fixed application version string. The done button sends the switch state to the slider
 * as a configuration command, saves it under the same preference key, and closes the screen
 * through the activity's back handling.
 */
package com.lornetec.slideronepro.fragments

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.SwitchCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import com.lornetec.slideronepro.R
import com.lornetec.slideronepro.SliderStateManager
import com.lornetec.slideronepro.bluetooth.SliderBluetoothManager
import com.lornetec.slideronepro.bluetooth.SliderCommand

import java.util.Locale

class SettingsFragment : SliderFragment() {

    override val fragmentType: SliderFragmentType
        get() = SliderFragmentType.SLIDER_FRAGMENT_TYPE_SETTINGS


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.let {
            val sharedPreferences = it.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)
            // When nothing has been saved yet the buzzer defaults to on.
            val buzzerEnabled = sharedPreferences.getBoolean("BUZZER", true)

            getView()?.findViewById<SwitchCompat>(R.id.buzzer_switch)?.isChecked = buzzerEnabled
        }

        val sliderState = SliderStateManager
        // The firmware version line keeps its layout text until the slider has reported version
        // info.
        sliderState.sliderVersionInfo?.let {
            getView()?.findViewById<TextView>(R.id.firmware_version)?.text = String.format(Locale.ENGLISH, "Version: %d.%d", it.firmwareVersionMajor, it.firmwareVersionMinor)
        }

        getView()?.findViewById<TextView>(R.id.application_version)?.text = String.format(Locale.ENGLISH, "Version: %s", "1.0.3")

        getView()?.findViewById<ImageButton>(R.id.settings_done)?.setOnClickListener {
            // If the view is already gone, the buzzer is treated as off.
            val buzzerEnabled = getView()?.findViewById<SwitchCompat>(R.id.buzzer_switch)?.isChecked ?: false
            val bm = SliderBluetoothManager
            bm.addCommand(SliderCommand.setConfiguration(buzzerEnabled), true)

            activity?.let {
                val sp = it.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)
                // The value is saved only after the command has been queued. apply writes
                // asynchronously, so the back navigation that follows does not wait for the write.
                sp.edit().putBoolean("BUZZER", buzzerEnabled).apply()
                it.onBackPressed()
            }
        }
    }

    override fun refresh() {
        //no refresh needed
    }
}
