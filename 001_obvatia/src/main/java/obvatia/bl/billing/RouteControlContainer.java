/*
 * Links one container to an integer status as a persistent record; both are stored and returned
 * unchanged, with the status at 0 and the container null until they are set.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Container;

/**
 * Business object RouteControlContainer.
 */
public class RouteControlContainer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Container container;
	private int status;

	public Container getContainer() {
		return container;
	}

	public void setContainer(Container container) {
		this.container = container;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
