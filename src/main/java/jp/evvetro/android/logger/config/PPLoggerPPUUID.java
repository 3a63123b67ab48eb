/*
 * Keeps one random identifier for the app and caches it in a static field after the first lookup.
 * On the first call, the encrypted value in the TCCM preferences is decrypted; a new random UUID
 * is made when none is stored or it decrypts to empty. On API 17 and up with both external storage
 * permissions, a value already in the package-named external file replaces it, or, when the file
 * holds none, the current value is validated and written there. The final value is then encrypted
 * back into the preferences, while a separate path reads an older identifier from other
 * preferences.
 */
package jp.evvetro.android.logger.config;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;
import java.util.UUID;

import jp.evvetro.android.logger.util.PPLoggerEncryption;
import jp.evvetro.android.logger.util.PPLoggerFileUtil;
import jp.evvetro.android.logger.util.preferences.PPLoggerTCCMPreferences;
import jp.evvetro.android.logger.util.preferences.PPLoggerUUIDPrefsPreferences;
import jp.evvetro.android.logger.validation.PPLoggerValidationOperator;
import jp.evvetro.android.logger.validation.factory.PPLoggerPPUUIDValidatorFactory;

/**
 * PPUUID管理クラスです。
 */
public class PPLoggerPPUUID {
    /** PPUUID */
    private static String sPPUUID = null;
    /**
     * PPUUIDファイル名の接尾辞
     * <p>{packageName}_ppsdk.txt</p>
     */
    private static final String PP_UUID_FILE_NAME = "_ppsdk.txt";
    /**
     * 外部ストレージ内のPPUUIDファイル保存ディレクトリ名
     */
    private static final String PP_EXTERNAL_STRAGE_DIR_NAME = "/EvveTro/";

    /**
     * PPUUIDを取得します。<br>
     * 1.TCCMに保存されたPPUUIDを復号して読みます。<br>
     * 2.取得できない場合はランダムなUUIDを生成します。<br>
     * 3.Android 4.2以上で「READ_EXTERNAL_STORAGE」、「WRITE_EXTERNAL_STORAGE」権限がある場合、
     * ExternalStorageに保存されたPPUUIDを優先し、無ければExternalStorageに保存します。<br>
     * 4.最終的なPPUUIDを暗号化してTCCMに保存します。
     * @param context Context
     * @return 取得出来たらPPUUID。取得出来なかった場合はnull。
     * @throws Exception 例外
     */
    public static String getPPUUID(Context context) throws Exception {
        // Once the field is set it is returned directly. ppUUIDControl sets it before the file and
        // commit steps, so if one of those throws, later calls return the value set so far without
        // retrying them.
        if (sPPUUID != null) {
            return sPPUUID;
        }
        ppUUIDControl(context);

        return sPPUUID;
    }

    /**
     * 旧PPUUIDを取得します。<br>
     * 取得できない場合はnullを返します。
     * 
     * @param context Context
     * @return 旧PPUUID
     * @throws Exception 例外
     */
    public static String getOldUUID(Context context) throws Exception {
        // This only reads: the old value is neither cached nor written anywhere.
        return oldPPUUIDControl(context);
    }

    /**
     * PPUUIDを取得し、TCCMファイルとExternalStorageに保存します。
     * 
     * @param context Context
     * @throws Exception 例外
     */
    private static void ppUUIDControl(Context context) throws Exception {
        PPLoggerTCCMPreferences tccmPreferences = new PPLoggerTCCMPreferences(context);
        String ppuuid = getPPUUIDFromPreferences(tccmPreferences);

        // The assignment inside the condition stores the decrypted value in the field. When ppuuid
        // is null, short-circuiting skips it; when decryption gives an empty string, a new UUID
        // replaces it. A decryption that throws leaves the field unchanged and the exception
        // propagates.
        if (ppuuid == null || TextUtils.isEmpty(sPPUUID = decryption(ppuuid))) {
            sPPUUID = createUUID();
        }

        // The external file step runs before the commit, so a value taken from the file is the one
        // encrypted into the preferences and both stores end up agreeing.
        savePPUUIDToExternalFile(context);
        tccmPreferences.commitPutPPUUID(encryption(sPPUUID));
    }

