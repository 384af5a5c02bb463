/*
 * Exposes one public static string list any code can read or replace.
 */
package hr.garrevio.surfaceview;

import java.util.List;

public class ScreenDimensionHolder {

    public static List<String> bounds;
}
