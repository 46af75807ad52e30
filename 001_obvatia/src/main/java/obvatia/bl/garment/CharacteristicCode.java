package obvatia.bl.garment;

/**
 * Fixed characteristic codes the program looks up by name.
 */
public enum CharacteristicCode {
	TEAPPS("TEAPPS");

	/**
	 * Equals name() for TEAPPS, but a new constant may give a different text.
	 */
	private final String name;

	CharacteristicCode(final String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
