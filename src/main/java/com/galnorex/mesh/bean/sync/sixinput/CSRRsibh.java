/*
 * Groups a setup-complete flag with lists of signals, automations and binds, all serializable and
 * each list starting empty rather than null.
 */
package com.galnorex.mesh.bean.sync.sixinput;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CSRRsibh implements Serializable {
    public boolean setUpComplete;
    public List<CSRRsibhSignal> signals = new ArrayList<>();
    public List<CSRAutomation> automts = new ArrayList<>();
    public List<CSRRsibhBind> binds = new ArrayList<>();
}
