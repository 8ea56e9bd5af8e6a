/*
 * Looks up a resource by name and returns it as ResolvedResource.
 */
package unnamed;

public interface ResourceResolver
{

    ResolvedResource resolve(final String resourceName);

}
