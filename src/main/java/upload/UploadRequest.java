/*
 * Uploads a list of log files as a Callable and returns how many files it was given and, when
 * compressing, the zip that was sent. If the reporter's target is a LogRedactor, each file is
 * first read through redactStream. Then either each file is uploaded on its own through send, or
 * all files are zipped into one file in workDir, which is sent once and then deleted. Any failure
 * leaves call as an exception.
 */
package upload;

import app.camera.ReportSubscriber;
import app.log.redaction.LogRedactor;
import app.util.FileUtils;

import com.ixlevik.sdk.network.model.LogUploadRequestParams;
import com.ixlevik.sdk.network.services.LogUploadClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * One log upload: the reporter's redactor reads each file and warns of each line it would redact; the files are sent
 * through the log upload client, zipped into the work folder when asked.
 */
public class UploadRequest implements Callable<UploadRequest.Result> {
    public static class Result {
        public final int fileCount;
        public final File sent;

        public Result(int fileCount, File sent) {
            this.fileCount = fileCount;
            this.sent = sent;
        }
    }

    public final LogUploadClient client;
    public final LogUploadRequestParams params;
    public final List<File> files;
    public final boolean compress;
    public final File workDir;
    public final ReportSubscriber reporter;

    public UploadRequest(LogUploadClient client, LogUploadRequestParams params, List<File> files,
                         boolean compress, File workDir, ReportSubscriber reporter) {
        this.client = client;
        this.params = params;
        this.files = files;
        this.compress = compress;
        this.workDir = workDir;
        this.reporter = reporter;
    }

    @Override
    public Result call() throws Exception {
        if (reporter != null && reporter.target instanceof LogRedactor) {
            for (File file : files) {
                InputStream in = new FileInputStream(file);
                // The finally closes the stream even when redactStream throws, and that exception
                // ends call before anything is sent.
                try {
                    ((LogRedactor) reporter.target).redactStream(in);
                } finally {
                    in.close();
                }
            }
        }
        // Files go out one by one in list order; a failure stops the loop and leaves the earlier
        // files already uploaded.
        if (!compress) {
            for (File file : files) {
                send(file);
            }
            return new Result(files.size(), null);
        }
        File zip = FileUtils.compressFiles(files.toArray(new File[0]),
                new File(workDir, "logs-" + System.currentTimeMillis() + ".zip").getAbsolutePath());
        try {
            send(zip);
        } finally {
            // Deleted whether or not the upload succeeded, so the returned Result names a path
            // that is already gone.
            zip.delete();
        }
        return new Result(files.size(), zip);
    }

    public void send(File file) throws Exception {
        LogUploadRequestParams request = new LogUploadRequestParams.Builder(params).log(file).build();
        // Retrofit's execute() runs the request on the calling thread, so call blocks until each
        // answer arrives.
        Response<ResponseBody> response = client.uploadLog(request).execute();
        client.checkResponse(response);
    }
}
