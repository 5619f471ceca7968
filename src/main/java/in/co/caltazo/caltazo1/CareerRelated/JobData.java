/*
 * Carries one job posting between the job screens. Unlike ProfileData, every field starts null
 * until its setter runs. MyJobUpdatesFragment reads every getter except getName and getProfilePic
 * to fill the extras it passes to EditJobActivity.
 */
package in.co.caltazo.caltazo1.CareerRelated;

/**
 * Plain holder for one job posting and the name and picture of the user who posted it. Fields are
 * set one by one through setters.
 */
public class JobData {

    /**
     * Passed as the "jobId" extra when a job is opened for editing.
     */
    private String jobId;
    /**
     * The job's own picture, passed to the editor as "image"; profilePic belongs to the poster and
     * is not passed.
     */
    private String image;
    private String name;
    private String profilePic;
    private String title;
    private String description;
    /**
     * Kept as text; nothing here parses or checks it as a number.
     */
    private String ctc;
    /**
     * Passed to the editor as the "email" extra along with the other job fields.
     */
    private String email;
    private String type;
    private String location;
    private String sport;

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCtc() {
        return ctc;
    }

    public void setCtc(String ctc) {
        this.ctc = ctc;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSport() {
        return sport;
    }

    public void setSport(String sport) {
        this.sport = sport;
    }
}
