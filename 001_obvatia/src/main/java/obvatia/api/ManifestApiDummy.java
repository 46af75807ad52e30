package obvatia.api;

/**
 * Anchor of the server API part: its package carries the part's version (manifest) for the
 * version checks.
 */
public class ManifestApiDummy {
}
