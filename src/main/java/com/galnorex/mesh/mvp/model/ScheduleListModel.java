/*
 * Builds a new two-entry schedule list on every call, so callers may change it freely; both
 * entries share the same literal time text and differ only in name and in their boolean flag, true
 * then false.
 */
package com.galnorex.mesh.mvp.model;

import com.galnorex.mesh.bean.schedule.ScheduleListBean;
import com.galnorex.mesh.mvp.constract.ScheduleListContract;

import java.util.ArrayList;

public class ScheduleListModel implements ScheduleListContract.Model{
    @Override
    public ArrayList<ScheduleListBean> getData() {
        ArrayList<ScheduleListBean> datas=new ArrayList<>();
        datas.add(new ScheduleListBean("Schedule 1","time",true));
        datas.add(new ScheduleListBean("Schedule 2","time",false));
        return datas;
    }
}
