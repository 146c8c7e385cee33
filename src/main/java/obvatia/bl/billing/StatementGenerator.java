/*
 * Generates finance charges and customer statements for the current business unit's plant. The
 * constructor reads plant settings and module flags once. Each public entry point opens a
 * transaction and hands it to the matching ...OnTrans method. It rolls back on cancellation or
 * error and releases the transaction in a finally block. Finance-charge generation walks the
 * business units and debtors, sums each customer's overdue open AR balance and records a
 * FinanceCharge holding that balance and the plant percentage. Statement generation turns each
 * selected customer's open AR transactions and outstanding finance charges into a statement
 * header, statement lines, finance-charge AR transactions and, optionally, a credit-card payment,
 * committing once per customer.
 */
package obvatia.bl.billing;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.ContractCustomer;
import obvatia.bl.customer.ContractsPerCustomer;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDARTransactionType;
import obvatia.dal.billing.IPDCreditCardTransaction;
import obvatia.dal.billing.IPDFinanceCharge;
import obvatia.dal.billing.IPDInvoiceFrequency;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDStatement;
import obvatia.dal.billing.IPDStatementLine;
import obvatia.dal.customer.IPDContractCustomer;
import obvatia.dal.customer.IPDContractsPerCustomer;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.customer.IPDPaymentTerms;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.exceptions.SequenceNotFound;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

public class StatementGenerator extends MethodObject {
	/**
	 * Message bundle for progress text. The lookup keys below are passed exactly as written,
	 * including the leading space that most of them carry.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");

	private Session session;

	/**
	 * Data-access objects from the dal packages. Every database read and write below goes through
	 * one of them and always passes the caller's transaction.
	 */
	private IPDStatus pdStatus;
	private IPDRouteStop pdRouteStop;
	private IPDInvoiceLineType pdInvoiceLineType;
	private IPDInvoiceFrequency pdInvoiceFrequency;
	private IPDStatementLine pdStatementLine;
	private IPDStatement pdStatementHeader;
	private IPDCustomer pdCustomer;
	private IPDARTransaction pdARTransaction;
	private IPDARTransactionType pdARTransactionType;
	private IPDContractsPerCustomer pdContractsPerCustomer;
	private IPDBusinessUnit pdBusinessUnit;
	private IPDFinanceCharge pdFinanceCharge;
	private IPDPlant pdPlant;
	private IPDCreditCardTransaction pdCreditCardTransaction;
	private IPDPaymentTerms pdPaymentTerms;
	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDCustomerBillingInfo pdCustomerBillingInfo;
	private IPDContractCustomer pdContractCustomer;
	/**
	 * Customer list of the current run, shared by both generators and replaced at the start of
	 * each. Finance-charge generation fills it with Customer objects, while statement generation
	 * fills it with Long IDs and casts each element back to Long.
	 */
	private ArrayList custList = null;

	private static final String SPACE = " ";

	/**
	 * settingAragingMethod picks how an overdue date is derived in finance-charge generation: 1
	 * adds financeChargeDays as days, 2 adds them as months, and 3 uses the invoice payment-terms
	 * due date. financeChargeAppliesTo equal to 2 expands debtors with their child customers, and
	 * equal to 1 always queries at debtor level.
	 */
	private int settingAragingMethod, financeChargeAppliesTo;
	private boolean useTurnoverGroup, useLegalNameDelToStateM, useLegalNameBillToStateM, hasModuleMasterAccountManagement;


