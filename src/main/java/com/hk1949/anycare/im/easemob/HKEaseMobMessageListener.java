/*
 * Receives chat-manager events and, for each batch of incoming messages, caches each sender's
 * avatar and nickname attributes and groups the messages by sender. It then posts one summary
 * notification and hands the batch's last message to the OnIMListener. The per-sender map persists
 * across batches until clearOldMessage empties it, so the notification counts everything received
 * since the last clear. Notification defaults follow the sound and vibrate flags in the msgSet
 * preferences, and the other callbacks only log.
 */
package com.hk1949.anycare.im.easemob;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.hk1949.anycare.R;
import com.hk1949.anycare.global.ui.activity.MainActivity;
import com.hk1949.anycare.im.OnIMListener;
import com.hk1949.anycare.utils.Logger;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HKEaseMobMessageListener implements EMMessageListener {
    private Context applicationContext;
    private SharedPreferences sharedPreferences;
    /**
     * Maps a sender id to the messages received from it; it grows with every batch and only
     * clearOldMessage empties it.
     */
    private Map<String,List<EMMessage>> fromMessages;
    /**
     * May be null or replaced through setOnIMListener; a null listener only skips the forwarding
     * step.
     */
    private OnIMListener onIMListener;

    public HKEaseMobMessageListener(Context applicationContext, OnIMListener onIMListener){
        this.applicationContext = applicationContext;
        this.onIMListener = onIMListener;
        fromMessages = new HashMap<String,List<EMMessage>>();
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {

        Log.e("O_O","onMessageReceived ");

        // Loaded for each batch before sendNotification reads it. A null or empty batch does
        // nothing at all, not even a notification.
        sharedPreferences = applicationContext.getSharedPreferences("msgSet",Context.MODE_PRIVATE);
        if(messages != null && !messages.isEmpty()){
            for (int i=0;i<messages.size();i++) {
                EMMessage emMessage = messages.get(i);
                // Only non-null attributes are written, so a sender whose message lacks them keeps
                // whatever was cached before.
                String avatar = emMessage.getStringAttribute("avatar", null);
                if (avatar != null) {
                    IMEaseMobImpl.getInstance(applicationContext).putAvatar(emMessage.getFrom(), avatar);
                }
                String nickname = emMessage.getStringAttribute("nickname", null);
                if (nickname != null) {
                    IMEaseMobImpl.getInstance(applicationContext).putNickname(emMessage.getFrom(), nickname);
                }

                List<EMMessage> list = fromMessages.get(emMessage.getFrom());
                if(list==null){
                    list = new ArrayList<>();
                    fromMessages.put(emMessage.getFrom(),list);
                }
                list.add(emMessage);
            }
            Logger.e("O_O", "fromMessages.size()  " + fromMessages.size());
            // Passes the whole accumulated map, not just this batch: two earlier messages from A
            // plus one from B now give 2 contacts and 3 messages.
            sendNotification(fromMessages);
            if (onIMListener != null) {
                Log.e("O_O","onIMListener.onReceiveMessage");
                // Only the newest message of the batch is converted and forwarded; earlier ones in
                // the same batch show up only in the notification count.
                onIMListener.onReceiveMessage(IMEaseMobImpl.getInstance(applicationContext).createMessage(messages.get(messages.size()-1)));
            }
        }


    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
        Log.e("O_O","onCmdMessageReceived ");

    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {
        Log.e("O_O","onMessageRead ");

    }

    @Override
    public void onMessageDelivered(List<EMMessage> messages) {
        Log.e("O_O","onMessageDelivered ");

    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {
        Log.e("O_O","onMessageChanged ");

    }
    /**
     * Sums the list sizes across senders to get the message count, and the map size gives the
     * contact count in the text "<contacts>个联系人发来<count>条消息".
     */
    private void sendNotification(Map<String,List<EMMessage>> fromMessages){
        Log.e("O_O","sendNotificationsendNotificationsendNotification ");


        int messageCount = 0;
        Iterator<Map.Entry<String, List<EMMessage>>> iterator = fromMessages.entrySet().iterator();
        while (iterator.hasNext()){
            List<EMMessage> messages = iterator.next().getValue();
            if(messages!=null&&!messages.isEmpty()){
                messageCount += messages.size();
            }
        }
        int notification;
        // Both flags default to true. Sound off and vibrate off gives DEFAULT_LIGHTS, sound off
        // alone gives DEFAULT_VIBRATE, and vibrate off alone gives DEFAULT_SOUND. Both on, or no
        // preferences, gives DEFAULT_ALL.
        if (sharedPreferences != null && !sharedPreferences.getBoolean("sound", true)) {
            if (sharedPreferences != null && !sharedPreferences.getBoolean("vibrate", true)) {
                notification = Notification.DEFAULT_LIGHTS;
            } else {
                notification = Notification.DEFAULT_VIBRATE;
            }
        } else {
            if (sharedPreferences != null && !sharedPreferences.getBoolean("vibrate", true)) {
                notification = Notification.DEFAULT_SOUND;
            } else {
                notification = Notification.DEFAULT_ALL;
            }
        }

        Log.e("WR", "NOTIFICATION:" + notification);

        NotificationCompat.Builder builder = (NotificationCompat.Builder) new NotificationCompat.Builder(applicationContext)
                .setSmallIcon(R.mipmap.ic_app_icon)
                .setDefaults(notification)
                .setAutoCancel(true)
                .setContentTitle(applicationContext.getResources().getString(R.string.app_name_hk))
                .setContentText(fromMessages.size()+"个联系人发来"+messageCount+"条消息");

        // Tapping opens MainActivity with key_launch_page 3. FLAG_ACTIVITY_NEW_TASK is needed
        // because the start comes from an application context, not an activity.
        Intent pushIntent = new Intent(applicationContext, MainActivity.class);
        pushIntent.putExtra("key_launch_page", 3);
        pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(applicationContext, 0, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is the hash of the app name string, which stays fixed for a given locale, so each
        // new summary replaces the previous notification instead of stacking.
        notificationManager.notify(applicationContext.getResources().getString(R.string.app_name_hk).hashCode(), builder.build());
    }

    public void setOnIMListener (OnIMListener onIMListener){
        this.onIMListener = onIMListener;
    }

    /**
     * Resets the counts; without this call the notification total keeps growing with every
     * received batch.
     */
    public void clearOldMessage(){
        fromMessages.clear();
    }
}
