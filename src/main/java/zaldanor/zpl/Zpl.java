package zaldanor.zpl;

import java.util.HashMap;

import zaldanor.Command;
import zaldanor.connection.PrinterSocket;

/**
 * Escreve comandos ZPL para a impressora.
 */
public class Zpl extends Command {

	/**
	 * Shared by every instance and filled lazily without synchronization; entries are keyed by
	 * char code and never removed.
	 */
	private static final HashMap<Integer, String> CACHE_ASCII_HEX = new HashMap<Integer, String>();

	/**
	 * Offsets added to every x/y passed to the field methods, so a whole layout can be shifted by
	 * setSumX/setSumY.
	 */
	private int _x = 0, _y = 0;

	/**
	 * When true, field data is sent under ^FH with non-alphanumeric characters written as
	 * backslash-hex escapes, so '^' or '~' in the text cannot start a new command.
	 */
	public boolean autoFormatHex = true;

	public Zpl(PrinterSocket out) {
		super(out);
	}

	private void newLine() {
		write("\r\n");
	}

	/**
	 * Every command is followed by CRLF; callers must include the whole command including its
	 * caret prefix.
	 */
	public void sendcommand(String code) {
		write(code);
		newLine();
	}

	/**
	 * Abre o formato da etiqueta (^XA). Deve ser fechado com {@link #end()}.
	 */
	public void start() {
		sendcommand("^XA");
	}

	public void end() {
		// The extra CRLF after ^XZ leaves a blank line between consecutive label formats.
		sendcommand("^XZ");
		newLine();
	}

	public void heightDots(int dots) {
		sendcommand("^LL" + dots);
	}

	public void widthDots(int dots) {
		sendcommand("^PW" + dots);
	}

	public void size(int width, int height) {
		widthDots(width);
		heightDots(height);
	}

	public void operationMode(final OperationMode mode) {
		// prePeelSelect is empty for every mode but the two peel-off ones, giving for example
		// "^MMT" or "^MMP,Y".
		sendcommand("^MM" + mode.desiredMode + mode.prePeelSelect);
	}

	public void printImageOfLabelOff() {
		sendcommand("^PMN");
	}

	public void printImageOfLabelOn() {
		sendcommand("^PMY");
	}

	public void labelHome(int x, int y) {
		sendcommand("^LH" + x + "," + y);
	}

	public void labelTop(int top) {
		sendcommand("^LT" + top);
	}

	public void labelShift(int shift) {
		sendcommand("^LS" + shift);
	}

	public void printOrientation(PrintOrientation orientation) {
		sendcommand("^PO" + orientation.val);
	}

	public void _rotation(Rotation rotation) {
		sendcommand("^AD" + rotation.val);
	}

	public void trackingMode(TrackingMode mode) {
		sendcommand("^MN" + mode.val);
	}

	/**
	 * Define a fonte padrão (^CF), usada quando o campo não indica uma fonte.
	 * 
	 * @param font
	 * @param height
	 */
	public void font(Font font, int height) {
		sendcommand("^CF" + font.val + "," + height);
	}

	/**
	 * Define a fonte padrão (^CF), usada quando o campo não indica uma fonte.
	 * 
	 * @param font
	 * @param height
	 * @param width
	 */
	public void font(Font font, int height, int width) {
		sendcommand("^CF" + font.val + "," + height + "," + width);
	}

	/**
	 * 
	 * @param zLevel
	 *            terceiro parâmetro do ^FO (ex.: ^FO200,10,5^A0N,30,30)
	 */
	public void text(int x, int y, Font font, int height, int width, String text, int zLevel) {
		// The third ^FO value is written only in this overload; all other text fields omit it.
		sendcommand("^FO" + this.x(x) + "," + this.y(y) + "," + zLevel + "^A" + font.val + "N," + height + "," + width + _fd(text));
	}

	public void text(int x, int y, Font font, int height, int width, String text) {
		sendcommand("^FO" + this.x(x) + "," + this.y(y) + "^A" + font.val + "N," + height + "," + width + _fd(text));
	}

	/**
	 * Escreve um campo de texto na posição indicada com a fonte padrão atual.
	 */
	public void text(int x, int y, String text) {
		sendcommand("^FO" + this.x(x) + "," + this.y(y) + _fd(text));
	}

