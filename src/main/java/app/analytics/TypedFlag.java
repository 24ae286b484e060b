/*
 * Parses a flag's string value into the type chosen by type: 0 long, 1 int, 2 boolean, 3 double,
 * and anything else the string unchanged. A value that does not parse is logged and returned as
 * null.
 */
package app.analytics;

import android.util.Log;

public final class TypedFlag extends Flag {
	public final int type;
	
	@Override
	public final Object parseValue(String value) {
		Object parsed = null;
		switch (type) {
			case 0:
			    try {
			    	// For example, "abc" with type 0 throws NumberFormatException, is logged, and
			    	// parseValue returns null.
			    	parsed = Long.parseLong(value);
			    } catch (NumberFormatException e) {
			        logFlagError("long", value);
			    }
			    break;
			case 1:
				try {
			    	parsed = Integer.parseInt(value);
				} 
				catch (NumberFormatException e) {
					logFlagError("integer", value);
			    }
				break;
			case 2:
				// Text matching neither pattern is logged and yields null rather than false.
				if (BoolPatterns.TRUE_PATTERN.matcher(value).matches()) {
					parsed = Boolean.valueOf(true);
			    }
				else if (BoolPatterns.FALSE_PATTERN.matcher(value).matches()) {
					parsed = Boolean.valueOf(false);
			    }
				else {
					logFlagError("boolean", value);
			    }
			    break;
			case 3:
				try {
					parsed = Double.parseDouble(value);
			    } catch (NumberFormatException e) {
			    	logFlagError("double", value);
			    }
			    break;
			default:
				parsed = value;
		}
		return parsed;
	}

	// Logs a value that cannot be parsed as this flag's type
	private void logFlagError(String typeName, String value) {
		Log.e("PhenotypeFlag", "Invalid " + typeName + " value for " + name + ": " + value);
	}
	
	public TypedFlag(FlagUri uri, String name, Object defaultValue, int type) {
		super(uri, name, defaultValue);
		this.type = type;
	}
}
