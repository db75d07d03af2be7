package me.jessyan.progressmanager;

import me.jessyan.progressmanager.body.ProgressInfo;

/** Replacement for ProgressManager's listener (not served); called on the main thread. */
public interface ProgressListener {
    void onProgress(ProgressInfo progressInfo);

    void onError(long id, Exception e);
}
