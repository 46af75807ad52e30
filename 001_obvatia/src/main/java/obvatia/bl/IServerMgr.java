package obvatia.bl;

import obvatia.exceptions.ServerArchipelException;

/**
 * The server-level information the database tools and remote clients ask the server manager for.
 */
public interface IServerMgr {

	/** The version of the running server. */
	VersionDto getServerVer();

	/** The version the database is at. */
	VersionDto getDBVersion();

	/** Reads the server and database versions again. */
	void retrieveVersions() throws ServerArchipelException;

	/** The JDBC URL of the server's database. */
	String getDBConnectionURL();

	/** How the database is updated: "script" or "procedure". */
	String getDBUpdateType();
}
