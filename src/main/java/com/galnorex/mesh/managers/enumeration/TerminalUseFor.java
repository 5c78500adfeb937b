/*
 * Terminal purpose codes checked by lint: signal is 1 and remote is 2, with no 0.
 */
package com.galnorex.mesh.managers.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({TerminalUseFor.signal, TerminalUseFor.remote})
@Retention(RetentionPolicy.SOURCE)
public @interface TerminalUseFor {
    int signal = 1, remote = 2;
}
