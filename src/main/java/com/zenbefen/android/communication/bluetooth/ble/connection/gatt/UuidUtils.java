package com.zenbefen.android.communication.bluetooth.ble.connection.gatt;

import android.os.ParcelUuid;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * UUIDs as advertising records carry them: 16-bit and 32-bit values are short forms of the
 * Bluetooth base UUID, and all forms are little-endian.
 */
final class UuidUtils {

    private static final UUID BASE_UUID = UUID.fromString("00000000-0000-1000-8000-00805F9B34FB");

    private UuidUtils() {
    }

    /**
     * Takes 2, 4 or 16 bytes; any other length throws IllegalArgumentException.
     */
    static ParcelUuid parseUuidFrom(byte[] uuidBytes) {
        int length = uuidBytes.length;
        if (length == 16) {
            ByteBuffer buffer = ByteBuffer.wrap(uuidBytes).order(ByteOrder.LITTLE_ENDIAN);
            long lsb = buffer.getLong(0);
            long msb = buffer.getLong(8);
            return new ParcelUuid(new UUID(msb, lsb));
        }
        if (length != 2 && length != 4) {
            throw new IllegalArgumentException("uuidBytes length invalid - " + length);
        }

        long shortUuid = (uuidBytes[0] & 0xFF) | ((uuidBytes[1] & 0xFF) << 8);
        if (length == 4) {
            shortUuid |= ((long) (uuidBytes[2] & 0xFF) << 16) | ((long) (uuidBytes[3] & 0xFF) << 24);
        }
        long msb = BASE_UUID.getMostSignificantBits() + (shortUuid << 32);
        return new ParcelUuid(new UUID(msb, BASE_UUID.getLeastSignificantBits()));
    }
}
