/*
 * Deletes files under the app's cache and documents directories and then removes the
 * subdirectories left empty. cleanOldCache deletes only files created more than seven days ago,
 * while cleanAllCache passes -1 so nearly every file counts as old. clearAllIntoDirectory walks
 * depth first: it clears a directory's files, recurses into each subdirectory, then deletes that
 * directory if nothing is left in it. The root passed in is never deleted itself. Paths that
 * exactly match the ignore lists are skipped along with everything below them.
 */
package jp.co.norlalin.sayu.LLFoundation;

import java.util.ArrayList;
import java.util.Date;

import jp.co.norlalin.sayu.RevoBase.RevoFoundation;

public class LLFileCacheClearner {

    private final static String[] IGNORE_FOLDERS = new String[] {
            "/data/data/jp.co.norlalin.sayu/files/files/app",
            "/data/data/jp.co.norlalin.sayu/files/.Fabric",
    };

    private final static String[] IGNORE_FILES = new String[] {
            "/data/data/jp.co.norlalin.sayu/files/growthpush-preferences",
    };

    public static void cleanOldCache() {
        String cache_path = RevoFoundation.SayuPathCacheDir();
        // The cache directory is both the start and the root, so its contents may go but the
        // directory itself stays.
        clearAllIntoDirectory(cache_path, 7, cache_path);
    }

    public static void cleanAllCache() {
        String documents_path = RevoFoundation.SayuPathDocumentDir();
        String cache_path = RevoFoundation.SayuPathCacheDir();
        // Passing -1 moves the cutoff one day past now, so every file whose creation date is not
        // in the future is deleted.
        clearAllIntoDirectory(documents_path, -1, documents_path);
        clearAllIntoDirectory(cache_path, -1, cache_path);
    }

    public static void clearAllIntoDirectory(String dir_arg, int day_arg, String root_path_arg) {
        if (isIgnoreFolder(dir_arg)) {
            return;
        }

        clearFilesIntoDirectory(dir_arg, day_arg);
        ArrayList<String> dirs = RevoFoundation.LLPathEnumerateDirectories(dir_arg);
        for (String dir : dirs) {
            String d;
            // Joining avoids a doubled slash when dir_arg already ends in one; dir_arg must be
            // non-empty or charAt throws.
            if (dir_arg.charAt(dir_arg.length() - 1) == '/') {
                d = String.format("%s%s", dir_arg, dir);
            } else {
                d = String.format("%s/%s", dir_arg, dir);
            }
            clearAllIntoDirectory(d, day_arg, root_path_arg);
        }

        // Only the starting directory is protected here; subdirectories reach clearDirectory,
        // which deletes them only if empty.
        if (root_path_arg.equals(dir_arg)) {
            return;
        }

        clearDirectory(dir_arg);
    }


    public static void clearFilesIntoDirectory(String dir_arg, int day_arg) {
        if (isIgnoreFolder(dir_arg)) {
            return;
        }

        long now_time = System.currentTimeMillis();
        // With day_arg 7 the cutoff is now minus 604,800,000 ms; with -1 it is now plus 86,400,000
        // ms.
        Date now_date = new Date(now_time - (day_arg * 24 * 60 * 60 * 1000));
        ArrayList<String> files = RevoFoundation.LLPathEnumerateFiles(dir_arg);
        for (String path : files) {
            String d;
            if (dir_arg.charAt(dir_arg.length() - 1) == '/') {
                d = String.format("%s%s", dir_arg, path);
            } else {
                d = String.format("%s/%s", dir_arg, path);
            }

            if (isIgnoreFile(d)){
                continue;
            }

            RevoFoundation.SayuLog("削除対象:%s", d);
            Date date = RevoFoundation.LLFileGetCreationDate(d);
            // A positive compareTo means the cutoff is later than the creation date, so only files
            // created before the cutoff are deleted.
            if (now_date.compareTo(date) > 0) {
                RevoFoundation.LLFileDelete(d);
                RevoFoundation.SayuLog("delete file:%s", d);
            }
        }
    }

    public static void clearDirectory(String dir_arg) {
        // A directory still holding newer or ignored files, or an ignored subfolder, is kept.
        if (RevoFoundation.LLPathEnumerateFiles(dir_arg).size() == 0 && RevoFoundation.LLPathEnumerateDirectories(dir_arg).size() == 0) {
            RevoFoundation.LLDirectoryDelete(dir_arg);
            RevoFoundation.SayuLog("大元ディレクトリ削除！ %s", dir_arg);
        }
    }

    private static boolean isIgnoreFolder(String path) {
        for (int i=0; i < IGNORE_FOLDERS.length; i++) {
            // The match is exact, so a trailing slash or a different form of the same path is not
            // excluded.
            if (path.compareTo(IGNORE_FOLDERS[i]) == 0) {
                RevoFoundation.SayuLog("除外フォルダ %s", path);
                return true;
            }
        }
        return false;
    }

    private static boolean isIgnoreFile(String path) {
        // Files are compared by their full joined path, as built in clearFilesIntoDirectory.
        for (int i=0; i < IGNORE_FILES.length; i++) {
            if (path.compareTo(IGNORE_FILES[i]) == 0) {
                RevoFoundation.SayuLog("除外ファイル %s", path);
                return true;
            }
        }
        return false;
    }
}
