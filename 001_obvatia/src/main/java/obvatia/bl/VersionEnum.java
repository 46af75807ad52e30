package obvatia.bl;

/**
 * The parts of the program that carry a version.
 */
public enum VersionEnum {
	/**
	 * Version reads patch.<NAME> for each constant, so renaming one changes the key it reads.
	 */
	SERVER_IMPL,
	SERVER_API,
	SERVER_COMMON,
	RESOURCES,
	ABSWS4MOBILE
}
