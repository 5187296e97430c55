package app.calendar;

/** A file found under a numbered folder of the workout data path. */
public class CalendarDayItem {
    public final int day;
    public final String name;

    public CalendarDayItem(int day, String name) {
        this.day = day;
        this.name = name;
    }
}
