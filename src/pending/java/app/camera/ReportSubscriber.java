package app.camera;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.lifecycle.Observer;

import com.ixlevik.sdk.license.LicenseDatabase;
import com.ixlevik.sdk.license.OSSLicenseListActivity;
import com.google.android.exoplayer2.Format;

import java.io.File;
import java.util.List;

import app.camera.binding.CameraViewBinding;
import app.log.redaction.LogRedactor;
import codec.CodecInfo;
import codec.CodecSelector;
import eventstore.EventStore;
import logfilter.LogFilter;
import reports.ReportUploader;
import reports.SessionReport;
import storage.ReportFileStore;
import storage.SessionFileFilter;
import tasks.Continuation;
import tasks.Task;

/**
 * There is no kind field. Each method casts target to its own type, so a method works only on an
 * instance built with the matching constructor.
 */
public final class ReportSubscriber implements Observer, LogFilter.Callback, LicenseDatabase.LicenseListCallback, EventStore.DatabaseFunction, CodecSelector.ScoreProvider, Continuation {
    public final Object target;

    public ReportSubscriber(OSSLicenseListActivity oSSLicenseListActivity) {
        this.target = oSSLicenseListActivity;
    }

    @Override // codec.CodecSelector.ScoreProvider
    public final int matchFormat(Object obj) {
        Format format = (Format) this.target;
        CodecInfo codecInfo = (CodecInfo) obj;
        int score = -1;
        try {
            score = codecInfo.isFormatSupported(format) ? 1 : 0;
        } catch (CodecSelector.DecoderQueryException e) {
        }
        return score;
    }

    @Override // eventstore.EventStore.DatabaseFunction
    public final Object apply(Object obj) {
        String statement = (String) this.target;
        SQLiteDatabase database = (SQLiteDatabase) obj;
        database.compileStatement(statement).execute();
        database.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
        return null;
    }

    @Override // tasks.Continuation
    public Object deleteSentReports(Task task) {
        ReportUploader uploader = (ReportUploader) this.target;
        if (task.isSuccessful()) {
            SessionReport report = (SessionReport) task.getResult();
            report.getSessionId();
            Log.isLoggable("FirebaseCrashlytics", 3);
            ReportFileStore fileStore = uploader.fileStore;
            String sessionId = report.getSessionId();
            SessionFileFilter filter = new SessionFileFilter(sessionId);
            for (File file : (List<File>) ReportFileStore.combine(ReportFileStore.listFiles(fileStore.reportsDir, filter), ReportFileStore.listFiles(fileStore.priorityReportsDir, filter), ReportFileStore.listFiles(fileStore.nativeReportsDir, filter))) {
                file.delete();
            }
            return Boolean.TRUE;
        }
        Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", task.getException());
        return Boolean.FALSE;
    }

    @Override // androidx.lifecycle.Observer
    public void onChanged(Object obj) {
        BaseCameraFragment baseCameraFragment = (BaseCameraFragment) this.target;
        Integer num = (Integer) obj;
        CameraViewBinding cameraViewBinding = baseCameraFragment.binding;
        if (cameraViewBinding != null) {
            ((AppCompatSeekBar) cameraViewBinding.zoomSeekBar).setProgress(num.intValue());
        }
    }

    public ReportSubscriber(Format format) {
        this.target = format;
    }

    public ReportSubscriber(ReportUploader uploader) {
        this.target = uploader;
    }

    public ReportSubscriber(LogRedactor logRedactor) {
        this.target = logRedactor;
    }

    public ReportSubscriber(BaseCameraFragment baseCameraFragment) {
        this.target = baseCameraFragment;
    }
}
