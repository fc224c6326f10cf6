/*
 * Holds a theme's join, view and favorite counts, read from a JSON object by key. Each count is 0
 * when its key is absent, and language and theme id default to empty strings.
 */
package jp.co.norlalin.sayu.Data;

import java.io.Serializable;

import jp.co.norlalin.sayu.Category.ExtractExtension;

import org.json.JSONObject;

public class SayuThemePerform implements Serializable {

    public SayuThemePerform(JSONObject themepf_data) {

        //テーマパフォーマンス
        _language = ExtractExtension.extractString(themepf_data, "language", "");
        _theme_id = ExtractExtension.extractString(themepf_data, "theme_id", "");
        _join_num = ExtractExtension.extractInt(themepf_data, "join_num", 0);
        _view_count = ExtractExtension.extractInt(themepf_data, "view_count", 0);
        _get_favorited = ExtractExtension.extractInt(themepf_data, "get_favorited", 0);
    }

    public String _language;
    public String _theme_id;
    public int _join_num;
    public int _view_count;
    public int _get_favorited;
}
