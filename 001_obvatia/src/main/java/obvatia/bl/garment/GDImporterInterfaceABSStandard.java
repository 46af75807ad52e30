/*
 * Imports the text files that a garment dispenser leaves in the customer's import directory, in
 * two passes over the files sorted by name. Files whose name contains processlog hold one
 * semicolon-separated line per dispenser transaction, and each line's priority, message code,
 * field index and remark are written back; the file is then moved to Processed with an .OK or .ERR
 * suffix. Files named gd2abs or gdscans are dispatched line by line on their first field to
 * wearer, issue or scan handlers. Those handlers share one DTO that carries the line number, the
 * transaction label and the counters.
 */
package obvatia.bl.garment;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.Status;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDGarmentDispenserMessage;
import obvatia.dto.garment.DTOGarmentDispenserWearerTransaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSStringUtils;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every lookup its own instance. That matters because errorMsg,
 * bufferedReader and the inherited counters are instance fields, and the methods of one import run
 * read and write them in turn.
 */
@Service
@Scope("prototype")
public class GDImporterInterfaceABSStandard extends GDImporter {

  /**
   * Used to find a dispenser message by its code, to load it, and to create a new one when the
   * code is unknown.
   */
  private IPDGarmentDispenserMessage pdGarmentDispenserMessage;

  /**
   * Runs the inherited initialisation first and sets type afterwards, so the value 5 is the one
   * left on this importer even if super.init() also assigns type.
   */
  @Override
  @PostConstruct
  void init() throws ServerArchipelException {
    super.init();
    type = 5;
  }

