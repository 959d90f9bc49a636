/*
 * Orders AppEntry objects by package name descending by swapping the operands of String.compareTo.
 */
package app.task;

import app.model.AppEntry;

import java.util.Comparator;

public class PackageNameDescComparator
	implements Comparator<AppEntry> {

	@Override
	public int compare(AppEntry o1, AppEntry o2) {
		return o2.packageName.compareTo(o1.packageName);
	}
}
