/*
 * Orders labels ascending after lowercasing both with the default locale, so "apple" precedes
 * "Zoo".
 */
package app.task;

import app.model.AppEntry;

import java.util.Comparator;

public class LabelIgnoreCaseAscComparator
	implements Comparator<AppEntry> {

	@Override
	public int compare(AppEntry o1, AppEntry o2) {
		return o1.label.toLowerCase().compareTo(o2.label.toLowerCase());
	}
}
