/*
 * Wraps a DeviceEntity with edit-screen state: a UUID kept as two long halves, power and backlight
 * flags, an upgrade-check flag and a sync counter, plus the presenter and view used by the list
 * UI. Both UUID halves start at Constants.INVALID_VALUE, which getUuid treats as unset.
 */
package com.galnorex.mesh.bean;

import android.view.View;

import com.calterex.csrmeshdemo2.Constants;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;
import com.galnorex.mesh.mvp.presenter.DeviceListPresenter;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;

import java.util.ArrayList;
import java.util.UUID;

public class DeviceEditUiBean {

    private DeviceEntity deviceEntity;
    private long uuidHigh = Constants.INVALID_VALUE;
    private long uuidLow = Constants.INVALID_VALUE;
    private boolean isbglightOn = false;
    private boolean ispowerOn = false;
    private boolean isCheckUpgrade = false;
    private int panguUnSyncCount = 0;

    //界面操作用到的变量
    public DeviceListPresenter presenter;
    public int dataIndex = 0;
    public View devicePresenterView = null;
    private ArrayList<LargeListItemUiBean> uidatas = new ArrayList<>();

    public DeviceEntity getDeviceEntity() {
        return deviceEntity;
    }

    public void setDeviceEntity(DeviceEntity deviceEntity) {
        this.deviceEntity = deviceEntity;
    }

    public void setUuidHigh(long uuidHigh) {
        this.uuidHigh = uuidHigh;
    }

    public void setUuidLow(long uuidLow) {
        this.uuidLow = uuidLow;
    }

    /**
     * Builds a UUID only when both halves differ from the sentinel; after setUuidHigh alone, for
     * example, the low half is still INVALID_VALUE and this returns null. A UUID with either half
     * equal to the sentinel also reads back as null.
     */
    public UUID getUuid() {
        return (uuidLow != Constants.INVALID_VALUE && uuidHigh != Constants.INVALID_VALUE) ? new UUID(uuidHigh, uuidLow) : null;
    }

    /**
     * A null argument is ignored, so the earlier halves stay in place rather than being reset.
     */
    public void setUuid(UUID uuid) {
        if (uuid != null) {
            this.uuidHigh = uuid.getMostSignificantBits();
            this.uuidLow = uuid.getLeastSignificantBits();
        }
    }

    public boolean isIsbglightOn() {
        return isbglightOn;
    }

    public void setIsbglightOn(boolean isbglightOn) {
        this.isbglightOn = isbglightOn;
    }

    public boolean isIspowerOn() {
        return ispowerOn;
    }

    public void setIspowerOn(boolean ispowerOn) {
        this.ispowerOn = ispowerOn;
    }

    public boolean isCheckUpgrade() {
        return isCheckUpgrade;
    }

    public void setCheckUpgrade(boolean checkUpgrade) {
        isCheckUpgrade = checkUpgrade;
    }

    public int getPanguUnSyncCount() {
        return panguUnSyncCount;
    }

    public void setPanguUnSyncCount(int panguUnSyncCount) {
        this.panguUnSyncCount = panguUnSyncCount;
    }

}
