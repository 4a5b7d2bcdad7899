/*
 * Bound service that keeps one GATT connection to a BLE device and turns its notifications into
 * app broadcasts. onBind stores the device address from the binding intent, and the client then
 * calls init, which opens an auto-connecting GATT link. The callback starts service discovery on
 * connect, broadcasts when discovery finishes or the link drops, and decodes notifications from
 * two characteristics into broadcast extras. The write methods look up the service by UUID, write
 * commands to one characteristic and set the state field that decides whether a later reply on the
 * other characteristic is broadcast.
 */
package com.pelrorex.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.pelrorex.activity.ActivityBuleTooth;
import com.pelrorex.activity.ActivityCompteitiveRoom;
import com.pelrorex.activity.ActivityMain;
import com.pelrorex.fragment.FragmentTarget;

import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class BluetoothLeService extends Service {

    private BluetoothAdapter adapter;
    public BluetoothGatt gatt;

    /**
     * Command codes stored in state; 0 is also the field's default, so before any write a
     * notification on the fff4 characteristic is treated as device information.
     */
    public static final int GETDEVICEINFORMATION = 0;
    public static final int SETTARGET = 1;
    public static final int SETDEVICENAME = 2;
    public static final int GETTARGET = 3;
    public static final int GETDEVICENAME = 4;
    public static final int SETINFO = 5;

    private int state;

    private BluetoothGattService usefulservice;

    public LocalBinder mBinder = new LocalBinder();

    private String address;

    /**
     * Returned from onBind so a client in the same process can call the service's methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getAndroidService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        Log.d("xx", "address in onbind:" + arg0.getStringExtra("address"));
        // init needs this address, so it must run after a bind whose intent carries the "address"
        // extra.
        address = arg0.getStringExtra("address");
        return mBinder;
    }

    /**
     * Call only after binding. getRemoteDevice rejects a malformed address with
     * IllegalArgumentException. Any previous connection is closed first so repeated calls keep a
     * single client, and autoConnect true lets the system connect whenever the device becomes
     * available.
     */
    public void init() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager.getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        if (gatt != null) {
            gatt.close();
        }
        gatt = device.connectGatt(this, true, callback);
    }

    @Override
    public void onDestroy() {
        // Disconnect and then close release the GATT client before the service goes away.
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    private BluetoothGattCallback callback = new BluetoothGattCallback() {

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        @SuppressLint("NewApi")
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            super.onCharacteristicChanged(g, ch);
            // Measurement notifications: four little-endian unsigned 16-bit fields at offsets 0,
            // 2, 4 and 6. Example: a payload starting 0A 00 3C 00 gives gk 10 and time 60. A
            // payload shorter than 8 bytes makes getIntValue return null, which fails when unboxed
            // to int.
            if (ch.getUuid().toString().equals("0000fff2-0000-1000-8000-00805f9b34fb")) {
                int gk = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
                int time = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 2);
                int calorie = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 4);
                int pulse = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 6);
                Log.d("xx", "characteristic uuid:" + ch.getUuid() + "characteristic value" + gk + "," + time + "," + calorie + "," + pulse);
                System.out.println("------characteristic uuid:" + ch.getUuid() + "characteristic value" + gk + "," + time + "," + calorie + "," + pulse);
                System.out.println("----:" + dealWithData(ch.getValue()));
                // The same four values, as strings with type "1", go out under two actions so both
                // receivers get them.
                Intent intent = new Intent(FragmentTarget.BlueBoothReturnCountflag);
                intent.putExtra("type", "1");
                intent.putExtra("counter", "" + gk);
                intent.putExtra("duration", "" + time);
                intent.putExtra("calories", "" + calorie);
                intent.putExtra("strength", "" + pulse);
                BluetoothLeService.this.sendBroadcast(intent);

                Intent intent2 = new Intent(ActivityCompteitiveRoom.BlueBoothBSflag);
                intent2.putExtra("type", "1");
                intent2.putExtra("counter", "" + gk);
                intent2.putExtra("duration", "" + time);
                intent2.putExtra("calories", "" + calorie);
                intent2.putExtra("strength", "" + pulse);
                BluetoothLeService.this.sendBroadcast(intent2);
            } else if (ch.getUuid().toString().equals("0000fff4-0000-1000-8000-00805f9b34fb")) {
                // Only replies to writeGetdiviceInfo are broadcast; once writeInfo sets state to
                // SETINFO, notifications on this characteristic produce no broadcast.
                if (state == GETDEVICEINFORMATION) {
                    System.out.println("----GETDEVICEINFORMATION:" + dealWithData(ch.getValue()));
                    Intent intent1 = new Intent(FragmentTarget.BlueBoothReturnCountflag);
                    intent1.putExtra("type", "6");
                    // Equipment type is the little-endian 16-bit value at offset 2, broadcast with
                    // type "6".
                    int type_equipment = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 2);
                    intent1.putExtra("type_equipment", "" + type_equipment);
                    BluetoothLeService.this.sendBroadcast(intent1);
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g,
                                          BluetoothGattCharacteristic ch, int status) {
            Log.d("xx", "onwrite");
        }


        // Tells both screens that services are listed; getBluetoothService can find its service
        // only after this point.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.d("xx", "onservicediscovered");
            Intent lIntent = new Intent(ActivityMain.BlueBoothflag);
            lIntent.putExtra("type", "2");
            BluetoothLeService.this.sendBroadcast(lIntent);

            Intent lIntentbt = new Intent(ActivityBuleTooth.BlueBoothReturnflag);
            lIntentbt.putExtra("type", "1");
            BluetoothLeService.this.sendBroadcast(lIntentbt);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            Log.d("xx", "onconnectchange");
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Uses the field set by init, which holds the connection this callback belongs to;
                // discovery finishes in onServicesDiscovered.
                BluetoothLeService.this.gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A drop is reported with type "7"; the gatt is not closed here.
                Intent intent = new Intent(ActivityMain.BlueBoothflag);
                intent.putExtra("type", "7");
                BluetoothLeService.this.sendBroadcast(intent);
            }
        }
    };


    /**
     * Linear search of the discovered services for one UUID; the match is also cached in
     * usefulservice, which setNotify reads. Returns null when discovery has not finished or the
     * device lacks that service. gatt must be non-null, so init must have run.
     */
    public BluetoothGattService getBluetoothService() {
        List<BluetoothGattService> services = gatt.getServices();
        BluetoothGattService doservice;
        for (int i = 0; i < services.size(); i++) {
            if (services.get(i).getUuid().toString()
                    .equals("0000fff0-0000-1000-8000-00805f9b34fb")) {
                doservice = services.get(i);
                usefulservice = doservice;
                return doservice;
            }
        }
        doservice = null;
        return doservice;
    }


    /**
     * Writes gkormin as one unsigned byte at offset 0 of the fff1 characteristic; the logged
     * result of writeCharacteristic is false when the stack did not accept the write.
     */
    public void write(String uuid, int gkormin) {
        BluetoothGattService doservice = getBluetoothService();
        BluetoothGattCharacteristic characteristic = doservice
                .getCharacteristic(UUID
                        .fromString("0000fff1-0000-1000-8000-00805f9b34fb"));
        characteristic.setValue(gkormin, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        boolean b = gatt.writeCharacteristic(characteristic);
        Log.d("xx", "write:" + b);
    }

    public void writeGetdiviceInfo() {
        BluetoothGattService doservice = getBluetoothService();
        BluetoothGattCharacteristic characteristic = doservice
                .getCharacteristic(UUID
                        .fromString("0000fff1-0000-1000-8000-00805f9b34fb"));
        // Single-byte command 1; state is set before writing so the reply notification is
        // recognised in onCharacteristicChanged.
        byte[] value = {1};
        characteristic.setValue(value);
        state = GETDEVICEINFORMATION;
        gatt.writeCharacteristic(characteristic);
    }


    /**
     * Reads usefulservice, so getBluetoothService must already have found the service. Enabling
     * writes ENABLE_NOTIFICATION_VALUE to every descriptor of the characteristic and then turns on
     * local delivery; disabling only turns off local delivery and leaves the descriptors as they
     * were.
     */
    public void setNotify(String uuid, boolean flag) {

        BluetoothGattCharacteristic characteristic = usefulservice
                .getCharacteristic(UUID.fromString(uuid));

        if (flag) {
            List<BluetoothGattDescriptor> list = characteristic
                    .getDescriptors();

            for (int i = 0; i < list.size(); i++) {
                list.get(i).setValue(
                        BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(list.get(i));

            }
            gatt.setCharacteristicNotification(characteristic, true);
        } else {
            gatt.setCharacteristicNotification(characteristic, false);
        }
    }

    /**
     * Turns the bytes into uppercase hex, two characters per byte, high nibble first; masking with
     * 0x0F keeps negative bytes in range. Example: {0x3C, (byte) 0xFF} gives "3CFF". A null array
     * throws NullPointerException.
     */
    public String dealWithData(byte[] value) {
        StringBuilder stringBuilder = new StringBuilder(value.length);
        for (byte byteChar : value)
            stringBuilder.append("0123456789ABCDEF".charAt((byteChar >> 4) & 0x0F))
                    .append("0123456789ABCDEF".charAt(byteChar & 0x0F));
        return stringBuilder.toString();
    }

    public void writeInfo(int sex, int age, int height, int weight, int length) {
        BluetoothGattService doservice = getBluetoothService();
        BluetoothGattCharacteristic characteristic = doservice
                .getCharacteristic(UUID
                        .fromString("0000fff1-0000-1000-8000-00805f9b34fb"));
        state = SETINFO;
        // Layout: byte 0 is command 2, bytes 1 to 4 are sex, age, height and weight, and byte 6 is
        // length; byte 5 is not assigned and is sent as zero.
        byte[] value = new byte[7];
        value[0] = 2;
        // The hex round trip yields the same int, so only byteValue's cut to the low 8 bits
        // matters: height 180 becomes 0xB4. A negative input gives an eight-digit hex string
        // beyond the int range, and Integer.valueOf throws NumberFormatException.
        value[1] = Integer.valueOf(Integer.toHexString(sex), 16).byteValue();
        value[2] = Integer.valueOf(Integer.toHexString(age), 16).byteValue();
        value[3] = Integer.valueOf(Integer.toHexString(height), 16).byteValue();
        value[4] = Integer.valueOf(Integer.toHexString(weight), 16).byteValue();
        value[6] = Integer.valueOf(Integer.toHexString(length), 16).byteValue();

        characteristic.setValue(value);

        gatt.writeCharacteristic(characteristic);
    }
}
