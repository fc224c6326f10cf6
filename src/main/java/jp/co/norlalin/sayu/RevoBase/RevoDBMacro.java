/*
 * Collects the fixed strings used to talk to the data store: the step endpoint, bucket names,
 * record field keys, information and maintenance page URLs built from a country code and a
 * timestamp, and helpers that build numbered keys. Everything is static and holds no state. Each
 * string is used exactly as written, so changing one changes which bucket or stored field the app
 * reads or writes.
 */
package jp.co.norlalin.sayu.RevoBase;

public class RevoDBMacro {
    //------------------------------------------------------------
    // データベース用マクロ
    //------------------------------------------------------------
    
    public static final String DIRECT_URL = "http://app-host.example/apps/sayu/sayu_step.php";
    
    // バケット
    public static final String BUCKET_APP_GLOBAL                  = "global";                // ステータス用バケット
    /**
     * Bucket names are collection names in the store; a value must match the stored name exactly,
     * or lookups hit a different collection.
     */
    public static final String BUCKET_APP_USER                    = "user";                  // user data
    public static final String BUCKET_APP_USER_COMMENT            = "user_comment";
    public static final String BUCKET_APP_USER_VOICE_CHARM        = "user_voice_charm";
    public static final String BUCKET_APP_USER_CHARM              = "user_charm";
    /**
     * Holds the URLs where files are saved, per the existing note, kept apart from user records.
     */
    public static final String BUCKET_APP_URL_POOL                = "url_pool";              // ファイルを保存するURLのプール
    public static final String BUCKET_APP_USER_FAVORITE_THEMES    = "user_favorite_themes";
    
    /**
     * Theme data is split across these buckets by kind: the base record, info, performance and one
     * list per media kind (characters, movies, voices, sounds).
     */
    public static final String BUCKET_APP_THEME                   = "theme";                 // テーマの大元
    public static final String BUCKET_APP_THEME_INFO              = "theme_info";
    public static final String BUCKET_APP_THEME_PERFORM           = "theme_perform";
    public static final String BUCKET_APP_THEME_CHARACTERS        = "theme_characters";
    public static final String BUCKET_APP_THEME_MOVIES            = "theme_movies";
    public static final String BUCKET_APP_THEME_VOICES            = "theme_voices";
    public static final String BUCKET_APP_THEME_SOUNDS            = "theme_sounds";
    
    /**
     * The week bucket's string is the same one used as the DB_KEY_USER_PERFORM_WEEK field key; one
     * names a bucket, the other a field.
     */
    public static final String BUCKET_APP_USER_PERFORM            = "user_perform";
    public static final String BUCKET_APP_USER_PERFORM_WEEK       = "user_perform_week";
    
    /**
     * Collaboration records and their performance entries live in separate buckets, as do user
     * activity entries.
     */
    public static final String BUCKET_APP_COLLABORATION           = "collaboration";
    public static final String BUCKET_APP_ACTIVITY                = "user_activity";
    
    public static final String BUCKET_APP_COLLABORATION_PERFORM   = "collaboration_perform";
    public static final String BUCKET_APP_PRO_INFO                = "pro_info";
    public static final String BUCKET_APP_USER_CONNECTIONS        = "user_connections";      // ユーザ同士の接続関係
    public static final String BUCKET_APP_USER_REPORTS            = "user_reports";          // 通報系
    
    // 以下コンテスト用
    
    public static final String BUCKET_APP_CONTEST_UNIQUE          = "contest_unique";
    /**
     * Referenced by the name as spelled here; its value reads contest_perform.
     */
    public static final String BUCKET_APP_CONTEST_PEFORM          = "contest_perform";
    
    //------------------------------------------------------------
    // ユーザー系
    //------------------------------------------------------------
    public static final String DB_KEY_USER_ID                = "user_id";
    /**
     * Field keys for user records; the same strings are read back from stored records, so a rename
     * loses access to existing values.
     */
    public static final String DB_KEY_MAIL                   = "mail";
    public static final String DB_KEY_USER_NAME              = "user_name";
    public static final String DB_KEY_PROFILE_MESSAGE        = "profile_message";
    public static final String DB_KEY_USER_TYPE              = "user_type";
    public static final String DB_KEY_USER_ATTRIBUTE         = "user_attribute";
    
