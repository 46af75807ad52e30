/*
 * Spring service, proxied per target class and transactional as a whole, that gathers helper
 * operations for the business layer. Record IDs are looked up by column values through the
 * application-server delegate or the helper service. Column updates and sequence values go through
 * the sort-session-location delegate, and languages are loaded through the language delegate. It
 * also merges a client's user session into the server's current session. Finally, it turns Oracle
 * constraint-violation details into localized message text made of two parts joined by '#'.
 */
package obvatia.bl;

import obvatia.bl.customer.Language;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.session.SessionLockedException;
import obvatia.bl.session.UserSession;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.applicationaccess.IPDAbsLog;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.pwb.IPDLTXSortSessionLocation;
import obvatia.dto.util.FileFlags;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * <p>Класс предназначен для хранения вспомогательных методов, которые не подходят для размещения в других Mgr классах.
 */
@Service
@Scope(proxyMode= ScopedProxyMode.TARGET_CLASS )
@AbsTransactional
public class HelperMgr extends GenericManager implements IHelperMgr {
	/**
	 * Delegate used for single-column updates and sequence values; every method that uses it is
	 * marked doCommit=true.
	 */
	private IPDLTXSortSessionLocation pdLTXSortSessionLocation;
	private IPDApplicationServer pdApplicationServer;
	private IPDLanguage pdLanguage;
	
  /**
   * Arguments run table, ID column, lookup column, value. The four-argument getIDByCode below
   * takes the lookup column before the ID column, so keep the order straight when switching
   * between them.
   */
  public long getFirstID(String tableName, String idFieldName, String fieldName, Object value)  throws ServerArchipelException {
    return pdApplicationServer.getFirstID(tableName,idFieldName,fieldName,value);
  }

  @Override
  @AbsTransactional(throwToCaller=ServerArchipelException.class)
  public long getIDByCode(String tableName, String fieldName, String idFieldName, Object value) throws ServerArchipelException {
    return helperService.getIdByCode(tableName,fieldName, idFieldName,value);
  }

  /**
   * Packs two column/value pairs into parallel arrays and passes pairs=2. For example,
   * ("T","ID","CODE","A","PLANT",5) looks up ID in T by CODE with "A" and PLANT with 5.
   */
  @AbsTransactional(throwToCaller=ServerArchipelException.class)
  public long getIDByCode(String tableName, String idFieldName, String fieldName1, Object value1, String fieldName2, Object value2) throws ServerArchipelException {
	  String[] fieldNames = new String[] {fieldName1, fieldName2};
	  Object[] values = new Object[] {value1, value2};
	  return getIDByCode(tableName, idFieldName, 2, fieldNames, values);
  }

  /**
   * Same as the two-pair form, with three pairs and pairs=3.
   */
  @AbsTransactional(throwToCaller=ServerArchipelException.class)
  public long getIDByCode(String tableName, String idFieldName, String fieldName1, Object value1, String fieldName2, Object value2, String fieldName3, Object value3) throws ServerArchipelException {
	  String[] fieldNames = new String[] {fieldName1, fieldName2, fieldName3};
	  Object[] values = new Object[] {value1, value2, value3};
	  return getIDByCode(tableName, idFieldName, 3, fieldNames, values);
  }

  /**
   * pairs is passed next to the arrays; the overloads above always make it equal to the array
   * length.
   */
  @AbsTransactional(throwToCaller=ServerArchipelException.class)
  public long getIDByCode(String tableName, String idFieldName, int pairs, String[] fieldNames, Object[] values) throws ServerArchipelException {
    return pdApplicationServer.getIdByCode(tableName,idFieldName,pairs,fieldNames,values);
  }
  
  /**
   * Resolves the ID through the static HelperService lookup, then creates an empty instance of c
   * with its no-argument constructor. It sets the ID and lets the delegate registered for c fill
   * the rest. Any failure, including a missing constructor, is only logged, and the caller gets
   * null instead of an exception.
   */
  public <T extends PersistentObject> T getPersistentObjectByCode(Class<T> c, String tableName, String fieldName, String idFieldName, Object value) throws ServerArchipelException {
	  T po;
	  try {
		  long id=HelperService.getIDByCode(tableName,fieldName, idFieldName,value);
		  IPersistenceDelegate<T> pdTable=PersistenceDelegate.getPersistenceDelegateByPO(c);
		  po=c.getDeclaredConstructor().newInstance();
		  po.setID(id);
		  pdTable.load(po);  
	  }
	  catch(Exception e) {
		  ExceptionHandlerServer.addToLog(e.getMessage());
		  po=null;
	  }
	  return po;
  }

  /**
   * Variant with a parallel operators array, handed to the delegate together with the field/value
   * pairs.
   */
  @AbsTransactional(throwToCaller=ServerArchipelException.class)
  public long getIDByCode(String tableName, String idFieldName, int pairs, String[] fieldNames, Object[] values, Object[] operators) throws ServerArchipelException {
    return pdApplicationServer.getIDByCode(tableName, idFieldName, pairs, fieldNames, values, operators);
  }

