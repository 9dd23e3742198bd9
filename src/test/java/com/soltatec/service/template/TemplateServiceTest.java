/*
 * Robolectric tests of TemplateService through Android entry points rather than its parts. The
 * first test starts the service from the dashboard and checks that it runs in the foreground, that
 * its folder watcher runs and its LAN port listens while it is alive, and that both stop once it
 * is destroyed. The second test has a licence check that fails. It checks that the service stops
 * itself whether a job arrives on the LAN port or in a watched folder, and that no bytes reach
 * port 9100. The static helpers are public so that other tests can reuse them.
 */
package com.soltatec.service.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.soltatec.activity.DashboardActivity;
import com.soltatec.model.T2bTemplate;
import com.soltatec.service.template.lanshare.TcpPortTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.NetworkPrinterStandIn;

@RunWith(RobolectricTestRunner.class)
public class TemplateServiceTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    static T2bTemplate save(String folder, boolean lanShare, int port) {
        T2bTemplate t = new T2bTemplate();
        t.printerType = 1;
        t.printerIp = "127.0.0.1";
        t.serviceInfo.path = folder;
        t.serviceInfo.isLanShare = lanShare;
        t.serviceInfo.listenPort = port;
        T2bTemplate.dao().insert(t);
        return t;
    }

    /**
     * A free port is bound and released at once. Any failure to bind, not only an open listener,
     * is reported as in use.
     */
    public static boolean listening(int port) {
        try (ServerSocket s = new ServerSocket(port)) {
            return false;
        } catch (IOException inUse) {
            return true;
        }
    }

    /**
     * Polls up to 100 times, 100 ms apart, so about 10 s. The last call re-checks, so a condition
     * that turns true during the final sleep still passes.
     */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(100);
        return done.getAsBoolean();
    }

    @Test
    public void dashboardStartsServiceThatWatchesAndListensUntilDestroyed() throws Exception {
        int port = TcpPortTest.freePort();
        save("", true, port);
        Intent started;
        // The activity is closed at the end of the block. Only the service intent it queued is
        // kept, and the service is then built from that intent below.
        try (ActivityController<DashboardActivity> c = Robolectric.buildActivity(DashboardActivity.class).create().start().resume()) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertNotNull(started);
        assertEquals(TemplateService.class.getName(), started.getComponent().getClassName());

        // Flags 0 and start id 1 give one ordinary start.
        ServiceController<TemplateService> sc = Robolectric.buildService(TemplateService.class, started).create().startCommand(0, 1);
        TemplateService service = sc.get();
        try {
            assertNotNull(shadowOf(service).getLastForegroundNotification());
            assertTrue(service.watch.isRun());
            assertTrue(waitFor(() -> listening(port)));
        } finally {
            sc.destroy();
        }
        // The port is polled because its listener may close some time after destroy returns.
        assertFalse(service.watch.isRun());
        assertTrue(waitFor(() -> !listening(port)));
    }

    @Test
    public void refusedLicenceStopsTheServiceFromFolderAndLanPort() throws Exception {
        // No key and no demo: the licence server stand-in refuses, so the check in the service fails.
        int port = TcpPortTest.freePort();
        save("", true, port);
        // The listener on 9100 stays open for both halves. A byte count of zero then shows that
        // nothing was forwarded, not that a connection was refused.
        try (NetworkPrinterStandIn printer = new NetworkPrinterStandIn(9100)) {
            ServiceController<TemplateService> lan = Robolectric.buildService(TemplateService.class).create().startCommand(0, 1);
            try {
                // The result is not checked. If the port never opens, the connect below fails
                // instead.
                waitFor(() -> listening(port));
                try (Socket s = new Socket("127.0.0.1", port)) {
                    s.getOutputStream().write("RAW".getBytes());
                }
                assertTrue(waitFor(() -> shadowOf(lan.get()).isStoppedBySelf()));
            } finally {
                lan.destroy();
            }

            File dir = tmp.newFolder("in");
            File file = new File(dir, "a.txt");
            Files.write(file.toPath(), "JOB".getBytes());
            save(dir.getPath(), false, 9100);
            ServiceController<TemplateService> folder = Robolectric.buildService(TemplateService.class).create().startCommand(0, 1);
            try {
                assertTrue(waitFor(() -> shadowOf(folder.get()).isStoppedBySelf()));
                // The refused job is renamed with the ".faild" suffix and is not left to be picked
                // up again.
                assertTrue(new File(dir, "a.txt.faild").exists());
            } finally {
                folder.destroy();
            }
            assertEquals(0, printer.bytes().length);
        }
    }
}
