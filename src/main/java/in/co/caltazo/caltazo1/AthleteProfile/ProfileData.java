/*
 * Holds the header fields of a profile as plain properties: text fields, follower and following
 * counts, and whether the viewer follows this profile. It does no parsing or checking. Loading
 * code calls the setters, and screens read the getters.
 */
package in.co.caltazo.caltazo1.AthleteProfile;

/**
 * Header data of an athlete or coach profile. Strings start empty, so callers can call isEmpty
 * or setText on them before anything is loaded.
 */
public class ProfileData {

    /**
     * The "" start holds only until a setter is called; the setters accept null, and after that
     * the getter returns null.
     */
    private String name = "";
    private String age = "";
    private String gender = "";
    private String dob = "";
    private String place = "";
    private String sport = "";
    private String profilePic = "";
    private String coverPic = "";
    /**
     * Both counts are 0 until set. Nothing here checks them, so any int passed in, including a
     * negative one, is kept.
     */
    private int numFollowers;
    private int numFollowing;
    /**
     * false until setImFollowing is called.
     */
    private boolean imFollowing;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    /**
     * AthleteProfileActivity.getSport returns this value directly, so it is "" before setSport
     * runs.
     */
    public String getSport() {
        return sport;
    }

    public void setSport(String sport) {
        this.sport = sport;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getCoverPic() {
        return coverPic;
    }

    public void setCoverPic(String coverPic) {
        this.coverPic = coverPic;
    }

    public int getNumFollowers() {
        return numFollowers;
    }

    public void setNumFollowers(int numFollowers) {
        this.numFollowers = numFollowers;
    }

    public int getNumFollowing() {
        return numFollowing;
    }

    public void setNumFollowing(int numFollowing) {
        this.numFollowing = numFollowing;
    }

    public boolean isImFollowing() {
        return imFollowing;
    }

    public void setImFollowing(boolean imFollowing) {
        this.imFollowing = imFollowing;
    }
}
