package app.camera;

import androidx.lifecycle.Observer;

import com.tellevel.mobile.auth.login.EnterAgencyActivity;
import com.tellevel.mobile.sdk.ui_components.CaptureButton;
import com.otaliastudios.cameraview.CameraView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import analytics.AnalyticsProxy;
import app.camera.binding.CameraControlsBinding;
import app.camera.binding.CameraViewBinding;
import cameracontrols.Facing;
import encoders.DataEncoder;
import encoders.EncodingException;
import events.EventHandler;
import events.EventSource;
import events.PendingEventSource;
import jsonencoders.JsonDataEncoder;
import listeners.FlagSet;
import listeners.ListenerSet;
import logging.TransportLog;
import models.BatchRequest;
import models.ResponseBody;
import models.ResponseBodyValue;
import player.Player;
import transport.TransportBackend;

/**
 * One dispatcher type serves several owners. The constructor fixes kind and target, and each
 * callback casts target to the type that its kind implies.
 */
public final class ListenerDispatcher implements Observer, ListenerSet.IterationCallback, EventSource {
    public final int kind;
    public final Object target;

    public ListenerDispatcher(BaseCameraFragment fragment) {
        this.kind = 0;
        this.target = fragment;
    }

    public ListenerDispatcher(CameraViewFragment cameraViewFragment) {
        this.kind = 1;
        this.target = cameraViewFragment;
    }

    public ListenerDispatcher(EnterAgencyActivity enterAgencyActivity) {
        this.kind = 2;
        this.target = enterAgencyActivity;
    }

    public ListenerDispatcher(TransportBackend backend) {
        this.kind = 3;
        this.target = backend;
    }

    public ListenerDispatcher(Player player) {
        this.kind = 4;
        this.target = player;
    }

    public ListenerDispatcher(AnalyticsProxy proxy) {
        this.kind = 5;
        this.target = proxy;
    }

