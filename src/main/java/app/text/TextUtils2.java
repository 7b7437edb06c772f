/*
 * Null-tolerant string helpers. In the comparisons, null, empty and whitespace-only strings all
 * count as the same blank value.
 */
package app.text;

public class TextUtils2 {
    public static String truncate(String value, int maxLength) {
        // Null or empty input yields "". maxLength must not be negative, or substring throws.
        if (value == null || value.length() <= 0) return "";

        return value.substring(0, Math.min(maxLength, value.length()));
    }

    public static String ellipsize(String value, int maxLength) {
        if (value == null || value.length() <= 0) return truncate(value, maxLength);

        if (value.length() > maxLength) {
            // For example, "abcdefghij" with maxLength 8 gives length 5 and returns "abcde...",
            // exactly 8 characters. When the value is longer than maxLength, maxLength must be at
            // least 3.
            int length = maxLength - "...".length();
            return truncate(value, length) + "...";
        }

        return truncate(value, maxLength);
    }

    public static String ellipsizeSingleLine(String value, int maxLength) {
        if (value == null || value.length() <= 0) return "";

        // Carriage returns become spaces and line feeds become '~', so "a\r\nb" becomes "a ~b"
        // before it is shortened.
        value = value.replace('\r', ' ').replace('\n', '~');
        return ellipsize(value, maxLength);
    }

    public static boolean containsIgnoreCase(String text, String match) {
        // Returns true for two blank inputs such as " " and null. A non-blank text also matches an
        // empty match, because contains("") is true.
        if (isBlank(text) && isBlank(match)) return true;

        return text != null && match != null && text.toLowerCase().contains(match.toLowerCase());
    }

    public static boolean isBlank(String value) {
        return value == null || value.length() == 0 || value.trim().length() == 0;
    }

    /**
     * Case-sensitive exact comparison, except that any two blank values, such as "" and "  ",
     * count as equal.
     */
    public static boolean isSameText(String value1, String value2) {
        if (isBlank(value1) && isBlank(value2)) return true;

        return value1 != null && value2 != null && value1.compareTo(value2) == 0;
    }

    public static boolean isSameTextIgnoreCase(String value1, String value2) {
        if (isBlank(value1) && isBlank(value2)) return true;

        return value1 != null && value2 != null && value1.toLowerCase().compareTo(value2.toLowerCase()) == 0;
    }

    /**
     * Removes the first occurrence on each pass until none is left, so matches created by a
     * removal are removed too. For example, "aabb" with "ab" becomes "ab" and then "". The loop
     * also stops once the text turns blank.
     */
    public static String removeAll(String text, String remove) {
        while (!isBlank(text) && text.contains(remove)) {
            int n = text.indexOf(remove);
            text =
                    (n > 0 ? text.substring(0, n) : "")
                        +
                    ((n + remove.length() < text.length()) ?
                     text.substring(n + remove.length()) :
                     "");
        }
        return text;
    }

    /**
     * Returns 0 for null or unparsable text.
     */
    public static float parseFloatOrZero(String value) {
        if (value == null) return 0;

        try {
            return Float.parseFloat(value);
        } catch (Exception ignored) {
            return 0;
        }
    }

    public static String defaultIfBlank(String value, String def) {
        return isBlank(value) ? def : value;
    }
}
