/*
 * Mutable holder for one stadium's profile. A screen fills it through setters and reads it through
 * getters. The defaults ("" for text, 0 or false for numbers and flags, empty arrays) let a screen
 * render an instance before any data arrives.
 */
package in.co.caltazo.caltazo1.StadiumProfile;

/**
 * A stadium's profile: the header (name, place, pictures, follow counts) and the special profile
 * (coaches, sports, facilities, personalities). Strings start as "" and arrays as empty, so a
 * screen can show an instance that was never filled.
 */
public class ProfileData {

    /**
     * _id is write-only here: it has a setter but no getter.
     */
    private String _id = "";
    private String name = "";
    private String place = "";
    private String profilePic = "";
    private String coverPic = "";
    /**
     * The counts and the following flag start at Java's defaults, 0 and false.
     */
    private int numFollowers;
    private int numFollowing;
    private boolean imfollowing;
    private String personalities = "";
    /**
     * numCoaches and numSports are stored apart from the sports array. Nothing here keeps
     * numSports equal to sports.length.
     */
    private int numCoaches;
    private int numSports;
    /**
     * Empty arrays rather than null let a caller loop over sports or facilities before any setter
     * has run.
     */
    private int[] sports = new int[0];
    private int[] facilities = new int[0];

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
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

    public boolean isImfollowing() {
        return imfollowing;
    }

    public void setImfollowing(boolean imfollowing) {
        this.imfollowing = imfollowing;
    }

    public String getPersonalities() {
        return personalities;
    }

    public void setPersonalities(String personalities) {
        this.personalities = personalities;
    }

    public int getNumCoaches() {
        return numCoaches;
    }

    public void setNumCoaches(int numCoaches) {
        this.numCoaches = numCoaches;
    }

    public int getNumSports() {
        return numSports;
    }

    public void setNumSports(int numSports) {
        this.numSports = numSports;
    }

    public int[] getSports() {
        return sports;
    }

    /**
     * The array is stored as given, not copied, so a later change by the caller shows here too.
     * Passing null replaces the empty default.
     */
    public void setSports(int[] sports) {
        this.sports = sports;
    }

    public int[] getFacilities() {
        return facilities;
    }

    public void setFacilities(int[] facilities) {
        this.facilities = facilities;
    }
}
