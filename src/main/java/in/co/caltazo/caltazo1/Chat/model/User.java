package in.co.caltazo.caltazo1.Chat.model;

/**
 * A chat user as stored under user/<uid> in the chat database. avata holds
 * StaticConfig.STR_DEFAULT_BASE64 while the user has no picture of their own.
 */
public class User {
    public String name;
    public String email;
    public String avata;
}
