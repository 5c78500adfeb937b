// Stand-in for top.zibin.luban.OnCompressListener (Luban, not served).
package top.zibin.luban;

import java.io.File;

/** Callbacks of Luban's launch(), on the main thread, once per loaded image. */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
