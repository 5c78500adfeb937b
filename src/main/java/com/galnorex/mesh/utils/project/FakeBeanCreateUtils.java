/*
 * Builds lists of placeholder beans for the device, group, room and scene lists, all typed as
 * UnitBean so they fit in one list. Each create method calls its single-type helper seven times.
 * Each helper returns one new bean of each class in a fixed order, so that order repeats seven
 * times in the result.
 */
package com.galnorex.mesh.utils.project;

import com.galnorex.mesh.bean.UnitBean;
import com.galnorex.mesh.bean.device.DeviceBuldBean;
import com.galnorex.mesh.bean.device.DeviceDimmerBean;
import com.galnorex.mesh.bean.device.DeviceDownlingBean;
import com.galnorex.mesh.bean.device.DeviceLedStripBean;
import com.galnorex.mesh.bean.device.DeviceRemoteBean;
import com.galnorex.mesh.bean.device.DeviceSwitchBean;
import com.galnorex.mesh.bean.group.GroupBulbsBean;
import com.galnorex.mesh.bean.group.GroupDimmersBean;
import com.galnorex.mesh.bean.group.GroupDownlightsBean;
import com.galnorex.mesh.bean.group.GroupLedStripBean;
import com.galnorex.mesh.bean.group.GroupMixBean;
import com.galnorex.mesh.bean.group.GroupSwitchBean;
import com.galnorex.mesh.bean.room.RoomBathroom;
import com.galnorex.mesh.bean.room.RoomBedroomBean;
import com.galnorex.mesh.bean.room.RoomDinningBean;
import com.galnorex.mesh.bean.room.RoomGarageBean;
import com.galnorex.mesh.bean.room.RoomKitchenBean;
import com.galnorex.mesh.bean.room.RoomLaundryBean;
import com.galnorex.mesh.bean.room.RoomLibraryBean;
import com.galnorex.mesh.bean.room.RoomLivingBean;
import com.galnorex.mesh.bean.room.RoomOfficeBean;
import com.galnorex.mesh.bean.room.RoomPoolBean;
import com.galnorex.mesh.bean.room.RoomStudioBean;
import com.galnorex.mesh.bean.room.RoomToiletBean;
import com.galnorex.mesh.bean.scene.Scene10UnitBean;
import com.galnorex.mesh.bean.scene.Scene1UnitBean;
import com.galnorex.mesh.bean.scene.Scene2UnitBean;
import com.galnorex.mesh.bean.scene.Scene3UnitBean;
import com.galnorex.mesh.bean.scene.Scene4UnitBean;
import com.galnorex.mesh.bean.scene.Scene5UnitBean;
import com.galnorex.mesh.bean.scene.Scene6UnitBean;
import com.galnorex.mesh.bean.scene.Scene7UnitBean;
import com.galnorex.mesh.bean.scene.Scene8UnitBean;
import com.galnorex.mesh.bean.scene.Scene9UnitBean;

import java.util.ArrayList;

/**
 * 数据构建用的fake utils
 */
public class FakeBeanCreateUtils {

    /**
     * Because the helper is called anew each time, every entry is a separate object, and the
     * result holds 7 × 6 = 42 beans.
     */
    public static ArrayList<UnitBean> createDevices() {
        ArrayList<UnitBean> fakeList = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            fakeList.addAll(createDeviceSingleType());
        }

        return fakeList;
    }

    /**
     * Six new beans, one per device class, in the order below; createDevices repeats this order.
     */
    public static ArrayList<UnitBean> createDeviceSingleType() {
        ArrayList<UnitBean> fakeList = new ArrayList<>();

        fakeList.add(new DeviceBuldBean());
        fakeList.add(new DeviceDimmerBean());
        fakeList.add(new DeviceDownlingBean());
        fakeList.add(new DeviceLedStripBean());
        fakeList.add(new DeviceRemoteBean());
        fakeList.add(new DeviceSwitchBean());

        return fakeList;
    }

    /**
     * Seven rounds of the six group beans yield 42 entries.
     */
    public static ArrayList<UnitBean> createGroups() {
        ArrayList<UnitBean> fakeList = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            fakeList.addAll(createGroupSingleType());
        }
        return fakeList;
    }

    /**
     * One new instance of each of the six group bean classes, in a fixed order.
     */
    public static ArrayList<UnitBean> createGroupSingleType() {
        ArrayList<UnitBean> fakeList = new ArrayList<>();

        fakeList.add(new GroupBulbsBean());
        fakeList.add(new GroupDimmersBean());
        fakeList.add(new GroupDownlightsBean());
        fakeList.add(new GroupLedStripBean());
        fakeList.add(new GroupMixBean());
        fakeList.add(new GroupSwitchBean());
        return fakeList;
    }

    /**
     * Seven rounds of the twelve room beans yield 84 entries.
     */
    public static ArrayList<UnitBean> createRooms() {
        ArrayList<UnitBean> fakeList = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            fakeList.addAll(createRoomSingleType());
        }
        return fakeList;
    }

    /**
     * Twelve new room beans, one per room class, in the order below.
     */
    public static ArrayList<UnitBean> createRoomSingleType() {
        ArrayList<UnitBean> fakeList = new ArrayList<>();
        fakeList.add(new RoomBathroom());
        fakeList.add(new RoomBedroomBean());
        fakeList.add(new RoomDinningBean());
        fakeList.add(new RoomGarageBean());
        fakeList.add(new RoomKitchenBean());
        fakeList.add(new RoomLaundryBean());
        fakeList.add(new RoomLibraryBean());
        fakeList.add(new RoomLivingBean());
        fakeList.add(new RoomOfficeBean());
        fakeList.add(new RoomPoolBean());
        fakeList.add(new RoomStudioBean());
        fakeList.add(new RoomToiletBean());
        return fakeList;
    }

    /**
     * Seven rounds of the ten scene beans yield 70 entries, with Scene1 to Scene10 repeating in
     * sequence.
     */
    public static ArrayList<UnitBean> createScenes() {
        ArrayList<UnitBean> fakeList = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            fakeList.addAll(createScenesSingleType());
        }
        return fakeList;
    }

    /**
     * Ten new scene beans, ordered Scene1UnitBean through Scene10UnitBean.
     */
    public static ArrayList<UnitBean> createScenesSingleType() {
        ArrayList<UnitBean> fakeList = new ArrayList<>();
        fakeList.add(new Scene1UnitBean());
        fakeList.add(new Scene2UnitBean());
        fakeList.add(new Scene3UnitBean());
        fakeList.add(new Scene4UnitBean());
        fakeList.add(new Scene5UnitBean());
        fakeList.add(new Scene6UnitBean());
        fakeList.add(new Scene7UnitBean());
        fakeList.add(new Scene8UnitBean());
        fakeList.add(new Scene9UnitBean());
        fakeList.add(new Scene10UnitBean());
        return fakeList;
    }
}
