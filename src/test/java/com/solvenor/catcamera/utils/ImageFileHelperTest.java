/*
 * Exercises ImageFileHelper's download, path and save routines under Robolectric. Download tests
 * pass a RecordingCallback, which logs every callback together with its thread and a file length,
 * then drive the main looper with awaitEnd until success or failure arrives. The success case
 * compares the written file with the stub served by ContentServer, while the failure cases use a
 * dead port or a hand-written, cut-off HTTP reply. The MediaStore test registers a provider and
 * reads back the saved PNG and its columns.
 */
package com.solvenor.catcamera.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.solvenor.catcamera.frame.models.Background;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import host.ContentServer;
import host.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFileHelperTest {

    @After
    public void stopServer() {
        // ContentServer.stop() runs after every test, including tests that never started it.
        ContentServer.stop();
    }

    @Test
    public void downloadWritesFileAndReportsStartProgressCompletionOnUiThread() throws Exception {
        ContentServer.start();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // thumb and full both carry the served URL, and the file name is the one checked under
        // getFilesDir.
        Background background = background("bg_sky.png", ContentServer.baseUrl() + "backgrounds/bg_sky.png");
        File target = new File(activity.getFilesDir(), "bg_sky.png");
        RecordingCallback callback = new RecordingCallback(target);

        ImageFileHelper.downloadBackground(activity, background, callback);
        callback.awaitEnd();

        // The expected bytes come from the stub file on disk, relative to the working directory
        // the tests run in.
        byte[] served = Files.readAllBytes(Paths.get("stubs", "content", "backgrounds", "bg_sky.png"));
        assertTrue(callback.allOnUiThread);
        assertEquals("start", callback.events.get(0));
        assertEquals("success", callback.events.get(callback.events.size() - 1));
        // Everything between the first event and the last must be a progress event; an empty list
        // would mean no progress was reported.
        List<String> progress = callback.events.subList(1, callback.events.size() - 1);
        assertFalse(progress.isEmpty());
        int last = -1;
        for (String event : progress) {
            // Strips the "progress " prefix; an event of another kind here throws
            // NumberFormatException.
            int value = Integer.parseInt(event.substring("progress ".length()));
            // Progress must never fall and never pass 100: 10, 55, 55, 100 passes, while 10, 5
            // fails.
            assertTrue(value >= last && value <= 100);
            last = value;
        }
        // The last progress value must be exactly 100.
        assertEquals(100, last);
        // The file was whole and closed when success was reported.
        assertEquals(served.length, callback.lengthAtSuccess);
        assertArrayEquals(served, Files.readAllBytes(target.toPath()));
        // isBackgroundDownloaded must agree once the file is in place.
        assertTrue(ImageFileHelper.isBackgroundDownloaded(activity, background));
    }

    @Test
    public void downloadFromUnreachableUrlReportsError() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Nothing listens on port 1 of the loopback address.
        Background background = background("bg_none.png", "http://127.0.0.1:1/backgrounds/bg_none.png");
        RecordingCallback callback = new RecordingCallback(new File(activity.getFilesDir(), "bg_none.png"));

        ImageFileHelper.downloadBackground(activity, background, callback);
        callback.awaitEnd();

        // Exactly two events are allowed, so no progress may be reported before the failure.
        assertEquals(List.of("start", "failure"), callback.events);
        assertTrue(callback.allOnUiThread);
        assertFalse(ImageFileHelper.isBackgroundDownloaded(activity, background));
    }

    @Test
    public void downloadCutOffPartwayKeepsNoFile() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Port 0 lets the system pick a free port, and a backlog of 1 allows one waiting
        // connection; binding to loopback keeps the socket local to the machine.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Answers with the first chunk of the body, then the connection ends.
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    // Reads once to take in the request before replying; what the request contains
                    // is ignored.
                    socket.getInputStream().read(new byte[8192]);
                    // Sends a chunked reply whose one chunk declares size 400 hex, that is 1024
                    // bytes, matching the 1024 'x' characters; no final zero-size chunk is sent,
                    // so closing the socket leaves the body unfinished.
                    socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n"
                            + "x".repeat(1024) + "\r\n").getBytes());
                } catch (IOException ignored) {
                }
            }).start();
            Background background = background("bg_cut.png", "http://127.0.0.1:" + server.getLocalPort() + "/bg_cut.png");
            RecordingCallback callback = new RecordingCallback(new File(activity.getFilesDir(), "bg_cut.png"));

            ImageFileHelper.downloadBackground(activity, background, callback);
            callback.awaitEnd();

            // Only the last event is checked, since start and some progress may come before the
            // cut.
            assertEquals("failure", callback.events.get(callback.events.size() - 1));
            // Once failure is reported, the partial download must not count as a downloaded
            // background.
            assertFalse(ImageFileHelper.isBackgroundDownloaded(activity, background));
        }
    }

    @Test
    public void resolvesPathOfDownloadsDocumentWithRawId() {
        Context context = RuntimeEnvironment.getApplication();
        // Registers a provider with the downloads-documents authority for
        // DocumentsContract.PROVIDER_INTERFACE, so the platform's document-URI check can find a
        // provider for that authority.
        ResolveInfo provider = new ResolveInfo();
        provider.providerInfo = new ProviderInfo();
        provider.providerInfo.authority = "com.android.providers.downloads.documents";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);

        // The document id is "raw:" followed by an absolute path, and the resolver must return
        // that path without the prefix.
        assertEquals("/storage/emulated/0/Download/a.jpg", UriPathResolver.getPath(context, DocumentsContract.buildDocumentUri(
                "com.android.providers.downloads.documents", "raw:/storage/emulated/0/Download/a.jpg")));
    }

    @Test
    public void savesViewThroughMediaStoreAsImageUnderPicturesCutPaste() throws IOException {
        // MediaStoreProvider is installed under MediaStore.AUTHORITY, so the save's insert and the
        // reads below go to it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        View view = new View(RuntimeEnvironment.getApplication());
        view.setBackgroundColor(Color.RED);
        // The view is measured and laid out at exactly 40x30, so the saved bitmap must come out
        // 40x30.
        view.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 40, 30);
        List<Uri> saved = new ArrayList<>();

        // The third argument is 100; onSaved records the URI and onSaveFailed does nothing, so a
        // failed save shows up as an empty list.
        ImageFileHelper.saveViewToMediaStore(resolver, view, 100, new SaveCallback() {
            @Override
            public void onSaved(Uri uri) {
                saved.add(uri);
            }

            @Override
            public void onSaveFailed() {
            }
        });

        // This is checked right after the call with no looper idling, so the save must call back
        // before it returns.
        assertEquals(1, saved.size());
        try (InputStream in = resolver.openInputStream(saved.get(0))) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            assertNotNull(bitmap);
            assertEquals(40, bitmap.getWidth());
            assertEquals(30, bitmap.getHeight());
            // The centre pixel (20, 15) shows the red background drawn into the file.
            assertEquals(Color.RED, bitmap.getPixel(20, 15));
        }
        try (Cursor cursor = resolver.query(saved.get(0), new String[]{
                MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // The row must sit under Pictures/CutPaste/, trailing slash included, as a PNG.
            assertEquals("Pictures/CutPaste/", cursor.getString(0));
            assertEquals("image/png", cursor.getString(1));
        }
    }

    /**
     * Builds the model through Gson from a JSON object with name, thumb and full, where thumb and
     * full are both set to url.
     */
    private static Background background(String name, String url) {
        return new Gson().fromJson("{\"name\":\"" + name + "\",\"thumb\":\"" + url + "\",\"full\":\"" + url + "\"}",
                Background.class);
    }

    /** Records each call, and whether every call came on the UI thread. */
    private static class RecordingCallback implements DownloadProgress.DownloadCallback {
        /**
         * Events are kept in arrival order: "start", "progress N", then "success" or "failure".
         */
        final List<String> events = new ArrayList<>();
        final File target;
        /**
         * Starts true and is ANDed with each call's thread check, so one off-thread call makes it
         * false for good.
         */
        boolean allOnUiThread = true;
        /**
         * Stays -1 until onSuccess stores the target's length at that moment.
         */
        long lengthAtSuccess = -1;
        /**
         * Set by either ending callback and polled by awaitEnd.
         */
        boolean ended;

        RecordingCallback(File target) {
            this.target = target;
        }

        private void record(String event) {
            // True only when the calling thread's looper is the main looper; a thread with no
            // looper gets null and fails the check.
            allOnUiThread &= Looper.myLooper() == Looper.getMainLooper();
            events.add(event);
        }

        @Override
        public void onStart() {
            record("start");
        }

        @Override
        public void onProgress(int progress) {
            record("progress " + progress);
        }

        @Override
        public void onSuccess() {
            record("success");
            // The length is read inside the callback, so it shows whether the file was complete
            // when success was reported, not at some later time.
            lengthAtSuccess = target.length();
            ended = true;
        }

        @Override
        public void onFailure(boolean showError, String message) {
            record("failure");
            ended = true;
        }

        /** Runs the UI thread's posted work until the download ends, for at most 10 s. */
        void awaitEnd() throws InterruptedException {
            // The limit is 10 s of wall-clock time, counted from the call.
            long deadline = System.currentTimeMillis() + 10_000;
            while (!ended && System.currentTimeMillis() < deadline) {
                // Sleeps first so the download thread can post its work, then idles the main
                // looper to run that work, which is where the callbacks fire.
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("the download did not end", ended);
        }
    }
}
