package ads.model;

/** What a provider tells its listeners about a loaded ad: the network, the format, the unit id and where it stood in the waterfall. */
public class AdInfo {
    private final String source;
    private final String format;
    private final String unitId;
    private AdPosition position;

    public AdInfo(String source, String format, String unitId, AdPosition position) {
        this.source = source;
        this.format = format;
        this.unitId = unitId;
        this.position = position;
    }

    public String getSource() {
        return source;
    }

    public String getId() {
        return unitId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setPosition(AdPosition position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return source + "/" + format + "/" + unitId + (position != null ? "@" + position : "");
    }
}
