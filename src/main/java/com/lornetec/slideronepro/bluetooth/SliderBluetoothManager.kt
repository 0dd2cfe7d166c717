/*
 * Keeps one Bluetooth LE link to a slider and runs its command traffic. Callers first check
 * permissions, the adapter and location, then call startConnection. It scans for the strongest
 * device with a fixed name, opens one shared connection and turns on notifications on the read
 * characteristic. When notifications are ready, notificationHasBeenSetUp clears the queue and
 * signals the listener. From then on, each processQueue call sends one command and arms a timeout.
 * A valid reply or a timeout calls processQueue again, so traffic moves forward one command per
 * reply. All of this shares the connection, device, subscription and timeout fields of this single
 * object.
 */
package com.lornetec.slideronepro.bluetooth

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.util.Log

import com.lornetec.slideronepro.lib.SliderBleResponse
import com.lornetec.slideronepro.lib.SliderStatus
import com.lornetec.slideronepro.lib.SliderVersionData
import com.lornetec.slideronepro.lib.StopmotionStatus
import com.lornetec.slideronepro.lib.TimelapseStatus
import com.lornetec.slideronepro.lib.libSliderOnePro
import com.lornetec.slideronepro.listeners.OnConnectionStateChangedListener
import com.lornetec.slideronepro.listeners.OnNotificationReceivedListener
import com.lornetec.slideronepro.util.CircularList
import com.polidea.rxandroidble.RxBleClient
import com.polidea.rxandroidble.RxBleConnection
import com.polidea.rxandroidble.RxBleDevice
import com.polidea.rxandroidble.scan.ScanResult
import com.polidea.rxandroidble.scan.ScanSettings
import com.polidea.rxandroidble.utils.ConnectionSharingAdapter

import java.util.ArrayDeque
import java.util.UUID

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.PublishSubject

object SliderBluetoothManager {
    // BLE
    private var bleClient: RxBleClient? = null
    /**
     * Built once a device is chosen and shared through ConnectionSharingAdapter, so notifications
     * and every write reuse one link. isConnected and isConnecting treat null as "no link", and
     * clearSubscription sets it back to null when the link ends.
     */
    private var connectionObservable: Observable<RxBleConnection>? = null
    /**
     * Non-null while notifications are active; startConnection checks it to set notifications up
     * again on an existing link, and subscribeToNotifications replaces it.
     */
    private var notificationSubscription: Subscription? = null
    private var notificationListener: OnNotificationReceivedListener? = null
    private var connectionStateChangedListener: OnConnectionStateChangedListener? = null

    // Active Device
    private var bleDevice: RxBleDevice? = null

    // Subscription
    private var connectionStateSubscription: Subscription? = null
    /**
     * Non-null while a scan runs; startConnection will not start a second scan while it is set.
     */
    private var scanSubscription: Subscription? = null

    // TAGS
    private var TAG = "BLUETOOTH"

    // Characteristics
    private val WRITE_CHARACTERISTIC = UUID.fromString("2aa01cb2-48dd-4295-a271-960e72f0df1a")
    /**
     * Notifications are read from this characteristic; IO_CTRL commands are written to the next
     * one and every other command to WRITE_CHARACTERISTIC.
     */
    private val READ_CHARACTERISTIC = UUID.fromString("23910f17-1451-4279-9712-577b1e303a38")
    private val IO_CTRL_CHARACTERISTIC = UUID.fromString("594a5ca1-8cf6-494c-9908-a5d2b8697441")

    // Timers
    private val timeoutHandler = Handler()
    /**
     * Holds the connect retry task and the posted disconnect calls; disconnect empties it.
     */
    private val scanHandler = Handler()
    /**
     * Holds the delayed writes; nothing in this object removes them.
     */
    private val writeHandler = Handler()