	/**
	 * Define a fonte padrão e escreve o texto.
	 * 
	 * @param x
	 *            posição na etiqueta
	 * @param y
	 *            posição na etiqueta
	 * @param font
	 * @param height
	 * @param text
	 */
	public void text(int x, int y, Font font, int height, String text) {
		// This changes the default font for every later field too, not just this one.
		font(font, height);
		text(x, y, text);
	}

	/**
	 * Utilizando o atalho ^BY permite definir os valores padrão do código de
	 * barras.
	 * 
	 * @param width
	 * @param ratio
	 * @param height
	 */
	public void barcodeFieldDefault(int width, float ratio, int height) {
		// The ratio is a float, so it is written with a decimal point, for example 3.0 for 3.
		sendcommand("^BY" + width + "," + ratio + "," + height);
	}

	/**
	 * Define os valores do código de barras (^BYw,r,h) e escreve um campo ^BC.
	 * 
	 * @param x
	 * @param y
	 * @param text
	 * @param width
	 *            - codeBar
	 * @param ratio
	 * @param height
	 *            - codeBar
	 */
	public void barcode39(int x, int y, String text, int width, int ratio, int height) {
		// Despite the method name the field written is ^BC; the ^BY values also persist for later
		// barcode fields.
		sendcommand("^BY" + width + "," + ratio + "," + height);
		sendcommand("^FO" + this.x(x) + "," + this.y(y) + "^BC^FD" + text + "^FS");
	}

	public void qrcode(int x, int y, int model, int magnification, ErrorCorrectionLevel errorCorrection, String text, String characterMode) {
		sendcommand("^FO" + this.x(x) + "," + this.y(y) + "^BQN," + model + "," + magnification);
		if (autoFormatHex) {
			// The error correction letter and character mode precede the comma inside ^FD, for
			// example "^FDMA,text"; only the text after the comma is hex escaped.
			sendcommand("^FH\\^FD" + errorCorrection.val + characterMode + "," + this.formatField(text) + "^FS");
		} else {
			sendcommand("^FD" + errorCorrection.val + characterMode + "," + text + "^FS");
		}
	}

	public void qrcode(int x, int y, int model, int magnification, ErrorCorrectionLevel errorCorrection, String text) {
		qrcode(x, y, model, magnification, errorCorrection, text, "A");
	}

	public static String asciiToHex(int n) {
		String hex = CACHE_ASCII_HEX.get(n);
		if (hex == null) {
			// Two upper-case digits, so 32 gives "20"; chars above 255 give more digits, which a
			// two-digit ^FH escape would not read as one character.
			hex = String.format("%02X", n);
			CACHE_ASCII_HEX.put(n, hex);
		}
		return hex;
	}

	/**
	 * Field data format (^FH): everything except letters, digits and spaces is
	 * written as a hex escape.
	 */
	public String formatField(CharSequence charSequence) {
		final StringBuilder ret = new StringBuilder(charSequence.length());
		for (int i = 0; i < charSequence.length(); i++) {
			final char c = charSequence.charAt(i);
			// Character.isLetter accepts non-ASCII letters too, so those pass through unescaped.
			if (Character.isLetter(c) || Character.isDigit(c) || c == ' ') {
				ret.append(c);
			} else {
				ret.append('\\');
				ret.append(asciiToHex(c));
			}
		}
		return ret.toString();
	}

	/**
	 * Builds the field data (^FD ... ^FS), hex escaped with ^FH when
	 * autoFormatHex is set.
	 * 
	 * @param text
	 * @return
	 */
	private String _fd(String text) {
		if (autoFormatHex) {
			return "^FH\\^FD" + formatField(text) + "^FS";
		} else {
			return "^FD" + text + "^FS";
		}
	}

	/**
	 * Utilizar ^GBlargura,altura,thickness
	 * 
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param thickness
	 */
	public void rectangle(int x, int y, int width, int height, int thickness) {
		sendcommand("^FO" + this.x(x) + "," + this.y(y) + "^GB" + width + "," + height + "," + thickness + "^FS");
	}

	public void bar(int x, int y, int width, int thickness) {
		this.rectangle(x, y, width, 1, thickness);
	}

	/**
	 * The graphic is written raw without a trailing CRLF, followed by a 100 ms delay; any
	 * exception is passed to throwException.
	 */
	public void graphic(ZplGraphics graphics) {
		try {
			write(graphics.getZplCode(true));
			delay(100L);
		} catch (Exception e) {
			throwException(e);
		}
	}

