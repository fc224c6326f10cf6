/*
 * Serializable record of a cast member's id, display name and whether they take part by recording.
 */
package jp.co.norlalin.sayu.MultiRecorder;

import java.io.Serializable;

public class CastUser implements Serializable {

    public String user_id;

    public String user_name;

    /**
     * このキャストは録音として参加しているか
     */
    public boolean is_recording;
}
