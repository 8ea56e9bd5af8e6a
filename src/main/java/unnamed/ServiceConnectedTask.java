/*
 * Applies a newly connected service to the connector's client while holding the connector's lock.
 * It clears the connecting flag and sets the service only if the client is not already connected,
 * so an existing connection is kept.
 */
package unnamed;

public final class ServiceConnectedTask implements Runnable {

	public final ServiceConnector connector;
	public final RemoteService service;

	public ServiceConnectedTask(ServiceConnector connector, RemoteService service) {
		this.connector = connector;
		this.service = service;
	}

	@Override
	public final void run() {
		synchronized(this.connector) {
            ServiceConnector.setConnecting(this.connector, false);
            if (!this.connector.client.isConnected()) {
				this.connector.client.host.logs().verbose().log("Connected to service");
				this.connector.client.setService(this.service);
			}
		}
	}
}
