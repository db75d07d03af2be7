package me.jessyan.progressmanager.body;

/** Replacement for ProgressManager's progress record (not served): one per request, updated as its body is written. */
public class ProgressInfo {
    private final long id;
    private final long contentLength;
    private volatile long currentBytes;

    public ProgressInfo(long id, long contentLength) {
        this.id = id;
        this.contentLength = contentLength;
    }

    public void setCurrentBytes(long currentBytes) {
        this.currentBytes = currentBytes;
    }

    public long getId() {
        return id;
    }

    public int getPercent() {
        return contentLength <= 0 ? 0 : (int) (currentBytes * 100 / contentLength);
    }

    public boolean isFinish() {
        return contentLength > 0 && currentBytes >= contentLength;
    }
}
