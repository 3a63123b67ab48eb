package jp.evvetro.android.obfuscated.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * An SDK database file under the app's files directory (e.g. "/ppsdk2/db/geoArea.ppdb"). Every
 * table starts with the _id column and ends with the NG flag and the created, update-class and
 * modified columns, in the order AbstractDao.appendMetadata binds them.
 */
public abstract class BaseDatabase extends SQLiteOpenHelper {

    protected BaseDatabase(Context context, String path, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, new File(context.getFilesDir(), path).getAbsolutePath(), factory, version);
    }

    /** Creates the file's directory; false when it cannot be made. */
    protected static boolean canOpen(Context context, String path) {
        if (context == null) {
            return false;
        }
        File dir = new File(context.getFilesDir(), path).getParentFile();
        return dir.isDirectory() || dir.mkdirs();
    }

    protected static String leadingColumnsSql() {
        return "_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
    }

    protected static String trailingColumnsSql() {
        return "_ng_flag INTEGER NOT NULL DEFAULT 0, _created TEXT, _update_class TEXT, _modified TEXT";
    }
}
