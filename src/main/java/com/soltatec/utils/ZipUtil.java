/*
 * Extracts a zip file into a target directory by streaming its entries one at a time with Commons
 * Compress. Each entry name is resolved against the canonical target path and rejected if it lands
 * outside it. Directory entries are created, file entries have their parent folders made and are
 * then written by copying the stream. Entries whose data the stream cannot read are logged and
 * skipped.
 */
package com.soltatec.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.io.IOUtils;

public final class ZipUtil {

    private ZipUtil() {}

    public static void unzip(File zipFile, File targetDirectory) throws IOException {
        Log.d("ZipUtil", "unzip: " + zipFile + " => " + targetDirectory);
        // The canonical form resolves symbolic links and dot segments, so the later prefix check
        // compares like with like.
        String canonicalPath = targetDirectory.getCanonicalPath();
        // Entry names are read as UTF-8, Unicode extra fields are ignored, and stored entries that
        // use a data descriptor are accepted.
        try (ArchiveInputStream z = new ZipArchiveInputStream(new FileInputStream(zipFile), "UTF-8", false, true)) {
            Log.d("ZipUtil", "start");
            ArchiveEntry entry;
            while ((entry = z.getNextEntry()) != null) {
                Log.d("ZipUtil", "getNextEntry");
                // Entries the stream cannot read, such as encrypted entries or those with an
                // unsupported method, are skipped rather than failing the whole extraction.
                if (!z.canReadEntryData(entry)) {
                    Log.e("ZipUtil", "Can't read entry: " + entry.getName());
                    continue;
                }
                File f = new File(canonicalPath + File.separator + entry.getName());
                Log.d("ZipUtil", "f: " + f);
                // Reject entries that would resolve outside the target directory
                String entryPath = f.getCanonicalPath();
                // The separator suffix stops a sibling folder such as /out2 from passing as part
                // of /out. A name like ../x resolves outside the target and aborts the extraction,
                // while earlier entries stay on disk.
                if (!entryPath.equals(canonicalPath) && !entryPath.startsWith(canonicalPath + File.separator)) {
                    throw new IOException("entry is outside of the target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!f.isDirectory() && !f.mkdirs()) {
                        throw new IOException("failed to create directory " + f);
                    }
                    continue;
                }

                File parent = f.getParentFile();
                if (!parent.isDirectory()) {
                    if (!parent.mkdirs()) {
                        throw new IOException("failed to create directory " + parent);
                    }
                }

                try (OutputStream o = new FileOutputStream(f)) {
                    // The archive stream ends at the current entry's boundary, so this copies just
                    // this entry, overwriting any existing file.
                    IOUtils.copy(z, o);
                }
            }
        }
    }

}
