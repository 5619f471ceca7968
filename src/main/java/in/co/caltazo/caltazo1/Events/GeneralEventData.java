package in.co.caltazo.caltazo1.Events;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Plain holder for one event of the events list. The date is stored as the server sends it
 * ("yyyy-MM-dd"); getDate and getMonth give the day and the short month name for the calendar
 * badge of the row.
 */
public class GeneralEventData {

    private String eventPic;
    private String eventTitle;
    private String description;
    private String name;
    private String email;
    private String place;
    private String sport;
    private String date;

    public String getEventPic() {
        return eventPic;
    }

    public void setEventPic(String eventPic) {
        this.eventPic = eventPic;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public void setEventTitle(String eventTitle) {
        this.eventTitle = eventTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The name of the user who posted the event. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The email of the user who posted the event. */
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getSport() {
        return sport;
    }

    public void setSport(String sport) {
        this.sport = sport;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /** The day of the month, e.g. "17"; empty when the date cannot be read. */
    public String getDate() {
        return formatDate("dd");
    }

    /** The short month name, e.g. "Dec"; empty when the date cannot be read. */
    public String getMonth() {
        return formatDate("MMM");
    }

    private String formatDate(String pattern) {
        try {
            Date parsed = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date);
            return new SimpleDateFormat(pattern, Locale.ENGLISH).format(parsed);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }
}
