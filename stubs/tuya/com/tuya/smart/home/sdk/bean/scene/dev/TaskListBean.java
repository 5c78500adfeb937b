/* Stand-in for the Tuya cloud SDK (com.tuya.*), which no registry serves: a plain in-memory cloud for this app. Not the SDK; only the members the app calls. */
package com.tuya.smart.home.sdk.bean.scene.dev;

import java.util.LinkedHashMap;
import java.util.Map;

public class TaskListBean {
    private String name;
    private long dpId;
    private String type;
    private Map<Object, String> tasks = new LinkedHashMap<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDpId() {
        return dpId;
    }

    public void setDpId(long dpId) {
        this.dpId = dpId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<Object, String> getTasks() {
        return tasks;
    }

    public void setTasks(Map<Object, String> tasks) {
        this.tasks = tasks;
    }

}
