package in.co.caltazo.caltazo1.Chat.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import in.co.caltazo.caltazo1.Chat.data.StaticConfig;

import java.util.HashMap;

/**
 * While it runs, the signed-in chat user shows as online to their friends: user/<UID>/status holds
 * isOnline and the time it was set. Without a chat user it does nothing.
 */
public class FriendChatService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        setOnline(true);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        setOnline(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void setOnline(boolean online) {
        String uid = StaticConfig.UID;
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (uid == null && user != null) {
            uid = user.getUid();
        }
        if (uid == null) {
            return;
        }
        HashMap<String, Object> status = new HashMap<>();
        status.put("isOnline", online);
        status.put("timestamp", System.currentTimeMillis());
        FirebaseDatabase.getInstance().getReference().child("user/" + uid + "/status").setValue(status);
    }
}
