package in.co.caltazo.caltazo1.AthleteProfile;

/**
 * One achievement: its name and its date as text (the date may be empty).
 */
public class AchievementData {

    private String name;
    private String date;
    private String _id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
