package upload;

import app.camera.ReportSubscriber;
import app.log.redaction.LogRedactor;
import app.util.FileUtils;

import com.ixlevik.sdk.network.model.LogUploadRequestParams;
import com.ixlevik.sdk.network.services.LogUploadClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * One log upload: the files are checked by the reporter's redactor, redacted copies of them zipped into the work folder
 * when asked, and sent through the log upload client.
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
        List<File> toSend = files;
        if (reporter != null && reporter.target instanceof LogRedactor) {
            LogRedactor redactor = (LogRedactor) reporter.target;
            toSend = new ArrayList<>();
            for (File file : files) {
                InputStream in = new FileInputStream(file);
                try {
                    redactor.redactStream(in);
                } finally {
                    in.close();
                }
                toSend.add(redactedCopy(redactor, file));
            }
        }
        try {
            if (!compress) {
                for (File file : toSend) {
                    send(file);
                }
                return new Result(files.size(), null);
            }
            File zip = FileUtils.compressFiles(toSend.toArray(new File[0]),
                    new File(workDir, "logs-" + System.currentTimeMillis() + ".zip").getAbsolutePath());
            try {
                send(zip);
            } finally {
                zip.delete();
            }
            return new Result(files.size(), zip);
        } finally {
            if (toSend != files) {
                for (File copy : toSend) {
                    copy.delete();
                }
            }
        }
    }

    /**
     * What is sent is a copy of the log, under the same name in the work folder's "redacted" folder, with every
     * redactor pair replaced on every line (matched ignoring case, as the redactor matches).
     */
    public File redactedCopy(LogRedactor redactor, File file) throws IOException {
        File dir = new File(workDir, "redacted");
        dir.mkdirs();
        File copy = new File(dir, file.getName());
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
             Writer writer = new OutputStreamWriter(new FileOutputStream(copy), StandardCharsets.UTF_8)) {
            for (String line; (line = reader.readLine()) != null; ) {
                for (LogRedactor.ReplacementPair pair : redactor.getRedactions()) {
                    line = Pattern.compile(Pattern.quote(pair.getValue()), Pattern.CASE_INSENSITIVE)
                            .matcher(line).replaceAll(Matcher.quoteReplacement(pair.getReplacement()));
                }
                writer.write(line);
                writer.write('\n');
            }
        }
        copy.setLastModified(file.lastModified());
        return copy;
    }

    public void send(File file) throws Exception {
        LogUploadRequestParams request = new LogUploadRequestParams.Builder(params).log(file).build();
        Response<ResponseBody> response = client.uploadLog(request).execute();
        client.checkResponse(response);
    }
}
