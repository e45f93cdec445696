package san.common;

import java.util.HashMap;

/**
 * A value for each placement id.
 */
public class PlacementMap<T> extends HashMap<String, T> {
}
