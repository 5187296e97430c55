package xi;

/** One day of the week in a reminder's repeat list: its name, whether it is ticked, and the two tick icons. */
public class DayItem {
    public String title;
    public boolean checked;
    public int checkedIcon;
    public int uncheckedIcon;

    public DayItem(String title, boolean checked) {
        this.title = title;
        this.checked = checked;
    }

    public void setIcons(int checkedIcon, int uncheckedIcon) {
        this.checkedIcon = checkedIcon;
        this.uncheckedIcon = uncheckedIcon;
    }
}
