/*
 * Groups a multi-screen control panel's device, code and name with a list of bound pages. Each
 * AddBindPageSet builds four KeyConfig entries, one per key, in its constructor. bindPageSets
 * itself starts empty and is filled by callers.
 */
package com.galnorex.mesh.bean.bootompop;

import com.galnorex.mesh.roomdb.entitys.DeviceEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 带多屏的控制面板的组合对象。
 */
public class MultiviewControlUiBean extends CommonBottomUiBean {

    public DeviceEntity deviceEntity;
    public int multiviewCode;
    public String multiviewName;
    public int imageResOn;

    public List<AddBindPageSet> bindPageSets = new ArrayList<>();

    public String pageTotleNum;

    /**
     * Binding details for one key on one page.
     */
    public static class KeyConfig {
        public int imgIndex;
        public int bindHole;
        public int bindType;
        public int rc_index;
        public String pageName;
        public int bindModelIconRes = 0;
        public String bindModelName = "";
        public boolean isNeedReset = false;
        public boolean isBind = false;
        public int currentPage;
        public int rcIndex;
        public int dst_address;
        public int sendDstAddress;
    }

    public static class AddBindPageSet {
        public String pageName;
        public String pageNum;

        public List<KeyConfig> keyConfigs = new ArrayList<>();

        public AddBindPageSet() {
            // Fixed at four keys per page, so indexing keyConfigs beyond 3 throws.
            for (int i = 0; i < 4; i++) {
                keyConfigs.add(new KeyConfig());
            }
        }
    }

}
