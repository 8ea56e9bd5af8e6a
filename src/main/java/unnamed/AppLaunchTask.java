/*
 * Sends one launch record to the connected remote service, refreshes host storage, passes the
 * record to the client's sendData and then marks the launch as sent. Without a service the record
 * is dropped with an error log.
 */
package unnamed;

import android.os.RemoteException;

public final class AppLaunchTask implements Runnable {
	public final LaunchRecord launchRecord;
	public final ServiceClient client;

	public AppLaunchTask(ServiceClient client, LaunchRecord launchRecord) {
		this.client = client;
		this.launchRecord = launchRecord;
	}

	@Override
	public final void run() {
		RemoteService service = ServiceClient.getService(this.client);
		if (service == null) {
			this.client.host.logs().error().log("Discarding data. Failed to send app launch");
			return;
		}
		// A RemoteException at any step is logged and skips the steps after it.
		try {
			Arguments.checkNotNull(this.launchRecord);
			service.sendLaunch(this.launchRecord);
			this.client.host.storage().refresh();
			this.client.sendData(service, null, this.launchRecord);
			ServiceClient.onLaunchSent(this.client);
        } catch (RemoteException e) {
			this.client.host.logs().error().logWithValue("Failed to send app launch to the service", e);
		}
	}
}