    /**
     * Profile fields, stored alongside the keys above.
     */
    public static final String DB_KEY_BIRTHDAY               = "birthday";
    public static final String DB_KEY_SEX                    = "sex";
    public static final String DB_KEY_COUNTRY                = "country";
    public static final String DB_KEY_LANGUAGE               = "language";
    public static final String DB_KEY_STATUS                 = "status";
    
    /**
     * Charm counters: received count, points the user sent and the date of that sending, share
     * points, and the global maximum count.
     */
    public static final String DB_KEY_CHARM_COUNT            = "charm_count";
    public static final String DB_KEY_SELF_CHARM_POINT       = "self_charm_point";       // 自分から送信したチャームポイント
    public static final String DB_KEY_SELF_CHARM_DATE        = "self_charm_date";
    public static final String DB_KEY_SHARE_POINT            = "share_point";
    public static final String DB_KEY_GLOBAL_MAX_CHARM_COUNT = "max_charm_count";
    
    /**
     * Linked social account ids, one field per service.
     */
    public static final String DB_KEY_FACEBOOK_ID            = "facebook_id";
    public static final String DB_KEY_TWITTER_ID             = "twitter_id";
    
    // コラボレーション用データ
    public static final String DB_KEY_JOIN_THEMES_COUNT      = "join_themes_count";
    /**
     * Collaboration totals kept on the user record.
     */
    public static final String DB_KEY_JOIN_NUM               = "join_num";
    public static final String DB_KEY_COLLABO_COUNT          = "collabo_count";
    
    // コンテスト用データ
    public static final String DB_KEY_JOIN_CONTEST_ID        = "join_contest_id";
    /**
     * Contest fields; join_contest_id names the contest a user joined, separate from the plain
     * contest_id key below.
     */
    public static final String DB_KEY_CONTEST_START_DATE     = "contest_start_date";
    public static final String DB_KEY_CONTEST_END_DATE       = "contest_end_date";
    public static final String DB_KEY_CONTEST_POINT          = "contest_point";
    public static final String DB_KEY_FAVORITE_USERS_COUNT   = "favorite_users_count";   // 自分をお気に入り登録したユーザの数
    public static final String DB_KEY_FAVORITE_THEMES_COUNT  = "favorite_themes_count";  // 自分がお気に入り登録したテーマ
    
    // ユーザパフォーマンス系の集計
    public static final String DB_KEY_VIEW_COUNT             = "view_count";
    /**
     * Aggregates over a user's performances; view and comment totals sit beside link and follower
     * counts.
     */
    public static final String DB_KEY_COLLABO_LINK_COUNT     = "collabo_link_count";
    public static final String DB_KEY_FOLLOWERS_COUNT        = "followers_count";
    public static final String DB_KEY_COMMENT_COUNT          = "comment_count";          // コメント合計
    /**
     * Distinct from join_contest_id above, so the two values are stored in different fields.
     */
    public static final String DB_KEY_CONTEST_ID             = "contest_id";
    
    //------------------------------------------------------------
    // テーマ系
    //------------------------------------------------------------
    public static final String DB_KEY_THEME_ID                = "theme_id";
    /**
     * Theme identity fields; the full theme definition is stored as JSON under theme_json.
     */
    public static final String DB_KEY_THEME_NAME              = "theme_name";            // テーマネーム
    public static final String DB_KEY_THEME_JSON              = "theme_json";
    
    /**
     * Single-role fields; the numbered per-role forms come from DB_KEY_PATTERN_POOL and
     * DB_KEY_USER_POOL below.
     */
    public static final String DB_KEY_ROLE_ID                 = "role_id";
    public static final String DB_KEY_ROLE_NAME               = "role_name";
    public static final String DB_KEY_PATTERN_ID              = "pattern_id";
    
    /**
     * The same string that SayuVoiceActor.deflatePreviewFiles writes as a literal JSON key.
     */
    public static final String DB_KEY_ITEM_ID                 = "item_id";               // アイテムID
    
    public static final String DB_KEY_ALL_TIME                = "all_time";              // 全体秒数
    public static final String DB_KEY_TAGS                    = "tags";
    
