package common;

/**
 * The app's global helper: feature flags, ad and purchase state, analytics and small shared
 * utilities. All members are static.
 */
public class AppUtils {
}
