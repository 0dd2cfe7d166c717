/*
 * Stand-in for the slider itself, a Bluetooth LE device that cannot be had here: a plain simulation
 * on Robolectric's Bluetooth shadows, so that the app's own code and the real RxAndroidBle run
 * unchanged against it. It advertises as SliderONE_PLus, offers the write, read (notify) and IO
 * control characteristics, answers every frame in native-lib's frame layout
 * (stubs/native/libSliderOnePro.h) from its own state, and moves its carriage as Robolectric's clock
 * advances. After an IO-control reset it acts as the bootloader: it takes 'a', 'd' and the 'b'
 * packets, answering each with one ACK byte, and the finish byte.
 */
package com.lornetec.slideronepro.sim;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothManager;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SimulatedSlider {
    public static final String NAME = "SliderONE_PLus";
    /** Seconds the carriage takes for the whole rail at full speed, as native-lib assumes. */
    static final float FULL_RAIL_SEC = 20f;
    static final byte BOOTLOADER_ACK = 0x79;

    static final UUID SERVICE = UUID.fromString("9b4a2b40-1c4e-4a5e-9f4d-3b0f2a6c1d10");
    static final UUID WRITE = UUID.fromString("2aa01cb2-48dd-4295-a271-960e72f0df1a");
    static final UUID READ = UUID.fromString("23910f17-1451-4279-9712-577b1e303a38");
    static final UUID IO_CTRL = UUID.fromString("594a5ca1-8cf6-494c-9908-a5d2b8697441");
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // SliderState and SliderAction numbers of native-lib
    public static final int IDLE = 0, TIMELAPSING = 1, SLIDING = 2, POSITIONING = 3, TIMELAPSE_WAITING = 4,
            REMOTE_SLIDE = 5, STOPMOTION_POSITIONING = 7, STOPMOTION_RUNNING = 8;
    static final int A_TO_B = 0, B_TO_A = 1, LOOP = 2, NEAR_TO_FAR = 3;

    public final String address;
    private final BluetoothDevice device;
    private final BluetoothGattCharacteristic read;
    private final BluetoothGattService service;
    private final ExecutorService notifier = Executors.newSingleThreadExecutor();
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private final BluetoothManager manager;

    /** Every complete frame or bootloader packet the app wrote, in order. */
    public final List<byte[]> received = Collections.synchronizedList(new ArrayList<>());
    /** The firmware bytes that arrived in 'b' packets. */
    public final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    public volatile boolean firmwareFinished;

    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private volatile boolean answering = true;
    private boolean bootloader;
    private final int firmwareMajor, firmwareMinor;

    public int state = IDLE;
    public float position = 0.5f;
    public float battery = 0.9f;
    public int lastAction = A_TO_B;
    public int overload;
    public boolean overloadOnMoveEnd;
    public int buzzerMuted;
    private float target = Float.NaN, rate, manualSpeed, loopOther;
    private long lastTick = SystemClock.uptimeMillis();
    // a slide: its ends, rate and idle times, and when it left the start point
    private boolean slidePending;
    private float slideFrom, slideTo, slideRate, idleBefore, idleAfter;
    private long slideStart;
    // timelapse and stop motion
    private long runStart, epoch, postponeSec, durationSec, shotsPlanned, shotsTaken;
    private float interval, fps, runFrom, runTo;

    public SimulatedSlider(Context context, String address, int firmwareMajor, int firmwareMinor) {
        this.address = address;
        this.firmwareMajor = firmwareMajor;
        this.firmwareMinor = firmwareMinor;
        service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        read = new BluetoothGattCharacteristic(READ, BluetoothGattCharacteristic.PROPERTY_NOTIFY
                | BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        read.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE
                | BluetoothGattDescriptor.PERMISSION_READ));
        service.addCharacteristic(read);
        for (UUID uuid : new UUID[]{WRITE, IO_CTRL}) {
            service.addCharacteristic(new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(NAME);
        manager = context.getSystemService(BluetoothManager.class);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** Starts advertising with the given signal strength. */
    public void switchOn(int rssi) {
        byte[] name = NAME.getBytes();
        ByteBuffer adv = ByteBuffer.allocate(5 + name.length);
        adv.put(new byte[]{2, 0x01, 0x06, (byte) (name.length + 1), 0x09}).put(name);
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(adv.array()), rssi, SystemClock.elapsedRealtimeNanos()));
    }

    /** While false, the slider takes every write and answers none, as a hung device would. */
    public synchronized void setAnswering(boolean answering) {
        this.answering = answering;
    }

    /** Drops the Bluetooth link from the slider's side. */
    public void dropLink() {
        notifier.execute(() -> {
            ShadowBluetoothManager.reset();
            shadowOf(gatt).notifyDisconnection(address);
        });
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        // The link as BluetoothManager reports it, which RxAndroidBle reads before disconnecting.
        ShadowBluetoothManager.reset();
        shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(read);
        appCallback = shadowOf(gatt).getGattCallback();
        BluetoothGattCallback app = appCallback;
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }
            @Override public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }
            @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }
            @Override public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                app.onMtuChanged(g, mtu, status);
            }
            @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] value = c.getValue().clone();
                app.onCharacteristicWrite(g, c, status);
                written(c.getUuid(), value);
            }
        });
        notifier.execute(() -> {
            SystemClock.sleep(20);
            shadowOf(gatt).notifyConnection(address);
        });
    }

    private synchronized void written(UUID uuid, byte[] value) {
        if (uuid.equals(IO_CTRL)) {
            received.add(value);
            // A reset reboots into the bootloader, which answers nothing until the next byte.
            if (value.length == 1 && value[0] == (byte) 0x80) {
                bootloader = true;
                pending.reset();
            }
            return;
        }
        pending.write(value, 0, value.length);
        byte[] data = pending.toByteArray();
        if (bootloader) {
            if (data[0] == 'b' && data.length < 129) {
                return;
            }
            pending.reset();
            received.add(data);
            if (data[0] == 'b') {
                firmware.write(data, 1, 128);
            } else if (data[0] == 0x78) {
                bootloader = false;
                firmwareFinished = true;
                return;
            }
            notify(new byte[]{BOOTLOADER_ACK});
            return;
        }
        if (data.length < 2 || data.length < (data[1] & 0xFF) + 3) {
            return;
        }
        pending.reset();
        int sum = 0;
        for (int i = 0; i < data.length - 1; i++) {
            sum += data[i] & 0xFF;
        }
        if ((sum & 0xFF) != (data[data.length - 1] & 0xFF)) {
            return;
        }
        received.add(data);
        byte[] reply = answer(data);
        if (reply != null) {
            notify(reply);
        }
    }

    private void notify(byte[] reply) {
        if (!answering) {
            return;
        }
        notifier.execute(() -> {
            SystemClock.sleep(5);
            read.setValue(reply);
            appCallback.onCharacteristicChanged(gatt, read, reply);
        });
    }

    /** The reply to one request frame, computed from the slider's state after the request. */
    synchronized byte[] answer(byte[] request) {
        advance();
        ByteBuffer in = ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN);
        int code = request[0];
        switch (code) {
            case 0x10:
                return frame(0x70, (byte) 1, position, battery, (byte) lastAction, (byte) state, (byte) overload);
            case 0x11:
                move(in.getFloat(2), 1f, 0f, 0f, POSITIONING);
                break;
            case 0x12:
                manualSpeed = in.getFloat(2);
                target = Float.NaN;
                state = manualSpeed == 0 ? IDLE : REMOTE_SLIDE;
                break;
            case 0x13: {
                float a = in.getFloat(2), b = in.getFloat(6);
                int action = request[30];
                boolean nearA = Math.abs(position - a) <= Math.abs(position - b);
                if (action == NEAR_TO_FAR) {
                    action = nearA ? A_TO_B : B_TO_A;
                }
                boolean fromA = action == A_TO_B || (action == LOOP && nearA);
                // the slide as it runs from the start point, which the carriage first goes to
                move(fromA ? b : a, in.getFloat(10), in.getFloat(14), in.getFloat(18), SLIDING);
                slideTo = target;
                slideRate = rate;
                idleBefore = in.getFloat(22);
                idleAfter = in.getFloat(26);
                move(fromA ? a : b, 1f, 0f, 0f, POSITIONING);
                slidePending = true;
                lastAction = action;
                break;
            }
            case 0x14:
                state = IDLE;
                target = Float.NaN;
                manualSpeed = 0;
                break;
            case 0x20:
                return frame(0x71, u24(shotsTaken), u24(shotsPlanned), (int) epoch, u24(postponeSec), u24(durationSec));
            case 0x21:
                epoch = in.getInt(2) & 0xFFFFFFFFL;
                postponeSec = in.getInt(6);
                durationSec = in.getInt(10);
                shotsPlanned = in.getInt(14);
                interval = in.getFloat(26);
                runLimits(in, 30);
                shotsTaken = 0;
                runStart = SystemClock.uptimeMillis() + postponeSec * 1000;
                state = TIMELAPSE_WAITING;
                target = Float.NaN;
                position = runFrom;
                break;
            case 0x30:
                return frame(0x72, (int) shotsTaken, (int) shotsPlanned, fps);
            case 0x31:
                shotsPlanned = in.getInt(2);
                fps = in.getFloat(14);
                runLimits(in, 18);
                shotsTaken = 0;
                target = Float.NaN;
                position = runFrom;
                state = STOPMOTION_RUNNING;
                break;
            case 0x32:
            case 0x33:
                if (state == STOPMOTION_RUNNING) {
                    shotsTaken++;
                    if (shotsTaken >= shotsPlanned) {
                        state = IDLE;
                    } else if (code == 0x33) {
                        move(runFrom + (runTo - runFrom) * shotsTaken / Math.max(1, shotsPlanned - 1), 1f, 0f, 0f,
                                STOPMOTION_POSITIONING);
                    }
                }
                break;
            case 0x40:
                return frame(0x74, (byte) buzzerMuted);
            case 0x41:
                buzzerMuted = request[2];
                return frame(0x74, (byte) buzzerMuted);
            case 0x50:
                return frame(0x73, (byte) 1, (byte) 0, (byte) firmwareMajor, (byte) firmwareMinor, 0x5100, 0x0ACE, 0x0001);
            default:
                break;
        }
        return frame(0x75, (byte) code);
    }

    private void runLimits(ByteBuffer in, int motionBlock) {
        float a = in.getFloat(motionBlock), b = in.getFloat(motionBlock + 4);
        boolean aToB = in.get(motionBlock + 8) == A_TO_B;
        runFrom = aToB ? a : b;
        runTo = aToB ? b : a;
    }

    private void move(float to, float speed, float accelIn, float accelOut, int movingState) {
        target = to;
        rate = speed * (1 - (accelIn + accelOut) / 2) / FULL_RAIL_SEC;
        state = movingState;
        overload = 0;
        slidePending = false;
    }

    /** Moves the carriage and runs the timelapse on to Robolectric's current time. */
    private void advance() {
        long now = SystemClock.uptimeMillis();
        float dt = (now - lastTick) / 1000f;
        lastTick = now;
        if (state == TIMELAPSE_WAITING || state == TIMELAPSING) {
            float run = (now - runStart) / 1000f;
            if (run < 0) {
                return;
            }
            state = TIMELAPSING;
            shotsTaken = Math.min(shotsPlanned, (long) (run / interval) + 1);
            position = runFrom + (runTo - runFrom) * Math.min(1f, run / durationSec);
            if (run >= durationSec) {
                state = IDLE;
            }
        } else if (state == REMOTE_SLIDE) {
            position = Math.max(0f, Math.min(1f, position + manualSpeed * dt / FULL_RAIL_SEC));
        } else if (state == SLIDING && lastAction != LOOP) {
            // idle before, the move, idle after, all timed from leaving the start point
            float moveSec = Math.abs(slideTo - slideFrom) / slideRate;
            float run = (now - slideStart) / 1000f - idleBefore;
            position = slideFrom + (slideTo - slideFrom) * (run <= 0 ? 0f : Math.min(1f, run / moveSec));
            if (run >= moveSec + idleAfter) {
                state = IDLE;
                target = Float.NaN;
                overload = overloadOnMoveEnd ? 1 : 0;
            }
        } else if (!Float.isNaN(target)) {
            float step = rate * dt;
            if (Math.abs(target - position) > step) {
                position += Math.signum(target - position) * step;
                return;
            }
            float early = (step - Math.abs(target - position)) / rate;
            position = target;
            if (slidePending) {
                slidePending = false;
                slideStart = now - (long) (early * 1000);
                state = SLIDING;
                target = slideTo;
                loopOther = slideFrom = position;
                rate = slideRate;
                advance();
            } else if (state == SLIDING && lastAction == LOOP) {
                target = loopOther;
                loopOther = position;
            } else if (state == STOPMOTION_POSITIONING) {
                target = Float.NaN;
                state = STOPMOTION_RUNNING;
            } else {
                target = Float.NaN;
                state = IDLE;
                overload = overloadOnMoveEnd ? 1 : 0;
            }
        }
    }

    private static byte[] u24(long value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16)};
    }

    /** A response frame: code, payload length, the values little-endian, checksum. */
    static byte[] frame(int code, Object... values) {
        ByteBuffer payload = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        for (Object v : values) {
            if (v instanceof Byte) payload.put((Byte) v);
            else if (v instanceof Integer) payload.putInt((Integer) v);
            else if (v instanceof Float) payload.putFloat((Float) v);
            else payload.put((byte[]) v);
        }
        byte[] out = new byte[payload.position() + 3];
        out[0] = (byte) code;
        out[1] = (byte) payload.position();
        System.arraycopy(payload.array(), 0, out, 2, payload.position());
        int sum = 0;
        for (int i = 0; i < out.length - 1; i++) {
            sum += out[i] & 0xFF;
        }
        out[out.length - 1] = (byte) sum;
        return out;
    }
}
