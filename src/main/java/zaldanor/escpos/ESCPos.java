package zaldanor.escpos;

import zaldanor.Command;
import zaldanor.connection.DebuggerSocket;
import zaldanor.connection.PrinterSocket;
import zaldanor.image.PixelImage;
import zaldanor.zpl.Zpl;

public class ESCPos extends Command {

    //region Constants

    public static final byte ESC = (byte) 0x1B;
    public static final byte GS = (byte) 0x1D;
    public static final byte ALIGNMENT_LEFT = (byte) 0x0;
    public static final byte ALIGNMENT_CENTER = (byte) 0x1;
    public static final byte ALIGNMENT_RIGHT = (byte) 0x2;
    public static final byte UNDERLINE_DEFAULT = (byte) 0x0;
    public static final byte UNDERLINE_SINGLE = (byte) 0x1;
    public static final byte UNDERLINE_DOUBLE = (byte) 0x2;
    public static final byte BARCODE_TYPE_UPCA = (byte) 0x41;
    public static final byte BARCODE_TYPE_UPCE = (byte) 0x42;
    public static final byte BARCODE_TYPE_EAN13 = (byte) 0x43;
    public static final byte BARCODE_TYPE_EAN8 = (byte) 0x44;
    public static final byte BARCODE_TYPE_CODE39 = (byte) 0x45;
    public static final byte BARCODE_TYPE_ITF = (byte) 0x46;
    public static final byte BARCODE_TYPE_CODABAR = (byte) 0x47;
    public static final byte BARCODE_TYPE_CODE93 = (byte) 0x48;
    public static final byte BARCODE_TYPE_CODE128 = (byte) 0x49;
    public static final byte BARCODE_TXT_OFF = (byte) 0x0;
    public static final byte BARCODE_TXT_ABV = (byte) 0x1;
    public static final byte BARCODE_TXT_BLW = (byte) 0x2;
    public static final byte BARCODE_TXT_BTH = (byte) 0x3;
    public static final byte BARCODE_FONT_A = (byte) 0x0;
    public static final byte BARCODE_FONT_B = (byte) 0x1;
    public static final byte TEXT_FONT_A = (byte) 0x0;
    public static final byte TEXT_FONT_B = (byte) 0x1;
    public static final byte CHARCODE_PC437 = (byte) 0x0;
    public static final byte CHARCODE_JIS = (byte) 0x1;
    public static final byte CHARCODE_PC850 = (byte) 0x2;
    public static final byte CHARCODE_PC860 = (byte) 0x3;
    public static final byte CHARCODE_PC863 = (byte) 0x4;
    public static final byte CHARCODE_PC865 = (byte) 0x5;
    public static final byte CHARCODE_WEU = (byte) 0x6;
    public static final byte CHARCODE_GREEK = (byte) 0x7;
    public static final byte CHARCODE_HEBREW = (byte) 0x8;
    public static final byte CHARCODE_PC1252 = (byte) 0x10;
    public static final byte CHARCODE_PC866 = (byte) 0x12;
    public static final byte CHARCODE_PC852 = (byte) 0x13;
    public static final byte CHARCODE_PC858 = (byte) 0x14;
    public static final byte CHARCODE_THAI42 = (byte) 0x15;
    public static final byte CHARCODE_THAI11 = (byte) 0x16;
    public static final byte CHARCODE_THAI13 = (byte) 0x17;
    public static final byte CHARCODE_THAI14 = (byte) 0x18;
    public static final byte CHARCODE_THAI16 = (byte) 0x19;
    public static final byte CHARCODE_THAI17 = (byte) 0x1A;
    public static final byte CHARCODE_THAI18 = (byte) 0x1B;
    public static final byte[] LF = {(byte) 0x0A};

    public static final byte QR_CODE_MODEL1 = 0x31;
    public static final byte QR_CODE_MODEL2 = 0x32;
    public static final byte QR_CODE_ERROR_CORRECTION_LEVEL_H = 0x33;
    public static final byte QR_CODE_ERROR_CORRECTION_LEVEL_M = 0x31;
    public static final byte QR_CODE_ERROR_CORRECTION_LEVEL_Q = 0x32;
    public static final byte QR_CODE_ERROR_CORRECTION_LEVEL_L = 0x30;

    //endregion

    public ESCPos(PrinterSocket printerSocket) {
        super(printerSocket);
    }

    //region Custom Commands

    public ESCPos init() {
        write(new byte[]{ESC, 0x40});
        return this;
    }

