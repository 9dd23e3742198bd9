/*
 * Runs WatchFolders directly over three temporary folders, each with its own template. The folder
 * with a name filter and post action 0 checks the name and extension filters; its printed file
 * ends up gone. The zip folder with post action 1 checks extraction and the ".dat" renames. The
 * last folder holds a job that fails, which checks the ".faild" marking and one error that does
 * not stop the service. The watcher works while the test thread sleeps, so its message and error
 * callbacks write to synchronized lists. The test then checks these lists along with what the
 * printer on port 9100 received.
 */
package com.soltatec.service.template.autoprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soltatec.config.Conf;
import com.soltatec.model.T2bTemplate;
import com.soltatec.service.internal.ServiceError;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.NetworkPrinterStandIn;

/** The watcher's own printing, as TemplateService runs it after its licence check. */
@RunWith(RobolectricTestRunner.class)
public class WatchFoldersTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds a template that is not saved. The extension has no dot, and an empty name puts no
     * limit on the file name, as the zip folder shows.
     */
    static T2bTemplate template(File dir, String ext, String name, int post) {
        T2bTemplate t = new T2bTemplate();
        t.printerType = 1;
        t.printerIp = "127.0.0.1";
        t.serviceInfo.path = dir.getPath();
        t.serviceInfo.lookFileExt = ext;
        t.serviceInfo.lookFileName = name;
        t.serviceInfo.postProccesingFieAction = post;
        return t;
    }

    static File write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void printsMatchingFilesThenTrashesRenamesOrMarksFailed() throws Exception {
        // The trash directory must exist before a printed file can be moved into it.
        Conf.DIR_TRASH.mkdirs();
        // The name filter "inv" is also in the folder's name: only the file's own name counts.
        File a = tmp.newFolder("inv-in"), b = tmp.newFolder("zips"), c = tmp.newFolder("bad");
        File printed = write(a, "inv-1.txt", "JOB-A"), bad = write(c, "x.xyz", "JOB-BAD");
        // One file fails the name filter and the other fails the extension filter. Both must stay
        // where they are, unprinted.
        File otherName = write(a, "other.txt", "NOT-ME"), otherExt = write(a, "inv-2.csv", "NOT-ME");
        File zip = new File(b, "job.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("z.txt"));
            z.write("JOB-Z".getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
            // A directory entry comes before the nested file, so extraction has to create or reuse
            // "sub".
            z.putNextEntry(new ZipEntry("sub/"));
            z.putNextEntry(new ZipEntry("sub/y.txt"));
            z.write("JOB-SUB".getBytes(StandardCharsets.UTF_8));
        }
        // An entry whose name is taken in its subfolder gets a numbered name in that subfolder.
        assertTrue(new File(b, "sub").mkdir());
        // This file takes the entry's name, so the extracted copy must become "y 2.txt".
        write(new File(b, "sub"), "y.txt", "OLD");
        List<T2bTemplate> templates = new ArrayList<>(Arrays.asList(
                template(a, "txt", "inv", 0), template(b, "txt", "", 1), template(c, "xyz", "", 0)));
        List<String> log = Collections.synchronizedList(new ArrayList<>());
        List<ServiceError> errors = Collections.synchronizedList(new ArrayList<>());
        WatchFolders watch = new WatchFolders(templates) {
            @Override public void message(String type, String msg) { log.add(type + ": " + msg); }
            @Override public void onFailed(ServiceError error) { errors.add(error); }
        };
        try (NetworkPrinterStandIn printer = new NetworkPrinterStandIn(9100)) {
            watch.start();
            File zDone = new File(b, "z.txt.dat");
            File badDone = new File(c, "x.xyz.faild");
            // Waits up to 200 × 100 ms, so 20 s, for three things: the zip entry to be renamed,
            // the bad file to be marked and the filtered file to leave its folder.
            for (int i = 0; i < 200 && !(zDone.exists() && badDone.exists() && !printed.exists()); i++) {
                Thread.sleep(100);
            }
            // The watcher is stopped before the checks so that nothing changes under them.
            watch.stop();
            // The two jobs expected are JOB-A and the zip's z.txt. The nested entry is not
            // printed.
            assertTrue(printer.awaitJobs(2, 5000));
            String text = printer.text();
            assertTrue(text, text.contains("JOB-A") && text.contains("JOB-Z"));
            assertFalse(text, text.contains("NOT-ME") || text.contains("JOB-BAD"));
            // Post-actions: trash for a, ".dat" for the zip and its entry; the failing file is ".faild".
            assertFalse(printed.exists());
            // Both the archive and its extracted top-level entry get the ".dat" suffix.
            assertTrue(new File(b, "job.zip.dat").exists() && zDone.exists());
            assertTrue(badDone.exists() && !bad.exists());
            assertTrue(otherName.exists() && otherExt.exists());
            assertTrue(new File(b, "sub/y 2.txt").exists() && !text.contains("JOB-SUB"));
            // Only the failing ".xyz" job reports an error, and that error leaves the service
            // running.
            assertEquals(1, errors.size());
            assertFalse(errors.get(0).stopService);
            String all = String.join("\n", log);
            assertTrue(all, all.contains("Unzipping") && all.contains("was deleted")
                    && all.contains("renamed") && all.contains("printed successfully"));
        } finally {
            // Runs again so that a failed assertion cannot leave the watcher running. On success
            // this is a second call.
            watch.stop();
        }
    }
}
