package obvatia.bl.billing;

/**
 * KeyStructure
 */
public class KeyStructure {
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
}
