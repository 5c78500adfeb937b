/*
 * Callback that receives a map from Integer keys to image Files, or two error code strings.
 */
package com.galnorex.mesh.managers.interfaces;

import java.io.File;
import java.util.Map;

public interface ImageDownloadListener {
    void onSuccess(Map<Integer, File> imageFileMap);

    void onFail(String errorCodeScreen, String initialErrorCode);
}
