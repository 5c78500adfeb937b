/*
 * Lazily created singleton that gathers TYResult objects into one shared list. receive appends to
 * that list while holding its lock, so callers on different threads can add results.
 */
package com.galnorex.mesh.managers.parse;

import com.calterex.csrmeshdemo2.events.TYResult;

import java.util.ArrayList;
import java.util.List;

public class AllDpsMapProcessManager {
    private static AllDpsMapProcessManager instance;
    private List<TYResult> results = new ArrayList<>();

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static AllDpsMapProcessManager getInstance() {
        if (instance == null) instance = new AllDpsMapProcessManager();
        return instance;
    }

    public void receive(TYResult tyResult) {
        synchronized (results) {
            results.add(tyResult);
        }
    }

    private void AllDpsMapProcessManager() {

    }

    public void onlyProcessLastMap() {

    }

    public void parse() {

    }
}
