/*
 * Checks two API clients against local servers started inside each test. The templates test shows
 * three things: the zip download keeps only .ttb files, the session token is saved to a file, and
 * login happens once across two downloads. The payments test shows each call ending in the
 * server's refusal, both when awaited and when delivered through then callbacks. Each test points
 * the client's static BASE_URL at its server, then restores the URL and stops the server in
 * finally.
 */
package com.soltatec.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import juno.concurrent.Async;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.PaymentsServerStandIn;
import standin.TemplatesServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ApiStandInTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** The session file of the TemplatesApi singleton, made in the cache dir of the first test that used it. */
    public static File templatesSessionFile() {
        // Walks private fields of the client: its interceptor, the interceptor's manager, then the
        // manager's sessionFile. Tests delete this file to force a new login.
        Object interceptor = ReflectionHelpers.getField(TemplatesApi.get().cli, "interceptor");
        return ReflectionHelpers.getField(ReflectionHelpers.getField(interceptor, "manager"), "sessionFile");
    }

    @Test
    public void templatesZipHoldsTheTtbFilesAndLoginHappensOnce() throws Exception {
        File folder = tmp.newFolder("ttb");
        Files.write(new File(folder, "a.ttb").toPath(), "A".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "b.ttb").toPath(), "B".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "notes.txt").toPath(), "x".getBytes(StandardCharsets.UTF_8));
        File session = templatesSessionFile();
        // Deleting the session first makes the first download log in.
        session.delete();

        TemplatesServerStandIn server = new TemplatesServerStandIn(folder, 0);
        String old = TemplatesApi.BASE_URL;
        try {
            TemplatesApi.BASE_URL = server.baseUrl();
            // notes.txt is left out of the zip. zipNames sorts the names, so the order on the
            // server does not matter.
            assertEquals(Arrays.asList("a.ttb", "b.ttb"), zipNames(TemplatesApi.get().downloadzip().await()));
            // After the first download, the session file holds the server's token.
            assertEquals(server.token(), new String(Files.readAllBytes(session.toPath()), StandardCharsets.UTF_8).trim());
            assertEquals(Arrays.asList("a.ttb", "b.ttb"), zipNames(TemplatesApi.get().downloadzip().await()));
            // The second download reused the saved token, so the server counted one login.
            assertEquals(1, server.logins());
        } finally {
            TemplatesApi.BASE_URL = old;
            server.stop();
        }
    }

    @Test
    public void paymentsCallsEndInTheServersRefusal() throws Exception {
        PaymentsServerStandIn server = new PaymentsServerStandIn(0);
        String old = PaymentsApi.BASE_URL;
        try {
            PaymentsApi.BASE_URL = server.baseUrl();
            PaymentsApi api = PaymentsApi.get();
            List<Async<JSONObject>> calls = Arrays.asList(
                    api.getDemo(new Date()), api.activate("LIC-1", "a@b.c", false), api.deactivate("LIC-1"));
            for (Async<JSONObject> call : calls) {
                try {
                    // Awaiting must throw; reaching fail means the call succeeded.
                    call.await();
                    fail("refusal expected");
                } catch (Exception e) {
                    assertTrue(e.getMessage(), e.getMessage().contains(PaymentsServerStandIn.MESSAGE));
                }
            }

            AtomicReference<JSONObject> ok = new AtomicReference<>();
            AtomicReference<Exception> err = new AtomicReference<>();
            api.getDemo(new Date()).then(ok::set, err::set);
            // Idles the main looper every 10 ms, for at most 500 rounds (about 5 seconds), until
            // either callback has set its reference.
            for (int i = 0; i < 500 && err.get() == null && ok.get() == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Only the error callback may fire, and it must carry the refusal message.
            assertNull(ok.get());
            assertNotNull(err.get());
            assertTrue(err.get().getMessage().contains(PaymentsServerStandIn.MESSAGE));
        } finally {
            PaymentsApi.BASE_URL = old;
            server.stop();
        }
    }

    private static List<String> zipNames(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // Collects every entry name in the order read; the names are sorted afterwards.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) names.add(e.getName());
        }
        Collections.sort(names);
        return names;
    }
}
