/*
 * Holds one voice file entry of a theme: its user, the role, item and pattern it belongs to, its
 * status and its file location. Values come from a flat JSON object with defaults for missing
 * keys. Status defaults to "open" and the extension to "zdef".
 */
package jp.co.norlalin.sayu.Data;

import java.io.Serializable;

import jp.co.norlalin.sayu.Category.ExtractExtension;

import org.json.JSONObject;

public class SayuThemeVoiceAsset implements Serializable {

    public SayuThemeVoiceAsset(JSONObject voice_asset) {

        //アセット情報
        _language = ExtractExtension.extractString(voice_asset, "language", "");
        _theme_id = ExtractExtension.extractString(voice_asset, "theme_id", "");
        _user_id = ExtractExtension.extractString(voice_asset, "user_id", "");
        _role_id = ExtractExtension.extractInt(voice_asset, "role_id", 0);
        _item_id = ExtractExtension.extractInt(voice_asset, "item_id", 0);
        _pattern_id = ExtractExtension.extractInt(voice_asset, "pattern_id", 1);
        _status = ExtractExtension.extractString(voice_asset, "status", "open");
        _version = ExtractExtension.extractInt(voice_asset, "file_version", 1);
        _extension = ExtractExtension.extractString(voice_asset, "file_extension", "zdef");
        _file_path = ExtractExtension.extractString(voice_asset, "file_path", "");
		// パスから file:// を取り除く
        if(_file_path != null && !_file_path.isEmpty()){
			_file_path = _file_path.replace("file://", "");
		}

	}

    public String _language;
    public String _theme_id;
    public String _user_id;
    public int _role_id;
    public int _item_id;
    public int _pattern_id;
    public String _status;
    public int _version;
    public String _extension;
    public String _file_path;
}