    /**
     * Theme ownership and flags; the existence flags mark whether an information page or
     * maintenance notice is present.
     */
    public static final String DB_KEY_THEME_OWNER_USER_ID     = "owner_user_id";
    public static final String DB_KEY_FAVORITE_ACTORS         = "favorite_actors";
    public static final String DB_KEY_EXIST_INFORMATION       = "exist_information";     // お知らせの有無
    public static final String DB_KEY_EXIST_MAINTENANCE       = "exist_maintenance";     // メンテナンスの有無
    /**
     * Unlike the constant name, the stored key carries an android suffix, so it names the minimum
     * version for this platform only.
     */
    public static final String DB_KEY_MINIMUM_APP_VERSION     = "minimum_app_version_android"; // availableAppVersion
    
    //------------------------------------------------------------
    // キャラクタ系
    //------------------------------------------------------------   
    public static final String DB_KEY_KEYWORDS_MYSELF         = "keywords_myself";
    /**
     * Keys pointing from one user record to a theme or to another user.
     */
    public static final String DB_KEY_FAVORITE_THEME_ID       = "favorite_theme_id";
    public static final String DB_KEY_TARGET_USER_ID          = "target_user_id";
    
    // キャラクタ関連情報
    public static final String DB_KEY_CHARACTER_ORIGINAL_USER_ID   = "character_original_user_id";
    public static final String DB_KEY_CHARACTER_CHAMPION_USER_ID   = "character_champion_user_id";
    public static final String DB_KEY_CHARACTER_PROFESSIONALS_ID   = "character_professionals_id";
    public static final String DB_KEY_CHARACTER_CAPTION            = "character_caption";
    public static final String DB_KEY_CHARACTER_EXPLAIN            = "character_explain";
    
    public static final String DB_KEY_CHARACTER_TAGS               = "character_tags";            // キャラクタ用テキスト
    /**
     * The stored key is character_cast_type, shorter than the constant name.
     */
    public static final String DB_KEY_CHARACTER_CASTING_TYPE       = "character_cast_type";       // キャスティング種類
    
    //------------------------------------------------------------
    // ユーザー FB
    //------------------------------------------------------------
    public static final String DB_KEY_COMMENT    = "comment";
    /**
     * Comment threading: the root uuid ties a reply chain together and the reply uuid points at
     * the comment answered, alongside each comment's own uuid.
     */
    public static final String DB_KEY_COMMENT_ROOT_UUID    = "comment_root_uuid";
    public static final String DB_KEY_COMMENT_REPLY_UUID    = "comment_reply_uuid";
    public static final String DB_KEY_COMMENT_UUID    = "comment_uuid";
    public static final String DB_KEY_TREATED_FLAG    = "treated_flag";
    public static final String DB_KEY_FROM_USER_ID    = "from_user_id"; // コメントをしたユーザー
    public static final String DB_KEY_TO_USER_ID      = "to_user_id"; // コメントをした先のユーザー
    /**
     * Flags on comment records, per the keys' names: treated state and deletion.
     */
    public static final String DB_KEY_DELETE_FLAG     = "delete_flag";
    
    /**
     * Ordering and expiry fields for listed items.
     */
    public static final String DB_KEY_PRIORITY     = "priority";
    public static final String DB_KEY_GO_OFF_DATE  = "go_off_date"; 
    
    //------------------------------------------------------------
    // テーマ FB
    //------------------------------------------------------------    
    public static final String DB_KEY_NEW_COMMENT_COUNT    = "new_comment_count";
    /**
     * Counters and dates for new comments and new collaboration links on a theme, plus the
     * collaboration message.
     */
    public static final String DB_KEY_NEW_COMMENT_DATE     = "new_comment_date";
        
    public static final String DB_KEY_NEW_COLLABO_LINK_COUNT   = "new_collabo_link_count";
    public static final String DB_KEY_COLLABO_MESSAGE          = "collabo_message";
    public static final String DB_KEY_NEW_COLLABO_LINK_DATE    = "new_collabo_link_date";    
    
