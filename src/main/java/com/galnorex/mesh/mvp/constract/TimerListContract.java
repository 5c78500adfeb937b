/*
 * Backs a timer list: Model returns TimerListBean rows, and the View shows them and refreshes
 * either one row or the whole list. Presenter extends the adapter listener, so it receives row
 * events.
 */
package com.galnorex.mesh.mvp.constract;

import com.galnorex.mesh.bean.timer.TimerListBean;
import com.galnorex.mesh.ui.adapter.TimerListAdapter;

import java.util.ArrayList;

import me.yokeyword.fragmentation.ISupportFragment;

public interface TimerListContract {
    interface View {
        void showList(ArrayList<TimerListBean> datas);

        void nofityItemchange(int position);

        void mStartFragment(ISupportFragment iSupportFragment, String backName);

        void notifyDataChange();

        void showProgressDialog();

        void hideProgressDialog();

        void popSelf();

    }


    interface Model {
        ArrayList<TimerListBean> getData();


    }

    interface Presenter extends TimerListAdapter.ShceduleListListener {

        void start();

        void onDestroy();

        void onSupportInvisible();

        /**
         * Deletion takes an int id, unlike the position-based nofityItemchange.
         */
        void onDeleteClick(int htid);
    }

}
