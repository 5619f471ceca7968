package in.co.caltazo.caltazo1.NewsFeedRelated.DataProvider;

/**
 * Plain holder for one user who liked a post.
 */
public class LikesData {

    private String name;
    private String profilePic;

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
}
