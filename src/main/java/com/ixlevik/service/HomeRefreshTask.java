/*
 * A task that, when the import service still has a listener, casts that listener to the home
 * activity and rebinds the importer to its fragment.
 */
package com.ixlevik.service;

import android.net.Uri;

import com.ixlevik.activity.HomeActivity;

public class HomeRefreshTask implements Runnable {

    public final EvidenceImporterService     service;

    public HomeRefreshTask(EvidenceImporterService s, Uri importedUri) {
        this.service = s;
    }

    @Override
    public void run() {
        if(service.listener != null) {
            HomeActivity a = (HomeActivity) service.listener;
            a.bindImporterToFragment();
        }
    }
}