    public ESCPos setUnderline(byte underline) {
        write(new byte[]{ESC, 0x2D, underline});
        return this;
    }

    public ESCPos setBold(boolean bold) {
        write(new byte[]{ESC, 0x45, (byte) (bold ? 1 : 0)});
        return this;
    }

    public ESCPos setDoubleStrike(boolean enable) {
        write(new byte[]{ESC, 0x47, (byte) (enable ? 1 : 0)});
        return this;
    }

    public ESCPos setAlignment(byte alignment) {
        write(new byte[]{ESC, 0x61, alignment});
        return this;
    }

    /**
     * 反白格式
     */
    public ESCPos setInverse(boolean inverse) {
        write(new byte[]{GS, 0x42, (byte) (inverse ? 1 : 0)});
        return this;
    }

    /**
     * Set the distance between lines.
     */
    public ESCPos setLineSpacing(byte dots) {
        write(new byte[]{ESC, 0x33, dots});
        return this;
    }

    public ESCPos feed(int lines) {
        write(new byte[]{ESC, 0x64, (byte) lines});
        return this;
    }


    /*!*************************************************************
     *  @doc    PrintPositionAbsolute
     *  @itme PrintPositionAbsolute
     *  @note   絕對列印位置
     ***************************************************************/
    public ESCPos setAbsolutePrintPosition(int dot) {
        write(new byte[]{ESC, 0x24, (byte)(dot % 256), (byte)(dot / 256)});
        return this;
    }

    /*!*************************************************************
     *  @doc    PrintArea
     *  @itme PrintArea
     *  @note   設定列印區域
     ***************************************************************/
    public ESCPos setPrintArea(int Xstart, int Xlength, int Ystart, int Ylength) {
        // each value is sent as a low byte followed by a high byte
        write(new byte[]{GS, 0x57, (byte)(Xstart % 256), (byte)(Xstart / 256),
                (byte)(Xlength % 256), (byte)(Xlength / 256),
                (byte)(Ystart % 256), (byte)(Ystart  / 256),
                (byte)(Ylength % 256), (byte)(Ylength / 256)});
        return this;
    }

    /**
     * 設定文字型態
     *
     * @param font 字型索引值
     * @return ESCPos
     */
    public ESCPos setTextFont(byte font) {
        // ESC M n selects the character font.
        write(new byte[]{ESC, 0x4D, font});
        return this;
    }



    /**
     * Set Char Size
     * Write the GS ! command to the printer.
     *
     * @param size See the Star/Epson/CHD manual to see how this byte works.
     *             size == (byte) (widthMultiplier << 4) + heightMultiplier
     */
    public ESCPos setCharSize(int size) {
        write(new byte[]{GS, 0x21, (byte) size});
        return this;
    }

    public ESCPos setCharSize(int w, int h) {
        return setCharSize(16 * (w - 1) + (h - 1));
    }

    /**
     * Set another fontSize.
     */
    public ESCPos setFontSize(int font, int size) {
        // GS ! n: width multiplier (1-8) in the high nibble, height multiplier in the low one
        write(new byte[]{GS, 0x21, (byte) (((font - 1) << 4) | (size - 1))});
        return this;
    }

    /**
     * 設定字元編碼
     *
     * @param charcode 參考Esc/Pos的CharCode表
     */
    public ESCPos setCharcode(byte charcode) {
        write(new byte[]{ESC, 0x74, charcode});
        return this;
    }

    /**
     * Set the charcode to PC1252.
     */
    public ESCPos utf8() {
        return setCharcode(CHARCODE_PC1252);
    }

    /**
     * Print a new line.
     */
    public ESCPos println() {
        write(LF);
        return this;
    }

    /**
     * Print a new line with text
     */
    public ESCPos println(String text) {
        print(text).println();
        return this;
    }

    /**
     * Print a string.
     */
    public ESCPos print(String text) {
        write(text);
        return this;
    }

    public ESCPos printf(String msg, Object... args) {
        return print(String.format(msg, args));
    }

    public ESCPos printfln(String msg, Object... args) {
        return println(String.format(msg, args));
    }

    /**
     * Play the beep sound.
     */
    public ESCPos beep() {
        // ESC B n t: one beep of 2 x 50 ms
        write(new byte[]{ESC, 0x42, 0x01, 0x02});
        return this;
    }

