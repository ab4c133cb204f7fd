/*
 * Tests HttpHelper's downloadBitmap callbacks and downloadFile's request to the system
 * DownloadManager. The download helper turns the asynchronous callbacks into a return value:
 * whichever of Success or Error fires stores its bitmap or exception, and the helper waits until
 * one has.
 */
package com.norvinor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.norvinor.sdk.httplister.HttpBitmapLister;
import com.norvinor.sdk.net.HttpHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

/**
 * HttpHelper's image download and its hand-off to the system download manager.
 */
public class HttpHelperTest extends SdkTestBase {

    private static Object download(String url) throws Exception {
        final AtomicReference<Object> outcome = new AtomicReference<>();
        HttpHelper.getInstance().downloadBitmap(url, new HttpBitmapLister() {
            @Override
            public void Success(Bitmap bitmap) {
                outcome.set(bitmap);
            }

            @Override
            public void Error(Exception ex) {
                outcome.set(ex);
            }
        });
        // Both callbacks write the same reference, so the wait ends on either outcome and the
        // caller tells them apart by type.
        waitUntil(() -> outcome.get() != null);
        return outcome.get();
    }

    @Test
    public void downloadBitmapDecodesTheImage() throws Exception {
        // The served bytes are one of the project's own drawables, so the expected width is that
        // file's 32 pixels.
        final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/aiwu_sdk_arrow_right.png"));
        // Port 0 lets the system pick a free port, which getAddress reads back when the URL is
        // built.
        HttpServer images = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        images.createContext("/arrow.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        images.start();
        try {
            Bitmap bitmap = (Bitmap) download("http://localhost:" + images.getAddress().getPort() + "/arrow.png");
            assertEquals(32, bitmap.getWidth());
        } finally {
            images.stop(0);
        }
    }

    @Test
    public void aFailedDownloadReachesError() throws Exception {
        assertTrue(download(server.getHomeUrl() + "missing.png") instanceof FileNotFoundException);
    }

    @Test
    public void downloadFileQueuesItAndSaysWhereItGoes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HttpHelper.downloadFile(context, server.getHomeUrl() + "game.apk", "game.apk");
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request is enqueued. The toast names the download folder path followed by
        // the given file name.
        assertEquals(1, shadowOf(manager).getRequestCount());
        waitForToast("下载完成，请至处/storage/emulated/0/download/game.apk 查看文件");
    }
}