    //------------------------------------------------------------
    // その他
    //------------------------------------------------------------        
    public static final String DB_KEY_FILE_EXTENSION          = "file_extension";
    /**
     * File metadata stored with uploads: extension, version and size.
     */
    public static final String DB_KEY_FILE_VERSION            = "file_version";
    public static final String DB_KEY_FILESIZE                = "filesize";
    
    public static final String DB_KEY_ORGANIZATION            = "organization";
    /**
     * Word list field, kept as one key.
     */
    public static final String DB_KEY_NG_WORDS                = "ng_words";
    
    // アクティビティ系
    public static final String DB_KEY_ACTIVITY_TYPE                 = "activity_type";
    /**
     * Activity entries record a type and a creation date.
     */
    public static final String DB_KEY_ACTIVITY_CREATED_DATE         = "activity_created_date";
    
    public static final String DB_KEY_USER_RECORDS            = "user_records";
    public static final String DB_KEY_USER_PERFORM_YEAR       = "user_perform_year";
    /**
     * The same string also names the BUCKET_APP_USER_PERFORM_WEEK bucket.
     */
    public static final String DB_KEY_USER_PERFORM_WEEK       = "user_perform_week";
    
    // 表示状態
    public static final String DB_KEY_GET_FAVORITED           = "get_favorited";
    
    public static final String DB_KEY_REPORT_TYPE             = "report_type";
    /**
     * Report records pair a type with a free-form reason.
     */
    public static final String DB_KEY_REPORT_REASON           = "report_reason";
    
    public static final String DB_KEY_ACCEPT_TOS                   = "accept_tos";
    public static final String DB_KEY_SOCIAL_LOGIN                 = "social_login";
    public static final String DB_KEY_SEARCH_WORDS                 = "search_words";
    /**
     * The plain content_type key; DB_KEY_CONTENT_TYPE(index) produces numbered forms such as
     * content_type01.
     */
    public static final String DB_KEY_CONTENT_TYPES                = "content_type";
    
    //------------------------------------------------------------
    // URL
    //------------------------------------------------------------
    public static String INFORMATION_URL(String country, long date){
        // The country code picks the page and the date goes into the t query value; country jp and
        // date 123 give a path ending sayu_information_jp.html?t=123.html, so each distinct date
        // yields a distinct URL.
        return String.format("http://app-host.example/apps/sayu/android/sayu_information_%s.html?t=%d.html", country, date);
    }
    
    public static String MAINTENANCE_URL(String country, long date){
        // Same scheme as INFORMATION_URL but from the maintenance page and without the trailing
        // .html after t.
        return String.format("http://app-host.example/apps/sayu/sayu_maintenance_%s.html?t=%d", country, date);
    }
    
    //------------------------------------------------------------
    // インデックス付きのキー
    //------------------------------------------------------------
    
    public static final String DB_KEY_PATTERN_POOL(int index){
        // No padding: index 3 gives role3_pattern_id and index 12 gives role12_pattern_id.
        return String.format("role%d_pattern_id",index);
    }
    public static final String DB_KEY_PASS_USER_ID(int index){
        // %02d pads to two digits: 3 gives pass_user_id03, 12 stays pass_user_id12, and 123 gives
        // pass_user_id123.
        return String.format("pass_user_id%02d",index);
    }
    public static final String DB_KEY_USER_POOL(int index){
        // Unpadded like DB_KEY_PATTERN_POOL: index 0 gives role0_user_id.
        return String.format("role%d_user_id",index);
    }
    
    public static String DB_KEY_CONTENT_TYPE(int index){
        // Two-digit padded: 1 gives content_type01.
        return String.format("content_type%02d",index);
    }
    
    public static String DB_KEY_KEYWORD_MYSELF(int index){
        // Two-digit padded: 5 gives keywords_myself05, distinct from the plain keywords_myself
        // key.
        return String.format("keywords_myself%02d",index);
    }
    
    public static final String DB_KEY_COLLABO_USER_ID(int index){
        // Unpadded: index 2 gives collabo_user_id2.
        return String.format("collabo_user_id%d",index);
    }
    public static final String DB_KEY_COLLABO_PATTERN_ID(int index){
        // Unpadded, paired by index with DB_KEY_COLLABO_USER_ID.
        return String.format("collabo_pattern_id%d",index);
    }
}
