/*
 * Callback that receives each RxAndroidBle connection state change.
 */
package com.lornetec.slideronepro.listeners

import com.polidea.rxandroidble.RxBleConnection

interface OnConnectionStateChangedListener {
    fun onConnectionChanged(connectionState: RxBleConnection.RxBleConnectionState);
}
