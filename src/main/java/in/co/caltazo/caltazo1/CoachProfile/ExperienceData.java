/*
 * Holds one experience entry, whose fields are set one at a time through setters.
 */
package in.co.caltazo.caltazo1.CoachProfile;

/**
 * One coaching experience: the team and the from/to dates as text.
 */
public class ExperienceData {

    private String team;
    private String from;
    private String to;
    /**
     * The _id has a setter and no getter in this class, so nothing here reads it back.
     */
    private String _id;

    public String getTeam() {
        return team;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
