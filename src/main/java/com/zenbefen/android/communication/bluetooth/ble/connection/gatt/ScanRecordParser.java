/*
 * Parses a raw BLE advertisement into service UUIDs, service data, manufacturer data, flags,
 * transmit power and local name. parse walks the record as a chain of length-prefixed fields and
 * fills one collection or value per field type. Any exception during reading gives null instead of
 * a partial result. Only the name and the UUID list are exposed to callers; the other fields
 * appear only in toString.
 */
package com.zenbefen.android.communication.bluetooth.ble.connection.gatt;

import android.os.ParcelUuid;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class ScanRecordParser {

    private final List<ParcelUuid> serviceUuids;
    private final SparseArray<byte[]> manufacturerData;
    private final Map<ParcelUuid, byte[]> serviceData;
    private final String deviceName;
    private final int advertiseFlags;
    private final int txPowerLevel;

    private ScanRecordParser(List<ParcelUuid> serviceUuids,
                             SparseArray<byte[]> manufacturerData,
                             Map<ParcelUuid, byte[]> serviceData,
                             int advertiseFlags, int txPowerLevel,
                             String localName, byte[] bytes) {
        this.serviceUuids = serviceUuids;
        this.manufacturerData = manufacturerData;
        this.serviceData = serviceData;
        this.deviceName = localName;
        this.advertiseFlags = advertiseFlags;
        this.txPowerLevel = txPowerLevel;
    }

    private static byte[] copyRange(byte[] source, int from, int len) {
        byte[] range = new byte[len];
        System.arraycopy(source, from, range, 0, len);
        return range;
    }

    /**
     * Returns null for a null record, or for one that throws while being read, for example when a
     * length runs past the end of the array.
     */
    static ScanRecordParser parse(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }

        int curPos = 0;
        String localName = null;
        int advertiseFlag = -1;
        List<ParcelUuid> serviceUuids = new ArrayList<>();
        SparseArray<byte[]> manufacturerData = new SparseArray<>();
        Map<ParcelUuid, byte[]> serviceData = new HashMap<>();
        int txPowerLevel = Integer.MIN_VALUE;

        try {
            while (curPos < scanRecord.length) {
                // Each field is one length byte, one type byte, then length minus one data bytes.
                // For 02 01 06, length is 2, type is 0x01, dataLen is 1 and the flag byte is 0x06;
                // curPos then moves on to the next field. A zero length ends the walk.
                int length = scanRecord[curPos++] & 0xFF;
                if (length == 0) {
                    break;
                }
                // Note the length includes the length of the field id itself.
                int dataLen = length - 1;
                int fieldId = scanRecord[curPos++] & 0xFF;

                switch (fieldId) {
                    case 0x01: //DataType.ADVERTISING_FLAGS
                        // Without a flags field the value stays -1.
                        advertiseFlag = scanRecord[curPos] & 0xFF;
                        break;
                    case 0x16: //DataType.SERVICE_DATA - 16-bit SIG Assigned UUID
                        ParcelUuid serviceUuid = UuidUtils.parseUuidFrom(copyRange(scanRecord, curPos, 2));
                        // The first two data bytes are the UUID and the rest are its payload, so a
                        // dataLen of 5 gives a 3-byte value.
                        serviceData.put(serviceUuid, copyRange(scanRecord, curPos + 2, dataLen - 2));
                        break;
                    case 0x02: // DataType.P16BIT_SERVICE_UUIDS_INCOMPLETE
                    case 0x03: // DataType.P16BIT_SERVICE_UUIDS_COMPLETE
                        // UUIDs from complete and incomplete fields of every width all go into one
                        // list.
                        parseUuids(scanRecord, curPos, dataLen, 2, serviceUuids);
                        break;
                    case 0x04: // DataType.P32BIT_SUUID_INCOMPLETE
                    case 0x05: // DataType.P32BIT_SUUID_COMPLETE
                        parseUuids(scanRecord, curPos, dataLen, 4, serviceUuids);
                        break;
                    case 0x06: // DataType.P128BIT_SUUID_INCOMPLETE
                    case 0x07: // DataType.P128BIT_SUUID_COMPLETE
                        parseUuids(scanRecord, curPos, dataLen, 16, serviceUuids);
                        break;
                    case 0x08: // DataType.LOCAL_NAME_SHORT
                    case 0x09: // DataType.LOCAL_NAME_COMPLETE
                        // Decoded with the platform default charset; a later name field replaces
                        // an earlier one.
                        localName = new String(copyRange(scanRecord, curPos, dataLen));
                        break;
                    case 0xFF: //DataType.MANUFACTURER_SPECIFIC_DATA
                        // The company id is little-endian: bytes 0x34 then 0x12 give 0x1234. A
                        // second field with the same id replaces the first.
                        int manufacturerId = ((scanRecord[curPos + 1] & 0xFF) << 8) +
                                (scanRecord[curPos] & 0xFF);
                        byte[] manufacturerDataBytes = copyRange(scanRecord, curPos + 2, dataLen - 2);
                        manufacturerData.put(manufacturerId, manufacturerDataBytes);
                        break;
                    case 0x0A: // DataType.TX_POWER_LEVEL
                        // Read as a signed byte, so a raw 0xF8 gives -8; without this field the
                        // level stays Integer.MIN_VALUE.
                        txPowerLevel = scanRecord[curPos];
                        break;
                    default:
                        // Just ignore, we don't handle such data type.
                        break;
                }
                // Advances by the data length whatever the type, so unknown types are skipped
                // whole.
                curPos += dataLen;
            }

            // An empty list becomes null, which BleScanner treats the same as a record without
            // UUIDs.
            if (serviceUuids.isEmpty()) {
                serviceUuids = null;
            }

            return new ScanRecordParser(serviceUuids,
                    manufacturerData,
                    serviceData,
                    advertiseFlag,
                    txPowerLevel,
                    localName, scanRecord);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Splits dataLength into consecutive UUIDs of uuidLength bytes; for example, 4 data bytes with
     * 2-byte UUIDs give two entries.
     */
    private static void parseUuids(byte[] scanRecord, int currentPos, int dataLength, int uuidLength, List<ParcelUuid> serviceUuids) {
        while (dataLength > 0) {
            byte[] uuidBytes = copyRange(scanRecord, currentPos, uuidLength);
            serviceUuids.add(UuidUtils.parseUuidFrom(uuidBytes));
            dataLength -= uuidLength;
            currentPos += uuidLength;
        }
    }

    /**
     * Formats entries in index order as {key=[bytes], ...}, with "{}" for an empty array and
     * "null" for null.
     */
    private static String sparseArrayToString(SparseArray<byte[]> sparseArray) {
        if (sparseArray == null) {
            return "null";
        }
        if (sparseArray.size() == 0) {
            return "{}";
        }
        StringBuilder buffer = new StringBuilder();
        buffer.append('{');
        for (int i = 0; i < sparseArray.size(); ++i) {
            if (i > 0) {
                buffer.append(", ");
            }
            buffer.append(sparseArray.keyAt(i))
                    .append("=")
                    .append(Arrays.toString(sparseArray.valueAt(i)));
        }
        buffer.append('}');
        return buffer.toString();
    }

    /**
     * Same format as sparseArrayToString, taking each value by looking up its key during the entry
     * iteration.
     */
    private static <T> String mapToString(Map<T, byte[]> map) {
        if (map == null) {
            return "null";
        }
        if (map.isEmpty()) {
            return "{}";
        }
        StringBuilder buffer = new StringBuilder();
        buffer.append('{');
        Iterator<Map.Entry<T, byte[]>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            T uuid = it.next().getKey();
            buffer.append(uuid)
                    .append("=")
                    .append(Arrays.toString(map.get(uuid)));
            if (it.hasNext()) {
                buffer.append(", ");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }

    public String getDeviceName() {
        return deviceName;
    }

    List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }

    @Override
    public String toString() {
        return "ScanRecordCompay [mAdvertiseFlags=" + advertiseFlags
                + ", mServiceUuids=" + serviceUuids
                + ", mManufacturerSpecificData="
                + sparseArrayToString(manufacturerData)
                + ", mServiceData="
                + mapToString(serviceData)
                + ", mTxPowerLevel=" + txPowerLevel
                + ", mDeviceName=" + deviceName + "]";
    }
}