	@Override
	@AbsTransactional(doCommit=true)
	public void updateColumn(String tableName,String columnName,long id,Object value) throws ServerArchipelException {
		pdLTXSortSessionLocation.updateColumn(tableName,columnName,id,value);

	}
	
	/**
	 * Same update, with an int SQL type passed through to the delegate.
	 */
	@AbsTransactional(doCommit=true)
	public void updateColumn(String tableName, String columnName, long id, Object value, int sqlType) throws ServerArchipelException {
		pdLTXSortSessionLocation.updateColumn(tableName, columnName, id, value, sqlType);
	}

  public Object getObjectByCode(String tableName, String idFieldName, int pairs, String[] fieldNames, Object[] values)
                                                                                                 throws ServerArchipelException {
    return HelperService.getObjectByCode(tableName, idFieldName, pairs, fieldNames, values);
  }
  @AbsTransactional(doCommit=true)
  public long getSequenceNextVal(String tableName)  throws ServerArchipelException{
    return pdLTXSortSessionLocation.getSequenceNextVal(tableName);
  }
  
  public long getNumberOfLines(String tableName, String fieldName, Object value) throws ServerArchipelException{
    return pdApplicationServer.getNumberOfLines(tableName, fieldName, value);
  }
  
  public UserSession updateUserSession(UserSession newSession) throws SessionLockedException{  
    Session session=AppServer.getCurrentSession();    
    if (newSession.getBusinessUnit()!=null) {
   	 // When the chosen language does not translate descriptions, the business unit's plant
   	 // language replaces it. This must happen before the comparison further down, so that the
   	 // replacement reaches the server session.
   	 if(!newSession.getCurrentLanguage().isTranslateDescription())		
   	 {			
 	   	try{
			   Language language=new Language(newSession.getBusinessUnit().getPlant().getLanguage().getID());		
 	   		pdLanguage.load( language);
 	   		newSession.setCurrentLanguage(language); 
			}
			catch (Exception sqle) {
           ExceptionHandlerServer.handleWithLogOnly(sqle,sqle.getMessage());
			}
		}
		// The business unit is set only when it differs from the one the server session already
		// holds.
		if(!newSession.getBusinessUnit().equals(session.getCurrentBusinessUnit())){		    	
		   session.setBusinessUnit(newSession.getBusinessUnit()); 
		}
    }
	  // Menu language and user profile are copied every time, even when no business unit was
	  // given.
	  session.setCurrentLanguageForMenu(newSession.getCurrentLanguageForMenu()); 
    
    if (!session.getCurrentLanguage().equals(newSession.getCurrentLanguage())) {
      session.setCurrentLanguage(newSession.getCurrentLanguage());
    }
    
    session.setSysUserProfile(newSession.getSysUserProfile());

    // The result is built from the server session, so it shows any language substituted above.
    return session.toUserSession();
  }
  
