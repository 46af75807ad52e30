package obvatia.bl;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

import obvatia.exceptions.InvalidVersionException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.IAppServerMgr;

/**
 * The versions of the program's parts and their checks. A part's version is the
 * Implementation-Version of its jar's manifest, or else the <code>version</code> (and
 * <code>hash</code>) of the class path resource <code>obvatia-version.properties</code>; a patch
 * of a part is given as <code>patch.&lt;PART&gt;</code> there.
 */
public final class Version {

	public static final String RESOURCE = "obvatia-version.properties";

	/**
	 * Properties are loaded once, at class load. A missing resource leaves them empty, and a read
	 * error is only logged.
	 */
	private static final Version INSTANCE = new Version();

	private final Properties props = new Properties();
	private VersionDto webModuleVersion;
	private String serverVersionForWebModule;

	private Version() {
		try (InputStream in = Version.class.getClassLoader().getResourceAsStream(RESOURCE)) {
			if (in != null) {
				props.load(in);
			}
		} catch (IOException e) {
			Logger.getLogger(Version.class).warn("Cannot read " + RESOURCE, e);
		}
	}

	public static Version getInstance() {
		return INSTANCE;
	}

	/** The version given by hand at start (setting version.manual), or null. */
	public VersionDto getVersionManualArgument() {
		String v = ServerMgr.getManualAbsVersion();
		// An empty setting counts as unset.
		return v == null || v.isEmpty() ? null : VersionDto.parse(v, null);
	}

	private VersionDto base() {
		String v = props.getProperty("version");
		String manifest = Version.class.getPackage() == null ? null : Version.class.getPackage().getImplementationVersion();
		// The manifest version wins over the resource's version, and "0.0.0" is used when neither
		// is present. The hash always comes from the resource.
		return VersionDto.parse(manifest != null ? manifest : v != null ? v : "0.0.0", props.getProperty("hash"));
	}

	/** The part's version and, when a patch is installed for it, the patch version. */
	public ArrayList<VersionDto> fillServerVersion(Logger log, VersionEnum part) {
		ArrayList<VersionDto> list = new ArrayList<>();
		VersionDto v = base();
		list.add(v);
		String patch = props.getProperty("patch." + part.name());
		if (patch != null && !patch.isEmpty()) {
			// The patch entry copies the base numbers and hash; only the patch text differs. Base
			// 5.2.3 with patch.SERVER_IMPL=p1 gives [5.2.3, 5.2.3 p1].
			list.add(new VersionDto(v.getMajor(), v.getMinor(), v.getMicro(), patch, v.getHash()));
		}
		log.info(part + " version " + list);
		return list;
	}

	public VersionDto fillResourcesVersion(Logger log) {
		// Only the base version is returned; a patch is ignored.
		return fillServerVersion(log, VersionEnum.RESOURCES).get(0);
	}

	/**
	 * The versions of an optional add-on by its number (13: the SNMP agent), from
	 * <code>addon.&lt;number&gt;</code>; null when it is not installed.
	 */
	public ArrayList<VersionDto> fillVersion(Logger log, int addOn) {
		String v = props.getProperty("addon." + addOn);
		if (v == null) {
			return null;
		}
		ArrayList<VersionDto> list = new ArrayList<>();
		// An add-on carries the resource's shared hash.
		list.add(VersionDto.parse(v, props.getProperty("hash")));
		return list;
	}

	/** Reads the web module's version and the version of the server it talks to. */
	public void fillVersionForWebModule(IAppServerMgr appServerMgr, Logger log, String realPath, VersionEnum part) {
		webModuleVersion = fillServerVersion(log, part).get(0);
		serverVersionForWebModule = appServerMgr.getServerVersion();
	}

	/**
	 * Refuses a web module whose version differs from its server's (major, minor, micro; and the
	 * revision unless noRevision).
	 */
	public void checkVersion(int module, boolean noRevision) throws ServerArchipelException {
		if (webModuleVersion == null || serverVersionForWebModule == null) {
			throw new InvalidVersionException("The versions are not known for module " + module);
		}
		// Everything in parentheses is stripped, so "5.2.3 p1 (abc1234)" parses as 5.2.3 with
		// patch p1.
		VersionDto server = VersionDto.parse(serverVersionForWebModule.replaceAll("\\(.*\\)", ""), null);
		// The revision check is a substring test on the server's version text. A web module
		// without a hash passes it.
		boolean sameHash = noRevision || webModuleVersion.getHash() == null || webModuleVersion.getHash().isEmpty()
				|| serverVersionForWebModule.contains(webModuleVersion.getHash());
		if (!webModuleVersion.isVersionCompatibleTo(server) || !sameHash) {
			throw new InvalidVersionException("Module " + module + " version " + webModuleVersion + " does not match server version "
					+ serverVersionForWebModule);
		}
	}

	/** A base version and its patch (if any) belong together. */
	public static boolean compareBaseAndPatchVersions(List<VersionDto> versions) {
		// With fewer than two entries (no patch), this is true.
		return versions.size() < 2 || versions.get(0).isVersionCompatibleTo(versions.get(1));
	}

	/** Two parts fit: same base version, same patch if both have one, same revision unless noRevision. */
	public static boolean compareVersions(List<VersionDto> a, List<VersionDto> b, boolean noRevision) {
		if (!a.get(0).isVersionCompatibleTo(b.get(0))) {
			return false;
		}
		// Patches are compared only when both sides have one, as text. Two null patch numbers are
		// equal, since both read "null".
		if (a.size() > 1 && b.size() > 1 && !String.valueOf(a.get(1).getPatchNo()).equals(String.valueOf(b.get(1).getPatchNo()))) {
			return false;
		}
		// A missing hash on either side passes.
		return noRevision || a.get(0).getHash() == null || b.get(0).getHash() == null || a.get(0).getHash().equals(b.get(0).getHash());
	}

	/** The database may be brought to the server's version when it is not newer (or when forced). */
	public static boolean isDbVersionUpgradable(VersionDto dbVersion, VersionDto serverVersion, boolean forced) {
		// An unknown (null) database version or an equal one counts as upgradable.
		return forced || dbVersion == null || dbVersion.compareTo(serverVersion) <= 0;
	}

	/** Source revision hashes to the revision numbers the database scripts are named by (from revision.&lt;hash&gt;). */
	public static Map<String, String> getHashToRevision() {
		Map<String, String> m = new HashMap<>();
		for (String key : INSTANCE.props.stringPropertyNames()) {
			if (key.startsWith("revision.")) {
				// For example, revision.abc=1234 maps abc to 1234.
				m.put(key.substring("revision.".length()), INSTANCE.props.getProperty(key));
			}
		}
		return Collections.unmodifiableMap(m);
	}
}
