package com.cynerix.app.util;

/**
 * RoboGuice 2.0's string helpers (org.roboguice:roboguice:2.0, roboguice.util.Strings), e.g.
 * toString(InputStream) reads a whole response body.
 */
public class Strings extends roboguice.util.Strings {
}
