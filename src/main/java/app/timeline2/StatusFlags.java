package app.timeline2;

/**
 * Visibility flag with a start and end
 */
public class StatusFlags {

    public boolean visible;
    public int start, end;

}