  /**
   * SUPPORTS lets this run with or without an open transaction; it only reads the server process's
   * file system. A missing file gives present=false and write=false, because canWrite is false for
   * a path that does not exist.
   */
  @AbsTransactional(propagation=AbsPropagation.SUPPORTS)
  public FileFlags getFileFlags(String fileName){
	  File file=new File(fileName);	  
	  FileFlags flags=new FileFlags();
	  flags.setFilePresent(file.exists());
	  flags.setWriteAllowed(file.canWrite());
	  return flags;
  }

  
	/**
	 * Returns two parts joined by '#': a main description and, for unique-index violations only,
	 * an extra sentence naming the columns. A null detailsMessage returns an empty string with no
	 * '#', and an error code not listed below returns just "#".
	 */
	@AbsTransactional
	public String getConstraintDescriptionOracle(
	        String detailsMessage,
	        int sqlErrorCode,
	        Locale locale) {

	    // Returned constraint description message text
	    String constraintDescriptionMsg = "";

	    // Additional constraint description message text
	    String addConstraintDescriptionMsg = "";

	    // The log delegate is fetched from the application context on every call, even before the
	    // null check.
	    IPDAbsLog pdAbsLog = Main.getBean(IPDAbsLog.class);

	    if (detailsMessage == null) {
	        return constraintDescriptionMsg;
	    }

	    // Getting details for the constraint 
	    if (sqlErrorCode == ExceptionHandlerServer.DUP_VAL_ON_INDEX
	            || sqlErrorCode == ExceptionHandlerServer.INTEGRITY_CONSTRAINT_PARENT
	            || sqlErrorCode == ExceptionHandlerServer.INTEGRITY_CONSTRAINT_CHILD
	            || sqlErrorCode == 2290
	            || sqlErrorCode == 2293) {

	        // Return full constraint name
	        String constraintName = null;
	        try {
	            // Takes the text between the first '.' and the first ') '. For example,
	            // "ORA-00001: unique constraint (APP.UK_ITEM) violated" gives "UK_ITEM". A missing
	            // ') ' makes substring throw, and the method then returns an empty string.
	            constraintName = detailsMessage.substring(detailsMessage.indexOf(".") + 1, detailsMessage.indexOf(") "));
	        } catch (Exception ex) {
	            constraintName = null;
	        }

	        if (constraintName == null) {
	            return constraintDescriptionMsg;
	        }

	        ABSResourceBundle res = ABSResourceBundle.getBundle("ExceptionHandlerServer_Res", locale);
	        ABSResourceBundle resDB = ABSResourceBundle.getBundle("DatabaseTables_Res", locale);

	        // Table name
	        String tableName = null;

	        // Name of the table, which the constraint references to
	        String referencedTableName = null;

	        // Description of columns in unique index
	        String indexColumnList = null;

	        // Type of constraint: I - unique index; C - Check; R - FK or Master-Detail
	        String constraintType = null;

	        // SQL expression for check constraint
	        String searchCondition = null;
	        try {

			    // Find if it is index unique key violation

	            tableName = pdAbsLog.getTableNameFromUserIndexes(constraintName);

	            if (tableName != null) {

	                // It is index unique key violation
	                constraintType = "I";
	                indexColumnList = pdAbsLog.getColumnNameFromUserIndexes(constraintName);
	            } else {

	                // Check constraint, referential constraint or master-detail
				    // Get constraint details
	                ArrayList<String> details = pdAbsLog.getDetailsForConstraintDescriptionLogging(constraintName);
	                // details holds type, table, check condition and referenced constraint name at
	                // positions 0 to 3. A null list leaves the type unset, so the result is just
	                // "#".
	                if (details != null) {
	                    constraintType = details.get(0);
	                    tableName = details.get(1);
	                    searchCondition = details.get(2);
	                    // A non-empty referenced constraint name marks a foreign key, and only
	                    // then is the referenced table looked up.
	                    String rConstraintName = details.get(3);

	                    // If it is referential constraint (constraint type is R)
	                    if (rConstraintName != null && !"".equals(rConstraintName)) {
	                        referencedTableName = pdAbsLog.getReferencedTableNameForLogging(constraintName);
	                    }
	                }
	            }

	            // Set description message
	            // If is index unique key violation

	            if ("I".equals(constraintType)) {

	                // Table names are translated through the DatabaseTables bundle, keyed by the
	                // table name the database returned.
	                constraintDescriptionMsg = "\n"
	                        + resDB.getString(tableName) + " "
	                        + res.getString("msgUniqueConstraint_1");

	                addConstraintDescriptionMsg = res.getString("msgUniqueConstraint_2")
	                        + " (" + indexColumnList + ") "
	                        + res.getString("msgUniqueConstraint_3")
	                        + " " + resDB.getString(tableName) + " "
	                        + res.getString("msgConstraintTable") + "\n";

	            }

	            // If is referential constraint (constraint type is R)
	            if ("R".equals(constraintType)) {

	                // Child errors name the constraint's own table and parent errors the
	                // referenced table; any other code with type R leaves the description empty.
	                if (sqlErrorCode == ExceptionHandlerServer.INTEGRITY_CONSTRAINT_CHILD) {

	                    constraintDescriptionMsg = "\n"
	                        + res.getString("msgFKConstraint_1")
	                        + " " + resDB.getString(tableName) + " "
	                        + res.getString("msgConstraintTable");
	                }

	                if (sqlErrorCode == ExceptionHandlerServer.INTEGRITY_CONSTRAINT_PARENT) {
	                    constraintDescriptionMsg = "\n"
	                        + res.getString("msgFKConstraint_2")
	                        + " " + resDB.getString(referencedTableName) + " "
	                        + res.getString("msgConstraintTable");
	                }
	            }

	            // If is check constraint
	            if ("C".equals(constraintType)) {

	                // Check descriptions embed the raw condition text in parentheses between the
	                // two message parts.
	                constraintDescriptionMsg = "\n"
	                        + res.getString("msgCheckConstraint_1")
	                        + "  (" + searchCondition + ") "
	                        + res.getString("msgCheckConstraint_2")
	                        + " " + resDB.getString(tableName) + " "
	                        + res.getString("msgConstraintTable");
	            }

	        } catch (Exception e) {
	            // Any exception from the lookups or bundle reads keeps whatever text was built
	            // before it, still joined by '#'.
	            return constraintDescriptionMsg + "#" + addConstraintDescriptionMsg;
	        }
	    }
	    return constraintDescriptionMsg + "#" + addConstraintDescriptionMsg;
	}
		  
  /**
   * Delegates to the helper service, which decides the default value for the table and locale.
   */
  public long getDefaultForTable(String table, Locale locale)  throws ServerArchipelException{
    return helperService.getDefaultForTable(table,locale);
  }
}
