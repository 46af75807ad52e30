/*
 * Value key built from price, budget and reference; equals and hashCode both use all three, so
 * equal keys meet in hash maps. Double.compare treats NaN as equal to NaN and 0.0 as different
 * from -0.0.
 */
package obvatia.bl.billing;

/**
 * The key of a group of cost-center report lines: price and budget.
 */
public class KeyStructure {
	/**
	 * The fields are mutable; changing one after the key is in a hash map leaves the entry under
	 * its old hash.
	 */
	private double price;
	private String pnReference;
	private String budget;

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getPnReference() {
		return pnReference;
	}

	public void setPnReference(String pnReference) {
		this.pnReference = pnReference;
	}

	public String getBudget() {
		return budget;
	}

	public void setBudget(String budget) {
		this.budget = budget;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof KeyStructure)) {
			return false;
		}
		KeyStructure k = (KeyStructure) o;
		return Double.compare(price, k.price) == 0 && java.util.Objects.equals(budget, k.budget)
				&& java.util.Objects.equals(pnReference, k.pnReference);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(price, budget, pnReference);
	}
}
