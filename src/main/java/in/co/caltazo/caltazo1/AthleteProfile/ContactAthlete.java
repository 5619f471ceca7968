package in.co.caltazo.caltazo1.AthleteProfile;

/**
 * Single method contract: implementers return the athlete's sport as text.
 */
public interface ContactAthlete {
    String getSport();
}
