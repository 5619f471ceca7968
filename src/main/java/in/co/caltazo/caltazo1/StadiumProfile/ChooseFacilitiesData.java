package in.co.caltazo.caltazo1.StadiumProfile;

import in.co.caltazo.caltazo1.Config;

/**
 * One row of the choose-facilities dialog: a facility and whether it is ticked.
 */
public class ChooseFacilitiesData {

    private String name;
    private String pic;
    private boolean checked;

    /**
     * i indexes Config.facilitiesName and Config.facilitiesIcon in parallel, as in FacilitiesData.
     */
    public ChooseFacilitiesData(int i) {

        name = Config.facilitiesName[i];
        pic = Config.facilitiesIcon[i];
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
