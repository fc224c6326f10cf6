/*
 * Binds Java to a native audio library through static native methods. The library is loaded when
 * the class initializes, and the class then offers playback, recording, WAV conversion and a set
 * of strings supplied by native code. Playback works through two integer handles: an audio id
 * returned by loadAudio and a player tag returned by createPlayer. playAudio takes both, while
 * stopAudio and pauseAudio take only the tag and releaseAudio only the id. Recording calls take
 * the format codes and sampling-rate indices defined here as plain ints. Apart from those
 * constants and their counter, the class keeps no Java-side state.
 */
package jp.co.norlalin.sayu;

public class ASLib {

    static {
		// Runs once, at class initialization, so the native methods below are bound before any of
		// them is called. If the library can't be found, System.loadLibrary throws
		// UnsatisfiedLinkError and the class fails to initialize, which makes every later use of
		// ASLib fail as well.
		System.loadLibrary( "aslib_jni" );
	}
	
	/*---------------------------------------------------------------*/
	/* 録音・再生フォーマット */
	/*---------------------------------------------------------------*/
	// 録音タイプ
	public static final int AS_ENCODE_FORMAT_CAF  = 0;
	/**
	 * Plain int codes for the recording format. No Java code here checks an int passed as
	 * encode_type or preset_type against them.
	 */
	public static final int AS_ENCODE_FORMAT_ZDEF = 1;

	// サンプリングレート定義
	private static int SAMPLINGRATE = 0;
	/**
	 * Each constant takes the counter's current value and then increments it, so the indices run
	 * from 0 to 12 in declaration order: 8 gives 0, 11_025 gives 1, 44_1 gives 7 and 192 gives 12.
	 * Inserting or reordering a line shifts every later index, and so changes the numbers native
	 * code receives. Because the values are computed at run time, they are not compile-time
	 * constants and can't serve as switch case labels.
	 */
	public static final int AS_SOUND_SAMPLINGRATE_8      = SAMPLINGRATE++;
	public static final int AS_SOUND_SAMPLINGRATE_11_025 = SAMPLINGRATE++;
	public static final int AS_SOUND_SAMPLINGRATE_12     = SAMPLINGRATE++;
	public static final int AS_SOUND_SAMPLINGRATE_16     = SAMPLINGRATE++;
	public static final int AS_SOUND_SAMPLINGRATE_22_05  = SAMPLINGRATE++;
	public static final int AS_SOUND_SAMPLINGRATE_24     = SAMPLINGRATE++;
	public static final int AS_SOUND_SAMPLINGRATE_32     = SAMPLINGRATE++;
	public static final int AS_SOUND_SAMPLINGRATE_44_1   = SAMPLINGRATE++;
	public static final int AS_SOUND_SAMPLINGRATE_48     = SAMPLINGRATE++;
	public static final int AS_SOUND_SAMPLINGRATE_64     = SAMPLINGRATE++;
	public static final int AS_SOUND_SAMPLINGRATE_88_2   = SAMPLINGRATE++;
	public static final int AS_SOUND_SAMPLINGRATE_96     = SAMPLINGRATE++;
	public static final int AS_SOUND_SAMPLINGRATE_192    = SAMPLINGRATE++;
	
	
	/*---------------------------------------------------------------*/
	/* コア */
	/*---------------------------------------------------------------*/
	// コンストラクタ
	public static native boolean CreateASLib();

	// デストラクタ
	public static native void DestroyASLib();


	/*---------------------------------------------------------------*/
	/* 音再生 */
	/*---------------------------------------------------------------*/
	// 音再生可能？
	public static native boolean isAvailableSoundPlayer();

	// パス指定音声の読み込み
	public static native int loadAudio(String filename);

	// 音再生
	public static native boolean playAudio(int player_tag, int audio_id);

	// 音停止
	public static native boolean stopAudio(int player_tag);

	// 音一時停止
	public static native boolean pauseAudio(int player_tag);

	// 音解放
	public static native void releaseAudio(int audio_id);
	
	// プレイヤ作成
	public static native int createPlayer();
	
	// プレイヤ削除
	public static native void destroyPlayers();
	

	/*---------------------------------------------------------------*/
	/* 録音 */
	/*---------------------------------------------------------------*/
	// 録音開始
	public static native boolean startRecording(int encode_type, int auto_stop, int duration_ms, String save_path);
	
	// 録音開始可能？(録音フォーマット設定後、該当処理に入ることで対象の録音フォーマット指定が使用可能か調べる)
	public static native boolean checkRecordingFormat(int preset_type, int samplingrate_type);

	// 録音停止
	public static native void stopRecording(boolean encode);

	// ボイスプロセッサを作成するか登録
	public static native void setRecordingSetting( int key, float value );

	// 録音可能？
	public static native boolean isAvailableSoundRecorder();
	
	// 録音中か？
	public static native boolean isRecording();
	
	// 録音プリセットタイプ　設定
	public static native void setRecordingPresetType(int presetType);
	
	// 録音プリセットタイプ　取得
	public static native int getRecordingPresetType();
	
	// 録音サンプリングタイプ　設定
	public static native void setRecordingSamplType(int samplType);
	
	// 録音サンプリングタイプ　取得
	public static native int getRecordingSamplType();
	
	
	/*---------------------------------------------------------------*/
	/* その他 */
	/*---------------------------------------------------------------*/
	
	// CAFからWAVへ変換
	public static native boolean convertToWav(String from_path, String to_path);
	
	
	/*---------------------------------------------------------------*/
	/* 定数 */
	/*---------------------------------------------------------------*/
	/*
	 * The string constants in this section come from the native library, not from Java, so they
	 * change only when that library is rebuilt.
	 */
	// Google Analytics key
	public static native String GOOGLE_ANALYTICS_KEY();
		

	// Facebook appID
	public static native String FACEBOOK_APP_ID();
	
	// Twitter API
	public static native String TWITTER_CONSUMER_KEY();
	public static native String TWITTER_CONSUMER_SECRET();
		
	// テストID
	public static native String USER_PSEUDO_ID();
	public static native String USER_PSEUDO_PASS();
		
	// リリースID
	public static native String USER_MASTER_ID();

	// オリジナルユーザー名
	public static native String USER_ORIGINAL_ID();
	public static native String USER_ORIGINAL_NAME();

	// AWS
	public static native String AWS_ACCESS_KEY_ID();
	public static native String AWS_SECRET_ACCESS_KEY();
	public static native String AWS_REGION();

	// Kii Cloud
	public static native String KII_ID_TEST();
	public static native String KII_ID_RELEASE();
	public static native String KII_KEY_TEST();
	public static native String KII_KEY_RELEASE();
	public static native String GCM_PRODUCT_ID();
}
