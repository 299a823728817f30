/*
 * Runs when an import finishes. If the service has a listener, it rebinds the home activity's
 * importer and, when items were imported, shows a count toast and opens bulk edit for their ids.
 * With or without a listener, it then stops the service for this start id and resets the import
 * counters and state.
 */
package com.ixlevik.service;

import android.widget.Toast;

import com.ixlevik.R;
import com.ixlevik.activity.HomeActivity;

import kotlin.collections.CollectionsKt;

public class ImportCompleteTask implements Runnable {

    public final EvidenceImporterService service;
    public final int         startId;

    public ImportCompleteTask(EvidenceImporterService s, int startId) {
        this.service = s;
        this.startId = startId;
    }

    @Override
    public void run() {
        if(service.listener != null) {
            // The ids are copied before importedIds is cleared further down.
            long[]       ids = CollectionsKt.toLongArray(service.importedIds);
            HomeActivity a;

            a = (HomeActivity) service.listener;
            a.bindImporterToFragment();

            if(ids.length > 0) {
                Toast.makeText(a, a.getResources().getQuantityString(R.plurals.alert_import_n_success,
                        ids.length, ids.length), Toast.LENGTH_LONG).show();
                a.launchBulkEdit(ids);
            }
        }

        service.log.debug("Calling stopSelf, startId: {}", startId);
        // stopSelf with a start id stops the service only if no later start request has arrived.
        service.stopSelf(startId);
        service.importedIds.clear();
        service.importState = 1;
        service.totalSize = 0L;
        service.bytesRead = 0L;
        service.progress = 0;
        service.totalFiles = 0;
        service.processedFiles = 0;
    }
}
