/*
 * Downloads one URL with HttpURLConnection into a ".part" file beside the target, resuming with a
 * Range header when that file already exists, and renames it to the target once complete. Progress
 * goes to the listener as DownloadManager status codes; a false return makes run stop quietly and
 * leaves the partial file in place. Thread interruption also stops it without a report, while any
 * other exception reports failure with zero bytes.
 */
package com.mivorio.dev540689.app524253.Helper;

import android.app.DownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class DirectAudioDownloader implements Runnable {
    interface ProgressListener {
        boolean onProgress(int status, long downloaded, long total);
        // Return false when the caller intentionally no longer owns this download.
    }

    private final String sourceUrl;
    private final File output;
    private final ProgressListener listener;

    DirectAudioDownloader(String sourceUrl, File output, ProgressListener listener) {
        this.sourceUrl = sourceUrl;
        this.output = output;
        this.listener = listener;
    }

    @Override
    public void run() {
        File partial = new File(output.getPath() + ".part");
        // The length of an existing partial file is the offset to resume from.
        long startByte = partial.isFile() ? partial.length() : 0L;
        HttpURLConnection connection = null;
        try {
            connection = connect(startByte);
            int code = connection.getResponseCode();
            // Any reply other than 206 to a Range request is treated as not resumable: the partial
            // file is deleted rather than appended to, and the download restarts from byte 0.
            if (startByte > 0L && code != HttpURLConnection.HTTP_PARTIAL) {
                connection.disconnect();
                if (!partial.delete()) throw new IllegalStateException("Cannot restart partial download");
                startByte = 0L;
                // Retry the complete resource after the server ignored the Range request.
                connection = connect(0L);
                code = connection.getResponseCode();
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IllegalStateException("HTTP " + code);
            }

            long contentLength = -1L;
            String contentLengthHeader = connection.getHeaderField("Content-Length");
            if (contentLengthHeader != null) {
                try {
                    contentLength = Long.parseLong(contentLengthHeader);
                } catch (NumberFormatException ignored) {
                }
            }
            // Adds the bytes already on disk to the remaining length, for example 40,000 on disk
            // and 60,000 remaining gives 100,000; a missing, unparsable or zero length gives -1.
            long total = contentLength > 0L ? startByte + contentLength : -1L;
            if (!listener.onProgress(DownloadManager.STATUS_RUNNING, startByte, total)) return;

            long downloaded = startByte;
            // The partial file is opened in append mode only when resuming.
            try (InputStream input = connection.getInputStream();
                 FileOutputStream stream = new FileOutputStream(partial, startByte > 0L);
            ) {
                byte[] buffer = new byte[8192];
                // Starting at 0 makes the first chunk always publish.
                long lastPublished = 0L;
                int read;
                while ((read = input.read(buffer)) != -1) {
                    if (Thread.currentThread().isInterrupted()) return;
                    stream.write(buffer, 0, read);
                    downloaded += read;
                    long now = System.currentTimeMillis();
                    // Throttle progress updates unless the last byte has arrived.
                    if (now - lastPublished < 150L && (total <= 0L || downloaded < total)) continue;
                    if (!listener.onProgress(DownloadManager.STATUS_RUNNING, downloaded, total)) return;
                    lastPublished = now;
                }
                stream.flush();
            }
            if (Thread.currentThread().isInterrupted()) return;
            // An empty body, or a byte count differing from the known total, is a failure; with an
            // unknown total any positive count passes.
            if (downloaded <= 0L || total > 0L && downloaded != total) {
                throw new IllegalStateException("Incomplete audio download");
            }
            // Checks ownership once more before touching the target, so an entry removed meanwhile
            // does not get a final file.
            if (!listener.onProgress(DownloadManager.STATUS_RUNNING, downloaded, total)) return;
            if (output.exists() && !output.delete()) {
                throw new IllegalStateException("Cannot replace audio");
            }
            if (!partial.renameTo(output)) throw new IllegalStateException("Cannot save audio");
            // Reports the final size as both values, so progress reads 100 %.
            listener.onProgress(DownloadManager.STATUS_SUCCESSFUL, downloaded, downloaded);
        } catch (Exception ignored) {
            // An interrupted thread means the task was cancelled, so no failure is written for it.
            if (!Thread.currentThread().isInterrupted()) {
                listener.onProgress(DownloadManager.STATUS_FAILED, 0L, -1L);
            }
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Allows 15 s to connect and 30 s between reads; the Range header is open-ended, asking for
     * everything from startByte on.
     */
    private HttpURLConnection connect(long startByte) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(sourceUrl).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setRequestProperty("User-Agent", "Mozilla/5.0");
        if (startByte > 0L) {
            connection.setRequestProperty("Range", "bytes=" + startByte + "-");
        }
        return connection;
    }
}
