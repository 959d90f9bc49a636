/*
 * Orders AppEntry objects by package name with String.compareTo, ascending and case-sensitive.
 */
package app.task;

import app.model.AppEntry;

import java.util.Comparator;

public class PackageNameAscComparator
	implements Comparator<AppEntry> {

	@Override
	public int compare(AppEntry o1, AppEntry o2) {
		return o1.packageName.compareTo(o2.packageName);
	}
}
