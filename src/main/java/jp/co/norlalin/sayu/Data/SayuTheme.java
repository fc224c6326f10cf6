/*
 * Builds a theme from a JSON object. Plain theme and contest fields come from the top level, while
 * the role name lists and the timeline come from the nested "theme_json" object. Each timeline
 * entry becomes a SayuAction and is sorted by its type into the movie, sound or voice list. There
 * it is numbered within its own list and given the role name looked up by its role id. The
 * per-role methods then filter the movie or voice list. Calling setup again replaces the parsed
 * fields and rebuilds the three action lists from the new data.
 */
package jp.co.norlalin.sayu.Data;

import java.io.Serializable;
import java.util.ArrayList;

import jp.co.norlalin.sayu.Category.ExtractExtension;
import jp.co.norlalin.sayu.RevoBase.RevoDBMacro;

import org.json.JSONException;
import org.json.JSONObject;

public class SayuTheme implements Serializable {

    public SayuTheme(JSONObject theme_data) {
        setup(theme_data);
    }

    public void setup(JSONObject theme_data) {

        //テーマ
        _language = ExtractExtension.extractString(theme_data, "language", "");
        _theme_id = ExtractExtension.extractString(theme_data, "theme_id", "");
        _theme_name = ExtractExtension.extractString(theme_data, "theme_name", "");
        _owner_user_id = ExtractExtension.extractString(theme_data, "owner_user_id", "");
        _all_time = ExtractExtension.extractFloat(theme_data, "all_time", 0.f);
        // Missing keys fall back to the defaults given as the last argument: status "close",
        // priority 50, contest id -1 and contest dates 0.
        _status = ExtractExtension.extractString(theme_data, "status", "close");
        _pass_user_id = new ArrayList<String>();
        // Reads up to eight helper ids, one per index-built key from RevoDBMacro. Empty or absent
        // ones are skipped, so the list holds only the ids present, in index order.
        for (int i = 0; i < 8; i++) {
            String helper_id = ExtractExtension.extractString(theme_data, RevoDBMacro.DB_KEY_PASS_USER_ID(i), "");
            if (helper_id != null && !helper_id.isEmpty()) {
                _pass_user_id.add(helper_id);
            }
        }
        _priority = ExtractExtension.extractInt(theme_data, "priority", 50);
        _content_type = ExtractExtension.extractArrayWithoutNull(theme_data, "content_type", null);
        _tag = ExtractExtension.extractArrayWithoutNull(theme_data, "tags", null);
        _search_words = ExtractExtension.extractArrayWithoutNull(theme_data, "search_words", null);

        //コンテスト
        _contest_id = ExtractExtension.extractInt(theme_data, "contest_id", -1);
        _contest_start_date = ExtractExtension.extractLongLong(theme_data, "contest_start_date", 0);
        _contest_end_date = ExtractExtension.extractLongLong(theme_data, "contest_end_date", 0);

        //json
        JSONObject json_dict = new JSONObject();
        // If "theme_json" is missing, the error is only printed and json_dict stays empty, so the
        // roles and the timeline below come out empty.
        try {
            json_dict = theme_data.getJSONObject("theme_json");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //role
        _movie_roles = ExtractExtension.extractArrayWithoutNull(json_dict, "movie_roles", null);
        _sound_roles = ExtractExtension.extractArrayWithoutNull(json_dict, "sound_roles", null);
        _voice_roles = ExtractExtension.extractArrayWithoutNull(json_dict, "voice_roles", null);

        //timeline
        ArrayList<JSONObject> timelines = ExtractExtension.extractArrayWithoutNull_JSONObject(json_dict, "timeline", null);
        _movie_actions = new ArrayList<SayuAction>();
        _sound_actions = new ArrayList<SayuAction>();
        _voice_actions = new ArrayList<SayuAction>();
        // Each type keeps its own counter, so absolute_id is the position of the action within its
        // own list. For example, a timeline of VO, SE, VO gives voice ids 0 and 1 and sound id 0.
        int movie_absolute_id = 0;
        int sound_absolute_id = 0;
        int voice_absolute_id = 0;
        for (int i = 0; i < timelines.size(); i++) {

            //タイムライン
            JSONObject tl_dict = timelines.get(i);
            // Missing timeline keys give an empty type, times of 0 and role and item ids of 0,
            // replacing the -1 markers set by the SayuAction constructor.
            SayuAction action = new SayuAction();
            action.type = ExtractExtension.extractString(tl_dict, "type", "");
            action.start_time = ExtractExtension.extractFloat(tl_dict, "start_time", 0.f);
            action.end_time = ExtractExtension.extractFloat(tl_dict, "end_time", 0.f);
            action.role_id = ExtractExtension.extractInt(tl_dict, "role_id", 0);
            action.item_id = ExtractExtension.extractInt(tl_dict, "item_id", 0);
            action.message = ExtractExtension.extractString(tl_dict, "message", "");

            //type
            if (action.type.equals("VO")) {
                action.absolute_id = voice_absolute_id;
                // The role id indexes the matching role list, and an id past its end gives an
                // empty name. For example, with roles [A, B], role_id 1 gives B and role_id 2
                // gives an empty name.
                action.role_name = (_voice_roles.size() > action.role_id) ? _voice_roles.get(action.role_id) : "";
                _voice_actions.add(action);
                voice_absolute_id++;
            } else if (action.type.equals("SE")) {
                action.absolute_id = sound_absolute_id;
                action.role_name = (_sound_roles.size() > action.role_id) ? _sound_roles.get(action.role_id) : "";
                _sound_actions.add(action);
                sound_absolute_id++;
            } else if (action.type.equals("MOV")) {
                action.absolute_id = movie_absolute_id;
                action.role_name = (_movie_roles.size() > action.role_id) ? _movie_roles.get(action.role_id) : "";
                _movie_actions.add(action);
                movie_absolute_id++;
            }
        }
    }

    /**
     * Returns a new list of the movie actions whose role_id equals the argument, in timeline
     * order. The actions are the same objects held in _movie_actions, so changing one through the
     * result changes the theme's copy too.
     */
    public ArrayList<SayuAction> generateMovieActionsForRoleID(int role_id_arg) {

        ArrayList<SayuAction> self_actions = new ArrayList<SayuAction>();
        for (int i = 0; i < _movie_actions.size(); i++) {
            SayuAction tl = _movie_actions.get(i);
            if (tl.role_id == role_id_arg) {
                self_actions.add(tl);
            }
        }
        return self_actions;
    }

    /**
     * Same filter as the movie version, applied to the voice actions; the returned list again
     * shares its action objects with _voice_actions.
     */
    public ArrayList<SayuAction> generateVoiceActionsForRoleID(int role_id_arg) {

        ArrayList<SayuAction> self_actions = new ArrayList<SayuAction>();
        for (int i = 0; i < _voice_actions.size(); i++) {
            SayuAction tl = _voice_actions.get(i);
            if (tl.role_id == role_id_arg) {
                self_actions.add(tl);
            }
        }
        return self_actions;
    }

    public String _language;
    public String _theme_id;
    public String _theme_name;
    public String _owner_user_id;
    public float _all_time;
    public String _status;
    public ArrayList<String> _pass_user_id;
    public int _priority;
    public ArrayList<String> _content_type;
    public ArrayList<String> _tag;
    public ArrayList<String> _search_words;
    public int _contest_id;
    public long _contest_start_date;
    public long _contest_end_date;
    public ArrayList<String> _movie_roles;
    public ArrayList<String> _sound_roles;
    public ArrayList<String> _voice_roles;
    public ArrayList<SayuAction>  _movie_actions;
    public ArrayList<SayuAction>  _sound_actions;
    public ArrayList<SayuAction>  _voice_actions;

    /**
     * setup never assigns these four fields, so after construction they hold null or 0.
     */
    public String _created_date;
    public long _created_time;
    public String _modified_date;
    public long _modified_time;
}
