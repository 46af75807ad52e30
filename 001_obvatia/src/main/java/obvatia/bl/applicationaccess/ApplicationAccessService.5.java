package obvatia.bl.applicationaccess;
import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceAppendix;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceJob;
import obvatia.bl.billing.InvoiceJobBusinessUnit;
import obvatia.bl.billing.InvoiceJobGenerator;
import obvatia.bl.billing.InvoiceJobSchedule;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceJob;
import obvatia.dal.billing.IPDInvoiceJobBusinessUnit;
import obvatia.dal.billing.IPDInvoiceJobSchedule;
import obvatia.dal.billing.IPDRemitBatch;
import obvatia.dal.delivery.IPDDeliveryHistory;
import obvatia.dal.delivery.IPDWeighingTicket;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ABSSystemUtils;
import obvatia.util.SelectionCriteria;
import obvatia.util.SendReportsFromServer;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ApplicationAccessService extends GenericService {

	private IPDInvoiceJob pdInvoiceJob;
	private IPDPlantProcess pdPlantProcess;
	private IPDInvoiceJobBusinessUnit pdInvoiceJobBusinessUnit;
	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDWeighingTicket pdWeighingTicket;
	private IPDPurchaseOrderHeader pdPurchaseOrderHeader;
	private IPDInvoiceJobSchedule pdInvoiceJobSchedule;
	private IPDDeliveryHistory pdDeliveryHistory;
	private IPDRemitBatch pdRemitBatch;
	
	/**
	 * Export appendixes to pdf's and store files on disk
	 * 
	 * @param language
	 *            the language to be printed on the report
	 * @param copyNumber
	 *            appendixes of type 18 are skipped when greater than 0
	 * @return the total page count at index 0 and the list of exported files at index 1
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<?> exportInvoiceAppendixes(SendReportsFromServer sendReportsFromServer, InvoiceHeader ih, Language language,
			boolean filterOnCustomerLanguage, int copyNumber, String sysSettingWeighingUnit) {
		ArrayList<Object> returnedData = new ArrayList<Object>(2);
		int totalPages = 0;
		ArrayList<String> allPdfFiles = new ArrayList<String>();

		ArrayList<InvoiceAppendix> appendixes = null;
		InvoiceAppendix invoiceAppendix = null;
		try {
			// A failed retrieval is logged and treated as having no appendixes, so the method
			// returns 0 pages and an empty list.
			appendixes = retrieveInvoiceAppendixes(ih.getID());
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			appendixes = null;
		}
		if (appendixes != null && !appendixes.isEmpty()) {
			Iterator<InvoiceAppendix> itIa = appendixes.iterator();
			while (itIa.hasNext()) {
				invoiceAppendix = (InvoiceAppendix) itIa.next();
				// Type 18 appendixes are printed only on the original, when copyNumber is 0 or
				// less.
				if (invoiceAppendix.getInvoiceAppendixType() == 18 && copyNumber > 0) {
					continue;
				}
				try {
					String aFileName = sendReportsFromServer.exportInvoiceAppendix(ih, invoiceAppendix, language, filterOnCustomerLanguage,
							ih.getDebtor().getNumber(), sysSettingWeighingUnit, null);
					// Files with a null or blank name are not counted, and their page count is not
					// added.
					if (aFileName != null && !"".equalsIgnoreCase(aFileName.trim())) {
						// Reads the page count that the preceding export left on
						// sendReportsFromServer, so this call must follow the export.
						int aPages = sendReportsFromServer.getPageCount();
						totalPages += aPages;
						allPdfFiles.add(aFileName);
					}
				} catch (Exception e) {
					// A failed appendix is logged and skipped, and the export carries on with the
					// remaining ones.
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}
			}
		}
		// The result always has exactly two entries: the Integer page total at index 0 and the
		// file list at index 1.
		returnedData.add(0, Integer.valueOf(totalPages));
		returnedData.add(1, allPdfFiles);

		return returnedData;
	}

	/**
	 * Retrieves the appendixes to print for an invoice
	 * 
	 * @param invoiceId
	 * @return the appendixes to print
	 * @throws ServerArchipelException
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<InvoiceAppendix> retrieveInvoiceAppendixes(long invoiceId) throws ServerArchipelException {
		ArrayList<InvoiceAppendix> cachedInvoiceAppendixes = null;
		SelectionCriteria sc = new SelectionCriteria();
		// Restricts the result to appendixes whose reporttype condition uses the value 2.
		sc.addCondition("reporttype", 2, Integer.valueOf(2), 9);
		cachedInvoiceAppendixes = pdInvoiceHeader.getAppendixesToPrintForInvoiceWithSC(invoiceId, sc, true, false, false);
		return cachedInvoiceAppendixes;
	}

	/**
	 * Create invoicejob per businessunit that needs to be invoiced now
	 * 
	 * @param plantprocess
	 * @throws ServerArchipelException
	 */
	private void invoiceJob(PlantProcess plantprocess, BusinessUnit firstBU) throws ServerArchipelException {
		if (logger.isInfoEnabled()) {
			logger.info("Process InvoiceJob ");
		}
		Timestamp startTimestamp = new Timestamp(System.currentTimeMillis());
		ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceJob_Res", getSession().getLocale());

		Date startDate = new Date(System.currentTimeMillis());
		boolean isCreateInvoice = false;
		String invoiceJobLogDir = AppServer.getInstance().getStringSettingValue(plantprocess.getPlant(), "INVOICEJOBLOGDIR");
		if (logger.isInfoEnabled()) {
			logger.info("invoiceJobLogDir = " + invoiceJobLogDir);
		}
		// store in test invoicejob yes or not?
		boolean settingStoreTestInvoiceJob = AppServer.getInstance().getBooleanSettingValue(plantprocess.getPlant(),
				"STORETESTINVINVOICEJOB");
		int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(plantprocess.getPlant());
		long absLogProcessJobID = -1;
		// A log job id is used only when the log destination setting is 0 or greater and not 1.
		// Otherwise it stays -1.
		if (settingLogDestination > -1 && settingLogDestination != 1) {
			// get logProcessJob if exist
			AbsLogProcessJob absLogProcessJob = plantprocess.getAbsLogProcessJob();
			if (absLogProcessJob != null) {
				absLogProcessJobID = absLogProcessJob.getID();
			}
		}

		ScheduledProcessLogFile logProcessInvoiceJob = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(),
				ABSStringUtils.getTimestampToString(plantprocess.getLastRun()), null, 3, absLogProcessJobID,
				settingLogDestination);
		try {
			// Only the schedules due on today's date are fetched.
			ArrayList<InvoiceJobSchedule> invoicejobSchedules = pdInvoiceJob.getInvoiceJobScheduleForProcess(startDate);

			ArrayList<InvoiceJobSchedule> invoicejobSchedules_copy = new ArrayList<InvoiceJobSchedule>();
			Hashtable<String, ArrayList<ScheduledProcessLogFile>> filesPerBU = new Hashtable<String, ArrayList<ScheduledProcessLogFile>>();
			String folder = "";
			boolean existSQProcess = false;
			boolean useOldSQ = false;

			int i = 0;

			logProcessInvoiceJob.addMessageLinePlusNewLine(res.getString("msgInvJob_processing"));
			logProcessInvoiceJob.addMessageLinePlusNewLine(res.getString("msgStartDateTime") + " " + DateFormat.getDateTimeInstance().format(startTimestamp));

			// Drains the schedule list: a schedule leaves the list only when it is processed, so
			// the loop ends only once every schedule has been handled. While a new-style SQ
			// process still exists for a job, that schedule is skipped and stays in the list, so
			// this can wait indefinitely.
			while (!invoicejobSchedules.isEmpty()) {
				InvoiceJobSchedule invoiceJobSchedule = invoicejobSchedules.get(i);
				InvoiceJob ij = new InvoiceJob(invoiceJobSchedule.getInvoiceJob().getID());
				pdInvoiceJobSchedule.load(invoiceJobSchedule);
				pdInvoiceJob.loadInfo(ij);
				// The old SQ flow applies only to invoice type 3 run with typeRun 0; in that case
				// an existing SQ process does not hold the schedule back.
				useOldSQ = ij.getInvoiceType() == 3 && invoiceJobSchedule.getTypeRun() == 0;
				existSQProcess = pdPlantProcess.checkExistSQProcessForInvoiceJob(invoiceJobSchedule.getInvoiceJob(), useOldSQ);
				// as long as the SQ job was not released and the sq invoice is
				// about to be printed
				if (existSQProcess && !useOldSQ) {
					// Status 6 marks the schedule as waiting. The index moves on so that other
					// schedules can be handled before this one is checked again.
					Main.getBean(ApplicationAccessServiceProcessor.class).updateStatusInvoiceJobSchedule(6L, invoiceJobSchedule.getID());
					i = i + 1;
					if (invoicejobSchedules.size() == i) {
						// all remaining schedules are waiting: pause before checking them again
						Thread.sleep(300000);
						i = 0;
					}
				} else {
					Main.getBean(ApplicationAccessServiceProcessor.class).updateStatusInvoiceJobSchedule(2L, invoiceJobSchedule.getID());
					// collect BusinessUnits for invoiceJob
					SelectionCriteria sc = new SelectionCriteria();
					sc.addCondition("invoiceJob", 1, Long.valueOf(invoiceJobSchedule.getInvoiceJob().getID()), 9);

					ArrayList<InvoiceJobBusinessUnit> invoiceJobBusinessUnits = pdInvoiceJobBusinessUnit.getCollection(sc);
					if (invoiceJobBusinessUnits != null && !invoiceJobBusinessUnits.isEmpty()) {
						pdInvoiceJob.loadDetails(ij);
						logProcessInvoiceJob.addMessageLinePlusNewLine(res.getString("titleInvoiceJob") + " " + ij.getCode()
								+ " "
								+ (invoiceJobSchedule.getTypeRun() != 0 ? res.getString("msgStep1") : res.getString("msgGenerate"))
								+ " " + res.getString("msgStartAt") + " "
								+ DateFormat.getDateTimeInstance().format(new Time(System.currentTimeMillis())));

						invoiceJobSchedule.setInvoiceJob(ij);
						Iterator<InvoiceJobBusinessUnit> it = invoiceJobBusinessUnits.iterator();
						while (it.hasNext()) {
							InvoiceJobBusinessUnit ijbu = it.next();

							// Determine if this invoiceJob is activated for
							// this businessUnit today

							boolean processForBU = pdInvoiceJob.getInvoiceFrequencyID(ijbu.getBusinessUnit().getID()) != -999;
							if (!processForBU && invoiceJobSchedule.getInvoiceJob().getCluster() != null) {
								processForBU = pdInvoiceJob.getInvoiceFrequencyFromCluster(invoiceJobSchedule.getInvoiceJob().getCluster().getID()) != 0;
							}

							if (processForBU) {
								// Generation runs in a nested dummy session for the businessUnit's
								// plant. The finally block always ends that session, even when
								// generation throws.
								Session ds = AppServer.getInstance().createDummySession(ijbu.getBusinessUnit().getPlant());
								try {
									AppServer.startNestedSession(ds);
									ds.setBusinessUnit(ijbu.getBusinessUnit());

									InvoiceJobGenerator invoiceJobGenerator = Main.getBean(InvoiceJobGenerator.class);
									invoiceJobGenerator.setStartTimestamp(startTimestamp);

									isCreateInvoice = invoiceJobGenerator.generateInvoice(invoiceJobSchedule, ijbu, invoiceJobLogDir, absLogProcessJobID,
											settingStoreTestInvoiceJob);

									// store the created invoice reports in a
									// ScheduledProcessLogFile
									Hashtable<String, ArrayList<ScheduledProcessLogFile>> fbu = invoiceJobGenerator.getFilesPerBU();
									ArrayList<ScheduledProcessLogFile> files = null;
									// files are added to the list already collected for this key, so earlier jobs
									// for the same businessUnit keep their files
									if (filesPerBU.containsKey(ijbu.getEmailAddress() + "||" + ijbu.getID())) {
										files = filesPerBU.get(ijbu.getEmailAddress() + "||" + ijbu.getID());
									} else {
										files = new ArrayList<ScheduledProcessLogFile>();
									}
									if (fbu.get(ijbu.getEmailAddress() + "||" + ijbu.getID()) != null) {
										files.addAll(fbu.get(ijbu.getEmailAddress() + "||" + ijbu.getID()));
									}
									filesPerBU.put(ijbu.getEmailAddress() + "||" + ijbu.getID(), files);
									// Only the folder of the last generator that ran is kept, and
									// it is later passed to closeInvoiceJob.
									folder = invoiceJobGenerator.getFolder();
								} finally {
									AppServer.endNestedSession();
								}
							}
						}
					}
					// isCreateInvoice is not reset for each schedule, so once one generation
					// returns true, every later schedule in this run is also set to status 3.
					if (isCreateInvoice) // invoices are created
					{
						Main.getBean(ApplicationAccessServiceProcessor.class).updateStatusInvoiceJobSchedule(3L, invoiceJobSchedule.getID());
					}
					// add into a copy arrayList it will be used for mails
					invoicejobSchedules_copy.add(invoiceJobSchedule);
					// remove the processed invoiceJobSchedule
					invoicejobSchedules.remove(invoiceJobSchedule);
					// The list has shrunk, so the scan restarts from the first remaining schedule.
					// Any schedule that was skipped earlier is checked again.
					i = 0;
				}
				// Only runs with typeRun other than 0 are committed here, once per pass. Waiting
				// schedules also reach this commit.
				if (invoiceJobSchedule.getTypeRun() != 0) {
					Transaction.commit();
				}
			}
			// used for email invoice
			Hashtable<InvoiceJob, List<InvoiceJobSchedule>> allInvoiceJobSchedForInvJob = new Hashtable<InvoiceJob, List<InvoiceJobSchedule>>();
			Iterator<InvoiceJobSchedule> iterInvoiceJobSched = invoicejobSchedules_copy.iterator();
			while (iterInvoiceJobSched.hasNext()) {
				InvoiceJobSchedule invoiceJobSched = (InvoiceJobSchedule) iterInvoiceJobSched.next();
				// Status 4 is set only for typeRun values other than 0 and 2.
				if (invoiceJobSched.getTypeRun() != 0 && invoiceJobSched.getTypeRun() != 2) {
					Main.getBean(ApplicationAccessServiceProcessor.class).updateStatusInvoiceJobSchedule(4L, invoiceJobSched.getID());
				}

				List<InvoiceJobSchedule> invJobSchedForInvJob = new ArrayList<InvoiceJobSchedule>();
				logProcessInvoiceJob.addMessageLinePlusNewLine(res.getString("titleInvoiceJob") + " " + invoiceJobSched.getInvoiceJob().getCode() + " " + res.getString("msgStep3")
						+ " " + res.getString("msgStartAt") + " "
						+ DateFormat.getDateTimeInstance().format(new Time(System.currentTimeMillis())));
				long invjobID = invoiceJobSched.getInvoiceJob().getID();
				// Looks for an existing group by comparing invoice job IDs. The lookup itself uses
				// the InvoiceJob object as the key, so a match by ID only finds the existing list
				// if the keys are equal objects.
				Enumeration<InvoiceJob> allInvJob = allInvoiceJobSchedForInvJob.keys();
				while (allInvJob.hasMoreElements()) {
					InvoiceJob invoiceJob = (InvoiceJob) allInvJob.nextElement();
					if (invjobID == invoiceJob.getID()) {
						invJobSchedForInvJob = allInvoiceJobSchedForInvJob.get(invoiceJobSched.getInvoiceJob());
					}
				}

				invJobSchedForInvJob.add(invoiceJobSched);
				allInvoiceJobSchedForInvJob.put(invoiceJobSched.getInvoiceJob(), invJobSchedForInvJob);
				pdInvoiceJobSchedule.updateAfterGeneratingProcess(invoiceJobSched);
			}

			// The summary and closing steps run under the plant's dummy session with firstBU set
			// as its businessUnit.
			Session ds = AppServer.getInstance().createDummySession(plantprocess.getPlant());
			try {
				AppServer.startNestedSession(ds);
				ds.setBusinessUnit(firstBU);

				InvoiceJobGenerator invoiceJobGenerator = Main.getBean(InvoiceJobGenerator.class);

				invoiceJobGenerator.writeSummary(startTimestamp, allInvoiceJobSchedForInvJob, invoiceJobLogDir, absLogProcessJobID);

				// filesPerBU is created above and is never null at this point.
				if (filesPerBU != null) {
					invoiceJobGenerator.setFilesPerBU(filesPerBU);
				}
				invoiceJobGenerator.setFolder(folder);
				// Log summary Invoice Job Schedules Processed and email log
				// file.
				invoiceJobGenerator.closeInvoiceJob(invoicejobSchedules_copy, logProcessInvoiceJob, settingStoreTestInvoiceJob);
			} finally {
				AppServer.endNestedSession();
			}

		} catch (Exception e) {
			// Any failure in the run is handled here and not rethrown. The log file is still ended
			// in the finally block.
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (logProcessInvoiceJob != null)
					logProcessInvoiceJob.end();
			} catch (Exception e2) {
				ExceptionHandlerServer.handle(e2, " ");
			}
		}
	}

	private void processImportContractPurchaseOrder() throws SQLException {
		pdPurchaseOrderHeader.processImportContractPurchaseOrder();
	}

	private void processCloseRemitBatchPortal() throws ServerArchipelException {
		pdRemitBatch.closeAllRemitBatchPortal();
	}

	private void processDeliveredQuantitiesPlannedData(long plantId, long plantProcessId, long systemUserId) throws SQLException {
		pdDeliveryHistory.processDeliveredQuantitiesPlannedData(plantId, plantProcessId, systemUserId);
	}

	private void processRecalculateNormStockLevels(PlantProcess plantprocess) throws SQLException, ServerArchipelException {
		pdDeliveryHistory.processRecalculateNormStockLevels(plantprocess);
	}

	private void processRecalculateStandardDeliveries(PlantProcess plantprocess) throws SQLException, ServerArchipelException {
		pdDeliveryHistory.processRecalculateStandardDeliveries(plantprocess);
	}

	private void processFillSizeRatio(long plantId, long plantProcessId) throws SQLException {
		pdPlantProcess.processFillSizeRatio(plantId, plantProcessId);
	}

	private void processUpdateDeliveryVariationsLLG(long plantProcessId) throws SQLException {
		pdPlantProcess.processUpdateDeliveryDate(plantProcessId);
	}

	private void processScrutiny(long plantId, long plantProcessId) throws SQLException {
		pdPlantProcess.processScrutiny(plantId, plantProcessId);
	}

	private void processAddORDVToExistingPN(long plantId) throws SQLException {
		pdPlantProcess.processAddORDVToExistingPN(plantId);
	}

	private void processAutoCompleteCleanroomCharges(PlantProcess plantProcess) throws SQLException, ServerArchipelException {
		pdPlantProcess.processAutoCompleteCleanroomCharges(plantProcess);
	}

	/**
	 * Creates a residential printer queue record for the web
	 */
	public PrintQueueResidentialItem createResidentialPrinterQueueRecordFromWeb(PersistentObject po, long labelPrinterID, long labelLayoutID, long clientDeliveryNoteID,
			int quantity, String stationNumber) throws ServerArchipelException {
		// The web variant passes false for the three flags and true for the last argument, always.
		return createResidentialPrinterQueueRecord(po, labelPrinterID, labelLayoutID, clientDeliveryNoteID, quantity, false, false, false, stationNumber, true);
	}

	private void processDetermineSlowFastMovers(long plantProcessId) throws SQLException {
		pdPlantProcess.processDetermineSlowFastMovers(plantProcessId);
	}

	public void processCompleteWeighingTickets(Plant plant) throws ServerArchipelException {
		try {
			// Plant departments are loaded only when the plant has none cached.
			if (ABSSystemUtils.isEmpty(plant.getAllPlantDepartments())) {
				plant.setAllPlantDepartments(genericLoadAll(plant.getID(), PlantDepartment.class));
			}
			// Fetches the tickets dated up to today that still need processing and blocks them for
			// update while they are processed.
			List<WeighingTicket> weighingTicketsNotProcessed = pdWeighingTicket
					.getCollectionForCleanUpAndBlockForUpdate(new Date(System.currentTimeMillis()));
			for (WeighingTicket weighingTicket : weighingTicketsNotProcessed) {
				deliveryService.processWeighingTicketWithinTrans(weighingTicket);
			}
		} catch (Exception e) {
			// An error on any ticket stops the remaining tickets and is handled here, not thrown
			// to the caller.
			ExceptionHandlerServer.handle(e);
		}

	}

}
