package in.co.caltazo.caltazo1.Notifications;

/**
 * Plain holder for one notification: who sent it (id, name, email, picture, category), its text and
 * when it was made.
 */
public class NotificationData {

    private String userId;
    private String name;
    private String email;
    private String profilePic;
    private int category;
    private String createdAt;
    private String notification;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * Returns only the first 10 characters of the stored time (the date), as CustomSponsorshipData
     * does.
     */
    public String getCreatedAt() {
        return createdAt.substring(0, 10);
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }
}
