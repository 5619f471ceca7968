/*
 * Holds app-wide constants: the server base address, endpoint URLs built from it, preference
 * names, integer codes, and parallel lookup arrays for sports and facilities. BASE_URL is read
 * once from the caltazo.baseUrl system property, or falls back to a default. Each URL field is
 * concatenated from it when the class initializes.
 */
package in.co.caltazo.caltazo1;

public class Config {

    /**
     * The URLs below copy this value during class initialization, so reassigning BASE_URL later
     * leaves them pointing at the old address.
     */
    public static String BASE_URL = System.getProperty("caltazo.baseUrl", "http://backend.example");
    /**
     * Plain strings that are not built from BASE_URL.
     */
    public static String SHP_LOGIN = "LoginPrefs";
    public static String SHP_FIRST = "FirstTime";

    public static String FILE_BASE_URL = Config.BASE_URL + "/api/file";
    public static String POST_COMMENTS = Config.BASE_URL + "/api/post/comment";
    public static String POST_URL = Config.BASE_URL + "/api/post";
    public static String ASKME_ANSWER = Config.BASE_URL + "/api/askme/answer";
    /**
     * Unlike its neighbours this ends with a slash, so a suffix can be appended without adding
     * one.
     */
    public static String ASK_ME_ALL = Config.BASE_URL + "/api/askme/all/";
    public static String ASKME_ADD = Config.BASE_URL + "/api/askme/new";
    public static String ASKME_ADD_ANSWER = Config.BASE_URL + "/api/askme/answer/new";
    public static String SEARCH_URL = Config.BASE_URL + "/api/search/list";
    public static String EVENTS_BASE_URL = Config.BASE_URL + "/api/events";
    public static String SPONSORSHIP_BASE_URL = Config.BASE_URL + "/api/sponsorship";

    /**
     * Must stay above the fields built from it, because static fields initialize in textual order
     * and reading it earlier would put null into those URLs.
     */
    public static String USER_BASE_URL = Config.BASE_URL + "/api/user";
    public static String GET_FOLLOWERS = Config.USER_BASE_URL + "/get/followers";
    public static String GET_FOLLOWING = Config.USER_BASE_URL + "/get/following";
    public static String LOGIN_URL = Config.USER_BASE_URL + "/login";
    public static String REGISTER_URL = Config.USER_BASE_URL + "/register";
    public static String FORGET_PASS = Config.USER_BASE_URL + "/forgetPassword";
    public static String GET_SPORTS_NAME = Config.BASE_URL + "/api/sports/all";
    public static String GET_SPORT_ROLES = Config.BASE_URL + "/api/sports/roles/all";
    public static String JOB_BASE_URL = Config.BASE_URL + "/api/jobs";
    public static String ACCOUNT_BASE_URL = Config.USER_BASE_URL + "/accountSettings";

    /**
     * These integer codes are all distinct across the class, so any two can be told apart by value
     * alone.
     */
    public static final int PROFILE_PIC = 273;
    public static final int COVER_PIC = 735;
    /**
     * Not derived from BASE_URL, so the system property does not affect it.
     */
    public static String PLAY_STORE_URL="https://play.google.com/store/apps/details?id=in.co.caltazo.caltazo1";



    public static final int SPONSOR = 691;
    public static final int STADIUM = 695;

    public static final int STATE = 683;
    public static final int UPVOTE = 144;
    public static final int DOWNVOTE = 145;
    public static final int ATHLETE = 826;
    public static final int COACH = 751;
    public static final int OTHERS = 330;
    public static final int NATIONAL = 776;
    public static final int INTERNATIONAL = 785;

    /**
     * Parallel to sportPic: both hold 38 entries in the same order, so index 9 is Cricket here and
     * images/cricket.jpeg there. Adding a sport means inserting into both at the same position.
     */
    public static String[] nameSport =
            {"Archery","Athletics","Badminton","Baseball","Basketball",
            "Body Building","Bowling","Boxing","Chess","Cricket",
            "Cycling","Football","Golf","Gymnastic","Handball",
            "Hiking","Hockey","Horse Riding","Judo","Kabaddi",
            "Karate","Martial Arts","Ping Pong","Pool","Rafting",
            "Rugby","Shooting","Skating","Surfing","Swimming",
            "Table Tennis","Taekwondo","Tennis","Volleyball","Waterpolo",
            "Watersport","Weightlifting","Wrestling"};

    /**
     * Relative paths, not URLs, and the file names do not always match the sport's name, for
     * example index 17 pairs Horse Riding with images/hr.jpeg.
     */
    public static String[] sportPic = {"images/archery.jpeg","images/athletics.jpeg","images/badminton.jpeg",
            "images/baseball.jpeg","images/basketball.jpeg","images/bodybuilding.jpeg",
            "images/bowling.jpeg","images/boxing.jpeg","images/chess.jpeg","images/cricket.jpeg",
            "images/cycling.jpeg","images/football.jpeg","images/golf.jpeg",
            "images/gymnast.jpeg","images/handball.jpeg","images/hiking.jpeg","images/hockey.jpeg",
            "images/hr.jpeg","images/judo.jpeg","images/kabaddi.jpeg","images/karate.jpeg",
            "images/ma.jpeg","images/pingpong.jpeg","images/pool.jpeg","images/rafting.jpeg",
            "images/rugby.jpeg","images/shooting.jpeg","images/skating.jpeg",
            "images/surfing.jpeg","images/swimming.jpeg","images/tabletennis.jpeg",
            "images/taekwondo.jpeg","images/tennis.jpeg","images/volleyball.jpeg",
            "images/waterpolo.jpeg","images/watersport.jpeg","images/weightlifting.jpeg",
            "images/wrestling.jpeg"};

    public static String[] whatToDo = {"Social Media", "Product Feedback", "Appearances",
            "Logo Placement"};

    /**
     * Parallel to facilitiesIcon: ten entries each, matched by index, so index 4 is Gear with
     * facilities/Gear.jpg.
     */
    public static String[] facilitiesName = {"Air Conditioning","Canteen","First Aid","Fitness Trainer",
            "Gear","Hostel","Lockers","Parking","WashRoom","Wifi"};

    /**
     * Extensions mix .png and .jpg and capitalisation varies, so a path cannot be derived from its
     * facility name and must be edited alongside it.
     */
    public static String[] facilitiesIcon = {"facilities/ac.png","facilities/Canteen.png","facilities/First_aid.png",
            "facilities/Fitness_trainer.png","facilities/Gear.jpg","facilities/Hostel.jpg","facilities/Lockers.png",
            "facilities/parking.png","facilities/Washroom.jpg","facilities/wifi_icon.png"};

}
