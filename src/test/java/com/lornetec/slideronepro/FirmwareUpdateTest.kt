/*
 * Runs a full firmware update against a slider on firmware 0.14. It checks the frame sequence, the
 * bytes the slider stored, the progress text, and that confirming the final dialog finishes the
 * activity.
 */
package com.lornetec.slideronepro

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import com.lornetec.slideronepro.fragments.FirmwareFragment
import com.lornetec.slideronepro.sim.PhoneHost
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class FirmwareUpdateTest : AppDriver() {

    @Test
    fun oldFirmwareOpensTheUpdateWhichStreamsTheAssetAndFinishes() {
        slider = PhoneHost.switchOnSlider(0, 14)
        controller = PhoneHost.launch()
        assertTrue(until { screen() is FirmwareFragment })

        click(R.id.firmware_start_button)
        assertTrue(until(120_000) { slider.firmwareFinished })
        val image = activity.assets.open("_latestSliderOnePlusFirmware.bin").readBytes()
        // There is one 'b' frame per 128 bytes, rounded up: a 1000-byte image gives (1000 + 127) /
        // 128 = 8 packets.
        val packets = (image.size + 127) / 128
        // Three leading frames, the packets and one closing frame make packets + 4. The first byte
        // is signed, so the expected 0x80 goes through the same Byte-to-Char conversion.
        val sent = slider.received.takeLast(packets + 4).map { it[0].toInt().toChar() }
        assertEquals(listOf(0x80.toByte().toInt().toChar(), 'a', 'd') + List(packets) { 'b' } + 0x78.toChar(), sent)
        // The last packet is padded with 0xFF bytes up to 128.
        assertArrayEquals(image + ByteArray(packets * 128 - image.size) { -1 }, slider.firmware.toByteArray())
        assertTrue(until { text(R.id.firmware_packet_text).startsWith("${image.size / 128 + 5} out of") })

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        wait(10)
        assertTrue(activity.isFinishing)
    }
}
