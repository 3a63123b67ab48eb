/*
 * Reads and writes java.util.Properties as XML files in a folder under the app's internal files
 * directory. Loading and saving are synchronized on the class, so within one process no two calls
 * to loadProperties or saveProperties run at once.
 */
package jp.evvetro.android.obfuscated.util;

import android.content.Context;

import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public final class XmlPropertiesStore {
	public static String readProperty(final Properties p, final String key) {
		if (p.containsKey(key)) {
			return p.getProperty(key);
		} else {
			return null;
		}
	}

	public static synchronized Properties loadProperties(final String name, final String extPath, final Context context) {
		Properties p = new Properties();
		// extPath is appended to the directory path as plain text, so it needs a leading
		// separator: "/attrs" gives files/attrs.
		File dir = new File(context.getFilesDir() + extPath);
		dir.mkdirs();
		File attrFile = new File(dir, name);
		// Null means the file is absent or its XML could not be read; only a read failure is
		// reported.
		if (attrFile.exists()) {
			try {
				FileInputStream extFIS = new FileInputStream(attrFile);
				p.loadFromXML(extFIS);
				return p;
			} catch (IOException e) {
				EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
				return null;
			}
		} else {
			return null;
		}
	}

	public static synchronized void saveProperties(final Properties p, final String name, final String extPath, final Context context) {
		
		File dir = new File(context.getFilesDir() + extPath);
		dir.mkdirs();
		File attrFile = new File(dir, name);
		
		FileOutputStream extFOS = null;
		try {
			// The file is replaced, not merged, so keys missing from p are lost.
			extFOS = new FileOutputStream(attrFile);
			p.storeToXML(extFOS, null);
		} catch (final IOException e) {
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
			Logger.logWriteError();
		} finally {
			if (extFOS != null) {		
				try {
					extFOS.close();
				} catch (final IOException e) {
				}
			}
		}
	}

}
