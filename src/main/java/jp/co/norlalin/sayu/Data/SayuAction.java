/*
 * Holds one timeline entry of a theme: its kind, role, item, time span and message. Until it is
 * filled in, -1 and null mark unset fields.
 */
package jp.co.norlalin.sayu.Data;

import java.io.Serializable;

public class SayuAction implements Serializable {

    public SayuAction() {
        type = null;
        absolute_id = -1;
        role_id = -1;
        role_name = null;
        item_id = -1;
        start_time = -1f;
        end_time = -1f;
        message = null;
    }

    public String type;
    public int absolute_id;
    public int role_id;
    public String role_name;
    public int item_id;
    public float start_time;
    public float end_time;
    public String message;
}
