/*
 * Handles incoming push intents. GoogleCloudMessaging classifies each intent, and only ordinary
 * messages are parsed with Kii's PushMessageBundleHelper. A notification is built only for a
 * push-to-user message that meets all of these conditions: its scope is APP, its Kii topic matches
 * the language-specific news topic, its "message" string is non-empty, and MainActivity.isActive
 * is false. The notification carries that string and opens MainActivity when tapped. Every other
 * message type, scope or topic is dropped without effect.
 */
package jp.co.norlalin.sayu;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.kii.cloud.storage.PushMessageBundleHelper;
import com.kii.cloud.storage.PushToUserMessage;
import com.kii.cloud.storage.ReceivedMessage;

import jp.co.norlalin.sayu.RevoUI.MainActivity;

public class BroadcastReceiver extends android.content.BroadcastReceiver {
    
    /**
     * Key inside the pushed message bundle whose string becomes the notification text.
     */
    private static final String KEY_MESSAGE = "message";

    /**
     * onReceive doesn't reference these constants; it builds the topic name from R.string.lang, so
     * they only line up when that string is "jp", "tw" or "en".
     */
    public static final String TOPIC_NEWS_JP = "news_jp";
    public static final String TOPIC_NEWS_TW = "news_tw";
    public static final String TOPIC_NEWS_EN = "news_en";

    @Override
    public void onReceive(Context context, Intent intent) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        // Deleted-message and send-error intents get other type strings, so they fail the check
        // below and are ignored.
        String messageType = gcm.getMessageType(intent);

        if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

            Bundle extras = intent.getExtras();
            
            final ReceivedMessage message = PushMessageBundleHelper.parse(extras);
            
            PushMessageBundleHelper.MessageType type = message.pushMessageType();
            switch(type){
                case PUSH_TO_USER:
                    //Push to user message
                    PushToUserMessage pum = (PushToUserMessage)message;
                    switch(pum.getScope()){
                        case APP:
                            String lang = context.getString(R.string.lang);
                            String topic_name = String.format("news_%s",lang);
                            // The message must carry a topic that matches the app language's
                            // news topic. For example, lang "jp" gives "news_jp", which is
                            // TOPIC_NEWS_JP.
                            if(pum.containsKiiTopic()){
                                // compareTo returns zero only for an exact, case-sensitive match.
                                if(pum.getKiiTopic().getName().compareTo(topic_name) == 0){
                                    String msg = pum.getMessage().getString(KEY_MESSAGE);
                                    // A missing or empty message produces no notification.
                                    if((msg != null) && (!msg.isEmpty())){
                                        // While MainActivity is active, the message is dropped
                                        // rather than shown.
                                        if(!MainActivity.isActive){
                                            //通知設定
                                            setNotification(context, msg);
                                        }
                                    }
                                }
                            }
                            break;
                        default:
                            // There is different scope in this message.
                            break;
                    }
                    break;

                default:
                    // There is different type of this message.
                    break;
            }
        }
    }

    /**
     * Builds and posts one notification that shows msg and relaunches the app's main activity when
     * tapped.
     */
    private static void setNotification(final Context cont,String msg) {
        //通知の生成
        NotificationCompat.Builder builder = new NotificationCompat.Builder(cont);
        // 通知をタップ時に発行されるIntent
        Intent ni = new Intent(Intent.ACTION_MAIN);
        ni.addCategory(Intent.CATEGORY_LAUNCHER);
        ni.setClassName(cont.getPackageName(), MainActivity.class.getName());
        // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's Context is not an Activity.
        // RESET_TASK_IF_NEEDED brings an existing task back to its launch state.
        ni.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 and FLAG_CANCEL_CURRENT mean each call cancels the previous matching
        // PendingIntent and creates a new one.
        PendingIntent pi = PendingIntent.getActivity(cont, 0, ni, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pi);
        // 通知バーに表示されるメッセージ
        builder.setTicker("SAY-U");
        // 通知バーをスワイプすると表示される詳細
        builder.setContentTitle("SAY-U");
        builder.setContentText(msg);
        // 小さい通知アイコン
        builder.setSmallIcon(R.drawable.icon);
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        // タップで通知を消す
        builder.setAutoCancel(true);
        NotificationManagerCompat manager = NotificationManagerCompat.from(cont);
        // The fixed id means a newer news notification replaces the one still shown instead of
        // stacking beside it.
        manager.notify(1234, builder.build());
    }

}
