/*
 * Orders labels descending after lowercasing both with the default locale, so "Zoo" precedes
 * "apple".
 */
package app.task;

import app.model.AppEntry;

import java.util.Comparator;

public class LabelIgnoreCaseDescComparator
	implements Comparator<AppEntry> {

	@Override
	public int compare(AppEntry o1, AppEntry o2) {
		return o2.label.toLowerCase().compareTo(o1.label.toLowerCase());
	}

}
