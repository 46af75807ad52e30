package obvatia.dal.session;

import obvatia.bl.IServerMgr;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.Version;
import obvatia.bl.VersionDto;
import obvatia.bl.session.UpdateDBTool;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.DBToolException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.FrameServer;
import obvatia.forms.MainUI;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.JABSProgressBar;
import obvatia.util.PropertiesChecked;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.naming.NamingException;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Abstraction for all required database operations like connecting, import and
 * export database and must be implemented in order to support other Database
 * Software products. All implementations should implement the methods from this
 * class.
 */
public abstract class DBTool {

    protected ABSResourceBundle res = ABSResourceBundle.getBundle("FrameServer_Res");
    protected String dbUser;
    protected String dbPassword;
    /** The connection opened by connectToDatabase. */
    protected Connection connection;

    protected JFrame parentFrame;
    protected DBToolSQLHelper dbToolSQLHelper;
    protected IServerMgr serverMgr;

    protected UpdateDBTool updateTool;

    //paths & folders
    protected File dirSqlScripts;
    private File dirCompletedScripts;
    private File dirScriptsLog;
    private File dirCreateDB;

    //update script params
    private VersionDto dbVersion;
    private VersionDto serverVersion;

    private String databaseCode;

    private boolean areMissingScripts;
    String revisionNumber;
    /**
     * The static maps are shared by every DBTool instance and are never cleared here. Scans from
     * several instances or repeated calls accumulate entries.
     */
    protected static TreeMap<String, String[]> lastScriptList = new TreeMap<>();
    private static TreeMap<String, String[]> firstScriptList = new TreeMap<>();

    //constant handling errors
    private static final int SCRIPT_IN_PROGRESS = -999999;
    private static final int NO_ERRORS = 0;
    public static final String ABSDUMPDIR = "ABSDUMPDIR";


    public final static int CHECK_PRIV_ALL = 0;
    public final static int CHECK_PRIV_EXP_ONLY = 1;
    public final static int CHECK_PRIV_IMP_ONLY = 2;
    public final static int CHECK_PRIV_DIRECTORY_ONLY = 3;

    //possible update values
    public static final int NO_DB_UPDATE = 0;
    public static final int AUTO_DB_UPDATE = 1;
    public static final int MANUAL_DB_UPDATE = 2;
    private int updateType;

    public static final String SCRIPT_PATTERN = "Script_\\d\\d\\.\\d{2,}[.]+\\d{2,}[.]+\\d{2,}\\.sql";
    String SPECIALSCRIPT_PATTERN;

    private static final Logger log = Logger.getLogger(DBTool.class);
    private static final boolean SPECIAL_SCRIPTS = true;

