package jp.evvetro.android.logger.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * The logger's configuration database: table pp_logger_cfg of (type, key, value).
 */
public class PPLoggerCfgDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "/db/profilepassportlogger/pplogger_cfg.ppdb";

    public PPLoggerCfgDBHelper(Context context) {
        super(context, context.getFilesDir() + DATABASE_NAME, null, 1);
        File dir = new File(context.getFilesDir() + DATABASE_NAME).getParentFile();
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE pp_logger_cfg ( type text, key text, value text, UNIQUE(type, key) );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
