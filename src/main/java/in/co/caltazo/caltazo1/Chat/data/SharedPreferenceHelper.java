package in.co.caltazo.caltazo1.Chat.data;

import android.content.Context;
import android.content.SharedPreferences;

import in.co.caltazo.caltazo1.Chat.model.User;

/**
 * Keeps the chat user's name, email and avata in their own preferences file. Every helper reads the
 * same file, so a new one per call is as good as a shared one.
 */
public class SharedPreferenceHelper {

    private static final String SHARE_USER_INFO = "userinfo";
    private static final String SHARE_KEY_NAME = "name";
    private static final String SHARE_KEY_EMAIL = "email";
    private static final String SHARE_KEY_AVATA = "avata";

    private SharedPreferences mPreferences;

    private SharedPreferenceHelper(Context context) {
        mPreferences = context.getSharedPreferences(SHARE_USER_INFO, Context.MODE_PRIVATE);
    }

    public static SharedPreferenceHelper getInstance(Context context) {
        return new SharedPreferenceHelper(context);
    }

    public void saveUserInfo(User user) {
        mPreferences.edit()
                .putString(SHARE_KEY_NAME, user.name)
                .putString(SHARE_KEY_EMAIL, user.email)
                .putString(SHARE_KEY_AVATA, user.avata)
                .apply();
    }

    public User getUserInfo() {
        User user = new User();
        user.name = mPreferences.getString(SHARE_KEY_NAME, "");
        user.email = mPreferences.getString(SHARE_KEY_EMAIL, "");
        user.avata = mPreferences.getString(SHARE_KEY_AVATA, StaticConfig.STR_DEFAULT_BASE64);
        return user;
    }
}
