/*
 * Persistent value pairing a turnover group with a skip flag, a line type held as a string and a
 * message. The only constructor takes all four values, though each can later be changed through
 * its setter.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * Business object TurnoverGroupValue.
 */
public class TurnoverGroupValue extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public TurnoverGroupValue(TurnoverGroup turnoverGroup, boolean skip, String lineType, String message) {
		this.turnoverGroup = turnoverGroup;
		this.skip = skip;
		this.lineType = lineType;
		this.message = message;
	}

	private String lineType;
	private String message;
	private TurnoverGroup turnoverGroup;
	private boolean skip;

	public String getLineType() {
		return lineType;
	}

	public void setLineType(String lineType) {
		this.lineType = lineType;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}

	public boolean isSkip() {
		return skip;
	}

	public void setSkip(boolean skip) {
		this.skip = skip;
	}
}
