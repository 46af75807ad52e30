package obvatia.common;

/**
 * Anchor of the server common part: its package carries the part's version (manifest) for the
 * version checks.
 */
public class ManifestCommonDummy {
}
