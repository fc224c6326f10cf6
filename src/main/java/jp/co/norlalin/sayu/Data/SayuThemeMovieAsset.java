/*
 * Holds one movie file entry of a theme, identified by role, item and pattern and copied from a
 * flat JSON object with defaults for missing keys. Role and item ids fall back to 0, pattern and
 * file version to 1, and the strings to empty.
 */
package jp.co.norlalin.sayu.Data;

import java.io.Serializable;

import jp.co.norlalin.sayu.Category.ExtractExtension;

import org.json.JSONObject;

public class SayuThemeMovieAsset implements Serializable {

    public SayuThemeMovieAsset(JSONObject movie_asset) {

        //アセット情報
        _language = ExtractExtension.extractString(movie_asset, "language", "");
        _theme_id = ExtractExtension.extractString(movie_asset, "theme_id", "");
        _role_id = ExtractExtension.extractInt(movie_asset, "role_id", 0);
        _item_id = ExtractExtension.extractInt(movie_asset, "item_id", 0);
        _pattern_id = ExtractExtension.extractInt(movie_asset, "pattern_id", 1);
        _version = ExtractExtension.extractInt(movie_asset, "file_version", 1);
        _extension = ExtractExtension.extractString(movie_asset, "file_extension", "");
        _file_path = ExtractExtension.extractString(movie_asset, "file_path", "");
    }

    public String _language;
    public String _theme_id;
    public int _role_id;
    public int _item_id;
    public int _pattern_id;
    public int _version;
    public String _extension;
    public String _file_path;
}
