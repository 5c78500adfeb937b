/*
 * Carries an Android version name with its integer version code.
 */
package com.galnorex.mesh.bean.respose;

public class AppVersionResponse {

    public String androidVersionName;

    public int androidVersionCode;
}