	/**
	 * Reads every setting from the session's current business unit plant, so the session must
	 * already have a current business unit. Values are cached in fields for the lifetime of this
	 * object; a setting changed afterwards is not picked up by this instance.
	 */
	public StatementGenerator(Session session) throws ServerArchipelException {
		this.session = session;
		settingAragingMethod = AppServer.getInstance().getIntSettingValue(
				session.getCurrentBusinessUnit().getPlant(), "ARAGINGMETHOD");
		useTurnoverGroup = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "USETURNOVERGROUP");
		useLegalNameDelToStateM = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "USELEGALNAMEDELTOSTATEM");		
		useLegalNameBillToStateM = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "USELEGALNAMEBILLTOSTATEM");	
		financeChargeAppliesTo = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "FINANCECHARGEAPPLIESTO");
		hasModuleMasterAccountManagement = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "MASTERACCOUNTMANAGEMENT");
	}

	/**
	 * Wraps generateFinanceChargesOnTrans in its own transaction. A ProcessCancelledException is
	 * rolled back without being passed to the exception handler. Any other exception is rolled
	 * back and then handed to ExceptionHandlerServer.handle. The transaction is released in the
	 * finally block, even when obtaining it failed and trans is still null.
	 */
	public void generateFinanceCharges(ProxyCallbackProgressListener proxyPL, Date cutOffDateFinance)
	throws ServerArchipelException {
		Transaction trans = null;
		try {
					trans = TransactionManager.getInstance().getTransaction(session);
					generateFinanceChargesOnTrans(trans, proxyPL, cutOffDateFinance);
				} 
				catch (ProcessCancelledException pce) {
					if(trans != null){
					trans.rollback();
					}
				}

				catch (Exception e) {
					if(trans != null){
					trans.rollback();
					}
					ExceptionHandlerServer.handle(e);
				}
			finally {
					TransactionManager.getInstance().releaseTransaction(trans);
				}
		}
		
	/**
	 * Works on a transaction owned by the caller but commits or rolls it back itself once per
	 * generated charge. A failure for one customer therefore does not discard charges already
	 * committed for earlier customers.
	 */
	public void generateFinanceChargesOnTrans(Transaction trans , ProxyCallbackProgressListener proxyPL, Date cutOffDateFinance) 
		throws ServerArchipelException {
		
				pdPlant.loadInfo(trans,session.getCurrentBusinessUnit().getPlant());
				proxyPL.setMessage(res.getString(" proxyPL_WarningMessage"));
				// Business units are selected for the session's system user within the current
				// plant. The main progress bar gets one unit per business unit and advances once
				// per unit at the end of the loop body.
				ArrayList bus = pdBusinessUnit.getCollectionPerSystemUserAndPlant(trans,session.getCurrentBusinessUnit().getPlant().getID());
				 
				if (bus != null && bus.size() > 0) {
					proxyPL.setNoOfUnitsBar(bus.size());
					Iterator itb = bus.iterator();
					while (itb.hasNext()) {
						BusinessUnit bu = (BusinessUnit)itb.next();
						proxyPL.setMessage("Process customers of Business Unit "+bu.getCode()+" "+bu.getDescription());
						proxyPL.setMessage(".");
					// Mode 2 builds the list from a debtor-to-children map. Each debtor key is
					// added first. Its children follow when FinanceChargePutOn is 1, or when it is
					// 2 and the debtor has statements per customer; && binds tighter than ||, so
					// the condition reads that way.
					if (financeChargeAppliesTo == 2) { 
						custList = new ArrayList();
						HashMap<Customer, ArrayList<Customer>> customersMap = pdCustomer.getDebtorsForFinanceChargeGenerationMap(trans, bu.getID(), true);
						
						for (Customer debtor : customersMap.keySet()){					
							// The contains check keeps each debtor in the list only once, even if
							// it appears again as another entry's child.
							if (!custList.contains(debtor)){
								custList.add (debtor);
							}
							
							if (debtor.getCustomerBillingInfo().getFinanceChargePutOn() == 1 ||
									debtor.getCustomerBillingInfo().getFinanceChargePutOn() == 2 &&  debtor.getCustomerBillingInfo().isStatementPerCustomer() ) {	
								ArrayList children = customersMap.get(debtor);
								if (children != null && children.size() > 0){
									custList.addAll (children);
								}
							}
					    }
					} else {
							custList = pdCustomer.getDebtorsForFinanceChargeGeneration(trans, bu.getID(), true);
					}
				
						if (custList != null && custList.size() > 0) {
							proxyPL.setNoOfSubunitsBar(custList.size());
							Date lastDate;
							int financeChargeDays = 0;
							ARTransaction arTrans = null;
							Iterator itc = custList.iterator();
							while (itc.hasNext()) {
								Customer customer = (Customer)itc.next();
								proxyPL.incrementSubUnitsBar();
								proxyPL.setMessage(res.getString(" proxyPL_Message59") + SPACE
										+ customer.getNumber() + SPACE
										+ customer.getName());
								// Check if a finance charge was already generated this period
								lastDate = pdFinanceCharge
										.getMaxCutOffDateForCustomer(trans,customer.getID());
			
								// A charge is generated when the customer has no previous charge
								// at all. Otherwise it is generated only when the last cut-off
								// plus 25 days falls strictly before the new cut-off. Example:
								// last cut-off on day 1 gives day 26; a new cut-off on day 26
								// compares equal and is skipped, while day 27 generates.
								boolean generate = lastDate == null;
			
								if (!generate
										&& ABSUtil.getDatePlusDays(lastDate, 25).compareTo(
												cutOffDateFinance) < 0) {
									generate = true;
								}
			
								if (generate) {
									// Reloads the customer with the data needed for a statement. A
									// null result skips the customer with a message.
									customer = pdCustomer.getCustomerForStatement(trans,customer.getID());
									if (customer != null) {
			
										// here you calculate finance charges per BU --> You have filtered per BU on the customers
										financeChargeDays = customer.getDebtor().getCustomerBillingInfo().getFinanceChargeDays();
										if (financeChargeDays > 0) {
											long custID = customer.getID();
											// The customer ID argument to the open-transaction
											// query becomes -1 when charges apply at debtor level
											// (setting 1). It also becomes -1 for a debtor that is
											// its own customer and whose charges are not put per
											// customer. Otherwise the query is narrowed to this
											// customer's own ID under its debtor.
											if (financeChargeAppliesTo == 1 ||
													(customer.getDebtor().getID() == custID && (customer.getDebtor().getCustomerBillingInfo().getFinanceChargePutOn() != 1 &&(customer.getDebtor().getCustomerBillingInfo().getFinanceChargePutOn() != 2 || !customer.getDebtor().getCustomerBillingInfo().isStatementPerCustomer())))) {
												custID = -1;
											}
											ArrayList transactions = pdARTransaction.getAllOpenTransactions(trans, customer.getDebtor().getID(), custID ,null, false);
											if (transactions != null && transactions.size() > 0) {
												double amount = 0.0;
												Iterator itt = transactions.iterator();
												while (itt.hasNext()) {
													arTrans = (ARTransaction)itt.next();
													// Fully applied transactions, where amount minus
													// applied amount is exactly zero, never count toward
													// the charge base.
													if (arTrans.getAmount() - arTrans.getTotalAppliedAmount() != 0.0) {
														Date transaDate = null;
														// Method 3 uses the invoice's payment-terms due
														// date, falling back to the transaction date when
														// there is no invoice header. The continue keeps
														// methods 1 and 2 from being applied to the same
														// transaction.
														if (settingAragingMethod == 3) {
															if(arTrans.getInvoiceHeader() != null) {
																transaDate = arTrans.getInvoiceHeader().getPaymentTermsDueDate();
															} else {
																transaDate = arTrans.getArtransactionDate();
															}
															// Only balances whose date is strictly before the
															// cut-off count. Credits subtract their open balance
															// and debits add it.
															if (ABSUtil.compareSQLDates(cutOffDateFinance, transaDate ) > 0) {
															    if (arTrans.getDebitCredit().equals("C")) {
																	amount -= (arTrans.getAmount() - arTrans.getTotalAppliedAmount());
																} else {
																	amount += (arTrans.getAmount() - arTrans.getTotalAppliedAmount());
																}
															}
															continue;
														}
														// Example: with 30 finance-charge days, method 1
														// makes a transaction dated day 10 overdue after day
														// 40. Method 2 instead moves it 30 months ahead.
														if (settingAragingMethod == 1) {
															transaDate = ABSUtil.getDatePlusDays(arTrans.getArtransactionDate(), financeChargeDays);	
														} else if (settingAragingMethod == 2) {
															transaDate = ABSUtil.getDatePlusMonths(arTrans.getArtransactionDate(), financeChargeDays);															
														}
														if (ABSUtil.compareSQLDates(cutOffDateFinance, transaDate ) > 0) {
														    if (arTrans.getDebitCredit().equals("C")) {
																amount -= (arTrans.getAmount() - arTrans.getTotalAppliedAmount());
															} else {
																amount += (arTrans.getAmount() - arTrans.getTotalAppliedAmount());
															}
														}
													}
												}
												// Only a positive net overdue balance creates a
												// charge, so a net credit or zero creates none. The
												// stored amount is the balance itself; the plant
												// percentage is stored beside it and applied only
												// when the charge is put on a statement.
												if(amount > 0){
													FinanceCharge fc = new FinanceCharge();
													fc.setCustomerLink(new CustomerLink(customer.getID()));
													fc.setCutOffDate(cutOffDateFinance);
													fc.setAmountDue(amount);
													fc.setPercentage(session.getCurrentBusinessUnit().getPlant().getFinanceChargePercentage());
													// This date is later overwritten with the statement
													// run's current date when the charge is put on a
													// statement.
													fc.setDateProcessed(ABSUtil.getABSMaxDate());
													// Each charge is committed on its own. On failure
													// the transaction is rolled back, an error naming
													// the customer is reported and logged, and the loop
													// continues with the next customer.
													try{
													pdFinanceCharge.create(trans,fc);
													trans.commit();
													}catch (Exception e) {
														trans.rollback();
														proxyPL.setErrorMessage(res.getString(" proxyPL_Message59") + SPACE + customer.getNumber() + SPACE + customer.getName() + ": " + e.getMessage());
														ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
													}
												}
											} else {
												proxyPL.setMessage("\t"+res.getString(" proxyPL_Message61"));
											}
										} else {
											proxyPL.setMessage("\t" + res.getString("proxyPL_Message13722"));
										}
									} else {
										proxyPL.setMessage("\t" +res.getString(" proxyPL_Message62"));
									}
								} else {
									proxyPL.setMessage("\t" + res.getString(" proxyPL_Message63"));
								}
							}
						}
						proxyPL.incrementBar();
					}
			 	}
	}

	/**
	 * Delegates with layoutID -1 and then defaultBUId -1 through the next overload.
	 */
	public void generateStatement(ProxyCallbackProgressListener proxyPL,
			int sortOn, Date cutOffDate, Date statementDate, long minCustNo,
			long maxCustNo, long frequencyID, boolean includeZeroAmount,
			String minChainCode, String maxChainCode) throws ServerArchipelException {

		generateStatement(proxyPL, sortOn, cutOffDate, statementDate, minCustNo,
				maxCustNo, frequencyID, includeZeroAmount, minChainCode,
				maxChainCode, -1);

	}

	/**
	 * Delegates with defaultBUId -1.
	 */
	public void generateStatement(ProxyCallbackProgressListener proxyPL,
			int sortOn, Date cutOffDate, Date statementDate, long minCustNo,
			long maxCustNo, long frequencyID, boolean includeZeroAmount,
			String minChainCode, String maxChainCode, long layoutID) throws ServerArchipelException {
		
		generateStatement(proxyPL, sortOn, cutOffDate, statementDate, minCustNo,
				maxCustNo, frequencyID, includeZeroAmount, minChainCode,
				maxChainCode, layoutID, -1);
	}

	/**
	 * Same transaction handling as generateFinanceCharges: a cancellation is rolled back silently,
	 * other exceptions are rolled back and handled, and the transaction is always released.
	 */
	public void generateStatement(ProxyCallbackProgressListener proxyPL,
			int sortOn, Date cutOffDate, Date statementDate, long minCustNo,
			long maxCustNo, long frequencyID, boolean includeZeroAmount,
			String minChainCode, String maxChainCode, long layoutID, long defaultBUId) throws ServerArchipelException {
		Transaction trans = null;
		try {
					trans = TransactionManager.getInstance().getTransaction(session);
					generateStatementsOnTrans(trans, proxyPL, sortOn, cutOffDate, statementDate, minCustNo,
							maxCustNo, frequencyID, includeZeroAmount, minChainCode, maxChainCode, layoutID, defaultBUId);
				} 
				catch (ProcessCancelledException pce) {
					if(trans != null){
						trans.rollback();
					}
				}

				catch (Exception e) {
					if(trans != null){
						trans.rollback();
					}
					ExceptionHandlerServer.handle(e);
				}
			finally {
						TransactionManager.getInstance().releaseTransaction(trans);
				}
		}

	/**
	 * Uses the caller's transaction but commits or rolls it back once per customer statement. A
	 * failure for one customer is reported, and the loop moves on to the next customer.
	 */
	public void generateStatementsOnTrans(Transaction trans, ProxyCallbackProgressListener proxyPL,
			int sortOn, Date cutOffDate, Date statementDate, long minCustNo,
			long maxCustNo, long frequencyID, boolean includeZeroAmount,
			String minChainCode, String maxChainCode, long layoutID, long defaultBUId) throws ServerArchipelException {

		boolean statementAdded;
		boolean financeChargeOnStatement;
		int financeChargeDays;
		long idStatement;
		// Today's date, stamped as the processed date on every finance charge put on a statement
		// in this run.
		Date currentDate = new Date(Calendar.getInstance().getTime()
				.getTime());

		String companyName = AppServer.getInstance().getCompanyShortName();
		proxyPL.setMessage(res.getString(" proxyPL_WarningMessage1"));
		proxyPL.setMessage(".");
		boolean hasCreditCardInterface = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),"CREDITCARDINTERFACE");
		boolean hasPeriodStatment = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),"PERIODSTATEMENT");
		// Upper limit on the discount taken per statement line when a credit-card payment is
		// generated.
		double settingMaxDiscountCashAppl = AppServer.getInstance().getFloatSettingValue(session.getCurrentBusinessUnit().getPlant(),"MAXDISCOUNTCASHAPPL").floatValue();

		// Returns customer IDs filtered by number range, chain code range, frequency, layout and
		// default business unit, ordered according to sortOn.
		custList = pdCustomer.getSelectedCustomersForStatement(trans, sortOn, minCustNo, maxCustNo, frequencyID, minChainCode, maxChainCode, layoutID, defaultBUId);
		// Prepair data needed for Type!
		long arTransactionTypeD3 = pdARTransactionType.getARTransactionType(trans, "D", 3).getID();
		long arTransactionTypeC5 = pdARTransactionType.getARTransactionType(trans, "C", 5).getID();
		// Prepair data needed for TurnoverGroup!
		TurnoverGroup chargeTurnoverGroup = pdInvoiceLineType.getTurnoverGroupOfInvoiceLineType(trans, 13);
		if (chargeTurnoverGroup == null && useTurnoverGroup) {
			proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage"));
			proxyPL.setMessage("\t"+ res.getString(" proxyPL_Message64"));
		}
		else if (custList != null && custList.size() > 0) {
			
			// we can not generate a statement , if a invoice with a invoice date between cutOff statement and current cutOff is not settled
			// check customer's invoice
			if (hasPeriodStatment) {
				long custNumber = pdInvoiceHeader.getCustomerWithNotSettledInvoice(trans, custList, cutOffDate);
				if (custNumber > 0) {
					proxyPL.setErrorMessage(res.getString("msgErrorUnsettled") + " " +custNumber + " "+ res.getString("msgErrorUnsettled2"));
					return;
				}
			}
			proxyPL.setNoOfUnitsBar(custList.size());
			long custID = -1;
			ARTransaction arTrans = null;
			Iterator it = custList.iterator();
			Customer cust = null;
			// Status ST/2 is loaded once, and the same instance is attached to every statement
			// header in the run.
			Status status = new Status();
			status.setStatusType("ST");
			status.setCode("2");
			pdStatus.loadByUniqueIndex(trans, status);
			while (it.hasNext()) {
				custID = ((Long)it.next()).longValue();
				ArrayList chargeLines;
				ArrayList arTransFinance;
				Long debtorID = null;
				statementAdded = false;
				cust = pdCustomer.getCustomerForStatement(trans, custID);
			    // debtorID is still null at this point. A statement is only built when both the
			    // customer and a statement-frequency invoice header are found; otherwise a message
			    // is reported.
			    InvoiceHeader ihForStatementFreq = cust == null ? null : pdInvoiceFrequency.getInvoiceHeaderStatementFreq(trans, cust.getID(), statementDate, debtorID);

				if (cust != null && ihForStatementFreq != null) {
					chargeLines = null;
					arTransFinance = null;

					// Finance charges are only put on the statement when the debtor's
					// FinanceChargePutOn is 2.
					financeChargeOnStatement = cust.getDebtor().getCustomerBillingInfo().getFinanceChargePutOn() == 2;
					if (financeChargeOnStatement) {
						financeChargeDays = cust.getDebtor().getCustomerBillingInfo().getFinanceChargeDays();
					} else {
						financeChargeDays = 0;
					}

					// get all open transactions
					ArrayList transactions = null;
					// Without statements per customer, the debtor's open transactions are fetched;
					// with them, the customer's own. The last argument is true only when period
					// statements are on and the debtor already has a statement cut-off date.
					if (!cust.getDebtor().getCustomerBillingInfo().isStatementPerCustomer())
						transactions = pdARTransaction.getAllOpenTransactions(trans, cust.getDebtor().getID(), -1, cutOffDate, false, hasPeriodStatment&&cust.getDebtor().getCustomerBillingInfo().getStatementCutOffDate() != null);
					else 
						transactions = pdARTransaction.getAllOpenTransactions(trans, cust.getID(), -1, cutOffDate, true, hasPeriodStatment&&cust.getDebtor().getCustomerBillingInfo().getStatementCutOffDate() != null);
					if (transactions != null && transactions.size() > 0) {
						// Init InvoiceHeader (Statement Header!)
						InvoiceHeader statement = new InvoiceHeader();
						statement.setInvoiceDate(statementDate);
						statement.setDocumentType(2);
						statement.setInvoiceBusinessUnit(session.getCurrentBusinessUnit());
						pdCustomer.loadCustomerInfoForInvoice(trans,cust);
						// Unless the setting asks for the legal name on the bill-to side, the
						// debtor's legal name is overwritten with its plain name on the loaded
						// object.
						if(!useLegalNameBillToStateM) {
							cust.getDebtor().setLegalName(cust.getDebtor().getName());
						}
						statement.setDebtor(cust.getDebtor());
						// The customer is set only when it differs from its debtor, so a debtor's
						// own statement carries a null customer.
						if(cust.getDebtor().getID() != cust.getID()){
							statement.setCustomer(cust);
						} else {
							statement.setCustomer(null);
						}
						statement.setAddress(cust.getMailAddress());
						statement.setRouteControl(null);
						statement.setRouteStop(pdRouteStop.getFirstRouteStopForCustomer(trans, statement.getDebtor().getID(), statementDate));

						// The route number is filled in only for one specific company short name.
						if (companyName.equals("AMM")) {
							statement.setRouteNumber(pdStatementHeader
									.getRouteNumberForCustomer(trans, cust
											.getDebtor().getID()));
						}

						statement
								.setEmailStatus(0);
						statement.setContactPerson(cust.getDebtor()
								.getCustomerBillingInfo().getContactPerson());
						statement.setRealCollectionType(cust.getPaymentMethod());
						statement.setOriginalCollectionType(cust.getPaymentMethod());
						statement.setInvoiceType(1);
						statement.setAdjustmentReason(null);
						statement.setExported(false);
						// With master account management and contract usage 1, contract data comes
						// from the master contract. Its end date is the earlier of the master end
						// date and the per-customer contract's inactive date, when that contract
						// exists. Otherwise the per-customer contract supplies the purchase order
						// and code, and the contract dates are left untouched.
						ContractsPerCustomer cpc = pdContractsPerCustomer.getActiveContract(trans, statement.getDebtor().getID(), statementDate);
						
						 ContractCustomer custContractMasterAcc = pdContractCustomer.getActiveContractCustomer(trans, statement.getDebtor().getID(), statementDate);
						 // with a master account the contract data is taken from the master contract
						 if (hasModuleMasterAccountManagement && statement.getDebtor().getContractUsage() == 1) {
				    		  if (custContractMasterAcc != null) {
			            			statement.setPurchaseOrder(custContractMasterAcc.getPurchaseOrder());
			            			statement.setContractCode(custContractMasterAcc.getCode());
			            			statement.setContractStartDate(custContractMasterAcc.getStartDate());
			            			if (cpc != null) {
			            				statement.setContractEndDate(ABSUtil.compareSQLDates(custContractMasterAcc.getEndDate(), cpc.getDateInactive()) <= 0 ? custContractMasterAcc.getEndDate() : cpc.getDateInactive());
			            			} else {
			            				statement.setContractEndDate(custContractMasterAcc.getEndDate());
			            			}
							} else {
				            			statement.setPurchaseOrder(null);
				            			statement.setContractCode(null);
				            			statement.setContractStartDate(null);
				            			statement.setContractEndDate(null);
							}
						 } else if (cpc == null) {
							statement.setPurchaseOrder(null);
							statement.setContractCode(null);
						 } else {
							statement.setPurchaseOrder(cpc.getPurchaseOrder());
							statement.setContractCode(cpc.getCode());
						 }

						if (cust.getDebtor().getStatementComment() == null) {
							statement.setInvoiceComments(null);
						} else {
							statement.setInvoiceComments(cust.getDebtor()
									.getStatementComment().getDescription());
						}
						statement.setTotalMinusAdjustment(0.0);
						statement.setTotalPlusAdjustment(0.0);
						statement.setCashCollected(0.0);
						statement.setPayThisAmount(0.0);

						// The preBilledAmount wil be added with the amounts of
						// the different statementlines!
						statement.setPreBilledAmount(0.0);
						statement.setInvoiceFrequency(cust.getDebtor().getCustomerBillingInfo().getStatementFrequency());
						statement.setCurrency(cust.getDebtor().getCurrency());
						statement.setStatus(status);
						// The period starts the day after the previous statement cut-off, or is
						// left null when the debtor has no earlier cut-off.
						statement.setStartDate(cust.getDebtor().getCustomerBillingInfo().getStatementCutOffDate() != null ?ABSUtil.getDatePlusDays(cust.getDebtor().getCustomerBillingInfo().getStatementCutOffDate(), 1) : null);
						statement.setEndDate(cutOffDate);
						// The year, week and month bounds are copied from the statement-frequency
						// header found above.
						statement.setStartYear(ihForStatementFreq.getStartYear());						
						statement.setEndYear(ihForStatementFreq.getEndYear());
						statement.setStartWeek(ihForStatementFreq.getStartWeek());
						statement.setEndWeek(ihForStatementFreq.getEndWeek());
						statement.setStartMonth(ihForStatementFreq.getStartMonth());
						statement.setEndMonth(ihForStatementFreq.getEndMonth());
						
						statement.setDeliveryAddress(cust.getVisitAddress());
						if(!useLegalNameDelToStateM){
							cust.setLegalName(cust.getName());	
						}
						// Payment terms are loaded before their net payment days are read, because
						// the billing info only references them.
						if(cust.getDebtor().getCustomerBillingInfo() != null) {
						pdPaymentTerms.loadInfo(trans, cust.getDebtor().getCustomerBillingInfo().getPaymentTerms());
						 statement.setNetPaymentDays(cust.getDebtor().getCustomerBillingInfo().getPaymentTerms().getNetPaymentDays());
						}
						ArrayList statementLines = new ArrayList();

						// Create a statementLine per transaction!
						Iterator it1 = transactions.iterator();
						while (it1.hasNext()) {
							arTrans = (ARTransaction)it1.next();
							// This condition reduces to skipping transactions with a zero open
							// balance unless includeZeroAmount is set.
							if (arTrans.getAmount() - arTrans.getTotalAppliedAmount() == 0
									&& !(arTrans.getAmount() - arTrans.getTotalAppliedAmount() == 0 && includeZeroAmount))
								continue;
							StatementLine sl = new StatementLine();
							sl.setInvoiceLineType(new InvoiceLineType(14L));
							// The line amount is the open balance rounded to the currency's
							// invoice decimals. Debits add it to the statement total and credits
							// subtract it. Example: a debit with 100.00 open and a credit with
							// 30.00 open give 70.00.
							sl.setAmount(ABSUtil.round((arTrans.getAmount() - arTrans.getTotalAppliedAmount()), statement.getDebtor().getCurrency().getInvoiceAmountDecimals()));
							sl.setPercentage(0);
							sl.setDebitCredit(arTrans.getDebitCredit());
							sl.setTransaction(arTrans.getARTransactionType());
							sl.setTransactionDate(arTrans.getArtransactionDate());
							// Credit lines are referenced by remit identification, and debit lines
							// by invoice number.
							if (arTrans.getDebitCredit().equals("C")) {
								sl.setTransactionReference(arTrans
										.getRemitIdentification());
								statement.setPreBilledAmount(statement
										.getPreBilledAmount()
										- sl.getAmount());
							} else {
								sl.setTransactionReference(Long
										.toString(arTrans.getInvoiceNumber()));
								statement.setPreBilledAmount(statement
										.getPreBilledAmount()
										+ sl.getAmount());
							}
							sl.setDelToCustomer(arTrans.getDelToCustomerLink());
							sl.setStatementHeader(statement);
							sl.setARTransaction(arTrans);
							statementLines.add(sl);
						}

						// Add finance charges
						arTransFinance = null;
						chargeLines = null;
						double amountFinance = 0;
						if (financeChargeOnStatement) {
							// Get all outstanding financeCharges of creating period not yet put on invoice!
							try {
								chargeLines = pdFinanceCharge.getOutstandingFinanceChargesForCustomer(trans, cust.getID(), cust.getDebtor().getCustomerBillingInfo().isStatementPerCustomer());
							} catch (Exception ex) {
								chargeLines = null;
							}
							if (chargeLines != null && chargeLines.size() > 0) {
								Iterator itc = chargeLines.iterator();
								arTransFinance = new ArrayList();
								while (itc.hasNext()) {
									FinanceCharge fc = (FinanceCharge)itc.next();
									fc.setDateProcessed(currentDate);
									pdFinanceCharge.store(trans, fc);
									// The charge is amountDue times percentage divided by 100,
									// rounded. Example: a balance of 250.00 at 1.5 gives 3.75. The
									// total is added to the statement's running amount after the
									// loop.
									double amount = fc.getAmountDue() * fc.getPercentage() / 100;
									amount = ABSUtil.round(amount, statement.getDebtor().getCurrency().getInvoiceAmountDecimals());
									amountFinance += amount;
									//	Prepare statementline!
									StatementLine sl = new StatementLine();
									sl.setInvoiceLineType(new InvoiceLineType(13L));
									sl.setAmount(amount);
									sl.setPercentage(fc.getPercentage());
									sl.setDebitCredit("D");
									sl.setTransaction(new ARTransactionType(arTransactionTypeD3));
									sl.setTransactionDate(fc.getCutOffDate());
									sl.setTransactionReference(res.getString(" sl_TransactionReference"));
									sl.setDelToCustomer(fc.getCustomerLink());
									sl.setStatementHeader(statement);
									//	Prepare ARTransaction!!!
									ARTransaction ar = new ARTransaction();
									ar.setBusinessUnit(session.getCurrentBusinessUnit());
									ar.setBillToCustomerLinK(new CustomerLink(statement.getDebtor().getID()));
									if (statement.getCustomer() == null) {
										ar.setDelToCustomerLink(null);
									} else {
										ar.setDelToCustomerLink(new CustomerLink(statement.getCustomer().getID()));
									}
									ar.setArtransactionDate(statementDate);
									ar.setDebitCredit("D");
									ar.setARTransactionType(new ARTransactionType(
											arTransactionTypeD3));
									ar.setCurrency(statement.getCurrency());
									ar.setAmount(amount);
									ar.setRoute(null);
									// Payment type becomes 0 when the statement's real collection
									// type is 1, and 1 for any other collection type.
									if (statement.getRealCollectionType() == 1) {
										ar.setPaymenttype(0);
									} else {
										ar.setPaymenttype(1);
									}
									ar.setRemitIdentification(null);
									ar.setInvoiceNumber(0);		// replaced by the statement number once the statement is created
									ar.setRemark(null);
									ar.setRemitBatch(null);
									ar.setInvoiceHeader(statement); 	// Finance charge ARTransactions are linked with the statement
									ar.setTotalAppliedAmount(0);
									ar.setIsOpen_YN(true);
									ar.setOrigin(4);
									sl.setARTransaction(ar);
									statementLines.add(sl);
									// With turnover groups, each finance-charge AR gets one detail
									// line for the charge turnover group, holding the full charge
									// amount and flagged for insert.
									if (useTurnoverGroup) {
										// TurnoverGroups for finance charge if one settled!
										ARTransactionDetail ad = new ARTransactionDetail();
										ad.setArtransaction(ar);
										ad.setTurnoverGroup(chargeTurnoverGroup);
										ad.setBusinessUnit(session
												.getCurrentBusinessUnit());
										ad.setAmount(ABSUtil.round(ar
												.getAmount(), statement
												.getDebtor().getCurrency()
												.getInvoiceAmountDecimals()));
										ad.setDbFlag('I');
										ar.addARTransactionDetail(ad);
									}
									arTransFinance.add(ar);
								}
							}
							statement.setPreBilledAmount(statement
									.getPreBilledAmount()
									+ amountFinance);
						}

						// A statement is only written when the net total is nonzero, so a negative
						// total is also written. Later steps read the statement's invoice number
						// after create has run.
						if (statement.getPreBilledAmount() != 0) {
							try {
								idStatement = -1;
								if (!statementAdded) {// add the statement only once
									idStatement = pdStatementHeader.create(trans, statement);
									statement.setID(idStatement);
									statementAdded = true;
								}

								// Add finance charge ARTransactions
								if (arTransFinance != null && arTransFinance.size() > 0) {
									Iterator itar = arTransFinance.iterator();
									while (itar.hasNext()) {
										ARTransaction ar = (ARTransaction)itar.next();
										// After the statement exists, each finance-charge AR
										// receives its invoice number, and its detail amounts are
										// reset to the AR amount.
										ar.setInvoiceHeader(statement);
										ar.setInvoiceNumber(statement
												.getInvoiceNumber());
										ArrayList ar1 = ar.getAllARTransactionDetails();
										if (ar1 != null && ar1.size() > 0) {
											Iterator itar1 = ar1.iterator();
											while (itar1.hasNext()) {
												ARTransactionDetail artd = (ARTransactionDetail)itar1.next();
												artd.setAmount(ar.getAmount());
											}
										}
										try {
											ar.setID(pdARTransaction.create(trans, ar));
											}catch (UniqueConstrainedException uce) {
												SelectionCriteria sc = new SelectionCriteria();
												// look up the existing transaction with a null remit identification
												sc.addCondition("open", 1, "null", 9, 0);
												sc.addCondition("remit_null", 1, "null", 9);
												sc.addCondition("BusinessUnit", 1, ar.getBusinessUnit().getID(), 9);
												sc.addCondition("BillToCustomerLinK", 1, ar.getBillToCustomerLinK().getID(), 9);
												sc.addCondition("ArtransactionDate", 1, ar.getArtransactionDate(), 9);
												sc.addCondition("DebitCredit", 1, ar.getDebitCredit(), 9);
												sc.addCondition("ARTransactionType", 1, ar.getARTransactionType().getID(), 9);
												sc.addCondition("InvoiceNumber", 1, ar.getInvoiceNumber(), 9);

												ArrayList a = pdARTransaction.getCollection(trans, sc);
												if (a != null && a.size() > 0) {
													ARTransaction artrans = (ARTransaction)a.get(0);
													ar.setID(artrans.getID());
													ar.setAmount((ABSUtil.round(ar.getAmount() + (artrans.getAmount() -artrans.getTotalAppliedAmount()),statement.getDebtor().getCurrency().getInvoiceAmountDecimals())));
													if (ar1 != null	&& ar1.size() > 0) {
														Iterator itar1 = ar1.iterator();
														while (itar1.hasNext()) {
															ARTransactionDetail artd = (ARTransactionDetail) itar1.next();
															artd.setAmount(ABSUtil.round(ar.getAmount(),statement.getDebtor().getCurrency().getInvoiceAmountDecimals()));
															artd.setDbFlag('U');
														}
													}
													pdARTransaction.store(trans, ar);
												}
											}
										}
								}
								// Lines are written after the finance-charge ARs, so each of those
								// lines' AR objects already carries the ID set by create.
								Iterator its = statementLines.iterator();
								while (its.hasNext()) {
									StatementLine sl = (StatementLine)its.next();
									pdStatementLine.create(trans,sl);
								}

								// A credit-card payment is generated only when the module is
								// present, the debtor's payment type is 2, generatePayment is 1,
								// and the statement total is positive.
								if (hasCreditCardInterface
										&& (cust.getDebtor() != null)
										&& (cust.getDebtor().getPaymentType() == 2)
										&& (cust.getDebtor()
												.getCustomerBillingInfo()
												.getGeneratePayment() == 1)
										&& statement.getPreBilledAmount() > 0) {
									ARTransaction ar = new ARTransaction();
									ar.setBusinessUnit(session
											.getCurrentBusinessUnit());
									ar
											.setBillToCustomerLinK(new CustomerLink(
													statement
															.getDebtor()
															.getID()));
									ar.setDelToCustomerLink(null);
									ar
											.setArtransactionDate(statementDate);
									ar.setDebitCredit("C");
									ar.setARTransactionType(new ARTransactionType(
											arTransactionTypeC5));
									ar.setCurrency(statement.getCurrency());
									ar.setRoute(null);
									ar.setPaymenttype(cust.getDebtor()
											.getPaymentMethod());
									ar
											.setRemitIdentification(String
													.valueOf(statement
															.getInvoiceNumber()));
									ar.setInvoiceNumber(0);
									ar.setRemark(null);
									ar.setRemitBatch(null);
									ar.setInvoiceHeader(null);
									ar.setTotalAppliedAmount(0);
									ar.setIsOpen_YN(true);
									ar
											.setOrigin(4);
									// For each line of this statement, an invoice-backed line uses
									// the invoice's due date and discount. Any other line uses the
									// transaction date plus the statement's discountdays2 and the
									// statement's discount. A discount is taken when the due date
									// is after the statement date and is capped per line. Example:
									// 200.00 at 2% gives 4.00, cut to 3.00 with a cap of 3.
									double statementDiscountAmount = 0;
									double invoiceDiscountAmount = 0;
									double percentage = 0;
									Date dueDate = null;
									if (statementLines != null	&& statementLines.size() > 0) {
										Iterator itr = statementLines.iterator();
										while (itr.hasNext()) {
											StatementLine sl = (StatementLine)itr.next();
											if (sl.getStatementHeader().getID() == statement.getID()){
												if(sl.getARTransaction().getInvoiceHeader() != null) {
													try{
														pdInvoiceHeader.getDiscountInfoFromIHEI(trans, sl.getARTransaction().getInvoiceHeader());
													}
													catch(Exception e){
														ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());
													}
													dueDate = sl.getARTransaction().getInvoiceHeader().getPaymentTermsDueDate();
													percentage = sl.getARTransaction().getInvoiceHeader().getPaymentDiscount();
												} else {
													try{
														pdInvoiceHeader.getDiscountInfoFromIHEI(trans, statement);
													}
													catch(Exception e){
														ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());
													}
													dueDate = ABSUtil.getDatePlusDays(sl.getARTransaction().getArtransactionDate(),statement.getDiscountdays2());
													percentage = statement.getPaymentDiscount();
												}
												if (ABSUtil.compareSQLDates(dueDate, statementDate) > 0) {
													invoiceDiscountAmount = ABSUtil.round(sl.getARTransaction().getAmount()*percentage/(double)100,statement.getCurrency().getInvoiceAmountDecimals());
												    if (invoiceDiscountAmount > settingMaxDiscountCashAppl) {
												    	invoiceDiscountAmount = settingMaxDiscountCashAppl;
													}
												    statementDiscountAmount+=invoiceDiscountAmount;
												}
											}
										}
									}
									// The payment amount is the statement total minus all
									// discounts taken.
									ar
											.setAmount(statement
													.getPreBilledAmount()
													- statementDiscountAmount);
									// The AR transaction is created first so the credit-card
									// transaction can reference it.
									long ar_ID = pdARTransaction.create(trans,
											ar);
									ar.setID(ar_ID);
									CreditCardTransaction cct = new CreditCardTransaction();
									cct.setCreationDate(new Date(System
											.currentTimeMillis()));
									cct.setBusinessUnit(session
											.getCurrentBusinessUnit());
									cct
											.setOrigin(4);
									cct.setInvoiceHeader(statement);
									cct.setArtransaction(ar);
									cct
											.setProfileNumber(cust.getDebtor()
													.getCustomerBillingInfo()
													.getProfileNumber());
									cct
											.setMerchantID(session
													.getCurrentBusinessUnit()
													.getMerchantId());
									cct
											.setStatus(0);
									cct.setLastExportTimestamp(null);
									pdCreditCardTransaction.create(trans, cct);

								}
								// With period statements, the cut-off date is recorded against
								// custID. Due dates of invoices are updated only when a statement
								// header was created in this iteration.
								if (hasPeriodStatment) {
									pdCustomerBillingInfo.updateStatementCutOffDate(trans, custID, cutOffDate);
								}
								
								if (hasPeriodStatment && idStatement > 0) {
									pdInvoiceHeader.updateDueDateForInvoicesAfterGenerateStatement(trans, cutOffDate, cust, idStatement);
								}
								// One commit per customer covers the header, the lines, the
								// finance-charge ARs and the optional payment records.
								trans.commit();
								if (idStatement > 0) {
									String msg = formatCustomer(cust.getNumber() + " " + cust.getName());
									proxyPL.setMessage(res.getString(" proxyPL_Message65") + SPACE + msg + SPACE + res.getString(" proxyPL_Message66") + SPACE + statement.getInvoiceNumber());
									proxyPL.addProcessedObject(statement.getInvoiceNumber());
								}
							} catch (SeqNextValFailure snvfe) {
								trans.rollback();
								String msg = res.getString("msgSequence_for_statements");
								proxyPL.setErrorMessage(new StringBuilder().append(msg).append(" ").append(": ").append(snvfe.getMessage()).toString());
								ExceptionHandlerServer.handleWithLogOnly(snvfe, res.getString("msgGenerate_Statements"));
							} catch (SequenceNotFound snf) {
								trans.rollback();
								String msg = res.getString("msgSequence_for_statement");
								proxyPL.setErrorMessage(msg + " " + snf.getMessage());
								ExceptionHandlerServer.handleWithLogOnly(snf, res.getString("msgGenerate_Statements"));
							} catch (Exception e) {
								trans.rollback();
								String msg = formatCustomer(cust.getNumber() + " " + cust.getName());
								proxyPL.setErrorMessage(res
										.getString(" proxyPL_Message65")
										+ SPACE
										+ msg
										+ ": "
										+ e.getMessage());
							}
						} else {
							// A zero net total creates nothing, and the message depends on whether
							// the customer is active.
							String msg = formatCustomer(cust.getNumber() + " " + cust.getName());
							if (cust.isActive()) {
								proxyPL.setMessage(res.getString(" proxyPL_Message65")	+ SPACE	+ msg
								+ SPACE	+ res.getString(" proxyPL_Message67"));
							}else{
								proxyPL.setMessage(res
										.getString(" proxyPL_Message65") + SPACE
										+ msg + SPACE
										+ res.getString(" proxyPL_Message800"));
							}
						}
					} else {
						String msg = formatCustomer(cust.getNumber() + " " + cust.getName());
						proxyPL.setMessage(res.getString(" proxyPL_Message65") + SPACE + msg + SPACE + res.getString(" proxyPL_Message68"));
					}
				} else {
					String msg = formatCustomer(cust == null ? String.valueOf(custID) : cust.getNumber() + " " + cust.getName());
					proxyPL.setMessage(res.getString(" proxyPL_Message65")	+ SPACE	+ msg + SPACE
							+ res.getString(" proxyPL_Message69"));
				}
				proxyPL.incrementBar();
			}
		} else {
			proxyPL.setMessage(res.getString(" proxyPL_Message70"));
		}
	}

	/**
	 * Pads the text with trailing spaces to 53 characters so the messages line up. Example: a
	 * 10-character string gains 43 spaces, and longer text is returned unchanged.
	 */
	private String formatCustomer(String msg) {
		while (msg.length() < 53){
			msg += " ";
		}
		return msg;
	}
}
