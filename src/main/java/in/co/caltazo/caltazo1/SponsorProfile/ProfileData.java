/*
 * Mutable holder for one sponsor's profile. A screen fills it through setters and reads it back
 * through getters. clear() returns every field to its starting value, so one instance can be
 * refilled for another sponsor.
 */
package in.co.caltazo.caltazo1.SponsorProfile;

/**
 * A sponsor's profile: the header (name, place, pictures, follow counts) and the special profile
 * (needs, website, whether they sponsored anyone). Strings start as "", so a screen can show an
 * instance that was never filled.
 */
public class ProfileData {

    /**
     * _id can be set and reset, but this class offers no getter for it.
     */
    private String _id = "";
    private String name = "";
    private String place = "";
    private String profilePic = "";
    private String coverPic = "";
    /**
     * The counts and flags start at Java's defaults, 0 and false, which are the same values
     * clear() puts back.
     */
    private int numfollowers;
    private int numfollowing;
    private boolean imfollowing;
    private String needs = "";
    private String website = "";
    private boolean sponsoredAnyone;

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    /**
     * There is no null check. Passing null replaces the "" default, so the getter can then return
     * null.
     */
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

    public int getNumfollowers() {
        return numfollowers;
    }

    public void setNumfollowers(int numfollowers) {
        this.numfollowers = numfollowers;
    }

    public int getNumfollowing() {
        return numfollowing;
    }

    public void setNumfollowing(int numfollowing) {
        this.numfollowing = numfollowing;
    }

    public boolean isImfollowing() {
        return imfollowing;
    }

    public void setImfollowing(boolean imfollowing) {
        this.imfollowing = imfollowing;
    }

    public String getNeeds() {
        return needs;
    }

    public void setNeeds(String needs) {
        this.needs = needs;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public boolean isSponsoredAnyone() {
        return sponsoredAnyone;
    }

    public void setSponsoredAnyone(boolean sponsoredAnyone) {
        this.sponsoredAnyone = sponsoredAnyone;
    }

    /**
     * Puts every field back to its starting value.
     */
    public void clear() {
        // Each field must be reset here. A field left out would keep the previous sponsor's value
        // after clear().
        _id = "";
        name = "";
        place = "";
        profilePic = "";
        coverPic = "";
        numfollowers = 0;
        numfollowing = 0;
        imfollowing = false;
        needs = "";
        website = "";
        sponsoredAnyone = false;
    }
}
