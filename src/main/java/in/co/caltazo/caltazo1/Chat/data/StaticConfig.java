package in.co.caltazo.caltazo1.Chat.data;

public class StaticConfig {
    /**
     * The signed-in chat user's uid; RegisterActivity and LoginActivity set it once the sign-in service
     * has the account, and log out clears it.
     */
    public static String UID;
    /** Stored as a user's avata while they have no picture of their own. */
    public static final String STR_DEFAULT_BASE64 = "default";
}
