/*
 * Declares a single method through which an implementer supplies a sport name.
 */
package in.co.caltazo.caltazo1.CoachProfile;

public interface ContactCoach {
    String getSport();
}
