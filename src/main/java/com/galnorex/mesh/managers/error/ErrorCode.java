/*
 * String error codes, each with text equal to its constant's name; compare them with equals,
 * because another String with the same text need not be the same object.
 */
package com.galnorex.mesh.managers.error;

public class ErrorCode {
    public static final String PARAMETER_NULL = "PARAMETER_NULL";
    public static final String PROGRESS = "PROGRESS";
    public static final String TIMEOUT = "TIMEOUT";
    public static final String CONFIG_FAIL = "CONFIG_FAIL";
    public static final String MESH_NAME_EXIST = "MESH_NAME_EXIST";
    public static final String MESH_PWD_EXIST = "MESH_PWD_EXIST";

    public static final String MULTI_VIEW_DISCONNECTED = "MULTI_VIEW_DISCONNECTED";
}
