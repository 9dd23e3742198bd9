package com.soltatec.utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.*;

/** Ftp against Debian's pyftpdlib server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class FtpTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Process server;
    private int port;
    private File root;

    @Before public void startServer() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        root = tmp.newFolder("root");
        new File(root, "sub/deep").mkdirs();
        Files.write(new File(root, "sub/a.txt").toPath(), "A".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(root, "sub/deep/b.txt").toPath(), "B".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(root, "sub/skip.log").toPath(), "S".getBytes(StandardCharsets.UTF_8));
        server = new ProcessBuilder("/usr/bin/python3", "-m", "pyftpdlib", "-i", "127.0.0.1", "-p", "" + port,
                "-w", "-d", root.getPath(), "-u", "user", "-P", "secret").redirectErrorStream(true)
                .redirectOutput(tmp.newFile("ftpd.log")).start();
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) { return; } catch (Exception e) { Thread.sleep(100); }
        }
        fail("ftp server did not start");
    }

    @After public void stopServer() { server.destroy(); }

    private Ftp ftp(String password) {
        Ftp ftp = new Ftp();
        ftp.ip = "127.0.0.1";
        ftp.puerto = port;
        ftp.usuario = "user";
        ftp.password = password;
        return ftp;
    }

    @Test public void uploadDownloadAndDownloadAllWithFilter() throws Exception {
        File local = tmp.newFile("up.txt");
        byte[] binary = {'h', 'i', '\r', '\n', (byte) 0xFF};
        Files.write(local.toPath(), binary);
        File dest = tmp.newFolder("dest");
        try (Ftp ftp = ftp("secret")) {
            ftp.connect();
            assertTrue(ftp.up(local));
            // Binary transfers: the bytes arrive as they are.
            assertArrayEquals(binary, Files.readAllBytes(new File(root, "up.txt").toPath()));
            File back = new File(dest, "back.txt");
            assertTrue(ftp.down("up.txt", back));
            assertArrayEquals(binary, Files.readAllBytes(back.toPath()));
            ftp.downAll("/", dest, f -> !f.getName().endsWith(".log"));
            ftp.printFiles();
        }
        assertEquals("A", new String(Files.readAllBytes(new File(dest, "sub/a.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("B", new String(Files.readAllBytes(new File(dest, "sub/deep/b.txt").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(dest, "sub/skip.log").exists());
    }

    @Test(expected = java.io.IOException.class) public void refusedLoginThrows() throws Exception {
        try (Ftp ftp = ftp("wrong")) {
            ftp.connect();
        }
    }
}
