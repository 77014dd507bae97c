package com.ixvidex.driver.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixvidex.driver.MainActivity;
import com.ixvidex.driver.MessagesActivity;
import com.ixvidex.driver.R;
import com.ixvidex.driver.database.TaxiDB;
import com.ixvidex.driver.events.EventBadge;
import com.ixvidex.driver.events.MessageEvent;
import com.ixvidex.driver.events.UploadAudioEvent;
import com.ixvidex.driver.utils.PrefsUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles FCM data messages by routing on the "type" field, and stores refreshed tokens. Messages
 * without a data payload are ignored.
 */
public class MessagingService extends FirebaseMessagingService {

    private static final String TAG = "MessagingService";
    private static final String CHANNEL_ID = "notifications";
    public static final int NOTIFICATION_ID = 22;
    public static final int NOTIFICATION_ID_MESSAGE = 21;
    private PrefsUtil mPrefsUtil;
    private TaxiDB mTaxidb ;


    private void activateScreen() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (powerManager != null) {
            // If the screen is already on, no wake lock is taken. isInteractive exists from
            // KITKAT_WATCH on, and isScreenOn is used below that.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH && powerManager.isInteractive()) ||
                    (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH && powerManager.isScreenOn())) {
                return;
            }
        }
        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on, and ON_AFTER_RELEASE
        // keeps it lit briefly after release.
        @SuppressWarnings("deprecation") final PowerManager.WakeLock wakeLock = powerManager != null ?
                powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.ON_AFTER_RELEASE, TAG)
                : null;
        if (wakeLock != null) {
            // The timeout makes the lock release itself after 3000 ms, so no explicit release() is
            // needed.
            wakeLock.acquire(3000);
        }

    }

    /**
     * Crea el canal de notificaciones para Android 8 O superior
     * @param canal_name
     * @param canal_description
     */
    private void createNotificationChannel(String canal_name, String canal_description) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = canal_name;
            String description = canal_description;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Every channel shares CHANNEL_ID, so whichever name and description are registered
            // first win. After that, creating the channel again only updates its name and
            // description, not its importance.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }


    /**
     * Crea una alarma con mensajes entrantes
     * @param remoteMessage
     *
     */

    private void displayMessageNotification(RemoteMessage remoteMessage) {
        String rideId = remoteMessage.getData().get("rideId");
        String message = remoteMessage.getData().get("displayMessage");
        String name = remoteMessage.getData().get("displayName");
        Intent intent;
        PendingIntent pendingIntent;
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        intent = new Intent(this, MessagesActivity.class);
        intent.putExtra("conversationId",remoteMessage.getData().get("conversationId"));
        intent.putExtra("rideId",remoteMessage.getData().get("rideId"));
        intent.putExtra("displayName",remoteMessage.getData().get("displayName"));
        intent.putExtra("userId",remoteMessage.getData().get("senderId"));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A ride's chat gets its own PendingIntent, with the request code rideId.hashCode() that
        // also keys its notification, so each notification opens its own conversation. General
        // messages share NOTIFICATION_ID_MESSAGE, and FLAG_UPDATE_CURRENT gives it the latest
        // extras.
        if (rideId != null) { //si es un mensaje de viaje
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                pendingIntent = PendingIntent.getActivity(this, rideId.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            else
                pendingIntent = PendingIntent.getActivity(this, rideId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        } else { //Es un mensaje general de Center
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID_MESSAGE, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            else
                pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID_MESSAGE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        //Crea el canal de chat
        String canal_name = "Chat";
        String channel_description = "Todas las notificaciones de chat";
        createNotificationChannel(canal_name, channel_description);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_message_text_white_24dp)
                .setContentTitle(remoteMessage.getData().get("displayName"))
                .setContentText(remoteMessage.getData().get("displayMessage"))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSound(defaultSoundUri)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(remoteMessage.getData().get("displayMessage")));

        // notificationId is a unique int for each notification that you must define
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // Each ride gets its own notification slot keyed by rideId.hashCode(). Messages without a
        // ride share NOTIFICATION_ID and replace one another.
        if (rideId != null) {
            notificationManager.notify(rideId.hashCode(), mBuilder.build());
            Log.d(TAG, "displayMessageNotification() notificationId: " + rideId.hashCode());

        } else {
            notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
        //Notifica a los diferentes observadores

        if (message != null && !message.isEmpty()) {

            //calcula mensajes sin visualizar
            int unseenCount = mTaxidb.getUnseenCount(rideId);
            // This read-then-write increment is not atomic. Two messages handled at once could
            // both write the same count.
            mTaxidb.updateUnseenCount(unseenCount + 1, rideId);

            //notifica al evento
            EventBus.getDefault().post(new MessageEvent(message, name));
        }
    }

    /**
     * Crea una alarma para una variedad de mensajes
     *
     * @param remoteMessage Los datos del mensaje entrante
     */
    private void displayNotification(RemoteMessage remoteMessage) {
        Intent intent;
        PendingIntent pendingIntent;
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        intent = new Intent(this,MainActivity.class);

        // FLAG_IMMUTABLE is only set from M on. Older APIs get a mutable PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID_MESSAGE, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        else
            pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID_MESSAGE, intent, PendingIntent.FLAG_UPDATE_CURRENT);




        //Crea el canal de notificaciones
        String canal_name = "Notificaciones";
        String channel_description = "Todas las notificaciones";
        createNotificationChannel(canal_name, channel_description);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_bell_white_24dp)
                .setContentTitle(remoteMessage.getData().get("title"))
                .setContentText(remoteMessage.getData().get("message"))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSound(defaultSoundUri)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(remoteMessage.getData().get("message")));

        // notificationId is a unique int for each notification that you must define
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // This notification uses NOTIFICATION_ID_MESSAGE, the same id as sign-out notifications,
        // so each one replaces the last. Chat notifications use other ids.
        notificationManager.notify(NOTIFICATION_ID_MESSAGE, mBuilder.build());
    }
    /**
     * Crea una alarma de SignOut
     *
     * @param message Los datos del mensaje entrante
     */
    private void displayNotificationSignOut(String message){

        Intent intent;
        PendingIntent pendingIntent;
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        intent = new Intent(this,MainActivity.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID_MESSAGE, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        else
            pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID_MESSAGE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        //Crea el canal de notificaciones
        String canal_name = "Notificaciones";
        String channel_description = "Todas las notificaciones";
        createNotificationChannel(canal_name, channel_description);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_bell_white_24dp)
                .setContentTitle("Sistema")
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSound(defaultSoundUri)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        // notificationId is a unique int for each notification that you must define
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        notificationManager.notify(NOTIFICATION_ID_MESSAGE, mBuilder.build());
    }

    /**
     * NOtificaion de cierre remoto de sesion
     *
     * @param remoteMessage Contenido del mensaje entrante
     */
    private void remoteSignOut(RemoteMessage remoteMessage) {
        // The sign-out only applies when the "id" in the payload equals the signed-in user's uid.
        // Otherwise the message is dropped.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) { // solo si hay una sesion activa
            if (FirebaseAuth.getInstance().getCurrentUser().getUid().equals(remoteMessage.getData().get("id"))) { //el conductor esta logueado y es el que debe recibir la notificación
                String msg = remoteMessage.getData().get("message");
                if (msg != null && !msg.isEmpty())
                    displayNotificationSignOut(msg);
                // Topic names are "<uid>_<tenant>" and "<taxi>_<tenant>". Unsubscribing must
                // happen before signOut(), because the uid is read from the current user.
                FirebaseMessaging.getInstance().unsubscribeFromTopic(FirebaseAuth.getInstance().getCurrentUser().getUid()
                        + "_" + mPrefsUtil.getTenant());
                FirebaseMessaging.getInstance().unsubscribeFromTopic(mPrefsUtil.getTaxi()
                        + "_" + mPrefsUtil.getTenant());
                //Se cierra la sesión
                FirebaseAuth.getInstance().signOut();
            }
        } // fin solo si hay una sesion activa
    }

    /**
     * Guarda el token de FCM en la base de datos del movil.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // This method runs from onNewToken, where mPrefsUtil may not be set yet, so it uses a
        // local PrefsUtil instead.
        PrefsUtil prefsUtil = new PrefsUtil(MessagingService.this);
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        //Referencia al token del movil
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("tenants")
                .child(prefsUtil.getTenant())
                .child("moviles")
                .child(prefsUtil.getTaxi())
                .child("token");

        // The token is always cached locally, so it survives a refresh that happens before login
        // or before a taxi is assigned.
        prefsUtil.updateToken(token);
        // The write to the server is skipped when no user is signed in or no taxi is set.
        if (firebaseUser != null && !prefsUtil.getTaxi().isEmpty()) {
            databaseReference.setValue(token).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        Log.d(TAG, "Token saved on server successfully!");
                    }else{
                        Log.d(TAG, "There was an error saving the token to server");
                    }
                }
            });
        }
    }

    /**
     * Actualiza el MessageStatus en Firestore
     *
     * @param remoteMessage El mensaje entrante
     */
    private void updateMessageStatusFirestore(RemoteMessage remoteMessage) {
        String conversationId = remoteMessage.getData().get("conversationId");
        String messageId = remoteMessage.getData().get("messageId");
        if (conversationId != null && messageId != null && !conversationId.isEmpty() && !messageId.isEmpty()) {

            FirebaseFirestore firestore = FirebaseFirestore.getInstance();
            // Status 2 is written without waiting for or checking the result. A missing document
            // makes the update fail silently.
            firestore
                    .collection("tenants")
                    .document(mPrefsUtil.getTenant())
                    .collection("conversations")
                    .document(conversationId)
                    .collection("messages")
                    .document(messageId)
                    .update("status", 2);
        }
    }

    /**
     * Actualiza el badge de las notificaciones
     *
     * @param remoteMessage
     */
    private void updateNotificationBadge(RemoteMessage remoteMessage) {
        //Se aumenta el contador general
        mPrefsUtil.putInt("badge_notification", mPrefsUtil.getInt("badge_notification", 0) + 1);
        //Se determina el tipo de notificación
        String topic = remoteMessage.getData().get("topic");
        // Any non-empty topic other than "chofer" is counted as a vehicle ("movil") badge. The
        // general counter above is increased regardless.
        if (topic != null && !topic.isEmpty()) {
            if (topic.equals("chofer")) { //es para el driver
                mPrefsUtil.putInt("badge_chofer", mPrefsUtil.getInt("badge_chofer", 0) + 1);
                mPrefsUtil.putString("badge_type", "chofer");
            } else { //es para el vehiculo
                mPrefsUtil.putInt("badge_movil", mPrefsUtil.getInt("badge_movil", 0) + 1);
                mPrefsUtil.putString("badge_type", "movil");
            }
        }

        //Notifica si hay spech
        String speech = remoteMessage.getData().get("speech");
        // Only the exact value "1" triggers the spoken event. A null title or message is joined in
        // as the text "null".
        if (speech != null && !speech.isEmpty() && speech.equals("1")) { //si hay speech
            EventBus.getDefault().post(new MessageEvent(remoteMessage.getData().get("title") + "\n"
                    + remoteMessage.getData().get("message"), ""));
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Prefs and the local DB are rebuilt on every message. Helper methods read these fields,
        // so they must not be called before this point.
        mPrefsUtil = new PrefsUtil(MessagingService.this);
        mTaxidb = new TaxiDB(MessagingService.this);

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            Log.d(TAG, "From: " + remoteMessage.getFrom());
            Log.d(TAG, "MessageId: " + remoteMessage.getMessageId());
            // The screen is woken for any data message, even one whose type is later ignored or
            // absent.
            activateScreen();
            String type = remoteMessage.getData().get("type");
            if (type != null && !type.isEmpty()) {
                switch (type) {
                    case "signOut":
                        remoteSignOut(remoteMessage);
                        break;
                    case "uploadAudio":
                        String rideId = remoteMessage.getData().get("rideId");
                        if (rideId != null && !rideId.isEmpty()) {
                            //Actualiza la fecha de solicitud
                            mPrefsUtil.updateUploadAudio(rideId);
                            //Notifica al listener
                            EventBus.getDefault().post(new UploadAudioEvent(rideId));
                        }
                        break;
                    case "conversation": //Es un mensaje nuevo en una conversación
                        displayMessageNotification(remoteMessage);
                        // The status update is skipped when this chat is the open conversation. If
                        // the payload has no conversationId, equals(null) is false and the update
                        // runs.
                        if (!mPrefsUtil.getCurrenConversationId().equals(remoteMessage.getData().get("conversationId") )) { //si el usuario no esta en la conversación
                            updateMessageStatusFirestore(remoteMessage);
                        }//fin si el usuario no esta en la conversación
                        break;
                    // Counters are updated before EventBadge is posted, so listeners read the new
                    // counts.
                    case "notification":
                        displayNotification(remoteMessage);
                        updateNotificationBadge(remoteMessage);
                        //notifica
                        EventBus.getDefault().post(new EventBadge(true));
                        break;
                }
            }

        }

    }

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        Log.d(TAG, "onNewToken: " + s);
        // The token is stored locally and pushed to the server when possible.
        sendRegistrationToServer(s);

    }
}
