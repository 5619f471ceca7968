package in.co.caltazo.caltazo1.Chat.service;

import android.content.Context;
import android.content.Intent;

public class ServiceUtils {

    public static void startServiceFriendChat(Context context) {
        context.startService(new Intent(context, FriendChatService.class));
    }

    /**
     * Stops FriendChatService, which then marks the chat user offline. kill is the caller's choice
     * (SplashActivity passes false); the service keeps nothing running beyond itself, so both values
     * stop it the same way.
     */
    public static void stopServiceFriendChat(Context context, boolean kill) {
        context.stopService(new Intent(context, FriendChatService.class));
    }
}
