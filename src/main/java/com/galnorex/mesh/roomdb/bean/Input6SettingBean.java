package com.galnorex.mesh.roomdb.bean;

import com.galnorex.mesh.bean.sync.sixinput.CSRRsibhBind;
import com.galnorex.mesh.managers.bean.device.sixinput.SixInputAutomationBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 主要功能描述---六键面板面板设置
 */
public class Input6SettingBean implements Serializable {
    /**
     * 完成
     */
    public boolean setUpComplete;
    /**
     * 按键设置key按键对应的设备地址terminal_id
     */
    public List<SixInputAutomationBean.Terminal> terminals = new ArrayList<>();
    /**
     * 按键联动设置
     */
    public List<SixInputAutomationBean> sixInputAutomationList = new ArrayList<>();
    /**
     * 点按设置
     */
    public List<CSRRsibhBind> binds = new ArrayList<>();

}
