/**
 * Wraps one mutable double as a java.lang.Number, with conversions that cast the value and a
 * fixed-digit text form; the static fields mirror Double's constants.
 */
public class Numeric extends java.lang.Number {
    public static double MIN_VALUE = Double.MIN_VALUE;
    public static double MAX_VALUE = Double.MAX_VALUE;
    public static double NEGATIVE_INFINITY = Double.NEGATIVE_INFINITY;
    public static double POSITIVE_INFINITY = Double.POSITIVE_INFINITY;
    public static double NaN = Double.NaN;
    public double value;

    public Numeric(double value) {
        this.value = value;
    }

    public int intValue() {
        return (int) value;
    }

    public long longValue() {
        return (long) value;
    }

    public float floatValue() {
        return (float) value;
    }

    public double doubleValue() {
        return value;
    }

    /**
     * Writes a sign character (a space when the value is not negative), the integer part, a point,
     * then digi digits. Each digit comes from multiplying the fraction by 10 and truncating, so
     * -3.75 with digi 1 gives "-3.7".
     */
    public String toString(int digi) {
        String temp = "";
        double abs = Math.abs(value);
        int a = (int) abs;
        char sign = ' ';
        if (value < 0) sign = '-';
        temp += "" + sign + a + ".";
        abs -= a;
        for (int i = 0; i < digi; i++) {
            abs *= 10;
            abs = Math.abs(abs);
            a = (int) abs;

            temp += ("" + a);
            abs -= a;
        }
        return (temp);
    }
}
