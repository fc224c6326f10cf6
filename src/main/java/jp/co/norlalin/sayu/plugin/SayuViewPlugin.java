/*
 * Bridges Cordova JavaScript calls to native recording screens, wav conversion, Twitter and
 * Facebook logins, LINE sharing, one-shot movie encoding and the AppC item store. execute stores
 * the caller's CallbackContext in a static field and dispatches on the action name. Most handlers
 * answer through that field at once. rec, singleTextRec and singleImageRec instead start an
 * activity, and that activity's result later reaches JavaScript through the static *Result
 * methods, which use the same field. Facebook and Twitter logins depend on initialize having
 * registered the callback manager and on onActivityResult forwarding activity results to the SDKs.
 */
package jp.co.norlalin.sayu.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import jp.co.norlalin.sayu.ASLib;
import jp.co.norlalin.sayu.Data.SayuTheme;
import jp.co.norlalin.sayu.Data.SayuThemeCharacterAsset;
import jp.co.norlalin.sayu.Data.SayuThemeMovieAsset;
import jp.co.norlalin.sayu.Data.SayuThemeVoiceAsset;
import jp.co.norlalin.sayu.Data.SayuUser;
import jp.co.norlalin.sayu.LLFoundation.LLFileCacheClearner;
import jp.co.norlalin.sayu.MultiRecorder.CastUser;
import jp.co.norlalin.sayu.MultiRecorder.SayuMultiRecViewController;
import jp.co.norlalin.sayu.RevoBase.RevoFoundation;
import jp.co.norlalin.sayu.SayuSingleDirector.SayuOneShotMovieEncoder;
import jp.co.norlalin.sayu.SayuSingleDirector.SayuSingleImageRecViewController;
import jp.co.norlalin.sayu.SayuSingleDirector.SayuSingleTextRecViewController;

