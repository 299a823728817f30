/*
 * A task that, when the import service has a listener, casts that listener to the home activity
 * and rebinds the importer to its fragment. A listener of another type would make the cast throw.
 */
package com.ixlevik.service;

import android.net.Uri;

import app.capture.Evidence;

import com.ixlevik.activity.HomeActivity;

public class HomeRefreshWithSourceTask implements Runnable {

    public final EvidenceImporterService        service;

    public HomeRefreshWithSourceTask(EvidenceImporterService service, Evidence err, Uri importSource) {
        this.service      = service;
    }

    @Override
    public void run() {
        if(service.listener != null) {
            HomeActivity a = (HomeActivity) service.listener;
            a.bindImporterToFragment();

        }
    }
}