    /**
     * The static thisObj points at the most recently constructed instance. A missing script folder
     * is reported and construction continues, so later scans may fail on those folders.
     */
    protected DBTool(JFrame parentFrame) throws NamingException, ServerArchipelException {

        thisObj = this;

        this.parentFrame = parentFrame;

        if (FrameServer.isRemoteServer()) {
            serverMgr = MainUI.getServerManager();
        } else {
            serverMgr = ServerMgr.getInstance();
        }
        dbToolSQLHelper = Main.getBean(DBToolSQLHelper.class);

        try {
            dirSqlScripts = new File(ABSFolders.getInstance().getSQLScriptsFolder());
            checkFileExists(dirSqlScripts);

            dirCompletedScripts = new File(ABSFolders.getInstance().getSQLScriptsCompletedFolder());
            checkFileExists(dirCompletedScripts);
            dirScriptsLog = new File(ABSFolders.getInstance().getSQLScriptsLogFolder());
            checkFileExists(dirScriptsLog);

            dirCreateDB = new File(ABSFolders.getInstance().getSQLScriptsCreateDatabaseFolder());
            checkFileExists(dirCreateDB);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, " ");
        }

    }

    public void fillDBToolDetails(VersionDto serverVersion, VersionDto dbVersion, String dbCode) throws IOException {
        this.serverVersion = serverVersion;
        this.dbVersion = dbVersion;

        revisionNumber = DBToolUtils.getServerVersionHash(serverVersion);
        databaseCode = dbCode;
        // This pattern is built from the database code, so it is only valid after this method has
        // run. getUpdateScriptsToRun depends on it.
        SPECIALSCRIPT_PATTERN = "SpecialScript_" + this.databaseCode + "_\\d\\d\\.\\d{2,}[.]+\\d{2,}[.]+\\d{2,}\\.sql";

        // Order matters. Special scripts need the update entries created by the first call,
        // otherwise each one is rejected.
        fillLastUpdateScriptBasedOnSQLFilesFound();
        fillLastCustomerScriptBasedOnSQLFilesFound();
    }

    private void fillLastUpdateScriptBasedOnSQLFilesFound() throws IOException {

        try (Stream<Path> sqlFilePaths = Files.find(dirSqlScripts.toPath(), 1,
                (path, attr) -> path.getFileName().toString().matches(SCRIPT_PATTERN))) {

            sqlFilePaths.forEach(p -> addInSQLScriptVersionMap(p, 4));
        }

        try (Stream<Path> sqlFilePaths = Files.find(dirCompletedScripts.toPath(), 1,
                (path, attr) -> path.getFileName().toString().matches(SCRIPT_PATTERN))) {

            sqlFilePaths.forEach(p -> addInSQLScriptVersionMap(p, 4));
        }
    }

    private void fillLastCustomerScriptBasedOnSQLFilesFound() throws IOException {

        try (Stream<Path> sqlFilePaths = Files.find(dirSqlScripts.toPath(), 1,
                (path, attr) -> path.getFileName().toString().matches(SPECIALSCRIPT_PATTERN))) {

            sqlFilePaths.forEach(p -> addInSQLScriptVersionMap(p, 5));
        }

        try (Stream<Path> sqlFilePaths = Files.find(dirCompletedScripts.toPath(), 1,
                (path, attr) -> path.getFileName().toString().matches(SPECIALSCRIPT_PATTERN))) {

            sqlFilePaths.forEach(p -> addInSQLScriptVersionMap(p, 5));
        }
    }

    /**
     * For every version known from the files, takes the last script recorded in the database, with
     * a ".00" name meaning none. An empty lastScriptList leaves firstScriptList empty.
     */
    private void fillFirstScriptsList() {

        if (lastScriptList.isEmpty()) return;

        if (updateType != DBTool.NO_DB_UPDATE) {
            // Script names in the database are normalised only when an update will actually run.
            dbToolSQLHelper.correctUpdateScriptsName();
        }

        TreeMap<String, String> firstUpdateScriptsInDB
                = dbToolSQLHelper.getLastSuccessfullScriptsRunIntoDB(false, dbVersion, null);

        TreeMap<String, String> firstCustomerScriptsInDB
                = dbToolSQLHelper.getLastSuccessfullScriptsRunIntoDB(true, dbVersion, databaseCode);

        lastScriptList
                .forEach((k, v) -> firstScriptList.put(k, new String[]{
                        firstUpdateScriptsInDB.getOrDefault(k, "Script_" + k + ".00.sql"),
                        firstCustomerScriptsInDB.getOrDefault(k, "SpecialScript_" + this.databaseCode + "_" + k + ".00.sql")}));
    }

    /**
     * scriptType 4 marks plain update scripts and 5 marks customer special scripts. Each entry of
     * lastScriptList holds {last update script, last special script} per version. Scripts newer
     * than the server version are ignored.
     */
    private void addInSQLScriptVersionMap(Path sqlPath, int scriptType) {
        try {
            DTOSqlScript sqlScript = new DTOSqlScript(sqlPath);
            //only scripts not newer than the server version are considered

            //find the last Update scripts;
            if (scriptType == 4 && sqlScript.getScriptVersion().compareTo(serverVersion.getVersionForDBScripts()) <= 0 && sqlScript.getScriptNumber() != 999) {

                // A version seen for the first time gets a placeholder special-script name ending
                // in ".00.sql". For example, with code X and version 05.01.02 the placeholder is
                // "SpecialScript_X_05.01.02.00.sql", meaning no special script yet.
                if (lastScriptList.get(sqlScript.getScriptVersion()) == null) {
                    String lastCustomerScriptForVersion
                            = "SpecialScript_" + this.databaseCode + "_" + sqlScript.getScriptVersion() + ".00.sql";

                    lastScriptList.put(sqlScript.getScriptVersion(),
                            new String[]{sqlScript.getScriptFileName(), lastCustomerScriptForVersion});

                } else if (isANewScript(sqlScript)) {
                    String lastCustomerScriptForVersion = lastScriptList.get(sqlScript.getScriptVersion())[1];
                    lastScriptList.put(sqlScript.getScriptVersion(),
                            new String[]{sqlScript.getScriptFileName(), lastCustomerScriptForVersion});
                }
            }

            //find the last customer scripts;
            if (scriptType == 5 && sqlScript.getScriptVersion().compareTo(serverVersion.getVersionForDBScripts()) <= 0) {

                // This exception is caught below and only logged, so the special script is dropped
                // without stopping the scan.
                if (lastScriptList.get(sqlScript.getScriptVersion()) == null) {
                    throw new ServerArchipelException("Customer special script " + sqlScript.getScriptFileName()
                            + " can not be handled. No last script found for version " + sqlScript.getScriptVersion());
                }

                if (isANewScript(sqlScript)) {
                    String lastUpdateScriptForVersion = lastScriptList.get(sqlScript.getScriptVersion())[0];
                    lastScriptList.put(sqlScript.getScriptVersion(),
                            new String[]{lastUpdateScriptForVersion, sqlScript.getScriptFileName()});
                }

            }

        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, " ");
        }

    }

    /**
     * Compares the candidate's number with the number parsed from the stored last script of the
     * same slot. A parse failure is logged and counts as not newer.
     */
    private static boolean isANewScript(DTOSqlScript sqlScript) {

        int lastScriptNumber = 0;

        try {
            if (sqlScript.getScriptFileName().startsWith("Special")) {
                lastScriptNumber = DBToolUtils.getScriptNumberFromScriptFileName(
                        lastScriptList.get(sqlScript.getScriptVersion())[1]);
            } else {
                lastScriptNumber = DBToolUtils.getScriptNumberFromScriptFileName(
                        lastScriptList.get(sqlScript.getScriptVersion())[0]);
            }

            return sqlScript.getScriptNumber() > lastScriptNumber;

        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, " ");
            return false;
        }

    }

    /** The first column of the query's rows on the tool's connection. */
    List<String> strings(String sql, Object... params) throws ServerArchipelException {
        List<String> result = new ArrayList<>();
        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                stmt.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    result.add(rs.getString(1));
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        return result;
    }

    /** Runs the statements in turn on the connection and returns those run. */
    ArrayList<String> run(String... statements) throws ServerArchipelException {
        ArrayList<String> done = new ArrayList<>();
        try (Statement stmt = connection.createStatement()) {
            for (String sql : statements) {
                stmt.execute(sql);
                done.add(sql);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        return done;
    }

    protected void checkFileExists(File f) throws ServerArchipelException {
        if (!f.isDirectory()) {
            throw new ServerArchipelException(res.getString("msgFolder1") + ' ' + f.getName() + ' '
                    + res.getString("msgFolder2") + '!', "");
        }
    }

    private static String thisScriptName;
    private static int thisErrorCode;
    static String thisLogName;

    protected static DBTool thisObj;

    /**
     * These statics hold the last script, error code and log reported by the update tool, for
     * error handling outside this instance.
     */
    private static void setValues(UpdateDBTool tool) {
        DBTool.thisScriptName = tool.getCurrentScriptName();
        DBTool.thisErrorCode = tool.getCurrentErrorCode();
        DBTool.thisLogName = tool.getCurrentLogName();
    }

    public static void setErrorCode(int errorCode) {
        DBTool.thisErrorCode = errorCode;
    }

    /**
     * An incompatible version forces NO_DB_UPDATE whenever any update was requested. A manual
     * request wins over automatic.
     */
    private void setDBUpdateType(boolean updateDB, boolean automaticUpdate) {

        if (!Version.isDbVersionUpgradable(dbVersion, serverVersion, ServerMgr.isForcedUpdate())
                && (updateDB || automaticUpdate)) {

            String updateErrMsg = res.getString("msgIncompatibleVersions1") + ' ' + dbVersion + ' '
                    + res.getString("msgIncompatibleVersions2") + ' ' + serverVersion;

            ExceptionHandlerServer.addToLogOnly(updateErrMsg);
            updateType = DBTool.NO_DB_UPDATE;

        } else if (updateDB) {
            updateType = DBTool.MANUAL_DB_UPDATE;
        } else if (automaticUpdate) {
            updateType = DBTool.AUTO_DB_UPDATE;
        } else {
            updateType = DBTool.NO_DB_UPDATE;
        }

    }

    /**
     * Order of steps: PACK_SCRIPT is required even for a check-only run, because
     * checkMissingScripts and fillFirstScriptsList read script history through it. PACK_STARTUP
     * and the scripts run only when an update type is set.
     */
    public void updateDB() throws Exception {

        boolean updateDB = ServerMgr.isUpdateDB();
        boolean automaticUpdate = ServerMgr.isAutomaticUpdate();

        if (this.getDatabaseHomeDir() == null) {
            throw new ServerArchipelException("OracleHome must be defined in server.properties file!", "");
        }

        // Fails before any database work when the folders hold no matching update script at or
        // below the server version.
        if (lastScriptList.isEmpty()) {
            throw new ServerArchipelException("No update scripts found!");
        }

        areMissingScripts = false;
        List<File> updateScriptsFound = new ArrayList<>();
        List<File> customerScriptsFound = new ArrayList<>();

        runPackage("PACK_SCRIPT", true);

        setDBUpdateType(updateDB, automaticUpdate);

        fillFirstScriptsList();

        checkMissingScripts(updateScriptsFound, customerScriptsFound);

        //revino fara sa faca nimic daca nu se face update
        if (updateType == DBTool.NO_DB_UPDATE) {
            return;
        }

        runPackage("PACK_STARTUP", true);

        // PACK_STARTUP is called only when major, minor or micro differ. Its message is logged as
        // a warning and does not stop the update.
        if (!dbVersion.equalVersionMajorMinorMicro(serverVersion)) {
            String returnedMessage = callPackStartUp();
            if (returnedMessage != null && !returnedMessage.isEmpty()) {
                ExceptionHandlerServer.addToLogOnly("WARNING! " + returnedMessage);
            }
        }

        //dezactivam triggerii de audit, rulam scripturile, apoi ii reactivam
        boolean scriptsAreRun = !updateScriptsFound.isEmpty() || !customerScriptsFound.isEmpty();
        if (scriptsAreRun) {
            dbToolSQLHelper.toggleAuditTriggers(false);
        }

        try {
            updateDB(updateScriptsFound, customerScriptsFound);

            callFillDateYearWeek();
            if (scriptsAreRun) {
                dbToolSQLHelper.callCheckAuditFunctionality();
            }
        } finally {
            if (scriptsAreRun) {
                dbToolSQLHelper.toggleAuditTriggers(true);
            }
        }

    }

    /**
     * Error code 1 is a marker. If it is still 1 after the run, either no package file was found
     * or the run left it unchanged. The package must then already exist in the database, otherwise
     * an exception is thrown.
     */
    private void runPackage(String scriptName, boolean isMandatory) throws ServerArchipelException {

        setErrorCode(1);

        File scriptToRun = DBToolUtils.getPackageFileName(scriptName, dirSqlScripts, serverVersion);

        if (scriptToRun != null) {
            runScripts(Arrays.asList(new File[]{scriptToRun}), null);
        }

        if (thisErrorCode == 1) {
            if (!isPackageRunIntoDB(scriptName, isMandatory)) {
                throw new ServerArchipelException(scriptName + ' ' + res.getString("msgScriptMissing"),
                        scriptName + res.getString("msgScriptMissing"));
            } else {
                setErrorCode(0);
            }
        }
    }

    /**
     * Both lists are always filled, but old scripts are moved only when an update will run.
     * Missing scripts count as an error only in update mode, so a check-only run does not fail on
     * them.
     */
    private void checkMissingScripts(List<File> updateScriptsFound, List<File> customerScriptsFound)
                    throws ServerArchipelException, IOException {

        boolean updateDB = updateType != DBTool.NO_DB_UPDATE;

        updateScriptsFound.addAll(getUpdateScriptsToRun(updateDB, false));
        customerScriptsFound.addAll(getCustomerSpecialScriptsToRun(updateDB));

        try {
            dbToolSQLHelper.hasMissingScripts(firstScriptList, lastScriptList,
                    customerScriptsFound, serverVersion.getVersionForDBScripts(), 5);
            dbToolSQLHelper.hasMissingScripts(firstScriptList, lastScriptList,
                    updateScriptsFound, serverVersion.getVersionForDBScripts(), 4);
        } catch (DBToolException ex) {
            if (updateDB) {
                areMissingScripts = true;
            }
        }
    }

    /**
     * The full list is built first because the PL/SQL and other-script lookups set
     * areMissingScripts as a side effect. That flag is therefore checked only after all three
     * lookups.
     */
    private void updateDB(
            List<File> updateScriptsToRun,
            List<File> specialScriptsToRun)
            throws Exception {

        if (serverMgr.getDBUpdateType().compareToIgnoreCase("procedure") == 0) {
            tablespaceCheck();
        }

        List<File> scriptsToRun = new ArrayList<>();
        scriptsToRun.addAll(updateScriptsToRun);
        scriptsToRun.addAll(getPlSqlScriptsToRun());
        scriptsToRun.addAll(getOtherScriptsToRun());

        if (areMissingScripts) {
            throw new ServerArchipelException("", res.getString("msgMissingUpdateScripts"));
        }

        List<File> conversionScripts = new ArrayList<>();
        conversionScripts.addAll(updateTool.getConversionScriptsToRun());

        if (!conversionScripts.isEmpty()) {

            // Fewer than three conversion scripts are treated as an incomplete set. None of them
            // run; a warning goes to the log in auto mode and to a dialog in manual mode.
            if (conversionScripts.size() < 3) {

                if (updateType == DBTool.AUTO_DB_UPDATE) {
                    ExceptionHandlerServer.addToLogOnly("WARNING! Conversion scripts not run. Not all scripts provided.");
                } else {

                    JOptionPane.showMessageDialog(parentFrame, "Conversion scripts not run. Not all scripts provided. See server log for details.",
                            "Conversion warning", JOptionPane.ERROR_MESSAGE);

                    log.warn("Conversion scripts not run. Not all scripts provided. See server log for details.");
                }

                conversionScripts.clear();

            } else {
                scriptsToRun.addAll(conversionScripts);
            }
        }

        // Special scripts are appended last, so they run after update, PL/SQL, other and
        // conversion scripts.
        scriptsToRun.addAll(specialScriptsToRun);

        // A non-zero code left by the package runs stops the update before anything is recorded.
        if (thisErrorCode != DBTool.NO_ERRORS) { //cannot continue after previous errors
            throw new DBToolException("", "");
        }

        //script param saved for dbtoolhandlerror in case of exception
        DBTool.setValues(updateTool);

        // doar daca exista scripturi de update de rulat
        if (!updateScriptsToRun.isEmpty()) {
            // Update scripts are registered and their content saved before running. A failure to
            // save one script is only logged.
            updateTool.insertUpdateScriptsToBeRun(updateScriptsToRun);
            //salvam continutul scripturilor
            updateScriptsToRun.forEach(s -> {
                try {
                    dbToolSQLHelper.saveScriptContent(s);
                } catch (ServerArchipelException ex) {
                    ExceptionHandlerServer.handleWithLogOnly(ex, "");
                }
            });
        }

        if (!scriptsToRun.isEmpty())
        {
            // A procedure-type update without rights for the pack script returns silently, and the
            // database version is not changed.
            if (serverMgr.getDBUpdateType().compareToIgnoreCase("procedure") == 0 && !hasUserRightsForPackScript()) {
                return;
            } else {
                if (startRunningScripts(scriptsToRun) != NO_ERRORS) {
                    return;
                }
            }
        }

        // The stored version is raised to the server version only after every script ran without
        // error.
        if (thisErrorCode == DBTool.NO_ERRORS) {
            //Update version after the scripts were run successfully
            serverMgr.retrieveVersions();
            dbVersion = serverMgr.getDBVersion();
            updateDBVersion();

            return;
        } else {
            throw new DBToolException("", "");
        }

    }

    // returneaza 0 daca se poate continua
    private int startRunningScripts(List<File> scriptsToRun) {

        int ret = 0;

        // In manual mode the file list is written to the log before the user confirms.
        if (updateType == DBTool.MANUAL_DB_UPDATE) {
            ExceptionHandlerServer.addToLog("Files needed to run on DB are:");
            scriptsToRun.stream().forEach(f -> ExceptionHandlerServer.addToLog(f.getName()));

            ret = JOptionPane.showConfirmDialog(parentFrame,
                    res.getString("msgRunAllScriptsAutomatically"),
                    res.getString("msgWarning"),
                    JOptionPane.OK_CANCEL_OPTION);

            if (ret == JOptionPane.OK_OPTION) {
                runUpdateScriptsWithPopup(parentFrame, scriptsToRun);
            }
        }

        if (updateType == DBTool.AUTO_DB_UPDATE) {
            runUpdateScriptsHeadless(scriptsToRun);
        }

        return ret;
    }

    private void updateDBVersion() throws SQLException, ServerArchipelException {

        dbVersion.setMajor(serverVersion.getMajor());
        dbVersion.setMinor(serverVersion.getMinor());
        dbVersion.setMicro(serverVersion.getMicro());
        dbVersion.setPatchNo(serverVersion.getPatchNo());

        dbToolSQLHelper.updateDatabaseVersion(dbVersion);
    }

    /**
     * The compile and grant steps follow only a clean script run. Their failures are logged and do
     * not change the error code.
     */
    private void runUpdateScriptsHeadless(List<File> scriptsToRun) {

        runScripts(scriptsToRun, null);

        if (thisErrorCode == DBTool.NO_ERRORS) {

            int retCompileInvalidObjects = 0;

            try {
                retCompileInvalidObjects = compileInvalidObjectsWrapper();
                createPublicSynonyms();
                grantToAbssoluteSelectTables();
                grantToAbssoluteSelectViews();
                grantToSortingUsers(dbUser);

            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "ERROR in granting rights or compile invalid objects!");
            }

            if (retCompileInvalidObjects != 0) {

                ExceptionHandlerServer.handleWithLogOnly(
                        new Exception(res.getString("msgPlObjCompileError") + ' ' + res.getString("msgSee_ServerLog")),
                        res.getString("msgPlObjCompileError"));
            }

        }
    }

    private void runUpdateScriptsWithPopup(JFrame parentFrame, List<File> scriptsToRun) {

        JABSProgressBar progressBar = new JABSProgressBar(parentFrame);

        progressBar.setModal(true);
        progressBar.setSize(new Dimension(300, 50));
        progressBar.validate();
        progressBar.setTitle("Run script...");
        // Four extra units cover the post-run steps. Five increments follow, so the bar can pass
        // its count by one.
        progressBar.setNoOfUnitsBar(scriptsToRun.size() + 4);

        runScripts(scriptsToRun, progressBar);

        if (thisErrorCode == DBTool.NO_ERRORS) {

            int retCompileInvalidObjects = 0;

            try {
                progressBar.setTitle("Compile invalid objects");
                retCompileInvalidObjects = compileInvalidObjectsWrapper();
                progressBar.increment();
                progressBar.repaint();

                progressBar.setTitle("Create public synonyms");
                createPublicSynonyms();
                progressBar.increment();
                progressBar.repaint();

                progressBar.setTitle("Grant select tables");
                grantToAbssoluteSelectTables();
                progressBar.increment();
                progressBar.repaint();

                progressBar.setTitle("Grant select to views");
                grantToAbssoluteSelectViews();
                progressBar.increment();
                progressBar.repaint();

                progressBar.setTitle("Grant to sorting users");
                grantToSortingUsers(dbUser);
                progressBar.increment();
                progressBar.repaint();

            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithDialog(ex, "");
            }

            // The bar is closed before the error dialog so the modal progress window does not hide
            // it. It is disposed again below.
            if (retCompileInvalidObjects != 0) {

                progressBar.setVisible(false);
                progressBar.dispose();

                ExceptionHandlerServer.handleWithDialog(
                        new Exception(res.getString("msgPlObjCompileError") + ' ' + res.getString("msgSee_ServerLog")),
                        res.getString("msgPlObjCompileError"));
            }

        }

        progressBar.setVisible(false);
        progressBar.dispose();
    }

    /**
     * Runs the given scripts and stores the result of the run.
     */
    private void runScripts(List<File> scriptsToRun, JABSProgressBar progressBar) {

        setErrorCode(SCRIPT_IN_PROGRESS);

        try {
            updateTool.executeScripts(scriptsToRun, progressBar, false);
            setValues(updateTool);

            DBToolUtils.handleScriptError(null, thisErrorCode, thisScriptName, thisLogName);

        } catch (Exception e) {
            // State is copied from the tool on failure too, so the error handler reports the
            // script and log that failed.
            setValues(updateTool);
            DBToolUtils.handleScriptError(e, thisErrorCode, thisScriptName, thisLogName);
        }

    }

    /**
     * Special scripts first, then the customer objects file for this code and revision if it
     * exists in the script folder.
     */
    private List<File> getCustomerSpecialScriptsToRun(boolean updateDB) throws IOException, ServerArchipelException {

        ArrayList<File> customerScriptsToRun = getUpdateScriptsToRun(updateDB, true);

        //get Customer objects also
        String customerObjectsFileName = "CustomerObjectsFor" + this.databaseCode + "." + revisionNumber + ".sql";
        try (Stream<Path> matches = Files.find(dirSqlScripts.toPath(), 1,
                (path, attr) -> path.getFileName().toString().equals(customerObjectsFileName))) {

            Path custObjectsFile = matches.findFirst().orElse(null);

            if (custObjectsFile != null) {
                customerScriptsToRun.add(custObjectsFile.toFile());
            }
        }

        return customerScriptsToRun;
    }

    /**
     * Only files for the exact current version and revision are run, and each one only if not yet
     * recorded in the database. A file missing from disk that is also not in the database marks
     * the update as missing scripts.
     */
    private List<File> getPlSqlScriptsToRun() throws ServerArchipelException, IOException {

        List<File> scripts = new ArrayList<>();
        String[] templatePlSqlScripts = new String[5];
        templatePlSqlScripts[0] = "Plsql_functions";
        templatePlSqlScripts[1] = "Plsql_packages";
        templatePlSqlScripts[2] = "Plsql_procedures";
        templatePlSqlScripts[3] = "Plsql_views";
        templatePlSqlScripts[4] = "Plsql_triggers";

        //get only scripts for current version
        String version = serverVersion.toString(false, false);

        for (int i = 0; i < templatePlSqlScripts.length; i++) {

            // This name is used as a regex, so its dots match any character.
            String plSqlObjectName = templatePlSqlScripts[i] + "_" + version + "." + revisionNumber + ".sql";

            try (Stream<Path> sqlFilePaths = Files.find(dirSqlScripts.toPath(), 1,
                    (path, attr) -> path.getFileName().toString().matches(plSqlObjectName))) {

                List<File> filesFound = sqlFilePaths
                                    .map(Path::toFile)
                                    .collect(Collectors.toList());

                if (!isScriptRunIntoDatabase(plSqlObjectName)) {
                    if (filesFound.isEmpty()) {
                        ExceptionHandlerServer.addToLog(plSqlObjectName + " is missing.", 2);
                        areMissingScripts = true;
                    } else {
                        scripts.addAll(filesFound);
                    }
                }
            }

        }

        // move old scripts which were run into the DB or are not newer than the current version
        List<File> oldScripts = new ArrayList<>();
        for (int i = 0; i < templatePlSqlScripts.length; i++) {

            String currentTemplate = templatePlSqlScripts[i];

            try (Stream<Path> sqlFilePaths = Files.find(dirSqlScripts.toPath(), 1,
                    (path, attr)
                    -> path.getFileName().toString().startsWith(currentTemplate))) {

                // Files sorting at or below "template_version" case-insensitively, or already
                // recorded in the database, are moved away. A database lookup failure keeps the
                // file.
                oldScripts.addAll(sqlFilePaths
                            .filter(path -> {
                                try {
                                    return path.getFileName().toString().compareToIgnoreCase(currentTemplate + '_' + version) <= 0
                                                || isScriptRunIntoDatabase(path.getFileName().toString());
                                } catch (ServerArchipelException e) {
                                    return false;
                                }
                            }).map(Path::toFile)
                            .collect(Collectors.toList()));
            }
        }

        try {
            DBToolUtils.moveOldScripts(oldScripts);
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.addToLog(ex.getMessage());
        }

        return scripts;
    }

    private ArrayList<File> getOtherScriptsToRun() throws ServerArchipelException, IOException {
        String[] template = new String[1];
        template[0] = "System_Settings";

        ArrayList<File> scripts = new ArrayList<>();

        for (int i = 0; i < template.length; i++) {

            String scriptName = template[i] + "." + revisionNumber + ".sql";

            try (Stream<Path> sqlFilePaths = Files.find(dirSqlScripts.toPath(), 1,
                    (path, attr) -> path.getFileName().toString().matches(scriptName))) {

                List<File> filesFound = sqlFilePaths
                                    .map(Path::toFile)
                                    .collect(Collectors.toList());

                // A System_Settings file on disk is always run. A missing file counts as an error
                // only if the database has no record of it.
                if (!filesFound.isEmpty() || isScriptRunIntoDatabase(scriptName)) {
                    scripts.addAll(filesFound);
                } else {
                    ExceptionHandlerServer.addToLog(scriptName + " is missing.", 2);
                    areMissingScripts = true;
                }
            }

        }

        return scripts;
    }

    public abstract void setDatabaseParameters(String dbHost, String dbPort, String dbSid, PropertiesChecked properties)
            throws ServerArchipelException, NamingException;

    /**
     * Compile all invalid objects from database. Needed for example after database
     * reconstruction
     *
     * @return : number of changed objects
     * @throws ServerArchipelException will be thrown if any error occured
     */
    public abstract int compileInvalidObjectsWrapper() throws ServerArchipelException;

    /**
     * Initialize the database(s) driver and return list of all databases found.
     * Called before user is actually connected to database.
     *
     * @return ArrayList with databases found
     */
    public abstract ArrayList<String> initDatabases() throws ServerArchipelException;

    public abstract String getHostName();

    /**
     * Connects to a database with input user and password. If considerSysdbaRole is true,
     * user is connected as sysdba (needed by dba operations like creating, deleting
     * user or tablespace, import, export, ...).
     *
     * @param user              database user which needs to connect to database
     * @param password          database user password
     * @return true if connect is successful
     */
    public abstract boolean connectToDatabase(String user, String password, String dbName, boolean considerSysdbaRole)
            throws ServerArchipelException;

    /**
     * Method for getting all database user names If includeSystem is true, returns
     * system users.
     *
     * @param includeSystem set to false if do not wannt SYS and SYSTEM returned by
     *                      the method
     * @param user          specify user for which to retrieve users
     * @return ArrayList with all system tables
     */
    public abstract ArrayList<String> getDatabaseUsers(String user, boolean includeSystem, String dbName)
            throws ServerArchipelException;

    /**
     * Method for creating a new role in the database.
     *
     * @param user            the name of the role to be created.
     * @param isAdmin         true for admin user, false otherwise.
     * @param password        the password for the role.
     * @return an ArrayList with all executed statements. If any error occurred
     * during role creation, the last entry in the ArrayList will contain the
     * error message.
     */
    public abstract ArrayList<String> createUserInDatabase(String user, String password, String dbName, boolean isAdmin)
            throws Exception;

    /**
     * Method that returns the name of the data tablespace for a specific role in a
     * database.
     *
     * @param dbName the name of the database as specified in the tnsnames file.
     * @param user   The username of the user for which the data tablespace is to be
     *               retrieved.
     * @return The name of the data tablespace for the specified user, or null if
     * the data tablespace is not found.
     */
    public abstract String getDataTS(String dbName, String user) throws ServerArchipelException;

    /**
     * Method for creating a "sorting" user for a given user in a given database.
     *
     * @param user      the name of the user for which the "sorting" user is being
     *                  created.
     * @param password  the password of the "sorting" user being created.
     * @param dataTS    the name of the data tablespace being used for the user.
     * @param sortingTS the name of the sorting tablespace being used for the user.
     * @return an ArrayList of strings containing the SQL statements executed to
     * create the "sorting" user and grant necessary privileges.
     */
    public abstract ArrayList<String> createSortingUserInDatabase(String user, String password, String sortingTS,
            String dataTS) throws Exception;

    /**
     * Method for dropping a user (role) from the database.
     *
     * @param user          the name of the user (role) to be dropped.
     * @param isComplete    true to delete all objects inside the user's schema,
     *                      false otherwise.
     * @param forceDestroy  false to throw an exception if the role/schema (or any
     *                      associated session) cannot be dropped at that moment.
     * @return ArrayList containing the commands executed during the dropping
     * process.
     */
    public abstract ArrayList<String> dropUserFromDatabase(String user, String dbName, boolean isComplete,
            boolean forceDestroy) throws Exception;

    /**
     * Method for rebuilding indexes
     *
     * @param user     the name of the user for which the indexes need to be
     *                 rebuilt.
     * @param dbName   the name of the database
     * @throws ServerArchipelException
     */
    public abstract void rebuildIndexes(String user, String dbName) throws ServerArchipelException;

    /**
     * Method for analyse schema
     *
     * @param user            the name of the user for which the schema needs to be
     *                        analyzed.
     * @param dbName          the name of the database
     * @throws ServerArchipelException
     */
    public abstract void analyseSchema(String user, String dbName) throws ServerArchipelException;

    /**
     * Retrieves the database version for a specified user schema.
     *
     * @param userName The name of the user whose schema's version is to be
     *                 retrieved.
     * @param dbName   The name of the database to which this method will connect
     * @return A string representing the version of the specified user's schema.
     */
    public abstract String getUserDatabaseVersion(String userName, String dbName) throws Exception;

    /**
     * Retrieves the customer code associated with a user's schema from the
     * specified database.
     *
     * @param userName The user's schema name whose customer code is to be fetched.
     * @param dbName   The name of the database to connect.
     * @return The customer code associated with the user's schema.
     */
    public abstract String getUserCustomerCode(String userName, String dbName) throws Exception;

    /*
     * Method for getting database home directory
     *
     * @return : return database home or null if not defined
     */
    public abstract String getDatabaseHomeDir();

    /**
     * Method for specific actions after import
     * 
     * @param user - the import user
     * @param dbName - the oracle tnsname
     */
    public abstract void actionsAfterImport(String user, String dbName) throws Exception;

    /**
     * Retrieves all table names from the specified database and schema.
     *
     * @param user   The name of the user whose tables should be retrieved.
     * @param dbName The name of the database from which the table names should be
     *               retrieved.
     * @return An ArrayList containing all table names in the specified database and
     * schema.
     */
    public abstract ArrayList<String> getAllTableNames(String user, String dbName) throws Exception;

    /**
     * Retrieves all table names with prefix "I_" from the given database and user.
     *
     * @param user   the name of the user whose table names are to be retrieved.
     * @param dbName the name of the database from which table names are to be
     *               retrieved.
     * @return a List of table names with "I_" prefix.
     */
    public abstract ArrayList<String> getAllI_TableNames(String user, String dbName) throws Exception;

    /**
     * Method for creating the public synonyms.
     *
     * @throws ServerArchipelException
     */
    protected abstract void createPublicSynonyms() throws ServerArchipelException;

    /**
     * Method for granting select on tables.
     *
     * @throws ServerArchipelException
     */
    protected abstract void grantToAbssoluteSelectTables() throws ServerArchipelException;

    /**
     * Method for granting select on views.
     *
     * @throws ServerArchipelException
     */
    protected abstract void grantToAbssoluteSelectViews() throws ServerArchipelException;

    /**
     * Method for granting sorting user privileges to another user.
     *
     * @param dbUser the username of the user to which sorting user privileges will
     *               be granted.
     */
    public abstract void grantToSortingUsers(String dbUser) throws Exception;

    /* Get the backup location (ABSDUMPDIR) from a database connection */
    public abstract String retrieveBackupLocation(String user, String dbName) throws ServerArchipelException;

    /* Update the backup location (ABSDUMPDIR) parameter in a database connection */
    public abstract void updateBackupLocation(String user, String dbName, String oracleDirectory)
            throws ServerArchipelException;

    /* @return - true access ok, false otherwise */
    public abstract boolean retreiveBeckupDirectoryAccessForNormalConnection(String dbName, String user,
            boolean isAdmin) throws ServerArchipelException;

    /* Get all files (backups) from an Oracle directory */
    public abstract ArrayList<String> retreiveBackupFileNamesFromBackupLocation(String user, String dbName, String oracleDirectory)
            throws ServerArchipelException;

    /**
     * @param permission - choose permission to be checked
     * @return true or false
     * @throws ServerArchipelException
     */
    public abstract boolean retrieveBackupPermission(String dbName, String user, String oracleDirectory, int permission) throws ServerArchipelException;

    /**
     * @param grantPermissions = true for grant, false for revoke
     */
    public abstract void grantOrRevokeBackupPermission(boolean grantPermissions, String dbName, String user, String databasePrivilege)
            throws ServerArchipelException;

    /* Get the current DB SCN */
    public abstract String retrieveDatabaseSCN(String user) throws ServerArchipelException;

    /* Get the database version */
    public abstract String retrieveDBVersion(String user) throws ServerArchipelException;

    /* Get the database host */
    public abstract String retrieveDBHost(String user) throws ServerArchipelException;

    /**
     * DataPump export
     *
     * @param directory : used to store dump file and log file
     * @param dumpfile : filename
     * @param compress : compress dump file
     */
    public abstract void startDataPumpExport(
            String dbName,
            String dbUser,
            String directory,
            String dumpfile,
            boolean compress) throws ServerArchipelException;

    /**
     * DataPump import
     *
     * @param directory : used to store dump file and log file
     * @param dumpFile : filename
     */
    public abstract void startDataPumpImport(
            String dbName,
            String dbUser,
            String directory,
            String dumpFile,
            String remapSchemaName) throws ServerArchipelException;

    public abstract String getSqlPlusPath() throws ServerArchipelException;

    /**
     * Scripts newer than the server version are always kept; others are kept only when their
     * number exceeds the last number recorded in the database for that version. Anything not kept
     * goes to the old list and is moved away only when moveOldScripts is true.
     */
    private ArrayList<File> getUpdateScriptsToRun(boolean moveOldScripts, boolean specialScripts)
                    throws ServerArchipelException, IOException {

        ArrayList<File> scripts = new ArrayList<>();
        ArrayList<File> oldScripts = new ArrayList<>();

        List<DTOSqlScript> allScripts = new ArrayList<>();

        try (Stream<Path> sqlFilePaths = Files.find(dirSqlScripts.toPath(), 1,
                (path, attr) -> path.getFileName().toString().matches(specialScripts ? SPECIALSCRIPT_PATTERN : SCRIPT_PATTERN))) {

            allScripts = sqlFilePaths
                                .map(p -> {
                                    try {
                                        return new DTOSqlScript(p);
                                    } catch (ServerArchipelException e) {
                                        return null;
                                    }
                                })
                                .collect(Collectors.toList());
        }

        if (allScripts.isEmpty()) {
            return scripts;
        }

        Iterator<DTOSqlScript> it = allScripts.iterator();
        while (it.hasNext()) {
            DTOSqlScript currentScript = it.next();

            // Files whose name matched the pattern but could not be parsed become null in the
            // stream and are skipped here.
            if (currentScript == null) {
                continue;
            }

            if (serverVersion.getVersionForDBScripts().compareTo(currentScript.getScriptVersion()) < 0) {
                // current script is bigger than current server version
                scripts.add(currentScript.getScriptFilePath().toFile());
                continue;
            }

            // A version without an entry in firstScriptList falls back to the ".00" name, meaning
            // no script recorded yet, as in fillFirstScriptsList.
            String[] firstScriptsForVersion = firstScriptList.get(currentScript.getScriptVersion());
            DTOSqlScript startScriptByVersion = new DTOSqlScript(firstScriptsForVersion != null
                    ? firstScriptsForVersion[specialScripts ? 1 : 0]
                    : (specialScripts ? "SpecialScript_" + this.databaseCode + "_" : "Script_")
                            + currentScript.getScriptVersion() + ".00.sql");

            /*
             * Audit scripts (with number 999) cannot be run if their version is not higher than the one currently installed in the database
             */
            if (currentScript.getScriptVersion().compareTo(firstScriptList.firstKey()) < 0) {
                // current script is older than the first known version
                oldScripts.add(currentScript.getScriptFilePath().toFile());
                continue;
            }

            // Number 999 marks an audit script. A non-special 999 runs only when the database
            // version is older than the script version, so it is never re-run on the installed
            // version. Special scripts skip this 999 rule.
            if ((currentScript.getScriptNumber() > startScriptByVersion.getScriptNumber())
                    && (specialScripts || currentScript.getScriptNumber() != 999
                    || dbVersion.getVersionForDBScripts().compareTo(currentScript.getScriptVersion()) < 0)) {
                scripts.add(currentScript.getScriptFilePath().toFile());
            } else {
                oldScripts.add(currentScript.getScriptFilePath().toFile());
            }
        }

        if (moveOldScripts) {
            try {
                DBToolUtils.moveOldScripts(oldScripts);
            } catch (ServerArchipelException ex) {
                ExceptionHandlerServer.addToLog(ex.getMessage());
            }
        }

        // The list is sorted by FileComparator so scripts run in version and number order whatever
        // order Files.find returned them in.
        return scripts.stream()
                .sorted(new FileComparator())
                .collect(ArrayList<File>::new,
                        ArrayList<File>::add,
                        ArrayList<File>::addAll);
    }

    private boolean isPackageRunIntoDB(String scriptName, boolean isMandatory)
            throws ServerArchipelException {

        return dbToolSQLHelper.isPackageRunIntoDB(scriptName, isMandatory, dbUser);
    }

    private String callPackStartUp() throws SQLException {
        return dbToolSQLHelper.callPackStartUp();
    }

    /**
     * Returns the update script of the highest version. It throws when no scripts were scanned,
     * because lastKey fails on an empty map.
     */
    public String getlastScriptOfCurrentVersion() {
        return lastScriptList.get(lastScriptList.lastKey())[0];
    }

    public boolean doCheck(CallbackObject progress, long id) {
        return dbToolSQLHelper.doCheck(progress, id);
    }

    public void handleError(Exception exc) {
        DBToolUtils.handle(exc);
    }

    /**
     *
     * @return true if update can be run, false otherwise
     */
    private boolean hasUserRightsForPackScript() throws ServerArchipelException {
        return dbToolSQLHelper.hasUserRightsForPackScript(parentFrame);
    }

    /**
     * Checks the tablespaces before the update.
     */
    private void tablespaceCheck() throws ServerArchipelException {
        dbToolSQLHelper.tablespaceCheck(res, parentFrame);
    }

    public ArrayList<String> getDatabaseSettingsLocaleAndTimezone() throws ServerArchipelException {
        return dbToolSQLHelper.getDatabaseSettingsLocaleAndTimezone();
    }

    public void storeDatabaseSettingsLocaleAndTimezone(String dbLocale, String dbTimezone) throws ServerArchipelException {
        dbToolSQLHelper.storeDatabaseSettingsLocaleAndTimezone(dbLocale, dbTimezone);
    }

    /**
     * Method used to check if a script was run into the database
     *
     * @param scriptToRun script name
     * @return true | false - depending if script is found
     */
    public boolean isScriptRunIntoDatabase(String scriptToRun) throws ServerArchipelException {
        return dbToolSQLHelper.isScriptRunIntoDatabase(scriptToRun);
    }

    /**
     * @throws ServerArchipelException
     */
    public int afterScriptExecutionAction(File f, String dbUser) throws ServerArchipelException {

        return dbToolSQLHelper.afterScriptExecutionAction(f, dbUser);

    }

    /**
     * Checks the sperrorlog table.
     *
     * @throws ServerArchipelException
     */
    public void checkSperrorlogTable() throws ServerArchipelException {
        dbToolSQLHelper.checkSperrorlogTable();
    }

    private void callFillDateYearWeek() throws ServerArchipelException {
        try {
            dbToolSQLHelper.callFillDateYearWeek(dbUser);
        } catch (SQLException ex) {
            ExceptionHandlerServer.handle(ex, "Error inserting data in DATE_YEARWEEKDAY table.");
        }
    }

    public String getDatabaseCode() {
        return databaseCode;
    }

}
