/*
 * onProgress passes log strings; onResult gives the total, pass and fail counts as longs.
 */
package com.galnorex.mesh.managers.interfaces;

public interface TestCaseProgressListener {
    void onResult(long totalCount, long passCount, long failCount);

    void onProgress(String log);
}