  /** Import the information exported */
  @Override
  public void importInfo(ScheduledProcessLogFile log, Customer customer, String processPath,
      boolean isExportSecondary, CustomerGarmentDispenser customerGarmentDispenser,
      ScanProcedures scanProcedures, PlantProcess plantprocess) throws ServerArchipelException {
    // Used only to build the path of the Processed folder to which each handled processlog file is
    // moved.
    final String strCustomerNumber = String.valueOf(customer.getNumber());
    // mkdir does nothing when the directory already exists. Any exception it raises is only
    // logged, so the listing below still runs.
    final File directoryForLogs = new File(path);
    try {
      directoryForLogs.mkdir();
    } catch (Exception ex) {
      ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
    }
    // The listing is taken once and reused by both passes. In the second pass, processlog files
    // already moved away fail isFile() and are skipped.
    final File[] listOfLogFiles = directoryForLogs.listFiles();
    // File ordering compares abstract pathnames, so files are handled in lexicographic name order,
    // for example processlog_01 before processlog_02.
    Arrays.sort(listOfLogFiles);
    // With an empty directory the run only logs the missing-file message; neither pass executes.
    if (listOfLogFiles.length == 0) {
      log.addMessageLinePlusNewLine(res.getString("msgNoFile") + " " + path);
    } else {
      try {
        String fileName;
        // First pass: processlog files only. Each one is read completely, then marked as not
        // imported, then moved away.
        for (final File fileIt : listOfLogFiles) {
          if (fileIt.isFile()) {
            boolean isErrorImportingLogFile = false;
            fileName = fileIt.getName();

            // The match is case-insensitive and can occur anywhere in the name, so
            // ProcessLog_A.txt and x_processlog.csv both qualify.
            if (fileName.toLowerCase().contains("processlog")) {
              log.addMessageLinePlusNewLine(res.getString("msgImport") + " " + fileName + "");
              // Built from the bare file name only. Its string form is that name, which the next
              // lines append to path to open the real file.
              File fileToImport = new File(fileName);
              errorMsg = "";
              // transactionID and crtLine are declared outside the read loop so the IOException
              // handler can still report the last line number and transaction reached.
              long transactionID = 0;
              int crtLine = 0;

              FileInputStream readingfile = new FileInputStream(path + File.separatorChar + fileToImport);
              BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(readingfile, asciiCharset));
              String importLine = null;
              try {

                while ((importLine = bufferedReader.readLine()) != null) {
                  try {
                    crtLine++;
                    // A negative limit keeps trailing empty fields, so blank optional columns at
                    // the end still exist and can be indexed. For example, 12;7;3;;; splits into
                    // six entries instead of three.
                    final String[] importline = importLine.split(";", -1);
                    int i = 0;
                    // Field layout: 0 is the transaction ID, 1 is skipped, 2 is the priority, 3
                    // the notification code, 4 the field index and 5 the remark. A non-numeric ID
                    // or priority, or a missing column, throws and is caught below as one error
                    // line.
                    transactionID = Long.parseLong(importline[i++]);

                    i++;

                    int priority = Integer.parseInt(importline[i++]);

                    String uniqueNotificationID = "";
                    // split never yields null entries. The trim test is what treats
                    // whitespace-only fields as absent, leaving the defaults of an empty code,
                    // field index -1 and an empty remark.
                    if (importline[i] == null || "".equals(importline[i].trim())) {
                      i++;

                    } else {
                      uniqueNotificationID = importline[i++];
                    }

                    long fieldIndex = -1;
                    if (importline[i] == null || "".equals(importline[i].trim())) {
                      i++;
                    } else {
                      fieldIndex = Long.parseLong(importline[i++]);
                    }

                    String gdtremark = "";
                    if (importline[i] == null || "".equals(importline[i].trim())) {
                      i++;
                    } else {
                      gdtremark = importline[i++];
                    }
                    // Starts at -1 and is replaced inside updateGDTTransForImportCustomer only
                    // when a notification code is present.
                    long garmentDispenserMessageID = -1L;
                    // Called through self(this) so the REQUIRES_NEW, doCommit settings on the
                    // target method take effect for each line separately.
                    self(this).updateGDTTransForImportCustomer(transactionID, priority, uniqueNotificationID, fieldIndex,
                        gdtremark, garmentDispenserMessageID);
                    noOfImportedLines++;
                  } catch (final Exception ex) {
                    // A failing line only raises the error count and is logged; reading continues
                    // with the next line.
                    noOfErrors++;
                    ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                  }
                }
              } catch (final IOException e) {
                writeImportError(log, crtLine, importLine, String.valueOf(transactionID), res.getString("msgLineFormat"));
                isErrorImportingLogFile = true;
                ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
              } finally {
                try {
                  if (bufferedReader != null) {
                    bufferedReader.close();
                  }
                } catch (final IOException ioe) {
                  ExceptionHandlerServer.handle(ioe);
                }
              }
              // Called once per file after reading ends, whether or not reading failed, and before
              // the file is moved.
              self(this).updateGDTTransactionNotImportForCustomer(fileName);
              try {
                // Target is initialPath, then the customer number, then Processed, then the base
                // name, an underscore, a timestamp and the suffix. For example processlog_01.txt
                // read without IOException becomes processlog_01_<timestamp>.OK. A name without a
                // dot makes substring throw, which the catch below handles.
                File renamedFile = new File(
                    initialPath + strCustomerNumber + File.separatorChar + "Processed" + File.separatorChar
                        + fileName.substring(0, fileName.lastIndexOf(".")) + "_" + ABSStringUtils
                            .getTimestampToString(new Timestamp(System.currentTimeMillis()))
                        + ((isErrorImportingLogFile) ? ".ERR" : ".OK"));
                // Prepared before the rename so the catch can log a meaningful message if the move
                // fails.
                errorMsg = res.getString("msgUnableToMove") + " " + fileName + " " + res.getString("msgToDir") + " "
                    + ("Processed");

                // Clears anything already at the target path, so the rename does not collide with
                // an existing file.
                this.deleteRenamedFileIfExists(renamedFile);

                boolean renamingFile = false;
                // renameTo reports failure by returning false instead of throwing. Turning false
                // into an exception routes it to the catch, which logs the prepared message.
                renamingFile = fileIt.renameTo(renamedFile);
                if (!renamingFile) {
                  throw new Exception("Error renaming file!");
                }
                log.addMessageLinePlusNewLine(res.getString("msgProcessedFile") + " " + renamedFile);
                try {
                  directoryForLogs.mkdir();
                } catch (Exception ex) {
                  ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                }
              } catch (final Exception e) {
                log.addMessageLinePlusNewLine(errorMsg, 3);
              }
            }

          }
        }
      } catch (final Exception e) {
        // Any exception escaping a file here ends the first pass for the remaining files. The
        // second pass below still runs.
        ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
      }

      try {
        String fileName;
        // Second pass: dispenser export files, each parsed by
        // importGDInformationForABSStandardInterface and then handed to renameFile.
        for (final File fileIt : listOfLogFiles) {
          if (fileIt.isFile()) {
            fileName = fileIt.getName();
            // A name containing either marker qualifies, case-insensitively. A name containing
            // both is still handled once.
            if (fileName.toLowerCase().contains("gd2abs")
                || fileName.toLowerCase().contains("gdscans")) {
              File file = new File(path + File.separatorChar + fileName);

              findFile = true;
              log.addMessageLinePlusNewLine("");
              log.addMessageLinePlusNewLine(res.getString("msgImport") + " " + fileName + "");
              List<UniqueIdConfiguration> idConfigurations = null;
              SelectionCriteria sc = new SelectionCriteria();
              sc.addCondition("packageType", SelectionCriteria.EQUAL, 1, 9);
              sc.addCondition("generateIDCodes", SelectionCriteria.EQUAL, true, 9);
              sc.addCondition("businessUnit", SelectionCriteria.EQUAL, customer.getDefaultBU().getID(), 9);
              try {
                idConfigurations = this.helperService.genericGetAll(sc, UniqueIdConfiguration.class);
              } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, res.getString("msgFailToRetrieveIDConfig"));
                idConfigurations = null;
              }
              UniqueIdConfiguration idConfig = null;

              if (!(idConfigurations == null || idConfigurations.isEmpty())) {
                Iterator<UniqueIdConfiguration> it = idConfigurations.iterator();
                while (it.hasNext() && idConfig == null) {
                  UniqueIdConfiguration config = it.next();
                  if (config.isGenerateIDCodes()) {
                    idConfig = config;
                  }
                }
              }
              // The result holds, in order, lines imported, lines rejected, lines read, wearers
              // added, changed and deleted, and garments issued. It is empty when the file could
              // not be opened or read.
              pairImportedAndErrors =
                  importGDInformationForABSStandardInterface(log, path + File.separatorChar + fileName, customer, customerGarmentDispenser, isExportSecondary);

              // An empty result skips the count lines, but the file still reaches renameFile
              // below.
              if (pairImportedAndErrors != null && !pairImportedAndErrors.isEmpty()) {
                noOfImportedLinesPerFile = pairImportedAndErrors.get(0);

                // The per-file counts are added to the run totals kept in the inherited
                // noOfImportedLines and noOfErrors.
                noOfImportedLines += noOfImportedLinesPerFile;
                noOfErrors += pairImportedAndErrors.get(1);
                int noErrorsPerFile = pairImportedAndErrors.get(1);
                int noReaded = pairImportedAndErrors.get(2);

                log.addMessageLinePlusNewLine("");
                log.addMessageLinePlusNewLine(noReaded + " " + res.getString("lines_readed"));
                log.addMessageLinePlusNewLine(
                    noOfImportedLinesPerFile + " " + res.getString("lines_imported"));
                log.addMessageLinePlusNewLine(noErrorsPerFile + " " + res.getString("lines_rejected"));
                log.addMessageLinePlusNewLine("");

                // A non-empty result from importGDInformationForABSStandardInterface always has
                // seven entries, so the four wearer and issue counters are present here.
                if (pairImportedAndErrors.size() > 3) {
                  int addOpOk = pairImportedAndErrors.get(3);
                  int changeOpOk = pairImportedAndErrors.get(4);
                  int deleteOpOk = pairImportedAndErrors.get(5);
                  int issueOpOk = pairImportedAndErrors.get(6);
                  log.addMessageLinePlusNewLine(addOpOk + " " + res.getString("msgAddedWearers"));
                  log.addMessageLinePlusNewLine(changeOpOk + " " + res.getString("msgChangedWearers"));
                  log.addMessageLinePlusNewLine(deleteOpOk + " " + res.getString("msgDeletedWearers"));
                  log.addMessageLinePlusNewLine(issueOpOk + " " + res.getString("msgTotalIssue"));
                  log.addMessageLinePlusNewLine("");
                }

              }
              // Runs after every matching file, whatever its counts were.
              renameFile(log, strCustomerNumber, fileName, file, ".txt");

            }
          }
        }
      } catch (final Exception e) {
        // One failure ends the loop, so any matching files after the failing one are left
        // unprocessed in this run.
        ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
      }
    }

  }

  /**
   * With a notification code, the code is looked up first; an unknown code creates a new message.
   * A known code links the existing message to the transaction, which is loaded, updated and
   * stored. Without a code the ID stays -1. Finally the transaction's priority, message ID, field
   * index and remark are written in one update. The method is annotated to commit in its own new
   * transaction, so each processlog line is stored on its own.
   */
  @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
  public void updateGDTTransForImportCustomer(long transactionID, int priority, String uniqueNotificationID, long fieldIndex,
      String gdtremark, long garmentDispenserMessageID) throws ServerArchipelException {
    if (uniqueNotificationID != null && !"".equals(uniqueNotificationID)) {
      garmentDispenserMessageID = pdGarmentDispenserMessage.getGDMForCode(uniqueNotificationID);
      // A negative ID from the lookup means no message with this code exists yet.
      if (garmentDispenserMessageID < 0) {
        garmentDispenserMessageID = setGarmentDispenserMessage(uniqueNotificationID, gdtremark);

      } else {

        GarmentDispenserMessage garmDM = new GarmentDispenserMessage(garmentDispenserMessageID);
        pdGarmentDispenserMessage.load(garmDM);
        GDTransaction gdtransac = new GDTransaction(transactionID);
        pdGDTransaction.load(gdtransac);
        gdtransac.setGarmentDispenserMessage(garmDM);
        pdGDTransaction.store(gdtransac);

      }
    }
    pdGDTransaction.updateGDTransactionForABSExport(transactionID, priority, garmentDispenserMessageID, fieldIndex, gdtremark);
  }

  /**
   * Creates a message for the ABS standard interface that carries the code, with the remark as
   * both its text and its description. The ID is read from the object after create, so create is
   * expected to fill it in.
   */
  private long setGarmentDispenserMessage(String uniqueNotificationID, String gdtremark) throws ServerArchipelException {
    GarmentDispenserMessage gdm = new GarmentDispenserMessage();
    gdm.setInterfaceType(GarmentDispenserFactory.INTERFACE_ABS_STANDARD);
    gdm.setCode(uniqueNotificationID);
    gdm.setMessage(gdtremark);
    gdm.setDescription(gdtremark);
    pdGarmentDispenserMessage.create(gdm);
    long garmentDispenserMessageID = gdm.getID();
    return garmentDispenserMessageID;
  }

  /**
   * Reads one dispenser export file line by line and hands each line to
   * processTransactionsForImportGDInfo. That method commits in its own transaction and records its
   * progress in the shared DTO. A line that throws is reported with the DTO's line number and
   * transaction label, and reading continues. The counts come from the DTO once reading ends:
   * rejected is read minus imported. Open or read failures return an empty list, which the caller
   * treats as nothing to report.
   */
  private List<Integer> importGDInformationForABSStandardInterface(ScheduledProcessLogFile log, String path,
      Customer customer, CustomerGarmentDispenser customerGarmentDispenser, boolean isExportSecondary) throws Exception {

    DTOGarmentDispenserWearerTransaction dtogarmentdisp = new DTOGarmentDispenserWearerTransaction();
    // The DTO carries the dispenser settings and all counters across the per-line calls, since
    // each call runs in its own transaction.
    dtogarmentdisp.setCustomerGarmentDispenser(customerGarmentDispenser);

    String importLine = null;
    errorMsg = "";
    List<Integer> pairSuccessError = null;
    try {
      final File file = new File(path);
      FileInputStream readingfile = new FileInputStream(file);
      // Assigned to the inherited bufferedReader field, which the finally block closes.
      bufferedReader = new BufferedReader(new InputStreamReader(readingfile, asciiCharset));
      while ((importLine = bufferedReader.readLine()) != null) {
        try {
          self(this).processTransactionsForImportGDInfo(log, customer, isExportSecondary, dtogarmentdisp, importLine);
        } catch (final Exception e) {
          // getTransaction holds the label set by the failing line's handler before it threw, so
          // the log names the kind of transaction that failed.
          writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
              res.getString("msgLineFormat"));
          ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
        }
      }

    } catch (final FileNotFoundException e) {
      errorMsg = res.getString("msgImportFile") + " " + path + " " + res.getString("msgnot_found_1");
      log.addMessageLinePlusNewLine(errorMsg, 3);
      return new ArrayList<>();
    } catch (final ServerArchipelException ex) {
      errorMsg = res.getString("msgFailReadImportFile") + " " + path;
      log.addMessageLinePlusNewLine(errorMsg, 3);
      return new ArrayList<>();
    } catch (final Exception exx) {
      ExceptionHandlerServer.handleWithLogOnly(exx, "");
      return new ArrayList<>();
    } finally {
      try {
        if (bufferedReader != null) {
          bufferedReader.close();
        }
      } catch (final IOException ioe) {
        ExceptionHandlerServer.handle(ioe);
      }
      // This list is built in finally, once reading of the file has ended. The catch blocks above
      // return an empty list instead, and the
      // caller takes that to mean there is nothing to report.
      pairSuccessError = new ArrayList<>();
      // For a file of 10 lines in which 7 were imported, the first three entries are 7, 3 and 10.
      pairSuccessError.add(dtogarmentdisp.getNoOfImportedLines());
      pairSuccessError.add(dtogarmentdisp.getCrtLine() - dtogarmentdisp.getNoOfImportedLines());
      pairSuccessError.add(dtogarmentdisp.getCrtLine());

      pairSuccessError.add(dtogarmentdisp.getAddOpOk());
      pairSuccessError.add(dtogarmentdisp.getChangeOpOk());
      pairSuccessError.add(dtogarmentdisp.getDeleteOpOk());
      pairSuccessError.add(dtogarmentdisp.getIssueOpOk());

    }

    return pairSuccessError;

  }

  /**
   * Handles one export line in its own committed transaction. crtLine is raised first, so every
   * line counts as read even when it is rejected or throws. Each code sets a readable transaction
   * label before it is checked. A handler returning false has already logged why, and the early
   * return skips the imported counter. Exceptions propagate to the caller, which logs them; such
   * lines are not counted as imported either.
   */
  @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
  public void processTransactionsForImportGDInfo(ScheduledProcessLogFile log, Customer customer, boolean isExportSecondary,
      DTOGarmentDispenserWearerTransaction dtogarmentdisp, String importLine) throws ServerArchipelException {
    dtogarmentdisp.setCrtLine(dtogarmentdisp.getCrtLine() + 1);
    // A limit of 0 drops trailing empty fields. Only the leading code is read here, and each
    // handler splits the line again as it needs.
    final String[] importline = importLine.split(";", 0);
    String code = importline[0];
    switch (code) {
      case "30":
        dtogarmentdisp.setTransaction(res.getString("addNewWearerGDTrans"));
        // Codes 30, 31 and 32 are refused unless the customer's dispenser setup exists and allows
        // wearer transactions.
        if (!shouldImportWearerTrans(dtogarmentdisp)) {
          writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
              res.getString("msgCreateWearerNotAllowed"));
          return;
        }
        if (!addNewWearerTransaction(log, customer, dtogarmentdisp, importLine)) {
          return;
        }
        break;
      case "31":
        dtogarmentdisp.setTransaction(res.getString("deleteWearerGDTrans"));
        if (!shouldImportWearerTrans(dtogarmentdisp)) {
          writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
              res.getString("msgDeleteWearerNotAllowed"));
          return;
        }
        if (!deleteWearerTransaction(log, customer, dtogarmentdisp, importLine)) {
          return;
        }
        break;
      case "32":
        dtogarmentdisp.setTransaction(res.getString("changeWearerGDTrans"));
        if (!shouldImportWearerTrans(dtogarmentdisp)) {
          writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
              res.getString("msgChangeWearerNotAllowed"));
          return;
        }
        if (!changeWearerTransaction(log, customer, dtogarmentdisp, importLine)) {
          return;
        }
        break;
      case "50":
        dtogarmentdisp.setTransaction(res.getString("transIssueGarment"));
        // Code 50 does its own permission checks inside issueGarmentTransaction.
        if (!issueGarmentTransaction(log, customer, isExportSecondary, dtogarmentdisp, importLine)) {
          return;
        }
        break;
      case "100":
        dtogarmentdisp.setTransaction(res.getString("transGarmLoadInDispenser"));
        if (!processGarmentLoadInDispenserTransaction(log, customer, isExportSecondary, dtogarmentdisp, importLine)) {
          return;
        }
        break;
      case "110":
        dtogarmentdisp.setTransaction(res.getString("transGarmIssuedToWearer"));
        if (!processGarmentIssuedByDispenserTransaction(log, customer, isExportSecondary, dtogarmentdisp, importLine)) {
          return;
        }
        break;
      case "111":
        dtogarmentdisp.setTransaction(res.getString("transGarmUnloadedByDispenser"));
        if (!processGarmentUnloadedByDispenserTransaction(log, customer, isExportSecondary, dtogarmentdisp, importLine)) {
          return;
        }
        break;
      case "120":
        dtogarmentdisp.setTransaction(res.getString("transGarmSoilScanKIA"));
        if (!processSoilScanByWearerTransaction(log, customer, isExportSecondary, dtogarmentdisp, importLine)) {
          return;
        }
        break;
      // An unknown code is logged under an unknown-transaction label and is not counted as
      // imported.
      default:
        writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, res.getString("Unknown"),
            res.getString("Transaction_not"));
        return;
    }
    dtogarmentdisp.setNoOfImportedLines(dtogarmentdisp.getNoOfImportedLines() + 1);
  }

  /**
   * A missing dispenser setup counts as not allowed.
   */
  private boolean shouldImportWearerTrans(DTOGarmentDispenserWearerTransaction dtogarmentdisp) {
    return dtogarmentdisp.getCustomerGarmentDispenser() != null && dtogarmentdisp.getCustomerGarmentDispenser().isImportWearerTrans();
  }

  /**
   * Maps scan codes 100, 110, 111 and 120 to the inherited stays for clean, issue, out of
   * dispenser and soil. Any other code gets a fresh empty Stay.
   */
  private Stay getStayByTransactionCode(String transactionCode) {
    Stay stay = new Stay();
    switch (transactionCode) {
      case "100":
        stay = stayClean;
        break;
      case "110":
        stay = stayIssue;
        break;
      case "111":
        stay = stayOutOfGD;
        break;
      case "120":
        stay = staySoil;
        break;
      default:
        break;
    }
    return stay;
  }

  /**
   * A pool item with a distribution point uses that point's ID. If that ID is missing or not
   * positive, the item's last distribution point is used instead. The result is -1 when neither
   * exists.
   */
  private long getDistribPoint(UniqueItem uniqueItem) {
    long distrPointID = -1;
    if (uniqueItem instanceof UniqueItemPool && ((UniqueItemPool) uniqueItem).getDistributionPoint() != null) {
      distrPointID = uniqueItem.getDistributionPointID();
    }
    if (distrPointID <= 0 && uniqueItem.getLastDistributionPoint() != null) {
      distrPointID = uniqueItem.getLastDistributionPoint().getID();
    }
    return distrPointID;
  }

  /**
   * Creates a wearer and its first employment from a code 30 line. It returns false after logging
   * when any check fails. Checks run in order: dates, duplicate wearer number, department,
   * dispenser code, function code, name, distribution point. Nothing is stored until all have
   * passed, and the wearer is created before the employment that refers to it.
   */
  private boolean addNewWearerTransaction(ScheduledProcessLogFile log, Customer customer,
      DTOGarmentDispenserWearerTransaction dtogarmentdisp, String importLine) throws ServerArchipelException {

    // Fields from index 3: wearer number, name, dispenser code, sex, garment type, card number,
    // first name, department, cost center (skipped), start date, end date, credit, function code.
    // A missing or non-numeric required field throws and the line is rejected by the caller.
    final String[] importline = importLine.split(";", -1);
    int i = 3;

    long wearerNumber = Long.parseLong(importline[i++]);
    String wearerName = importline[i++];
    String unit = importline[i++];
    String sex = importline[i++];

    long garmentType = Long.parseLong(importline[i++]);

    String cardNumber = importline[i++];
    String firstName = importline[i++];
    // A blank first name takes the full wearer name.
    if (firstName.isEmpty()) {
      firstName = wearerName;
    }
    String prodDep = importline[i++];

    i++; // costcenter
    // A blank start date means today. A blank end date means ABSDateUtils.getABSMaxDate(). A
    // non-blank date that does not parse rejects the line.
    java.sql.Date startDate = new java.sql.Date(System.currentTimeMillis());
    if (importline[i] == null || "".equals(importline[i].trim())) {
      i++;
    } else {
      startDate = getSqlDate(importline[i++]);
      if (startDate == null) {
        writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
            res.getString("msgIncorrectDateFormat"));
        return false;
      }
    }

    java.sql.Date endDate = ABSDateUtils.getABSMaxDate();
    if (importline[i] == null || "".equals(importline[i].trim())) {
      i++;
    } else {
      endDate = getSqlDate(importline[i++]);
      if (endDate == null) {
        writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
            res.getString("msgIncorrectDateFormat"));
        return false;
      }

    }
    // A blank credit gives a dispense credit of 0. Any other value must parse as an int.
    String creditStr = importline[i++];
    int credit = 0;
    if (creditStr != null && !creditStr.isBlank()) {
      credit = Integer.parseInt(creditStr);
    }

    String functionCode = importline[i];

    // Wearer numbers are unique per customer, so an existing number rejects the line before
    // anything is created.
    if (wearerAlreadyExist(customer, wearerNumber)) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgWearerExists"));
      return false;
    } else {
      long depID = -1;

      // A department field made only of digits is looked up by department number, and an unknown
      // number rejects the line. Any other text is looked up by description and falls back to the
      // customer's first active department. For example, 42 must exist as department 42, while
      // Cleaning may fall back.
      boolean isNumeric = ABSStringUtils.containsJustDigits(prodDep);

      if (isNumeric) {
        depID = getDepartmentID(customer.getID(), prodDep, true);
        if (depID <= 0) {
          writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
              res.getString("msgDepartmentDoesNotExists"));
          return false;
        }

      } else {
        depID = getDepartmentID(customer.getID(), prodDep, false);
        if (depID <= 0) {
          depID = getFirstActiveDepartmentID(customer.getID());

          if (depID == -1) {
            writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
                res.getString("msgNoDepartmentFoundForCustomer"));
            return false;
          }
        }
      }

      // A department that exists but is inactive is replaced by the first active department. The
      // line goes on after a call to writeImportError with the extra true argument, which names
      // the department used.
      Department depart = new Department(depID);
      pdDepartment.loadInfo(depart);

      if (!depart.isActive()) {
        depID = getFirstActiveDepartmentID(customer.getID());

        if (depID == -1) {
          writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
              res.getString("msgNoDepartmentFoundForCustomer"));
          return false;
        }

        Department firstActiveDep = new Department(depID);
        pdDepartment.loadInfo(firstActiveDep);

        writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
            res.getString("msgDepartmentInactive") + firstActiveDep.getNumber(), true);

      }

      // The dispenser code must resolve to a dispenser of this customer, otherwise the line is
      // rejected.
      long garmentDispenserID = GarmentDispenserUtil.getIDForCustomerAndCode(customer.getID(), unit);
      if (garmentDispenserID == -1) {
        writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
            res.getString("msgWrongDispenserNumberForCust"));
        return false;
      }

      long wearerFunctionID = -1;
      // A function code is optional here. When given, it must resolve through the export code or
      // the plain code, or the line is rejected.
      if (!functionCode.isEmpty()) {
        wearerFunctionID = getWearerFunctionID(customer.getID(), functionCode);
        if (wearerFunctionID == -1) {
          writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
              res.getString("msgWrongWearerFunction"), true);
          return false;
        }
      }

      if (wearerName == null || "".equals(wearerName.trim())) {
        writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
            res.getString("msgWrongWearerName"));
        return false;
      }

      // Both objects are only built in memory here. The distribution point check below can still
      // reject the line before anything is stored.
      Wearer w = createWearer(customer, wearerNumber, wearerName, firstName, sex, garmentType, startDate, endDate);

      WearerEmployment we = createWearerEmployment(cardNumber, garmentDispenserID, wearerFunctionID, w, credit);

      DistributionPoint distribPoint = getDistribPointForDepartmentID(depID);

      if (distribPoint == null) {
        writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
            res.getString("msgNoDIPFoundForDepartment"));
        return false;
      }
      we.setDistributionPoint(distribPoint);
      // The wearer is created before the employment, because the employment refers to it.
      pdWearer.createInfo(w);
      pdWearerEmployment.createInfo(we);
      dtogarmentdisp.setAddOpOk(dtogarmentdisp.getAddOpOk() + 1); // adding wearer OK

    }
    return true;

  }

  /**
   * Returns null when the text cannot be parsed, so callers can reject the line with a date-format
   * message instead of throwing.
   */
  private java.sql.Date getSqlDate(String dateString) {
    try {
      java.util.Date parsedDate = GarmentDispenserUtil.convertStringToDate(dateString);
      return new java.sql.Date(parsedDate.getTime());
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * Same parsing as getSqlDate but keeps the full date and time value for scan timestamps; null
   * when the text does not parse.
   */
  private java.util.Date getUtilDate(String dateString) {
    try {
      return GarmentDispenserUtil.convertStringToDate(dateString);
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * Builds a new employment with sequence number 1, tied to the wearer and dispenser, with the
   * card number and credit. A function ID of 0 or less leaves the function unset.
   */
  private WearerEmployment createWearerEmployment(String cardNumber, long garmentDispenserID, long wearerFunctionID, Wearer w,
      int credit) {
    WearerFunction wearerFunction = wearerFunctionID > 0 ? new WearerFunction(wearerFunctionID) : null;
    WearerEmployment we = new WearerEmployment();
    we.setWearer(w);
    we.setSequenceNumber((short) 1);
    we.setFlag(null);
    we.setDeliveryPoint(null);
    we.setGarmentDispenser(new GarmentDispenser(garmentDispenserID));
    we.setLocker(null);
    we.setWearerFunction(wearerFunction);
    we.setDispenseCredit(credit);
    we.setFlagStartDate(null);
    we.setCardNumber(cardNumber);
    return we;
  }

  /**
   * Garment type 0 marks the wearer as a dummy for pool use. Sex 1 gives F and any other value
   * gives M. The full name also serves as the search name.
   */
  private Wearer createWearer(Customer customer, long wearerNumber, String wearerName, String firstName, String sex,
      long garmentType, java.sql.Date startDate, java.sql.Date endDate) {
    Wearer w = new Wearer();
    w.setFullName(wearerName);
    w.setWearerNumber(wearerNumber);
    w.setCustomer(customer);
    w.setRemark(null);
    w.setDateInactive(endDate);
    w.setDateActive(startDate);
    w.setDummyForPool(garmentType == 0);
    w.setSex("1".equals(sex) ? 'F' : 'M');
    w.setCustomerEmployeeNumber(null);
    w.setEmblemName(null);
    w.setSearchName(wearerName);
    w.setFlag(null);
    w.setFlagStartDate(null);
    w.setFirstName(firstName);
    return w;
  }

  /**
   * Returns -1 when the customer has no row for the lookup, which callers treat as no department
   * found.
   */
  private long getFirstActiveDepartmentID(long customerID) throws ServerArchipelException {
    try {
      return pdDepartment.getFirstDepartmentOfCustomer(customerID, true);
    } catch (ExhaustedResultSetException erse) {
      return -1;
    }

  }

  /**
   * The lookup column is DEPARTMENTNUMBER for numeric input and DESCRIPTION otherwise. An empty
   * number becomes -1, and no matching row gives -1. A digit string too long for a long throws
   * NumberFormatException, which rejects the line.
   */
  private long getDepartmentID(long customerID, String prodDep, boolean searchByDepartmentNr) throws ServerArchipelException {
    try {
      String searchBy = searchByDepartmentNr ? "DEPARTMENTNUMBER" : "DESCRIPTION";
      long departmentNr = -1L;
      String departmentDesc = "";
      if (searchByDepartmentNr) {
        departmentNr = (prodDep != null && !"".equals(prodDep)) ? Long.parseLong(prodDep) : -1L;
      } else {
        departmentDesc = prodDep != null ? prodDep : "";
      }
      return HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", "CUSTOMER_ID", customerID, searchBy,
          searchByDepartmentNr ? departmentNr : departmentDesc);
    } catch (ExhaustedResultSetException erse) {
      return -1;
    }
  }

  /**
   * A blank code returns -1 without querying. Otherwise the export code column is tried first and
   * the plain code column second; -1 means neither matched.
   */
  private long getWearerFunctionID(long customerID, String functionCode) throws ServerArchipelException {
    if (functionCode == null || "".equals(functionCode.trim())) {
      return -1L;
    }
    long wearerFunctionID = -1;
    try {
      wearerFunctionID = HelperService.getIDByCode("WEARERFUNCTION", "WEARERFUNCTION_ID", "CUSTOMER_ID", customerID,
          "EXPORTGDCODE", functionCode);
    } catch (ExhaustedResultSetException e) {
      wearerFunctionID = -1;
      try {
        wearerFunctionID = HelperService.getIDByCode("WEARERFUNCTION", "WEARERFUNCTION_ID", "CUSTOMER_ID", customerID,
            "CODE", functionCode);
      } catch (ExhaustedResultSetException ex) {
        wearerFunctionID = -1;
      }
    }

    return wearerFunctionID;
  }

  /**
   * True when any wearer of this customer already has the number.
   */
  private boolean wearerAlreadyExist(Customer customer, long wearerNumber) throws ServerArchipelException {

    long newWearerID = -1;
    try {
      newWearerID = HelperService.getIDByCode("WEARER", "WEARER_ID", "CUSTOMER_ID", customer.getID(),
          "WEARERNUMBER", wearerNumber);
    } catch (ExhaustedResultSetException erse) {
      newWearerID = -1;
    }

    return newWearerID != -1;
  }

  /**
   * Takes the first distribution point of the department and loads it together with its
   * department. Returns null when the department has none.
   */
  private DistributionPoint getDistribPointForDepartmentID(long depID) throws ServerArchipelException {
    DistributionPoint distribPoint = null;
    try {
      long distribPointID = helperService.getFirstID("DISTRIBUTIONPOINT", "DISTRIBUTIONPOINT_ID", "DEPARTMENT_ID", depID);
      distribPoint = new DistributionPoint(distribPointID);

      pdDistributionPoint.loadInfo(distribPoint);

      pdDepartment.loadInfo(distribPoint.getDepartment());

    } catch (ExhaustedResultSetException ex) {
      distribPoint = null;

    }
    return distribPoint;
  }

  /**
   * Deletes a wearer from a code 31 line; the wearer number is field 3. The wearer must exist,
   * have an employment with a dispenser, have no inventories in circulation, and no inventory may
   * have outstanding work orders. The first failing check logs its own message and rejects the
   * line.
   */
  private boolean deleteWearerTransaction(ScheduledProcessLogFile log, Customer customer,
      DTOGarmentDispenserWearerTransaction dtogarmentdisp, String importLine) throws ServerArchipelException {

    final String[] importline = importLine.split(";", 0);
    long wearerNumber = Long.parseLong(importline[3]);

    long newWearerID = getWearerID(customer.getID(), wearerNumber);

    if (newWearerID == -1) {

      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgDeleteWearer"));
      return false;
    }
    long weID = pdWearerEmployment.getWearerEmploymentIDWithGD(newWearerID);
    if (weID <= 0) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgDeleteWearer1"));
      return false;
    }

    if (pdWearer.hasWearerInvetoriesInCirc(newWearerID, weID)) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgDeleteWearer2"));
      return false;
    }

    List<WearerInventory> inventories = pdWearerInventory.getInfoWearerInventory(weID);
    boolean found = false;
    if (inventories != null && !inventories.isEmpty()) {

      for (WearerInventory wInv : inventories) {

        // Any one inventory with outstanding work orders stops the delete; the rest are not
        // checked.
        found = wearerHasOutstandingWorkorders(weID, wInv);

        if (found) {
          writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
              res.getString("msgDeleteWearer3"));
          return false;
        }

      }
    }

    try {
      // A failure here is logged with the exception's own message, and the delete is not counted.
      garmentService.deleteWearerEmploymentAndWearer(weID, true);
    } catch (ServerArchipelException ex) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(), ex.getMessage());
      ExceptionHandler.handle(ex);
      return false;
    }
    // Employments left after the delete only produce a warning, and the delete is still counted as
    // done.
    if (pdWearerEmployment.getNumberOfEmployments(newWearerID) != 0) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgDeleteWearer4"), true);
    }
    dtogarmentdisp.setDeleteOpOk(dtogarmentdisp.getDeleteOpOk() + 1);

    return true;
  }

  /**
   * Updates an existing wearer and its dispenser employment from a code 32 line laid out like code
   * 30. It differs from adding: a blank first name keeps the stored one, and the department is
   * optional. An unknown or inactive department falls back to the first active one with a warning.
   * A blank or unknown function code clears the function. Name and distribution point are checked
   * before anything is stored.
   */
  private boolean changeWearerTransaction(ScheduledProcessLogFile log, Customer customer,
      DTOGarmentDispenserWearerTransaction dtogarmentdisp, String importLine) throws ServerArchipelException {

    final String[] importline = importLine.split(";", -1);
    int i = 3;

    long wearerNumber = Long.parseLong(importline[i++]);

    String wearerName = importline[i++];
    String unit = importline[i++];
    String sex = importline[i++];

    long garmentType = Long.parseLong(importline[i++]);
    String cardNumber = importline[i++];
    String firstName = importline[i++];

    String prodDep = importline[i++];
    i++; // costcenter
    java.sql.Date startDate = new java.sql.Date(System.currentTimeMillis());
    if (importline[i] == null || "".equals(importline[i].trim())) {
      i++;
    } else {
      startDate = getSqlDate(importline[i++]);
      if (startDate == null) {
        writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
            res.getString("msgIncorrectDateFormat"));
        return false;
      }
    }
    java.sql.Date endDate = ABSDateUtils.getABSMaxDate();
    if (importline[i] == null || "".equals(importline[i].trim())) {
      i++;
    } else {
      endDate = getSqlDate(importline[i++]);
      if (endDate == null) {
        writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
            res.getString("msgIncorrectDateFormat"));
        return false;
      }
    }
    String creditStr = importline[i++];
    String functionCode = importline[i];

    long newWearerID = getWearerID(customer.getID(), wearerNumber);
    if (newWearerID == -1) {

      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgChangeWearer"));
      return false;
    }
    Wearer w = new Wearer(newWearerID);
    pdWearer.loadInfo(w);

    long depID = -1;
    // With no department field, depID stays -1. The employment's distribution point is then set to
    // null further down.
    if (prodDep != null && !"".equals(prodDep.trim())) {
      boolean isNumeric = ABSStringUtils.containsJustDigits(prodDep);
      if (isNumeric) {
        depID = getDepartmentID(customer.getID(), prodDep, true);
      } else {
        depID = getDepartmentID(customer.getID(), prodDep, false);
      }
      Department depart = null;

      if (depID != -1) {
        depart = new Department(depID);
        pdDepartment.loadInfo(depart);
      }

      if (depID == -1 || depart == null || !depart.isActive()) {
        depID = getFirstActiveDepartmentID(customer.getID());

        if (depID == -1) {
          writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
              res.getString("msgNoDepartmentFoundForCustomer"));
          return false;
        }
        Department firstActiveDep = new Department(depID);
        pdDepartment.loadInfo(firstActiveDep);
        writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
            res.getString("msgDepartmentInactive") + firstActiveDep.getNumber(), true);
      }

    }

    long garmentDispenserID = GarmentDispenserUtil.getIDForCustomerAndCode(customer.getID(), unit);
    if (garmentDispenserID == -1) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgChangeWearer2"));
      return false;
    }

    long weID = pdWearerEmployment.getWearerEmploymentIDWithGD(newWearerID);
    if (weID <= 0) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgSPWearer") + " " + res.getString("msgNotWithGD"));
      return false;
    }
    // Moving the end date earlier than the stored one only warns; the new date is still applied.
    if (ABSDateUtils.compareSQLDates(endDate, w.getDateInactive()) < 0) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgChangeWearer3"), true);
    }

    boolean dateWarningGiven = false;
    // A start date of today or later is applied only when the wearer has no inventories in
    // circulation; otherwise a warning is given and the stored start date stays.
    if (ABSDateUtils.compareSQLDates(startDate, new Date(System.currentTimeMillis())) >= 0) {
      if (pdWearer.hasWearerInvetoriesInCirc(newWearerID, -1)) {
        writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
            res.getString("msgChangeWearer4"), true);
        dateWarningGiven = true;
      } else {
        w.setDateActive(startDate);

      }
    }

    // Captured after the possible setDateActive above, so the comparison at the end only sees date
    // changes made from here on.
    Date dateActiveWearer = w.getDateActive();
    // inactive date before the change, to detect whether the inventories need updating
    Date dateInactiveWearer = w.getDateInactive();

    if (!dateWarningGiven && ABSDateUtils.compareSQLDates(startDate, dateActiveWearer) != 0) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgChangeWearer5"), true);
    }
    if (!dateWarningGiven && ABSDateUtils.compareSQLDates(startDate, dateActiveWearer) != 0) {
      w.setDateActive(startDate);
    }
    w.setFullName(wearerName);
    if (firstName != null && !firstName.isBlank()) {
      w.setFirstName(firstName);
    }

    w.setDateInactive(endDate);

    w.setSex("1".equals(sex) ? 'F' : 'M');
    w.setDummyForPool(garmentType == 0);
    w.setSearchName(wearerName);

    // The card number is stored both as the customer employee number on the wearer and as the card
    // number on the employment.
    w.setCustomerEmployeeNumber(cardNumber);

    WearerEmployment we = new WearerEmployment(weID);
    pdWearerEmployment.loadInfo(we);
    we.setGarmentDispenser(new GarmentDispenser(garmentDispenserID));

    DistributionPoint distribPoint = null;
    if (depID != -1) {
      distribPoint = getDistribPointForDepartmentID(depID);
      if (distribPoint == null) {
        writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
            res.getString("msgNoDIPFoundForDepartment"));
        return false;
      }
    }
    we.setDistributionPoint(distribPoint);

    // Checked after the loaded objects were changed but before storeInfo, so a blank name leaves
    // the database unchanged.
    if (wearerName == null || "".equals(wearerName.trim())) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgWrongWearerName"));
      return false;
    }
    long wfID = getWearerFunctionID(customer.getID(), functionCode);
    we.setWearerFunction(wfID == -1 ? null : new WearerFunction(wfID));

    we.setCardNumber(cardNumber);
    // A blank credit keeps the employment's current dispense credit.
    if (creditStr != null && !creditStr.isBlank()) {
      we.setDispenseCredit(Integer.parseInt(creditStr));
    }
    we.setWearer(w);

    pdWearer.storeInfo(w);
    pdWearerEmployment.storeInfo(we);

    // The wearer's inventories are updated only when the active or inactive date differs from the
    // value captured before. They get both the new and the old dates.
    if ((ABSDateUtils.compareSQLDates(dateActiveWearer, w.getDateActive()) != 0)
        || (ABSDateUtils.compareSQLDates(dateInactiveWearer, w.getDateInactive()) != 0)) {
      pdWearerInventory.updateInventoriesForGDWearer(w.getID(), w.getDateActive(), w.getDateInactive(), dateActiveWearer,
          dateInactiveWearer);
    }
    dtogarmentdisp.setChangeOpOk(dtogarmentdisp.getChangeOpOk() + 1);

    return true;
  }

  /**
   * Issues a new personal garment from a code 50 line. The dispenser setup must allow garment
   * import and have a reason code and an ID code length. The wearer must exist, be active and have
   * a dispenser employment. No item with this ID code may exist. Product, size, product-size pair
   * and customer product list must all resolve. The matching wearer inventory is found or created
   * and its maximum raised by one before the garment is issued. Failures after that change roll
   * back.
   */
  private boolean issueGarmentTransaction(ScheduledProcessLogFile log, Customer customer, boolean isExportSecondary,
      DTOGarmentDispenserWearerTransaction dtogarmentdisp, String importLine) throws ServerArchipelException {
    boolean customerOwned = true;
    final String[] importline = importLine.split(";", -1);
    if (dtogarmentdisp.getCustomerGarmentDispenser() != null && !dtogarmentdisp.getCustomerGarmentDispenser().isImportGarmTrans()) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgIssueGarmentNotAllowed"));
      return false;
    }
    if (dtogarmentdisp.getCustomerGarmentDispenser() != null
        && dtogarmentdisp.getCustomerGarmentDispenser().getImportReasonCode() == null) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgIssueGarmentNotAllowedNoReason"));
      return false;
    }
    if (dtogarmentdisp.getCustomerGarmentDispenser() != null
        && dtogarmentdisp.getCustomerGarmentDispenser().getImportIDCodeLength() <= 0) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgIssueGarmentIDCodeNotFilled"));
      return false;
    }
    // Fields: 2 ID code, 3 and 4 skipped, 5 product code, 6 size, 7 cost center skipped, 8 wearer
    // number, 9 skipped, 10 ownership flag, 11 issue date, 12 number of washings.
    int i = 2;
    String idCode = importline[i++];
    i++; // haspprinter
    i++; // batch code

    String productCode = importline[i++];
    String size = importline[i++];

    i++; // cost Center
    String wearerNo = importline[i++];
    long wearerNumber = -1;
    // A blank wearer number stays -1, which getWearerID cannot match, so the line is rejected
    // below.
    if (wearerNo != null && !"".equals(wearerNo.trim())) {
      wearerNumber = Long.parseLong(wearerNo);
    }
    i++;
    String cog = importline[i++];
    int cogLog = 0;
    // A blank ownership field leaves the garment customer-owned. Value 1 marks it not
    // customer-owned, and any other number keeps it customer-owned. For example, 1 gives false and
    // 0 gives true.
    if (!(cog.isEmpty() || "".equals(cog.trim()))) {
      cogLog = Integer.parseInt(cog);
      if (cogLog == 1) {
        customerOwned = false;
      }
    }

    java.sql.Date date = getSqlDate(importline[i++]);
    if (date == null) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgIncorrectDateFormat"));
      return false;
    }

    String noOfW = importline[i];
    int noOfWashings = 0;
    // A blank washing count means 0.
    if (noOfW != null && !"".equals(noOfW.trim())) {
      noOfWashings = Integer.parseInt(noOfW);
    }

    long newWearerID = getWearerID(customer.getID(), wearerNumber);
    if (newWearerID <= 0) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgIssueGarmentNoWearer"));

      return false;
    }
    Wearer w = new Wearer(newWearerID);
    pdWearer.loadInfo(w);

    // A wearer whose inactive date is before today is rejected. A wearer who becomes active in the
    // future only gets a warning when the issue date is before that activation.
    if (ABSDateUtils.compareSQLDates(w.getDateInactive(), new Date(System.currentTimeMillis())) < 0) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgIssueGarmentWearerInactive"));
      return false;
    }
    if (ABSDateUtils.compareSQLDates(w.getDateActive(), new Date(System.currentTimeMillis())) > 0
        && ABSDateUtils.compareSQLDates(date, w.getDateActive()) < 0) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgIssueGarmentWearerInactive1"), true);
    }

    long weID = pdWearerEmployment.getWearerEmploymentIDWithGD(newWearerID);
    if (weID <= 0) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgIssueGarmentNoWEWithGD"));
      return false;
    }

    // isExportSecondary flips the last two flags, matching the primary or secondary wording of the
    // error below. Any item found means this ID code is already used, so the line is rejected.
    long uniqueItemID = pdUniqueItem.getUniqueItemID(getIDCode(dtogarmentdisp.getCustomerGarmentDispenser(), idCode), false, false,
        !isExportSecondary, isExportSecondary);
    UniqueItem uniqueItem = null;

    if (uniqueItemID > 0) { // unique item exists
      if (pdUniqueItem.uniqueItemNonPoolExists(uniqueItemID)) {
        uniqueItem = helperService.genericLoadInfo(uniqueItemID, UniqueItemNonPool.class);

        pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) uniqueItem).getWearerEmployment());
        long wearerNr = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getWearerNumber();
        long customerNr = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getCustomer().getNumber();
        // The same wearer and customer get their own message. Otherwise the item and its status
        // are loaded so getErrorMsg can name the current customer, wearer, product and status.
        if (wearerNr == wearerNumber && customerNr == customer.getNumber()) {
          writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
              res.getString("msgIssueGarmentSameWearer"));
          return false;
        }
        pdUniqueItem.loadInfo(uniqueItem);
        if (uniqueItem.getStatus() != null) {
          uniqueItem.setStatus(helperService.genericLoadInfo(uniqueItem.getStatus().getID(), Status.class));
        }
        writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
            getErrorMsg(uniqueItem, wearerNr, customerNr));
        return false;
      } else {
        String errorMsg = res.getString("msgUniqueitem") + " "
            + (isExportSecondary ? res.getString("msgSecondary") : res.getString("msgPrimary")) + " " + idCode + " "
            + res.getString("msgNonPoolItem");
        writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(), errorMsg);
        return false;
      }
    }

    // Products are looked up by legacy code first and by code second, and must be active garments.
    long prodID = getProductIDByCode(productCode);

    if (prodID == -1) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgIssueGarmentNoProduct"));
      return false;
    }
    Product product = helperService.genericLoadInfo(prodID, Product.class);
    if (!product.isActive()) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgIssueGarmentProductNotActive"));
      return false;
    }

    if (product.getTypeOfMerchandise() != ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgIssueGarmentProductNotGarment"));
      return false;
    }

    long sizeID = getSizeIDByCode(size);
    if (sizeID == -1) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgIssueGarmentNoSize"));
      return false;
    }
    long productSizeSeqNr = getProductSizeSeqNr(prodID, sizeID);
    if (productSizeSeqNr == -1) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgIssueGarmentNoProductSize"));
      return false;
    }
    // Resolved on the issue date, so the customer's product list must cover that date.
    ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(date, customer.getID(), prodID, sizeID, -1);
    if (plpc == null) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgIssueGarmentNoPLPC"));
      return false;
    }

    SizeDefinition sizeDefinition = helperService.genericLoadInfo(sizeID, SizeDefinition.class);

    WearerEmployment we = helperService.genericLoadInfo(weID, WearerEmployment.class);
    long wiID = -1;
    WearerInventory wi = new WearerInventory();
    // An existing inventory for this product, size and employment is reused. If none exists, one
    // is created from the issue date up to the wearer's inactive date, and failure to create it
    // rejects the line.
    try {
      wiID = HelperService.getIDByCode("WEARERINVENTORY", "WEARERINVENTORY_ID", "PRODUCT_ID", prodID,
          "SIZEDEFINITION_ID", sizeID, "WEAREREMPLOYMENT_ID", weID);
    } catch (ExhaustedResultSetException erse) {
      wi = createWearerInventory(date, w.getDateInactive(), weID, product, sizeID, plpc);
      try {
        wiID = pdWearerInventory.createInfo(wi);
      } catch (Exception ex) {
        String errorMsg = res.getString("msgIssueGarmentNoWearerInventory") + " " + wearerNumber + "/"
            + we.getSequenceNumber() + "/" + product.getCode() + "/" + sizeDefinition.getCode();
        writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(), errorMsg);
        ExceptionHandler.handle(ex);
        return false;
      }
    }
    // For a new inventory the object is reloaded after create. Either way the maximum goes up by
    // one, for example from 2 to 3, to make room for the issued garment.
    wi.setID(wiID);
    pdWearerInventory.loadInfo(wi);
    wi.setMaxInventory(wi.getMaxInventory() + 1);
    pdWearerInventory.storeInfo(wi);

    long qualityGradeID = pdQualityGrade.getQualityGradeForConversion(false);
    if (qualityGradeID <= 0) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgIssueGarmentNoQualityGrade"));
      // The inventory change above is rolled back when no quality grade is available for the
      // issue.
      Transaction.rollback();
      return false;
    }
    try {
      // The same quality grade is passed twice. The ID code is trimmed by getIDCode, and the issue
      // carries the line's washing count, the ownership flag, the wearer's inactive date, the
      // employment, the customer and the product list entry.
      scanService.issueNonPoolItemDirect(noOfWashings, null, -1, wiID, customer.getDefaultBU().getID(), true,
          dtogarmentdisp.getCustomerGarmentDispenser().getImportReasonCode().getID(), qualityGradeID, qualityGradeID, 0, null,
          w.getDateInactive(), null, false, false, true, true, getIDCode(dtogarmentdisp.getCustomerGarmentDispenser(), idCode), 1, null, null, -1, -1, false, 0, false, null, null,
          null, null, null, null, we.getID(), customer.getID(), plpc.getID(), null, -1, null, customerOwned);
    } catch (ServerArchipelException ex) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(), ex.getMessage());
      ExceptionHandler.handle(ex);
      // The issue failed, so the raised inventory maximum is rolled back with it.
      Transaction.rollback();
      return false;
    }

    dtogarmentdisp.setIssueOpOk(dtogarmentdisp.getIssueOpOk() + 1);

    return true;
  }

  /**
   * Returns the product-size SEQUENCENUMBER, not a table ID; -1 when the product has no such size.
   */
  private long getProductSizeSeqNr(long prodID, long sizeID) throws ServerArchipelException {
    try {

      return HelperService.getIDByCode("PRODUCTSIZE", "SEQUENCENUMBER", "PRODUCT_ID", prodID, "SIZEDEFINITION_ID",
          sizeID);
    } catch (ExhaustedResultSetException erse) {
      return -1;
    }

  }

  /**
   * A blank size returns -1 without querying. Otherwise the legacy size code is tried first and
   * the plain code second.
   */
  private long getSizeIDByCode(String size) throws ServerArchipelException {
    if (size == null || "".equals(size.trim())) {
      return -1L;
    }
    long sizeID = -1;
    try {

      sizeID = HelperService.getIDByCode("SIZEDEFINITION", "LEGACYSIZECODE", "SIZEDEFINITION_ID", size);
    } catch (ExhaustedResultSetException erse) {
      sizeID = -1;
    }
    if (sizeID == -1) {
      try {

        sizeID = HelperService.getIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", size);
      } catch (ExhaustedResultSetException erse) {
        sizeID = -1;
      }
    }
    return sizeID;
  }

  /**
   * Returns -1 when the customer has no wearer with this number.
   */
  private long getWearerID(long customerID, long wearerNumber) throws ServerArchipelException {

    try {
      return HelperService.getIDByCode("WEARER", "WEARER_ID", "CUSTOMER_ID", customerID, "WEARERNUMBER",
          wearerNumber);
    } catch (ExhaustedResultSetException ex) {
      return -1;
    }

  }

  /**
   * The new inventory starts with a maximum of 0, because the caller raises it right after
   * creation. It is personalized, allows one change per week and a dispense credit of 1, and runs
   * from the issue date to the wearer's inactive date.
   */
  private WearerInventory createWearerInventory(java.sql.Date date, Date dateInactiveWearer, long weID, Product product,
      long sizeID, ProductListPerCustomer plpc) {
    WearerInventory wi = new WearerInventory();
    wi.setProduct(product);
    wi.setSizeDefinition(new SizeDefinition(sizeID));
    wi.setFinishingMethod(plpc.getFinishingMethod());
    wi.setWearerEmployment(new WearerEmployment(weID));
    wi.setEmblemTemplate(plpc.getEmblemTemplate());
    wi.setSpecialGrade(null);
    wi.setMaxFreeOfCharge(0);
    wi.setChangesPerWeek(1);
    wi.setCircInventory(0);
    wi.setFreeOfChargerQty(0);
    wi.setMaxInventory(0);
    wi.setDateActive(date);
    wi.setDateInActive(dateInactiveWearer);
    wi.setSwingSuitStatus((short) 0);
    wi.setSeason(null);
    wi.setReturnedQty(0);
    wi.setQtyToBeReturnedReplacement(0);
    wi.setQtyToBeReturnedDecreaseMax(0);
    wi.setTemporaryRentStopStartDate(null);
    wi.setTemporaryRentStopEndDate(null);
    wi.setRemark(null);
    wi.setDispenseCredit(1);

    wi.setPersonalizedGarment(true);

    return wi;
  }

  /**
   * Builds the rejection text for an ID code already held by another wearer. Product and status
   * parts are added only when present, and the status description uses the plant's language, or is
   * empty when none exists.
   */
  private String getErrorMsg(UniqueItem uniqueItem, long wearerNr, long customerNr) {
    StringBuilder sb = new StringBuilder();
    sb.append(res.getString("msgIssueGarmentAnotherWearer") + " " + customerNr
        + res.getString("msgIssueGarmentAnotherWearer1") + " " + wearerNr);
    if (uniqueItem.getProduct() != null) {
      sb.append(res.getString("msgIssueGarmentAnotherWearer2") + " " + uniqueItem.getProduct().getCode());
    }
    if (uniqueItem.getStatus() != null) {
      sb.append(res.getString("msgIssueGarmentAnotherWearer3") + " "
          + ((uniqueItem.getStatus().getDescription(processPlant.getLanguage()) != null)
              ? uniqueItem.getStatus().getDescription(processPlant.getLanguage()).getDescription()
              : ""));
    }
    return sb.toString();
  }

  /**
   * A blank code returns -1 without querying. Otherwise the legacy product code is tried first and
   * the plain code second.
   */
  private long getProductIDByCode(String productCode) throws ServerArchipelException {
    if (productCode == null || "".equals(productCode.trim())) {
      return -1L;
    }
    long prodID = -1;
    try {

      prodID = HelperService.getIDByCode("PRODUCT", "LEGACYPRODUCTCODE", "PRODUCT_ID", productCode);
    } catch (ExhaustedResultSetException erse) {
      prodID = -1;
    }
    if (prodID == -1) {
      try {

        prodID = HelperService.getIDByCode("PRODUCT", "CODE", "PRODUCT_ID", productCode);
      } catch (ExhaustedResultSetException erse) {
        prodID = -1L;
      }
    }
    return prodID;
  }

  /**
   * Mirrors getStayByTransactionCode, so a scan's transaction type and stay always come from the
   * same code. Unknown codes get a fresh empty type.
   */
  private TransactionType getTransactionTypeByTransactionCode(String transactionCode) {
    TransactionType transactionType = new TransactionType();
    switch (transactionCode) {
      case "100":
        transactionType = transactionTypeClean;
        break;
      case "110":
        transactionType = transactionTypeIssue;
        break;
      case "111":
        transactionType = transactionTypeOutOfGD;
        break;
      case "120":
        transactionType = transactionTypeSoil;
        break;
      default:
        break;
    }
    return transactionType;
  }

  /**
   * Handles code 100, a garment loaded into the dispenser. Fields are 0 code, 1 ID code and 2
   * date. Only known non-pool items are accepted. The item's stay is moved and stored, its owner's
   * employment is loaded, and a scan is recorded. Then optional temporary assignment and KUA
   * advanced processing run.
   */
  private boolean processGarmentLoadInDispenserTransaction(ScheduledProcessLogFile log, Customer customer,
      boolean isExportSecondary, DTOGarmentDispenserWearerTransaction dtogarmentdisp, String importLine)
      throws ServerArchipelException {

    final String[] importline = importLine.split(";", 0);

    String code = importline[0];
    String idCode = importline[1];
    java.util.Date date = getUtilDate(importline[2]);

    if (date == null) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgIncorrectDateFormat"));
      return false;
    }

    long uniqueItemID = pdUniqueItem.getUniqueItemID(getIDCode(dtogarmentdisp.getCustomerGarmentDispenser(), idCode), false, false,
        !isExportSecondary, isExportSecondary);
    if (uniqueItemID <= 0) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgGarmentNotInDatabase"));
      return false;
    }
    boolean isNonPool = pdUniqueItem.uniqueItemNonPoolExists(uniqueItemID);
    if (!isNonPool) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgItemNotAccepted"));
      return false;
    }

    UniqueItem uniqueItem = new UniqueItemNonPool(uniqueItemID);
    pdUniqueItem.loadInfo(uniqueItem); // load existing unique item from the database

    // The stay change must come before storeUniqueItem, and fillUniqueItemStayInfo copies the
    // loaded stay into the previous stay before overwriting it.
    fillUniqueItemStayInfo(code, date, uniqueItem);
    storeUniqueItem(uniqueItem);

    WearerEmployment wearerEmployment = null;
    UniqueItemNonPool uniqueItemNonPool = (UniqueItemNonPool) uniqueItem;
    pdUniqueItemNonPool.loadInfo(uniqueItemNonPool);
    wearerEmployment = uniqueItemNonPool.getWearerEmployment();

    if (!loadWearerEmployment(wearerEmployment)) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgLoadWearerEmployment"));
      return false;
    }

    // No wearer number is passed, so the scan gets no batch number.
    Scan scan = createScan(customer, code, date, -1, uniqueItem, wearerEmployment);

    if (shouldTempAssignToWearer(dtogarmentdisp.getCustomerGarmentDispenser(), uniqueItem)) {

      processTempAssignPool(code, uniqueItemID, wearerEmployment);
    }

    processForKuaAdvancedModule(dtogarmentdisp.getCustomerGarmentDispenser(), uniqueItem, -1, scan);

    return true;

  }

  /**
   * Keeps only the last N characters, N being the configured import ID code length. For example, a
   * length of 8 turns ABC123456789 into 23456789, and a length of 0 or less keeps the code as
   * given. A code shorter than N throws, and the caller rejects the line.
   */
  private String getIDCode(CustomerGarmentDispenser customerGarmentDispenser, String idCode) {
    if (customerGarmentDispenser.getImportIDCodeLength() > 0) {
      return idCode.substring(idCode.length() - customerGarmentDispenser.getImportIDCodeLength(), idCode.length());
    }
    return idCode;

  }

  /**
   * Handles code 110, a garment issued to a wearer. Fields are 0 code, 1 ID code, 2 date and 3
   * wearer number. Pool and non-pool items are accepted, but an item already in the issue stay is
   * rejected as imported twice. A non-pool item takes its owner's employment; a pool item takes
   * the dispenser employment of the wearer number on the line.
   */
  private boolean processGarmentIssuedByDispenserTransaction(ScheduledProcessLogFile log, Customer customer,
      boolean isExportSecondary, DTOGarmentDispenserWearerTransaction dtogarmentdisp, String importLine)
      throws ServerArchipelException {

    final String[] importline = importLine.split(";", 0);

    String code = importline[0];
    String idCode = importline[1];

    java.util.Date date = getUtilDate(importline[2]);

    if (date == null) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgIncorrectDateFormat"));
      return false;
    }

    long uniqueItemID = pdUniqueItem.getUniqueItemID(getIDCode(dtogarmentdisp.getCustomerGarmentDispenser(), idCode), false, false,
        !isExportSecondary, isExportSecondary);
    if (uniqueItemID <= 0) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgGarmentNotInDatabase"));
      return false;
    }
    boolean isNonPool = pdUniqueItem.uniqueItemNonPoolExists(uniqueItemID);

    UniqueItem uniqueItem = null;
    if (isNonPool) {
      uniqueItem = new UniqueItemNonPool(uniqueItemID);
    } else {
      uniqueItem = new UniqueItemPool(uniqueItemID);
    }
    pdUniqueItem.loadInfo(uniqueItem); // load existing unique item from the database

    if (uniqueItem.getStay().getID() == stayIssue.getID()) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgItemAlreadyImported"));
      return false;
    }
    fillUniqueItemStayInfo(code, date, uniqueItem);
    storeUniqueItem(uniqueItem);

    WearerEmployment wearerEmployment = null;
    // Parsed after the stay was stored, so a non-numeric wearer number throws at this point and
    // the caller rejects the line.
    long wearerNumber = Long.parseLong(importline[3]);

    if (uniqueItem instanceof UniqueItemNonPool) {
      UniqueItemNonPool uniqueItemNonPool = (UniqueItemNonPool) uniqueItem;
      pdUniqueItemNonPool.loadInfo(uniqueItemNonPool);
      wearerEmployment = uniqueItemNonPool.getWearerEmployment();
    } else if (uniqueItem instanceof UniqueItemPool) {
      long wearerID = getWearerID(customer.getID(), wearerNumber);

      if (wearerID == -1) {
        writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
            res.getString("msgWrongWearer"));
        return false;
      }
      wearerEmployment = new WearerEmployment(pdWearerEmployment.getWearerEmploymentIDWithGD(wearerID));
    }

    if (!loadWearerEmployment(wearerEmployment)) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgLoadWearerEmployment"));
      return false;
    }

    // The wearer number is passed because createScan stores it as the batch number for code 110.
    Scan scan = createScan(customer, code, date, wearerNumber, uniqueItem, wearerEmployment);

    if (shouldTempAssignToWearer(dtogarmentdisp.getCustomerGarmentDispenser(), uniqueItem)) {
      // For temporary assignment a non-pool item is given to the wearer on the line, whose
      // dispenser employment replaces the owner's employment used for the scan.
      if (uniqueItem instanceof UniqueItemNonPool) {
        final long wearerID = getWearerID(customer.getID(), wearerNumber);
        if (wearerID == -1) {
          writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
              res.getString("msgIssueGarmentNoWearer"));
          return false;
        }
        wearerEmployment = getWearerEmploymentForWearerTempAssign(wearerID);
      }
      processTempAssignPool(code, uniqueItemID, wearerEmployment);
    }

    processForKuaAdvancedModule(dtogarmentdisp.getCustomerGarmentDispenser(), uniqueItem, wearerNumber, scan);

    return true;

  }

  /**
   * The current stay becomes the previous stay before the code's stay replaces it. The line's date
   * is used for both the stay change and the last scan.
   */
  private void fillUniqueItemStayInfo(String code, java.util.Date date, UniqueItem uniqueItem) {
    uniqueItem.setPrevStay(uniqueItem.getStay());
    uniqueItem.setStay(getStayByTransactionCode(code));
    uniqueItem.setStayChangeDate(new Timestamp(date.getTime()));
    uniqueItem.setLastScanDate(new Timestamp(date.getTime()));
  }

  /**
   * Does anything only when the application server has the KUAADVANCED module. The customer comes
   * from the item's non-pool record, and the distribution point comes from getDistribPoint.
   */
  private void processForKuaAdvancedModule(CustomerGarmentDispenser customerGarmentDispenser, UniqueItem uniqueItem,
      long wearerNumber, Scan scan) throws ServerArchipelException {
    if (AppServer.getInstance().hasModule(ABSModules.KUAADVANCED)) {

      final long custID = pdUniqueItemNonPool.getCustomerForUINP(uniqueItem.getID());
      processNoRegularOutscan(wearerNumber, uniqueItem, customerGarmentDispenser, custID, getDistribPoint(uniqueItem), scan);
    }
  }

  /**
   * A failed store is only logged, so the line goes on to record its scan.
   */
  private void storeUniqueItem(UniqueItem uniqueItem) {
    try {
      pdUniqueItem.storeInfo(uniqueItem);
    } catch (ServerArchipelException e) {
      ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
    }
  }

  /**
   * Records one scan from the item and the line. Its stay and transaction type come from the code,
   * and year, week and day come from the line's date. An employment, when given, supplies the
   * wearer link and distribution point. The exception goes to ExceptionHandlerServer.handle with
   * errorMsg. If handle returns, the scan object is returned as built.
   */
  private Scan createScan(Customer customer, String code, java.util.Date date, long wearerNumber, UniqueItem uniqueItem,
      WearerEmployment wearerEmployment) throws ServerArchipelException {
    final Scan scan = new Scan();
    try {
      scan.setBusinessUnit(uniqueItem.getBusinessUnit());
      scan.setPrimaryID(uniqueItem.getPrimaryID());
      scan.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
      scan.setScanTimestamp(new Timestamp(date.getTime()));
      scan.setSecondaryID(uniqueItem.getSecondaryID());
      scan.setCustomerLink(new CustomerLink(customer.getID()));

      if (wearerEmployment != null && (scan.getWearerEmploymentLink() == null)) {
        scan.setWearerEmploymentLink(new WearerEmploymentLink(wearerEmployment.getID()));
      }

      if (wearerEmployment != null && wearerEmployment.getDistributionPoint() != null) {
        scan.setDistributionPointLink(new DistributionPointLink(wearerEmployment.getDistributionPoint().getID()));
      }

      // The item must have a product and a size definition. Without them this throws and the catch
      // reports errorMsg.
      scan.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
      scan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));

      scan.setStay(getStayByTransactionCode(code));
      scan.setTransactionType(getTransactionTypeByTransactionCode(code));
      if ("110".equals(code)) { // scan out to wearer
        scan.setBatchnumber(String.valueOf(wearerNumber));
      }
      scan.setPrevStay(uniqueItem.getPrevStay());

      // not available in GD file:
      scan.setScanStation(null); // NOSONAR
      scan.setStatus(uniqueItem.getStatus());

      scan.setIssueDate(null); // NOSONAR
      scan.setDaysLate(0);
      scan.setReasonCode(null); // NOSONAR
      scan.setRoute(null);
      scan.setCustomerOwned(uniqueItem.isCustomerOwned());

      if (uniqueItem.getUniqueItemFixedInfo() != null) {
        scan.setQualityGrade(uniqueItem.getUniqueItemFixedInfo().getQualityGrade());
      }

      scan.setYear(ABSDateUtils.getYearNumberOfWeek(date));
      scan.setWeek(ABSDateUtils.getWeekNumber(date));
      scan.setDayNo(ABSDateUtils.getABSDayOfWeek(date));

      // Set just before create, so a failing create is reported with the item's primary ID and the
      // scan timestamp.
      errorMsg = res.getString("msgScanExists") + " " + scan.getPrimaryID() + ", " + res.getString("msgTimestamp") + " "
          + scan.getScanTimestamp();
      helperService.genericCreate(scan);

    } catch (Exception e) {
      errorMsg = (errorMsg == null) ? e.getMessage() : errorMsg;
      ExceptionHandlerServer.handle(e, errorMsg);
    }
    return scan;
  }

  /**
   * Handles code 111, a garment taken out of the dispenser; the fields match code 100. Pool items
   * are accepted too. Pool items have no employment, so their scan carries no wearer or
   * distribution point link.
   */
  private boolean processGarmentUnloadedByDispenserTransaction(ScheduledProcessLogFile log, Customer customer,
      boolean isExportSecondary, DTOGarmentDispenserWearerTransaction dtogarmentdisp, String importLine)
      throws ServerArchipelException {

    final String[] importline = importLine.split(";", 0);

    String code = importline[0];
    String idCode = importline[1];

    java.util.Date date = getUtilDate(importline[2]);

    if (date == null) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgIncorrectDateFormat"));
      return false;
    }

    long uniqueItemID = pdUniqueItem.getUniqueItemID(getIDCode(dtogarmentdisp.getCustomerGarmentDispenser(), idCode), false, false,
        !isExportSecondary, isExportSecondary);
    if (uniqueItemID <= 0) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgGarmentNotInDatabase"));
      return false;
    }
    boolean isNonPool = pdUniqueItem.uniqueItemNonPoolExists(uniqueItemID);

    UniqueItem uniqueItem = null;
    if (isNonPool) {
      uniqueItem = new UniqueItemNonPool(uniqueItemID);
    } else {
      uniqueItem = new UniqueItemPool(uniqueItemID);
    }
    pdUniqueItem.loadInfo(uniqueItem); // load existing unique item from the database

    fillUniqueItemStayInfo(code, date, uniqueItem);
    storeUniqueItem(uniqueItem);

    WearerEmployment wearerEmployment = null;

    if (uniqueItem instanceof UniqueItemNonPool) {
      UniqueItemNonPool uniqueItemNonPool = (UniqueItemNonPool) uniqueItem;
      pdUniqueItemNonPool.loadInfo(uniqueItemNonPool);
      wearerEmployment = uniqueItemNonPool.getWearerEmployment();
    }

    if (!loadWearerEmployment(wearerEmployment)) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgLoadWearerEmployment"));
      return false;
    }

    Scan scan = createScan(customer, code, date, -1, uniqueItem, wearerEmployment);

    if (shouldTempAssignToWearer(dtogarmentdisp.getCustomerGarmentDispenser(), uniqueItem)) {

      processTempAssignPool(code, uniqueItemID, wearerEmployment);
    }

    processForKuaAdvancedModule(dtogarmentdisp.getCustomerGarmentDispenser(), uniqueItem, -1, scan);

    return true;

  }

  /**
   * Handles code 120, a soil scan. A limit of -1 keeps field 3 even when it is blank, so the index
   * below always exists on a line with the trailing separator.
   */
  private boolean processSoilScanByWearerTransaction(ScheduledProcessLogFile log, Customer customer,
      boolean isExportSecondary, DTOGarmentDispenserWearerTransaction dtogarmentdisp, String importLine)
      throws ServerArchipelException {

    final String[] importline = importLine.split(";", -1);

    String code = importline[0];
    String idCode = importline[1];

    java.util.Date date = getUtilDate(importline[2]);

    if (date == null) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgIncorrectDateFormat"));
      return false;
    }

    long uniqueItemID = pdUniqueItem.getUniqueItemID(getIDCode(dtogarmentdisp.getCustomerGarmentDispenser(), idCode), false, false,
        !isExportSecondary, isExportSecondary);
    if (uniqueItemID <= 0) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgGarmentNotInDatabase"));
      return false;
    }
    boolean isNonPool = pdUniqueItem.uniqueItemNonPoolExists(uniqueItemID);

    UniqueItem uniqueItem = null;
    if (isNonPool) {
      uniqueItem = new UniqueItemNonPool(uniqueItemID);
    } else {
      uniqueItem = new UniqueItemPool(uniqueItemID);
    }
    pdUniqueItem.loadInfo(uniqueItem); // load existing unique item from the database

    fillUniqueItemStayInfo(code, date, uniqueItem);
    // Runs after the stay change and before the store, so any flag changes it makes to the item
    // are saved with the new stay.
    processUniqueItemFlags(log, dtogarmentdisp, importLine, date, uniqueItem, importline[3]);
    storeUniqueItem(uniqueItem);

    WearerEmployment wearerEmployment = null;

    if (uniqueItem instanceof UniqueItemNonPool) {
      UniqueItemNonPool uniqueItemNonPool = (UniqueItemNonPool) uniqueItem;
      pdUniqueItemNonPool.loadInfo(uniqueItemNonPool);
      wearerEmployment = uniqueItemNonPool.getWearerEmployment();
    }

    if (!loadWearerEmployment(wearerEmployment)) {
      writeImportError(log, dtogarmentdisp.getCrtLine(), importLine, dtogarmentdisp.getTransaction(),
          res.getString("msgLoadWearerEmployment"));
      return false;
    }

    Scan scan = createScan(customer, code, date, -1, uniqueItem, wearerEmployment);

    if (shouldTempAssignToWearer(dtogarmentdisp.getCustomerGarmentDispenser(), uniqueItem)) {
      processTempAssignPool(code, uniqueItemID, wearerEmployment);
    }

    processForKuaAdvancedModule(dtogarmentdisp.getCustomerGarmentDispenser(), uniqueItem, -1, scan);

    return true;

  }

  /**
   * A null employment needs no loading and counts as success. Otherwise the employment and then
   * its wearer are loaded, and any exception turns into false, so the caller can reject the line
   * with its own message.
   */
  private boolean loadWearerEmployment(WearerEmployment wearerEmployment) {
    if (wearerEmployment != null) {
      try {
        pdWearerEmployment.loadJustInfo(wearerEmployment);
        pdWearer.loadInfo(wearerEmployment.getWearer());

      } catch (Exception e) {
        return false;
      }
    }
    return true;
  }

}
