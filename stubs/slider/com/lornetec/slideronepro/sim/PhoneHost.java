/*
 * The host's part of running the app as a phone would, under Robolectric: Bluetooth and location
 * on, the permissions granted as a user grants them, the simulated slider switched on, and
 * MainActivity launched and focused. The app creates everything else itself.
 */
package com.lornetec.slideronepro.sim;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.lornetec.slideronepro.MainActivity;
import com.lornetec.slideronepro.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public final class PhoneHost {
    public static final String SLIDER_ADDRESS = "C0:FF:EE:00:00:01";

    private PhoneHost() {
    }

    /** Bluetooth on, permissions granted and a slider with the given firmware advertising. */
    public static SimulatedSlider switchOnSlider(int firmwareMajor, int firmwareMinor) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH);
        SimulatedSlider slider = new SimulatedSlider(app, SLIDER_ADDRESS, firmwareMajor, firmwareMinor);
        slider.switchOn(-50);
        return slider;
    }

    /** Launches MainActivity as the launcher does and gives its window the focus. */
    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.windowFocusChanged(true);
        return controller;
    }

    /**
     * Runs the main looper, advancing its clock in small steps while the Bluetooth threads work,
     * until the condition holds; false after timeoutMs of the app's time.
     */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        for (long t = 0; t < timeoutMs; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    public static String statusText(MainActivity activity) {
        TextView status = activity.findViewById(R.id.status_text);
        return status == null ? "" : status.getText().toString();
    }
}
