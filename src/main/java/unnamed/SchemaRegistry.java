/*
 * Process-wide cache holding one Schema per message class. Each schema is created on first request
 * by a DefaultSchemaFactory and shared afterwards.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class SchemaRegistry {
	public static final SchemaRegistry INSTANCE = new SchemaRegistry();
	public final SchemaFactory schemaFactory = new DefaultSchemaFactory();

	public static SchemaRegistry getInstance() {
		return INSTANCE;
	}

	public final ConcurrentMap<Class<?>, Schema<?>> schemaCache = new ConcurrentHashMap<Class<?>, Schema<?>>();

	@SuppressWarnings("unchecked")
	public final <T> Schema<T> getSchema(Class<T> messageType) {
		Validation.checkNotNull(messageType, "messageType");
		Schema<T> schema = (Schema<T>) schemaCache.get(messageType);
		if (schema != null) {
			return schema;
		}
		// Creation happens outside any lock, so concurrent first requests for one class may each
		// build a schema. Only one of them ends up cached and returned to all callers.
		Schema<T> newSchema = (Schema<T>) schemaFactory.createSchema(messageType);
		Validation.checkNotNull(messageType, "messageType");
		Validation.checkNotNull(newSchema, "schema");
		// Keep the schema already registered by another thread, if any.
		Schema<T> existing = (Schema<T>) schemaCache.putIfAbsent(messageType, newSchema);
		return existing != null ? existing : newSchema;
	}
}
