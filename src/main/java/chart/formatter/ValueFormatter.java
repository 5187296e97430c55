package chart.formatter;

/**
 * Turns the y-value of an entry into the text drawn for it.
 */
public interface ValueFormatter {

    String getFormattedValue(float value);
}
