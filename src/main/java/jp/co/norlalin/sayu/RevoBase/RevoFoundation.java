/*
 * Static helpers over java.io.File: creating, deleting and listing directories; checking, sizing
 * and deleting files; and building the local voice file path from the document directory plus
 * user, theme, language, role, item, pattern and version. The directory getters request creation
 * of their directory on every call before returning it. The extension helpers split a name at its
 * last dot.
 */
package jp.co.norlalin.sayu.RevoBase;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;

import jp.co.norlalin.sayu.Env;

public class RevoFoundation {
    //----------------------------------------------------------------------
    // ログ出し(出力なし)
    //----------------------------------------------------------------------
    public static void SayuLog(String format, Object ... args) {
    }

    //----------------------------------------------------------------------
    // ディレクトリ操作
    //----------------------------------------------------------------------
    // ディレクトリ作成
    public static boolean LLDirectoryCreate(String dir_path){
        // Returns true whenever the directory was absent before the call; mkdir creates only the
        // last path level, not missing parents.
        boolean is_create = false;
        File dir = new File(dir_path);
        if( !dir.exists() ){
            dir.mkdir();
            is_create = true;
        }
        return is_create;
    }
    
    // ディレクトリ削除
    public static void LLDirectoryDelete(String path){
        File f = new File(path);
        // File.delete removes only an empty directory, so a folder with contents stays.
        if( f.isDirectory() ){
            f.delete();
        }
    }
    
    //----------------------------------------------------------------------
    // ファイル操作
    //----------------------------------------------------------------------
    // ファイル削除
    public static boolean LLFileDelete(String path){
        File f = new File(path);
        // Directories and missing paths return false without deleting anything.
        return (f.isFile()) ? f.delete() : false;
    }
    
    // ファイルの存在を確認
    public static boolean LLFileIsExist(String path) {
        // True for directories as well as files.
        return (new File(path)).exists();
    }
    
    // ファイルサイズを確認
    public static long LLFileGetSize(String path) {
        // A missing path gives 0.
        long filesize = 0;
        File f = new File(path);
        if( f.exists() ){
            filesize = f.length();
        }
        return filesize;
    }
    
    //作成日時を取得する
    public static Date LLFileGetCreationDate(String path) {
        File f = new File(path);
        
        // The value is the last-modified time; for a missing file lastModified returns 0, giving
        // the epoch.
        Date date = new Date(0);        
        date.setTime(f.lastModified());
        
        return date;
    }
    
    //----------------------------------------------------------------------
    // パスからリスト取得
    //----------------------------------------------------------------------
    // ファイルを列挙
    public static ArrayList<String> LLPathEnumerateFiles(String path) {
        ArrayList<String> dirs = new ArrayList<String>();
        
        File f = new File(path);
        // listFiles returns null when the path is not a readable directory; only bare names, not
        // full paths, are collected.
        File[] list_files = f.listFiles();
        if( list_files != null ){
            for (int i = 0; i < list_files.length; i++){
                if ( list_files[i].isFile() == true){
                    dirs.add(list_files[i].getName());
                }
            }
        }
        
        return dirs;
    }
    
    // ディレクトリを列挙
    public static ArrayList<String> LLPathEnumerateDirectories(String path) {
        ArrayList<String> dirs = new ArrayList<String>();
        
        File f = new File(path);
        File[] list_files = f.listFiles();
        if( list_files != null ){
            for (int i = 0; i < list_files.length; i++){
                if ( list_files[i].isDirectory() == true){
                    dirs.add(list_files[i].getName());
                }
            }
        }
        
        return dirs;
    }
    
    //----------------------------------------------------------------------
    // SayuPathに対する処理
    //----------------------------------------------------------------------
    // コンバート
    public static String SayuPathConvert( String path_arg ){
        return path_arg.replace("file://", "");
    }

    // ドキュメントディレクトリ
    public static String SayuPathDocumentDir(){
        String path = Env.LOCAL_DOCUMENT_PATH;
        LLDirectoryCreate(path);
        return path;
    }
    
    // キャッシュ
    public static String SayuPathCacheDir() {
        String path = Env.LOCAL_CACHES_PATH;
        LLDirectoryCreate(path);
        return path;
    }
    
    // 音声用パス
    public static String SayuPathVoice(
        String theme_id_arg,
        String language_arg,
        String user_id_arg,
        int role_id_arg,
        int item_id_arg ,
        int pattern_id_arg,
        int version_arg,
        String extension_arg // 拡張子
    ){
        // User u1, theme t1, language ja, role 2, item 5, pattern 0, version 0 and aiff give the
        // document directory followed by u1__t1__ja__2__5__0__0.aiff.
        String voice_path = RevoFoundation.SayuPathDocumentDir();
        voice_path = String.format(
            "%s%s__%s__%s__%d__%d__%d__%d.%s",
            voice_path,
            user_id_arg,
            theme_id_arg,
            language_arg,
            role_id_arg,
            item_id_arg,
            pattern_id_arg,
            version_arg,
            extension_arg
        );
        return voice_path;
    }
    
    // ファイル拡張子を変える
    public static String SayuChangeExtension(String path_arg, String ext_arg){
        // Replaces only the part after the last dot: a.b.aiff with caf gives a.b.caf, and a name
        // with no dot gets .caf appended.
        String prefix = getPreffix(path_arg);        
        return prefix + "." + ext_arg;
    }
    
    // ファイルの拡張子を取り出す(拡張子が無ければそのまま返す)
    public static String pathExtension(String fileName) {
        String ext = fileName;
        if( fileName != null) {
            // lastIndexOf searches the whole string, so a dot in a directory part also counts when
            // the file name itself has none; a null name returns null.
            int point = fileName.lastIndexOf(".");
            if (point != -1) {
                ext = fileName.substring(point + 1);
            }
        }
        return ext;
    }
    
    // 拡張子を除いた部分を取り出す(拡張子が無ければそのまま返す)
    public static String getPreffix(String fileName) {
        String preffix = fileName;
        if( fileName != null) {
            int point = fileName.lastIndexOf(".");
            // Everything before the last dot: a.b.aiff gives a.b.
            if (point != -1) {
                preffix = fileName.substring(0, point);
            }
        }
        return preffix;
    }

}
