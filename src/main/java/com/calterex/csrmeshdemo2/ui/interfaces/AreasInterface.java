/*
 * Callbacks for area screens: open an area's control or detail view, report selected device ids,
 * count devices and toggle an empty view.
 */
package com.calterex.csrmeshdemo2.ui.interfaces;

import java.util.List;

public interface AreasInterface {
    void goToAreasControl(int areaId);

    void goToAreasActivity(int areaId);

    void onDevicesSelectedChanged(List<Integer> devicesId);

    int getNumberDevicesInArea(int areaId);

    void showEmptyView(boolean shouldShow);
}