    /**
     * Set when a scan starts and reset on connect success or failure, clearSubscription and
     * disconnect; while set, startConnection does not start again.
     */
    private var startedConnection = false
    /**
     * Counts timeouts in a row and is reset by every notification; processCommand gives up when it
     * goes over 5.
     */
    private var timeoutCount = 0

    // Permission
    private val permissions = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_ADMIN)

    /**
     * Returns true only when both permissions are granted and the adapter is enabled or absent.
     * The permission request and the enable prompt are both asynchronous, so after a false result
     * the caller has to call again later.
     */
    fun CheckPermissions(activity: Activity) : Boolean {
        val isPermissionGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED


        if(!isPermissionGranted) {
            val PERMISSION_REQUEST = 1251
            ActivityCompat.requestPermissions(activity,  permissions, PERMISSION_REQUEST)
            return false;
        }

        val adapter = BluetoothAdapter.getDefaultAdapter()
        // A device with no Bluetooth adapter gets null here, skips the prompt and returns true.
        if(adapter != null && !adapter!!.isEnabled) {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            // Started without a result callback, so the method cannot learn the user's choice and
            // returns false.
            activity.startActivity(enableBtIntent, null)
            return false
        } else {
            return true;
        }
    }

    /**
     * On API 23 and above, reads LOCATION_MODE, where 0 means off. If it is off, shows a dialog
     * that opens location settings and returns false. A failed read also returns false, and older
     * API levels return true without checking. The context has to be able to show a dialog.
     */
    fun isLocationEnabled(context: Context) : Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
             try {
                 var mode =
                     Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE);
                 if(mode == 0) {

                     var builder = AlertDialog.Builder(context)
                     builder.setTitle("Location services are disabled")
                     builder.setMessage("Location services should be enabled for Bluetooth access")
                         .setPositiveButton("Enable location services", DialogInterface.OnClickListener {
                                 dialog, which -> context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                         })

                     var dialog = builder.create()
                     dialog.show()
                 }
                 return mode != 0;
             } catch (e: Exception) {
                 e.printStackTrace();
                 return false;
             }
        } else {
            return true;
        }
    }


    /**
     * Update Commands
     */
    private val updateCommands = CircularList<SliderCommand>(SliderCommand.updateStatus())
    /**
     * updateCommands supplies a command through next() whenever commandQueue is empty, and it
     * starts with updateStatus.
     */
    fun addUpdateCommand(command: SliderCommand): Boolean {
       return updateCommands.add(command);
    }

    fun removeUpdateCommand(command: SliderCommand) : Boolean {
        return updateCommands.remove(command);
    }

    /**
     * Connection
     */
    fun startConnection(activity: Activity, notificationReceivedListener: OnNotificationReceivedListener,
                        connectionStateChangedListener: OnConnectionStateChangedListener) : Boolean {

        // The listeners are stored even when this call returns false early, so later notifications
        // go to the most recent listener.
        this.notificationListener = notificationReceivedListener
        this.connectionStateChangedListener = connectionStateChangedListener

        if(this.bleClient == null) {
            this.bleClient = RxBleClient.create(activity)
        }

        // Busy or already linked: no new scan starts. If notifications are missing, the code tries
        // to set them up, but that only works once the link is connected.
        if(startedConnection || isConnected() || isConnecting() || scanSubscription != null) {
            if(notificationSubscription == null) {
                subscribeToNotifications(activity)
            }
            return false;
        }

        this.startedConnection = true;
        // -1000 is below any real RSSI, so the first match is always taken. Example: -70 is
        // replaced by -55, and a later -80 is ignored because only a strictly greater value wins.
        var bestRssi = -1000;
        var bestDevice: RxBleDevice? = null;

        var scanSubscription = bleClient?.scanBleDevices(ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build())?.subscribe( {
            rxBleScanResult: ScanResult ->
                if(rxBleScanResult.bleDevice != null && rxBleScanResult.bleDevice.name != null) {
                    Log.d("FOUND", rxBleScanResult.bleDevice.name)
                    // The name match is exact and case-sensitive; only matches update the
                    // candidate, but every named device is logged.
                    if(rxBleScanResult.bleDevice.name == "SliderONE_PLus" && rxBleScanResult.rssi > bestRssi) {
                        bestDevice = rxBleScanResult.bleDevice;
                        bestRssi = rxBleScanResult.rssi;
                    }
                }
        }, {
            throwable ->
            Log.d("ERROR", throwable.toString())
            // Posted, as a failed precondition arrives before this.scanSubscription is set.
            scanHandler.post { disconnect() }
        });

        this.scanSubscription = scanSubscription;

        // Runs every 1000 ms until the scan has produced a candidate. It then takes the best
        // device seen so far and stops the scan, so a stronger device that shows up later is never
        // considered.
        val connectTask = object : Runnable {
            override fun run() {
                    if(bestDevice == null) {
                        scanHandler.postDelayed(this, 1000)
                        Log.d("BLUETOOTH", "RETRYING");
                        return;
                    }

                this@SliderBluetoothManager.bleDevice = bestDevice;

                // Drops the state subscription from an earlier connect so only one stays active.
                if(connectionStateSubscription != null) {
                    connectionStateSubscription!!.unsubscribe()
                    connectionStateSubscription = null
                }

                // This uses the listener passed to this call, not the field, so state changes keep
                // going to it even after a later startConnection replaces the field.
                connectionStateSubscription = bleDevice?.observeConnectionStateChanges()?.subscribe( {
                    rxBleConnectionState ->
                    connectionStateChangedListener.onConnectionChanged(rxBleConnectionState);
                }, {
                    throwable: Throwable ->
                    Log.d(TAG, "Connection state error: "+ throwable)
                })

                // autoConnect is false, so this is a direct connect. disconnect() ends the stream
                // through takeUntil, and doOnUnsubscribe then resets state through
                // clearSubscription. No connection is attempted until something subscribes, which
                // happens below.
                connectionObservable = bleDevice?.establishConnection(false)
                    ?.takeUntil(disconnectTriggerSubject)
                    ?.doOnUnsubscribe { clearSubscription() }
                    ?.doOnError({throwable -> Log.d(TAG, "rxBleConnection doOnError: "+ throwable)})
                    ?.compose(ConnectionSharingAdapter())

                this@SliderBluetoothManager.scanSubscription?.unsubscribe();
                this@SliderBluetoothManager.scanSubscription = null;
                Log.d("BLUETOOTH", "CONNECTED");
                // onConnected only logs, and it runs before the subscription below starts the
                // attempt.
                onConnected();

                // On success, any commands and timeouts left from before are dropped, then
                // notifications are set up. On failure, only startedConnection is reset.
                connectionObservable?.subscribe( {
                    this@SliderBluetoothManager.commandQueue.clear();
                    this@SliderBluetoothManager.timeoutHandler.removeCallbacksAndMessages(null);
                    this@SliderBluetoothManager.startedConnection = false
                    Log.d(TAG, "Hey, connection has been established!")
                    subscribeToNotifications(activity);
                }, {
                    failure ->
                    Log.d(TAG, "Failed to connect to device: $failure");
                    this@SliderBluetoothManager.startedConnection = false

                })
            }
        }

        // The first check runs one second after the scan starts; a true result means a new scan
        // has begun.
        scanHandler.postDelayed(connectTask, 1000);

        return true;
    }

    /**
     * Does nothing unless the link is connected. The first flatMap enables notifications. doOnNext
     * fires once when they are ready and calls notificationHasBeenSetUp on the UI thread. The
     * second flatMap flattens the stream to the byte arrays, which are delivered on the main
     * thread. An error disconnects through onNotificationSetupFailure.
     */
    internal fun subscribeToNotifications(activity: Activity) {
        if(!isConnected() || connectionObservable == null) {
            return;
        }

        var obs = connectionObservable?.flatMap({
            rxBleConnection ->
                rxBleConnection.setupNotification(READ_CHARACTERISTIC);
        })?.doOnNext({
            notificationObservable ->
                activity.runOnUiThread {
                    notificationHasBeenSetUp();
                }
        })?.flatMap{
                notificationObservable -> notificationObservable
        }


        // Drops the previous subscription so only one stream feeds onNotificationReceived.
        if(notificationSubscription != null) {
            notificationSubscription!!.unsubscribe();
        }

        notificationSubscription = obs
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe( {
                data: ByteArray? -> this@SliderBluetoothManager.onNotificationReceived(data);
                },
                {
                    error:Throwable? -> this@SliderBluetoothManager.onNotificationSetupFailure(error);
                });
    }

    /**
     * Command Queue
     */
    private val commandQueue = ArrayDeque<SliderCommand>()
    /**
     * With replaceExisting, the first queued command of the same type takes the new payload and
     * keeps its place, and nothing is added. Example: with [A(p1), B], adding A(p2) gives [A(p2),
     * B]. Only the payload is copied, not delayMs. ArrayDeque.add always returns true.
     */
    fun addCommand(command: SliderCommand, replaceExisting: Boolean = false) : Boolean {
        if(replaceExisting) {
            for(cmd in commandQueue) {
                if(cmd.type == command.type) {
                    cmd.payload = command.payload;
                    return true;
                }
            }
        }
        return commandQueue.add(command);
    }

    /**
     * Sends one command per call: the head of commandQueue, or the next update command when the
     * queue is empty. Nothing here starts the queue after connecting; the caller or a reply or
     * timeout has to call it. When not connected, the queue is left as it was.
     */
    fun processQueue() {
        if(isConnected() && connectionObservable != null) {

            var command = if(commandQueue.isEmpty()) updateCommands.next() else commandQueue.pop();

            processCommand(command);
            // Set after processCommand, so the timeout chosen there still sees the type of the
            // command sent before this one.
            lastSendCommandType = command.type

            // FIRMWARE_FINISH gets no timeout and no awaited reply; the listener hears about it as
            // soon as it is sent.
            if(command.type == SliderCommandType.FIRMWARE_FINISH) {
                notificationListener?.onNotificationReceived(SliderCommandType.FIRMWARE_FINISH, null, null)
            }

        } else if(!isConnected()) {
            Log.d(TAG, "NOT CONNECTED");
        }
    }

    fun getQueueSize() : Int {
        return commandQueue.size
    }

    /**
     * Schedules the write after command.delayMs and arms a timeout that moves the queue on if no
     * valid reply arrives.
     */
    private fun processCommand(command: SliderCommand) {
        if(isConnected()) {
            Log.d(TAG, "Process Command");

            var uuid = if(command.type == SliderCommandType.IO_CTRL) SliderBluetoothManager.IO_CTRL_CHARACTERISTIC else SliderBluetoothManager.WRITE_CHARACTERISTIC
            val writeTask = object : Runnable {
                override fun run() {
                    // 20 bytes is what one write carries at the default BLE MTU of 23. Larger
                    // payloads go through the long-write builder, which splits them across several
                    // writes.
                    if(command.payload.size <= 20) {
                       var obs = connectionObservable?.flatMap({
                           rxBleConnection ->
                           rxBleConnection.writeCharacteristic(uuid, command.payload)
                       });

                        obs?.subscribe( { _ ->
                           onWriteSuccess(command.type);
                        }, {
                            it -> onWriteFailure(it);
                        })
                    } else if(connectionObservable != null) {
                        var obs = connectionObservable?.flatMap({
                            rxBleConnection ->
                                rxBleConnection.createNewLongWriteBuilder()
                                    .setCharacteristicUuid(uuid)
                                    .setBytes(command.payload).build()
                        })

                        obs?.subscribe( { _ ->
                            onWriteSuccess(command.type);
                        }, {
                            it -> onWriteFailure(it);
                        })
                    }
                }
            }

            writeHandler.postDelayed(writeTask, command.delayMs);
        }

        // Setup timeout
        if(command.type != SliderCommandType.FIRMWARE_FINISH) {
            // Example: a normal command with delayMs 200 gets 1000 + 200 = 1200 ms. FIRMWARE,
            // IO_CTRL, or any command sent right after an ACK or ERASE_MEMORY gets 7000 ms plus
            // its delay.
            var timeoutTime = if(command.type == SliderCommandType.FIRMWARE || command.type == SliderCommandType.IO_CTRL
                || lastSendCommandType == SliderCommandType.ACK || lastSendCommandType == SliderCommandType.ERASE_MEMORY) 7000 else 1000;
            val task = object : Runnable {
                override fun run() {


                    // A FIRMWARE timeout, or the seventh timeout in a row (the count reaches 6
                    // after six), empties the queue, reports TIMEOUT to the listener and stops.
                    // Any other timeout moves on to the next command, and the command that timed
                    // out is not sent again.
                    if(command.type == SliderCommandType.FIRMWARE|| timeoutCount > 5) {
                        commandQueue.clear();
                        timeoutCount = 0;
                        notificationListener?.onNotificationReceived(SliderCommandType.TIMEOUT, null,
                            null)
                        Log.d("TIMEOUT", "TIMEOUT")
                        timeoutHandler.removeCallbacksAndMessages(null);
                        return;
                    }
                    timeoutCount++;

                    if(command.type == SliderCommandType.FIRMWARE) {
                        commandQueue.addFirst(command)
                    }

                    processQueue();
                }
            }

            timeoutHandler.postDelayed(task, timeoutTime + command.delayMs);
        }
    }

    /**
     * Any notification resets the timeout count. After an IO_CTRL or FIRMWARE command, any
     * notification counts as the reply without a checksum check: the listener gets a non-null
     * placeholder object and the next command is sent.
     */
    internal fun onNotificationReceived(bytes: ByteArray?) {
        Log.d(TAG, "Notification Recieved");
        timeoutCount = 0;
        if(lastSendCommandType == SliderCommandType.IO_CTRL || lastSendCommandType == SliderCommandType.FIRMWARE) {
            timeoutHandler.removeCallbacksAndMessages(null);
            notificationListener?.onNotificationReceived(null, null, Any())
            processQueue();
            return;
        }


        // A null payload is ignored, and the pending timeout stays armed.
        if(bytes == null) {
            return;
        }

        // Byte.toShort sign-extends, so 0xFF becomes -1, not 255; the library receives these
        // signed values.
        var data = ShortArray(bytes.size);
        var count = 0;
        for (byte in bytes) {
            data[count] = byte.toShort();
            count++;
        }

        // Check Checksum
        var checkSum = libSliderOnePro.libSliderOnePro_controlChecksum(data, data.count().toShort());
        // Only a checksum result of 0 is acted on. Any other result drops the notification and
        // leaves the timeout to move the queue on.
        if(checkSum == 0) {
            timeoutHandler.removeCallbacksAndMessages(null);

            // Status, version, timelapse and stopmotion replies are parsed into objects; the other
            // response types reach the listener with null data.
            var response = libSliderOnePro.libSliderOnePro_getResponseType(data)
            var responseData: Any? = null;
            if(response == SliderBleResponse.SliderBleResponse_GeneralStatus) {
                Log.d(TAG, "General Status response")
                var status = SliderStatus();
                libSliderOnePro.libSliderOnePro_parseStatus(data, status);
                responseData = status;
            } else if(response == SliderBleResponse.SliderBleResponse_Version) {
                Log.d(TAG, "Version response")
                var version = SliderVersionData();
                libSliderOnePro.libSliderOnePro_parseVersionInfo(data, version);
                responseData = version;
            } else if(response == SliderBleResponse.SliderBleResponse_TimelapseStatus) {
                Log.d(TAG, "Timelapse status response")
                var status = TimelapseStatus();
                libSliderOnePro.libSliderOnePro_parseTimelapseStatus(data, status);
                responseData = status;
            } else if(response == SliderBleResponse.SliderBleResponse_Configuration) {
                Log.d(TAG, "Configuration response")
            } else if(response == SliderBleResponse.SliderBleResponse_DefaultResponse) {
                Log.d(TAG, "Default response")
            } else if(response == SliderBleResponse.SliderBleResponse_Unknown) {
                Log.d(TAG, "Unknown response")
            } else if(response == SliderBleResponse.SliderBleResponse_StopmotionStatus) {
                Log.d(TAG, "Stopmotion status response")
                var status = StopmotionStatus();
                libSliderOnePro.libSliderOnePro_parseStopmotionStatus(data, status);
                responseData = status;
            }

            // Every valid reply reports and then sends exactly one next command.
            notificationListener?.onNotificationReceived(null, response, responseData)
            processQueue();
        }
    }

    // Connected state
    fun isConnected() : Boolean {
        // Needs both a live connection observable and a CONNECTED device, so the link reads as
        // down as soon as clearSubscription has run.
        return connectionObservable != null && bleDevice?.connectionState == RxBleConnection.RxBleConnectionState.CONNECTED
    }

    fun isConnecting() : Boolean {
        return connectionObservable != null && bleDevice?.connectionState == RxBleConnection.RxBleConnectionState.CONNECTING
    }

    /**
     * LISTENERS
     */

    private var lastSendCommandType: SliderCommandType? = null
    internal fun onConnected() {
        Log.d(TAG, "Connected to device")
    }

    internal fun onWriteSuccess(commandType: SliderCommandType) {
        Log.d(TAG, "Written with success "+ commandType.toString() )
    }

    internal fun onWriteFailure(throwable: Throwable) {
        Log.d(TAG, "Write error: "+ throwable)
    }

    /**
     * A null throwable is ignored; a real error tears the link down through disconnect.
     */
    internal fun onNotificationSetupFailure(throwable: Throwable?) {
        if(throwable != null) {
            Log.d(TAG, "Notifications error: "+ throwable);
            throwable.printStackTrace();
            disconnect();
        }
    }

    /**
     * disconnect() emits here, and the takeUntil in startConnection then ends the connection
     * stream.
     */
    private val disconnectTriggerSubject = PublishSubject.create<Void>()
    /**
     * Leaves the scan and the connection-state subscription alone, so state changes still reach
     * the listener afterwards.
     */
    internal fun clearSubscription() {
        this.connectionObservable = null;
        startedConnection = false;
        notificationSubscription?.unsubscribe()
        notificationSubscription = null;
    }

    /**
     * Leaves commandQueue, pending timeouts and delayed writes in place; connecting again clears
     * the queue and timeouts once the link is up.
     */
    fun disconnect() {
        notificationSubscription?.unsubscribe()
        notificationSubscription = null;
        scanSubscription?.unsubscribe()
        scanSubscription = null;
        // Cancels the connect retry loop, so no device gets picked after this.
        scanHandler.removeCallbacksAndMessages(null);
        startedConnection = false;
        disconnectTriggerSubject.onNext(null);
    }

    /**
     * Runs on the UI thread once notifications are on. It drops leftover commands and timeouts,
     * then calls the listener with all-null arguments, which tells the caller it can start queuing
     * and call processQueue.
     */
    internal fun notificationHasBeenSetUp() {
        this.commandQueue.clear();
        this.timeoutHandler.removeCallbacksAndMessages(null);
        Log.d(TAG, "Notifications has been set up");
        notificationListener?.onNotificationReceived(null, null, null)
    }

}
