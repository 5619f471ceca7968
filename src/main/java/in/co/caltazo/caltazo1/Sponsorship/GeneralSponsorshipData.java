package in.co.caltazo.caltazo1.Sponsorship;

/**
 * Plain holder for one sponsorship in the general list, with the name, email and picture of the user
 * who posted it. Fields are set one by one through setters.
 */
public class GeneralSponsorshipData {

    private String id;
    private String userId;
    private String name;
    private String email;
    private String profilePic;
    private int amount;
    private String date;
    private String additional;
    private String needs;
    private int[] sportList;
    private int[] todoList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * Returns only the first 10 characters of the stored date, as CustomSponsorshipData does.
     */
    public String getDate() {
        return date.substring(0,10);
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAdditional() {
        return additional;
    }

    public void setAdditional(String additional) {
        this.additional = additional;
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
