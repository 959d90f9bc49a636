/*
 * Orders AppEntry objects by label with case-sensitive String.compareTo, so "Zoo" sorts before
 * "apple".
 */
package app.task;

import app.model.AppEntry;

import java.util.Comparator;

public class LabelAscComparator
	implements Comparator<AppEntry> {

	@Override
	public int compare(AppEntry o1, AppEntry o2) {
		return o1.label.compareTo(o2.label);
	}
}
