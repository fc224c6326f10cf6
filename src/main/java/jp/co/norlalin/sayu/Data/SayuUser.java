/*
 * Holds a user's id and name, read from a JSON object with empty strings as defaults. The
 * constructor sets neither a sex value nor any field that uses the sex constants declared below.
 */
package jp.co.norlalin.sayu.Data;

import java.io.Serializable;

import jp.co.norlalin.sayu.Category.ExtractExtension;

import org.json.JSONObject;

public class SayuUser implements Serializable {

	public SayuUser(JSONObject user_data) {

		//ユーザ
		_user_id = ExtractExtension.extractString(user_data, "user_id", "");
		_user_name = ExtractExtension.extractString(user_data, "user_name", "");

	}

	public final static int SEX_NO_SETTING = 0;
	public final static int SEX_MALE = 1;
	public final static int SEX_FAMALE = 2;

	public String _user_id;
	public String _user_name;
}
