/*
 * Lists every device of the current user whose hardware name DeviceBlackList.isRemoteList accepts,
 * showing each device's name and icon in a single-column list. onViewCreated first sets the
 * toolbar titles and back arrow. initData then shows a loading indicator and queries the devices
 * on an IO thread. Back on the main thread it fills realShowBeans, builds the adapter and
 * dismisses the indicator. A row click records clickPosition and redraws the list; back navigation
 * only pops this screen.
 */
package com.galnorex.mesh.ui.fragments.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnorex.ble.R;
import com.galnorex.mesh.base.BaseImmersionFragment;
import com.galnorex.mesh.base.DefaultAdapter;
import com.galnorex.mesh.bean.GatewaySelectItemBean;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.ui.adapter.SelectTerminalAdapter;
import com.galnorex.mesh.utils.project.DeviceBlackList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加向导
 * 遥控列表
 */
public class SixInputRemotesSelectFragment extends BaseImmersionFragment {
    private TextView tvSelectTitle, tvTitle;
    private RecyclerView recyclerView;
    private SelectTerminalAdapter adapter;
    private int clickPosition;
    private ImageView ivLeft;
    private ImageView ivRight;
    private ArrayList<GatewaySelectItemBean> realShowBeans = new ArrayList<>();

    private DeviceEntity sixInputEntity;
    private int position;

    public SixInputRemotesSelectFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_six_input_remotes_select, container, false);
        initBySubAfterBindView(view.findViewById(R.id.toolbar));
        initFinds(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    private void initData() {
        showLoadingBase();
        // The rows come from the repository's list of devices: each matching device adds one row,
        // others add nothing, and no match leaves the list empty.
        Disposable disposable = DeviceRepository.getInstance().getAllByCurrentUser().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<DeviceEntity>>() {
            @Override
            public void accept(List<DeviceEntity> deviceEntities) throws Exception {
                for (DeviceEntity deviceEntity : deviceEntities) {
                    if (DeviceBlackList.isRemoteList(deviceEntity.getHardwareName())) {
                        GatewaySelectItemBean itemBean = new GatewaySelectItemBean();
                        itemBean.setTitle(deviceEntity.getName());
                        // The row drawable is the onResId of the UI map looked up for the device's
                        // icon value.
                        itemBean.setDrawableResId(DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon()).onResId);
                        realShowBeans.add(itemBean);
                    }
                }
                initAdapter();
                // The indicator is dismissed only after the adapter is set, so it covers both the
                // load and the list build.
                dismissLoadingBase();
            }
        });
        addDispose(disposable);
    }

    private void initAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SelectTerminalAdapter(realShowBeans);
        // Type 2 is set only here; the two terminal-select screens keep the adapter's default
        // type.
        adapter.setType(2);
        adapter.setOnItemClickListener(new DefaultAdapter.OnRecyclerViewItemClickListener<GatewaySelectItemBean>() {
            @Override
            public void onItemClick(View view, int viewType, GatewaySelectItemBean data, int position) {
                // Unlike the terminal screens, no row's select flag is changed here; only the
                // clicked position is stored before the redraw.
                clickPosition = position;
                adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void initView() {
        tvTitle.setText(R.string.connect_to_reomte);
        tvSelectTitle.setText(R.string.remote_list);
        // This title is upper-cased, while both terminal-select screens turn caps off.
        tvTitle.setAllCaps(true);
        ivLeft.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.GONE);
        ivLeft.setOnClickListener(v -> {
            pop();
        });

    }

    private void initFinds(View view) {
        tvTitle = view.findViewById(R.id.mainTitleTv);
        ivLeft = view.findViewById(R.id.leftIv);
        ivRight = view.findViewById(R.id.rightIv);
        recyclerView = view.findViewById(R.id.recyclerView);
        tvSelectTitle = view.findViewById(R.id.tvSelectTitle);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * Both values are stored straight into fields instead of a Bundle.
     */
    public static SixInputRemotesSelectFragment newInstance(DeviceEntity deviceEntity, int position) {
        SixInputRemotesSelectFragment newInstance = new SixInputRemotesSelectFragment();
        newInstance.sixInputEntity = deviceEntity;
        newInstance.position = position;
        return newInstance;
    }
}
