/*
 * Maps Dialogs objects to the DIALOGS table and their per-language texts to DIALOGS_DESC. The
 * constructor fills the inherited REMOVE, CREATE, LOAD and STORE statements, and the create,
 * loadInfo and store overrides bind or read columns in exactly the order those statements list.
 * getCollection builds its SQL from a SelectionCriteria, can keep only dialogs licensed for a
 * plant, and then loads all descriptions in one batch query. The other queries serve combo boxes,
 * web menus, predefined reports and description synchronization. Description lookups fall back to
 * EN_US, and every query runs on Transaction.getConnection().
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.ABSModules;
import obvatia.bl.DescriptionObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.PredefinedReport;
import obvatia.bl.applicationaccess.ReportServerCluster;
import obvatia.bl.applicationaccess.WebMenuDialog;
import obvatia.bl.customer.Language;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDLicenseLanguage;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class PDDialogs extends PersistenceDelegate<Dialogs> implements IPDDialogs
{
	/**
	 * Helper for the DIALOGS_DESC table. initialize gives it the table name, and store, loadInfo
	 * and loadDetails use it to read and write one dialog's descriptions.
	 */
	private final DescriptionObjectPDHelper pdDescriptionObject;
	/**
	 * Used by loadDescriptionsForMultipleDialogs to fill in each Language built from a
	 * LICENSE_LANGUAGE_ID read out of DIALOGS_DESC.
	 */
	private IPDLicenseLanguage				pdLicenseLanguage;
	
	/**
	 * Spring injects the description helper. The four statement texts set here fix the parameter
	 * and column positions that create, store and loadInfo rely on.
	 */
	@Autowired
	public PDDialogs(DescriptionObjectPDHelper pdDescriptionObject)
	{
		this.pdDescriptionObject = pdDescriptionObject;
		REMOVE = "delete from DIALOGS where DIALOG_ID = ?";
		// Seventeen columns with getParams(17) values. create must bind DIALOG_ID first and
		// FLEXFIELDS seventeenth, in this order.
		CREATE = "insert into DIALOGS\n" + "  (DIALOG_ID,\n" + "   CODE,\n" + "   ACTIVE,\n"
				+ "   GRIDONLY,\n" + "   DIALOGONLY,\n" + "   GARMENTSCAN,\n" + "   ORPACKSCAN,\n"
				+ "   CONTAINERSCAN,\n" + "   CONFPRINTPREVIEW,\n" + "   RESIDENTIALITEMSCAN,\n"
				+ "   SYSTEMUSER_ID,\n" + "   timestamp,\n" + "   DIALOGTYPE,\n" + "   REPORTTYPE,\n"
				+ "   REPORTSERVERCLUSTER_ID,\n" + "   DEFINEUSERINSTRUCTIONS,\n"
				+ "   FLEXFIELDS)\n" + "values\n" + "  (" + getParams(17) + " )";
		// In this column order SYSTEMUSER_ID and TIMESTAMP come before DIALOGTYPE. loadInfo reads
		// in this order, which differs from getCollectionSqlStatement, where those two columns
		// come last.
		LOAD = "select DIALOG_ID,\n" + "       CODE,\n" + "       ACTIVE,\n" + "       GRIDONLY,\n"
				+ "       DIALOGONLY,\n" + "       GARMENTSCAN,\n" + "       ORPACKSCAN,\n"
				+ "       CONTAINERSCAN,\n" + "       CONFPRINTPREVIEW,\n"
				+ "       RESIDENTIALITEMSCAN,\n" + "       SYSTEMUSER_ID,\n" + "       TIMESTAMP,\n"
				+ "       DIALOGTYPE,\n" + "       REPORTTYPE,\n" + "       REPORTSERVERCLUSTER_ID,\n"
				+ "       DEFINEUSERINSTRUCTIONS,\n" + "       FLEXFIELDS\n" + "  from DIALOGS\n"
				+ " where DIALOG_ID = ?";
		// Sixteen SET parameters followed by DIALOG_ID as parameter 17. store binds the key last
		// for this reason.
		STORE = "update DIALOGS\n" + "   set CODE                   = ?,\n" + "       ACTIVE                 = ?,\n"
				+ "       GRIDONLY               = ?,\n" + "       DIALOGONLY             = ?,\n"
				+ "       GARMENTSCAN            = ?,\n" + "       ORPACKSCAN             = ?,\n"
				+ "       CONTAINERSCAN          = ?,\n" + "       CONFPRINTPREVIEW       = ?,\n"
				+ "       RESIDENTIALITEMSCAN    = ?,\n" + "       SYSTEMUSER_ID          = ?,\n"
				+ "       TIMESTAMP              = ?,\n" + "       DIALOGTYPE             = ?,\n"
				+ "       REPORTTYPE             = ?,\n" + "       REPORTSERVERCLUSTER_ID = ?,\n"
				+ "       DEFINEUSERINSTRUCTIONS = ?,\n" + "       FLEXFIELDS             = ?\n"
				+ " where DIALOG_ID = ?";
	}
	
	/**
	 * Runs once after construction, so the helper knows its table (DIALOGS_DESC) before any
	 * description is loaded or stored.
	 */
	@PostConstruct
	public void initialize()
	{
		pdDescriptionObject.initialize( "DIALOGS_DESC" );
	}
	
	/**
	 * Binds parameters 1 to 16 in STORE's SET order and the dialog id as 17. The row's timestamp
	 * is the server's current time, not the dialog's own timestamp. When no row is updated it
	 * throws before touching descriptions, so descriptions are written only for an existing
	 * dialog.
	 */
	@Override
	public void store( PreparedStatement stmt, Dialogs obj, long sysUserID ) throws Exception
	{
		Dialogs dialog = obj;
		int idx = 1;

		stmt.setString( idx++, dialog.getCode() );
		// Deactivating the DeliveryNote dialog is only logged. The update still goes ahead.
		if ( "DeliveryNote".equals( dialog.getCode() ) && !dialog.isActive() )
		{
			// log when the DeliveryNote dialog gets deactivated
			ExceptionHandlerServer.handleWithLogOnly( new Exception("DeliveryNote turned into INACTIVE"), "PDDialogs.store" );
		}
		// Boolean flags are stored as the strings Y and N. The read paths treat anything other
		// than Y as false.
		stmt.setString( idx++, dialog.isActive() ? "Y" : "N" );
		stmt.setString( idx++, dialog.isGridOnly() ? "Y" : "N" );
		stmt.setString( idx++, dialog.isDialogOnly() ? "Y" : "N" );
		stmt.setString( idx++, dialog.isGarmentScan() ? "Y" : "N" );
		stmt.setString( idx++, dialog.isOrPackScan() ? "Y" : "N" );
		stmt.setString( idx++, dialog.isContainerScan() ? "Y" : "N" );
		stmt.setString( idx++, dialog.isConfPrintPreview() ? "Y" : "N" );
		stmt.setString( idx++, dialog.isResidentialItemScan() ? "Y" : "N" );
		stmt.setLong( idx++, sysUserID );
		stmt.setTimestamp( idx++, new Timestamp( System.currentTimeMillis() ) );
		stmt.setInt( idx++, dialog.getDialogType() );
		stmt.setInt( idx++, dialog.getReportType() );
		// A dialog without a report server cluster is written as a NUMERIC SQL NULL rather than an
		// id.
		if ( dialog.getReportServerCluster() == null )
		{
			stmt.setNull( idx++, Types.NUMERIC );
		}
		else
		{
			stmt.setLong( idx++, dialog.getReportServerCluster().getID() );
		}
		stmt.setInt( idx++, dialog.getDefineUserInstructions() );
		stmt.setString( idx++, dialog.isFlexFields() ? "Y" : "N" );
		// Parameter 17 feeds the WHERE DIALOG_ID clause of STORE.
		stmt.setLong( idx++, obj.getID() );
		
		int rows = stmt.executeUpdate();
		// Zero rows means no DIALOGS row has this id. NO_DATA_FOUND is signalled the same way
		// loadInfo does it.
		if ( rows == 0 )
		{
			throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
		}
		
		// Descriptions are written only after the main row update has succeeded, using the same
		// system user id.
		pdDescriptionObject.storeDescriptions( dialog.getID(), sysUserID, dialog.getAllDescriptions() );
	}
	
	/**
	 * Unfiltered by license, so the plant id -1 is never consulted. The cast holds because the
	 * three-argument overload always builds an ArrayList.
	 */
	@Override
	public ArrayList<Dialogs> getCollection( SelectionCriteria sc ) throws ServerArchipelException
	{
		return ( ArrayList<Dialogs> ) getCollection( sc, false, -1 );
	}
	
	/**
	 * Licensed view for the plant of the session's current business unit. This requires a session
	 * whose business unit has a plant.
	 */
	@Override
	public List<Dialogs> getCollectionLicensed( SelectionCriteria sc ) throws ServerArchipelException
	{
		return getCollection( sc, true, getSession().getCurrentBusinessUnit().getPlant().getID() );
	}
	
	@Override
	public List<Dialogs> getCollectionLicensedForPlant( SelectionCriteria sc, long plantID ) throws ServerArchipelException
	{
		return getCollection( sc, true, plantID );
	}
	
	/**
	 * Builds the query from sc, keeps licensed dialogs if asked, fills the remaining columns, then
	 * attaches descriptions from one batch query. sc is changed in place: the pseudo conditions
	 * OnlySecurityDialogs and reportClusterIsNull are removed so that getSQLWhere does not render
	 * them as columns. A caller reusing sc will no longer see them.
	 */
	public List<Dialogs> getCollection( SelectionCriteria sc, boolean bLicensedOnly, long plantID ) throws ServerArchipelException
	{
		List<Dialogs> dataArray = new ArrayList<>();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		String whereIsNull = "";
		
		String sqlStatement = getCollectionSqlStatement();
		
		// restrict to dialogs that have fields per dialog; the pseudo condition itself is removed from sc
		if ( sc != null && sc.getConditionForField( "OnlySecurityDialogs" ) != null )
		{
			// Restricts the result to dialogs that have at least one FIELDSPERDIALOG row.
			sqlStatement += "where exists (select 1 from FIELDSPERDIALOG FPD where FPD.DIALOG_ID = D.DIALOG_ID) ";
			sc.removeCondition( "OnlySecurityDialogs", 1, Boolean.TRUE, 9 );
		}
		
		try
		{
			if ( sc != null )
			{
				SelectionCriteria.ConditionObject co = sc.getConditionForField( "reportClusterIsNull" );
				if ( co != null )
				{
					// The null test on REPORTSERVERCLUSTER_ID has no bind variable, so it is added
					// as literal SQL after the criteria-built clause.
					whereIsNull = " REPORTSERVERCLUSTER_ID is null ";
					sc.removeCondition( co );
				}
			}
			String sqlWhere = getSQLWhere( sc );
			
			// Example: with sqlWhere "CODE = ?" and the cluster flag set, the statement gains
			// "WHERE CODE = ?and  REPORTSERVERCLUSTER_ID is null". With only the flag it gains
			// "WHERE  REPORTSERVERCLUSTER_ID is null".
			if ( sqlWhere != null )
			{
				sqlStatement = sqlStatement.concat( "WHERE " + sqlWhere );
				if ( whereIsNull != null && !"".equals( whereIsNull ) )
				{
					sqlStatement = sqlStatement.concat( "and " + whereIsNull );
				}
			}
			else if ( whereIsNull != null && !"".equals( whereIsNull ) )
			{
				sqlStatement = sqlStatement.concat( "WHERE " + whereIsNull );
			}
			
			// Results always come back sorted by CODE. The description map built later does not
			// change that order.
			stmt = con.prepareStatement( sqlStatement + " order by CODE" );
			
			// Bind variables exist only when getSQLWhere produced a clause. The literal null test
			// needs none.
			if ( sqlWhere != null )
			{
				doBindVariables( stmt, sc );
			}
			
			rs = stmt.executeQuery();
			
			// The license list is fetched once per call, before the row loop, and is consulted for
			// every row.
			List<Dialogs> licensedDialogs = new ArrayList<Dialogs>();
			if ( bLicensedOnly )
			{
				licensedDialogs = ServerMgr.getInstance().getDialogsPerPlant( plantID );
			}
			
			// Keys are the dialog ids. Values start as null and are filled by
			// loadDescriptionsForMultipleDialogs.
			Map<Long, List<DescriptionObject>> hmDescriptionObjects = new HashMap<Long, List<DescriptionObject>>();
			
			while ( rs.next() )
			{
				int idx = 1;
				Dialogs dialog = new Dialogs( rs.getLong( idx++ ) );
				dialog.setCode( rs.getString( idx++ ) );
				
				// In licensed mode, Presort and OutscanSort are dropped before the license check.
				// They also get no description entry.
				if (bLicensedOnly && ( "Presort".equals(dialog.getCode()) || "OutscanSort".equals(dialog.getCode()) ))
				    continue;
				     
				// Outside licensed mode every row counts as licensed. Inside it, the flag starts
				// false and only a license match sets it.
				boolean bIsLicensed = !bLicensedOnly;
				
				// if bLicensedOnly is true, create only dialogs that are licensed, otherwise take all of them
				if ( bLicensedOnly )
				{
					bIsLicensed = configureLicensedOnlyDialog( licensedDialogs, dialog, bIsLicensed );
				}
				
				if ( bIsLicensed )
				{
					// Column reading resumes at column 3, because idx has already passed DIALOG_ID
					// and CODE.
					configureLicensedDialogFromResultSet( dataArray, rs, idx, dialog );
				}
				
				// The id is recorded even for unlicensed rows, so their descriptions are fetched
				// although they are not returned.
				hmDescriptionObjects.put( dialog.getID(), null );
			}
			
			// One query loads the descriptions of every recorded dialog, instead of one query per
			// dialog.
			loadDescriptionsForMultipleDialogs( hmDescriptionObjects );
			
			for ( Dialogs dlg : dataArray )
			{
				// A null list means DIALOGS_DESC has no row for this dialog. Only the default
				// description is reset from the EN_US entry.
				List<DescriptionObject> dialogDescriptions = hmDescriptionObjects.get( dlg.getID() );
				if ( dialogDescriptions == null )
				{
					dlg.setDescription( dlg.getDescription( "EN_US" ) );
					continue;
				}
				dlg.setAllDescriptions( dialogDescriptions );
				for ( DescriptionObject descriptionObject : dialogDescriptions )
				{
					// Keys each text by its language code. A null or empty description is stored
					// as "".
					dlg.setDescription( descriptionObject.getLanguage().getCode(),
										descriptionObject.getDescription() != null && !descriptionObject.getDescription().isEmpty()
												? descriptionObject.getDescription() : "" );
				}
				// After the per-language texts are set, the default description becomes the EN_US
				// text.
				dlg.setDescription( dlg.getDescription( "EN_US" ) );
			}
		}
		catch ( Exception e )
		{
			// Errors go to the central handler. If it returns, the dialogs built so far are
			// returned, and the finally block still closes the cursor and statement.
			ExceptionHandlerServer.handle( e );
		}
		finally
		{
			DbUtils.close( rs, stmt );
		}
		return dataArray;
	}
	
	/**
	 * Column order: DIALOG_ID, CODE, eight flags, DIALOGTYPE, REPORTTYPE, cluster,
	 * DEFINEUSERINSTRUCTIONS, FLEXFIELDS, then SYSTEMUSER_ID and TIMESTAMP as columns 16 and 17.
	 * configureLicensedDialogFromResultSet reads it in exactly this sequence.
	 */
	private String getCollectionSqlStatement()
	{
		return "select D.DIALOG_ID,\n" + "       D.CODE,\n" + "       D.ACTIVE,\n" + "       D.GRIDONLY,\n"
				+ "       D.DIALOGONLY,\n" + "       D.GARMENTSCAN,\n" + "       D.ORPACKSCAN,\n"
				+ "       D.CONTAINERSCAN,\n" + "       D.CONFPRINTPREVIEW,\n"
				+ "       D.RESIDENTIALITEMSCAN,\n" + "       D.DIALOGTYPE,\n" + "       D.REPORTTYPE,\n"
				+ "       D.REPORTSERVERCLUSTER_ID,\n" + "       D.DEFINEUSERINSTRUCTIONS,\n"
				+ "       D.FLEXFIELDS,\n" + "       D.SYSTEMUSER_ID,\n" + "       D.TIMESTAMP\n"
				+ "  from DIALOGS D" + "\n";
	}
	
	/**
	 * Returns true on the first license entry that matches, and copies that entry's demo flag,
	 * demo end date and single-task flag onto the dialog. Because && binds tighter than ||, a
	 * match is either an equal code, or a type-5 dialog coded Issue against any licensed code
	 * starting with Issue. With no match the incoming flag is returned unchanged.
	 */
	private boolean configureLicensedOnlyDialog( List<Dialogs> licensedDialogs, Dialogs dialog,
			boolean bIsLicensed )
	{
		Iterator<Dialogs> it = licensedDialogs.iterator();
		while ( it.hasNext() )
		{
			Dialogs licensedDialog = it.next();
			if ( licensedDialog.getCode().equals( dialog.getCode() )
					|| dialog.getDialogType() == 5
					&& "Issue".equals( dialog.getCode() )
					&& licensedDialog.getCode().startsWith( "Issue" ) )
			{
				bIsLicensed = true;
				
				dialog.setDemo( licensedDialog.isDemo() );
				
				dialog.setDemoEndDate( licensedDialog.getDemoEndDate() );
				dialog.setSingleTask( licensedDialog.isSingleTask() );
				break;
			}
		}
		
		return bIsLicensed;
	}
	
	/**
	 * Reads columns from idx (3) through 17, then appends the dialog to dataArray. A NULL cluster
	 * id or a NULL system user leaves that property unset, not set to 0.
	 */
	private void configureLicensedDialogFromResultSet( List<Dialogs> dataArray, ResultSet rs,
			int idx, Dialogs dialog ) throws SQLException
	{
		dialog.setActive( "Y".equals( rs.getString( idx++ ) ) );
		dialog.setGridOnly( "Y".equals( rs.getString( idx++ ) ) );
		dialog.setDialogOnly( "Y".equals( rs.getString( idx++ ) ) );
		dialog.setGarmentScan( "Y".equals( rs.getString( idx++ ) ) );
		dialog.setOrPackScan( "Y".equals( rs.getString( idx++ ) ) );
		dialog.setContainerScan( "Y".equals( rs.getString( idx++ ) ) );
		dialog.setConfPrintPreview( "Y".equals( rs.getString( idx++ ) ) );
		dialog.setResidentialItemScan( "Y".equals( rs.getString( idx++ ) ) );
		dialog.setDialogType( rs.getInt( idx++ ) );
		dialog.setReportType( rs.getInt( idx++ ) );
		// getLong returns 0 for SQL NULL, so wasNull is the only way to tell a missing cluster
		// from id 0.
		long id = rs.getLong( idx++ );
		if ( !rs.wasNull() )
			dialog.setReportServerCluster( new ReportServerCluster( id ) );
		dialog.setDefineUserInstructions( rs.getInt( idx++ ) );
		dialog.setFlexFields( "Y".equals( rs.getString( idx++ ) ) );
		id = rs.getLong( idx++ );
		if ( !rs.wasNull() )
			dialog.setSystemUserID( id );
		// TIMESTAMP is the last column, so idx is not advanced.
		dialog.setTimestamp( rs.getTimestamp( idx ) );
		
		dataArray.add( dialog );
	}
	
	/**
	 * Fills each map value with that dialog's DescriptionObjects and leaves a key's value null
	 * when it has no rows. An empty map returns at once, so no condition with zero entries is ever
	 * built.
	 */
	private void loadDescriptionsForMultipleDialogs( Map<Long, List<DescriptionObject>> hashMap ) throws ServerArchipelException
	{
		if ( hashMap.isEmpty() )
		{
			return;
		}
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try
		{
			// The binding loop below sets exactly hashMap.size() parameters, starting at 1, to
			// match the condition built for that many ids.
			String sqlStatement = "select DIALOG_ID, LICENSE_LANGUAGE_ID, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP from DIALOGS_DESC where "
					+ prepareConditionsForSqlInSplitted( "DIALOG_ID", hashMap.size() );
			stmt = con.prepareStatement( sqlStatement );
			int index = 1;
			// The map's iteration order does not matter, since each id is only a member of the
			// condition.
			for ( Map.Entry<Long, List<DescriptionObject>> dlg : hashMap.entrySet() )
			{
				stmt.setLong( index++, dlg.getKey() );
			}
			
			rs = stmt.executeQuery();
			
			while ( rs.next() )
			{
				// The first row of a dialog starts a fresh list. Later rows reuse the stored list,
				// so a dialog with an EN_US row and an NL row ends up with a two-element list.
				List<DescriptionObject> descrObjects = new ArrayList<DescriptionObject>();
				index = 1;
				long dlgId = rs.getLong( index++ );
				if ( hashMap.get( dlgId ) != null )
				{
					descrObjects = hashMap.get( dlgId );
				}
				
				Language language = new Language( rs.getLong( index++ ) );
				// Loads the language for every description row, which means one lookup per row.
				pdLicenseLanguage.load( language );
				
				DescriptionObject descriptionObject = new DescriptionObject();
				descriptionObject.setLanguage( language );
				descriptionObject.setDescription( rs.getString( index++ ) );
				// A NULL SYSTEMUSER_ID arrives here as 0.
				descriptionObject.setSystemUserID( rs.getLong( index++ ) );
				descriptionObject.setTimestamp( rs.getTimestamp( index ) );
				
				descrObjects.add( descriptionObject );
				hashMap.put( dlgId, descrObjects );
			}
		}
		catch ( Exception e )
		{
			ExceptionHandlerServer.handle( e );
		}
		finally
		{
			DbUtils.close( rs, stmt );
		}
	}
	
	/**
	 * Expects a statement prepared from LOAD. After binding the id, idx is 2, so reading starts at
	 * CODE (column 2) and skips DIALOG_ID. The statement is owned by the caller, so only the
	 * result set is closed here.
	 */
	@Override
	public void loadInfo( PreparedStatement stmt, Dialogs obj ) throws Exception
	{
		Dialogs dialog = obj;
		int idx = 1;

		stmt.setLong( idx++, dialog.getID() );
		
		ResultSet rs = null;
		try
		{
			rs = stmt.executeQuery();
			
			// An unknown id raises NO_DATA_FOUND instead of leaving the dialog half filled.
			if ( !rs.next() )
			{
				throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
			}
			
			dialog.setCode( rs.getString( idx++ ) );
			dialog.setActive( "Y".equals( rs.getString( idx++ ) ) );
			dialog.setGridOnly( "Y".equals( rs.getString( idx++ ) ) );
			dialog.setDialogOnly( "Y".equals( rs.getString( idx++ ) ) );
			dialog.setGarmentScan( "Y".equals( rs.getString( idx++ ) ) );
			dialog.setOrPackScan( "Y".equals( rs.getString( idx++ ) ) );
			dialog.setContainerScan( "Y".equals( rs.getString( idx++ ) ) );
			dialog.setConfPrintPreview( "Y".equals( rs.getString( idx++ ) ) );
			dialog.setResidentialItemScan( "Y".equals( rs.getString( idx++ ) ) );
			// SYSTEMUSER_ID and TIMESTAMP are read here, in LOAD's order, before the type columns.
			dialog.setSystemUserID( rs.getLong( idx++ ) );
			dialog.setTimestamp( rs.getTimestamp( idx++ ) );
			dialog.setDialogType( rs.getInt( idx++ ) );
			dialog.setReportType( rs.getInt( idx++ ) );
			
			long id = rs.getLong( idx++ );
			if ( rs.wasNull() )
			{
				dialog.setReportServerCluster( null );
			}
			else
			{
				dialog.setReportServerCluster( new ReportServerCluster( id ) );
			}
			
			dialog.setDefineUserInstructions( rs.getInt( idx++ ) );
			dialog.setFlexFields( "Y".equals( rs.getString( idx++ ) ) );
			
			ArrayList<DescriptionObject> dialogDescriptions;
			
			// The cast assumes the helper returns an ArrayList.
			dialogDescriptions = ( ArrayList<DescriptionObject> ) pdDescriptionObject.loadDescList( dialog.getID() );
			
			dialog.setAllDescriptions( dialogDescriptions );
			
			for ( DescriptionObject descriptionObject : dialogDescriptions )
			{
				// Each language's text is the first entry of its description list, or "" when that
				// list is null or empty.
				dialog.setDescription( descriptionObject.getLanguage().getCode(),
										( descriptionObject.getDescriptionList() != null
												&& !descriptionObject.getDescriptionList().isEmpty() )
														? descriptionObject.getDescriptionList().get( 0 )
														: "" );
			}
		}
		finally
		{
			DbUtils.close( rs );
		}
	}
	
	/**
	 * Takes the next id from getTableNextID for DIALOGS and assigns it to the dialog before the
	 * insert runs. If the insert fails, the object keeps that id anyway. This method writes no
	 * DIALOGS_DESC rows.
	 */
	@Override
	public long create( PreparedStatement stmt, Dialogs obj, long sysUserID ) throws Exception
	{
		Dialogs dialog = obj;
		long id = 0;
		
		id = getTableNextID( "DIALOGS" );
		int idx = 1;
		
		stmt.setLong( idx++, id );
		obj.setID( id );
		stmt.setString( idx++, dialog.getCode() );
		stmt.setString( idx++, dialog.isActive() ? "Y" : "N" );
		stmt.setString( idx++, dialog.isGridOnly() ? "Y" : "N" );
		stmt.setString( idx++, dialog.isDialogOnly() ? "Y" : "N" );
		stmt.setString( idx++, dialog.isGarmentScan() ? "Y" : "N" );
		stmt.setString( idx++, dialog.isOrPackScan() ? "Y" : "N" );
		stmt.setString( idx++, dialog.isContainerScan() ? "Y" : "N" );
		stmt.setString( idx++, dialog.isConfPrintPreview() ? "Y" : "N" );
		stmt.setString( idx++, dialog.isResidentialItemScan() ? "Y" : "N" );
		stmt.setLong( idx++, sysUserID );
		stmt.setTimestamp( idx++, new Timestamp( System.currentTimeMillis() ) );
		stmt.setInt( idx++, dialog.getDialogType() );
		stmt.setInt( idx++, dialog.getReportType() );
		if ( dialog.getReportServerCluster() == null )
		{
			stmt.setNull( idx++, Types.NUMERIC );
		}
		else
		{
			stmt.setLong( idx++, dialog.getReportServerCluster().getID() );
		}
		stmt.setInt( idx++, dialog.getDefineUserInstructions() );
		// FLEXFIELDS is parameter 17, the last, so idx is not advanced.
		stmt.setString( idx, dialog.isFlexFields() ? "Y" : "N" );
		
		stmt.execute();
		
		return id;
	}
	
	/**
	 * Marks inactive every dialog whose id is not in idList. A null or empty list selects, and so
	 * deactivates, every dialog. The ids are written into the SQL text, so [3, 8] yields "not
	 * DIALOG_ID in ( 3, 8 )". Each dialog is loaded and stored again one at a time, so store's Y/N
	 * encoding, fresh timestamp and DeliveryNote logging all apply.
	 */
	@Override
	public void setDialogsToInactive( ArrayList<Long> idList ) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try
		{
			StringBuilder sqlStatement = null;
			
			if ( idList != null && !idList.isEmpty() )
			{
				sqlStatement = new StringBuilder( "select DIALOG_ID from DIALOGS where not DIALOG_ID in ( " );
				boolean first = true;
				
				Iterator<Long> it = idList.iterator();
				while ( it.hasNext() )
				{
					Long l = it.next();
					if ( first )
					{
						first = false;
						sqlStatement.append( l.toString() );
					}
					else
					{
						sqlStatement.append( ", " ).append( l.toString() );
					}
				}
				sqlStatement.append( " )" );
				
				// The generated statement is written to the log for every non-empty list.
				ExceptionHandlerServer.handleWithLogOnly( new Exception( "PDDialogs.setDialogsToInactive" ), "SQL=" + sqlStatement );
			}
			else
			{
				sqlStatement = new StringBuilder( "select DIALOG_ID from DIALOGS " );
			}
			
			stmt = con.prepareStatement( sqlStatement.toString() );
			rs = stmt.executeQuery();
			
			
			long id = 0;
			
			while ( rs.next() )
			{
				id = rs.getLong( 1 );
				Dialogs diag = new Dialogs( id );
				// The one-argument load refills the whole dialog, so the following store writes
				// back its other columns as read, with only ACTIVE changed.
				load( diag );
				diag.setActive( false );
				store( diag );
			}
		}
		catch ( Exception e )
		{
			ExceptionHandlerServer.handle( e );
		}
		finally
		{
			DbUtils.close( rs, stmt );
		}
	}
	
	/**
	 * Returns each dialog that has at least one PREDEFINEDREPORT row, once each, ordered by code.
	 * The description comes from the session language and falls back to the EN_US text through
	 * NVL.
	 */
	@Override
	public ArrayList<Dialogs> getAllDialogsPredefinedReport() throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		ArrayList<Dialogs> al = new ArrayList<Dialogs>();
		
		try
		{
			String sqlStatement = "select distinct D.DIALOG_ID,\n"
					+ "                D.CODE,\n"
					+ "                NVL((select DD.DESCRIPTION\n"
					+ "                      from DIALOGS_DESC DD\n"
					+ "                      join LICENSE_LANGUAGES LL\n"
					+ "                        on DD.LICENSE_LANGUAGE_ID = LL.LICENSE_LANGUAGE_ID\n"
					+ "                      join LANGUAGES L\n"
					+ "                        on LL.CODE = L.CODE\n"
					+ "                     where DD.DIALOG_ID = D.DIALOG_ID\n"
					+ "                       and L.LANGUAGE_ID = ?),\n"
					+ "                    (select DD.DESCRIPTION\n"
					+ "                       from DIALOGS_DESC DD\n"
					+ "                       join LICENSE_LANGUAGES LL\n"
					+ "                         on DD.LICENSE_LANGUAGE_ID = LL.LICENSE_LANGUAGE_ID\n"
					+ "                       join LANGUAGES L\n"
					+ "                         on LL.CODE = L.CODE\n"
					+ "                      where DD.DIALOG_ID = D.DIALOG_ID\n"
					+ "                        and L.CODE = ?)),\n"
					+ "                D.DIALOGTYPE,\n"
					+ "                D.REPORTTYPE,\n"
					+ "                D.ACTIVE,\n"
					+ "                D.ORPACKSCAN,\n"
					+ "                D.CONFPRINTPREVIEW,\n"
					+ "                D.DEFINEUSERINSTRUCTIONS\n"
					+ "  from DIALOGS D, PREDEFINEDREPORT PDR\n"
					+ " where D.DIALOG_ID = PDR.DIALOG_ID\n" + " order by D.CODE";
			
			stmt = con.prepareStatement( sqlStatement );
			
			// Parameter 1 is the session language's LANGUAGE_ID for the first subquery. Parameter
			// 2 is the fallback code EN_US.
			stmt.setLong( 1, getSession().getCurrentLanguage().getID() );
			stmt.setString( 2, "EN_US" );
			rs = stmt.executeQuery();
			
			while ( rs.next() )
			{
				int index = 1;
				Dialogs dialog = new Dialogs();
				dialog.setID( rs.getLong( index++ ) );
				dialog.setCode( rs.getString( index++ ) );
				String desc = rs.getString( index++ );
				
				// A null or empty text leaves the dialog without descriptions. Otherwise the text
				// is tagged with the session language, even when it came from the EN_US fallback.
				if ( desc != null && !"".equals( desc ) )
				{
					dialog.addDescription( new DescriptionObject( ' ', getSession().getCurrentLanguage(), desc ) );
				}
				dialog.setDialogType( rs.getInt( index++ ) );
				dialog.setReportType( rs.getInt( index++ ) );
				dialog.setActive( rs.getBoolean( index++ ) );
				dialog.setOrPackScan( rs.getBoolean( index++ ) );
				dialog.setConfPrintPreview( rs.getBoolean( index++ ) );
				dialog.setDefineUserInstructions( rs.getInt( index++ ) );
				al.add( dialog );
			}
		}
		catch ( Exception e )
		{
			ExceptionHandlerServer.handle( e );
		}
		finally
		{
			DbUtils.close( rs, stmt );
		}
		return al;
	}
	
	/**
	 * A dialog id of zero or less returns an empty list without querying. The report named
	 * OptimizedLoadPackingDoc is left out whenever the server lacks the LOADOPTIMIZER module,
	 * which is checked once per call.
	 */
	@Override
	public ArrayList<PredefinedReport> getAllPredefinedReportForDialog( long dialogID ) throws ServerArchipelException
	{
		if ( dialogID <= 0 )
		{
			return new ArrayList<PredefinedReport>();
		}
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		ArrayList<PredefinedReport> al = new ArrayList<PredefinedReport>();
		
		boolean hasLoadOptimizer = AppServer.getInstance().hasModule( ABSModules.LOADOPTIMIZER );
		
		try
		{
			String sqlStatement = "select PR.PREDEFINEDREPORT_ID,\n" + "       PR.RPTFILENAME,\n"
					+ "       PR.ENDESCRIPTION,\n" + "       PR.NLDESCRIPTION,\n" + "       PR.GEDESCRIPTION,\n"
					+ "       D.CODE\n" + "  from PREDEFINEDREPORT PR, DIALOGS D\n"
					+ " where PR.DIALOG_ID = D.DIALOG_ID\n" + "   and PR.DIALOG_ID = ?\n"
					+ " order by PR.RPTFILENAME";
			
			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong( 1, dialogID );
			rs = stmt.executeQuery();
			
			while ( rs.next() )
			{
				PredefinedReport reportSettings = new PredefinedReport();
				int index = 1;
				reportSettings.setID( rs.getLong( index++ ) );
				reportSettings.setRptFileName( rs.getString( index++ ) );
				reportSettings.setEnDescription( rs.getString( index++ ) );
				reportSettings.setNlDescription( rs.getString( index++ ) );
				reportSettings.setGeDescription( rs.getString( index++ ) );
				// Each report gets its own Dialogs carrying the requested id and the code from the
				// join.
				reportSettings.setDialogs( new Dialogs( dialogID ) );
				reportSettings.getDialogs().setCode( rs.getString( index ) );
				
				if ( !hasLoadOptimizer && "OptimizedLoadPackingDoc".equals( reportSettings.getRptFileName() ) )
				{
					continue;
				}
				
				al.add( reportSettings );
			}
		}
		catch ( Exception e )
		{
			ExceptionHandlerServer.handle( e );
		}
		finally
		{
			DbUtils.close( rs, stmt );
		}
		return al;
	}
	
	/**
	 * Translates a property name into the column text to use for it. Matching is case-sensitive:
	 * "code" gives the alias-qualified D.CODE used by the collection query, "reporttype" and
	 * "REPORTTYPE" both give REPORTTYPE, and any other name, such as "Code", throws
	 * IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty( String property )
	{
		if ( "active".equals( property ) )
		{
			return "active";
		}
		if ( "code".equals( property ) )
		{
			return "D.CODE";
		}
		if ( "confprintpreview".equals( property ) )
		{
			return "CONFPRINTPREVIEW";
		}
		if ( "DIALOGTYPE".equals( property ) )
		{
			return "DIALOGTYPE";
		}
		if ( "reporttype".equals( property ) || "REPORTTYPE".equals( property ) )
		{
			return "REPORTTYPE";
		}
		if ( "REPORTSERVERCLUSTER_ID".equals( property ) )
		{
			return "REPORTSERVERCLUSTER_ID";
		}
		if ( "DEFINEUSERINSTRUCTIONS".equals( property ) )
		{
			return "DEFINEUSERINSTRUCTIONS";
		}
		if ( "FLEXFIELDS".equals( property ) )
		{
			return "FLEXFIELDS";
		}
		else
		{
			throw new IllegalArgumentException( "Wrong property : " + property );
		}
	}
	
	/**
	 * Returns the language code of the current business unit's plant. EN_US is returned when the
	 * session or business unit is missing, the unit id is zero or less, no row matches, the code
	 * is null or empty, or the exception handler returns after an error.
	 */
	@Override
	public String getLanguageCodeForCurrentBusinessUnit() throws ServerArchipelException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		if ( getSession() != null && getSession().getCurrentBusinessUnit() != null
				&& getSession().getCurrentBusinessUnit().getID() > 0 )
		{
			try
			{
				Connection con = Transaction.getConnection();
				String sqlStatement = "select L.CODE\n"
						+ "  from BUSINESSUNIT BU, PLANT P, LANGUAGES L\n" + " where BU.BUSINESSUNIT_ID = ?\n"
						+ "   and BU.PLANT_ID = P.PLANT_ID\n" + "   and P.LANGUAGE_ID = L.LANGUAGE_ID";
				stmt = con.prepareStatement( sqlStatement );
				stmt.setLong( 1, getSession().getCurrentBusinessUnit().getID() );
				rs = stmt.executeQuery();
				if ( !rs.next() )
				{
					return "EN_US";
				}
				String languageCode = rs.getString( 1 );
				
				if ( languageCode == null || languageCode.isEmpty() )
				{
					return "EN_US";
				}
				
				return languageCode;
			}
			catch ( Exception e )
			{
				ExceptionHandlerServer.handle( e );
			}
			finally
			{
				DbUtils.close( rs, stmt );
			}
		}
		
		return "EN_US";
	}
	
	/**
	 * Lists the dialogs reachable through the current user's menus. Parameter 1 is the system user
	 * profile id, so the criteria's bind variables start at index 2. Each description uses the
	 * business unit's language first, then EN_US, and is null when neither exists.
	 */
	@Override
	public ArrayList<Dialogs> getDialogsForComboBox( SelectionCriteria sc ) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		ArrayList<Dialogs> al = new ArrayList<Dialogs>();
		
		// Runs its own query before this statement is prepared.
		String languageCode = getLanguageCodeForCurrentBusinessUnit();
		
		try
		{
			String sqlWhere = getSQLWhere( sc );
			String sqlStatement = getDialogsForComboBoxSqlStatement( sc, sqlWhere );
			
			int index = 1;
			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong( index++, getSession().getSysUserProfile().getID() );
			
			if ( sqlWhere != null )
			{
				doBindVariables( index, stmt, sc );
			}
			
			rs = stmt.executeQuery();
			
			while ( rs.next() )
			{
				Dialogs dlg = new Dialogs();
				index = 1;
				
				dlg.setID( rs.getLong( index++ ) );
				dlg.setCode( rs.getString( index++ ) );
				
				// descriptions come as "LANGCODE/description" entries separated by ';'
				String dialogsDescriptions = rs.getString( index );
				// The aggregated column looks like "EN_US/Pack list;NL_NL/Paklijst", one
				// language-code/text pair per ';'-separated element.
				String dialogDescriptionsForLanguage[] = dialogsDescriptions.split( ";" );
				
				String descrL = this.getDialogDescriptionForLanguage( languageCode, dialogDescriptionsForLanguage );
				
				// EN_US is tried only when the business-unit language has no entry.
				if ( descrL == null )
				{
					descrL = this.getDialogDescriptionForLanguage( "EN_US", dialogDescriptionsForLanguage );
				}
				dlg.setDescription( descrL );
				
				al.add( dlg );
			}
		}
		catch ( Exception e )
		{
			ExceptionHandlerServer.handle( e );
		}
		finally
		{
			DbUtils.close( rs, stmt );
		}
		
		return al;
	}
	
	/**
	 * Splits each element at its first '/' and compares the prefix with languageCode exactly.
	 * Given "EN_US/Pack list" and EN_US it returns "Pack list". It returns null when no prefix
	 * matches.
	 */
	private String getDialogDescriptionForLanguage( String languageCode, String dialogDescriptionsForLanguage[] )
	{
		for ( String element : dialogDescriptionsForLanguage )
		{
			int indexOfSeparator = element.indexOf( '/' );
			if ( languageCode.equals( element.substring( 0, indexOfSeparator ) ) )
			{
				return element.substring( indexOfSeparator + 1 );
			}
		}
		
		return null;
	}
	
	/**
	 * Joins the user's group to its menus, menu groups and menu items, and drops items whose menu
	 * group or access right is marked VISIBLE = 'N' for that group. LISTAGG gathers each dialog's
	 * language/description pairs ordered by language code, and the criteria clause is appended
	 * with "and" before the grouping.
	 */
	private String getDialogsForComboBoxSqlStatement( SelectionCriteria sc, String sqlWhere )
	{
		return "select distinct D.DIALOG_ID,\n" + "                D.CODE,\n"
				+ "                (select LISTAGG(TEMP.CODE || '/' || TEMP.DESCRIPTION, ';') WITHIN group(order by TEMP.CODE)\n"
				+ "                   from (select distinct LL.CODE, DD.DESCRIPTION\n"
				+ "                           from LICENSE_LANGUAGES LL, DIALOGS_DESC DD\n"
				+ "                          where DD.DIALOG_ID = D.DIALOG_ID\n"
				+ "                            and DD.LICENSE_LANGUAGE_ID =\n"
				+ "                                LL.LICENSE_LANGUAGE_ID) TEMP)\n" + "  from DIALOGS                   D,\n"
				+ "       USERGROUP                 UG,\n" + "       SYSTEMUSER                SU,\n"
				+ "       MENUSPERUSERGROUP         MPUG,\n" + "       MENU                      M,\n"
				+ "       MENUGROUP                 MG,\n" + "       MENUITEM                  MI,\n"
				+ "       BUSINESSUNITSPERUSERGROUP BUPUG,\n" + "       BUSINESSUNIT              BU\n"
				+ " where not exists (select 1\n" + "          from MENUGROUPSPERUSERGROUP MSG\n"
				+ "         where MSG.USERGROUP_ID = MPUG.USERGROUP_ID\n"
				+ "           and MSG.MENUGROUP_ID = MG.MENUGROUP_ID\n"
				+ "           and MSG.VISIBLE = 'N')\n" + "   and not exists\n"
				+ " (select 1\n" + "          from ACCESSRIGHTSPERUSERGROUP ARUG\n"
				+ "         where ARUG.USERGROUP_ID = MPUG.USERGROUP_ID\n"
				+ "           and ARUG.MENUITEM_ID = MI.MENUITEM_ID\n" + "           and ARUG.VISIBLE = 'N')\n"
				+ "   and SU.USERGROUP_ID = UG.USERGROUP_ID\n" + "   and SU.SYSTEMUSER_ID = ?\n"
				+ "   and MPUG.USERGROUP_ID = UG.USERGROUP_ID\n" + "   and MPUG.MENU_ID = M.MENU_ID\n"
				+ "   and MG.MENU_ID = M.MENU_ID\n" + "   and MI.MENUGROUP_ID = MG.MENUGROUP_ID\n"
				+ "   and D.DIALOG_ID = MI.DIALOG_ID\n" + "   and BUPUG.USERGROUP_ID = UG.USERGROUP_ID\n"
				+ "   and BUPUG.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID\n" + getConditionFromSelectionCriteria( sc )
				+ ( sqlWhere != null ? " and " + sqlWhere : "" ) + " group by D.DIALOG_ID, D.CODE";
	}
	
	/**
	 * With no criteria, only dialogs with an ABSLOGPROCESSJOB row for the plant of one of the
	 * group's business units are kept. With criteria this adds nothing.
	 */
	private String getConditionFromSelectionCriteria( SelectionCriteria sc )
	{
		return sc == null ? "and exists (select 1\n"
				+ "          from ABSLOGPROCESSJOB ALPJ\n" + "         where ALPJ.DIALOG_ID = D.DIALOG_ID\n"
				+ "           and BU.PLANT_ID = ALPJ.PLANT_ID)" : "";
	}
	
	/**
	 * Returns the active dialogs of one type. Each description is fetched with a separate
	 * getDialogDescription query in the session language, with EN_US as fallback, so the cost is
	 * one extra query per row.
	 */
	@Override
	public ArrayList<Dialogs> getWebDialogsForComboBox( int type ) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		ArrayList<Dialogs> al = new ArrayList<Dialogs>();
		
		try
		{
			String sqlStatement = "select D.DIALOG_ID, D.CODE\n" + "  from DIALOGS D\n"
					+ " where D.DIALOGTYPE = ?\n" + "   and D.ACTIVE = 'Y'";
			
			stmt = con.prepareStatement( sqlStatement );
			stmt.setInt( 1, type );
			rs = stmt.executeQuery();
			
			while ( rs.next() )
			{
				Dialogs dlg = new Dialogs();
				int index = 1;
				
				dlg.setID( rs.getLong( index++ ) );
				dlg.setCode( rs.getString( index ) );
				dlg.setDialogType( type );
				dlg.setDescription( getDialogDescription( Transaction.getConnection(),
															getSession().getCurrentLanguage().getCode(), dlg.getID() ) );
				al.add( dlg );
			}
		}
		catch ( Exception e )
		{
			ExceptionHandlerServer.handle( e );
		}
		finally
		{
			DbUtils.close( rs, stmt );
		}
		
		return al;
	}
	
	/**
	 * Lists active web menu dialogs that belong to active web menu groups. Both bind parameters
	 * are the session language id: one for the web dialog text, one for the group text. Column 4
	 * holds the dialog's EN_US description.
	 */
	@Override
	public ArrayList<WebMenuDialog> getAllWebDialogsForComboBox() throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		ArrayList<WebMenuDialog> al = new ArrayList<WebMenuDialog>();
		
		try
		{
			String sqlStatement = "select WMD.WEBMENUDIALOG_ID,\n" + "       D.DIALOGTYPE,\n"
					+ "       (select WMDD.DESCRIPTION\n" + "          from WEBMENUDIALOG_DESC WMDD\n"
					+ "         where WMDD.WEBMENUDIALOG_ID = WMD.WEBMENUDIALOG_ID\n"
					+ "           and WMDD.LANGUAGE_ID = ?),\n" + "       (select DD.DESCRIPTION\n"
					+ "          from DIALOGS_DESC DD\n" + "          join LICENSE_LANGUAGES LL\n"
					+ "            on DD.LICENSE_LANGUAGE_ID = LL.LICENSE_LANGUAGE_ID\n"
					+ "         where DD.DIALOG_ID = D.DIALOG_ID\n" + "           and LL.CODE = 'EN_US'),\n"
					+ "       (select WMGD.DESCRIPTION\n" + "          from WEBMENUGROUP_DESC WMGD\n"
					+ "         where WMGD.WEBMENUGROUP_ID = WMG.WEBMENUGROUP_ID\n"
					+ "           and WMGD.LANGUAGE_ID = ?)\n" + "  from WEBMENUDIALOG WMD\n"
					+ "  join DIALOGS D\n" + "    on D.DIALOG_ID = WMD.DIALOG_ID, WEBMENUGROUP WMG\n"
					+ " where WMD.WEBMENUGROUP_ID = WMG.WEBMENUGROUP_ID\n" + "   and WMG.ACTIVE = 'Y'\n"
					+ "   and WMD.ACTIVE = 'Y'";
			
			stmt = con.prepareStatement( sqlStatement );
			
			int index = 1;
			stmt.setLong( index++, getSession().getCurrentLanguage().getID() );
			stmt.setLong( index, getSession().getCurrentLanguage().getID() );
			rs = stmt.executeQuery();
			
			while ( rs.next() )
			{
				WebMenuDialog webMenuDialog = new WebMenuDialog();
				index = 1;
				
				webMenuDialog.setID( rs.getLong( index++ ) );
				webMenuDialog.setDialog( new Dialogs() );
				webMenuDialog.getDialog().setDialogType( rs.getInt( index++ ) );
				
				String description = rs.getString( index++ );
				// When the web dialog has no text in the session language, the dialog's EN_US
				// description is used instead.
				if ( rs.wasNull() )
				{
					webMenuDialog.getDialog().setDescription( rs.getString( index++ ) );
				}
				else
				{
					webMenuDialog.getDialog().setDescription( description );
				}
				
				description = rs.getString( index );
				if ( !rs.wasNull() )
				{
					webMenuDialog.getDialog()
							.setDescription( webMenuDialog.getDialog().getDescription() + " (" + description + ")" );
				}
				
				al.add( webMenuDialog );
			}
		}
		catch ( Exception e )
		{
			ExceptionHandlerServer.handle( e );
		}
		finally
		{
			DbUtils.close( rs, stmt );
		}
		
		return al;
	}
	
	/**
	 * Runs on the caller's connection and closes only its own statement and cursor. It returns the
	 * requested language's text or else the EN_US text. It returns "" for an unknown dialog id,
	 * and null when the dialog has neither text.
	 */
	@Override
	public String getDialogDescription( Connection con, String languageCode, long dialogID ) throws ServerArchipelException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try
		{
			String sqlStatement = "select NVL((select DD.DESCRIPTION\n" + "             from DIALOGS_DESC DD\n"
					+ "             join LICENSE_LANGUAGES L\n"
					+ "               on DD.LICENSE_LANGUAGE_ID = L.LICENSE_LANGUAGE_ID\n"
					+ "            where DD.DIALOG_ID = D.DIALOG_ID\n" + "              and L.CODE = ?),\n"
					+ "           (select DD.DESCRIPTION\n" + "              from DIALOGS_DESC DD\n"
					+ "              join LICENSE_LANGUAGES L\n"
					+ "                on DD.LICENSE_LANGUAGE_ID = L.LICENSE_LANGUAGE_ID\n"
					+ "             where DD.DIALOG_ID = D.DIALOG_ID\n"
					+ "               and L.CODE = ?)) DESCRIPTION\n" + "  from DIALOGS D\n"
					+ " where D.DIALOG_ID = ?";
			
			stmt = con.prepareStatement( sqlStatement );
			
			int index = 1;
			stmt.setString( index++, languageCode );
			stmt.setString( index++, "EN_US" );
			stmt.setLong( index, dialogID );
			rs = stmt.executeQuery();
			
			if ( !rs.next() )
			{
				return "";
			}
			return rs.getString( 1 );
		}
		catch ( Exception e )
		{
			ExceptionHandlerServer.handle( e );
		}
		finally
		{
			DbUtils.close( rs, stmt );
		}
		
		return "";
	}
	
    /**
     * A SQLException from the helper is only logged. The dialog's descriptions are then set to
     * null.
     */
    @Override
    public void loadDetails(Dialogs obj) throws ServerArchipelException 
    {
        Dialogs dialog = obj;
        
        //load Descriptions
        ArrayList<DescriptionObject> descriptions = null;
        try {
            descriptions = pdDescriptionObject.loadDescriptions(dialog.getID());
        } catch (java.sql.SQLException s) {
            ExceptionHandlerServer.handleWithLogOnly( s, s.getMessage() );
        }

        dialog.setAllDescriptions(descriptions);
    }

	/**
	 * Returns null when no dialog has this code. A match carries only the id, the flex-field flag
	 * and the code.
	 */
	@Override
	public Dialogs getDialogForCode( String code ) throws ServerArchipelException
	{
	    PreparedStatement stmt = null;
        ResultSet rs = null;
        
        Dialogs dialog = null;
        
        try
        {
            Connection con = Transaction.getConnection();
            String sqlStatement = "select D.DIALOG_ID, D.FLEXFIELDS from DIALOGS D where D.CODE = ?";
            
            stmt = con.prepareStatement( sqlStatement );
            stmt.setString( 1, code );
            rs = stmt.executeQuery();
            
            if ( rs.next() )
            {
                dialog = new Dialogs( rs.getLong( 1 ) );
                dialog.setFlexFields("Y".equals( rs.getString( 2 ) ) );
                dialog.setCode( code );
            }
            
        }
        catch ( Exception e )
        {
            ExceptionHandlerServer.handle( e );
        }
        finally
        {
            DbUtils.close( rs, stmt );
        }
        
        return dialog;
	}
	
    /**
     * Returns "" for an unknown id, or when the error handler returns.
     */
    @Override
    public String getDialogCode(long dialogID) throws ServerArchipelException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String code = "";
        
        try
        {
            Connection con = Transaction.getConnection();
            String sqlStatement = "select D.CODE from DIALOGS D where D.DIALOG_ID = ? ";
            
            stmt = con.prepareStatement( sqlStatement );
            stmt.setLong( 1, dialogID );
            rs = stmt.executeQuery();
            
            if ( rs.next() )
            {
                code = rs.getString( 1 );
            }
        }
        catch ( Exception e )
        {
            ExceptionHandlerServer.handle( e );
        }
        finally
        {
            DbUtils.close( rs, stmt );
        }
        return code;
    }

	/**
	 * Copies the demo flag, demo end date and single-task flag from the first license entry of the
	 * current plant that matches. The match rule is the same as in configureLicensedOnlyDialog.
	 * With no match the dialog is left unchanged.
	 */
	@Override
	public void loadInfoFromLicense( Dialogs dialog ) 
	{
		List<Dialogs> licensedDialogs = ServerMgr.getInstance().getDialogsPerPlant( getSession().getCurrentBusinessUnit().getPlant().getID() );
		
		for ( Dialogs dialogFromLicense : licensedDialogs )
		{
		    if ( dialogFromLicense.getCode().equals( dialog.getCode() ) || 
		            ( dialog.getDialogType() == 5 && "Issue".equals( dialog.getCode() ) 
		                    && dialogFromLicense.getCode().startsWith( "Issue" ) ) )
		    {
		        dialog.setDemo( dialogFromLicense.isDemo() );
		        dialog.setDemoEndDate( dialogFromLicense.getDemoEndDate() );
		        dialog.setSingleTask( dialogFromLicense.isSingleTask() );
                break;
		    }
		}
	}
	
    /**
     * Returns the id and code of every dialog, in no defined order.
     */
    @Override
    public List<Dialogs> getAllDialogsMinimalInfo() throws ServerArchipelException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<Dialogs> dbDialogs = new ArrayList<>();
        
        try
        {
            Connection con = Transaction.getConnection();
            String sqlStatement = "select D.DIALOG_ID, D.CODE from DIALOGS D ";
            
            stmt = con.prepareStatement( sqlStatement );
            rs = stmt.executeQuery();
            
            while ( rs.next() )
            {
                Dialogs dialog = new Dialogs( rs.getLong( 1 ) );
                dialog.setCode( rs.getString( 2 ) );
                
                dbDialogs.add( dialog );
            }
        }
        catch ( Exception e )
        {
            ExceptionHandlerServer.handle( e );
        }
        finally
        {
            DbUtils.close( rs, stmt );
        }
        
        return dbDialogs;
    }
	
	/**
	 * For each language-code to text entry it first tries an update, and inserts only when no row
	 * changed. getDialogsDescriptions must only hold codes present in licenseLanguagesIDs.
	 * Otherwise unboxing the null id throws, and the catch passes the error to handle.
	 */
	@Override
    public void synchronizeDialogDescriptions(Dialogs dialogs, Map<String, Long> licenseLanguagesIDs) throws ServerArchipelException
    {
	    PreparedStatement stmtInsert = null;
	    PreparedStatement stmtUpdate = null;
	    
        String sqlStatementInsert = 
                "insert into DIALOGS_DESC\n" + 
                "  (DIALOG_ID, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP, LICENSE_LANGUAGE_ID)\n" + 
                "values\n" + 
                "  (?, ?, ?, ?, ?)";
                
        String sqlStatementUpdate =
                "update DIALOGS_DESC DD\n" + 
                "   set DD.DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?\n" + 
                " where DD.DIALOG_ID = ?\n" + 
                "   and DD.SYSTEMUSER_ID = ?\n" + 
                "   and DD.LICENSE_LANGUAGE_ID = ?";
        
        try
        { 
            Connection con = Transaction.getConnection();

            stmtInsert = con.prepareStatement( sqlStatementInsert );
            stmtUpdate = con.prepareStatement( sqlStatementUpdate );
            
            for ( Map.Entry<String, String> dialogDescriptionEntry : dialogs.getDialogsDescriptions().entrySet() )
            {
                int recordsChanged = updateDialogDescription(dialogs, licenseLanguagesIDs, stmtUpdate, dialogDescriptionEntry);
                
                // Zero rows means either no row exists for this language, or the row has a nonzero
                // SYSTEMUSER_ID. In the second case the insert below meets a duplicate key, and
                // that row's text stays as it is.
                if ( recordsChanged == 0 )
                {
                    insertDialogDescriptions(dialogs, licenseLanguagesIDs, stmtInsert, dialogDescriptionEntry);
                }
            }
        }
        catch ( Exception e )
        {
            ExceptionHandlerServer.handle( e );
        }
        finally
        {
            DbUtils.close( stmtInsert );
            DbUtils.close( stmtUpdate );
        }
    }

    /**
     * Inserts the text with SYSTEMUSER_ID 0 and the current time. A duplicate-key error is
     * ignored, so an existing row always survives, while any other SQL error propagates.
     */
    private void insertDialogDescriptions(Dialogs dialogs, Map<String, Long> licenseLanguagesIDs, PreparedStatement stmtInsert, 
            Map.Entry<String, String> dialogDescriptionEntry) throws SQLException
    {
        try
        {
            int index = 1;
            stmtInsert.setLong( index++, dialogs.getID() );
            stmtInsert.setString( index++, dialogDescriptionEntry.getValue() );
            stmtInsert.setLong( index++, 0 );
            stmtInsert.setTimestamp( index++, Timestamp.valueOf( LocalDateTime.now() ) );
            stmtInsert.setLong( index, licenseLanguagesIDs.get( dialogDescriptionEntry.getKey() ) );
            
            stmtInsert.executeUpdate();
        }
        catch ( SQLException sqle )
        {
            if ( sqle.getErrorCode() != ExceptionHandlerServer.DUP_VAL_ON_INDEX )
            {
                throw sqle;
            }
        }
    }

    /**
     * Overwrites only rows whose SYSTEMUSER_ID is 0 and sets it to 0 again. Rows last written by a
     * nonzero system user are never touched. Returns the update count.
     */
    private int updateDialogDescription(Dialogs dialogs, Map<String, Long> licenseLanguagesIDs, PreparedStatement stmtUpdate,
            Map.Entry<String, String> dialogDescriptionEntry) throws SQLException
    {
        int index = 1;
        stmtUpdate.setString( index++, dialogDescriptionEntry.getValue() );
        stmtUpdate.setLong( index++, 0 );
        stmtUpdate.setTimestamp( index++, Timestamp.valueOf( LocalDateTime.now() ) );
        stmtUpdate.setLong( index++, dialogs.getID() );
        stmtUpdate.setLong( index++, 0 );
        stmtUpdate.setLong( index, licenseLanguagesIDs.get( dialogDescriptionEntry.getKey() ) );
        
        return stmtUpdate.executeUpdate();
    }
}
