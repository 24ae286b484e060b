// Stand-in for the analytics (measurement) library's boolean flag patterns.
package app.analytics;

import java.util.regex.Pattern;

public class BoolPatterns {
    public static final Pattern TRUE_PATTERN = Pattern.compile("true", Pattern.CASE_INSENSITIVE);
    public static final Pattern FALSE_PATTERN = Pattern.compile("false", Pattern.CASE_INSENSITIVE);
}
