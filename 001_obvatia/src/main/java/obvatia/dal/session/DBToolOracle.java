package obvatia.dal.session;

/**
 * DBToolOracle.
 */
public class DBToolOracle implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String databaseCode;
	private /*?*/Object instance;
	private String sqlPlusPath;

	public DBToolOracle() {
	}

	public String getDatabaseCode() {
		return databaseCode;
	}

	public void setDatabaseCode(String databaseCode) {
		this.databaseCode = databaseCode;
	}

	public /*?*/Object getInstance() {
		return instance;
	}

	public void setInstance(/*?*/Object instance) {
		this.instance = instance;
	}

	public String getSqlPlusPath() {
		return sqlPlusPath;
	}

	public void setSqlPlusPath(String sqlPlusPath) {
		this.sqlPlusPath = sqlPlusPath;
	}

	// TODO /*?*/Object afterScriptExecutionAction(File p0, String p1)   e.g. errorCode = dbToolOracle.afterScriptExecutionAction(currentScript, dbUser); } catch (ServerArchipelException ex) { errorCode = 999;

	// TODO /*?*/Object createFreshAndWriteInFile(File p0, ArrayList<String> p1)   e.g. dbToolOracle.createFreshAndWriteInFile(fileCommand, lines); } 

	// TODO void executeCommand(String p0, boolean p1)   e.g. dbToolOracle.executeCommand(command, false); errorCode = 0; } catch (DBToolException ex) {

	// TODO boolean isScriptRunIntoDatabase(String p0)   e.g. if ((Files.exists(scriptPath)) && (!dbToolOracle.isScriptRunIntoDatabase(scriptName))) { scripts.add(scriptPath.toFile()); } else {
}
