/*
 * Supplies the four unit lists that the summary contract asks for (devices, groups, rooms and
 * scenes) by handing each getter straight to its matching FakeBeanCreateUtils factory method; the
 * model keeps no state and caches nothing between calls.
 */
package com.galnorex.mesh.mvp.model;

import com.galnorex.mesh.bean.UnitBean;
import com.galnorex.mesh.mvp.constract.AllModuleTypeSummaryContract;
import com.galnorex.mesh.utils.project.FakeBeanCreateUtils;

import java.util.ArrayList;

public class AllModuleTypeSummaryModel implements AllModuleTypeSummaryContract.Model{
    @Override
    public ArrayList<UnitBean> getDevice() {
        return FakeBeanCreateUtils.createDevices();
    }

    @Override
    public ArrayList<UnitBean> getGroup() {
        return FakeBeanCreateUtils.createGroups();
    }

    @Override
    public ArrayList<UnitBean> getRoom() {
        return FakeBeanCreateUtils.createRooms();
    }

    @Override
    public ArrayList<UnitBean> getScene() {
        return FakeBeanCreateUtils.createScenes();
    }
}
