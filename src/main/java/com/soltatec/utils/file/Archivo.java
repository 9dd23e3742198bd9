/*
 * File helpers for the app. They build paths from parts, creating directories along the way, find
 * the app's storage folders through the App context, read and write text and bytes, delete
 * recursively, sort by modification time, and list or extract zip archives. During extraction each
 * file entry name goes through nextFile, so an existing file gets a numbered sibling instead of
 * being overwritten. Each entry's canonical path is also checked against the output folder before
 * anything is written. The path and file helpers return the File they were given after creating
 * directories as a side effect.
 */
package com.soltatec.utils.file;

import android.os.Environment;
import android.util.Log;

import com.soltatec.App;
import com.soltatec.config.Conf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import juno.util.Strings;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class Archivo {
  public static final String TAG = Archivo.class.getSimpleName();

  public Archivo() {
  }

  /**
   * mkdirs is applied to the file itself and its result is ignored, so the returned File may still
   * not exist. A null argument is returned as null.
   */
  public static File path(File file) {
    if (file != null) {
      file.mkdirs();
    }
    return file;
  }

  public static File path(String pathname) {
    return path(new File(pathname));
  }

  public static File path(Object... paths) {
    return path(fPath(paths));
  }

  /**
   * Only the parent folders are created, not the file. A bare name has no parent, so path(null)
   * just returns null.
   */
  public static File file(File file) {
    path(file.getParentFile());
    return file;
  }

  public static File file(String pathname) {
    return file(new File(pathname));
  }

  public static File file(Object... paths) {
    return file(fPath(paths));
  }

  /**
   * Each part is appended with its toString form. A separator goes in only when the text so far
   * does not already end with one, so ("/a/", "b", "c") gives "/a/b/c". A leading separator on a
   * later part is kept, so ("a", "/b") gives "a//b". An empty array gives "".
   */
  public static String fPath(char separatorChar, Object[] paths) {
    StringBuilder fPath = new StringBuilder();
    for (int i = 0; i < paths.length; i++) {
      if (i > 0 && fPath.charAt(fPath.length() - 1) != separatorChar) {
        fPath.append(separatorChar);
      }
      fPath.append(paths[i]);
    }
    return fPath.toString();
  }

  public static String fPath(Object... paths) {
    return fPath(File.separatorChar, paths);
  }

  /**
   * Creates <external storage>/Android/data if it is missing.
   */
  public static File publicDataDir() {
    return path(Environment.getExternalStorageDirectory(), "Android", "data");
  }

  public static File publicFilesDir() {
    return App.getApp().getExternalFilesDir(null);
  }

  public static File publicCacheDir() {
    return App.getApp().getExternalCacheDir();
  }

  public static File privateFilesDir() {
    return App.getApp().getFilesDir();
  }

  /**
   * The databases folder sits beside the files folder, under the app's data folder.
   */
  public static File privateDbDir() {
    return path(privateFilesDir().getParentFile(), "databases");
  }

  public static File privateCacheDir() {
    return App.getAppContext().getCacheDir();
  }

  public static File privateCacheDirApp() {
    return path(privateCacheDir(), "app");
  }

  /**
   * A missing file yields null instead of an exception.
   */
  public static String read(File file, String encoding) throws IOException {
    if (!file.exists()) {
      return null;
    }
    return FileUtils.readFileToString(file, encoding);
  }

  public static String read(InputStream in, String encoding) throws IOException {
    return IOUtils.toString(in, encoding);
  }

  /**
   * size only sets the builder's starting capacity. The reader is drained in 4096-char chunks
   * until read returns -1.
   */
  public static String readChars(Reader in, int size) throws IOException {
    StringBuilder output = new StringBuilder(size);
    char[] buffer = new char[4096];
    for (int read; (read = in.read(buffer, 0, buffer.length)) != -1; ) {
      output.append(buffer, 0, read);
    }
    return output.toString();
  }

  /**
   * available() is only a capacity estimate. Closing the reader closes the stream too, and the
   * platform default charset is used.
   */
  public static String readChars(InputStream in) throws IOException {
    try (InputStreamReader reader = new InputStreamReader(in)) {
      return readChars(reader, in.available());
    }
  }

  public static String readChars(InputStream in, String sets) throws IOException {
    try (InputStreamReader reader = new InputStreamReader(in, sets)) {
      return readChars(reader, in.available());
    }
  }

  /**
   * The FileInputStream is closed when readChars(InputStream) closes its reader.
   */
  public static String readChars(File file) throws IOException {
    return readChars(new FileInputStream(file));
  }

  public static void write(File file, CharSequence data, boolean append) throws IOException {
    FileUtils.write(file, data, "UTF-8", append);
  }

  public static void writeBytes(File file, byte[] data, boolean append) throws IOException {
    FileUtils.writeByteArrayToFile(file, data, append);
  }

  /**
   * Compares canonical path strings by plain prefix, so "/a/bc" matches a query of "/a/b". Null
   * queries are skipped, and the first match returns true.
   */
  public static boolean startsWith(File file, File... query) throws IOException {
    Log.d(TAG, "startsWith file=" + file + " query=" + Arrays.toString(query));
    String f = file.getCanonicalPath();
    for (File q : query) {
      if (q != null && f.startsWith(q.getCanonicalPath())) {
        return true;
      }
    }
    return false;
  }

  public static String ext(File file) {
    return ext(file.toString());
  }

  public static String ext(String name) {
    return FilenameUtils.getExtension(name);
  }

  public static String basename(File file) {
    return basename(file.toString());
  }

  public static String basename(String name) {
    return FilenameUtils.getBaseName(name);
  }

  /**
   * Contents are deleted before the folder because File.delete does not remove a non-empty
   * directory. Delete results are ignored.
   */
  public static void borrar(File file) {
    if (file.isDirectory()) {
      borrar(file.listFiles());
    }
    Log.d(TAG, "borrar " + file);
    file.delete();
  }

  public static void borrar(File[] files) {
    // listFiles returns null for a non-directory or on an I/O error, so null is treated as nothing
    // to delete.
    if (files == null) {
      return;
    }
    for (File f : files) {
      borrar(f);
    }
  }

  public static void borrar(List<File> files) {
    borrar(files.toArray(new File[0]));
  }

  public static boolean moveToTrash(File file) {
    // The millisecond timestamp prefix keeps repeated trashing of the same name from colliding.
    // renameTo returns false if the move fails, for example across file systems.
    String dest = System.currentTimeMillis() + "__" + file.getName();
    return file.renameTo(new File(Conf.DIR_TRASH, dest));
  }

  /**
   * Empties cache/app and removes the top-level cache files whose names start with "cropped".
   * Failures are printed, not thrown.
   */
  public static void deleteCache() {
    Log.d(TAG, "deleteCache");
    try {
      borrar(privateCacheDirApp().listFiles());
      borrar(privateCacheDir().listFiles(f -> f.isFile() && f.getName().startsWith("cropped")));
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void orderByDate(List<File> files, String orderBy) {
    // Any value other than ASC or DESC, ignoring case, sorts ascending, and a null orderBy throws
    // a NullPointerException.
    boolean ascending = orderBy.equalsIgnoreCase("ASC");
    boolean descending = orderBy.equalsIgnoreCase("DESC");
    Collections.sort(files, (f1, f2) -> {
      if (ascending) {
        return Long.compare(f1.lastModified(), f2.lastModified());
      }
      if (descending) {
        return Long.compare(f2.lastModified(), f1.lastModified());
      }
      return Long.compare(f1.lastModified(), f2.lastModified());
    });
  }

  /**
   * Only entry headers are walked and no data is extracted. The overloads without a charset
   * default to Cp437, the traditional zip name encoding.
   */
  public static List<String> unzipNames(File file, Charset charset) throws IOException {
    Log.d(TAG, "unzipNames zip=" + file + " charset=" + charset);
    List<String> names = new ArrayList<>();
    try (ZipInputStream zipStream = new ZipInputStream(new FileInputStream(file), charset)) {
      ZipEntry zipEntry;
      while ((zipEntry = zipStream.getNextEntry()) != null) {
        String zname = zipEntry.getName();
        zipStream.closeEntry();
        names.add(zname);
      }
    }
    return names;
  }

  public static List<String> unzipNames(File file) throws IOException {
    return unzipNames(file, Charset.forName("Cp437"));
  }

  /**
   * The caller's stream is closed along with the ZipInputStream. Directory entries keep their raw
   * name, so an existing folder is reused. File entries go through nextFile and get a numbered
   * name when one already exists.
   */
  public static List<File> unzip(InputStream zipIn, File dirOut, Charset charset) throws IOException {
    Log.d(TAG, "unzip zipIn=" + zipIn + " dirOut=" + dirOut);
    List<File> files = new ArrayList<>();
    String dirOutPath = dirOut.getPath();
    String canonicalDirOutPath = dirOut.getCanonicalPath();
    byte[] buffer = new byte[4096];
    try (ZipInputStream zipStream = new ZipInputStream(zipIn, charset)) {
      ZipEntry zipEntry;
      while ((zipEntry = zipStream.getNextEntry()) != null) {
        File nFile;
        if (zipEntry.isDirectory()) {
          nFile = new File(dirOutPath, zipEntry.getName());
        }
        else {
          nFile = nextFile(dirOutPath, zipEntry.getName());
        }
        String canonicalPath = nFile.getCanonicalPath();
        // Entries must resolve inside dirOut itself, not a sibling sharing its prefix
        if (canonicalPath.equals(canonicalDirOutPath)
            || canonicalPath.startsWith(canonicalDirOutPath + File.separator)) {
          if (zipEntry.isDirectory()) {
            Log.d(TAG, "   Creando carpeta: " + zipEntry.getName());
            nFile.mkdirs();
          }
          else {
            // A file is written only if its folder already exists, such as one made by an earlier
            // directory entry in the archive.
            if (nFile.getParentFile().exists()) {
              Log.d(TAG, "   Extrayendo: " + zipEntry.getName());
              try (FileOutputStream fos = new FileOutputStream(nFile)) {
                int len;
                // The stream returns only the current entry's bytes and signals its end, so each
                // file stops at the entry boundary.
                while ((len = zipStream.read(buffer)) > 0) {
                  fos.write(buffer, 0, len);
                }
              }
            }
          }
          zipStream.closeEntry();
          files.add(nFile);
        }
        else {
          // Extraction stops at the first entry that resolves outside dirOut. Files already
          // extracted stay on disk.
          throw new SecurityException("Found Zip Path Traversal Vulnerability with " + canonicalPath);
        }
      }
    }
    return files;
  }

  public static List<File> unzip(InputStream zipIn, File dirOut) throws IOException {
    return unzip(zipIn, dirOut, Charset.forName("Cp437"));
  }

  public static List<File> unzip(File zip, File dirOut, Charset charset) throws IOException {
    return unzip(new FileInputStream(zip), dirOut, charset);
  }

  public static List<File> unzip(File zip, File dirOut) throws IOException {
    return unzip(zip, dirOut, Charset.forName("Cp437"));
  }

  /**
   * Tries "name.ext" first, then "name 2.ext", "name 3.ext" and so on. For example, if report.pdf
   * and "report 2.pdf" exist, the result is "report 3.pdf".
   */
  public static File nextFile(String dir, String name, String ext) {
    File file = new File(dir, String.format("%s.%s", name, ext));
    if (!file.exists()) {
      return file;
    }
    for (int i = 2; i < Integer.MAX_VALUE; i++) {
      file = new File(dir, String.format("%s %d.%s", name, i, ext));
      if (!file.exists()) {
        return file;
      }
    }
    throw new IllegalStateException("What the...");
  }

  public static File nextFile(String dir, String name) {
    File file = new File(dir, name);
    if (!file.exists()) {
      return file;
    }
    String basename = Archivo.basename(name);
    String ext = Archivo.ext(name);
    // The numbered variants go beside the file, in the subfolder that the name may hold.
    String parent = file.getParent();
    // A name with no base or no extension, such as "README" or ".bashrc", skips the split. It gets
    // a plain suffix instead: "README 2" or ".bashrc 2".
    if (Strings.isNotEmpty(basename) && Strings.isNotEmpty(ext)) {
      return nextFile(parent, basename, ext);
    }
    String fileName = file.getName();
    for (int i = 2; i < Integer.MAX_VALUE; i++) {
      file = new File(parent, String.format("%s %d", fileName, i));
      if (!file.exists()) {
        return file;
      }
    }
    throw new IllegalStateException("What the...");
  }

}
