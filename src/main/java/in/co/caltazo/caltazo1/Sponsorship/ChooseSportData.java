package in.co.caltazo.caltazo1.Sponsorship;

import in.co.caltazo.caltazo1.Config;

/**
 * One row of the choose-sport dialog: a sport and whether it is ticked.
 */
public class ChooseSportData {

    private String name;
    private String pic;
    private boolean checked;

    /**
     * num indexes Config.nameSport and Config.sportPic in parallel, as in SportData.
     */
    public ChooseSportData(int num) {

        name = Config.nameSport[num];
        pic = Config.sportPic[num];
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