    /**
     * ストレージ内のPPUUIDを保存・読出する
     * 
     * @param context Context
     * @throws Exception 例外
     */
    private static void savePPUUIDToExternalFile(Context context) throws Exception {
        // AndroidOS上位4.2以上が可能
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && PPLoggerAppConfig.getPermissionList(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && PPLoggerAppConfig.getPermissionList(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {

            // An empty path from the file utility means there is no usable directory, so the value
            // from preferences or the new UUID stands.
            String absolutePath = PPLoggerFileUtil.getExternalStorageFileDir(PP_EXTERNAL_STRAGE_DIR_NAME);
            if (TextUtils.isEmpty(absolutePath)) {
                return;
            }

            List<String> ppuuidExternalList = getPPUUIDFromFile(context, absolutePath);
            // A null list, an empty list or an empty first line all count as no stored value. The
            // current value is written only if it passes validation, and the method returns either
            // way.
            if (ppuuidExternalList == null || ppuuidExternalList.size() == 0
                    || TextUtils.isEmpty(ppuuidExternalList.get(0))) {
                if (validatePPUUID(context)) {
                    savePPUUIDToFile(context, absolutePath);
                }
                return;
            }

            // The file's first line takes precedence over preferences. Example: preferences hold A
            // and the file holds B, so the field becomes B, and B is what ppUUIDControl then
            // commits to preferences.
            if (!sPPUUID.equals(ppuuidExternalList.get(0))) {
                sPPUUID = ppuuidExternalList.get(0);
            }
        }
    }

    /**
     * PPUUIDの正当化を確認します。
     * 
     * @param context Context
     * @return true:成功　false:失敗
     */
    private static boolean validatePPUUID(Context context) {
        // This validates the cached field rather than a parameter, so it must only be called after
        // sPPUUID has been set.
        PPLoggerPPUUIDValidatorFactory ppUUIDFact = new PPLoggerPPUUIDValidatorFactory();
        PPLoggerValidationOperator operator = new PPLoggerValidationOperator();
        boolean result = operator.execute(context, ppUUIDFact, sPPUUID);
        return result;
    }

    /**
     * 旧PPUUIDを取得する。
     * 
     * @param context Context
     * @return 旧PPUUID
     * @throws Exception 例外
     */
    private static String oldPPUUIDControl(Context context) throws Exception {
        PPLoggerUUIDPrefsPreferences uuidPreferences = new PPLoggerUUIDPrefsPreferences(context);
        String oldPPUUID = null;
        // A failure while reading the stored value is treated as having no old identifier, whereas
        // a decryption failure below still throws.
        try {
            // 暗号化されたPPUUIDを読み取る。
            oldPPUUID = uuidPreferences.getOldPPUUID();
        } catch (Exception e) {
            return null;
        }
        if (TextUtils.isEmpty(oldPPUUID)) {
            return null;
        }

        // 復号して旧PPUUIDを取得する。
        oldPPUUID = decryption(oldPPUUID);
        return oldPPUUID;
    }

    /**
     * TCCMからPPUUIDを取得します。
     * 
     * @param tccmPreferences TCCMのPreferences
     * @return PPUUID
     * @throws Exception 例外
     */
    private static String getPPUUIDFromPreferences(final PPLoggerTCCMPreferences tccmPreferences) throws Exception {
        return tccmPreferences.getPPUUID();
    }

    /**
     * ファイルからPPUUIDを取得します。
     * 
     * @param context Context
     * @param absolutePath 絶対パス。
     * @return 読み込んだPPUUID
     * @throws Exception 例外
     */
    private static List<String> getPPUUIDFromFile(Context context, final String absolutePath) throws Exception {
        // The file name is the package name plus the suffix, so each app using this code keeps its
        // own file in the shared directory.
        String fileName = PPLoggerAppConfig.getPackageName(context) + PP_UUID_FILE_NAME;
        return PPLoggerFileUtil.loadAllDataInFile(absolutePath, fileName);
    }

    /**
     * ファイルにPPUUIDを保存します。
     * 
     * @param context Context
     * @param absolutePath 絶対パス
     * @throws Exception 例外
     */
    private static void savePPUUIDToFile(Context context, final String absolutePath) throws Exception {
        String fileName = PPLoggerAppConfig.getPackageName(context) + PP_UUID_FILE_NAME;
        PPLoggerFileUtil.saveStringToFile(absolutePath, fileName, sPPUUID);
    }

    /**
     * PPUUIDを生成します。
     * 
     * @return 生成したPPユニークID
     */
    private static String createUUID() {
        // Produces a random (version 4) UUID as a 36-character string.
        return UUID.randomUUID().toString();
    }

    /**
     * PPUUIDを復号
     * 
     * @param ppUUID 復号化したいPPUUID
     * @return 復号されたPPUUID
     * @throws Exception 例外
     */
    private static String decryption(String ppUUID) throws Exception {
        // Both decryption and encryption go through the same utility, so the value committed to
        // preferences can be read back by ppUUIDControl on a later run.
        return PPLoggerEncryption.decryptionStr(ppUUID);
    }

    /**
     * PPUUIDを暗号
     * 
     * @param ppUUID 暗号化したいPPUUID
     * @return 暗号化されたPPUUID
     * @throws Exception 例外
     */
    private static String encryption(String ppUUID) throws Exception {
        return PPLoggerEncryption.encryptionStr(ppUUID);
    }
}
