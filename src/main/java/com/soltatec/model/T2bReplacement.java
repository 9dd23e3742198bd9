/*
 * Rewrites label text before printing. Each replacement swaps a target for new text, either
 * literally or by regex, and lists of them run in order. extract reads control lines from incoming
 * text: a first-line IP, a "printername:" line or a RESIZE line. It fills the given printer list
 * and resize factor, then strips those lines. All matching works on CRLF line ends.
 */
package com.soltatec.model;

import com.soltatec.db.DB;
import com.soltatec.utils.Utils;

import java.io.BufferedReader;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import juno.util.Convert;
import juno.util.Strings;

import ormx.android.OrmDao;
import ormx.android.OrmModel;
import ormx.android.annot.ColumnInfo;
import ormx.android.annot.TableInfo;

import zaldanor.connection.EthernetPrinter;
import zaldanor.connection.PrinterSocket;
import zaldanor.zpl.ZplResize;

@TableInfo(name = "tb_replacement")
public class T2bReplacement extends OrmModel implements Serializable {
    @ColumnInfo(primaryKey = true, autoIncrement = true)
    public long replacement_id;

    @ColumnInfo
    public long template_id;

    @ColumnInfo
    public String target = "";

    @ColumnInfo
    public String replacement = "";

    /**
     * This has no column annotation and tb_replacement has no column for it, so it is only set on
     * objects built in code.
     */
    public boolean isRegularExpression = false;

    public T2bReplacement() {}

    public T2bReplacement(String target, String replacement, boolean isRegularExpression) {
        this.target = target;
        this.replacement = replacement;
        this.isRegularExpression = isRegularExpression;
    }

    public T2bReplacement(String target, String replacement) {
        this(target, replacement, false);
    }

    public static OrmDao<T2bReplacement> dao() {
        return DB.getInstance().dao(T2bReplacement.class);
    }

    @Override
    public String toString() {
        return "'" + target + "' => '" + replacement + "'";
    }

    public String apply(String text) {
        if (isRegularExpression) {
            // The pattern is compiled on each call. Matcher.replaceAll treats $ and backslash in
            // replacement as group references and escapes.
            Pattern p = Pattern.compile(target);
            Matcher m = p.matcher(text);
            return m.replaceAll(replacement);
        }
        // The target is converted to CRLF to match the text, which replace has already converted.
        return text.replace(crlf(target), replacement);
    }

    public static String replace(String text, List<T2bReplacement> replacements) {
        // Each rule sees the output of the one before it, so list order matters.
        text = crlf(text);
        for (T2bReplacement r: replacements) {
            text = r.apply(text);
        }
        return text;
    }

    /**
     * Turns the ZPL width, length and media commands into ^FX comments, so the label's own size
     * settings are dropped. The comma form of ^MN is listed first. "^MNY,24" then becomes "^FX
     * _media_tracking" whole, instead of the shorter rule leaving ",24" behind.
     */
    public static void appendReplacementsSize(List<T2bReplacement> replacements, String text) {
        replacements.add(new T2bReplacement("\\^PW[0-9]+", "^FX _width", true));
        replacements.add(new T2bReplacement("\\^LL[0-9]+", "^FX _height", true));
        replacements.add(new T2bReplacement("\\^MN[A-Z],[0-9]+", "^FX _media_tracking", true));
        replacements.add(new T2bReplacement("\\^MN[A-Z]", "^FX _media_tracking", true));
    }

    public static String extract(String text, List<PrinterSocket> printers, ZplResize zplResize) throws Exception {
        // Empty input comes back unchanged, with no printers or factor set.
        if(Strings.isEmpty(text)) return text;
        List<T2bReplacement> replacements = new ArrayList<>();
        Pattern printerName = Pattern.compile("^printername:.+");
        Pattern resizeOpt = Pattern.compile("^RESIZE +([0-9]+).([0-9]+)");
        int lineNo = 0;
        try (BufferedReader br = new BufferedReader(new StringReader(text))) {
            for (String line; (line = br.readLine()) != null;) {
                Matcher m = Utils.IP_PATTERN.matcher(line);
                // Only the first line may hold a bare printer IP
                if (lineNo == 0 && Utils.isIP(line.trim()) && m.find()) {
                    String group = m.group();
                    printers.add(new EthernetPrinter(group));
                    // This removes the IP, its line break and a following "9100" line as one
                    // literal string. If the second line is not 9100, nothing matches and the IP
                    // line stays.
                    replacements.add(new T2bReplacement(crlf(group + "\n9100"), ""));
                } else {
                    m = printerName.matcher(line);
                    if (m.find()) {
                        String pn = m.group();
                        String ip  = pn.replace("printername:", "");
                        if (Utils.isIP(ip)) {
                            printers.add(new EthernetPrinter(ip));
                        }
                        // Only the matched text is removed, not its line break. The line is
                        // stripped even when the rest is not an IP and no printer is added.
                        replacements.add(new T2bReplacement(pn, ""));
                    } else {
                        m = resizeOpt.matcher(line);
                        if (m.find()) {
                            String resize = m.group();
                            // With "RESIZE 1.5" the regex matches, and "1.5" goes to
                            // Convert.toFloat. The dot in the pattern matches any character.
                            zplResize.factor = Convert.toFloat(resize.replace("RESIZE ", ""));
                            replacements.add(new T2bReplacement(resize, ""));
                        }
                    }
                }
                lineNo++;
            }
        }
        // The collected rules run over the whole text, after it has been converted to CRLF.
        return replace(text, replacements);
    }

    public static String crlf(String s) {
        // CRs are removed first, so "\r\n" does not become "\r\r\n". A lone "\r" is dropped.
        return s.replace("\r", "").replace("\n", "\r\n");
    }
}
