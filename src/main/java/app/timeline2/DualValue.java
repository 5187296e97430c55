/*
 * Holds a label and two integers; getValue returns the first while primary is true, otherwise the
 * second.
 */
package app.timeline2;

public class DualValue {
	public String label;
	public boolean primary;
	private int firstValue;
	private int secondValue;

	public DualValue(String label, boolean primary) {
		this.label = label;
		this.primary = primary;
	}

	public int getValue() {
		return this.primary ? this.firstValue : this.secondValue;
	}

	public void setValues(int firstValue, int secondValue) {
		this.firstValue = firstValue;
		this.secondValue = secondValue;
	}
}
