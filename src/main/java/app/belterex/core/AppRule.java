package app.belterex.core;

/**
 * Whether notifications of one package blink the torch. AppSettings stores the list as JSON.
 */
public class AppRule {
    public String packageName;
    public boolean enabled;

    public AppRule(String packageName, boolean enabled) {
        this.packageName = packageName;
        this.enabled = enabled;
    }
}
