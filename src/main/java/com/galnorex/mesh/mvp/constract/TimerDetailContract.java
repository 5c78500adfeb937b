/*
 * Runs a timer detail screen: the Presenter receives a TimerEntity through setTid and drives a
 * countdown through View.setCount. It also extends CountdownTv.Listener, so the countdown widget
 * can report to it.
 */
package com.galnorex.mesh.mvp.constract;

import com.galnorex.mesh.roomdb.entitys.TimerEntity;
import com.galnorex.mesh.view.CountdownTv;

import me.yokeyword.fragmentation.ISupportFragment;

public interface TimerDetailContract {
    interface View {
        void setCount(long startTime, int status, boolean isReverse, String time, String formatEndTime);

        void showBtn(int btnRes);

        void showProgressDialog();

        void hideProgressDialog();

        void mStartFragment(ISupportFragment iSupportFragment, String backName);

        void popSelf();

        void rightClickAble(boolean clickable);
    }


    interface Presenter extends CountdownTv.Listener {
        void start();

        void onRightClick();

        void onBtnClick();

        void onDestroy();

        void setTid(TimerEntity tid);

    }

}
