/*
 * Runs one of three tasks: a recording-timer tick for a CameraViewModel, a pass that fills in
 * missing file hashes for stored evidence for a CaptureApplication, or turning on the refresh
 * indicator of a CategoryListActivity. type and target are fixed together by each constructor, and
 * run() casts target by type, so the two must stay paired. The timer branch posts the view model's
 * timer task again one second later, so ticks continue only while the state stays Recording.
 */
package app.camera;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ixlevik.CaptureApplication;
import com.ixlevik.EvidenceManager;
import com.ixlevik.model.provider.EvidenceContract;
import com.ixlevik.sdk.activity.CategoryListActivity;
import com.ixlevik.sdk.model.ModelError;

import app.capture.Evidence;
import app.capture.EvidenceRepository;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * One Runnable type whose constructor picks both the target and the branch run() takes.
 */
public final class ActionRunnable implements Runnable {
  /**
   * 0 is the camera timer, 1 the evidence hash pass, 2 the category refresh; a mismatched target
   * makes run() throw ClassCastException.
   */
  public final int type;
  public final Object target;

  @Override
  public final void run() {
    switch (type) {
      case 0: {
        CameraViewModel viewModel = (CameraViewModel) target;
        Intrinsics.checkNotNullParameter(viewModel, "this$0");
        RecordingState state = viewModel.getStateMachine().getValue();
        // Any other state ends the ticking: no message is posted and nothing is rescheduled.
        if (state instanceof RecordingState.Recording) {
          long currentTime = System.currentTimeMillis();
          long startTimeMillis = ((RecordingState.Recording) state).getStartTimeMillis();
          String durationString;
          long durationMillis = currentTime - startTimeMillis;
          // Example: 3,725,000 ms gives hours 1, minutes 2, seconds 5 and the text 1:02:05; 65,000
          // ms has no hours and gives 01:05. Because of the modulo, hours wrap at 24.
          long hours = TimeUnit.MILLISECONDS.toHours(durationMillis) % 24;
          long minutes = TimeUnit.MILLISECONDS.toMinutes(durationMillis) % 60;
          long seconds = TimeUnit.MILLISECONDS.toSeconds(durationMillis) % 60;
          if (hours > 0) {
            StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
            durationString = String.format("%d:%02d:%02d", Arrays.copyOf(new Object[]{hours, minutes, seconds}, 3));
            Intrinsics.checkNotNullExpressionValue(durationString, "java.lang.String.format(format, *args)");
          } else {
            StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
            durationString = String.format("%02d:%02d", Arrays.copyOf(new Object[]{minutes, seconds}, 2));
            Intrinsics.checkNotNullExpressionValue(durationString, "java.lang.String.format(format, *args)");
          }
          CameraOutcome.Message message = new CameraOutcome.Message(durationString);
          viewModel.getStateSource().postValue(message);
          viewModel.getHandler().postDelayed(viewModel.getTimerTask(), 1000L);
        }
        return;
      }
      case 1: {
        CaptureApplication cap = (CaptureApplication) target;
        int unused = CaptureApplication.UNUSED_ZERO;

        cap.logger.debug("executorService::setFileHashes()");
        // doSetFileHashes
        CaptureApplication captureApplication = cap;
        EvidenceManager evidenceManager = captureApplication.networkClient;

        EvidenceContract.ImportStatus importStatus = EvidenceContract.ImportStatus.IMPORT_OR_SAVE_ERROR;

        Objects.requireNonNull(evidenceManager);
        List<ModelError> mErrors = new ArrayList();

        EvidenceRepository evidenceRepository = evidenceManager.repository;
        Cursor c = null;
        Evidence cEvidence = null;
        Objects.requireNonNull(evidenceRepository);
        ContentResolver contentResolver = evidenceRepository.contentResolver;
        Uri cUri = EvidenceContract.CONTENT_URI;
        // Selects rows with no hash or not yet READY; only _id is fetched, and each row is
        // reloaded as a full Evidence inside the loop.
        String wherePart = "file_hash is null OR ready_state != ?";
        String[] whereArgs = new String[]{"READY"};
        c = contentResolver.query(cUri, (new String[]{"_id"}), wherePart, whereArgs, null);
        if (c != null) {
          try {
            if (c.getCount() > 0) {
              while (c.moveToNext()) {
                boolean needSave = false;
                long contentId2 = c.getLong(0);
                cEvidence = evidenceRepository.getEvidence(contentId2, false) ;
                EvidenceContract.ImportStatus evidenceReadyState = cEvidence.readyState;
                // Records still marked SAVING or IMPORTING at this point are not hashed; they are
                // set to IMPORT_OR_SAVE_ERROR and saved.
                if (evidenceReadyState != EvidenceContract.ImportStatus.SAVING && evidenceReadyState != EvidenceContract.ImportStatus.IMPORTING) {
                  if (evidenceReadyState == EvidenceContract.ImportStatus.COMPUTING_HASH || TextUtils.isEmpty(cEvidence.fileHash)) {
                    File file = cEvidence.getFile();
                    EvidenceManager.log.debug("need to compute hash for {} evidence with id {} file name: {}", cEvidence.mediaType, cEvidence.contentId, cEvidence.filePath);
                    // A missing or unreadable file gets the error state instead of a hash; in both
                    // cases the record is saved.
                    if (file.exists() && file.canRead()) {
                      evidenceRepository.computeHash(cEvidence, file);
                    } else {
                      cEvidence.setReadyState(importStatus);
                    }
                    needSave = true;
                  }
                } else {
                  cEvidence.setReadyState(importStatus);
                  needSave = true;
                }
                if (needSave) {
                  try {
                    // A failure to save one record is collected in mErrors and the loop moves on
                    // to the next row.
                    evidenceRepository.cacheEvidence(cEvidence);
                  } catch (ModelError e) {
                    ((ArrayList)mErrors).add(e);
                  }
                }
              }
            }
          } catch (IOException | ModelError e) {
            // An IOException or ModelError escaping the loop ends the pass, leaving the remaining
            // rows unprocessed; the finally block still closes the cursor.
            EvidenceManager.log.error("Exception handling unready evidence", (Throwable)e);
          } finally {
            if (c != null) {
              c.close();
            }
          }
        }
        captureApplication.logger.debug("doSetFileHashes done");
        return;
      }
      case 2: {
        CategoryListActivity cl_this = (CategoryListActivity) target;
        int DEFAULT_VALUE = CategoryListActivity.DEFAULT_VALUE;
        cl_this.setRefreshing(true);
        return;
      }
    }
  }

  public ActionRunnable(CaptureApplication cap_this) {
    type = 1;
    target = cap_this;
  }

  public ActionRunnable(CategoryListActivity cl_this) {
    type = 2;
    target = cl_this;
  }

  public ActionRunnable(CameraViewModel this_) {
    type = 0;
    target = this_;
  }
}
