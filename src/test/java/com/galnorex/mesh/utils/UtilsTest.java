/*
 * Checks LUtils' pure conversions, the per-device slot table, the RxBus event bus and SLog's log
 * file, each on fixed inputs with hand-worked expected values. Most tests call static methods and
 * compare the results. The slot-table tests mutate a fresh DeviceEntity, and the log test writes
 * into a temporary folder and polls for the file.
 */
package com.galnorex.mesh.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galnorex.mesh.bean.PanelModeData;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.utils.rxfamily.RxBus;
import com.lordario.SLog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.observers.TestObserver;

/**
 * Rules the jobs rest on: the conversions between device and cloud values and what the screens
 * show, the device's group-slot table, the event bus and the log file. A plain Application keeps
 * the app's start-up out of these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsTest {

    /**
     * Gives each test a new folder that is deleted afterwards, so log files from one run never
     * feed another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void nodeIdIsFourUpperCaseHexDigitsOfTheMeshAddress() {
        // 26 is 0x1A, which is padded to four digits as "001A".
        assertEquals("001A", LUtils.getNodeIdWithDeviceId(26));
        assertEquals("8001", LUtils.getNodeIdWithDeviceId(0x8001));
    }

    @Test
    public void cloudMacAndUuidBecomeTheLocalColonMac() {
        // The cloud sends twelve hex digits with no colons, and the result is upper case and split
        // into pairs.
        assertEquals("AA:BB:CC:DD:EE:0F", LUtils.getMacFormCloud("AABBCCDDEE0F"));
        assertEquals("AA:BB:CC:DD:EE:0F", LUtils.macAddColon("aa:bb:cc:dd:ee:0f"));
        // Only the last twelve hex digits of the UUID form the MAC.
        assertEquals("AA:BB:CC:DD:EE:0F", LUtils.getMacByUuid("00000000-0000-1000-8000-aabbccddee0f"));
    }

    @Test
    public void pickerHourAndAmPmGiveTheTwentyFourHourClock() {
        // The first argument counts from 0 for hour 1, so 11 means 12, and 12 AM maps to 0.
        assertEquals(0, LUtils.hour11ToHour24(11, 0));   // 12 AM
        assertEquals(3, LUtils.hour11ToHour24(2, 0));    // 3 AM
        // With the PM flag set to 1, 12 stays 12 and 3 becomes 15.
        assertEquals(12, LUtils.hour11ToHour24(11, 1));  // 12 PM
        assertEquals(15, LUtils.hour11ToHour24(2, 1));   // 3 PM
    }

    @Test
    public void twoReplyBytesAreReadLowByteFirst() {
        // The first byte is the low one: 0x34 + 0x12 × 256 = 0x1234.
        assertEquals(0x1234, LUtils.getIntByByte((byte) 0x34, (byte) 0x12));
        // (byte) 200 is negative as a Java byte, yet 200 comes back, so the bytes are read
        // unsigned.
        assertEquals(200, LUtils.getIntByByte((byte) 200, (byte) 0));
        assertEquals(255, LUtils.byte2Int((byte) 0xFF));
    }

    @Test
    public void groupsAndRoomsTakeTheLowestFreeSlotAndKeepItUntilReused() {
        DeviceEntity device = new DeviceEntity();
        // Groups and rooms share one slot table: the group takes slot 0 and the room takes slot 1.
        LUtils.processAddLocalGroupIndex(0xC000, device);
        LUtils.processAddLocalRoomIndex(0xE001, device);
        assertEquals(0, LUtils.processGetLocalGroupIndex(0xC000, device));
        assertEquals(1, LUtils.processGetLocalGroupIndex(0xE001, device));

        // After leaving, the slot can still be looked up to clear it on the device ...
        LUtils.processDelLocalGroupRoomIndex(0xC000, device);
        assertFalse(device.getGroupIds().contains(0xC000));
        // The id leaves groupIds, but the slot still answers lookups with 0.
        assertEquals(0, LUtils.processGetLocalGroupIndex(0xC000, device));
        // ... and the next group reuses it.
        LUtils.processAddLocalGroupIndex(0xC002, device);
        assertEquals(0, LUtils.processGetLocalGroupIndex(0xC002, device));
        // Once slot 0 is reused by 0xC002, the old id is no longer found and the lookup gives -1.
        assertEquals(-1, LUtils.processGetLocalGroupIndex(0xC000, device));
    }

    @Test
    public void slotTableIsUploadedAsEightLowByteFirstSlots() {
        DeviceEntity device = new DeviceEntity();
        LUtils.processAddLocalGroupIndex(0x1234, device);
        LUtils.processAddLocalRoomIndex(0xE001, device);
        // Each slot is four hex digits, low byte first: 0x1234 becomes "3412" and 0xE001 becomes
        // "01e0", and the six empty slots are zeros, 32 digits in all.
        assertEquals("341201e0" + "000000000000000000000000", LUtils.groupIndex2String(device));
    }

    @Test
    public void missingFirmwareLinesAreTheSetBitsAfterThePageNumber() {
        byte[] reply128 = {(byte) 0xEA, 0x31, 5, 0b00000101, 0, (byte) 0x80};
        assertEquals(Arrays.asList(0, 2, 23), LUtils.getExceptionLinesNum(reply128));
        byte[] reply256 = {(byte) 0xEA, 0x31, 5, 0, 0, 0, 0, 0, 0x01};
        // In the 256 form the single set bit is bit 0 of the sixth bitmap byte (index 8), so the
        // line is 5 × 8 = 40.
        assertEquals(Collections.singletonList(40), LUtils.getExceptionLinesNum256(reply256));
    }

    @Test
    public void scheduleDatesRollOverAndTheEndDayIsExcluded() {
        // The month is 1-based, and day 32 of January rolls over to February 1.
        assertEquals("2024-02-01", LUtils.getDataFromInt(2024, 1, 32));
        List<String> days = LUtils.getRegionData("2024-01-30", "2024-02-02");
        // Every day from the start up to, but not including, the end is listed, across the month
        // change.
        assertEquals(Arrays.asList("2024-01-30", "2024-01-31", "2024-02-01"), days);
        // Equal start and end dates give an empty list.
        assertTrue(LUtils.getRegionData("2024-01-30", "2024-01-30").isEmpty());
    }

    @Test
    public void panelDataPoint107GivesEachChannelsStateAndSkipsUnusedOnes() {
        Map<String, Object> dps = new HashMap<>();
        // Data point "107" carries all the channels in one hex string, and the expected values are
        // the ones asserted below.
        dps.put("107", "0164ff000032ff00");
        PanelModeData data = LUtils.getPanelModeDataByMaps(dps);
        assertTrue(data.firstChannelEnabel);
        assertEquals(1, data.powerStateFirst);
        assertEquals(100, data.levelFirst);
        // The second channel is reported as not enabled, so its power and level are not checked.
        assertFalse(data.secondChannelEnabel);
        assertTrue(data.thirdChannelEnabel);
        assertEquals(0, data.powerStateThird);
        assertEquals(50, data.levelThird);
    }

    @Test
    public void cloudBindKindsThreeAndFourTradePlaces() {
        assertEquals(4, LUtils.getLocalBindTypeFromCloud(3));
        assertEquals(3, LUtils.getLocalBindTypeFromCloud(4));
        // Kinds other than 3 and 4, such as 1 here, pass through unchanged.
        assertEquals(1, LUtils.getLocalBindTypeFromCloud(1));
    }

    @Test
    public void timerPeriodIsShownAsHoursAndMinutes() {
        // 3900 s is 65 minutes, which is 1 hour and 5 minutes, shown zero-padded.
        assertEquals("01:05", TimeUtils.second2HourMinute(3900));
    }

    @Test
    public void rxBusDeliversAnEventToSubscribersOfItsType() {
        TestObserver<String> strings = RxBus.get().toObservable(String.class).test();
        TestObserver<Integer> numbers = RxBus.get().toObservable(Integer.class).test();
        RxBus.get().send("reload");
        strings.assertValue("reload");
        // Events reach only subscribers of their own type, so the Integer observer gets nothing
        // from a String.
        numbers.assertNoValues();
        // RxBus is a singleton, so both observers are disposed to keep them from seeing events
        // sent by later tests.
        strings.dispose();
        numbers.dispose();
    }

    @Test
    public void sLogWritesTheLineIntoTodaysLogFile() throws Exception {
        File dir = tmp.newFolder("log");
        // The tag set here becomes the "nortazo:" prefix of the line checked below, and the
        // trailing slash on the folder path is part of what is passed in.
        SLog.init("nortazo")
                .setApplicationContext(RuntimeEnvironment.getApplication())
                .setLogDir(dir.getAbsolutePath() + "/")
                .setWriteToFile(true)
                .setDebug(false);
        SLog.d("door opened");

        // The file name is today's date as yyyyMMdd followed by "SLog.txt".
        File file = new File(dir, new SimpleDateFormat("yyyyMMdd").format(new Date()) + "SLog.txt");
        String text = "";
        // Rereads the file every 50 ms until the line shows up or 60 s pass, so the test does not
        // depend on when the write lands.
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() - end < 0 && !text.contains("door opened"); ) {
            Thread.sleep(50);
            text = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        }
        assertTrue(text, text.contains("nortazo:door opened"));
        // getLastestLog must name the same file that was just written.
        assertEquals(file.getAbsolutePath(), SLog.getLastestLog());
    }
}
