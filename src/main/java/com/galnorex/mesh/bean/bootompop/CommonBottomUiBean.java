/*
 * Base holder whose only field, modelId, is inherited by each bottom panel bean here.
 */
package com.galnorex.mesh.bean.bootompop;

public class CommonBottomUiBean {

    public int modelId;

}
