/*
 * Polls the folder of each template every 500 ms and acts on each regular file found there.
 * processFile checks the template's enabled flag, extension and file name rules. A zip is
 * extracted into the same folder; any other file is printed. postFileAction then moves the file to
 * the trash or renames it. If processing fails, the file is renamed with a ".faild" suffix. The
 * template list is shared with its owner and copied under its own lock on each pass. Subclasses
 * receive onFailed and message and may wrap printFile.
 */
package com.soltatec.service.template.autoprint;

import android.util.Log;

import com.soltatec.App;
import com.soltatec.R;
import com.soltatec.model.T2bServiceInfo;
import com.soltatec.model.T2bTemplate;
import com.soltatec.service.internal.ServiceCore;
import com.soltatec.service.internal.ServiceError;
import com.soltatec.service.internal.ServiceListener;
import com.soltatec.utils.Utils;
import com.soltatec.utils.file.Archivo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class WatchFolders extends ServiceCore implements Comparator<T2bTemplate>, ServiceListener {

    private static final String TAG = WatchFolders.class.getSimpleName();
    /**
     * Held by reference and never written here; it is only read under its own monitor.
     */
    private final List<T2bTemplate> paths ;

    public WatchFolders( List<T2bTemplate> paths) {
        this.paths = paths;
    }

    @Override
    public int compare( T2bTemplate o1, T2bTemplate o2) {
        return o1.compareTo(o2);
    }

    @Override
    public void run() {
        Log.d(TAG, "scanning files ");
        while (true) {
            // A sorted copy is taken on each pass because setPaths may refill the list from
            // another thread.
            List<T2bTemplate> sorted;
            synchronized (paths) {
                sorted = new ArrayList<>(paths);
            }
            Collections.sort(sorted, this);
            // isRun is checked after the copy, so a stop ends the loop before another folder is
            // touched.
            if (!isRun) {
                break;
            }

            for (T2bTemplate template : sorted) {

                File input = template.serviceInfo.path();
                // A folder that is unset or missing is skipped on every pass without any error.
                if (input == null || !input.exists()) {
                    continue;

                }

                // Only when the folder is neither readable nor writable is an error raised, and
                // its flag is set to stop the service.
                if (!input.canRead() && !input.canWrite()) {
                    onFailed(new ServiceError("SecurityException", "Access denied by the system", true));
                    continue;
                }

                // listFiles returns null on an I/O error, which is reported here as the same
                // access error.
                File[] files = input.listFiles();
                if (files == null) {
                    onFailed(new ServiceError("SecurityException", "Access denied by the system", true));
                    continue;
                }

                for (File file : files) {
                    // Returns rather than breaks, so a stop takes effect in the middle of a
                    // folder.
                    if (!isRun) {
                        return;
                    }
                    // Subfolders are ignored. Entries extracted from a zip into this folder are
                    // picked up as plain files on a later pass.
                    if (file.isFile()) {
                        fileEvent(file, template);
                    }

                }

            }
            try {
                // An interrupt during the pause ends the loop.
                Thread.sleep(500);
            } catch (Exception e) {
                break;
            }
        }
    }


    /**
     * The two try blocks differ. A failure while printing or unzipping renames the file, so it is
     * not retried under its old name. A failure in the post action after a successful print is
     * only reported, with the stop flag set. For example, "a.pdf" that fails to print becomes
     * "a.pdf.faild".
     */
    public void fileEvent(File file, T2bTemplate template) {
        // Lowercased so that "ZIP" matches the "zip" test in processFile.
        String ext = Archivo.ext(file).toLowerCase();
        try {
            if (processFile(file, ext, template))
                try {
                    postFileAction(file, template);
                } catch (Exception e) {
                    onFailed(new ServiceError(e, true));
                }
        } catch (Exception e) {
            Log.e(TAG, "fileEvent.error: " + e.getMessage());
            ServiceError error = e instanceof ServiceError ? (ServiceError) e : new ServiceError(e);
            File out = new File(file.getParent(), file.getName() + ".faild");
            if (!file.renameTo(out)) {
                Log.e(TAG, "Permission denied: Failed to rename '" + out + "' file");
                // If the rename fails, the file keeps its name and would fail again every 500 ms,
                // so the service is told to stop instead.
                error.stopService = true;
            }
            onFailed(error);
        }
    }

    /**
     * Takes the name as a string so that zip entry names can be checked the same way as real
     * files.
     */
    public boolean validFile(String file, String ext, T2bTemplate template) throws Exception {
        T2bServiceInfo info = template.serviceInfo;
        if (!info.validExt(ext))
            return false;

        if (!info.validLookFileName(file))
            return false;

        return true;
    }


    /**
     * Returns false when unzipping is disabled, so a zip is then left alone. Entries inside
     * subfolders are skipped. The zip counts as valid if any top-level entry passes validFile.
     */
    private boolean validZip(File file, T2bTemplate template) throws Exception {
        T2bServiceInfo info = template.serviceInfo;

        if (!info.isUnzip)
            return false;

        List<String> fs = Archivo.unzipNames(file);
        for (String f : fs) {

            if (f.contains("\\") || f.contains("/"))
                continue;
            System.out.println(f);
            if (validFile(f, Archivo.ext(f), template))
                return true;
        }
        return false;
    }

    /**
     * Returns true only after a print or an extraction has finished. False leaves the file in
     * place for the next pass to examine again.
     */
    public boolean processFile(File file, String ext, T2bTemplate template) throws Exception {
        T2bServiceInfo info = template.serviceInfo;
        if (!info.enabled)
            return false;

        if (ext.equals("zip")) {
            if (validZip(file, template)) {
                processZip(file, ext, template);
                return true;
            }
        } else {
            if (validFile(file.getName(), ext, template)) {
                printFile(file, ext, template);
                return true;
            }
        }
        return false;
    }

    public void processZip(File file, String ext, T2bTemplate template) throws Exception {
        Log.d(TAG, "processZip:" + file);
        message("Log", App.lang(R.string.unzipping_file, file));
        Archivo.unzip(file, file.getParentFile());
    }

    public void printFile(File file, String ext, T2bTemplate template) throws Exception {
        Log.d(TAG, "printFile:" + file);
        message("Log", App.lang(R.string.the_file_is_processing, file));
        message("Log", App.lang(R.string.printing_file_to, file.getName(), template.printername()));
        // If print throws, the success messages are skipped and fileEvent's error path runs.
        template.print(file, ext);
        message("Log", App.lang(R.string.the_file_was_successful_print, file.getName()));
        message("Success", App.lang(R.string.the_file_was_successful_print, file.getName()));
    }

    /**
     * After an extraction this acts on the zip itself. Action 0 moves it to the trash, action 1
     * changes its extension, and any other value leaves it where it is.
     */
    public void postFileAction(File file, T2bTemplate template) throws Exception {
        Utils.delay(250);
        Log.d(TAG, "postFileAction:" + file);
        T2bServiceInfo info = template.serviceInfo;

        if (info.postProccesingFieAction == 0) {
            if (!Archivo.moveToTrash(file)) {
                throw new Exception("Could not delete '" + file + "' file");
            }
            waitWhileExists(file);
            message("Log", App.lang(R.string.the_file_was_deleted, file.getName()));
        } else if (info.postProccesingFieAction == 1) {
            File out = info.changeExt(file);
            // An unchanged name would leave the file in the folder to be handled again, so this
            // case is raised as an error.
            if (file.equals(out)) {
                throw new Exception("Failed to rename '" + file + "' file");
            }
            waitWhileExists(file);
            message("Log", App.lang(R.string.the_file_was_rename_for, file.getName(), out.getName()));
        }

    }

    public void waitWhileExists( File fl) {
        System.gc();
        Thread.yield();
        Utils.delay(250);
    }
}
