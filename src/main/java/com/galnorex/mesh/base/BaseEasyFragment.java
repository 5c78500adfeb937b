/*
 * Inflates a subclass-supplied layout that contains a toolbar and hands the toolbar view to the
 * subclass right after inflation. Once the view exists, it fills the shared title bar (left icon,
 * main title, right text) from overridable hooks. Subclasses must supply the layout id and the
 * title string resource; the other hooks have defaults.
 */
package com.galnorex.mesh.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnorex.ble.R;

/**
 * 简化的Fragment，根据需求，创建基础方法。
 */
public abstract class BaseEasyFragment extends BaseImmersionFragment {
    protected final String TAG =this.getClass().getSimpleName() + "日志";
    View inflaterView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain views with the ids toolbar, leftIv, mainTitleTv and rightTv,
        // because baseInitTitle looks each one up and uses it directly.
        inflaterView = inflater.inflate(getViewWithIdToolbar(), container, false);
        // The toolbar is passed on here, before onViewCreated fills in the title views.
        initBySubAfterBindView(inflaterView.findViewById(R.id.toolbar));
        return inflaterView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        baseInitTitle();

    }

    private void baseInitTitle() {
        ImageView iV = inflaterView.findViewById(R.id.leftIv);
        iV.setVisibility(getLeftVisibility());
        iV.setImageResource(getLeftIvResource());
        TextView mainTitleTv = inflaterView.findViewById(R.id.mainTitleTv);
        mainTitleTv.setText(getTitleTvResource());
        mainTitleTv.setAllCaps(isMainTitleAllCap());

        TextView tv = inflaterView.findViewById(R.id.rightTv);
        // A zero id means no text is set here, so rightTv keeps whatever text the layout gives it.
        if (getRightTvResource() != 0) {
            tv.setText(getRightTvResource());
        }
    }

    /**
     * 主标题，默认全部大写。
     */
    protected boolean isMainTitleAllCap() {
        return true;
    }

    /**
     * 标题：
     */
    protected abstract int getTitleTvResource();

    /**
     * 返回图标的默认资源，默认为返回图标
     */
    protected int getLeftIvResource() {
        return R.drawable.galnorex_navigation_back;
    }

    /**
     * 右边按键文字控件，默认不显示TextView。
     */
    protected int getRightTvResource() {
        return 0;
    }

    /**
     * 返回图标是否显示，默认显示。
     */
    protected int getLeftVisibility() {
        return View.VISIBLE;
    }

    /**
     * 获取含有Toolbar布局文件的id。
     */
    protected abstract int getViewWithIdToolbar();
}
