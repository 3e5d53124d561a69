package es.sellenex.client.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Colours pasted into chart and row styles (-fx-pie-color, -fx-bar-fill, -fx-background-color),
 * and the current theme name.
 */
public final class GraphicUtils {

	/**
	 * Fixed meanings: "red" used (and failed task rows), "green" free, "gray" not reserved.
	 */
	public static final Map<String, String> fixedColors;

	/**
	 * Cyclic palette for per-guest and per-pool slices, read as colors.get(i % colors.size()). It
	 * avoids the fixed red, green and gray so slices never look like used, free or not reserved.
	 */
	public static final List<String> colors = Collections.unmodifiableList(Arrays.asList(
			"#3a7dba", "#e6a23c", "#8e5ab5", "#2bb3a3", "#f0c419",
			"#5b6abf", "#e377c2", "#8c564b", "#17becf", "#1f3a93"));

	/**
	 * Theme in use; the dark style sheets are added when it equals Constants.darkModeStyle.
	 */
	public static String darkOrWhiteMode = "white";

	static {
		// Filled here, then wrapped so callers cannot add or replace colours; put throws
		// UnsupportedOperationException.
		Map<String, String> map = new HashMap<>();
		map.put("red", "#d9534f");
		map.put("green", "#94ba3a");
		map.put("gray", "#a0a0a0");
		// Any name other than red, green or gray gets null.
		fixedColors = Collections.unmodifiableMap(map);
	}

	/**
	 * Static holder only; never instantiated.
	 */
	private GraphicUtils() {
	}
}
