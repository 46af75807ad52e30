/*
 * Adds an invoice line that tops an invoice up to a configured minimum invoice amount. Each public
 * method sums the amounts of lines flagged as subject to the minimum. It adds a "various" line for
 * the shortfall through the inherited createVariousInvoiceLine, unless the minimum is zero, the
 * sum is negative, or the sum is zero while MININVOICEAMOUNTRULE is 1. The periodical,
 * per-cost-center and per-customer-reference variants also choose a tax group for the new line
 * through a fallback chain and attach cost-center records, either spread over weeks by
 * createCostCenterRelatedLines or as default records. The two multi-header variants then rebuild
 * tax lines on the target header, recreate that header with its lines, and push its pre-billed
 * amount to the parent generator.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.InvoiceManualMaintenance;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.InvoiceHeaderCreator;
import obvatia.bl.pwb.Client;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Optional;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes the Spring container hand out a new instance on each lookup, so per-run
 * fields are not shared between invoice generations.
 */
@Service
@Scope("prototype")
/**
 * Invoice Line Generator for an invoice line created for the minimum invoice amount
 */
public class InvoiceLineMinimum extends AbstractInvoiceLineGenerator {

	/**
	 * Used by the multi-header methods to reload the target header, with load or loadInfo, before
	 * that header is recreated.
	 */
	private IPDInvoiceHeader	pdInvoiceHeader;
	
	/**
	 * Line type 17, passed here, is the type this class checks with isInvoiceLineTypeDefined and
	 * looks up in the tax-group maps.
	 */
	InvoiceLineMinimum() {
		super(17, 0);
	}

	/**
	 * Direct variant: only lines that are both subject to the minimum and extended count toward
	 * the sum, and the shortfall is placed in the fourth argument of createVariousInvoiceLine
	 * rather than in the seventh as in the other methods.
	 */
	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		Customer customer = invoiceHeader.getCustomer();
		// The null check must come first because shouldCreateMinInvoiceLine streams the line list
		// and would fail on null.
		if (invoiceHeader.getInvoiceLines() == null || !shouldCreateMinInvoiceLine(invoiceHeader) || !isInvoiceLineTypeDefined(17) || customer.getMinimumInvoiceAmount() == 0.0) {
			return;
		}

		double amount = 0.0;

		Iterator<InvoiceLine> it = invoiceHeader.getInvoiceLines().iterator();
		while (it.hasNext()) {
			InvoiceLine invoiceLine = it.next();
			if (invoiceLine.isSubjectToMinimum() && invoiceLine.isExtend()) {
				amount += invoiceLine.getAmount();
			}
		}

		// A negative sum never creates a line; a zero sum creates one only when the
		// only-min-amount-invoice setting is on. For example, lines of 40 and -40 give 0 and rely
		// on that setting.
		boolean createMinLine = (amount == 0.0 && (settingsAndModules.isOnlyMinAmountInvoice())) || amount > 0.0;
		
