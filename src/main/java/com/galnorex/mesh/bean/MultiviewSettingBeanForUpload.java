/*
 * Carries only the linked page names, as an empty list until it is filled.
 */
package com.galnorex.mesh.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MultiviewSettingBeanForUpload implements Serializable {
    public List<String> linkPageNames = new ArrayList<>();
}
