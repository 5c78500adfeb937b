/*
 * Builds a new two-entry timer list on each call; both entries share one literal time string,
 * passed as written, and differ only in name and in their boolean flag, true then false.
 */
package com.galnorex.mesh.mvp.model;

import com.galnorex.mesh.bean.timer.TimerListBean;
import com.galnorex.mesh.mvp.constract.TimerListContract;

import java.util.ArrayList;

public class TimerListModel implements TimerListContract.Model{
    @Override
    public ArrayList<TimerListBean> getData() {
        ArrayList<TimerListBean> datas=new ArrayList<>();
        datas.add(new TimerListBean("wake up","00:30;00",true));
        datas.add(new TimerListBean("party","00:30;00",false));
        return datas;
    }
}