    /**
     * Handles only kinds 0 and 1 explicitly. Every other kind falls to the default branch, so as
     * an Observer this works only for an EnterAgencyActivity target; other targets throw
     * ClassCastException.
     */
    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                BaseCameraFragment baseCameraFragment = (BaseCameraFragment) this.target;
                Boolean bool = (Boolean) obj;
                CameraViewBinding cameraViewBinding = baseCameraFragment.binding;
                // The binding is null while no view exists, so a value arriving then is dropped.
                if (cameraViewBinding != null) {
                    CaptureButton captureButton = ((CameraControlsBinding) cameraViewBinding.controls).captureButton;
                    captureButton.setSelected(bool.booleanValue());
                    return;
                }
                return;
            case 1:
                CameraViewFragment cameraViewFragment = (CameraViewFragment) this.target;
                Boolean bool2 = (Boolean) obj;
                cameraViewFragment.log.info("flip camera signal observed, useFront: " + bool2);
                CameraView cameraView = cameraViewFragment.cameraView;
                // The facing is read back from the view instead of derived from the flag, so the
                // view model records what the camera actually uses.
                if (cameraView != null) {
                    cameraView.setFacing(bool2.booleanValue() ? Facing.FRONT : Facing.BACK);
                    CameraPreviewViewModel viewModel = cameraViewFragment.getViewModel();
                    Facing facing = cameraView.getFacing();
                    viewModel.setFacing(facing);
                    return;
                }
                return;
            default:
                ((EnterAgencyActivity) this.target).showError((String) obj);
                return;
        }
    }

    @Override // events.EventSource
    public void onEventAdded(EventHandler handler) {
        AnalyticsProxy proxy = (AnalyticsProxy) this.target;
        // Holding the proxy's monitor keeps the pending check and the forward to the current
        // source together as one step.
        synchronized (proxy) {
            // While the real source is not available yet, remember the handler so it can be attached later
            if (proxy.source instanceof PendingEventSource) {
                proxy.pendingHandlers.add(handler);
            }
            proxy.source.onEventAdded(handler);
        }
    }

    /**
     * Target must be a Player. A new Events wrapper is built over the flags for every listener
     * visited.
     */
    @Override // listeners.ListenerSet.IterationCallback
    public void respond(Object obj, FlagSet flags) {
        Player.Events events = new Player.Events(flags);
        ((Player.EventListener) obj).onEvents((Player) this.target, events);
    }

    /**
     * Target must be a TransportBackend and obj a TransportBackend.Request. Connection and
     * encoding failures come back as synthetic 500 and 400 responses, while an IOException from
     * reading the status or body propagates.
     */
    public Object sendUploadRequest(Object obj) throws IOException {
        TransportBackend backend = (TransportBackend) this.target;
        TransportBackend.Request request = (TransportBackend.Request) obj;
        TransportLog.debug("CctTransportBackend", "Making request to: %s", request.url);
        HttpURLConnection httpURLConnection = (HttpURLConnection) request.url.openConnection();
        // Connect timeout is fixed at 30 s. The read timeout comes from the backend.
        httpURLConnection.setConnectTimeout(30000);
        httpURLConnection.setReadTimeout(backend.readTimeout);
        httpURLConnection.setDoOutput(true);
        // Redirects are not followed here. A 301, 302 or 307 is handed back with its Location so
        // the caller decides whether to resend.
        httpURLConnection.setInstanceFollowRedirects(false);
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.0.0"));
        // The body is gzip-compressed JSON, and these headers must match what the stream below
        // writes.
        httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
        httpURLConnection.setRequestProperty("Content-Type", "application/json");
        httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
        String apiKey = request.apiKey;
        if (apiKey != null) {
            httpURLConnection.setRequestProperty("X-Goog-Api-Key", apiKey);
        }
        // Closing the gzip stream at the end of this block writes the gzip trailer before the
        // status code is read below.
        try (OutputStream outputStream = httpURLConnection.getOutputStream();
             OutputStream gzipStream = new GZIPOutputStream(outputStream)) {
            DataEncoder encoder = backend.encoder;
            BatchRequest body = request.body;
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(gzipStream));
            ((JsonDataEncoder) encoder).encode(body, bufferedWriter);
        } catch (ConnectException | UnknownHostException e) {
            TransportLog.error("CctTransportBackend", "Couldn't open connection, returning with 500", e);
            return new TransportBackend.Response(500, null, 0L);
        } catch (EncodingException | IOException e) {
            TransportLog.error("CctTransportBackend", "Couldn't encode request, returning with 400", e);
            return new TransportBackend.Response(400, null, 0L);
        }
        int responseCode = httpURLConnection.getResponseCode();
        TransportLog.info("CctTransportBackend", "Status Code: " + responseCode);
        TransportLog.info("CctTransportBackend", "Content-Type: " + httpURLConnection.getHeaderField("Content-Type"));
        TransportLog.info("CctTransportBackend", "Content-Encoding: " + httpURLConnection.getHeaderField("Content-Encoding"));
        // A redirect response carries the parsed Location URL and a next-request delay of 0.
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            return new TransportBackend.Response(responseCode, new URL(httpURLConnection.getHeaderField("Location")), 0L);
        } else if (responseCode != 200) {
            return new TransportBackend.Response(responseCode, null, 0L);
        }
        // The body is decompressed only when the server's Content-Encoding is exactly "gzip".
        try (InputStream inputStream = httpURLConnection.getInputStream();
             InputStream responseStream = "gzip".equals(httpURLConnection.getHeaderField("Content-Encoding"))
                     ? new GZIPInputStream(inputStream) : inputStream) {
            // Only nextRequestMillis is taken from the response JSON.
            long nextRequestMillis = ((ResponseBodyValue) ResponseBody.fromJson(
                    new BufferedReader(new InputStreamReader(responseStream)))).nextRequestMillis;
            return new TransportBackend.Response(responseCode, null, nextRequestMillis);
        }
    }
}
