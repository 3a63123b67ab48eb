package jp.evvetro.android.obfuscated.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A utility class for file operations.
 *
 * @see FileChannel#map(FileChannel.MapMode, long, long)
 * @see MappedByteBuffer
 */
public final class FileUtils {
    private static final Charset CHARSET_UTF8 = Charset.forName("UTF-8");
    /**
     * The decoder keeps state between calls, so its use relies on callers being serialized;
     * readMatchingLine, which leads here, is synchronized on the class.
     */
    private static final CharsetDecoder DECODER = CHARSET_UTF8.newDecoder();
    /**
     * Java's "." stops at line terminators, so each match is one line with its "\n" or "\r\n",
     * or the non-empty text after the last newline when the file doesn't end with one.
     */
    private static final Pattern LINE_PATTERN = Pattern.compile(".*\r?\n|.+\\z");

    /**
     * Finds a line inside the given file that matches the regex pattern
     * given, by mapping the file into memory.
     *
     * @param context A {@link Context} to report errors.
     * @param file    The target file.
     * @param pattern The regex pattern to match.
     * @return The line that matches the regex pattern,
     * or {@code null} if no line matches or the file cannot be closed.
     */
    private static String findLineInFile(Context context, File file, Pattern pattern) {
        FileInputStream fileInputStream = null;
        FileChannel fileChannel = null;
        String matchingLine = null;
        try {
            fileInputStream = new FileInputStream(file);
            fileChannel = fileInputStream.getChannel();
            // The whole file is mapped and decoded in one go, so memory use grows with file size.
            int length = (int) fileChannel.size();

            MappedByteBuffer byteBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, length);
            // The decoder reports malformed UTF-8 instead of replacing it. The resulting
            // CharacterCodingException is an IOException, so a file that isn't valid UTF-8 yields
            // null and an error report.
            CharBuffer charBuffer = DECODER.decode(byteBuffer);

            matchingLine = findMatchingLine(charBuffer, pattern);
        } catch (IOException e) {
            Logger.d();
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        } finally {
            try {
                fileChannel.close();
                fileInputStream.close();
            } catch (Exception e) {
                Logger.d();
                // A close failure discards even a line already found, so null means no match, a
                // read error or a close error.
                matchingLine = null;
            }
        }
        return matchingLine;
    }

    /**
     * Gets the application's own directory path.
     *
     * @param context     A {@link Context}.
     * @param subFilePath The sub path to add after the directory path.
     * @return The application internal directory path with given sub path.
     */
    public static String getDataDirPath(Context context, String subFilePath) {
        String dataDirPath = context.getApplicationInfo().dataDir;
        // The two parts are joined without a separator, e.g. "/data/data/app" + "/files/a.txt"
        // gives "/data/data/app/files/a.txt"; subFilePath must begin with "/".
        return dataDirPath + subFilePath;
    }

    /**
     * Finds the first line matching the regular expression pattern given.
     *
     * @param context    A {@link Context} to report errors.
     * @param fileName   The file name to find from.
     * @param dirPath    The target directory.
     * @param expression The regular expression pattern to match.
     * @return The line that matches the pattern.
     */
    public synchronized static String readMatchingLine(Context context, String fileName, String dirPath, String expression) {
        if (TextUtils.isEmpty(expression) ||
                TextUtils.isEmpty(fileName) ||
                TextUtils.isEmpty(dirPath)) {
            return null;
        }
        // Searches in the file directory
        String fullPath = dirPath + fileName;
        File file = new File(fullPath);
        // A missing or unreadable path, or a directory, gives null without an error report.
        if (file.exists() && file.isFile() && file.canRead()) {
            // Finds a line matching the regular expression pattern
            Pattern pattern = Pattern.compile(expression);
            return findLineInFile(context, file, pattern);
        }
        return null;
    }

    /**
     * Gets a path for the emulated external storage.
     *
     * @param subFilePath The sub path to add after the directory path.
     * @return The external storage directory path if storage is emulated,
     * or {@code null} if it is not.
     */
    public static String getExternalStoragePath(String subFilePath) {
        // Decides if the external storage is emulated
        if (Environment.isExternalStorageEmulated()) {
            // Without emulated external storage this returns null, not a path, so callers must
            // check before use.
            return Environment.getExternalStorageDirectory().getPath() + subFilePath;
        } else {
            return null;
        }
    }

    /**
     * Finds the first line matching the regular expression pattern given just
     * inside the {@link CharBuffer} given.
     *
     * @param charBuffer The buffer containing all the file.
     * @param pattern    The regex pattern to match.
     * @return The line that matches the regex pattern,
     * or {@code null} if no line matches.
     */
    private static String findMatchingLine(CharBuffer charBuffer, Pattern pattern) {
        // Prepares the line matcher
        Matcher lineMatching = LINE_PATTERN.matcher(charBuffer);
        Matcher findMatching = null;
        String matchingLine = null;
        // Iterates lines
        int end = 0;
        while (lineMatching.find()) {
            String line = lineMatching.group();
            if (findMatching == null) {
                // One matcher is created and then reset for each line, so lines after the first
                // allocate no new matcher.
                findMatching = pattern.matcher(line);
            } else {
                findMatching.reset(line);
            }
            // Finds a match
            if (findMatching.find()) {
                // The returned line includes its trailing "\n" or "\r\n", if it has one.
                matchingLine = line;
                break;
            }
            // Reaches the end of buffer
            end = lineMatching.end();
            // A line ending exactly at the buffer limit is the last one, so the search stops
            // there.
            if (end == charBuffer.limit()) {
                break;
            }
        }
        return matchingLine;
    }

    /**
     * Reads all non-empty lines from the file given.
     *
     * @param context  A {@link Context} to report errors.
     * @param fileName The file to read.
     * @param dirPath  The target directory where the file exists.
     * @return A list of {@link String} read from the file,
     * or {@code null} if the file does not exist or there is any exception.
     */
    public synchronized static List<String> readLines(Context context, String fileName, String dirPath) {
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(dirPath)) {
            return null;
        }
        // Searches in the file directory
        String fullPath = dirPath + fileName;
        File file = new File(fullPath);
        if (file.exists() && file.isFile()) {
            // Reads data from the file
            ArrayList<String> matchingPackages = new ArrayList<String>();
            FileInputStream fis = null;
            InputStreamReader isr = null;
            BufferedReader buffr = null;
            try {
                fis = new FileInputStream(file);
                // No charset is given, so the platform default is used; on Android this is UTF-8.
                isr = new InputStreamReader(fis);
                buffr = new BufferedReader(isr);
                String line = "";
                while ((line = buffr.readLine()) != null) {
                    // Empty lines are skipped, so list positions can differ from file line
                    // numbers. removeLines counts every line, empty ones included.
                    if (!TextUtils.isEmpty(line)) {
                        matchingPackages.add(line);
                    }
                }
            } catch (Exception e) {
                Logger.d();
                EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
                // A read error gives null rather than the lines read so far.
                return null;
            } finally {
                try {
                    buffr.close();
                    isr.close();
                    fis.close();
                } catch (Exception e) {
                    Logger.d();
                    matchingPackages = null;
                }
            }
            return matchingPackages;
        }
        return null;
    }

    /**
     * <p>
     * Replaces each line in the given file which contains the string given
     * with the text given.
     * </p>
     * <p>
     * Consider using {@link #removeLines(Context, String, String, List)}
     * if you are removing a line rather than replacing it.
     * </p>
     *
     * @param context       A {@link Context} to report errors.
     * @param fileName      The file to edit.
     * @param dirPath       The target directory where the file exists.
     * @param patternString The string to look for.
     * @param line          The text to replace.
     * @return {@code true} if the file has been rewritten,
     * {@code false} otherwise.
     */
    public synchronized static boolean replaceLine(Context context, String fileName, String dirPath, String patternString, String line) {
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(dirPath)) {
            return false;
        }
        // Searches in the file directory
        String fullPath = dirPath + fileName;
        File file = new File(fullPath);
        if (!file.exists() || !file.isFile() || !file.canWrite() || !file.canRead()) {
            return false;
        }
        // Reads data from the file
        StringBuffer stringBuffer = new StringBuffer("");
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader buffr = null;
        try {
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis);
            buffr = new BufferedReader(isr);
            String fileLine = "";
            while ((fileLine = buffr.readLine()) != null) {
                // Replaces the line when the line contains the string given
                if (fileLine.contains(patternString)) {
                    stringBuffer.append(line);
                } else {
                    stringBuffer.append(fileLine);
                }
                // readLine strips terminators and each line is written back with "\n". "\r\n"
                // endings become "\n", and a last line without a newline gains one.
                stringBuffer.append("\n");
            }
        } catch (IOException e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
            Logger.d();
            return false;
        } finally {
            try {
                buffr.close();
                isr.close();
                fis.close();
            } catch (Exception e) {
                Logger.d();
                return false;
            }
        }
        // The whole file is held in memory and written back with append false. The file is
        // truncated when the stream opens, before the new content goes in.
        return writeToFile(context, fullPath, stringBuffer.toString(), false);
    }

    /**
     * Writes a line at the end of the file given.
     *
     * @param context  A {@link Context} to report errors.
     * @param fileName The name of the file to write.
     * @param dirPath  The target directory where the file exists.
     * @param line     The line to write.
     * @param append   {@code true} if you want to append the line at the end of
     *                 the file, {@code false} to create a new file or overwrite
     *                 the existing one.
     * @return {@code true} if successfully written the line,
     * {@code false} otherwise.
     */
    public synchronized static boolean appendLine(Context context, String fileName, String dirPath, String line, boolean append) {
        if (TextUtils.isEmpty(line) || context == null || TextUtils.isEmpty(dirPath)) {
            return false;
        }
        File dir = new File(dirPath);
        if (!dir.exists()) {
            // The mkdirs result is ignored. If the directory can't be made, the write fails with
            // FileNotFoundException and returns false.
            dir.mkdirs();
        }
        // Each call adds exactly one newline-terminated line.
        line += "\n";
        String fullPath = dirPath + fileName;
        return writeToFile(context, fullPath, line, append);
    }

    /**
     * Removes the lines at the given indices from the file.
     *
     * @param context   A {@link Context} to report errors.
     * @param fileName  The target file name.
     * @param dirPath   The target directory where the file exists.
     * @param lineIndex The list of lines to remove.
     * @return {@code true} if successfully removed the lines,
     * {@code false} otherwise.
     */
    public synchronized static boolean removeLines(Context context, String fileName, String dirPath, List<Integer> lineIndex) {
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(dirPath)) {
            return false;
        }
        // Searches in the file directory
        String fullPath = dirPath + fileName;
        File file = new File(fullPath);
        if (!file.exists() || !file.isFile() || !file.canWrite() || !file.canRead()) {
            return false;
        }
        // Buffers the lines
        StringBuffer stringBuffer = new StringBuffer("");
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader buffr = null;
        try {
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis);
            buffr = new BufferedReader(isr);
            String fileLine = "";
            int i = 0;
            // Buffers the lines whose index is not in the list
            while ((fileLine = buffr.readLine()) != null) {
                boolean shouldDelete = false;
                // Indices are zero-based and count every line, empty ones included. Duplicates and
                // out-of-range values change nothing. An empty list rewrites the file with only
                // line endings normalized.
                for (int index : lineIndex) {
                    if (i == index) {
                        shouldDelete = true;
                    }
                }
                if (!shouldDelete) {
                    stringBuffer.append(fileLine);
                    stringBuffer.append("\n");
                }
                i++;
            }
        } catch (IOException e) {
            Logger.d();
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
            return false;
        } finally {
            try {
                buffr.close();
                isr.close();
                fis.close();
            } catch (Exception e) {
                Logger.d();
                return false;
            }
        }
        return writeToFile(context, fullPath, stringBuffer.toString(), false);
    }

    /**
     * Writes to the file path given.
     *
     * @param context  A {@link Context} to report errors.
     * @param fullPath The path of the file to write.
     * @param data     The data to write.
     * @param append   {@code true} if you want to append the string at
     *                 the end of the file, {@code false} to create a
     *                 new file or overwrite the existing one.
     * @return {@code true} if successfully written,
     * {@code false} otherwise.
     */
    private static boolean writeToFile(Context context, String fullPath, String data, boolean append) {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(fullPath, append);
            // getBytes() uses the platform default charset, matching the readers above that also
            // use the default.
            outputStream.write(data.getBytes());
            outputStream.flush();
        } catch (FileNotFoundException e) {
            Logger.d();
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
            return false;
        } catch (IOException e) {
            Logger.d();
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
            return false;
        } finally {
            try {
                // The outputStream might be null here
                outputStream.close();
            } catch (Exception e) {
                Logger.d();
                // A close failure returns false even if the data was already written and flushed.
                return false;
            }
        }
        return true;
    }

    /**
     * Deletes a file.
     *
     * @param context  Current live {@link Context}.
     * @param fileName The file name to delete.
     * @param dirPath  The target directory where the file exists.
     * @return {@code true} if the file is deleted successfully,
     * {@code false} if it does not exist or cannot be deleted.
     */
    public synchronized static boolean deleteFile(Context context, String fileName, String dirPath) {
        if (context == null || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(dirPath)) {
            return false;
        }
        String fullPath = dirPath + fileName;
        File file = new File(fullPath);
        if (!file.exists()) {
            return false;
        }
        // File.delete also removes an empty directory at this path.
        return file.delete();
    }

    /**
     * Removes all lines in the file which contain the string given.
     *
     * @param context   Current live {@link Context}.
     * @param fileName  The target file name.
     * @param dirPath   The target directory where the file exists.
     * @param searchKey The string to find and remove.
     * @return {@code true} if the file is altered successfully
     * even if no line is removed,
     * {@code false} otherwise.
     */
    public synchronized static boolean removeLinesContaining(Context context, String fileName, String dirPath, String searchKey) {
        // An empty key is rejected because every line contains "", so the file would be emptied.
        if (TextUtils.isEmpty(searchKey) || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(dirPath)) {
            return false;
        }
        // Searches in the file directory
        String fullPath = dirPath + fileName;
        File file = new File(fullPath);
        if (!file.exists() || !file.isFile() || !file.canWrite() || !file.canRead()) {
            return false;
        }
        // Buffers the lines
        StringBuffer stringBuffer = new StringBuffer("");
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader buffr = null;
        try {
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis);
            buffr = new BufferedReader(isr);
            String fileLine = "";
            // Buffers the lines which do not contain the search key
            while ((fileLine = buffr.readLine()) != null) {
                if (!fileLine.contains(searchKey)) {
                    stringBuffer.append(fileLine);
                    stringBuffer.append("\n");
                }
            }
        } catch (IOException e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
            Logger.d();
            return false;
        } finally {
            try {
                buffr.close();
                isr.close();
                fis.close();
            } catch (Exception e) {
                Logger.d();
                return false;
            }
        }
        // The file is rewritten even when no line matched. Line endings become "\n" as in
        // replaceLine.
        return writeToFile(context, fullPath, stringBuffer.toString(), false);
    }
}
