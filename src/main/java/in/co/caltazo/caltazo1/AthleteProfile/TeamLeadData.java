/*
 * A plain holder filled through its setters and read by TeamLeadAdapter, which joins getFrom and
 * getTo into one text. A null from or to is shown there as the word "null", because string
 * concatenation turns null into that text.
 */
package in.co.caltazo.caltazo1.AthleteProfile;

/**
 * One experience entry: the team, the role held there and the from/to dates as text.
 */
public class TeamLeadData {

    private String team;
    private String role;
    private String from;
    private String to;
    /**
     * Can be set but has no getter, so nothing reads it back through this class.
     */
    private String _id;

    public String getTeam() {
        return team;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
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
