/*
 * Maps a tb_app row, a named link with an optional remote image URL and an optional local image
 * file path. Its static helpers reach the table through DB's instance and keep favicon PNGs under
 * an "apps/favicons" folder in private storage.
 */
package com.soltatec.model;

import android.graphics.Bitmap;

import com.soltatec.db.DB;
import com.soltatec.utils.ImageUtil;
import com.soltatec.utils.file.Archivo;

import java.io.File;
import java.io.IOException;

import juno.util.Strings;

import ormx.android.OrmDao;
import ormx.android.OrmModel;
import ormx.android.annot.ColumnInfo;
import ormx.android.annot.TableInfo;

@TableInfo(name = "tb_app")
public class T2bApp extends OrmModel {
    @ColumnInfo(primaryKey = true, autoIncrement = true)
    public long app_id;

    @ColumnInfo
    public String name = "";

    @ColumnInfo
    public String url = "";

    @ColumnInfo
    public String imageUrl;

    @ColumnInfo
    public String imageFile;

    public static OrmDao<T2bApp> dao() {
        return DB.getInstance().dao(T2bApp.class);
    }

    private static String dataDir() {
        return Archivo.fPath(Archivo.privateFilesDir(), "apps");
    }

    private static String faviconsDir() {
        return Archivo.fPath(dataDir(), "favicons");
    }

    public static void deleteByUrl(String url) {
        // Only the first row with this exact url is handled. Its favicon file is deleted before
        // the row, because the row holds the file's path.
        T2bApp row = T2bApp.dao().queryBuilder().where("url", url).get_first(T2bApp.class);
        if (row != null) {
            deleteFavicon(row.imageFile);
            T2bApp.dao().destroy(row);
        }
    }

    public static File saveFavicon(Bitmap bmp) throws IOException {
        // The name comes from the current time in milliseconds, for example "1700000000000.png".
        File file = Archivo.file(faviconsDir(), "" + System.currentTimeMillis() + ".png");
        ImageUtil.writeBitmap(bmp, file);
        return file;
    }

    public static boolean deleteFavicon(String path) {
        // An empty path returns false and leaves the file system alone.
        if (Strings.isEmpty(path)) return false;
        return new File(path).delete();
    }

}
