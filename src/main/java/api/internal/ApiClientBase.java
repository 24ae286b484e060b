/*
 * Adds nothing to DialogHelper; RequestAdapter uses it as its base class.
 */
package api.internal;

import api.DialogHelper;

public class ApiClientBase extends DialogHelper {

}
