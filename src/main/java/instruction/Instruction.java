package instruction;

/**
 * The title and description of a workout as its page shows them before it is downloaded.
 */
public class Instruction {

    private final String title;
    private final String desc;

    public Instruction(String title, String desc) {
        this.title = title;
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
