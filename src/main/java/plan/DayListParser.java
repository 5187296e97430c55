package plan;

import org.json.JSONObject;

/**
 * Picks the builder of a downloaded day. The day files name no layout beyond their actions, so a
 * day is played as it is listed.
 */
public class DayListParser {
    public static DayListBuilder parse(JSONObject day) {
        return new SimpleDayListBuilder();
    }
}
