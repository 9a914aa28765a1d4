package ir.ralletro.download;

/**
 * Told by CallbackRegistry of download events: 0 queued, 1 progress, 2 failed, 3 stopped,
 * 4 finished.
 */
public interface DownloadListener {

    /**
     * id is one of the event codes above. A download's status 5 arrives here as 4.
     */
    public void onDataChanged(int id, Object data);
}
