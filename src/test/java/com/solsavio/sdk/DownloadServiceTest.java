/*
 * Each test starts the app and sends the update intent with a URL on the stub backend. It runs the
 * resolved service as the system would, then drains the SDK pool so the download has finished
 * before the files folder is checked.
 */
package com.solsavio.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stub.StubBackend;

/** Job 31: the UpdateSoftService intent makes GrDownLoadDexService save the file at its URL. */
public class DownloadServiceTest extends AppTestCase {

    private void download(String path) {
        startApp();
        // Bound to the app's package so runStartedService can resolve it through the manifest.
        main.startService(new Intent("android.intent.action.UpdateSoftService")
                .setPackage(app.getPackageName()).putExtra("url", backend.baseUrl() + path));
        runStartedService();
        drain();
    }

    @Test
    public void updateSoftServiceSavesTheFile() throws Exception {
        download("/download/game.apk");
        // external storage is not mounted here: the service saves into the app's files folder
        assertArrayEquals(StubBackend.apkBytes(), Files.readAllBytes(new File(app.getFilesDir(), "game.apk").toPath()));
    }

    @Test
    public void partialFileIsReplacedWhenTheServerIgnoresRange() throws Exception {
        File apk = new File(app.getFilesDir(), "game.apk");
        // The first 1000 bytes of the file are already there. With backend.setRanges(0) the result
        // must still equal apkBytes, so the old bytes are not kept in front.
        Files.write(apk.toPath(), Arrays.copyOf(StubBackend.apkBytes(), 1000));
        backend.setRanges(0);
        download("/download/game.apk");
        assertArrayEquals(StubBackend.apkBytes(), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void failingUrlSavesNothing() {
        download("/download/missing.apk");
        assertEquals(1, backend.received("/download/missing.apk").size());
        // File.length gives 0 for a missing file too, so this holds whether nothing or an empty
        // file was left; the stub saw exactly one request.
        assertEquals(0, new File(app.getFilesDir(), "missing.apk").length());
    }
}
