package app.timeline2;

/**
 * One page of the plan page's banner carousel: its picture, title, subtitle and the detail line
 * under them (the picture's source link). LoopPagerAdapter binds it; view type 0 is the plain
 * banner layout.
 */
public class BannerItem {
    private final int imageRes;
    private final String title;
    private final String subtitle;
    private final String detail;

    public BannerItem(int imageRes, String title, String subtitle, String detail) {
        this.imageRes = imageRes;
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
    }

    public int getImageRes() {
        return imageRes;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDetail() {
        return detail;
    }

    public int getViewType() {
        return 0;
    }
}
