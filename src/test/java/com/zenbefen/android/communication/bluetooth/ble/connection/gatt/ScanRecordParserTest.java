package com.zenbefen.android.communication.bluetooth.ble.connection.gatt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.ParcelUuid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.Arrays;

/**
 * The rules by which advertising bytes are read: length-prefixed structures whose length counts
 * the type byte, little-endian UUIDs in three sizes, a zero length as the end, and a malformed
 * record as no record.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ScanRecordParserTest {

    /** The Nordic UART service, as advertised: 128 bits, least significant byte first. */
    private static final byte[] NORDIC_UART_LE = {
            (byte) 0x9e, (byte) 0xca, (byte) 0xdc, 0x24, 0x0e, (byte) 0xe5, (byte) 0xa9, (byte) 0xe0,
            (byte) 0x93, (byte) 0xf3, (byte) 0xa3, (byte) 0xb5, 0x01, 0x00, 0x40, 0x6e};

    private static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] all = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, all, offset, part.length);
            offset += part.length;
        }
        return all;
    }

    @Test
    public void readsNameAndServiceUuidsOfEverySizeAndStopsAtPadding() {
        byte[] record = concat(
                new byte[]{0x02, 0x01, 0x06},                              // flags
                new byte[]{0x05, 0x03, 0x0d, 0x18, 0x0f, 0x18},            // two 16-bit UUIDs
                new byte[]{0x05, 0x05, 0x78, 0x56, 0x34, 0x12},            // one 32-bit UUID
                new byte[]{0x11, 0x07}, NORDIC_UART_LE,                    // one 128-bit UUID
                new byte[]{0x05, (byte) 0xff, 0x4c, 0x00, 0x01, 0x02},     // manufacturer data
                new byte[]{0x02, 0x0a, (byte) 0xf6},                       // tx power
                new byte[]{0x05, 0x09, 'N', 'a', 'n', 'o'},                // complete name
                new byte[]{0x00, 0x00, 0x04, 0x09, 'B', 'a', 'd'});        // padding, then junk

        ScanRecordParser parsed = ScanRecordParser.parse(record);

        assertEquals("Nano", parsed.getDeviceName());
        assertEquals(Arrays.asList(
                ParcelUuid.fromString("0000180d-0000-1000-8000-00805f9b34fb"),
                ParcelUuid.fromString("0000180f-0000-1000-8000-00805f9b34fb"),
                ParcelUuid.fromString("12345678-0000-1000-8000-00805f9b34fb"),
                ParcelUuid.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e")), parsed.getServiceUuids());
    }

    @Test
    public void shortNameIsTakenAndNoUuidsGiveNone() {
        ScanRecordParser parsed = ScanRecordParser.parse(new byte[]{0x02, 0x01, 0x06, 0x03, 0x08, 'H', 'M'});

        assertEquals("HM", parsed.getDeviceName());
        assertNull(parsed.getServiceUuids());
    }

    @Test
    public void recordWhoseLengthRunsPastItsEndIsNoRecord() {
        assertNull(ScanRecordParser.parse(new byte[]{0x02, 0x01, 0x06, 0x11, 0x07, 0x01, 0x02}));
        // A UUID field whose size is not a whole number of UUIDs is malformed too.
        assertNull(ScanRecordParser.parse(new byte[]{0x04, 0x03, 0x0d, 0x18, 0x0f}));
        assertNull(ScanRecordParser.parse(null));
    }
}
