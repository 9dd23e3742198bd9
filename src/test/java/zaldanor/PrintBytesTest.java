package zaldanor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import zaldanor.connection.EthernetPrinter;
import zaldanor.escpos.ESCPos;
import zaldanor.image.PixelImage;
import zaldanor.zpl.Zpl;
import zaldanor.zpl.ZplAsciiCompressed;
import zaldanor.zpl.ZplDitheredGraphics;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintBytesTest {

    private static final int W = 0xFFFFFFFF, K = 0xFF000000;

    @Test
    public void escPosAndZplReachTheNetworkPrinter() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(5000);
            FutureTask<byte[]> received = new FutureTask<>(() -> {
                try (Socket s = server.accept()) {
                    s.setSoTimeout(5000);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    InputStream in = s.getInputStream();
                    byte[] buf = new byte[1024];
                    for (int n; (n = in.read(buf)) != -1; ) bytes.write(buf, 0, n);
                    return bytes.toByteArray();
                }
            });
            new Thread(received).start();

            EthernetPrinter p = new EthernetPrinter("127.0.0.1:" + server.getLocalPort());
            p.open(2000);
            try {
                new ESCPos(p).init().setBold(true).setAlignment(ESCPos.ALIGNMENT_CENTER).println("Hi")
                        .printQR("AB").cut();
                // 10 x 2 image, one dark pixel at (1, 0)
                PixelImage image = PixelImage.of(new int[][]{
                        {W, K, W, W, W, W, W, W, W, W},
                        {W, W, W, W, W, W, W, W, W, W}});
                Zpl zpl = new Zpl(p);
                zpl.start();
                zpl.graphic(new ZplDitheredGraphics(image));
                zpl.end();
            } finally {
                p.close(50);
            }

            ByteArrayOutputStream expected = new ByteArrayOutputStream();
            expected.write(new byte[]{
                    0x1B, 0x40,                   // init
                    0x1B, 0x45, 1,                // bold on
                    0x1B, 0x61, 1,                // center
                    'H', 'i', 0x0A,
                    0x1D, 0x28, 0x6B, 4, 0, 0x31, 0x41, 0x32, 0,    // QR model 2
                    0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, 4,          // module size 4
                    0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x45, 0x31,       // ECC M
                    0x1D, 0x28, 0x6B, 5, 0, 0x31, 0x50, 0x30, 'A', 'B', // store
                    0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30,       // print
                    0x1D, 0x56, 0});              // cut
            // rows 40 00 / 00 00 (bit 1 = black dot), compressed: G4 I0 then ',' for a zero row
            expected.write("^XA\r\n^GFA,4,4,2,G4I0,^XZ\r\n\r\n".getBytes("US-ASCII"));
            assertArrayEquals(expected.toByteArray(), received.get(10, TimeUnit.SECONDS));
        }
    }

    @Test
    public void zplCompressionWritesARunOf400WithItsLetter() {
        // A 1616-dot row: 402 'F' digits, then "00". 400 is 'z', 2 is 'H'.
        String row = new String(new char[402]).replace('\0', 'F') + "00\n";
        String packed = ZplAsciiCompressed.compressHex(202, row);
        assertEquals("zHFH0", packed);
        assertEquals(row, ZplAsciiCompressed.unCompressHex(202, packed).toString());
    }
}
