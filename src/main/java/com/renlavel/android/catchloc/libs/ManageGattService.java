/*
 * Manages one Bluetooth LE GATT link to a device. connect opens or reuses a BluetoothGatt client
 * bound to gattCallback. On connection that callback starts service discovery, then picks write,
 * notify and read characteristics and turns on notifications. Command methods build small byte
 * arrays and pass them to writeBytes, which does nothing until discovery has found both the write
 * and notify characteristics. Every event coming back (connection changes, discovery finished,
 * reads, notifications) becomes a MessageInfo with a numeric type handed to
 * CommonUtil.sendMessageInfo. The characteristic fields and connected are shared between the GATT
 * callbacks and the public methods, and are cleared when the link drops.
 */
package com.renlavel.android.catchloc.libs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.Locale;
import java.util.UUID;

public class ManageGattService {

    static final String WRITE_TIME_SCHEDULE_ACTION = "ACTION_WRITE_TIME_SCHEDULE";
    static final String WRITE_HEARTBEAT_INTERVAL_ACTION = "ACTION_WRITE_HEARTBEAT_INTERVAL";
    static final String WRITE_LOCATION_INTERVAL_ACTION = "ACTION_WRITE_LOCATION_INTERVAL";
    static final String WRITE_NETWORK_NODE_ACTION = "ACTION_WRITE_NETWORK_NODE";
    static final String WRITE_DFU_MODE_ACTION = "ACTION_WRITE_DFU_MODE";
    static final String WRITE_SETTINGS_ACTION = "ACTION_WRITE_SETTINGS";
    static final String WRITE_SLEEP_MODE_ACTION = "ACTION_WRITE_SLEEP_MODE";
    static final String WRITE_ALWAYS_ON_ACTION = "ACTION_WRITE_ALWAYS_ON";
    static final String WRITE_AT_COMMAND_ACTION = "ACTION_WRITE_AT_COMMAND";
    static final String WRITE_GYRO_OPTION_ACTION = "ACTION_WRITE_GYRO_OPTION";
    static final String GET_MAJOR_MINOR_ACTION = "ACTION_GET_MAJOR_MINOR";
    static final String GET_DEVICE_EUI_ACTION = "ACTION_GET_DEVICE_EUI";
    static final String GET_TIME_SCHEDULE_ACTION = "ACTION_GET_TIME_SCHEDULE";
    static final String GET_LOCATION_INTERVAL_ACTION = "ACTION_GET_LOCATION_INTERVAL";
    static final String GET_FIRMWARE_VERSION_ACTION = "ACTION_GET_FIRMWARE_VERSION";
    static final String BLE_SN_WRITE_ACTION = "ACTION_BLE_SN_WRITE";
    static final String GET_BATTERY_LEVEL_ACTION = "ACTION_GET_BATTERY_LEVEL";
    static final String GET_NETWORK_MODE_ACTION = "ACTION_GET_NETWORK_MODE";

    Context context;

    /**
     * Static and public, so one value is shared by every instance and readable from other classes;
     * sendBleSnRequest refreshes it before each write.
     */
    public static int mLastBleSn = 0;

    /**
     * Fetched lazily in connect; setNotification, disconnect and close all return early while it
     * is null, so connect must run before any of them has an effect.
     */
    BluetoothAdapter adapter = null;

    String firmwareVersion = "";

    /**
     * Client from the latest connectGatt call; connect reuses it when asked for the same address,
     * and every write and read goes through it.
     */
    BluetoothGatt gatt = null;
    BluetoothDevice device = null;
    BluetoothGattCharacteristic lastCharacteristic = null;
    BluetoothGattCallbackInterface listener = null;

    /**
     * Set true by connect as soon as a connection is requested, before the callback confirms it,
     * and by discovery when a write or notify characteristic is picked; cleared by disconnect,
     * close and the disconnected callback.
     */
    boolean connected = false;

    /**
     * Chosen in onServicesDiscovered and reset to null on disconnection; command methods need
     * write and notify, getBatteryLevel needs read.
     */
    BluetoothGattCharacteristic writeCharacteristic = null;
    BluetoothGattCharacteristic notifyCharacteristic = null;
    BluetoothGattCharacteristic readCharacteristic = null;

    private static final UUID NOTIFICATION_DESCRIPTOR_UUID = UUID.fromString("");

