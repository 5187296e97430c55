package app.timeline2;

import java.util.ArrayList;

/**
 * An area of information with a title and a list of items
 */
public class Section<T> implements Comparable<Section<T>> {

    private int order;
    private String title;
    private ArrayList<T> items;

    public Section() {
        order = 0;
    }

    @Override
    public int compareTo(Section<T> another) {
	return order - another.order;
    }

    /**
     * @return the items
     */
    public ArrayList<T> getItems() {
        return items;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setItems(ArrayList<T> items) {
        this.items = items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }
}
