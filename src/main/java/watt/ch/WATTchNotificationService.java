/*
 * Keeps a foreground notification in step with the on/off state of four relays read from the
 * "WATTch" node of Firebase Realtime Database. onCreate sets up the notification channel and
 * attaches a value listener. onStartCommand then posts a "Connecting..." notification with id 1
 * and makes the service foreground. Each data change or error rebuilds a notification with that
 * same id, so it replaces the one already shown. onDestroy detaches the listener, which relies on
 * onCreate having set both the listener and the reference fields.
 */
package watt.ch;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class WATTchNotificationService extends Service {

    /**
     * The same id is used to create the channel and to build every notification, so the two must
     * stay equal. On Android 8 and later, a notification posted to a channel that does not exist
     * is not shown.
     */
    public static final String CHANNEL_ID = "WATTchNotificationChannel";
    private NotificationManager notificationManager;
    private DatabaseReference databaseReference;
    private ValueEventListener listener;

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel has to exist before the listener can post anything, so it is created before
        // the listener is attached.
        createNotificationChannel();

        // Initialize Firebase reference here
        databaseReference = FirebaseDatabase.getInstance().getReference("WATTch");
        
        // Start listening for Firebase changes
        listenForSocketChanges();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command posts id 1 again with "Connecting...". The text stays like that until
        // the listener next reports data.
        startForeground(1, buildNotification("Connecting..."));
        // STICKY so the OS tries to restart the service if it dies.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Else the listener keeps posting the notification after the service is gone.
        databaseReference.removeEventListener(listener);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void listenForSocketChanges() {
        listener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A relay counts as on only when its value is true; missing or false counts as off.

                boolean isLowOn = dataSnapshot.child("ESP1").child("relay").getValue(Boolean.class) == Boolean.TRUE;
                // The boxed result is compared rather than unboxed, so a missing node gives null
                // instead of throwing.
                boolean isMidOn = dataSnapshot.child("ESP2").child("relay").getValue(Boolean.class) == Boolean.TRUE;
                boolean isHighOn = dataSnapshot.child("ESP3").child("relay").getValue(Boolean.class) == Boolean.TRUE;
                boolean isUltraOn = dataSnapshot.child("ESP4").child("relay").getValue(Boolean.class) == Boolean.TRUE;

                String statusMessage;
                // When every relay is off, a fixed message replaces the "LL:0 ML:0 HL:0 UL:0"
                // string.
                if (!isLowOn && !isMidOn && !isHighOn && !isUltraOn) {
                    statusMessage = "No active sockets.";
                } else {
                    // Produces e.g. "LL:0 ML:1 HL:0 UL:0"
                    statusMessage = String.format("LL:%d ML:%d HL:%d UL:%d",
                            isLowOn ? 1 : 0,
                            isMidOn ? 1 : 0,
                            isHighOn ? 1 : 0,
                            isUltraOn ? 1 : 0
                    );
                }

                updateNotification(statusMessage);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.w("WATTchService", "Failed to read Firebase data.", databaseError.toException());
                updateNotification("Error connecting to database.");
            }
        };

        // Firebase calls onDataChange with the current value soon after the listener is attached,
        // and again on every later change anywhere under "WATTch".
        databaseReference.addValueEventListener(listener);
    }

    private void updateNotification(String content) {
        notificationManager.notify(1, buildNotification(content)); // ID 1
    }

    private Notification buildNotification(String content) {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // FLAG_IMMUTABLE is required when targeting Android 12 and later. FLAG_UPDATE_CURRENT,
        // with request code 0, reuses one PendingIntent across rebuilds.
        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, pendingIntentFlags);

        // setOngoing stops the user from swiping the notification away. BigTextStyle lets text
        // longer than one line expand.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Active Sockets")
                .setContentText(content)
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .build();
    }

    private void createNotificationChannel() {
        // Notification channels only exist from API 26 onward. Older versions ignore the channel
        // id passed to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "WATTch Background Service",
                    NotificationManager.IMPORTANCE_HIGH
            );

            notificationManager.createNotificationChannel(serviceChannel);
        }
    }
}
