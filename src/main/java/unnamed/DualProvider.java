/*
 * Contract for a source that supplies one primary and one secondary value.
 */
package unnamed;

public interface DualProvider {
    PrimaryValue getPrimary();

    SecondaryValue getSecondary();
}
