/*
 * Holds one user for the follower and following lists. All fields start null, or 0 for category,
 * until they are set.
 */
package in.co.caltazo.caltazo1.FriendsRelated;

/**
 * Plain holder for one follower or followed user. Fields are set one by one through setters.
 */
public class FriendData {

    /**
     * Kept as a string, exactly as it was set.
     */
    private String id;
    private String name;
    private String profilePic;
    private String email;
    /**
     * Stays 0 until setCategory is called.
     */
    private int category;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }
}
