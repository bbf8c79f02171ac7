/*
 * Responds to the download-notification click broadcast. On each receipt it queries the
 * DownloadManager for the single download id given to the constructor and reads that download's
 * status from the first matching row. Only after that does it read the clicked ids from the
 * intent. The manager and id are fixed at construction, while the context and cursor are replaced
 * on every broadcast.
 */
package com.zenbenor.ofsugarcane.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

public class ClickReceiver extends BroadcastReceiver {
    private DownloadManager mManager;
    /**
     * Id of the download that initDownLoadUri looks up; it is set only in the constructor.
     */
    private long mReference;
    private Context mContext;
    private Cursor mCursor;

    public ClickReceiver(long reference, DownloadManager manager) {
        mReference = reference;
        mManager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        // The query runs before the intent's ids are read, so it uses the stored id, not the
        // clicked ones.
        initDownLoadUri();
        long[] references = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
        for (long reference : references) {

        }
    }

    private void initDownLoadUri() {
        DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
        myDownloadQuery.setFilterById(mReference);
        mCursor = mManager.query(myDownloadQuery);
        // moveToFirst returns false when no row matches the id, so the column reads are skipped
        // and only the close below runs.
        if (mCursor.moveToFirst()) {
            int filenameIndex = mCursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
            int fileUriIdx = mCursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);

            int status = mCursor.getInt(mCursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_SUCCESSFUL:

                    break;
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                case DownloadManager.STATUS_FAILED:
                default:
                    break;
            }
        }
        // Reached on both branches; a new cursor is opened on every receipt.
        mCursor.close();
    }
}
