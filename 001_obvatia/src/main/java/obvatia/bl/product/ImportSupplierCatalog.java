/*
 * Imports a supplier's catalog into supplier product and price records from lines already read
 * into memory, in one of three line layouts chosen by an integer. initialize stores its inputs,
 * builds the date and number formats, reads the export charset setting and then runs importLines,
 * so the whole import happens inside that one call. importLines opens a timestamped log, parses
 * each line into a column holder and passes it to the processing method for its layout. That
 * method looks up an existing supplier product by supplier, product code and size code, then
 * creates, changes or inactivates it and commits that line. Every message goes both to the
 * progress listener and to the log, and the added, changed, inactivated and error counters shared
 * by all methods are written as totals at the end.
 */
package obvatia.bl.product;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDProductSizePerSupProduct;
import obvatia.dal.product.IPDSupplier;
import obvatia.dal.product.IPDSupplierProduct;
import obvatia.dal.product.IPDSupplierProductPrice;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSFolders;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.math.RoundingMode;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every lookup of this bean a new instance, so the counters and the fields
 * set by initialize are not shared between two imports.
 */
@Service
@Scope("prototype")
public class ImportSupplierCatalog implements IImportSupplierCatalog,
    MethodObject {

  // file format 1 (RED KAP), comma separated:
  // * column 1: ADD,CHG,DEL
  // * column 2: product code
  // * column 3: size 1
  // * column 4: size 2
  // * column 5: empty
  // * column 6: description
  // * column 7: price
  boolean debug = false;
  CallbackObject progressListener;
  Supplier supplier;
  int importFormat; // 1 = Red Kap format/2 = Standard Supplier format/3 = Step format
  String fileName;
  Date startDate;
  /**
   * Raw list whose elements are cast to String one at a time in importLines; a null list gives a
   * progress bar of zero units and no lines processed.
   */
  ArrayList linesFile;
  Session session;
  
  /**
   * Log file prefix for layouts 1 and 2; layout 3 uses LOG_NAME_STEP instead.
   */
  private static final String LOG_NAME = "ImportRedKap";
  private static final String LOG_NAME_STEP = "ImportStep";
  private static final char SPACE = ' ';
  private static final char COMMA_SEPARATOR = ',';
  /**
   * Column separator for layout 2 only; layouts 1 and 3 split on COMMA_SEPARATOR.
   */
  private static final char SEPARATOR = ';';
  /**
   * Appended to every log message, so each message is one CR LF terminated line in the log file.
   */
  private static final String NEWLINE = "\r\n";
  private static final String UNDERSCORE = "_";
  private static final String DASH = "-";
  /**
   * CHAR_MIN and CHAR_MAX bound the characters checkLegal accepts: space through tilde, the
   * printable ASCII range.
   */
  private static final Character CHAR_MIN = SPACE;
  private static final Character CHAR_MAX = '~';
  /**
   * Its pattern already starts with an underscore, so together with UNDERSCORE the log name takes
   * the shape ImportRedKap__yyyyMMdd_HHhmm.log.
   */
  private SimpleDateFormat dateTimeFormat;
  /**
   * Parses prices with '.' as the only decimal separator, whatever the default locale, so "12.50"
   * is read as 12.5.
   */
  private DecimalFormat floatFormat;
  protected NumberFormat numberFormat = NumberFormat.getInstance();
  
  /**
   * The counters start at zero only in a new instance; every processing branch increments exactly
   * one of them before it returns, except the database-error branches.
   */
  long added = 0;
  long changed = 0;
  long inactivated = 0;
  long errors = 0;
  IPDSupplier pdSupplier;
  IPDSupplierProduct pdSupplierProduct;
  IPDSupplierProductPrice pdSupplierProductPrice;
  IPDProductSizePerSupProduct pdProductSizePerSupProduct;
  /**
   * Filled in by initialize from the EXPORTCHARSET setting and used as the encoding of the log
   * writer.
   */
  protected String charsetName = "";

  /**
   * Entry point: the caller must pass a supplier ID, a layout number of 1 to 3, the already-read
   * lines and the price start date; the import runs to completion before this method returns.
   */
  public void initialize(CallbackObject pl, long supplierID, int importFormat,
      String fileName, Date startDate, ArrayList linesFile, Session session)
      throws ServerArchipelException {
    this.progressListener = pl;
    supplier = new Supplier(supplierID);
    this.importFormat = importFormat;
    this.fileName = fileName;
    this.startDate = startDate;
    this.linesFile = linesFile;
    this.session = session;
    // Used only to build the log file name, so two imports started in the same minute share one
    // log file.
    this.dateTimeFormat = new SimpleDateFormat("'_'yyyyMMdd'_'HH'h'mm");
    DecimalFormatSymbols symbols = new DecimalFormatSymbols();
    symbols.setDecimalSeparator('.');
    this.floatFormat = new DecimalFormat("#########0.0#", symbols);
    this.floatFormat.setRoundingMode(RoundingMode.HALF_UP);
    
		// If the setting cannot be read, the error is logged only and 0 is used, so a missing
		// setting never stops the import.
		int chset = 0;
	  try {
	    chset = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),
																"EXPORTCHARSET");
    } catch(Exception ex){
      ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting EXPORTCHARSET");
		  chset = 0;
    }
		
		charsetName = ABSStringUtils.getCharsetForSystemSetting(chset);
    
    // Must come last, because importLines reads every field set above.
    importLines();
  }

  /**
   * Opens the log, writes a header, feeds each line to the parser and processor for importFormat,
   * then writes the totals. Per-line parse errors are caught inside the loop so one bad line never
   * stops the rest.
   */
  private void importLines() throws ServerArchipelException {
    FileOutputStream los = null;
	  OutputStreamWriter oswlog = null;
    // The proxy carries both progress bar updates and cancellation; a cancel surfaces as
    // ProcessCancelledException, caught below.
    ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(
        progressListener);
    try {
      proxyPL.startProcess();
      // Fills the supplier's number and name used in the header; the ID used for the product
      // lookups comes from the constructor call in initialize.
      pdSupplier.loadInfo(supplier);
	  File logFile = null;
	  // Any layout other than 1 to 3 returns here before a log is opened; the finally block still
	  // runs and ends the process on the listener.
	  switch (importFormat) {
		case 1:
			logFile = new File(ABSFolders.getInstance().getLogFolder(), 
					LOG_NAME+UNDERSCORE+dateTimeFormat.format(new java.util.Date())+".log");
			break;
		case 2:
			logFile = new File(ABSFolders.getInstance().getLogFolder(), 
					LOG_NAME+UNDERSCORE+dateTimeFormat.format(new java.util.Date())+".log");
			break;
		case 3:
			logFile = new File(ABSFolders.getInstance().getLogFolder(), 
					LOG_NAME_STEP+UNDERSCORE+dateTimeFormat.format(new java.util.Date())+".log");
			break;
		default:
			return;
	  }
      // The second argument appends to the file when it already exists, so a second import in the
      // same minute adds to the earlier log instead of overwriting it.
      los = new FileOutputStream(logFile.getAbsolutePath(),
          logFile.exists());
			// An encoding name the platform does not support makes this constructor throw, which
			// is handled by the general catch below, and no lines are imported.
			oswlog = new OutputStreamWriter(los, charsetName);
            String msg = "";
            msg = "Import Supplier Catalog - format ";
            switch (importFormat) {
			case 1:
				msg += "Red Kap";
				break;
			case 2:
				msg += "Standard Suppliers format";
				break;
			case 3:
				msg += "Step";
				break;
			default:
				return;
			}
      showMessage(proxyPL, oswlog, msg);
      showMessage(proxyPL, oswlog, "Filename: " + fileName);
      showMessage(proxyPL, oswlog, "Supplier: "
          + formatLong(supplier.getSupplierNumber(), 10) + " "
          + supplier.getName());
      showMessage(proxyPL, oswlog, "Import date: "
          + ABSDateUtils.getDefaultDateFormat().format(new java.util.Date()));
      showMessage(proxyPL, oswlog, "");
      // The column widths 30, 20 and 50 match those used by the per-line showMessage overloads, so
      // each result lines up under this header.
      showMessage(proxyPL, oswlog, formatString("Code", 30) + " "
          + formatString("Size", 20) + " "
          + formatString("Description", 50) + " " + "Remark");
      // One bar unit per input line, matched by the single incrementBar at the end of each loop
      // pass.
      proxyPL.setNoOfUnitsBar(linesFile == null ? 0 : linesFile.size());
      for (int i = 0; (linesFile != null) && (i < linesFile.size()); i++) {
        String line = (String) (linesFile.get(i));
        try {
    	  // Layout 2 is parsed by its own splitter but shares RedKapColumns and
    	  // processRedKapColumns with layout 1; the importFormat argument selects the differences
    	  // inside.
    	  switch (importFormat) {
			case 1:
				RedKapColumns cols = getRedKapColumns(line);
				processRedKapColumns(proxyPL, oswlog, cols, importFormat);
				break;
			case 2:
				cols = getSTDSUPPLIERColumns(line);
				processRedKapColumns(proxyPL, oswlog, cols, importFormat);
				break;
			case 3:
				StepColumns cols2 = getStepColumns(line);
				processStepColumns(proxyPL, oswlog, cols2);
				break;
			default:
				return;
			}
        }
        catch (IllegalCharactersException ice) {
          showMessage(proxyPL, oswlog, "Illegal characters in line");
          errors++;
        }
        catch (WrongFormatException wfe) {
          showMessage(proxyPL, oswlog, "Invalid line format");
          errors++;
        }
        // Reached for every line, including failed ones, so the bar always ends full.
        proxyPL.incrementBar();
      }
      showMessage(proxyPL, oswlog, "");
      // The extra spaces bring every label to 33 characters, so the five-character right-aligned
      // counts line up, for example "Number of products added:" is 25 characters plus 8 spaces.
      int maxCharsTotals = 5;
      showMessage(proxyPL, oswlog, "Number of products added:"
          + spaces(8) + formatLong(added, maxCharsTotals));
      showMessage(proxyPL, oswlog, "Number of products changed:"
          + spaces(6) + formatLong(changed, maxCharsTotals));
      showMessage(proxyPL, oswlog, "Number of products inactivated:"
          + spaces(2) + formatLong(inactivated, maxCharsTotals));
      showMessage(proxyPL, oswlog, "Number of errors encountered:"
          + spaces(4) + formatLong(errors, maxCharsTotals));
    }
    catch (ProcessCancelledException e) {
      return;
    }
    catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    }
    finally {
      // The writer is closed before the underlying stream, so its buffered text is flushed to the
      // file first.
      try {
        if (oswlog != null)
        	oswlog.close();
        if (los != null)
          los.close();
      }
      catch (Exception ex) {
        // Failures while closing are reported and any error from the handler itself is swallowed,
        // so endProcess below is still reached.
        try{
          ExceptionHandlerServer.handle(ex,"","",false,true);
        }catch(Exception e){}
      }
      proxyPL.endProcess(session);
    }
  }

  /**
   * Returns null when line is null
   */
  private RedKapColumns getRedKapColumns(String line)
      throws IllegalCharactersException, WrongFormatException {
    if (line == null) {
      return null;
    }

    try {
      RedKapColumns cols = new RedKapColumns();
      // Finds the six commas that separate seven columns. If one is missing, indexOf returns -1,
      // the next search restarts at the line start and a substring call gets bounds out of order,
      // which turns into WrongFormatException. Example "ADD,X1,M,L,,Shirt,12.50" gives action ADD,
      // code X1, sizes M and L, description Shirt and price 12.50.
      int endcol1 = line.indexOf(COMMA_SEPARATOR);
      int endcol2 = line.indexOf(COMMA_SEPARATOR, endcol1 + 1);
      int endcol3 = line.indexOf(COMMA_SEPARATOR, endcol2 + 1);
      int endcol4 = line.indexOf(COMMA_SEPARATOR, endcol3 + 1);
      int endcol5 = line.indexOf(COMMA_SEPARATOR, endcol4 + 1);
      int endcol6 = line.indexOf(COMMA_SEPARATOR, endcol5 + 1);

      cols.action = checkLegal(line.substring(0, endcol1));
      if (cols.action != null) {
        cols.action = cols.action.trim();
      }
      cols.productCode = checkLegal(line.substring(endcol1 + 1, endcol2));
      cols.sizeCode1 = checkLegal(line.substring(endcol2 + 1, endcol3));
      cols.sizeCode2 = checkLegal(line.substring(endcol3 + 1, endcol4));
      // The fifth column is checked for illegal characters but not kept.
      checkLegal(line.substring(endcol4 + 1, endcol5));
      cols.description = checkLegal(line
          .substring(endcol5 + 1, endcol6));
      // The price takes the rest of the line after the sixth comma, so a price written with a
      // thousands comma such as "1,234.50" stays whole; processRedKapColumns strips the comma
      // later.
      cols.price = checkLegal(line.substring(endcol6 + 1,
          line.length()));
      return cols;
    }
    catch (IllegalCharactersException ice) {
      throw ice;
    }
    catch (Exception iae) {
      throw new WrongFormatException();
    }
  }
  
  /**
   * Splits a layout 3 line on eight commas into nine columns: action, supplier code, two sizes,
   * description, price, then the laundry product code and two laundry sizes. Unlike layout 1 every
   * column but the last is bounded by commas, so a comma inside the price or description shifts
   * the later columns.
   */
  private StepColumns getStepColumns(String line)
  throws IllegalCharactersException, WrongFormatException{
	  if (line == null) {
		  return null;
	  }

	  try {
		  StepColumns cols = new StepColumns();
		  int endcol1 = line.indexOf(COMMA_SEPARATOR);
		  int endcol2 = line.indexOf(COMMA_SEPARATOR, endcol1 + 1);
		  int endcol3 = line.indexOf(COMMA_SEPARATOR, endcol2 + 1);
		  int endcol4 = line.indexOf(COMMA_SEPARATOR, endcol3 + 1);
		  int endcol5 = line.indexOf(COMMA_SEPARATOR, endcol4 + 1);
		  int endcol6 = line.indexOf(COMMA_SEPARATOR, endcol5 + 1);
		  int endcol7 = line.indexOf(COMMA_SEPARATOR, endcol6 + 1);
		  int endcol8 = line.indexOf(COMMA_SEPARATOR, endcol7 + 1);
		  int endcol9 = line.indexOf(COMMA_SEPARATOR, endcol8 + 1);

		  cols.action = checkLegal(line.substring(0, endcol1));
		  if (cols.action != null) {
			  cols.action = cols.action.trim();
		  }
		  cols.productCode = checkLegal(line.substring(endcol1 + 1, endcol2));
		  cols.sizeCode1 = checkLegal(line.substring(endcol2 + 1, endcol3));
		  cols.sizeCode2 = checkLegal(line.substring(endcol3 + 1, endcol4));
		  cols.description = checkLegal(line.substring(endcol4 + 1, endcol5));
		  cols.price = checkLegal(line.substring(endcol5 + 1, endcol6));
		  cols.laundryProductCode = checkLegal(line.substring(endcol6+1, endcol7));
		  cols.laundrySizeCode1 = checkLegal(line.substring(endcol7+1, endcol8));
		  cols.laundrySizeCode2 = checkLegal(line.substring(endcol8+1, line.length()));
		  return cols;
	  }
	  catch (IllegalCharactersException ice) {
		  throw ice;
	  }
	  catch (Exception iae) {
		  throw new WrongFormatException();
	  }
  }
  
  /**
   * Splits a layout 2 line on semicolons into the same seven columns as layout 1. Only the action
   * is checked by checkLegal, so the other columns may hold any characters, and the price may use
   * a comma as its decimal separator.
   */
  private RedKapColumns getSTDSUPPLIERColumns(String line)
  throws IllegalCharactersException, WrongFormatException {
	  if (line == null) {
		  return null;
	  }

	  try {
		  RedKapColumns cols = new RedKapColumns();
		  int endcol1 = line.indexOf(SEPARATOR);
		  int endcol2 = line.indexOf(SEPARATOR, endcol1 + 1);
		  int endcol3 = line.indexOf(SEPARATOR, endcol2 + 1);
		  int endcol4 = line.indexOf(SEPARATOR, endcol3 + 1);
		  int endcol5 = line.indexOf(SEPARATOR, endcol4 + 1);
		  int endcol6 = line.indexOf(SEPARATOR, endcol5 + 1);

		  cols.action = checkLegal(line.substring(0, endcol1));
		  if (cols.action != null) {
			  cols.action = cols.action.trim();
		  }
		  cols.productCode = line.substring(endcol1 + 1, endcol2);
		  cols.sizeCode1 = line.substring(endcol2 + 1, endcol3);
		  cols.sizeCode2 = line.substring(endcol3 + 1, endcol4);
		  line.substring(endcol4 + 1, endcol5);
		  cols.description = line.substring(endcol5 + 1, endcol6);
		  // A description longer than 50 characters is kept whole as the remark and cut to its
		  // first 50 characters; for example a 60 character text gives a 60 character remark and a
		  // 50 character description.
		  if (cols.description.length() > 50) {
			  cols.remark = cols.description;
			  cols.description = cols.description.substring(0, 50);
		  }
		  cols.price = line.substring(endcol6 + 1, line.length());
		  return cols;
	  }catch (IllegalCharactersException ice) {
		  throw ice;
	  }catch (Exception iae) {
		  // Something is wrong with one of the columns
		  throw new WrongFormatException();
	  }
  }

  /**
   * Handles one parsed line of layout 1 or 2: it validates the action and product code, normalizes
   * and parses the price, then builds the supplier product and its price for startDate. It looks
   * up an existing product by supplier, product code and joined size code, then creates, updates
   * or inactivates it. Each successful branch commits on its own, so every line is saved or rolled
   * back independently.
   */
  private void processRedKapColumns(ProxyCallbackProgressListener pl,
      OutputStreamWriter log, RedKapColumns cols, int importFormat) {
    try {
      // The action must be exactly ADD, CHG or DEL after trimming; the comparison is
      // case-sensitive, so "add" is rejected.
      if ((cols.action == null)
          || (cols.action.length() == 0)
          || (!("ADD".equals(cols.action))
              && !("CHG".equals(cols.action)) && !("DEL"
              .equals(cols.action)))) {
        errors++;
        showMessage(pl, log, cols, "Invalid action");
        return;
      }
      if ((cols.productCode == null) || (cols.productCode.length() == 0)) {
        errors++;
        showMessage(pl, log, cols, "No product code");
        return;
      }

      // get price
      double purchasePrice = 0;
      try {
        // Layout 1 example: "1,234" has no dot, becomes "1,234.00", then loses its comma and
        // parses as 1234.0.
        if (importFormat == 1) { // Red Kap
          if (cols.price.indexOf(".") < 0) {
            cols.price = cols.price.trim() + ".00";
          }
          cols.price = cols.price.replace(",", "");
        }else if (importFormat == 2) { // Standard Supplier format
        	if (cols.price.indexOf(",") < 0 && cols.price.indexOf(".") < 0) {
        		cols.price = cols.price.trim() + ".00";
        	}
        	if (cols.price.indexOf(",") > -1) {
        		cols.price = cols.price.replace(",", ".");
        	}
        }
        purchasePrice = floatFormat.parse(cols.price).doubleValue();
      }
      catch (Exception ex) {
        errors++;
        ExceptionHandlerServer.handleWithLogOnly(ex, "");
        showMessage(pl, log, cols, "Invalid purchase price");
        return;
      }

      SupplierProduct supplierProduct = new SupplierProduct();
      supplierProduct.setSupplier(supplier);
      supplierProduct.setSupplierProductCode(cols.productCode);
      // The joined size code is part of the lookup key below, so layout 1 joins with "/" and
      // layout 2 with "-"; the same catalog must keep its layout for its rows to match again.
      if (importFormat == 1) { // Red Kap
    	  supplierProduct.setSupplierSizeCode(cols.sizeCode1
    	          + "/" + cols.sizeCode2);
      }else if (importFormat == 2){ // Standard Supplier format
    	  supplierProduct.setSupplierSizeCode(cols.sizeCode1
    	          + "-" + cols.sizeCode2);
      }
      supplierProduct.setSupplierProductDescription(cols.description);
      supplierProduct.setMinOrderQty(1);
      supplierProduct.setBoxQuantity(1);
      supplierProduct.setUnique(false);
      supplierProduct.setActive(true);
      // Null for layout 1; for layout 2 it holds the full description only when that was longer
      // than 50 characters.
      supplierProduct.setRemark(cols.remark);
      SupplierProductPrice supplierProductPrice = new SupplierProductPrice();
      supplierProductPrice.setSupplierProduct(supplierProduct);
      supplierProductPrice.setStartDate(startDate);
      supplierProductPrice.setPrice(purchasePrice);
      // Only layout 2 prices are flagged for price copy.
      if (importFormat == 2){
    	  /* set Use for Price Copy ON */
    	  supplierProductPrice.setUseForPriceCopy(1);
      }
      try {
        // Try to get the supplierProductID for the relevant fields
        try {
          // The lookup key is supplier ID, product code and size code; a missing row is marked
          // with ID -1 so every branch below can test ID <= 0 for "not found".
          supplierProduct.setID(HelperService.getIDByCode("SUPPLIERPRODUCT",
              "SUPPLIERPRODUCT_ID", "SUPPLIER_ID", supplier.getID(),
              "SUPPLIERPRODUCTCODE", supplierProduct.getSupplierProductCode(),
              "SUPPLIERSIZECODE", supplierProduct.getSupplierSizeCode()));
        }
        catch (ExhaustedResultSetException ers) {
          // Product not found - set ID to show this
          supplierProduct.setID(-1);
        }
        catch (ServerArchipelException sae) {
          errors++;
          showMessage(pl, log, cols, "Error searching Supplier Product "
              + sae.getMessage());
          return;
        }

        boolean addOpButChanged = false;
        // ADD of an unknown product creates the product and then its price and counts as added.
        // ADD of a known product becomes a CHG, and the flag changes only the log message.
        if ("ADD".equals(cols.action)) {
          if (supplierProduct.getID() <= 0) {
            try {
              supplierProduct.setID(pdSupplierProduct.create(supplierProduct));
            }
            catch (ServerArchipelException sae) {
              errors++;
              showMessage(pl, log, cols, "Error adding Supplier Product "
                  + sae.getMessage());
              return;
            }
            pdSupplierProductPrice.create(supplierProductPrice);
            if (!debug) {
              Transaction.commit();
            }
            added++;
            showMessage(pl, log, cols, "New product");
            return;
          }
          else {
            cols.action = "CHG";
            addOpButChanged = true;
          }
        }

        // CHG of an unknown product creates it exactly like ADD and counts it as added, not
        // changed.
        if ("CHG".equals(cols.action)) {
          if (supplierProduct.getID() <= 0) {
            try {
              supplierProduct.setID(pdSupplierProduct.create(supplierProduct));
            }
            catch (ServerArchipelException sae) {
              errors++;
              showMessage(pl, log, cols, "Error adding Supplier Product "
                  + sae.getMessage());
              return;
            }
            pdSupplierProductPrice.create(supplierProductPrice);
            if (!debug) {
              Transaction.commit();
            }
            added++;
            showMessage(pl, log, cols, "New product");
            return;
          }
          else {
            // Loads the stored row, then replaces only its description and remark before storing
            // it back.
            pdSupplierProduct.load(supplierProduct);
            supplierProduct.setSupplierProductDescription(cols.description);
            supplierProduct.setRemark(cols.remark);
            pdSupplierProduct.store(supplierProduct);
            try {
              try {
                // The false argument makes a duplicate price raise UniqueConstrainedException;
                // that means a price for this product and start date already exists, so its ID is
                // looked up and its amount overwritten, keeping one price per product and start
                // date.
                pdSupplierProductPrice.create(supplierProductPrice, false);
              }
              catch (UniqueConstrainedException uce) {
                supplierProductPrice.setID(HelperService.getIDByCode(
                    "SUPPLIERPRODUCTPRICE", "SUPPLIERPRODUCTPRICE_ID",
                    "SUPPLIERPRODUCT_ID", supplierProduct.getID(), "STARTDATE",
                    startDate));
                supplierProductPrice.setPrice(purchasePrice);
                pdSupplierProductPrice.store(supplierProductPrice);
              }
            }
            catch (Exception ex) {
              // Counted as an error and the line returns without reaching the commit below.
              errors++;
              showMessage(pl, log, cols, "Error changing Supplier Product Price"
                  + ex.getMessage());
              return;
            }

            if (!debug) {
              Transaction.commit();
            }
            changed++;
            if (addOpButChanged) {
              showMessage(pl, log, cols,
                  "Product already exists.Product changed.");
              return;
            }
            else {
              showMessage(pl, log, cols, "Product changed");
              return;
            }
          }
        }

        // DEL never removes a row; it marks the existing product inactive and counts it as
        // inactivated, and an unknown product/size is an error.
        if ("DEL".equals(cols.action)) {
          if (supplierProduct.getID() <= 0) {
            errors++;
            showMessage(pl, log, cols, "Deleted product/size does not exist.");
            return;
          }
          else {
            pdSupplierProduct.load(supplierProduct);
            supplierProduct.setActive(false);
            pdSupplierProduct.store(supplierProduct);
            if (!debug) {
              Transaction.commit();
            }
            inactivated++;
            showMessage(pl, log, cols, "Product deleted");
            return;
          }
        }
      }
      catch (ServerArchipelException saefinal) {
        Transaction.rollback();
        showMessage(pl, log, cols, "Database error while processing line.");
        ExceptionHandlerServer.handleWithLogOnly(saefinal,
            "Database error while processing line.");
      }

    }
    catch (Exception ex) {
      try {
        Transaction.rollback();
        showMessage(pl, log, cols, "Error while processing line.");
      }
      catch (Exception ex2) {
        ExceptionHandlerServer.handleWithLogOnly(ex2, "");
      }
      ExceptionHandlerServer
          .handleWithLogOnly(ex, "Error while processing line.");
    }
  }

  /**
   * Handles one layout 3 line like processRedKapColumns, and also links the supplier product to a
   * laundry product and size definition. The price start date, lookup and ADD/CHG/DEL branches
   * follow the same rules, with the link created together with a new product and added, if absent,
   * on a change.
   */
  private void processStepColumns(ProxyCallbackProgressListener pl,
	      OutputStreamWriter log, StepColumns cols) {
	    try {
	      if ((cols.action == null)
	          || (cols.action.length() == 0)
	          || (!("ADD".equals(cols.action))
	              && !("CHG".equals(cols.action)) && !("DEL"
	              .equals(cols.action)))) {
	        errors++;
	        showMessage(pl, log, cols, "Invalid action");
	        return;
	      }
	      if ((cols.productCode == null) || (cols.productCode.length() == 0)) {
	        errors++;
	        showMessage(pl, log, cols, "No product code");
	        return;
	      }

	      // get price
	      double purchasePrice = 0;
	      try {	    	  
    	  // Same normalization as layout 1: "12" becomes "12.00"; a price column here cannot
    	  // contain a comma, since the splitter cuts on commas.
    	  if (cols.price.indexOf(".") < 0) {
    		  cols.price = cols.price.trim() + ".00";
    	  }
	      cols.price = cols.price.replace(",", "");
	      purchasePrice = floatFormat.parse(cols.price).doubleValue();	    	  
	      }
	      catch (Exception ex) {
	        errors++;
	        ExceptionHandlerServer.handleWithLogOnly(ex, "");
	        showMessage(pl, log, cols, "Invalid purchase price");
	        return;
	      }
	      // get concatenated size code
	      String sizeCode = getConcatenatedSizeCode(cols);

	      SupplierProduct supplierProduct = new SupplierProduct();
	      supplierProduct.setSupplier(supplier);
	      supplierProduct.setSupplierProductCode(cols.productCode);
    	  supplierProduct.setSupplierSizeCode(sizeCode);
	      supplierProduct.setSupplierProductDescription(cols.description);
	      supplierProduct.setMinOrderQty(1);
	      supplierProduct.setBoxQuantity(1);
	      supplierProduct.setUnique(false);
	      supplierProduct.setActive(true);
	      // Layout 3 never sets a remark and sets the transport charge percentage to 0 on new
	      // products.
	      supplierProduct.setRemark(null);
	      supplierProduct.setTransportchargepercentage(0);
	      SupplierProductPrice supplierProductPrice = new SupplierProductPrice();
	      supplierProductPrice.setSupplierProduct(supplierProduct);
	      supplierProductPrice.setStartDate(startDate);
	      supplierProductPrice.setPrice(purchasePrice);
	      
	      // Checked after the price and before the lookup, so a missing laundry code stops the
	      // line with nothing written.
	      if (cols.laundryProductCode == null || cols.laundryProductCode.length() == 0) {
	        errors++;
	        showMessage(pl, log, cols, "No laundry product code");
	        return;
	      }
	      // Joins the laundry sizes the same way as getConcatenatedSizeCode: "M" and "L" give
	      // "M/L", one of them alone gives that one, none gives an empty string.
	      String laundrySizeCode = "";
	      if (cols.laundrySizeCode1 != null && cols.laundrySizeCode1.length() > 0 &&
	    	  cols.laundrySizeCode2 != null && cols.laundrySizeCode2.length() > 0){
	    	  laundrySizeCode = cols.laundrySizeCode1 + "/" + cols.laundrySizeCode2;
	      }else if (cols.laundrySizeCode1 != null && cols.laundrySizeCode1.length() > 0){
	    	  laundrySizeCode = cols.laundrySizeCode1;
	      }else if (cols.laundrySizeCode2 != null && cols.laundrySizeCode2.length() > 0){
	    	  laundrySizeCode = cols.laundrySizeCode2;
	      }
	      ProductSizePerSupProduct productSizePerSupProduct = new ProductSizePerSupProduct();
	      // These lookups sit outside the try below, so a failure to resolve the laundry product
	      // or size definition is handled by the outer catch with a rollback.
	      productSizePerSupProduct.setProduct(new Product(HelperService.getIDByCode("PRODUCT",
	                "CODE", "PRODUCT_ID", cols.laundryProductCode)));
	      productSizePerSupProduct.setSizeDefinition(new SizeDefinition(HelperService.getIDByCode("SIZEDEFINITION",
	                "CODE", "SIZEDEFINITION_ID", laundrySizeCode)));
	      // Placeholder until the supplier product's ID is known; each branch below sets the real
	      // ID before creating the link.
	      productSizePerSupProduct.setSupplierProductID(-1);

	      try {
	        // Try to get the supplierProductID for the relevant fields
	        try {
	          supplierProduct.setID(HelperService.getIDByCode("SUPPLIERPRODUCT",
	              "SUPPLIERPRODUCT_ID", "SUPPLIER_ID", supplier.getID(),
	              "SUPPLIERPRODUCTCODE", supplierProduct.getSupplierProductCode(),
	              "SUPPLIERSIZECODE", supplierProduct.getSupplierSizeCode()));
	        }
	        catch (ExhaustedResultSetException ers) {
	          // Product not found - set ID to show this
	          supplierProduct.setID(-1);
	        }
	        catch (ServerArchipelException sae) {
	          errors++;
	          showMessage(pl, log, cols, "Error searching Supplier Product "
	              + sae.getMessage());
	          return;
	        }

	        boolean addOpButChanged = false;
	        if ("ADD".equals(cols.action)) {
	          if (supplierProduct.getID() <= 0) {
	            try {
	              supplierProduct.setID(pdSupplierProduct.create(supplierProduct));
	            }
	            catch (ServerArchipelException sae) {
	              errors++;
	              showMessage(pl, log, cols, "Error adding Supplier Product "
	                  + sae.getMessage());
	              return;
	            }
	            pdSupplierProductPrice.create(supplierProductPrice);
	            // The link is created only after the new product has its ID, in the same unit of
	            // work that is committed below.
	            productSizePerSupProduct.setSupplierProductID(supplierProduct.getID());
	            pdProductSizePerSupProduct.create(productSizePerSupProduct);
	            if (!debug) {
	              Transaction.commit();
	            }
	            added++;
	            showMessage(pl, log, cols, "New product");
	            return;
	          }
	          else {
	            cols.action = "CHG";
	            addOpButChanged = true;
	          }
	        }

	        if ("CHG".equals(cols.action)) {
	          if (supplierProduct.getID() <= 0) {
	            try {
	              supplierProduct.setID(pdSupplierProduct.create(supplierProduct));
	            }
	            catch (ServerArchipelException sae) {
	              errors++;
	              showMessage(pl, log, cols, "Error adding Supplier Product "
	                  + sae.getMessage());
	              return;
	            }
	            pdSupplierProductPrice.create(supplierProductPrice);
	            productSizePerSupProduct.setSupplierProductID(supplierProduct.getID());
	            pdProductSizePerSupProduct.create(productSizePerSupProduct);
	            if (!debug) {
	              Transaction.commit();
	            }
	            added++;
	            showMessage(pl, log, cols, "New product");
	            return;
	          }
	          else {
	            // Unlike layouts 1 and 2, a change updates only the description, and the stored
	            // remark is kept.
	            pdSupplierProduct.load(supplierProduct);
	            supplierProduct.setSupplierProductDescription(cols.description);
	            pdSupplierProduct.store(supplierProduct);
	            try {
	              try {
	                pdSupplierProductPrice.create(supplierProductPrice, false);
	              }
	              catch (UniqueConstrainedException uce) {
	                supplierProductPrice.setID(HelperService.getIDByCode(
	                    "SUPPLIERPRODUCTPRICE", "SUPPLIERPRODUCTPRICE_ID",
	                    "SUPPLIERPRODUCT_ID", supplierProduct.getID(), "STARTDATE",
	                    startDate));
	                supplierProductPrice.setPrice(purchasePrice);
	                pdSupplierProductPrice.store(supplierProductPrice);
	              }
	            }
	            catch (Exception ex) {
	              errors++;
	              showMessage(pl, log, cols, "Error changing Supplier Product Price "
	                  + ex.getMessage());
	              return;
	            }
	            try {
	              try {
	              	productSizePerSupProduct.setSupplierProductID(supplierProduct.getID());
	              	// A duplicate link raises UniqueConstrainedException and is ignored, so an
	              	// existing mapping is kept as is; any other failure counts as an error.
	              	pdProductSizePerSupProduct.create(productSizePerSupProduct, false);
	              }
	              catch (UniqueConstrainedException uce) {
	              	// in case a product size per supplier product already exists
	              }
	            }
	            catch (Exception ex) {
	              errors++;
	              showMessage(pl, log, cols, "Error changing Product Size per Supplier Product "
	                  + ex.getMessage());
	              return;
	            }
	            
	            if (!debug) {
	              Transaction.commit();
	            }
	            changed++;
	            if (addOpButChanged) {
	              showMessage(pl, log, cols,
	                  "Product already exists. Product changed.");
	              return;
	            }
	            else {
	              showMessage(pl, log, cols, "Product changed");
	              return;
	            }
	          }
	        }

	        if ("DEL".equals(cols.action)) {
	          if (supplierProduct.getID() <= 0) {
	            errors++;
	            showMessage(pl, log, cols, "Deleted product/size does not exist.");
	            return;
	          }
	          else {
	            // Layout 3 also overwrites the description when inactivating a product.
	            pdSupplierProduct.load(supplierProduct);
	            supplierProduct.setActive(false);
	            supplierProduct.setSupplierProductDescription(cols.description);
	            pdSupplierProduct.store(supplierProduct);
	            if (!debug) {
	              Transaction.commit();
	            }
	            inactivated++;
	            showMessage(pl, log, cols, "Product deleted.");
	            return;
	          }
	        }
	      }
	      catch (ServerArchipelException saefinal) {
	        Transaction.rollback();
	        showMessage(pl, log, cols, "Database error while processing line.");
	        ExceptionHandlerServer.handleWithLogOnly(saefinal,
	            "Database error while processing line.");
	      }

	    }
	    catch (Exception ex) {
	      try {
	        Transaction.rollback();
	        showMessage(pl, log, cols, "Error while processing line.");
	      }
	      catch (Exception ex2) {
	        ExceptionHandlerServer.handleWithLogOnly(ex2, "");
	      }
	      ExceptionHandlerServer
	          .handleWithLogOnly(ex, "Error while processing line.");
	    }
	  }

  /**
   * Restricts field to among prescribed characters
   */
  private String checkLegal(String field) throws IllegalCharactersException {
    if (field == null) {
      return field;
    }
    for (int i = 0; i < field.length(); i++) {
      if ((Character.valueOf(field.charAt(i)).compareTo(CHAR_MIN) < 0)
          || (Character.valueOf(field.charAt(i)).compareTo(CHAR_MAX) > 0)) {
        throw new IllegalCharactersException();
      }
    }
    return field;
  }

  // get concatenated size code using
  // either both size codes or just 1 if 1 is missing
  // or blank if both missing
  private String getConcatenatedSizeCode(StepColumns cols){
	  // Example: sizes "M" and "" give "M"; sizes "M" and "L" give "M/L".
	  String sizeCode= "";
	  if (cols.sizeCode1 != null && cols.sizeCode1.length() > 0 &&
		  cols.sizeCode2 != null && cols.sizeCode2.length() > 0){
		  sizeCode = cols.sizeCode1 + "/" + cols.sizeCode2;
	  }else if (cols.sizeCode1 != null && cols.sizeCode1.length() > 0){
		  sizeCode = cols.sizeCode1;
	  }else if (cols.sizeCode2 != null && cols.sizeCode2.length() > 0){
		  sizeCode = cols.sizeCode2;
	  }
	  return sizeCode;
  }
  
  /**
   * Builds one fixed-width log row: product code in 30 characters, both sizes joined with "/" in
   * 20, description in 50, then the message. Layout 2 stores its sizes joined with "-", but its
   * log rows still show "/".
   */
  private void showMessage(ProxyCallbackProgressListener pl,
      OutputStreamWriter log, RedKapColumns cols, String message)
      throws Exception {
    String msg = "";
    msg = formatString(cols.productCode, 30) + " "
        + formatString(cols.sizeCode1 + "/" + cols.sizeCode2, 20) + " ";
    msg += formatString(cols.description, 50) + " ";
    msg += message;
    showMessage(pl, log, msg);
  }

  /**
   * Same row layout for layout 3, but the size column shows the joined size code used as the
   * lookup key.
   */
  private void showMessage(ProxyCallbackProgressListener pl,
	      OutputStreamWriter log, StepColumns cols, String message)
	      throws Exception {
	    String msg = "";
	    String sizeCode = getConcatenatedSizeCode(cols);
	    msg = formatString(cols.productCode, 30) + " "
	        + formatString(sizeCode, 20) + " ";
	    msg += formatString(cols.description, 50) + " ";
	    msg += message;
	    showMessage(pl, log, msg);
	  }

  /**
   * Every message in the import passes through here, so the listener and the log file always
   * receive the same text.
   */
  private void showMessage(ProxyCallbackProgressListener pl,
      OutputStreamWriter log, String message) throws Exception {
    pl.setMessage(message);
    log.write(message + NEWLINE);
  }

  private String spaces(int spaces) {
    StringBuffer s = new StringBuffer("");
    for (int i = 0; i < spaces; i++) {
      s.append(' ');
    }
    return s.toString();
  }

  /**
   * Left-pads with spaces to noOfChars and never truncates, for example 42 with width 5 gives "
   * 42" and 123456 stays "123456".
   */
  private String formatLong(long value, int noOfChars) {
    String retValue = String.valueOf(value);
    while (retValue.length() < noOfChars) {
      retValue = " " + retValue;
    }
    return retValue;
  }

  /**
   * Double quotes become single quotes, then the text is right-padded or cut to exactly noOfChars,
   * for example "Shirt" at width 10 gives "Shirt     ". Null gives an empty string with no
   * padding, so the later columns of that row shift left.
   */
  private String formatString(String value, int noOfChars) {
    if (value == null) {
      return "";
    }
    StringBuffer retValue = new StringBuffer(value.replace('"', '\''));
    while (retValue.toString().length() < noOfChars) {
      retValue.append(" ");
    }
    if (retValue.toString().length() > noOfChars) {
      return retValue.substring(0, noOfChars);
    }
    return retValue.toString();
  }

  /**
   * Column holder shared by layouts 1 and 2; remark is set only by the layout 2 splitter and is
   * left out of toString.
   */
  static class RedKapColumns {
    String action;
    String productCode;
    String sizeCode1;
    String sizeCode2;
    String description;
    String price;
    String remark;

    public RedKapColumns() {
    }
    

    public String toString() {
      return "action=" + action + " productCode=" + productCode + " sizeCode1="
          + sizeCode1 + " sizeCode2=" + sizeCode2 + " description="
          + description + " price=" + price;
    }
  }

  /**
   * Column holder for layout 3, adding the laundry product code and its two size codes to the
   * supplier columns.
   */
  static class StepColumns {
	    String action;
	    String productCode;
	    String sizeCode1;
	    String sizeCode2;
	    String description;
	    String price;
	    String laundryProductCode;
	    String laundrySizeCode1;
	    String laundrySizeCode2;

	    public StepColumns() {
	    }

	    public String toString() {
	      return "action = " + action + " productCode = " + productCode + 
	      	" sizeCode1 = " + sizeCode1 + " sizeCode2 = " + sizeCode2 + 
	      	" description = " + description + " price = " + price + 
	      	" laundryProductCode = " + laundryProductCode + 
	      	" laundrySizeCode1 = " + laundrySizeCode1 + 
	      	" laundrySizeCode2 = " + laundrySizeCode2;
	    }
	  }

  /**
   * Raised by checkLegal and caught per line in importLines, where it is logged as illegal
   * characters and counted as an error.
   */
  static class IllegalCharactersException extends Exception {
  }

  /**
   * Raised by the splitters for any column layout that cannot be cut, and caught per line in
   * importLines as an invalid line format.
   */
  static class WrongFormatException extends Exception {
  }
  
  static class SupplierCatalogColumnsLog {
	public SupplierCatalogColumnsLog() {
	}
  }
  
}
