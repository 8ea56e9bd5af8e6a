package unnamed;

public interface Provider{
	 ProvidedValue get();
}
