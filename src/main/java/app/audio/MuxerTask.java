package app.audio;

import android.annotation.SuppressLint;

import java.io.IOException;

// Muxing process that's started when the AudioWriter is started
class MuxerTask implements Runnable {
    private final AudioWriter writer;

    MuxerTask(AudioWriter writer) {
        this.writer = writer;
    }

    /**
     * drain returns only after end of stream, so the finish listener is read after all samples
     * are written. A failed muxer setup returns without draining.
     */
    @SuppressLint("NewApi")
    @Override
    public void run() {
        Thread.currentThread().setName("AudioWriterThread");
        try {
            writer.prepareMuxer();
        } catch (IOException e) {
            writer.errorListener.onError("Error preparing muxer", e);
            try {
                writer.encoder.release();
            } catch (Exception releaseError) {
                writer.errorListener.onError("Error releasing encoder", releaseError);
            }
            return;
        }
        try {
            AudioWriter.drain(writer);
        } catch (Exception e) {
            writer.errorListener.onError("Error draining from encoder", e);
        }

        try {
            writer.logger.debug("While broken, done draining encoder into muxer. Stopping and releasing muxer.");
            // MediaMuxer.stop throws if start was never called, which happens when no output
            // format arrived.
            if (writer.muxerStarted)
                writer.muxer.stop();

            writer.muxer.release();
            // The encoder is released only after draining has ended.
            writer.encoder.release();

            if (writer.finishListener != null)
                writer.finishListener.onWriteComplete();

        } catch (Exception e) {
            writer.errorListener.onError("Error finishing", e);
        }
    }
}
