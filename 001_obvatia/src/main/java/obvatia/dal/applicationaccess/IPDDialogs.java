/*
 * Declares queries and updates on Dialogs beyond the generic delegate. They cover collections
 * filtered by SelectionCriteria, with or without a licence restriction and a plant id, and
 * combo-box lists for desktop and web. Other calls give predefined reports per dialog, conversions
 * between dialog id and code, and descriptions per language. The rest set a list of ids to
 * inactive and synchronise descriptions through a map from string keys to ids.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.PredefinedReport;
import obvatia.bl.applicationaccess.WebMenuDialog;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The dialogs (screens) of the program (table DIALOGS), their licence state and descriptions.
 */
public interface IPDDialogs extends IPersistenceDelegate<Dialogs> {

	List<Dialogs> getCollectionLicensed(SelectionCriteria sc) throws ServerArchipelException;

	List<Dialogs> getCollectionLicensedForPlant(SelectionCriteria sc, long plantID) throws ServerArchipelException;

	/**
	 * Takes both the licence flag and a plant id, the arguments that the two methods above split
	 * between them.
	 */
	List<Dialogs> getCollection(SelectionCriteria sc, boolean bLicensedOnly, long plantID) throws ServerArchipelException;

	void setDialogsToInactive(ArrayList<Long> idList) throws ServerArchipelException;

	ArrayList<Dialogs> getAllDialogsPredefinedReport() throws ServerArchipelException;

	ArrayList<PredefinedReport> getAllPredefinedReportForDialog(long dialogID) throws ServerArchipelException;

	String getLanguageCodeForCurrentBusinessUnit() throws ServerArchipelException;

	ArrayList<Dialogs> getDialogsForComboBox(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList<Dialogs> getWebDialogsForComboBox(int type) throws ServerArchipelException;

	ArrayList<WebMenuDialog> getAllWebDialogsForComboBox() throws ServerArchipelException;

	/**
	 * Unlike the other methods here, it receives a JDBC Connection from its caller, so the caller
	 * supplies and owns the connection it should use.
	 */
	String getDialogDescription(Connection con, String languageCode, long dialogID) throws ServerArchipelException;

	Dialogs getDialogForCode(String code) throws ServerArchipelException;

	String getDialogCode(long dialogID) throws ServerArchipelException;

	/**
	 * It is the only method in this interface that declares no ServerArchipelException, so
	 * implementations cannot throw that checked exception from it.
	 */
	void loadInfoFromLicense(Dialogs dialog);

	List<Dialogs> getAllDialogsMinimalInfo() throws ServerArchipelException;

	void synchronizeDialogDescriptions(Dialogs dialogs, Map<String, Long> licenseLanguagesIDs) throws ServerArchipelException;
}
