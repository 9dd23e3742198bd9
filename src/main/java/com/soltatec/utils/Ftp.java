/*
 * Wraps an Apache Commons Net FTPClient to upload, download and list files on one preset server.
 * Callers must call connect before any transfer: it opens the control connection, switches to
 * passive mode, logs in and sets binary type. close logs out and disconnects, and
 * try-with-resources calls it. The static putFile and putFiles each open a connection, upload and
 * close it, throwing IOException when an upload fails; downAll walks remote directories
 * recursively into a local tree.
 */
package com.soltatec.utils;

import android.util.Log;

import com.soltatec.utils.file.Archivo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;

public class Ftp implements AutoCloseable {
  /**
   * Separator used to join remote path parts in fFile, downAll and printFiles, and used as the
   * root when no directory is given.
   */
  public char fileSeparator = '/';
  public String ip = "ftp.files.example";
  public int puerto = FTP.DEFAULT_PORT;
  public String usuario = "uploader@files.example";
  public String password = "<FTP_PASSWORD>";
  public FTPClient client = new FTPClient();

  public void connect() throws IOException {
    Log.d("FTP", "connecting '" + ip + "':" + puerto);
    // Timeout and encoding are set before connect so they apply to the control connection.
    // Autodetect lets the client switch to UTF-8 when the server reports support for it.
    client.setConnectTimeout(14000);
    client.setControlEncoding("UTF-8");
    client.setAutodetectUTF8(true);
    client.connect(ip, puerto);
    // Passive mode makes the client open the data connections itself; it is set after connect and
    // before any transfer.
    client.enterLocalPassiveMode();
    Log.d("FTP", "conected");
    Log.d("FTP", "loging '" + usuario + "'");
    // A rejected login throws. The caller's close still logs out and disconnects, because the
    // control connection is open.
    if (!client.login(usuario, password)) {
      throw new IOException("#FTP Acceso denegado.");
    }
    // After login: servers may refuse TYPE before it, which would leave transfers in ASCII.
    client.setFileType(FTP.BINARY_FILE_TYPE);
  }

  @Override
  public void close() {
    // Errors from logout are ignored so that disconnect still runs. close does nothing when the
    // client never connected, so it can follow a failed connect without error.
    if (client.isConnected()) {
      Log.d("FTP", "close '" + ip + "':" + puerto);
      try {
        client.logout();
      } catch (Exception e) {
      }
      try {
        client.disconnect();
      } catch (Exception e) {
      }
    }
  }

  public boolean up(File file) throws IOException {
    Log.d("FTP", "uploading '" + file + "'");
    try (FileInputStream in = new FileInputStream(file)) {
      // Stores the file under its bare local name in the server's current directory. When the
      // server refuses, it returns storeFile's false instead of throwing.
      return client.storeFile(file.getName(), in);
    }
  }

  public boolean down(String fileTo, File desFile) throws IOException {
    Log.d("FTP", "dowloading '" + fileTo + "' => '" + desFile + "'");
    // Opening the stream creates or truncates desFile before the transfer, so the local file
    // exists even when retrieveFile fails. The result is true only when the transfer succeeded.
    try (FileOutputStream out = new FileOutputStream(desFile)) {
      return client.retrieveFile(fileTo, out) && desFile.exists();
    }
  }

  public boolean down(FTPFile fileTo, File desFile) throws IOException {
    return down(fileTo.getName(), desFile);
  }

  /**
   * Joins only the two names: docs and a.txt give docs/a.txt.
   */
  public String fFile(FTPFile dir, FTPFile file) {
    return dir.getName() + fileSeparator + file.getName();
  }

  public void downAll(final String dir, File parentDir, final FTPFileFilter filter) throws IOException {
    // A null or empty dir means the root. Each name in the listing is appended to remoteDir to
    // form its remote path.
    final String remoteDir = (dir == null || dir.isEmpty() ? String.valueOf(fileSeparator) : dir);
    for (final FTPFile file : client.listFiles(fPath(remoteDir))) {
      final String remotePath = Archivo.fPath(fileSeparator, new Object[]{remoteDir, file.getName()});
      // Directories are always descended and created locally with mkdirs. The filter applies only
      // to files, which land in the matching local directory under the same name.
      if (isDirectory(file)) {
        final File fileDir = new File(parentDir, file.getName());
        fileDir.mkdirs();
        downAll(remotePath, fileDir, filter);
      } else if (isFile(file)) {
        if (filter.accept(file)) {
          final File desFile = new File(parentDir, file.getName());
          down(remotePath, desFile);
        }
      }
    }
  }

  /**
   * Accepts every file.
   */
  public void downAll(final String dir, File parentDir) throws IOException {
    downAll(dir, parentDir, new FTPFileFilter() {
      @Override
      public boolean accept(FTPFile ftpFile) {
        return true;
      }
    });
  }

  public static boolean isDirectory(FTPFile ftpFile) {
    final String name = ftpFile.getName();
    // Any name ending in a dot, which covers the . and .. entries, counts as neither directory nor
    // file. This keeps the recursive walks from looping back on themselves.
    if (name.endsWith(".") || name.endsWith("..")) {
      return false;
    }
    return ftpFile.isDirectory();
  }

  public static boolean isFile(FTPFile ftpFile) {
    final String name = ftpFile.getName();
    if (name.endsWith(".") || name.endsWith("..")) {
      return false;
    }
    return ftpFile.isFile();
  }

  public void printFiles(final String dir, final int deep) throws IOException {
    final String remoteDir = (dir == null || dir.isEmpty() ? String.valueOf(fileSeparator) : dir);
    System.out.println(remoteDir);
    for (final FTPFile file : client.listFiles(fPath(remoteDir))) {
      final String remotePath = Archivo.fPath(fileSeparator, new Object[]{remoteDir, file.getName()});
      if (isDirectory(file)) {
        printFiles(remotePath, deep + 1);
      } else {
        // Files are indented deep+1 tabs. Directory paths are printed unindented, as the first
        // line of each recursive call.
        for (int k = 0; k <= deep; k++) {
          System.out.print("\t");
        }
        System.out.println(file.getName());
      }
    }
  }

  public void printFiles() throws IOException {
    System.out.println("#PrintFiles");
    printFiles("/", 0);
  }

  public static String fPath(final String path) {
    if (path == null) {
      return null;
    }
    // Spaces are escaped with a backslash for the listing calls; downAll passes transfer paths
    // without the escape.
    return path.replace(" ", "\\ ");
  }

  public static void putFile(File file) throws IOException {
    try (Ftp ftp = new Ftp()) {
      ftp.connect();
      if (!ftp.up(file)) {
        throw new IOException("#FTP No se pudo subir '" + file + "'.");
      }
    }
  }

  public static void putFiles(final List<File> files) throws IOException {
    // An empty list returns without connecting. Uploads stop at the first failure, which throws
    // after the earlier files have already been stored.
    if (files.isEmpty()) {
      return;
    }
    try (Ftp ftp = new Ftp()) {
      ftp.connect();
      for (final File file : files) {
        if (!ftp.up(file)) {
          throw new IOException("#FTP No se pudo subir '" + file + "'.");
        }
      }
    }
  }

  /**
   * Connects with the preset settings and prints the remote tree.
   */
  public static void main(String[] args) throws IOException {
    try (Ftp ftp = new Ftp()) {
      ftp.connect();
      ftp.printFiles();
    }
  }
}
