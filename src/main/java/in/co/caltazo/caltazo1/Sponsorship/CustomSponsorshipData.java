/*
 * Mutable holder for one sponsorship record: an id, an amount, a profile picture string, a date,
 * additional text, needs, a hide flag and two int arrays. All of it is set and read through plain
 * accessors.
 */
package in.co.caltazo.caltazo1.Sponsorship;

public class CustomSponsorshipData {

    private String id;
    private int amount;
    private String profilePic;
    private String date;
    private String additional;
    private boolean hideStatus;
    /**
     * The getter hands back this same array, so changes made through it show up in this object.
     */
    private int[] sportList;
    private int[] todoList;
    private String needs;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean isHideStatus() {
        return hideStatus;
    }

    public void setHideStatus(boolean hideStatus) {
        this.hideStatus = hideStatus;
    }

    /**
     * Keeps only the first ten characters of the stored date. It throws if the date was never set
     * (null) or is shorter than ten characters.
     */
    public String getDate() {
        return date.substring(0,10);
    }

    public void setDate(String date) {

        this.date = date;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getAdditional() {
        return additional;
    }

    public void setAdditional(String additional) {
        this.additional = additional;
    }

    public String getNeeds() {
        return needs;
    }

    public void setNeeds(String needs) {
        this.needs = needs;
    }

    public int[] getSportList() {
        return sportList;
    }

    public void setSportList(int[] sportList) {
        this.sportList = sportList;
    }

    public int[] getTodoList() {
        return todoList;
    }

    public void setTodoList(int[] todoList) {
        this.todoList = todoList;
    }
}
