package in.co.caltazo.caltazo1.StadiumProfile;

/**
 * One row of the choose-facilities dialog: a facility (i indexes Config.facilitiesName and
 * Config.facilitiesIcon, as in FacilitiesData) and whether it is ticked.
 */
public class ChooseFacilitiesData extends FacilitiesData {

    private boolean checked;

    public ChooseFacilitiesData(int i) {
        super(i);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
