/*
 * Checks that a buzzer setting saved as false under BUZZER in the SETTINGS preferences reaches the
 * slider on connect and shows on the settings screen, together with the firmware and app versions.
 * Turning the switch on and pressing done must send a 0x41 frame, return to the main screen,
 * unmute the slider and save BUZZER as true.
 */
package com.lornetec.slideronepro

import android.content.Context
import android.support.v7.widget.SwitchCompat
import com.lornetec.slideronepro.fragments.MainFragment
import com.lornetec.slideronepro.fragments.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class SettingsTest : AppDriver() {

    @Test
    fun showsSavedBuzzerAndVersionsAndDoneSendsAndSaves() {
        val settings = RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)
        settings.edit().putBoolean("BUZZER", false).commit()
        connect()
        // The simulated slider holds 1 while muted and 0 while unmuted.
        assertEquals(1, slider.buzzerMuted)

        click(R.id.settings_button)
        assertTrue(until { screen() is SettingsFragment })
        assertFalse(view<SwitchCompat>(R.id.buzzer_switch).isChecked)
        assertEquals("Version: 0.15", text(R.id.firmware_version))
        assertEquals("Version: 1.0.3", text(R.id.application_version))

        view<SwitchCompat>(R.id.buzzer_switch).isChecked = true
        sent(0x41) { click(R.id.settings_done) }
        assertTrue(until { screen() is MainFragment })
        assertEquals(0, slider.buzzerMuted)
        assertTrue(settings.getBoolean("BUZZER", false))
    }
}
