package in.co.caltazo.caltazo1.Sponsorship;

/**
 * One row of the choose-sport dialog: a sport (num indexes Config.nameSport and Config.sportPic,
 * as in SportData) and whether it is ticked.
 */
public class ChooseSportData extends SportData {

    private boolean checked;

    public ChooseSportData(int num) {
        super(num);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
