/*
 * Opens the location SQLite database at a fixed path under the app's files directory and creates
 * its single tn_location table on first open. The constructor makes sure the parent directory
 * exists, and the public constants name the table and its columns for code that queries it.
 */
package jp.evvetro.android.logger.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class PPLoggerLocationDBHelper extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "/db/profilepassportlogger/pplogger_location.ppdb";

	private static final String CREATE_TABLE_LOCATION = 
	 "CREATE TABLE tn_location ( id integer primary key autoincrement, latitude real ,longitude real, accuracy real,  provider text,  created text ); ";


	private static final int DATABASE_VERSION = 1;

	public static final String TN_LOCATION = "tn_location";

	public static final String TNC_ID = "id";
    public static final String TNC_LATITUDE = "latitude";
    public static final String TNC_LONGITUDE = "longitude";
    public static final String TNC_PROVIDER = "provider";
    public static final String TNC_CREATED = "created";
    public static final String TNC_ACCURACY = "accuracy";
    
    public PPLoggerLocationDBHelper(Context context)
    {
        // The absolute path is passed as the name, so the file lives under getFilesDir rather than
        // the default databases folder.
        super(context,context.getFilesDir()+DATABASE_NAME,null,DATABASE_VERSION);
        File file = new File(context.getFilesDir()+DATABASE_NAME);
  		File parentDir = file.getParentFile();
  		// SQLite does not create missing directories; since SQLiteOpenHelper opens lazily, this
  		// runs before the first open.
  		if(!parentDir.exists())
  		{
  			parentDir.mkdirs();
  		}  
  		else
  		{
  			//if is not directory, delete.
  			if(parentDir.isFile())
  			{
	  			 // A plain file occupying the directory path is removed and replaced by a
	  			 // directory.
	  			 parentDir.delete();
	  	 		 parentDir.mkdirs();        
  			}
  		}
    }
    
    @Override
    public final void onCreate(SQLiteDatabase db)
    {
    	db.execSQL(CREATE_TABLE_LOCATION);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db,int oldVersion, int newVresion)
    {
    }
}
