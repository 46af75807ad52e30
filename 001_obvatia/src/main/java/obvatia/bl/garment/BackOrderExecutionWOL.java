/*
 * Records a quantity filled against one back order, holding the BackOrderWOL itself by reference
 * rather than by id.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * BackOrderExecutionWOL business object.
 */
public class BackOrderExecutionWOL extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public BackOrderExecutionWOL() {
	}

	public BackOrderExecutionWOL(long id) {
		super(id);
	}

	private BackOrderWOL backOrderWOL;
	/**
	 * This quantityFilled is separate from BackOrderWOL's own quantityFilled; setting one does not
	 * update the other.
	 */
	private int quantityFilled;

	public BackOrderWOL getBackOrderWOL() {
		return backOrderWOL;
	}

	public void setBackOrderWOL(BackOrderWOL backOrderWOL) {
		this.backOrderWOL = backOrderWOL;
	}

	public int getQuantityFilled() {
		return quantityFilled;
	}

	public void setQuantityFilled(int quantityFilled) {
		this.quantityFilled = quantityFilled;
	}

}
