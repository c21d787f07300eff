/*
 * Checks what the SDK computes without talking to a lock, on a fresh PhoneHost per test: the
 * return code of bleInit as BLE support and the adapter change, the six-digit visit password and
 * the time slot it carries, the serial built from the phone's address, and the hex layout of
 * command frames. No state is shared between tests, so each may run alone.
 */
package com.dh.bluelock.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.dh.bluelock.device.PhoneHost;
import com.dh.bluelock.util.FrameUtils;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starting the SDK and what it computes without a lock. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {

    @Test
    public void initReportsWhetherBleIsThereAndOn() {
        PhoneHost host = new PhoneHost();
        BlueLockPub pub = BlueLockPub.bleLockInit(host.app);
        // With BLE present and the adapter on, bleInit returns 0; the two switches that follow are
        // applied in order and are never undone.
        assertEquals(0, pub.bleInit(host.app));
        shadowOf(host.adapter).setEnabled(false);
        assertEquals(-5, pub.bleInit(host.app));
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        // The adapter is still off here, so when both are missing the missing BLE feature (-4) is
        // what gets reported, not the disabled adapter (-5).
        assertEquals(-4, pub.bleInit(host.app));
    }

    /** The slot of the code's digits 2 and 5 at this time, for a validity of minutes. */
    private static String slot(int minutes) {
        // Adds the validity to the minutes since midnight and counts whole 15-minute slots, capped
        // at 96 once the end passes midnight: at 10:07 with 15 minutes, 607 + 15 = 622 and 622 /
        // 15 = 41, giving "41"; at 23:50, 1445 > 1440 gives "96".
        Calendar now = Calendar.getInstance();
        int end = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + minutes;
        return String.format("%02d", end <= 1440 ? end / 15 : 96);
    }

    private static String slotDigits(String code) {
        // Joins the characters at index 1 and 4, so "123456" gives "25".
        return "" + code.charAt(1) + code.charAt(4);
    }

    @Test
    public void visitPasswordCarriesTheSlotOfItsValidity() {
        BlueLockPub pub = BlueLockPub.bleLockInit(new PhoneHost().app);
        // The slot is read both before and after the call, so a quarter-hour boundary passed
        // during the call is accepted rather than failing the test.
        String before = slot(15);
        // The expected slot uses 15 minutes although 5 are asked for, so a 5-minute validity must
        // carry the same slot as 15 minutes.
        String shortest = pub.generateVisitPassword("A1B2C3D4", "12345678", 5);
        assertTrue(shortest.matches("[0-9]{6}"));
        assertTrue(slotDigits(shortest).equals(before) || slotDigits(shortest).equals(slot(15)));
        // 2000 minutes goes past midnight at any time of day, so the capped slot "96" is expected
        // whenever the test runs.
        assertEquals("96", slotDigits(pub.generateVisitPassword("A1B2C3D4", "12345678", 2000)));
        // Same id and validity but different keys must give different codes, which shows the key
        // goes into the code.
        assertNotEquals(pub.generateVisitPassword("A1B2C3D4", "12345678", 1440),
                pub.generateVisitPassword("A1B2C3D4", "87654321", 1440));
    }

    @Test
    public void bleSerialIsThePhoneAddressPaddedTo16() {
        BlueLockPub pub = BlueLockPub.bleLockInit(new PhoneHost().app);
        // The twelve hex digits of the host's adapter address, without separators, left-padded
        // with four zeros to sixteen characters.
        assertEquals("0000AABBCCDDEEFF", pub.getBleSerial());
    }

    @Test
    public void commandFramesCarryTypeLengthAndChecksum() {
        String frame = FrameUtils.buildOpenCmd("A1B2C3D4", "12345678");
        assertEquals("AA55", frame.substring(0, 4));
        assertEquals("1C", frame.substring(6, 8));
        int length = Integer.parseInt(frame.substring(4, 6), 16);
        // The length byte counts every byte after the two header bytes and itself: a 20-byte frame
        // carries 17.
        assertEquals(frame.length() / 2 - 3, length);
        int xor = 0;
        // The XOR starts at the length byte and stops before the last byte, which holds the
        // checksum.
        for (int i = 4; i < frame.length() - 2; i += 2) {
            xor ^= Integer.parseInt(frame.substring(i, i + 2), 16);
        }
        assertEquals(xor, Integer.parseInt(frame.substring(frame.length() - 2), 16));
        assertTrue(frame.contains("A1B2C3D412345678"));
    }

    @Test
    public void flashKeyFrameCarriesTheMonthOfItsDate() {
        Calendar december = Calendar.getInstance();
        // Calendar.DECEMBER is 11, yet the frame is expected to carry month 12, so the frame's
        // months count from 1.
        december.set(2026, Calendar.DECEMBER, 31, 23, 59, 59);
        String frame = FrameUtils.buildFlashAddKeyCmd("A1B2C3D4", "12345678", 1, Arrays.asList("11223344"),
                Arrays.asList(december.getTime()));
        // The last 10 hex characters minus the checksum byte leave a 32-bit time word.
        long time = Long.parseLong(frame.substring(frame.length() - 10, frame.length() - 2), 16);
        // The word keeps the year's last two digits from bit 26 up, the month in bits 22 to 25 and
        // the day in bits 17 to 21: 2026-12-31 reads back as 26, 12, 31.
        assertEquals(Arrays.asList(26L, 12L, 31L), Arrays.asList(time >> 26, time >> 22 & 0xF, time >> 17 & 0x1F));
    }
}