    /**
     * One callback object serves every client this instance opens; Android calls it on a binder
     * thread, not the main thread.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Acts only while this object still holds a client. The parameter gatt shadows the
            // field, so discovery is started through ManageGattService.this.gatt; until discovery
            // ends no characteristic is known and commands are dropped.
            if (newState == BluetoothProfile.STATE_CONNECTED && ManageGattService.this.gatt != null) {
                sendMessage(context, 70002, "");
                device = gatt.getDevice();
                ManageGattService.this.gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                sendMessage(context, 70003, "");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                sendMessage(context, 70003, "");
                // Clearing these makes every command and battery read return early until a new
                // discovery fills them again.
                lastCharacteristic = null;
                writeCharacteristic = null;
                notifyCharacteristic = null;
                readCharacteristic = null;
                connected = false;
                if (listener != null) {
                    listener.onConnectionStateChangeInvokedBecauseOfDisconnection(gatt.getDevice());
                }
            }
        }

        @Override // android.bluetooth.BluetoothGattCallback
        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
            // Scans the field's client, not the parameter. The three service tests form an else-if
            // chain, so each service fills at most one group; in the second group a single
            // characteristic serves as both write and notify target.
            for (BluetoothGattService service : gatt.getServices()) {
                if (service.getUuid().toString().toLowerCase(Locale.US).startsWith("")) {
                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                        if (characteristic.getUuid().toString().toLowerCase(Locale.US).startsWith("")) {
                            connected = true;
                            writeCharacteristic = characteristic;
                        } else if (characteristic.getUuid().toString().toLowerCase(Locale.US).startsWith("")) {
                            connected = true;
                            notifyCharacteristic = characteristic;
                            setNotification(notifyCharacteristic, true);
                        }
                    }
                } else if (service.getUuid().toString().toLowerCase(Locale.US).startsWith("")) {
                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                        if (characteristic.getUuid().toString().toLowerCase(Locale.US).startsWith("")) {
                            connected = true;
                            writeCharacteristic = characteristic;
                            notifyCharacteristic = characteristic;
                            setNotification(notifyCharacteristic, true);
                        }
                    }
                } else if (service.getUuid().toString().toLowerCase(Locale.US).startsWith("")) {
                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                        if (characteristic.getUuid().toString().toLowerCase(Locale.US).startsWith("")) {
                            readCharacteristic = characteristic;
                        }
                    }
                }
            }
            // The scan above runs whatever the status, but 70004 is posted only on GATT_SUCCESS.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                sendMessage(context, 70004, "");
            }
        }


        @Override // android.bluetooth.BluetoothGattCallback
        public void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
            // Status 0 equals GATT_SUCCESS; a failed read posts nothing. A matching characteristic
            // posts 70006 with its first byte as unsigned text, e.g. 0xFA gives "250"; any other
            // goes to sendCharacteristicMessage as 70005.
            if (status == 0) {
                if (characteristic.getUuid().toString().toLowerCase(Locale.US).startsWith("")) {
                    sendMessage(context, 70006, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) + "");
                    return;
                }
                sendCharacteristicMessage(context, 70005, characteristic);
            }
        }


        @Override // android.bluetooth.BluetoothGattCallback
        public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
            // This characteristic carries text: the whole value is read as a string from offset 0
            // and posted as 70008.
            if (characteristic.getUuid().toString().toLowerCase(Locale.US).startsWith("")) {
                String deviceId = characteristic.getStringValue(0);
                sendMessage(context, 70008, deviceId);
                return;
            }
            // Otherwise the first byte is the message type and the rest are joined with "/" as
            // signed decimals. For example, {0x05, 0x0A, 0xFD} posts type 5 with "10/-3", and a
            // one-byte value posts an empty message. Because bytes are signed, a first byte of
            // 0x80 or more gives a negative type.
            byte[] value = characteristic.getValue();
            String dataStr = "";
            for (int i = 1; i < value.length; i++) {
                if (i == 1) {
                    dataStr += value[i];
                } else {
                    dataStr += "/" + value[i];
                }
            }
            sendMessage(context, value[0], dataStr);
        }
    };

    /**
     * The context is kept for connectGatt, ApiComm and every posted message; no Bluetooth work
     * starts until connect.
     */
    public ManageGattService(Context context) {
        this.context = context;
    }

