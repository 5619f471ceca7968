/*
 * Resolves a sport index into its name and picture string from the parallel Config.nameSport and
 * Config.sportPic arrays.
 */
package in.co.caltazo.caltazo1.Sponsorship;

import in.co.caltazo.caltazo1.Config;

public class SportData {

    private String name;
    private String pic;

    public SportData(int num) {

        name = Config.nameSport[num];
        pic = Config.sportPic[num];
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }
}
