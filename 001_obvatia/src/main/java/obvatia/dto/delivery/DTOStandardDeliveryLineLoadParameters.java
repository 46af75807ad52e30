/*
 * Carries an id and two yes/no options, line and loadAditional, for loading standard delivery
 * lines. A fresh instance has id 0 and both options false until the setters run.
 */
package obvatia.dto.delivery;

import java.io.Serializable;

/**
 * Data transfer bean DTOStandardDeliveryLineLoadParameters.
 */
public class DTOStandardDeliveryLineLoadParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private boolean line;
	private boolean loadAditional;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isLine() {
		return line;
	}

	public void setLine(boolean line) {
		this.line = line;
	}

	public boolean isLoadAditional() {
		return loadAditional;
	}

	public void setLoadAditional(boolean loadAditional) {
		this.loadAditional = loadAditional;
	}

}