import net.app_c.sdk.AppC;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SayuViewPlugin extends CordovaPlugin {

    //	コールバック
    private static CallbackContext callbackContext;
    /**
     * Unlike callbackContext, which every execute call replaces, these two are set only by
     * encodeOneShotMovie and cancelEncodingOneShotMovie. Encoding completion and cancel completion
     * therefore reach the caller that started them, even if other actions ran in between.
     */
    private static CallbackContext encodeContext;
    private static CallbackContext cancelContext;

    // エンコーダ
    private static SayuOneShotMovieEncoder encoder = new SayuOneShotMovieEncoder();

    /**
     * Runs before any execute call. It sets up the Facebook SDK and registers one login callback
     * that answers through the shared callbackContext, so loginByFacebook only has to start the
     * login. It also starts AppC with the item store API, which showItemstoreView and the item
     * count methods use.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

        //	Facebookコールバックマネージャ設定
        FacebookSdk.sdkInitialize(cordova.getActivity().getApplicationContext());
        // onActivityResult calls this manager without a null check, so it must be created here
        // before any activity result arrives.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                try {
                    JSONObject params = new JSONObject();
                    params.put("access_token", loginResult.getAccessToken().getToken());
                    // Converts the token's absolute expiry into the seconds left from now; integer
                    // division truncates, so an expiry 3600500 ms away gives 3600.
                    long expiresIn = (loginResult.getAccessToken().getExpires().getTime() - new Date().getTime()) / 1000;
                    params.put("expires_in", expiresIn);
                    PluginResult pr = new PluginResult(PluginResult.Status.OK, params);
                    callbackContext.sendPluginResult(pr);
                } catch (JSONException e) {
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
                }
            }

            @Override
            public void onCancel() {
                // Cancellation is reported as an ERROR whose message is "canceled", which lets
                // JavaScript tell it apart from an SDK error message.
                PluginResult pr = new PluginResult(PluginResult.Status.ERROR, "canceled");
                callbackContext.sendPluginResult(pr);
            }

            @Override
            public void onError(FacebookException exception) {
                // On an authorization failure, any current token is logged out before the error
                // message is sent back.
                if (exception instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                    }
                }
                PluginResult pr = new PluginResult(PluginResult.Status.ERROR, exception.getMessage());
                callbackContext.sendPluginResult(pr);
            }
        });

        // アイテムストアの初期化
        appc = new AppC(cordova.getActivity()).setOnStartedListener(new AppC.OnStartedListener() { // 起動完了通知の設定
            @Override
            public void onStarted(final boolean result) {
                Log.d("ItemStore Initialize", Boolean.toString(result));
            }
        }).on(AppC.API.ITEM_STORE)
                .setMediaKey("YOUR_APPC_MEDIA_KEY")
                .start(); // 起動
    }

    /**
     * Returns true for every listed action, even when the handler later sends an ERROR result, and
     * false only for unknown names, which Cordova reports as an invalid action. A JSONException
     * thrown while a handler reads its arguments propagates out of here to Cordova.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callback_context) throws JSONException {
        //	コールバック取得
        callbackContext = callback_context;

        //	メソッド振り分け
        switch (action) {
            // The boolean returned by kiiInfo and by convertToWavFile is ignored; the outcome is
            // carried only by the plugin result each one sends.
            case "kiiInfo":
                kiiInfo(args);
                return true;
            case "awsInfo":
                awsInfo(args);
                return true;
            case "rec":
                rec(args);
                return true;
            // Both cache actions run on the calling thread and always report OK, because there is
            // no failure value to check.
            case "clearAllCache":
                LLFileCacheClearner.cleanAllCache();
                PluginResult result = new PluginResult(PluginResult.Status.OK);
                callbackContext.sendPluginResult(result);
                return true;
            case "clearOldCache":
                LLFileCacheClearner.cleanOldCache();
                PluginResult result2 = new PluginResult(PluginResult.Status.OK);
                callbackContext.sendPluginResult(result2);
                return true;
            case "singleImageRec":
                singleImageRec(args);
                return true;
            case "singleTextRec":
                singleTextRec(args);
                return true;
            case "convertToWavFile":
                convertToWavFile(args);
                return true;
            case "loginByTwitter":
                loginByTwitter();
                return true;
            case "loginByFacebook":
                loginByFacebook();
                return true;
            case "shareViaLine":
                shareViaLine(args);
                return true;
            case "getEncodingProgress":
                getEncodingProgress();
                return true;
            case "encodeOneShotMovie":
                // The encode and cancel handlers are given the context directly because they keep
                // it in their own static fields.
                encodeOneShotMovie(callback_context, args);
                return true;
            case "cancelEncodingOneShotMovie":
                cancelEncodingOneShotMovie(callback_context);
                return true;
            case "showItemstoreView":
                // The store is opened from Cordova's thread pool. Its OK result is sent only when
                // the store view closes, not when this case returns.
                final SayuViewPlugin plugin = this;
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        plugin.showItemstoreView();
                    }
                });
                return true;
            case "getItemStoreCount":
                getItemStoreCount();
                return true;
            case "changeItemStoreCount":
                changeItemStoreCount(args);
                return true;
            case "getItemStoreIquiryKey":
                getItemStoreIquiryKey();
                return true;
        }
        return false;
    }

    /**
     * Null until the first loginByTwitter call; each later login replaces it with a new client.
     */
    private static TwitterAuthClient authClient;
    private CallbackManager callbackManager;

    /**
     * Cordova routes results here only after a login method has called setActivityResultCallback.
     * The result goes to the Twitter client if one exists, and always to the Facebook manager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (authClient != null) {
            authClient.onActivityResult(requestCode, resultCode, data);
        }
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private AppC appc;

    /**
     * "production" selects the release ID and key pair; "development" and any other value fall
     * through to the test pair.
     */
    private boolean kiiInfo(JSONArray args) throws JSONException {
        String raw_mode = args.getString(0);
        final String APP_ID, APP_KEY;
        switch (raw_mode) {
            case "production":
                APP_ID = ASLib.KII_ID_RELEASE();
                APP_KEY = ASLib.KII_KEY_RELEASE();
                break;
            case "development":
            default:
                APP_ID = ASLib.KII_ID_TEST();
                APP_KEY = ASLib.KII_KEY_TEST();
                break;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("app_id", APP_ID);
            params.put("app_key", APP_KEY);
            PluginResult result = new PluginResult(PluginResult.Status.OK, params);
            callbackContext.sendPluginResult(result);
        } catch (JSONException e) {
            PluginResult result = new PluginResult(PluginResult.Status.ERROR);
            callbackContext.sendPluginResult(result);
            return false;
        }
        return true;
    }

    /**
     * args is not read. The three values come straight from ASLib and are returned as one JSON
     * object.
     */
    private boolean awsInfo(JSONArray args) throws JSONException {
        try {
            JSONObject params = new JSONObject();
            params.put("accessKeyId", ASLib.AWS_ACCESS_KEY_ID());
            params.put("secretAccessKey", ASLib.AWS_SECRET_ACCESS_KEY());
            params.put("region", ASLib.AWS_REGION());
            PluginResult result = new PluginResult(PluginResult.Status.OK, params);
            callbackContext.sendPluginResult(result);
        } catch (JSONException e) {
            PluginResult result = new PluginResult(PluginResult.Status.ERROR);
            callbackContext.sendPluginResult(result);
            return false;
        }
        return true;
    }

    //	rec
    private void rec(JSONArray command) throws JSONException {
        //	JSONから辞書取得
        JSONObject dicts = command.getJSONObject(0);

        // Builds parallel lists for the multi-recording screen: one character asset, user and cast
        // entry per theme character, one movie asset per movie, and one voice list per
        // theme_voices element.
        SayuTheme theme = new SayuTheme(dicts.getJSONObject("theme"));
        ArrayList<SayuThemeCharacterAsset> chara_assets = new ArrayList<SayuThemeCharacterAsset>();
        ArrayList<SayuThemeMovieAsset> movies = new ArrayList<SayuThemeMovieAsset>();
        ArrayList<ArrayList<SayuThemeVoiceAsset>> voices = new ArrayList<ArrayList<SayuThemeVoiceAsset>>();
        ArrayList<SayuUser> users = new ArrayList<SayuUser>();
        ArrayList<CastUser> cast_users = new ArrayList<CastUser>();

        //	Cordovaから辞書取得
        //	キャラクタ
        JSONArray cdv_characters = dicts.getJSONArray("theme_characters");
        //	ユーザ
        JSONArray cdv_users = dicts.getJSONArray("user");
        //	映像
        JSONArray cdv_theme_movies = dicts.getJSONArray("theme_movies");
        //	音声
        JSONArray cdv_theme_voices = dicts.getJSONArray("theme_voices");

        int i;
        //	該当順にパーズ
        for (i = 0; i < cdv_characters.length(); ++i) {
            JSONObject cdv_character = cdv_characters.getJSONObject(i);
            //	character
            SayuThemeCharacterAsset c = new SayuThemeCharacterAsset(cdv_character);
            chara_assets.add(c);
            //	user
            SayuUser u = null;
            if (i < cdv_users.length()) {
                // A user entry that fails to parse is treated like a missing one and replaced by
                // the placeholder below.
                try {
                    u = new SayuUser(cdv_users.getJSONObject(i));
                } catch (JSONException e) {
                }
            }
            if (null == u) {
                JSONObject json = new JSONObject();
                // 仮のキーをつける
                json.put("user_id", ASLib.USER_ORIGINAL_ID());
                json.put("user_name", ASLib.USER_ORIGINAL_NAME());
                u = new SayuUser(json);
            }
            users.add(u);

            {
                CastUser cast = new CastUser();
                cast.user_id = u != null ? u._user_id : ASLib.USER_ORIGINAL_ID();
                cast.user_name = u != null ? u._user_name : ASLib.USER_ORIGINAL_NAME();
                // The cast entry takes its name and ID from the user, but its recording flag from
                // the character asset at the same index.
                cast.is_recording = c._is_recording;
                cast_users.add(cast);
            }
        }

        //	Movie
        for (i = 0; i < cdv_theme_movies.length(); ++i) {
            JSONObject cdv_movie = cdv_theme_movies.getJSONObject(i);
            SayuThemeMovieAsset m = new SayuThemeMovieAsset(cdv_movie);
            movies.add(m);
        }
        //	Voice
        for (i = 0; i < cdv_theme_voices.length(); ++i) {
            // A string element yields an empty voice list. An array yields its voices with gaps
            // filled. Any other type, such as an object, is skipped by the continue, which
            // shortens voices relative to theme_voices.
            Object obj = cdv_theme_voices.get(i);
            ArrayList<SayuThemeVoiceAsset> vs = new ArrayList<>();
            //	Cordovaからの値が文字列の場合は空のリスト
            if (obj instanceof String) {
                voices.add(vs);
            }
            //	Cordovaからの値が文字列でない場合
            else {
                //	Cordovaからの値を配列にキャスト
                JSONArray cdv_voice;
                try {
                    cdv_voice = (JSONArray) obj;
                } catch (ClassCastException e) {
                    continue;
                }
                int item_id = 0;
                for (int j = 0; j < cdv_voice.length(); ++j) {
                    JSONObject voice = cdv_voice.getJSONObject(j);
                    SayuThemeVoiceAsset v = new SayuThemeVoiceAsset(voice);

                    //	欠番のitem_idを空のファイルパスで補間
                    for (; v._item_id > item_id; item_id++) {
                        JSONObject dict = new JSONObject();
                        dict.put("file_path", "");
                        dict.put("item_id", item_id);
                        SayuThemeVoiceAsset v_interp = new SayuThemeVoiceAsset(dict);
                        vs.add(v_interp);
                    }

                    vs.add(v);
                    item_id++;
                }
                voices.add(vs);
            }
        }

        // The activity is started from the application context, which Android allows only with
        // FLAG_ACTIVITY_NEW_TASK; the lists are passed as Serializable extras.
        Context context = cordova.getActivity().getApplicationContext();
        Intent intent = new Intent(context, SayuMultiRecViewController.class);
        // The raw request JSON is passed along as well, in addition to the parsed lists.
        intent.putExtra("param", dicts.toString());
        intent.putExtra("theme", theme);
        intent.putExtra("chara_assets", chara_assets);
        intent.putExtra("movies", movies);
        intent.putExtra("voices", voices);
        intent.putExtra("users", users);
        intent.putExtra("cast_assets", cast_users);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    //	multiRecResult
    public static void multiRecResult(JSONObject params_arg) {
        // ファイル書き込み
        try {
            // Called statically once multi-recording finishes. It writes the whole params object
            // as JSON to the converted rec_data_path, then returns the same object as OK. A
            // missing key or a write failure returns it as ERROR. The reply goes to whichever
            // context execute stored last.
            String output_path = params_arg.getString("rec_data_path");
            //	Json出力先のフルパスを作成
            output_path = RevoFoundation.SayuPathConvert(output_path);
            // FileWriter replaces any existing file at this path and uses the platform default
            // charset.
            File file = new File(output_path);
            FileWriter file_writer = new FileWriter(file);
            PrintWriter pw = new PrintWriter(new BufferedWriter(file_writer));
            pw.write(params_arg.toString());
            pw.close();

            PluginResult result = new PluginResult(PluginResult.Status.OK, params_arg);
            callbackContext.sendPluginResult(result);
        } catch (Exception e) {
            PluginResult result = new PluginResult(PluginResult.Status.ERROR, params_arg);
            callbackContext.sendPluginResult(result);
        }
    }


    /**
     * Each missing or wrongly typed key leaves its default (an empty string, or 0 for duration)
     * rather than aborting the screen launch.
     */
    private void singleTextRec(JSONArray command) throws JSONException {
        //	JSONから辞書取得
        JSONObject dicts = command.getJSONObject(0);
        //	Cordovaから情報取得
        String cdv_output_path = "";
        long cdv_duration = 0;
        String cdv_text = "";
        if (null != dicts) {
            try {
                cdv_output_path = dicts.getString("output_voice_path");
            } catch (JSONException e) {

            }
            try {
                cdv_duration = dicts.getLong("duration_ms");
            } catch (JSONException e) {

            }
            try {
                cdv_text = dicts.getString("text");
            } catch (JSONException e) {

            }
        }

        Context context = cordova.getActivity().getApplicationContext();
        Intent intent = new Intent(context, SayuSingleTextRecViewController.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("param", dicts.toString());
        intent.putExtra("output_path", cdv_output_path);
        intent.putExtra("duration", cdv_duration);
        intent.putExtra("text", cdv_text);

        context.startActivity(intent);
    }

    //	singleTextRecResult
    public static void singleTextRecResult(JSONObject params_arg) {
        // The params are sent back unchanged. The catch covers only failures while building or
        // sending the result.
        try {
            PluginResult result = new PluginResult(PluginResult.Status.OK, params_arg);
            callbackContext.sendPluginResult(result);
        } catch (Exception e) {
            PluginResult result = new PluginResult(PluginResult.Status.ERROR, params_arg);
            callbackContext.sendPluginResult(result);
        }
    }

    //	シングル録音
    private void singleImageRec(JSONArray command) throws JSONException {
        //	JSONから辞書取得
        JSONObject dicts = command.getJSONObject(0);
        //	Cordovaから情報取得
        String cdv_output_path = "";
        // Same pattern as singleTextRec: five optional keys, each with its own default.
        long cdv_duration = 0;
        String cdv_image_path = "";
        String cdv_title = "";
        String cdv_comment = "";
        if (null != dicts) {
            try {
                cdv_output_path = dicts.getString("output_voice_path");
            } catch (JSONException e) {

            }
            try {
                cdv_duration = dicts.getLong("duration_ms");
            } catch (JSONException e) {

            }
            try {
                cdv_image_path = dicts.getString("image_path");
            } catch (JSONException e) {

            }
            try {
                cdv_title = dicts.getString("title");
            } catch (JSONException e) {

            }
            try {
                cdv_comment = dicts.getString("comment");
            } catch (JSONException e) {

            }
        }

        Context context = cordova.getActivity().getApplicationContext();
        // Extras keep the same names as in singleTextRec, with image_path, title and comment added
        // for the image screen.
        Intent intent = new Intent(context, SayuSingleImageRecViewController.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("param", dicts.toString());
        intent.putExtra("output_path", cdv_output_path);
        intent.putExtra("duration", cdv_duration);
        intent.putExtra("image_path", cdv_image_path);
        intent.putExtra("title", cdv_title);
        intent.putExtra("comment", cdv_comment);

        context.startActivity(intent);
    }

    //	singleImageRecResult
    public static void singleImageRecResult(JSONObject params_arg) {
        // Sends the image screen's result unchanged to the current callbackContext.
        try {
            PluginResult result = new PluginResult(PluginResult.Status.OK, params_arg);
            callbackContext.sendPluginResult(result);
        } catch (Exception e) {
            PluginResult result = new PluginResult(PluginResult.Status.ERROR, params_arg);
            callbackContext.sendPluginResult(result);
        }
    }

    //	wavファイル変換
    private static boolean convertToWavFile(JSONArray command) throws JSONException {
        // Two positional string arguments, source then destination. If either is empty, the call
        // reports ERROR without attempting conversion.
        String src_path = command.getString(0);
        String dst_path = command.getString(1);

        boolean ret = false;
        if (!src_path.isEmpty() && !dst_path.isEmpty()) {
            ret = ASLib.convertToWav(src_path, dst_path);
        }

        // The result carries no message, only OK or ERROR, depending on ASLib.convertToWav's
        // return value.
        PluginResult result = new PluginResult(ret ? PluginResult.Status.OK : PluginResult.Status.ERROR);
        callbackContext.sendPluginResult(result);
        return ret;
    }

    // ログインTW
    private void loginByTwitter() throws JSONException {
        // Registers this plugin for activity results first, so that the Twitter login screen's
        // result is forwarded to authClient through onActivityResult.
        cordova.setActivityResultCallback(this);
        authClient = new TwitterAuthClient();
        authClient.authorize(cordova.getActivity(), new Callback<TwitterSession>() {

            @Override
            public void success(final Result<TwitterSession> result) {
                // The token and secret are returned under OAuth-style key names. A JSON failure
                // yields an ERROR result with no message.
                final TwitterAuthToken authToken = result.data.getAuthToken();
                try {
                    JSONObject params = new JSONObject();
                    params.put("oauth_token", authToken.token);
                    params.put("oauth_token_secret", authToken.secret);
                    PluginResult pr = new PluginResult(PluginResult.Status.OK, params);
                    callbackContext.sendPluginResult(pr);
                } catch (JSONException e) {
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
                }
            }

            @Override
            public void failure(final TwitterException e) {
                PluginResult pr = new PluginResult(PluginResult.Status.ERROR, e.getMessage());
                callbackContext.sendPluginResult(pr);
            }
        });
    }

    // ログインFB
    private void loginByFacebook() throws JSONException {
        // Only starts the login with the public_profile permission; success, cancel and error are
        // answered by the callback registered in initialize.
        cordova.setActivityResultCallback(this);
        LoginManager.getInstance().logInWithReadPermissions(cordova.getActivity(), Collections.singletonList("public_profile"));
    }

    // LINEで友達に教えたい
    private void shareViaLine(JSONArray args) throws JSONException {
        // getApplicationInfo throws NameNotFoundException when the LINE package is absent, which
        // sends the user to its store page instead. Both paths report OK, so the result does not
        // show whether a message was sent.
        String msg = args.getString(0);
        // LINEをインストールしているかチェック
        try {
            cordova.getActivity().getPackageManager().getApplicationInfo("jp.naver.line.android", PackageManager.GET_META_DATA);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            try {
                // The message is URL-encoded as UTF-8 into the path, so "a b" becomes "a+b".
                intent.setData(Uri.parse("line://msg/text/" + URLEncoder.encode(msg, "UTF-8")));
                cordova.getActivity().startActivity(intent);
            } catch (UnsupportedEncodingException e) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {

            Uri uri = Uri.parse("market://details?id=jp.naver.line.android");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            cordova.getActivity().startActivity(intent);
        }

        PluginResult result = new PluginResult(PluginResult.Status.OK);
        callbackContext.sendPluginResult(result);
    }

    //	エンコード状態を取得
    private void getEncodingProgress() {
        // Reads progress from the single shared encoder; if building the JSON fails, no result is
        // sent at all.
        try {
            JSONObject params = new JSONObject();
            params.put("progress", encoder.getProgress());

            PluginResult pr = new PluginResult(PluginResult.Status.OK, params);
            callbackContext.sendPluginResult(pr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //	1ショット動画エンコード開始
    public void encodeOneShotMovie(CallbackContext callback_context, JSONArray params_arg) throws JSONException {
        //	JSONから辞書取得
        final JSONObject dicts = params_arg.getJSONObject(0);

        // All four keys are required. A missing one throws before encodeContext is replaced, and
        // execute passes the exception on to Cordova.
        final String output_path = dicts.getString("output_path");
        final String voice_path = dicts.getString("voice_path");
        final String image_path = dicts.getString("image_path");
        final String video_path = dicts.getString("video_path");
        Context context = cordova.getActivity().getApplicationContext();

        encodeContext = callback_context;

        // Encode
        encoder.encode(context, output_path, voice_path, image_path, video_path, new SayuOneShotMovieEncoder.Callback() {
            @Override
            public void onCompleted(boolean result) {
                // Runs when the encoder finishes, reporting OK or ERROR to the context saved at
                // the start of encoding.
                encodeContext.sendPluginResult(new PluginResult(result ? PluginResult.Status.OK : PluginResult.Status.ERROR));
            }
        });
    }

    //	1ショット動画エンコード中断
    public void cancelEncodingOneShotMovie(CallbackContext callback_context) {
        // Cancels through the same shared encoder that encodeOneShotMovie started. Its completion
        // is reported separately to the cancel caller.
        cancelContext = callback_context;
        // Cancel
        encoder.cancel(new SayuOneShotMovieEncoder.Callback() {
            @Override
            public void onCompleted(boolean result) {
                cancelContext.sendPluginResult(new PluginResult(result ? PluginResult.Status.OK : PluginResult.Status.ERROR));
            }
        });
    }

    // showItemstoreView
    public void showItemstoreView() {
        // Each call replaces the close listener. OK is sent to the callbackContext that is current
        // when the view closes.
        Log.d("showItemstoreView", "showItemstoreView");
        appc.setOnItemStoreViewListener(new AppC.OnItemStoreViewListener() {
            @Override
            public void onClosedView() {
                PluginResult result = new PluginResult(PluginResult.Status.OK);
                callbackContext.sendPluginResult(result);
            }
        });
        AppC.ItemStore_2.openItemStore(); // ストア画面を開く
    }

    // getItemStoreCount
    public void getItemStoreCount() {
        // The ticket count is returned as a plain integer result, not wrapped in JSON.
        final String ADID_TICKET = "ticket"; // アイテムID
        int num = AppC.ItemStore_2.getItemCount(ADID_TICKET);
        PluginResult result = new PluginResult(PluginResult.Status.OK, num);
        callbackContext.sendPluginResult(result);
    }

    // changeItemStoreCount
    public void changeItemStoreCount(JSONArray command) throws JSONException {
        final String ADID_TICKET = "ticket"; // アイテムID
        // The argument is parsed as a decimal int, so "-1" is passed as -1. A non-numeric string
        // throws NumberFormatException, which is not caught here.
        final String num = command.getString(0);
        AppC.ItemStore_2.addItemCount(ADID_TICKET, Integer.parseInt(num));

        PluginResult result = new PluginResult(PluginResult.Status.OK);
        callbackContext.sendPluginResult(result);
    }

    // getItemStoreIquiryKey
    public void getItemStoreIquiryKey() {
        // The AppC inquiry key is returned as a plain string result.
        final String inquiry_key = AppC.getInquiryKey(); // お問い合わせキー取得
        PluginResult result = new PluginResult(PluginResult.Status.OK, inquiry_key);
        callbackContext.sendPluginResult(result);
    }
}
