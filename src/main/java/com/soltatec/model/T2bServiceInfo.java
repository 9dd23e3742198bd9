/*
 * Maps a tb_service row: a watched folder tied to one template, with the file extensions and name
 * text that pick files, and the extension added after processing. The validExt and
 * validLookFileName checks decide whether a file qualifies, and changeExt renames it once it is
 * done. The LAN share flag and listen port are stored beside these. Sorting puts services with a
 * name filter first.
 */
package com.soltatec.model;

import com.soltatec.db.DB;
import com.soltatec.utils.file.Archivo;

import java.io.File;
import java.io.Serializable;
import java.util.regex.Pattern;

import juno.util.Strings;

import ormx.android.OrmDao;
import ormx.android.OrmModel;
import ormx.android.annot.ColumnInfo;
import ormx.android.annot.TableInfo;

@TableInfo(name = "tb_service")
public class T2bServiceInfo extends OrmModel implements Comparable<T2bServiceInfo>, Serializable {
    @ColumnInfo(primaryKey = true, autoIncrement = true)
    public long service_id;

    @ColumnInfo
    public long template_id;

    @ColumnInfo
    public String path = "";

    /**
     * A comma list compared without regard to case or spaces around entries.
     */
    @ColumnInfo
    public String lookFileExt = "txt,prn,zpl";

    @ColumnInfo
    public String lookFileName = "";

    @ColumnInfo
    public boolean isUnzip = true;

    @ColumnInfo
    public String postChangeExt = "dat";

    /**
     * Stored as a plain integer code, and only passed through here.
     */
    @ColumnInfo
    public int postProccesingFieAction = 0;

    @ColumnInfo
    public boolean enabled = true;

    @ColumnInfo
    public boolean isLanShare = false;

    @ColumnInfo
    public int listenPort = 9100;

    /**
     * A cache for path(), kept out of the table since it has no column annotation.
     */
    private File pathFile;

    public static OrmDao<T2bServiceInfo> dao() {
        return DB.getInstance().dao(T2bServiceInfo.class);
    }

    public boolean validExt(String s) {
        String lookFileExtLowerCase = lookFileExt.toLowerCase();
        s = s.trim().toLowerCase();
        // A single entry is compared directly. Otherwise the split loop below checks each entry,
        // so "txt, PRN" accepts "prn".
        if (!lookFileExtLowerCase.contains(",") && lookFileExtLowerCase.trim().equals(s)) {
            return true;
        }
        String[] extensions = lookFileExtLowerCase.split(Pattern.quote(","));
        for (String ext: extensions) {
            if (ext.trim().equals(s)) {
                return true;
            }
        }
        return false;
    }

    public boolean validExt(File f) {
         return validExt(Archivo.ext(f));
    }

    public boolean validLookFileName(String fileName) {
        // An empty filter accepts any name. Otherwise it is a case-insensitive substring test, so
        // "INV" matches "inv_001.txt".
        if(Strings.isEmpty(lookFileName)) {
            return true;
        }
        return fileName.toLowerCase().contains(lookFileName.toLowerCase());
    }

    public boolean validLookFileName(File f) {
        return validLookFileName(f.getName());
    }

    public File changeExt(File f) {
        // The new name keeps the old extension ahead of postChangeExt in the same folder, and
        // Archivo.nextFile picks the actual File.
        File n = Archivo.nextFile(f.getParent(), Archivo.basename(f) ,Archivo.ext(f) + "." + postChangeExt);
        // If the rename fails, the original File is returned. Callers cannot tell from the result
        // alone except by comparing.
        return f.renameTo(n) ? n : f;
    }

    /**
     * Services with a name filter sort before those without, by that filter's text; services
     * without a filter are equal.
     */
    @Override
    public int compareTo(T2bServiceInfo anotherServiceInfo) {
        // For example, filters "inv", "" and "abc" sort as "abc", "inv", "".
        if(Strings.isNotEmpty(lookFileName)) {
            if(Strings.isNotEmpty(anotherServiceInfo.lookFileName))
                return lookFileName.compareTo(anotherServiceInfo.lookFileName);
            return -1;
        }
        return Strings.isNotEmpty(anotherServiceInfo.lookFileName) ? 1 : 0;
    }

    public File path() {
        if(path == null) return null;
        // The File is rebuilt only when the path string has changed since the last call. A null
        // path returns null.
        if(pathFile == null || !pathFile.getPath().equals(path))
            pathFile = new File(path);
        return pathFile;
    }
}
