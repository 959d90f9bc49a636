/*
 * Orders labels descending and case-sensitive by swapping the operands of String.compareTo.
 */
package app.task;

import app.model.AppEntry;

import java.util.Comparator;

public class LabelDescComparator
	implements Comparator<AppEntry> {

	@Override
	public int compare(AppEntry o1, AppEntry o2) {
		return o2.label.compareTo(o1.label);
	}
}
