package app.analytics;

import java.nio.charset.Charset;

/**
 * Static helpers for null-tolerant array comparison and hashing.
 */
public final class ArrayUtils {

    public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
    private static final Charset ISO8859_1_CHARSET = Charset.forName("ISO-8859-1");
    public static final Object LOCK = new Object();

    /**
     * Checks whether two arrays are logically equal. This method considers null and an empty array
     * to be equal.
     *
     * @param array1 the first array to be checked
     * @param array2 the second array to be checked
     * @return {@code true} if the two arrays are logically equal
     */
    public static boolean arrayEquals(final Object[] array1, final Object[] array2) {
        // A null array counts as length 0, so null, an empty array and an all-null array all
        // compare equal.
        final int array1Length = array1 == null ? 0 : array1.length;
        final int array2Length = array2 == null ? 0 : array2.length;

        int i = 0;
        int j = 0;
        while (true) {
            // Null elements are skipped on both sides, so {a, null, b} equals {a, b}.
            while (i < array1Length && array1[i] == null) {
                i++;
            }
            while (j < array2Length && array2[j] == null) {
                j++;
            }
            final boolean array1Ended = i >= array1Length;
            final boolean array2Ended = j >= array2Length;
            if (array1Ended && array2Ended) {
                return true;
            }
            if (array1Ended != array2Ended) {
                return false;
            }
            // array1[i] is non-null here because the skip loop stopped on a non-null element.
            if (!array1[i].equals(array2[j])) {
                return false;
            }
            i++;
            j++;
        }
    }

    /**
     * Generates a combined hash code for the provided array.
     *
     * @param array The array need to calculate hash code for it
     * @return The combined hash code
     */
    public static int arrayHashCode(final Object[] array) {
        // Nulls are skipped to match arrayEquals, so equal arrays always get equal hashes.
        final int arrayLength = array == null ? 0 : array.length;
        int hashCode = 0;
        for (int i = 0; i < arrayLength; i++) {
            final Object object = array[i];
            if (object != null) {
                // For {x, null, y} this gives 31 * x.hashCode() + y.hashCode(), the same as for
                // {x, y}.
                hashCode = 31 * hashCode + object.hashCode();
            }
        }
        return hashCode;
    }
}
