/**
 * Pairs a public, mutable text label with an integer value.
 */
final class LabeledValue {
    public LabeledValue(String label, int value) {
        this.label = label;
        this.value = value;
    }

    public String label;

    public int value;
}
