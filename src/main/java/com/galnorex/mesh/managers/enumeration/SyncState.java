/*
 * Enum of four states: a null home id and three query or subordination failures.
 */
package com.galnorex.mesh.managers.enumeration;

public enum SyncState {
    StateHomeIdNull,
    StateQueryHomeFail,
    StateQuerySceneFail,
    StateSubordinationFail
}
