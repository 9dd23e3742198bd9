/*
 * Rescales the coordinates and sizes inside a ZPL string by factor, which scale leaves untouched
 * while factor is not positive. The string is cut at each caret. Each piece whose start matches a
 * key of cmds has its numeric parameters multiplied. A GF piece holding ASCII-hex data is decoded,
 * resized as an image and re-encoded. The pieces are then joined again with carets.
 */
package zaldanor.zpl;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import juno.util.Collect;
import juno.util.Convert;
import juno.util.Numbers;
import juno.util.Validate;

import zaldanor.image.PixelImage;

public class ZplResize {
	/**
	 * Maps each command to how many of its leading parameters are scaled. A null value means all
	 * of them.
	 */
	private static final Map<String, Integer> cmds = new HashMap<>();
	
	public float factor = -1;
	
	static {
        cmds.put("FO", 2);
        cmds.put("PW", null);
        cmds.put("FT", 2);
        cmds.put("CF", 3);
        cmds.put("A0", null);
        cmds.put("A1", null); 
        cmds.put("A2", null);
        cmds.put("A3", null);
        cmds.put("A4", null);
        cmds.put("A5", null);
        cmds.put("A6", null);
        cmds.put("A7", null);
        cmds.put("A8", null);
        cmds.put("A9", null);
        cmds.put("A@", null);
        cmds.put("LL", null);
        cmds.put("LH", null);
        cmds.put("GB", null);
        cmds.put("FB", null);
        cmds.put("BY", null);
        cmds.put("BQ", 3);
        cmds.put("B3", null);
        cmds.put("BC", null);
        cmds.put("B7", 2);
	}
	
	public Map.Entry<String, Integer> findCommand(String command) {
		// Every key has two characters, so at most one can prefix a command, and the HashMap's
		// iteration order cannot change the match.
		for (Map.Entry<String, Integer> entry : cmds.entrySet()) {
			if (command.startsWith(entry.getKey())) return entry;
		}
		
		return null;
	}
	
	public String scale(String zpl) throws IOException {
		if (factor <= 0) {
		    return zpl;
		}
		
	    if (! zpl.contains("^")) {
	        return zpl;
	    } else {
	        String[] commands = zpl.split("\\^");
	        Map.Entry<String, Integer> scaleCommand;
	        
	        for (int i = 0; i < commands.length; i++) {
	        	scaleCommand = findCommand(commands[i]);
	        	
	        	if (scaleCommand != null) {
					commands[i] = scaleCommand(scaleCommand.getKey(),
																	scaleCommand.getValue(),
																	commands[i]);
	        	} else if (commands[i].startsWith("GF")) {
	        		commands[i] = scaleCommandGF(commands[i]);
	        	}
	        }
	        
	        return Collect.join(commands, "^");
	    }
	}
	
	private String scaleCommand(String commandName, Integer maxParams, String command) {
		String[] params = Zpl.cleanParam(command).substring(commandName.length()).split(",");
		
		for (int i = 0; i < params.length; i++) {
			// Parameters that do not parse, or that come out at -1 or below, stay as written.
			float parsedInt = Convert.toFloat(params[i], -1);
			
			if (parsedInt > -1 && i < Validate.ifNull(maxParams, 999)) {
				// With factor 2, FO50,100 has both values doubled. Each is written from a double,
				// so it carries a decimal part.
				double result = Numbers.roundAvoid(factor * parsedInt, 1);
				
				if (commandName.equals("BY")) {
					// BY holds its first parameter between 1 and 10 and leaves its second
					// parameter unchanged.
					if (i == 0) {
						if (result < 1) {
							result = 1;
						} else if (result > 10) {
							result = 10;
						}
					} else if (i == 1) {
						continue;
					}
				} else if (commandName.equals("BQ")) {
					// BQ changes only its third parameter, held between 1 and 10.
					if (i == 2) {
						if (result < 1) {
							result = 1;
						} else if (result > 10) {
							result = 10;
						}
					} else {
						continue;
					}
				} else if (commandName.equals("CF") && i == 0) {
					// The first CF parameter names the font, which may be a digit.
					continue;
				} else if (commandName.equals("GB") && i == 4 && result > 8) {
					result = 8;
				}
				
				params[i] = String.valueOf(result);
			}
		}
		
		return commandName + Collect.join(params, ",");
	}
	
	private String scaleCommandGF(String command) throws IOException {
		String params[] = Zpl.paramsOf(command.substring(2), 5);
		
		String compression = Zpl.cleanParam(params[0]);
		int byteCount = Convert.toInt(Zpl.cleanParam(params[1]));
		int bytesPerRow = Convert.toInt(Zpl.cleanParam(params[3]));
		String data = Zpl.cleanParam(params[4]);
		
		// Only uncompressed ASCII data is rebuilt. Z64 data and other compression types are
		// returned unchanged.
		if ("A".equals(compression)) {
			if (data.startsWith(":Z64:")) {
				return command;
			}
			
			PixelImage image = ZplAsciiGraphics.zplToImage(byteCount, bytesPerRow, data);
			
			// Sizes are truncated: an image 33 pixels wide at factor 0.5 becomes 16 pixels wide.
			image = image.scale((int) (image.getWidth() * factor), (int) (image.getHeight() * factor));
			
			// This piece is replaced by the body-only code minus its first character.
			command = new ZplAsciiGraphics(image).getZplCode(true).substring(1);
		}
		
		return command;
	}
}
