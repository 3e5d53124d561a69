package es.sellenex.client.util;

import java.util.Comparator;

/**
 * Despite the name, this is not a plain case-insensitive order: "Not ..." values sort last, "Free"
 * and "Reserved Free" come just before them, and everything else sorts case-insensitively ahead of
 * both.
 */
public class StringCaseInsensitiveComparator implements Comparator<String> {

	@Override
	public int compare(String o1, String o2) {
			// Any "Not ..." on the left is greater than anything except another "Not ..." value,
			// and two such values compare case-insensitively.
			if(o1.equalsIgnoreCase("Not Used") || o1.equalsIgnoreCase("Not Present") || o1.equalsIgnoreCase("Not Reserved") || o1.equalsIgnoreCase("Not Available")) {
				if(o2.equalsIgnoreCase("Not Used") || o2.equalsIgnoreCase("Not Present") || o2.equalsIgnoreCase("Not Reserved") || o2.equalsIgnoreCase("Not Available")) {
					return o1.compareToIgnoreCase(o2);
				}
				return 1;
			} else if(o1.equalsIgnoreCase(Constants.free) || o1.equalsIgnoreCase(Constants.reservedFree)) {
				if(o2.equalsIgnoreCase("Not Used") || o2.equalsIgnoreCase("Not Present") || o2.equalsIgnoreCase("Not Reserved") || o2.equalsIgnoreCase("Not Available")) {
					return -1;
				} else if(o2.equalsIgnoreCase(Constants.free) || o2.equalsIgnoreCase(Constants.reservedFree)) {
					return o1.compareToIgnoreCase(o2);
				} else {
					// A free value against anything other than "Not ..." or another free value is
					// greater.
					return 1;
				}
			} else if(o2.equalsIgnoreCase("Not Used") || o2.equalsIgnoreCase("Not Present") || o2.equalsIgnoreCase("Not Reserved") || o2.equalsIgnoreCase("Not Available")) {
				return -1;
			} else if(o2.equalsIgnoreCase("Free") || o2.equalsIgnoreCase(Constants.reservedFree)) {
				if(o1.equalsIgnoreCase("Not Used") || o1.equalsIgnoreCase("Not Present") || o1.equalsIgnoreCase("Not Reserved") || o1.equalsIgnoreCase("Not Available")) {
					return 1;
				} else {
					return -1;
				}
			} else {
				// Reached only when neither side is a "Not ..." or free value.
				return o1.compareToIgnoreCase(o2);
			}
	}

}