    /**
     * Cut the paper.
     */
    public ESCPos cut() {
        // GS V 0: full cut
        write(new byte[]{GS, 0x56, 0x00});
        return this;
    }


    /*!*************************************************************
     *  @doc    print QR Code
     *  @itme print QR Code
     *  @note   列印QR Code
     ***************************************************************/
    public ESCPos printQR(byte[] data, int model, int moduleSize, int errorCorrection) {
        // GS ( k pL pH cn fn ...: model, module size, error correction level
        write(new byte[]{GS, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, (byte) model, 0x00});
        write(new byte[]{GS, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, (byte) moduleSize});
        write(new byte[]{GS, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, (byte) errorCorrection});
        // GS ( k pL pH cn fn m: store the data
        write(new byte[]{GS, 0x28, 0x6B, (byte) ((data.length + 3) % 256), (byte) ((data.length + 3) / 256), 0x31, 0x50, 0x30});
        write(data);
        // GS ( k pL pH cn fn m: print the stored symbol
        write(new byte[]{GS, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30});
        return this;
    }

    /**
     * Print a Qr Code
     */
    public ESCPos printQR(String data, int model, int moduleSize, int errorCorrection) {
        return printQR(data.getBytes(), model, moduleSize, errorCorrection);
    }

    /**
     * Print a Qr Code with default options
     */
    public ESCPos printQR(String data) {
        return printQR(data, QR_CODE_MODEL2, 4, QR_CODE_ERROR_CORRECTION_LEVEL_M);
    }

    /*!*************************************************************
     *  @doc    print Barcode
     *  @itme print Barcode
     *  @note   列印條碼
     ***************************************************************/
    /**
     * Print a Barcode
     */
    public ESCPos printBarcode(String data, byte type, int unitHeight, int density, byte font, byte textPosition) {
        write(new byte[]{GS, 0x68, (byte) unitHeight}); //height
        write(new byte[]{GS, 0x77, (byte) density});    //density

        write(new byte[]{GS, 0x48, textPosition}); //text off=00,up=01,
        write(new byte[]{GS, 0x66, font}); //font
        write(new byte[]{GS, 0x6B, type});
        if (type <= 6) {
            write(data); //print data
            write(0);    //terminator
        } else {
            write(data.length());
            write(data); //print data
        }
        return this;
    }

    /**
     * Print a Barcode with default options
     */
    public ESCPos printBarcode(String data, byte type, int unitHeight, int density) {
        return printBarcode(data, type, unitHeight, density, BARCODE_FONT_A, BARCODE_TXT_BLW);
    }


    /*!*************************************************************
     *  @doc    print PDF 417 Code 
     *  @itme  PDF 417 Code 
     *  @note   列印二維條碼PDF 417 Code 
     ***************************************************************/
    public ESCPos printPDF417Code(String data, int valueF, int valueD, int valueC, int valueA, int valueB, int valueE) {

        write(0x1D); //GS
        write(0x28); //(
        write(0x6B); //k
        write(0x3); //pL
        write(0x0); //pH
        write(0x30); //cn
        write(0x41); //fn
        write(valueA); //Code A

        write(0x1D); //GS
        write(0x28); //(
        write(0x6B); //k
        write(0x3); //pL
        write(0x0); //pH
        write(0x30); //cn
        write(0x42); //fn
        write(valueB); //Code B

        write(0x1D); //GS
        write(0x28); //(
        write(0x6B); //k
        write(0x3); //pL
        write(0x0); //pH
        write(0x30); //cn
        write(0x43); //fn
        write(valueC); //Code C

        write(0x1D); //GS
        write(0x28); //(
        write(0x6B); //k
        write(0x3); //pL
        write(0x0); //pH
        write(0x30); //cn
        write(0x44); //fn
        write(valueD); //Code D

        write(0x1D); //GS
        write(0x28); //(
        write(0x6B); //k
        write(0x4); //pL
        write(0x0); //pH
        write(0x30); //cn
        write(0x45); //fn
        write(0x30); //m
        write(valueE); //Code E

        write(0x1D); //GS
        write(0x28); //(
        write(0x6B); //k
        write(0x3); //pL
        write(0x0); //pH
        write(0x30); //cn
        write(0x46); //fn
        write(valueF); //Code F

        int length = data.length() + 3;

        write(0x1D); //GS
        write(0x28); //(
        write(0x6B); //k
        write(length & 0xFF); //pL
        write((length & 0xFF00) >> 8); //pH
        write(0x30); //cn
        write(0x50); //fn
        write(0x30); //m
        write(data);

        write(0x1D); //GS
        write(0x28); //(
        write(0x6B); //k
        write(0x3); //pL
        write(0x0); //pH
        write(0x30); //cn
        write(0x51); //fn
        write(0x30); //m

        return this;
    }