		if (createMinLine) {  
			// Minimum 100 with a sum of 60 gives 40; a sum of 120 gives -20, which blocks the line
			// below unless the delivery-days-US settings combination holds.
			double minAmount = customer.getMinimumInvoiceAmount() - amount;

			// An invoice dated after the customer's inactive date gets no shortfall, and the
			// reason is logged at debug level 3.
			if (customer.getDateInactive() != null && invoiceHeader.getInvoiceDate().compareTo(customer.getDateInactive()) > 0) {
				minAmount = 0.0;
				custInvGen.write_debugMessage(3, "Minimum invoice amount line will not be created because invoice date is greater than del to customer date inactive.");
			}

			boolean minimumInvoiceAmtPDA = settingsAndModules.isMinimumInvoiceAmtPDA();
			boolean settlementActive = settingsAndModules.isSettlementActive();
			boolean hasRouteAssistant = settingsAndModules.isModuleRouteAssistant();
			// With delivery days US, settlement, minimum-invoice-amount PDA and the route
			// assistant module all on, a line is created even without a shortfall, carrying an
			// amount of 0.
			if ((minAmount > 0.0 || (settingsAndModules.isDeliveryDaysUS() && settlementActive && minimumInvoiceAmtPDA && hasRouteAssistant))) {
				// The inactive-date test is repeated here so that the settings combination above
				// cannot create a line for an invoice dated after the customer became inactive.
				if ((customer.getDateInactive() == null || invoiceHeader.getInvoiceDate().compareTo(customer.getDateInactive()) <= 0)) {
					// A non-positive shortfall is clamped to 0. The sixth argument is true when
					// delivery days US is on or the customer's payment method is 1.
					InvoiceLine invoiceLine = createVariousInvoiceLine(invoiceHeader, "Min", getInvLineDescription(invoiceHeader.getCustomer().getLanguage(), invoiceEntities.getPlantLanguage()), minAmount > 0.0 ? minAmount : 0.0, 0.0,
							(settingsAndModules.isDeliveryDaysUS() || customer.getPaymentMethod() == 1 ? true : false), null, null, null, 0.0, null, null, session.getCurrentBusinessUnit().getID(), 0.0, 0.0);

					// The line number comes from the counter shared through invoiceEntities, which
					// the call advances so that later lines get distinct numbers.
					invoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
				}
			}
		}

	}

	/**
	 * True when the billed quantities of extended lines do not net to zero, or when
	 * isBilledGarmOnDate or isBilledLinenOnDate holds for the invoice date.
	 */
	private boolean shouldCreateMinInvoiceLine(InvoiceHeader invoiceHeader) {
		return  calculateQtyInvoiced(invoiceHeader) != 0 || invoiceHeader.getCustomer().isBilledGarmOnDate(invoiceHeader.getInvoiceDate()) || invoiceHeader.getCustomer().isBilledLinenOnDate(invoiceHeader.getInvoiceDate());
		
	}
	
	/**
	 * Quantities can cancel out: extended lines billed at 2 and -2 sum to 0, leaving the decision
	 * to the date checks.
	 */
	private double calculateQtyInvoiced(InvoiceHeader invoiceHeader)	{
		return invoiceHeader.getInvoiceLines().stream().filter(t->((InvoiceLine) t).isExtend()).mapToDouble(t->((InvoiceLine) t).getBilledQty()).sum();
	}
	  
	/**
	 * Residential variant: the minimum comes from the client's invoice category instead of the
	 * customer, and the parameter invoiceEntities shadows the field of the same name inside this
	 * method.
	 */
	public void doGenerateResidentialLine(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, InvoiceHeader invoiceHeader, CostCenter defaultCostCenter, InvoiceEntities invoiceEntities) throws ServerArchipelException {
		if (!isInvoiceLineTypeDefined(17)) {
			return;
		}

		// Runs only when the header has lines, or when the only-min-amount-invoice setting allows
		// an invoice made of the minimum line alone.
		if ((invoiceHeader.getInvoiceLines() != null && !invoiceHeader.getInvoiceLines().isEmpty()) || customerInvoiceGenerator.getSettingOrModule().isOnlyMinAmountInvoice()) {
			Client client = invoiceHeader.getInvoiceHeaderClient().getClient();
			double minAmount = client.getBillingInfo().getInvoiceCategory().getMinInvoiceAmount();
			if (minAmount == 0.0) {
				return;
			}

			double amount = 0.0;
			// Unlike the direct variant, every line subject to the minimum counts here, extended
			// or not.
			if (invoiceHeader.getInvoiceLines() != null) {
				Iterator it = invoiceHeader.getInvoiceLines().iterator();
				while (it.hasNext()) {
					InvoiceLine invoiceLine = (InvoiceLine) it.next();
					if (invoiceLine.isSubjectToMinimum()) {
						amount += invoiceLine.getAmount();
					}
				}
			}

			// Skips a negative sum, and a zero sum when MININVOICEAMOUNTRULE is 1. For example, a
			// zero sum with any other rule value yields a line for the full minimum.
			if (!(amount < 0.0) && !(amount == 0.0 && settingsAndModules.getIntSystemSetting("MININVOICEAMOUNTRULE") == 1)) {
				// The process business unit is the invoice category's own unit when one is set,
				// and otherwise the header's invoice business unit.
				long processBuID = client.getBillingInfo().getInvoiceCategory().getBusinessUnit() != null ? client.getBillingInfo().getInvoiceCategory().getBusinessUnit().getID() : invoiceHeader.getInvoiceBusinessUnit().getID();
				if (amount < minAmount) {
					// Minimum 50 with a sum of 35 gives a line carrying 15 in the seventh
					// argument.
					InvoiceLine invoiceLine = createVariousInvoiceLine(invoiceHeader, res.getString("MIN"), getInvLineDescription(invoiceHeader.getCustomer().getLanguage(), invoiceEntities.getPlantLanguage()), 0.0, 0.0, 0.0, minAmount - amount, 0.0, processBuID, "", 0.0,
							0.0, 0, 0.0);

					// Cost-center records are written only when the WEEKSTATISTICS module is
					// active and a default cost center is given, using the week year and week
					// number of the header's end date.
					if (customerInvoiceGenerator.hasModule(ABSModules.WEEKSTATISTICS) && defaultCostCenter != null) {
						createDefaultCostCenterRecords(invoiceLine, defaultCostCenter, ABSDateUtils.getYearNumberOfWeek(invoiceLine.getInvoiceHeader().getEndDate()), ABSDateUtils.getWeekNumber(invoiceLine.getInvoiceHeader().getEndDate()));
					}
				}
			}
		}
	}

	/**
	 * Periodical variant: when direct is true the customer's direct-invoice minimum applies.
	 * Otherwise the zero check uses the plain minimum, while the value used comes from the
	 * overload that takes the header.
	 */
	public void doGeneratePeriodicalLines(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, InvoiceHeader invoiceHeader, CostCenter defaultCostCenter, boolean direct) throws ServerArchipelException {
		boolean onlyMinAmountInvoice = customerInvoiceGenerator.getSettingOrModule().isOnlyMinAmountInvoice();
		String taxDefinition = customerInvoiceGenerator.getSettingOrModule().getTaxDefinition();
		InvoiceLineTaxes invTax = Main.getBean(InvoiceLineTaxes.class);

		if ((invoiceHeader.getInvoiceLines() != null && !invoiceHeader.getInvoiceLines().isEmpty()) || onlyMinAmountInvoice) {
				double minAmount = 0.0;
				if (direct) {
					if (invoiceHeader.getCustomer().getDirectInvMinimumAmount() == 0.0) {
						return;
					}
					minAmount = invoiceHeader.getCustomer().getDirectInvMinimumAmount();
				} else {
					if (invoiceHeader.getCustomer().getMinimumInvoiceAmount() == 0.0) {
						return;
					}
					minAmount = invoiceHeader.getCustomer().getMinimumInvoiceAmount(invoiceHeader);
				}
				

				double amount = 0.0;
				boolean existsAtLeastAnInvoiceLineSubjectToMin = false;

				// A header with no lines can only reach this point through the
				// only-min-amount-invoice setting, and it is treated as having a qualifying line
				// so that a minimum-only invoice still gets its line.
				if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().isEmpty()) {
					existsAtLeastAnInvoiceLineSubjectToMin = true;
				}

				if (invoiceHeader.getInvoiceLines() != null) {
					Iterator it = invoiceHeader.getInvoiceLines().iterator();
					while (it.hasNext()) {
						InvoiceLine invoiceLine = (InvoiceLine) it.next();
						if (invoiceLine.isSubjectToMinimum()) {
							amount += invoiceLine.getAmount();
							existsAtLeastAnInvoiceLineSubjectToMin = true;
						}
					}
				}

				if (!(amount < 0.0) && !(amount == 0.0 && settingsAndModules.getIntSystemSetting("MININVOICEAMOUNTRULE") == 1)) {
					// Both a shortfall and at least one line subject to the minimum (or an empty
					// header) are needed. A header whose lines are all exempt gets no line even
					// when its total is below the minimum.
					if (amount < minAmount && existsAtLeastAnInvoiceLineSubjectToMin) {
						InvoiceLine invoiceLine = createVariousInvoiceLine(invoiceHeader, res.getString("MIN"), getInvLineDescription(invoiceHeader.getCustomer().getLanguage(), invoiceEntities.getPlantLanguage()), 0.0, 0.0, 0.0, minAmount - amount, 0.0,
								invoiceHeader.getInvoiceBusinessUnit().getID(), "", 0.0, 0.0, 0, 0.0);

						// All three tax-group maps are loaded before it is known which one is
						// needed. The customer-specific map for type 17 is tried first.
						HashMap<Integer, ArrayList<TaxGroup>> allowedTaxGroups = invTax.getStatesTaxGroups(customerInvoiceGenerator, invoiceHeader, taxDefinition);
						HashMap <Integer, TaxGroup> taxGroupsOnCust = invTax.getTaxGroupPerInvoiceLineType(customerInvoiceGenerator,allowedTaxGroups,invoiceHeader.getCustomer().getID(),invoiceHeader.getCustomer().getCountry().getID(),true);
						HashMap taxGroupPerInvoiceLineSubtype = pdTaxGroup.getTaxGroupPerInvoiceLineSubType(invoiceHeader.getCustomer().getCountry().getID());
						HashMap<Integer, TaxGroup> taxGroups = invTax.getTaxGroupPerInvoiceLineType(customerInvoiceGenerator, null, -1L, -1L, false);
						TaxGroup taxGroup = taxGroupsOnCust.get(17);

						// The second fallback looks up the country's subtype map with the key
						// formed from the new line's type, "*", and its subtype.
						if(taxGroup == null && taxGroupPerInvoiceLineSubtype != null && !taxGroupPerInvoiceLineSubtype.isEmpty()) {
							String key = invoiceLine.getInvoiceLineType().getType() + "*" + invoiceLine.getInvoiceLineSubType();
							taxGroup = (TaxGroup)taxGroupPerInvoiceLineSubtype.get(key);
						}

						// If there was no record in InvoiceLineTaxes for the invoicelinetype and customer, then we'll use it with the taxgroups defined for the plant.
						if(taxGroup == null) {
							taxGroup = taxGroups.get(17);                				                			
						}

						// The tax group may still be null if none of the three maps has an entry.
						invoiceLine.setTaxGroup(taxGroup);

						// Customers with a weekly minimum get the shortfall spread over the
						// covered weeks; the others get the cost-center service's default records.
						if (invoiceHeader.getCustomer().isWeeklyMinInvAmount()) {
							createCostCenterRelatedLines(ccrp, minAmount, amount, defaultCostCenter, invoiceHeader, invoiceLine);	
						} else {
							ccrp.createDefaultCostCenterRecords(invoiceLine, defaultCostCenter);
						}
					}					
				}		
		}

	}
	
	/**
	 * Applies one minimum across several headers. The minimum and the default cost center come
	 * from the first header that has lines (or passes through the only-min-amount setting), and
	 * the sum covers every such header. The shortfall line goes on that first header.
	 */
	public void createMINInvoiceLinePerOneCostCenter(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, ArrayList invoiceHeaders, boolean direct) throws ServerArchipelException {
		boolean onlyMinAmountInvoice = customerInvoiceGenerator.getSettingOrModule().isOnlyMinAmountInvoice();
		String taxDefinition = customerInvoiceGenerator.getSettingOrModule().getTaxDefinition();
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		InvoiceLineTaxes invTax = Main.getBean(InvoiceLineTaxes.class);
		Iterator it = invoiceHeaders.iterator();
		// If no header qualifies, minAmount and amount both stay 0, so the test amount < minAmount
		// fails and nothing is created.
		boolean firstInvoice = true;
		double minAmount = 0.0;
		double amount = 0.0;
		CostCenter defaultCostCenter = null;
		InvoiceHeader invoiceHeaderFirst = null;
		while (it.hasNext()) {
		    InvoiceHeader invoiceHeader = (InvoiceHeader) it.next();
		    if ((invoiceHeader.getInvoiceLines() != null && !invoiceHeader.getInvoiceLines().isEmpty()) || onlyMinAmountInvoice) {
		        if (firstInvoice) {
		            invoiceHeaderFirst = invoiceHeader;
		            if (direct) {
		                if (invoiceHeader.getCustomer().getDirectInvMinimumAmount() == 0.0 ) {
		                    // Only the first qualifying header's zero minimum ends the method;
		                    // later headers are never checked for it.
		                    return;
		                }
		                minAmount = invoiceHeader.getCustomer().getDirectInvMinimumAmount();
		            } else {
		                if (invoiceHeader.getCustomer().getMinimumInvoiceAmount() == 0.0) {
		                    return;
		                }
		                minAmount = invoiceHeader.getCustomer().getMinimumInvoiceAmount(invoiceHeader);
		            }
		        }		
		        
		        
		        if (invoiceHeader.getInvoiceLines() != null) {
        			Iterator itl = invoiceHeader.getInvoiceLines().iterator();
        			while (itl.hasNext()) {
        				InvoiceLine invoiceLine = (InvoiceLine) itl.next();
        				if (invoiceLine.isSubjectToMinimum()) {
        					amount += invoiceLine.getAmount();

        					if (firstInvoice) {
        						// Within the first header, the first subject line that has
        						// cost-center lines supplies the default cost center, taken from
        						// its first cost-center line.
        						if (defaultCostCenter == null && invoiceLine.getAllCostCenterInvoiceLines() != null && !invoiceLine.getAllCostCenterInvoiceLines().isEmpty()) {
        							defaultCostCenter = ((CostCenterInvoiceLine) invoiceLine.getAllCostCenterInvoiceLines().get(0)).getCostCenter();
        						}
        					}
        				}
        			}
        		}		        
		        
		        
                // Cleared after the first qualifying header, so the minimum and the cost center
                // are not taken from later headers.
                firstInvoice = false;
		    }
		}
		
        if (!(amount < 0.0) && !(amount == 0.0 && settingsAndModules.getIntSystemSetting("MININVOICEAMOUNTRULE") == 1)) {
            Currency plantCurrency = null;
            Currency customerInvoiceCurrency = null; 
        		    
            // Reaching here requires minAmount greater than 0, which only happens after a
            // qualifying header, so firstInvoice is false and invoiceHeaderFirst is set.
            if (amount < minAmount) {
                // reload the first invoice header, keeping the customer's currencies so they can be restored afterwards
                if (!firstInvoice) {
                    plantCurrency         = invoiceHeaderFirst.getCustomer().getPlantCurrency();
                    customerInvoiceCurrency = invoiceHeaderFirst.getCustomer().getInvoiceCurrency();
                    
                    pdInvoiceHeader.load(invoiceHeaderFirst);                    
                }

                // Minimum 100 with headers summing to 30 and 50 gives a single line of 20 on the
                // first header.
                InvoiceLine invoiceLine = createVariousInvoiceLine(invoiceHeaderFirst, res.getString("MIN"), getInvLineDescription(invoiceHeaderFirst.getCustomer().getLanguage(), invoiceEntities.getPlantLanguage()), 0.0, 0.0, 0.0, minAmount - amount, 0.0,
                        invoiceHeaderFirst.getInvoiceBusinessUnit().getID(), "", 0.0, 0.0, 0, 0.0);
                
                HashMap<Integer, ArrayList<TaxGroup>> allowedTaxGroups = invTax.getStatesTaxGroups(customerInvoiceGenerator, invoiceHeaderFirst, taxDefinition);
                HashMap <Integer, TaxGroup> taxGroupsOnCust = invTax.getTaxGroupPerInvoiceLineType(customerInvoiceGenerator,allowedTaxGroups,invoiceHeaderFirst.getCustomer().getID(),invoiceHeaderFirst.getCustomer().getCountry().getID(),true);
                // The subtype map and the plant-wide map are fetched only when the earlier lookup
                // found nothing.
                TaxGroup taxGroup = taxGroupsOnCust.get(17);                 
                
                if (taxGroup == null) {
                    HashMap taxGroupPerInvoiceLineSubtype = pdTaxGroup.getTaxGroupPerInvoiceLineSubType(invoiceHeaderFirst.getCustomer().getCountry().getID());
    				if(taxGroupPerInvoiceLineSubtype != null && !taxGroupPerInvoiceLineSubtype.isEmpty()) {                	    
                        String key = invoiceLine.getInvoiceLineType().getType() + "*" + invoiceLine.getInvoiceLineSubType();
                        taxGroup = (TaxGroup)taxGroupPerInvoiceLineSubtype.get(key);
                    }
                }
                
                if (taxGroup == null) {
                    HashMap<Integer, TaxGroup> taxGroups = invTax.getTaxGroupPerInvoiceLineType(customerInvoiceGenerator, null, -1L, -1L, false);
                    taxGroup = taxGroups.get(17);  
                }     				
                
                invoiceLine.setTaxGroup(taxGroup);
                
                if (invoiceHeaderFirst.getCustomer().isWeeklyMinInvAmount()) {
                    createCostCenterRelatedLines(ccrp, minAmount, amount, defaultCostCenter, invoiceHeaderFirst, invoiceLine);
                } else {
                    ccrp.createDefaultCostCenterRecords(invoiceLine, defaultCostCenter);
                }
                
                // remove the existing tax invoice lines so they can be recreated including the minimum line
                boolean createTaxInvoiceLines = false;   
                // Each tax line is deleted from the store and taken out of the list through the
                // iterator, which avoids a ConcurrentModificationException while looping over that
                // list.
                Iterator linesIt = invoiceHeaderFirst.getInvoiceLines() != null ? invoiceHeaderFirst.getInvoiceLines().iterator() : null;
                while (linesIt != null && linesIt.hasNext()) {
                    Object line = linesIt.next();
                    if (line instanceof InvoiceLineVarious && ((InvoiceLineVarious) line).getInvoiceLineType().getType() == InvoiceManualMaintenance.LINETYPE_TAX) {
                        pdInvoiceLine.removeRecords("invoiceline", "invoiceline_id", Long.valueOf(((InvoiceLineVarious) line).getID()));                        
                        linesIt.remove();
                        createTaxInvoiceLines = true;
                    }
                }                             
                
                if (createTaxInvoiceLines) {
                    // Tax lines are rebuilt only when some were removed and the tax line type is
                    // defined. Setting the flag on invoiceEntities records that they were
                    // recreated.
                    if (isInvoiceLineTypeDefined(InvoiceManualMaintenance.LINETYPE_TAX)) {
                        customerInvoiceGenerator.write_debugMessage(1, "RECreate TAX Invoice Lines for default costcenter");
                        invTax.createTAXInvoiceLines(customerInvoiceGenerator, invoiceHeaderFirst);
                        invoiceEntities.setCreateTaxInvoiceLines(true);
                    }    				        				    
                }                     
                
                // restore the currencies saved before the reload
                if (!firstInvoice) {
                    invoiceHeaderFirst.getCustomer().setInvoiceCurrency(customerInvoiceCurrency);			        	    
			        invoiceHeaderFirst.getCustomer().setPlantCurrency(plantCurrency);			            			                    
                }

                // The first header is recreated together with its lines, and its pre-billed amount
                // becomes both the last-generated and the generated amount of the parent
                // generator.
                InvoiceHeaderCreator ihc = Main.getBean(InvoiceHeaderCreator.class);
                ihc.createInvoiceHeaderAndLinesEU(invoiceHeaderFirst, customerInvoiceGenerator.getInvoiceEntities(), customerInvoiceGenerator, null);  
                custInvGen.getParentInvoiceGenerator().setLastGeneratedAmount(invoiceHeaderFirst.getPreBilledAmount());
                custInvGen.getParentInvoiceGenerator().setGeneratedAmount(invoiceHeaderFirst.getPreBilledAmount());
            }
			        		    
        }		
	}
	
	/**
	 * The int cast truncates each weekly share to a whole unit, and the rounded remainder goes to
	 * the last week. For example, a shortfall of 100.50 over 3 weeks gives 33 per week plus 1.50
	 * for the last week.
	 */
	private void createCostCenterRelatedLines(CostCenterReportProcess ccrp, double minAmount, double amount, CostCenter defaultCostCenter, InvoiceHeader invoiceHeader, InvoiceLine invoiceLine) {
		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();

		int noWeeks = invoiceHeader.getNoWeeksCovered();
		int amtPerWeek = (int) ((minAmount - amount) / noWeeks);
		double extraAmtLastWeek = ABSNumberUtils.round((minAmount - amount - (amtPerWeek * noWeeks)), invoiceHeader.getCurrency().getInvoiceAmountDecimals());

		int minYear = ABSDateUtils.getYearNumberOfWeek(invoiceHeader.getStartDate());
		int minWeek = ABSDateUtils.getWeekNumber(invoiceHeader.getStartDate());

		// The end week is the week of the date that getPrevEndOfWeekBeforeDate returns for the end
		// date, or for the next period end date when one is set.
		int maxYear = ABSDateUtils.getYearNumberOfWeek(ABSDateUtils.getPrevEndOfWeekBeforeDate(invoiceHeader.getEndDate()));
		int maxWeek = ABSDateUtils.getWeekNumber(ABSDateUtils.getPrevEndOfWeekBeforeDate(invoiceHeader.getEndDate()));		

		if (invoiceHeader.getNextPeriodEndDate() != null) {
			maxYear = ABSDateUtils.getYearNumberOfWeek(ABSDateUtils.getPrevEndOfWeekBeforeDate(invoiceHeader.getNextPeriodEndDate()));
			maxWeek = ABSDateUtils.getWeekNumber(ABSDateUtils.getPrevEndOfWeekBeforeDate(invoiceHeader.getNextPeriodEndDate()));
		}					

		// Within one year the weeks run from minWeek to maxWeek.
		if (minYear == maxYear) {
			for (int week = minWeek; week <= maxWeek; week++) {
				ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, defaultCostCenter, minYear, week, 0.0,  amtPerWeek);
			}
		} else {
			// Across years, the loops cover the rest of the first year up to getWeeksInYear, then
			// every week of the middle years, then weeks 1 to maxWeek of the last year. For
			// example, week 51 of year Y to week 2 of Y+1, where Y has 52 weeks, gives 51, 52, 1,
			// 2.
			for (int week = minWeek; week <= ABSDateUtils.getWeeksInYear(minYear); week++) {
				ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, defaultCostCenter, minYear, week, 0.0,  amtPerWeek);
			}

			for (int year = minYear + 1; year < maxYear; year++) {
				for (int week = 1; week <= ABSDateUtils.getWeeksInYear(year); week ++) {
					ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, defaultCostCenter, year, week, 0.0,  amtPerWeek);
				}
			}
			for (int week = 1; week <= maxWeek; week++) {
				ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, defaultCostCenter, maxYear, week, 0.0,  amtPerWeek);
			}
		}

		// The remainder goes to maxYear and maxWeek in a second call for a week that already
		// received its weekly share.
		if (extraAmtLastWeek != 0) {
			ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, defaultCostCenter, maxYear, maxWeek, 0.0,  extraAmtLastWeek);
		}

		// A single cost-center invoice line carries the whole shortfall with a quantity of 0,
		// while the report lines hold the weekly split.
		CostCenterInvoiceLine costCenterInvoiceLine = new CostCenterInvoiceLine();
		costCenterInvoiceLine.setCostCenter(defaultCostCenter);
		costCenterInvoiceLine.setQuantity(0.0);
		costCenterInvoiceLine.setAmount(minAmount - amount);
		costCenterInvoiceLines.add(costCenterInvoiceLine);

		// Replaces any lists the line already held with the ones built here.
		invoiceLine.setAllCostCenterReportLines(costCenterReportLines);
		invoiceLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
	}	
	
	/**
	 * Applies one minimum across headers split by customer reference. Amounts from all headers are
	 * summed, and the line goes on the parent header.
	 */
	public void createMINInvoiceLinePerCustomerReference(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, ArrayList<InvoiceHeader> invoiceHeaders, CostCenter defaultCostCenter) throws ServerArchipelException {
		boolean onlyMinAmountInvoice = customerInvoiceGenerator.getSettingOrModule().isOnlyMinAmountInvoice();
		String taxDefinition = customerInvoiceGenerator.getSettingOrModule().getTaxDefinition();
		InvoiceLineTaxes invTax = Main.getBean(InvoiceLineTaxes.class);

		// The parent is a header whose split-up code is "0"; findAny does not promise which one if
		// several match. Without a match the first element is used, so an empty list makes get(0)
		// throw.
		Optional<InvoiceHeader> opt = invoiceHeaders.stream().filter(ih -> "0".equals(ih.getSplitUpCode())).findAny();
		InvoiceHeader parentInvoiceHeader = opt.isPresent() ? opt.get() : invoiceHeaders.get(0);

        double minAmount = 0.0;

        if (parentInvoiceHeader.getCustomer().getMinimumInvoiceAmount() == 0.0) {
            return;
        }

        minAmount = parentInvoiceHeader.getCustomer().getMinimumInvoiceAmount(parentInvoiceHeader);
		
        boolean existsAtLeastAnInvoiceLineSubjectToMin = false;
        double amount = 0;
		for (InvoiceHeader invoiceHeader : invoiceHeaders) {
			// Headers without lines are skipped unless the only-min-amount-invoice setting is on,
			// in which case they still count as having a qualifying line.
			if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().isEmpty()) {
				if (onlyMinAmountInvoice) {
					existsAtLeastAnInvoiceLineSubjectToMin = true;
				} else {
					continue;
				}
			}
			
	        if (invoiceHeader.getInvoiceLines() != null) {
    			Iterator it = invoiceHeader.getInvoiceLines().iterator();
    			while (it.hasNext()) {
    				InvoiceLine invoiceLine = (InvoiceLine) it.next();
    				if (invoiceLine.isSubjectToMinimum()) {
    					amount += invoiceLine.getAmount();
                        existsAtLeastAnInvoiceLineSubjectToMin = true;
    				}
    			}
    		}			
		}

		if (!(amount < 0.0) && !(amount == 0.0 && settingsAndModules.getIntSystemSetting("MININVOICEAMOUNTRULE") == 1)) {
			// Minimum 80 with headers summing to 20 and 25 gives a line of 35 on the parent
			// header.
			if (amount < minAmount && existsAtLeastAnInvoiceLineSubjectToMin) {
				InvoiceLine invoiceLine = createVariousInvoiceLine(parentInvoiceHeader, res.getString("MIN"), getInvLineDescription(parentInvoiceHeader.getCustomer().getLanguage(), invoiceEntities.getPlantLanguage()), 0.0, 0.0, 0.0, minAmount - amount, 0.0,
						parentInvoiceHeader.getInvoiceBusinessUnit().getID(), "", 0.0, 0.0, 0, 0.0);

				HashMap<Integer, ArrayList<TaxGroup>> allowedTaxGroups = invTax.getStatesTaxGroups(customerInvoiceGenerator, parentInvoiceHeader, taxDefinition);
				HashMap <Integer, TaxGroup> taxGroupsOnCust = invTax.getTaxGroupPerInvoiceLineType(customerInvoiceGenerator,allowedTaxGroups,parentInvoiceHeader.getCustomer().getID(),parentInvoiceHeader.getCustomer().getCountry().getID(),true);
				HashMap taxGroupPerInvoiceLineSubtype = pdTaxGroup.getTaxGroupPerInvoiceLineSubType(parentInvoiceHeader.getCustomer().getCountry().getID());
				HashMap<Integer, TaxGroup> taxGroups = invTax.getTaxGroupPerInvoiceLineType(customerInvoiceGenerator, null, -1L, -1L, false);
				TaxGroup taxGroup = taxGroupsOnCust.get(17);

				// Same fallback as in the periodical variant: customer-specific group, then the
				// subtype key, then the plant-wide group for type 17.
				if(taxGroup == null && taxGroupPerInvoiceLineSubtype != null && !taxGroupPerInvoiceLineSubtype.isEmpty()) {
					String key = invoiceLine.getInvoiceLineType().getType() + "*" + invoiceLine.getInvoiceLineSubType();
					taxGroup = (TaxGroup)taxGroupPerInvoiceLineSubtype.get(key);
				}

				// If there was no record in InvoiceLineTaxes for the invoicelinetype and customer, then we'll use it with the taxgroups defined for the plant.
				if(taxGroup == null) {
					taxGroup = taxGroups.get(17);                				                			
				}

				invoiceLine.setTaxGroup(taxGroup);

				// The weekly split uses the parent header's start, end and covered weeks.
				if (parentInvoiceHeader.getCustomer().isWeeklyMinInvAmount()) {
					createCostCenterRelatedLines(ccrp, minAmount, amount, defaultCostCenter, parentInvoiceHeader, invoiceLine);
				} else {
					ccrp.createDefaultCostCenterRecords(invoiceLine, defaultCostCenter);
				}
				// remove the existing tax invoice lines so they can be recreated including the minimum line
				boolean createTaxInvoiceLines = false;   
				Iterator linesIt = parentInvoiceHeader.getInvoiceLines() != null ? parentInvoiceHeader.getInvoiceLines().iterator() : null;
				while (linesIt != null && linesIt.hasNext()) {
					Object line = linesIt.next();
					if (line instanceof InvoiceLineVarious && ((InvoiceLineVarious) line).getInvoiceLineType().getType() == InvoiceManualMaintenance.LINETYPE_TAX) {
						pdInvoiceLine.removeRecords("invoiceline", "invoiceline_id", Long.valueOf(((InvoiceLineVarious) line).getID()));                        
						linesIt.remove();
						createTaxInvoiceLines = true;
					}
				}                             

				// Tax lines are rebuilt only when some were removed and the tax line type is
				// defined.
				if (createTaxInvoiceLines) {
					if (isInvoiceLineTypeDefined(InvoiceManualMaintenance.LINETYPE_TAX)) {
						customerInvoiceGenerator.write_debugMessage(1, "RECreate TAX Invoice Lines for Split by Customer Reference");
						invTax.createTAXInvoiceLines(customerInvoiceGenerator, parentInvoiceHeader);
						invoiceEntities.setCreateTaxInvoiceLines(true);
					}    				        				    
				}                        

	            InvoiceHeaderCreator ihc = Main.getBean(InvoiceHeaderCreator.class);
	            // loadInfo runs after the tax lines are rebuilt and before the parent header is
	            // recreated. No currencies are saved or restored around it, unlike the
	            // per-cost-center variant.
	            pdInvoiceHeader.loadInfo(parentInvoiceHeader);
	            ihc.createInvoiceHeaderAndLinesEU(parentInvoiceHeader, customerInvoiceGenerator.getInvoiceEntities(), customerInvoiceGenerator, null);  
	            // The parent header's pre-billed amount becomes both the last-generated and the
	            // generated amount of the parent generator.
	            custInvGen.getParentInvoiceGenerator().setLastGeneratedAmount(parentInvoiceHeader.getPreBilledAmount());
	            custInvGen.getParentInvoiceGenerator().setGeneratedAmount(parentInvoiceHeader.getPreBilledAmount());
			}
		}
	}	
}
