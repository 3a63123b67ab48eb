/*
 * Reports the free and total space of the data partition in kilobytes. Both figures come from a
 * StatFs on Environment.getDataDirectory().
 */
package jp.evvetro.android.obfuscated.device;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public final class StorageInfo {

	/**
	 * アプリケーションデータ用ディレクトリの空き容量を取得します
	 * 
	 * @return 空き容量（KB）
	 * @throws Exception
	 */
	public static long getAvailableKb() throws Exception {
		final StatFs stat = getDataStatFs();
		final long availableBlocks = stat.getAvailableBlocks();
		final long blockSize = stat.getBlockSize();
		// The block counts are held as long before multiplying, so large sizes cannot overflow
		// int. Division truncates: 1000 blocks of 4096 bytes gives 4096000 bytes, which is 4000
		// KB.
		return (availableBlocks * blockSize) / 1024L;
	}

	/**
	 * アプリケーションデータ用ディレクトリの総容量を取得します
	 * 
	 * @return 総容量（KB）
	 * @throws Exception
	 */
	public static long getTotalKb() throws Exception {
		final StatFs stat = getDataStatFs();
		final long totalBlocks = stat.getBlockCount();
		final long blockSize = stat.getBlockSize();
		// Same calculation over all blocks, not just the available ones.
		return (totalBlocks * blockSize) / 1024L;
	}

	/**
	 * アプリケーションデータ用ディレクトリの容量取得に使うStatFsを取得します
	 * 
	 * @return StatFsのインスタンス
	 * @throws Exception
	 */
	private static StatFs getDataStatFs() throws Exception {
		final File file = Environment.getDataDirectory();
		final String path = file.getAbsolutePath();
		return new StatFs(path);
	}
}
