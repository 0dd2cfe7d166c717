/*
 * Callback for a received BLE notification; command type, response and result may each be null.
 */
package com.lornetec.slideronepro.listeners

import com.lornetec.slideronepro.bluetooth.SliderCommandType
import com.lornetec.slideronepro.lib.SliderBleResponse

interface OnNotificationReceivedListener {
    fun onNotificationReceived(commandType: SliderCommandType?, response: SliderBleResponse?, result: Any?);
}
