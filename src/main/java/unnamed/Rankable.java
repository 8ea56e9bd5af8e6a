/*
 * A Comparable type that also reports a descriptor kind, a rank and validity.
 */
package unnamed;

public interface Rankable<T extends Rankable<T>> extends Comparable<T>
{

	public DescriptorKind getDescriptor();
	public int getRank();
	public boolean isValid();
}
