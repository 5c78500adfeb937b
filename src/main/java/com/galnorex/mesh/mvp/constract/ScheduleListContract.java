/*
 * Drives a schedule list: Model returns ScheduleListBean rows, the View shows them along with a
 * delete dialog, and Presenter extends the adapter's listener so row events reach it.
 */
package com.galnorex.mesh.mvp.constract;

import com.galnorex.mesh.bean.schedule.ScheduleListBean;
import com.galnorex.mesh.ui.adapter.ScheduleListAdapter;

import java.util.ArrayList;

import me.yokeyword.fragmentation.ISupportFragment;

public interface ScheduleListContract {
    interface View {
        void showList(ArrayList<ScheduleListBean> datas);

        void mStartFragment(ISupportFragment iSupportFragment, String backName);

        void updateListUi();

        void hideLoading();

        void showLoading();

        /**
         * The dialog receives an int id for the row to delete, and Presenter.onDeleteClick takes
         * an id back.
         */
        void showDeleteDialog(int htid);

        void hideDeleteDialog();

    }


    interface Model {
        ArrayList<ScheduleListBean> getData();


    }

    interface Presenter extends ScheduleListAdapter.ShceduleListListener {


        void start();

        void onLeftClick();

        void onDestroy();

        void onDeleteClick(int ttid);
    }

}
