/*
 * Pairs a View and a Presenter, with no Model, for a UnitBean list with all-on and all-off
 * actions, and lunchActivity takes a raw Class.
 */
package com.galnorex.mesh.mvp.constract;

import com.galnorex.mesh.bean.UnitBean;

import java.util.ArrayList;

public interface DeviceAddToContract {
    interface View {


        void showDatas(ArrayList<UnitBean> datas);

        void showTitle(int title);

        void lunchActivity(Class launchClass);
    }


    interface Presenter {
        void start();

        void loadDatas();

        void leftClick();

        void disposable();

        void allOnClick();

        void allOffClick();
    }

}