    public ESCPos printPDF417Code(String data) {
        return printPDF417Code(data, 0, 4, 3, 0, 0, 49);
    }

    /*!*************************************************************
     *  @doc    print Image
     *  @itme printImage
     *  @note   列印圖片
     ***************************************************************/
    public ESCPos printImage(PixelImage image) {

        // One band of 24 dots per line, so the bands meet without overlapping.
        setLineSpacing((byte)24);
        int offset = 0;
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        byte nL = (byte) (imageWidth & 0xFF);
        byte nH = (byte) ((imageWidth & 0xFF00) >> 8);
        while (offset < imageHeight) {
            // ESC * m: bit image, 24-dot double density
            write(new byte[]{ESC, 0x2A, 33});
            // image width, low byte then high byte
            write(new byte[]{nL, nH});
            for (int x = 0; x < imageWidth; ++x) {

                write(recollectSlice(offset, x, image));
            }
            this.println();

            offset += 24;
        }
        return this;
    }

    /**
     * Extract a column of 24 vertical dots as three bytes, top dot in the highest bit.
     */
    public byte[] recollectSlice(int y, int x, PixelImage image) {
        byte[] slices = new byte[]{0, 0, 0};
        for (int yy = y, i = 0; yy < y + 24 && i < 3; yy += 8, i++) {
            byte slice = 0;
            for (int b = 0; b < 8; b++) {
                int yyy = yy + b;
                if (yyy >= image.getHeight()) {
                    continue;
                }
                int color = image.getPixel(x, yyy);
                int pixel = shouldPrintColor(color) ? 1 : 0;
                slice |= pixel << (7 - b);
            }
            slices[i] = slice;
        }
        return slices;
    }

    private boolean shouldPrintColor(int col) {
        final int threshold = 127;
        int a, r, g, b, luminance;
        a = (col >> 24) & 0xff;
        if (a != 0xff) {// Ignore transparencies
            return false;
        }
        r = (col >> 16) & 0xff;
        g = (col >> 8) & 0xff;
        b = col & 0xff;
        luminance = (int) (0.299 * r + 0.587 * g + 0.114 * b);
        return luminance < threshold;
    }

    /**
     * Replace each non-printable character with a backslash followed by its hex code.
     */
    public static String toPrintableString(String s) {
        StringBuilder string = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (isPrintableChar(c)) {
                string.append(c);
            } else {
                string.append("\\");
                string.append(Zpl.asciiToHex(c));
            }
        }
        return string.toString();
    }

    /**
     * Return false if the char is a control character, has no Unicode block, or belongs to the Specials block.
     */
    public static boolean isPrintableChar(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return !Character.isISOControl(c) &&
                block != null &&
                block != Character.UnicodeBlock.SPECIALS;
    }

    //endregion

    public static void main(String[] args) {
        ESCPos p = new ESCPos(new DebuggerSocket());
        p.init();

        p.write(0xb2);
        p.write(0xb1);
        p.write(0xb0);

        p.print("Hello World");
        p.println();
        p.println("printString();");
        p.setBold(true);
        p.println("setBold(true)");
        p.setBold(false);
        p.setUnderline(UNDERLINE_SINGLE);
        p.println("setUnderline(1)");
        p.setUnderline(UNDERLINE_DOUBLE);
        p.println("setUnderline(2)");
        p.setUnderline(UNDERLINE_DEFAULT);
        p.setInverse(true);
        p.println("setInverse(true)");
        p.setInverse(false);
        p.setAlignment(ALIGNMENT_LEFT);
        p.println("setJustification(0)\n//left - default");
        p.setAlignment(ALIGNMENT_CENTER);
        p.println("setJustification(1)\n//center");
        p.setAlignment(ALIGNMENT_RIGHT);
        p.println("setJustification(2)\n//right");
        p.setAlignment(ALIGNMENT_CENTER);
        p.printQR("http://www.printer-demo.example", QR_CODE_MODEL1, 8, QR_CODE_ERROR_CORRECTION_LEVEL_H);
        p.println("\n##name## ##version##\nby Sample Author\nwww.printer-demo.example");
        p.feed(4);

        p.cut();
    }
}
