/*
 * Resolves a facility index into its name and icon string from the parallel Config.facilitiesName
 * and Config.facilitiesIcon arrays.
 */
package in.co.caltazo.caltazo1.StadiumProfile;

import in.co.caltazo.caltazo1.Config;

public class FacilitiesData {

    private String pic;
    private String name;

    public FacilitiesData(int i) {

        name = Config.facilitiesName[i];
        pic = Config.facilitiesIcon[i];
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }
}
