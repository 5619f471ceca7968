package in.co.caltazo.caltazo1;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import in.co.caltazo.caltazo1.Notifications.Application;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by several screens: a blocking progress dialog, the email check and the start of
 * the socket connection.
 */
public class Utils {

    private static final String CHANNEL_ID = "caltazo_notifications";
    private static int NOTIFICATION_ID = 0;

    /**
     * A dialog with a spinner and the given text. It cannot be cancelled, so the caller must
     * dismiss it.
     */
    public static Dialog ProgressDialog(Context context, String message) {
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar bar = new ProgressBar(context);
        bar.setIndeterminate(true);
        layout.addView(bar);

        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        return dialog;
    }

    /** The same pattern EditJobActivity checks emails with. */
    public static boolean isEmailValid(String email) {
        final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
                "^[a-zA-Z0-9_+&*-]+(?:\\." +
                        "[a-zA-Z0-9_+&*-]+)*@" +
                        "(?:[a-zA-Z0-9-]+\\.)+[a-z" +
                        "A-Z]{2,7}$"
        );
        if (email != null) {
            return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
        }
        return false;
    }

    /**
     * Connects the app's socket and ties it to the logged-in user with "join" {id, category}. The
     * emit is buffered by the socket until the connection is up. With notify, every "notification"
     * event the server pushes is shown in the status bar.
     */
    public static void startSocketCommunication(Context context, int category, boolean notify) {
        final Context appContext = context.getApplicationContext();
        String id = context.getSharedPreferences(Config.SHP_LOGIN, Context.MODE_PRIVATE).getString("id", "");

        Socket socket = new Application().getSocket();
        if (notify) {
            // The socket outlives a log out, so a listener from an earlier login is removed
            // first; otherwise each event would be shown once per login.
            socket.off("notification");
            socket.on("notification", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    showNotification(appContext, args.length > 0 ? args[0] : null);
                }
            });
        }
        socket.connect();

        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("category", category);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        socket.emit("join", object);
    }

    /** Runs on the socket's thread; the notification manager may be called from any thread. */
    private static void showNotification(Context context, Object payload) {
        // The pushed object is the one /api/notification/get lists, its text under "text".
        String text = payload instanceof JSONObject ? ((JSONObject) payload).optString("text") : String.valueOf(payload);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel that exists already changes nothing.
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("CaltaZo")
                .setContentText(text)
                .setAutoCancel(true);

        NotificationManagerCompat.from(context).notify(nextNotificationId(), builder.build());
    }

    private static synchronized int nextNotificationId() {
        return NOTIFICATION_ID++;
    }
}
