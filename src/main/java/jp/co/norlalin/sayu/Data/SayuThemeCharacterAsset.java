/*
 * Describes one role's character asset in a theme, copied key by key from a flat JSON object
 * through ExtractExtension. Each missing key is replaced by a fixed default. The cast type
 * defaults to "free", the file version to 1 and the strings to empty. The professionals list gets
 * a fresh empty list as its fallback.
 */
package jp.co.norlalin.sayu.Data;

import java.io.Serializable;
import java.util.ArrayList;

import jp.co.norlalin.sayu.Category.ExtractExtension;

import org.json.JSONObject;

public class SayuThemeCharacterAsset implements Serializable {

    public SayuThemeCharacterAsset(JSONObject themecr_asset) {

        //アセット情報
        _language = ExtractExtension.extractString(themecr_asset, "language", "");
        _theme_id = ExtractExtension.extractString(themecr_asset, "theme_id", "");
        // An absent role id gives -1 here, while the movie and voice asset classes use 0.
        _role_id = ExtractExtension.extractInt(themecr_asset, "role_id", -1);
        _role_name = ExtractExtension.extractString(themecr_asset, "role_name", "");
        // The JSON keys carry a "character_" prefix that the field names drop, so a lookup must
        // use the prefixed key string, not the field name.
        _cast_type = ExtractExtension.extractString(themecr_asset, "character_cast_type", "free");
        _original_user_id = ExtractExtension.extractString(themecr_asset, "character_original_user_id", "");
        _professionals_id = ExtractExtension.extractArrayWithoutNull(themecr_asset, "character_professionals_id", new ArrayList<String>());
        _champion_id = ExtractExtension.extractString(themecr_asset, "character_champion_user_id", "");
        _caption = ExtractExtension.extractString(themecr_asset, "character_caption", "");
        _explain = ExtractExtension.extractString(themecr_asset, "character_explain", "");
        _version = ExtractExtension.extractInt(themecr_asset, "file_version", 1);
        _extension = ExtractExtension.extractString(themecr_asset, "file_extension", "");
        _file_path = ExtractExtension.extractString(themecr_asset, "file_path", "");
        _is_recording = ExtractExtension.extractBool(themecr_asset, "is_recording", false);
    }

    public String _language;
    public String _theme_id;
    public int _role_id;
    public String _role_name;
    public String _cast_type;
    public String _original_user_id;
    public ArrayList<String> _professionals_id;
    public String _champion_id;
    public String _caption;
    public String _explain;
    public int _version;
    public String _extension;
    public String _file_path;
    public boolean _is_recording;
}
