/*
 * Opens the logging database kept as loging.ppdb under db/profilepassportlogger in the app's files
 * directory, and creates the tn_logging table with detail, sended and created text columns on
 * first open. The constructor makes sure the parent directory exists beforehand, because
 * SQLiteOpenHelper opens the file only when a database is first requested.
 */
package jp.evvetro.android.logger.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * onCreate is final, so subclasses cannot change how the table is created.
 */
public class PPLoggerLoggingDBHelper extends SQLiteOpenHelper {

    //=======================================
    // 定数
    //=======================================
    // DatabaseName
    private static final String DATABASE_NAME = "/db/profilepassportlogger/loging.ppdb";

    // DatabaseVersion
    // アップデートに伴う変更があった場合、こちらの値を変更してください。
    private static final int DATABASE_VERSION = 1;

    // TableName
    public static final String TN_LOGGING = "tn_logging";
    // CreateDatabase SQL
    private static final String CREATE_TABLE_FEEDBACK = "CREATE TABLE "
    	+ TN_LOGGING
    	+ " ( id integer primary key autoincrement, "
    	+ "detail text ,"
    	+ "sended text,"
    	+ "created text ); "
        ;

    //=======================================
    // 共用メソッド(共用データ以外)
    //=======================================

    @Override
    public final void onCreate(SQLiteDatabase sqLiteDatabase){
	    //CreateTable
    	sqLiteDatabase.execSQL(CREATE_TABLE_FEEDBACK);
    }

    /**
     * Empty, so raising DATABASE_VERSION would run this on existing databases and leave their
     * schema unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
    
    public PPLoggerLoggingDBHelper(Context context) {
        super(context, context.getFilesDir() + DATABASE_NAME, null, DATABASE_VERSION);
        
        // This is the profilepassportlogger directory. If a plain file sits at that path, it is
        // deleted and replaced with a directory so the database file can be created inside it.
        File dir = new File(context.getFilesDir() + DATABASE_NAME).getParentFile();
        if(!dir.exists())dir.mkdirs();
        else if(dir.isFile()){
        	dir.delete();
        	dir.mkdirs();
        }
    }

    //=======================================
    // field
    //=======================================
    public static final String TNC_ID = "id";
    /**
     * Column names matching the CREATE statement, for code that builds queries against tn_logging.
     */
    public static final String TNC_DETAIL = "detail";
    public static final String TNC_SENDED = "sended";
    public static final String TNC_CREATED = "created";
}