    /**
     * Does nothing unless adapter, client and characteristic exist and the characteristic supports
     * notify. The local switch only routes notifications to the callback. The peripheral starts
     * sending only once its client configuration descriptor is written, so the descriptor write
     * follows. If that descriptor is absent, the local switch stays set and nothing is written.
     */
    private void setNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (adapter == null || gatt == null || characteristic == null || (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
            return;
        }
        gatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(NOTIFICATION_DESCRIPTOR_UUID);
        if (enabled) {
            if (descriptor == null) {
                return;
            }
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else if (descriptor == null) {
            return;
        } else {
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }
        gatt.writeDescriptor(descriptor);
    }

    /**
     * The message is the raw bytes decoded with the platform default charset, a newline, then the
     * text the loop appends per byte; an empty value gives just the newline.
     */
    private void sendCharacteristicMessage(Context context, int messageType, BluetoothGattCharacteristic characteristic) {
        characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        byte[] value = characteristic.getValue();
        StringBuilder stringBuilder = new StringBuilder(value.length);
        if (value.length > 0) {
            for (byte byteChar : value) {
                stringBuilder.append(String.format("", Byte.valueOf(byteChar)));
            }
        }
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.MessageType = messageType;
        messageInfo.Message = new String(value) + "\n" + stringBuilder.toString();
        CommonUtil.sendMessageInfo(context, messageInfo);
    }

    /**
     * Builds a MessageInfo with only type and text set, other fields keeping their defaults, and
     * hands it to CommonUtil.sendMessageInfo.
     */
    private void sendMessage(Context context, int messageType, String messageString) {
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.MessageType = messageType;
        messageInfo.Message = messageString;
        CommonUtil.sendMessageInfo(context, messageInfo);
    }

    //Connect
    public void connect(String address) {
        // Fetched once and cached; it stays null on hardware without Bluetooth, and connect then
        // does nothing.
        if (adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (adapter == null) {
            return;
        }
        // For the same address the existing client is asked to reconnect, and it is kept only if
        // gatt.connect() returns true.
        if (device != null && address.equals(device.getAddress()) && gatt != null && gatt.connect()) {
            connected = true;
            return;
        }
        // The old client is closed first: each holds one of the system's few GATT client slots.
        close();
        device = adapter.getRemoteDevice(address);
        // autoConnect false asks for a direct connection; the outcome arrives later through
        // gattCallback.
        gatt = device.connectGatt(context, false, gattCallback);
        connected = true;
    }

    //Disconnect
    public void disconnect() {
        // Keeps the client open so a later connect to the same address can reuse it; the
        // disconnected callback then clears the characteristics.
        if (adapter == null || gatt == null) {
            return;
        }
        connected = false;
        gatt.disconnect();
    }

    //Close
    void close() {
        // Unlike disconnect, also releases the client; connect calls it before opening a new one.
        if (adapter == null || gatt == null) {
            return;
        }
        connected = false;
        gatt.disconnect();
        gatt.close();
    }

    //MODE
    void sendModeCommand(int mode) {
        if (writeCharacteristic == null || notifyCharacteristic == null) {
            return;
        }
        // Modes 0, 1 and 2 send data bytes 0, 1 and 2; any other mode sends 0, e.g. mode 7 writes
        // {4, 0}.
        int data = 0;
        if (mode != 0) {
            if (mode != 1) {
                if (mode == 2) {
                    data = 2;
                }
            } else {
                data = 1;
            }
        }
        writeBytes(new byte[]{4, (byte) data});
    }

    //LOCATION
    void sendLocationIntervalCommand(int interval) {
        if (writeCharacteristic == null || notifyCharacteristic == null) {
            return;
        }
        // Opcode 0x0C followed by one of six fixed four-byte values chosen by interval 0 to 5; any
        // other interval still sends 0x0C with four zero bytes.
        byte data[] = new byte[5];
        data[0] = 0x0C;
        if (interval == 0) {
            data[1] = 0x00;
            data[2] = 0x00;
            data[3] = 0x2A;
            data[4] = 0x30;
        } else if (interval == 1) {
            data[1] = 0x00;
            data[2] = 0x00;
            data[3] = 0x1C;
            data[4] = 0x20;
        } else if (interval == 2) {
            data[1] = 0x00;
            data[2] = 0x00;
            data[3] = 0x0E;
            data[4] = 0x10;
        } else if (interval == 3) {
            data[1] = 0x00;
            data[2] = 0x00;
            data[3] = 0x07;
            data[4] = 0x08;
        } else if (interval == 4) {
            data[1] = 0x00;
            data[2] = 0x00;
            data[3] = 0x02;
            data[4] = 0x58;
        } else if (interval == 5) {
            data[1] = 0x00;
            data[2] = 0x00;
            data[3] = 0x01;
            data[4] = 0x2C;
        }
        writeBytes(data);
    }

    //HEARTBEAT
    void sendHeartbeatRequest() {
        if (writeCharacteristic == null || notifyCharacteristic == null) {
            return;
        }

        writeBytes(new byte[]{});
    }

    //SLEEP MODE
    void sendSleepModeRequest() {
        if (writeCharacteristic == null || notifyCharacteristic == null) {
            return;
        }

        writeBytes(new byte[]{});
    }

    //DEVICE INFO
    void sendDeviceInfoRequest() {
        if (writeCharacteristic == null || notifyCharacteristic == null) {
            return;
        }

        writeBytes(new byte[]{});
    }

    //ALWAYS ON
    void sendAlwaysOnRequest() {
        if (writeCharacteristic == null || notifyCharacteristic == null) {
            return;
        }

        writeBytes(new byte[]{});
    }

    //STATUS DATA
    void sendStatusRequest(boolean gyroEnabled) {
        if (writeCharacteristic == null || notifyCharacteristic == null) {
            return;
        }

        writeBytes(new byte[]{});
    }

    //GYRO OPTION
    void sendGyroOptionRequest() {
        if (writeCharacteristic == null || notifyCharacteristic == null) {
            return;
        }

        writeBytes(new byte[]{});
    }

    //BATTERY LEVEL
    public void getBatteryLevel() {
        // Asynchronous: onCharacteristicRead posts the result as 70006 or 70005 depending on which
        // characteristic matches. readCharacteristic is set only by the third service branch of
        // discovery.
        if (gatt == null || readCharacteristic == null) {
            return;
        }
        gatt.readCharacteristic(readCharacteristic);
    }

    //NETWORK NODE
    void sendNetworkNodeRequest() {
        if (writeCharacteristic == null || notifyCharacteristic == null) {
            return;
        }

        writeBytes(new byte[]{});
    }

    //SETTINGS
    void sendSettingsRequest() {
        if (writeCharacteristic == null || notifyCharacteristic == null) {
            return;
        }

        writeBytes(new byte[]{});
    }

    //AT COMMAND
    void sendAtCommandRequest() {
        if (writeCharacteristic == null || notifyCharacteristic == null) {
            return;
        }

        writeBytes(new byte[]{});
    }

    void sendBleSnRequest() {
        if (writeCharacteristic == null || notifyCharacteristic == null) {
            return;
        }

        // The shared static is refreshed from ApiComm with "STANDARD" before the write, so other
        // readers of mLastBleSn see the value fetched here.
        mLastBleSn = ApiComm.getLastBsn(context, "STANDARD");
        int bleSn = mLastBleSn << 2;
        writeBytes(new byte[]{});
    }

    public void sendGetFirmwareVersion() {
        if (writeCharacteristic == null || notifyCharacteristic == null) {
            return;
        }
        writeBytes(new byte[]{});
    }

    public void sendSetDfuModeKeyco() {
        if (writeCharacteristic == null || notifyCharacteristic == null) {
            return;
        }
        writeBytes(new byte[]{});
    }

    /**
     * Sends opcode 0x02 followed by exactly the first 19 bytes of data. Data must hold at least 19
     * bytes or the copy throws ArrayIndexOutOfBoundsException; extra bytes are ignored.
     */
    void sendPacket20(byte[] data) {
        if (writeCharacteristic == null || notifyCharacteristic == null) {
            return;
        }
        byte data20[] = new byte[20];
        data20[0] = 0x02;
        for (int i = 1; i < 20; i++) {
            data20[i] = data[i - 1];
        }
        writeBytes(data20);
    }

    /**
     * Always sends 37 bytes, 0xFF followed by data. Shorter data is zero-padded, e.g. 10 bytes
     * leave positions 11 to 36 at zero. Data longer than 36 bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    void sendPacket37(byte[] data) {
        if (writeCharacteristic == null || notifyCharacteristic == null) {
            return;
        }
        byte data37[] = new byte[37];
        data37[0] = (byte) 0xFF;
        for (int i = 1; i <= data.length; i++) {
            data37[i] = data[i - 1];
        }
        writeBytes(data37);
    }

    /**
     * Opcode 0x03 with 0x3C for value 0 and 0x1E for any other value, e.g. 5 writes {0x03, 0x1E}.
     */
    void sendBooleanCommand(int value) {
        if (writeCharacteristic == null || notifyCharacteristic == null) {
            return;
        }
        byte data[] = new byte[2];
        data[0] = 0x03;
        if (value == 0) {
            data[1] = 0x3C;
        } else {
            data[1] = 0x1E;
        }
        writeBytes(data);
    }

    /**
     * Every command reaches the device only through here. It is a silent no-op before discovery
     * has found both characteristics or while there is no client. The default write type asks the
     * device to acknowledge each write.
     */
    void writeBytes(byte[] data) {
        if (writeCharacteristic == null) {
            return;
        }
        if (notifyCharacteristic == null) {
            return;
        }
        if (writeCharacteristic != null) {
            writeCharacteristic.setValue(data);
            writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            if (gatt != null) {
                gatt.writeCharacteristic(writeCharacteristic);
            }
        }
    }

    /**
     * Only stores and returns the string; nothing in this class fills it from device data.
     */
    void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    String getFirmwareVersion() {
        return firmwareVersion;
    }
}
