/*
 * Builds a new ContextHandler on every get() from the current values of a context provider and an
 * options provider. The static methods create the factory or the handler directly.
 */
package unnamed;

import android.content.Context;

public final class ContextFactory implements InstanceFactory<ContextHandler> {
	  public final Provider<Context> contextProvider;
	  public final Provider<HandlerOptions> optionsProvider;

	  public ContextFactory(Provider<Context> contextProvider, Provider<HandlerOptions> optionsProvider) {
	    this.contextProvider = contextProvider;
	    this.optionsProvider = optionsProvider;
	  }

	  @Override
	  public ContextHandler get() {
	    return createInstance(contextProvider.get(), optionsProvider.get());
	  }

	  public static ContextFactory create(Provider<Context> contextProvider, Provider<HandlerOptions> optionsProvider) {
	    return new ContextFactory(contextProvider, optionsProvider);
	  }

	  /**
	   * options is typed Object but must be a HandlerOptions or null; anything else makes the cast
	   * throw ClassCastException.
	   */
	  public static ContextHandler createInstance(Context context, Object options) {
		    ContextHandler contextHandler = new ContextHandler(context, (HandlerOptions) options);
		  return contextHandler;
	  }
	}