	/**
	 * Imprime a quantidade indicada de etiquetas (^PQquantidade,0,1,Y).
	 * 
	 * @param quantidade
	 */
	public void print(int quantidade) {
		// Prints the given quantity with no pause, one replicate and override set to Y.
		sendcommand("^PQ" + quantidade + ",0" + ",1" + ",Y");
	}

	public void setSumX(int x) {
		_x = x;
	}

	public void setSumY(int y) {
		_y = y;
	}

	protected int x(int x) {
		return _x + x;
	}

	protected int y(int y) {
		return _y + y;
	}

	public void utf8() {
		sendcommand("^CI28");
	}

	/**
	 * Null becomes the empty string; all spaces, CR and LF are removed, not only the ones at the
	 * ends.
	 */
	public static String cleanParam(String params) {
		if (params == null) {
			params = "";
		} else {
			params = params.trim();
		}
		params = params.replace(" ", "");
		params = params.replace("\n", "");
		return params.replace("\r", "");
	}

	public static String crlf(String str) {
		// Strips CR first so existing CRLF pairs are not doubled, then turns each LF into CRLF.
		return str.replace("\r", "").replace("\n", "\r\n");
	}

	/**
	 * Divide a linha pelas vírgulas em no máximo params valores; o último
	 * valor fica com o resto da linha.
	 * 
	 * @param line
	 * @param params
	 * @return
	 */
	public static String[] paramsOf(String line, int params) {
		// Slots never reached stay null; with params of 1 the whole line goes into the first slot.
		// An empty line returns all nulls.
		String[] ret = new String[params];
		int params_counter = 0, start = 0;
		for (int i = 0; i < line.length(); i++) {
			// The last character also closes a value, so a value without a trailing comma is
			// stored.
			if (line.charAt(i) == ',' || i == line.length() - 1) {
				// Once the last slot is reached the rest of the line, commas included, becomes its
				// value; "a,b,c" with params 2 gives "a" and "b,c".
				if (params_counter >= params - 1) {
					ret[params_counter] = line.substring(start);
					break;
				} else if (line.charAt(i) == ',') {
					ret[params_counter] = line.substring(start, i);
					start = i + 1;// index after the comma
					params_counter++;
				} else {
					// last value without a trailing comma
					ret[params_counter] = line.substring(start);
				}
			}
		}
		return ret;
	}

	public enum Rotation {
		NORMAL("N"), ROTATE_90("R"), INVERTED("I"), READ_FROM_BOTTOM("B");
		public final String val;

		private Rotation(String val) {
			this.val = val;
		}
	}

	public enum Font {
		ZERO("0"), A("A"), B("B"), C("C"), D("D"), F("F"), G("G");

		public final String val;

		private Font(String val) {
			this.val = val;
		}
	}

	public enum OperationMode {
		TEAR_OFF("T"), REWIND("R"), PEEL_OFF_SELECT("P", true), PEEL_OFF_NOSELECT("P", false), CUTTER("C");

		public final String desiredMode, prePeelSelect;

		private OperationMode(String mod) {
			this.desiredMode = mod;
			this.prePeelSelect = "";
		}

		private OperationMode(String mode, boolean preTransfer) {
			this.desiredMode = mode;
			if (preTransfer) {
				this.prePeelSelect = ",Y";
			} else {
				this.prePeelSelect = ",N";
			}
		}
	}

	public enum PPP {
		/**
		 * Dots per millimetre for each resolution, for example 8 dots/mm at 203 dpi.
		 */
		DPI_203(8), DPI_300(12), DPI_600(23.5f);

		public float dotByMm;

		private PPP(float dotAMm) {
			dotByMm = dotAMm;
		}
	}

	public enum TrackingMode {
		CONTINUOUS("N"), NO_CONTINUOUS("Y"), WEB_SENSING("W"), MARK_SENSING("M");

		public final String val;

		private TrackingMode(String val) {
			this.val = val;
		}
	}

	public enum PrintOrientation {
		NORMAL("N"), INVERT("I");

		public final String val;

		private PrintOrientation(String val) {
			this.val = val;
		}
	}

	public enum ErrorCorrectionLevel {
		H("H"),
		Q("Q"),
		M("M"),
		L("L");

		public final String val;

		private ErrorCorrectionLevel(String val) {
			this.val = val;
		}
	}

}
