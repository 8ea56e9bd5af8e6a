/*
 * Stand-ins for library types that the declarations in unnamed only name (DualProvider,
 * Rankable, ResourceResolver): marker types with no members.
 */
package unnamed;

interface PrimaryValue {
}

interface SecondaryValue {
}

interface DescriptorKind {
}

interface ResolvedResource {
}
