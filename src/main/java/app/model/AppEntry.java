package app.model;

import android.graphics.drawable.Drawable;

/**
 * A bean-style class for holding app information.
 */
public class AppEntry {

	/**
	 * The app's package name as determined by {@link ApplicationInfo#packageName}.
	 */
	public String packageName = "";

	/**
	 * The icon of the app as loaded by {@link ApplicationInfo#loadIcon(PackageManager)}.
	 */
	public Drawable icon;

	/**
	 * The label of the app as loaded by {@link ApplicationInfo#loadLabel(PackageManager)}.
	 */
	public String label;

	/**
	 * The flags of the app as defined in {@link ApplicationInfo#flags}.
	 */
	public Integer flags;

	/**
	 * Equality of {@link AppEntry} objects is determined by package name comparison.
	 *
	 * @param o Object to test for equality
	 * @return Objects are equal and both are instances of {@link AppEntry}
	 */
	@Override
	public boolean equals(Object o) {

		// Only the package name counts, so two activities of one package are equal. The filter
		// tasks rely on this when they call List.contains on excluded apps.
		if(o instanceof AppEntry) {
			// This entry's packageName must be non-null. A null packageName on the other entry
			// just gives false.
			return packageName.equals(((AppEntry) o).packageName);
		}

		return false;
	}
}
