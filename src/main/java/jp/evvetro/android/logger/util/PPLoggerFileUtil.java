/*
 * Appends text lines to files in a directory and reads them back as a list of non-empty lines. The
 * save and load methods are static synchronized, so calls to them from different threads do not
 * interleave. Paths are joined by plain concatenation, so the directory string must end with a
 * separator.
 */
package jp.evvetro.android.logger.util;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PPLoggerFileUtil {
	
	@SuppressLint("NewApi")
	public static String getExternalStorageFileDir(String strAppIdEnc) {
		String strExternalPath = null;
		
		boolean blnStorage = Environment.isExternalStorageEmulated();
		
		if (blnStorage) {
			// A path is built only when external storage is emulated; otherwise null is returned.
			// The argument is appended directly, so it needs its own leading separator.
			strExternalPath = Environment.getExternalStorageDirectory().getPath() + strAppIdEnc;
		}
		
		return strExternalPath;
	}

	public static synchronized boolean saveStringToFile(String strSaveDir, String strSaveFileName, String strData)
			throws IOException {

		boolean blnResult = false;

		if (TextUtils.isEmpty(strData) || TextUtils.isEmpty(strSaveDir)) {
			return blnResult;
		}

		File outputDir = new File(strSaveDir);
		if (!outputDir.exists()) {
			if (!outputDir.mkdirs()) {
				return blnResult;
			}
		}

		// The trailing newline makes each call one line, which loadAllDataInFile later splits back
		// out with readLine.
		String validData = strData + "\n";
		String file = strSaveDir + strSaveFileName;
		// Append mode keeps earlier lines. If writing throws, the IOException propagates and true
		// is never returned.
		writeToFile(file, validData, true);
		blnResult = true;

		return blnResult;
	}

	private static void writeToFile(String file, String data, boolean isAppend) throws IOException {
		FileOutputStream iOutputStream = new FileOutputStream(file, isAppend);
		try {
			// getBytes uses the platform default charset, which matches the InputStreamReader used
			// when loading.
			iOutputStream.write(data.getBytes());
			iOutputStream.flush();
		} finally {
			iOutputStream.close();
		}
	}

	public static synchronized List<String> loadAllDataInFile(String strSaveDir, String strSaveFileName)
			throws IOException {

		if (TextUtils.isEmpty(strSaveFileName) || TextUtils.isEmpty(strSaveDir)) {
			return null;
		}

		File file = new File(strSaveDir + strSaveFileName);
		if (!file.exists() || !file.isFile()) {
			return null;
		}

		List<String> lstFile = new ArrayList<String>();

		FileInputStream fileInputStream = new FileInputStream(file);
		InputStreamReader iInputStreamReader = new InputStreamReader(fileInputStream);
		BufferedReader reader = new BufferedReader(iInputStreamReader);

		String tempString = null;
		while ((tempString = reader.readLine()) != null) {
			// Blank lines are dropped, so the list holds only non-empty entries and may be empty
			// but not null.
			if (!TextUtils.isEmpty(tempString)) {
				lstFile.add(tempString);
			}
		}
		reader.close();

		iInputStreamReader.close();
		fileInputStream.close();

		return lstFile;
	}
}
