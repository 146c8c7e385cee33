package obvatia.bl.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.RepairType;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDContractsPerCustomer;
import obvatia.dal.customer.IPDCustomerWashPrice;
import obvatia.dal.customer.IPDGeneralSpecialChargePrice;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

public class PriceUpdates extends MethodObject {
	ABSResourceBundle res;
	private ScheduledProcessLogFile logProcessing = null;
	
	ProxyCallbackProgressListener proxyPL;
	
	// call parameters
	long businessUnitID;
	boolean updateMoreCustomerPriceListType;
	int priceUpdateListType;
	boolean allPriceIndexCodes;
	String priceIndexCode;
	boolean allMarketSegments;
	String fromMarketSegmentCode;
	String toMarketSegmentCode;
	boolean allCustomers;
	long minCustomerNumber;
	long maxCustomerNumber;
	boolean allChains;
	String fromChainCode;
	String toChainCode;
	boolean allProductGroups;
	boolean allProducts;
	boolean allSizes;
	boolean allFinishingMethods;
	boolean allWeighingCategories;
	boolean allRepairTypes;
	boolean allSpecialCharges;
	boolean allWearerFunction;	
	String fromProductGroupCode;
	String toProductGroupCode;
	String fromProductCode;
	String toProductCode;
	String fromSizeCode;
	String toSizeCode;
	String fromFinishingMethodCode;
	String toFinishingMethodCode;
	String fromWeighingCategoryCode;
	String toWeighingCategoryCode;
	long fromChanges;
	long toChanges;
	long fromFrequency;  
	long toFrequency;   
	String fromRepairTypeCode; 
	String toRepairTypeCode;
	String fromSpecialChargeCode;
	String toSpecialChargeCode;
	String fromWearerFunctionCode;
	String toWearerFunctionCode;
	boolean applyPercentage;
	boolean applyCurrency;
	long currencyID;
	Date startDate;
	Date undoPriceUpdateDate;
	/**
	 * Lookup date for the price in force before the update being undone.
	 */
	Date undoPriceUpdateDateMinusOne;
	boolean skipProduct;
	boolean excludeAniversary;
	boolean includeInactive;
	/**
	 * When false, the caller commits the transaction and no per-price commit is made.
	 */
	boolean canCommit;
	
	int priceType = 0;

	int totalRecords = 0;
	int totalRecordsCSPLUpdated = 0;
	String logFileName = "";
	String msg = null;
    String msgProductTitle = null;
	String msgPriceTypeCode = null;
	Session session;
	IPricesPDHelper pdPrices;

	IPDGeneralSpecialChargePrice pdGeneralSpecialChargePrice;

	IPDCustomerWashPrice pdCustomerWashPrice;

	IPDContractsPerCustomer pdPDContractsPerCustomer;

	// internal Data
	int currencyDecimals = 0;
	ArrayList customerList = new ArrayList ();


	/**
	 * Status codes sent to showSpecialCharge: 0 updated, 1 no price at the needed date, 2 price
	 * already starts on startDate, 3 no price or a zero price, 4 skipped by skipProduct. Returns 2
	 * only after a price was written and 1 in every other case, including a failed write.
	 */
	private int updatePricesGeneralSpecialCharge(Transaction trans, ScheduledProcessLogFile logProcessing, GenericPrice genericPrice) throws Exception {
		GeneralSpecialChargePrice foundSpecialChargePrice = (GeneralSpecialChargePrice)genericPrice;
		GeneralPriceList priceList = new GeneralPriceList(foundSpecialChargePrice.getGeneralPriceList().getID());
		SpecialCharge specialCharge = foundSpecialChargePrice.getSpecialCharge();
		GeneralSpecialChargePrice specialChargePrice = (GeneralSpecialChargePrice)pdPrices.findGeneralSpecialChargePrice(trans, priceList, specialCharge, startDate);
		if (specialChargePrice == null || specialChargePrice.getPrice() == 0.0) {
		showSpecialCharge(proxyPL
	                            ,logProcessing
	                            ,foundSpecialChargePrice.getSpecialCharge().getID()
	                            ,foundSpecialChargePrice.getSpecialCharge().getCode()
	                            ,0.0
	                            ,0.0
	                            ,currencyDecimals
	                            ,3);
			return 1;
		}
		double newPrice = 0.0;
		double oldPrice = specialChargePrice.getPrice();
		
		Date dbStartDate = specialChargePrice.getStartDate();
		int compareResultDates = ABSUtil.compareSQLDates(dbStartDate,undoPriceUpdateDate != null? undoPriceUpdateDate : startDate);
		// The reference date is undoPriceUpdateDate in an undo run and startDate otherwise. With
		// skipProduct, a normal run skips prices starting on or after startDate, while an undo run
		// skips only prices starting after the undo date. A price starting exactly on the undo
		// date is still handled.
		if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null ) || compareResultDates > 0)) {
			showSpecialCharge(proxyPL
								,logProcessing
								,foundSpecialChargePrice.getSpecialCharge().getID()
								,foundSpecialChargePrice.getSpecialCharge().getCode()
	                            ,oldPrice
	                            ,newPrice
								,currencyDecimals
                                ,4);
			return 1;
		}
		compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
		if (compareResultDates > 0) {
			specialChargePrice = (GeneralSpecialChargePrice)pdPrices.findGeneralSpecialChargePrice(trans, priceList, specialCharge, startDate);
			if (specialChargePrice == null) {
			showSpecialCharge(proxyPL
                                ,logProcessing
                                ,foundSpecialChargePrice.getSpecialCharge().getID()
                                ,foundSpecialChargePrice.getSpecialCharge().getCode()
                                ,oldPrice
                                ,newPrice
                                ,currencyDecimals
                                ,1);
				return 1;
			}
			dbStartDate = specialChargePrice.getStartDate();
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
		}
		// A price that already starts on startDate is left as it is and reported with status 2.
		if (compareResultDates == 0) {
			showSpecialCharge(proxyPL
								,logProcessing
								,foundSpecialChargePrice.getSpecialCharge().getID()
								,foundSpecialChargePrice.getSpecialCharge().getCode()
	                            ,oldPrice
	                            ,newPrice
								,currencyDecimals
                                ,2);
			return 1;
		}

		try {
			oldPrice = specialChargePrice.getPrice();
			if (undoPriceUpdateDate == null) {
				newPrice = computeNewPrice(trans, logProcessing,foundSpecialChargePrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
			}
			else {
				// In an undo run the new price is the one valid on undoPriceUpdateDateMinusOne,
				// i.e. the price in force before the undone update, set again from startDate.
				specialChargePrice = (GeneralSpecialChargePrice)pdPrices.findGeneralSpecialChargePrice(trans, priceList, specialCharge, undoPriceUpdateDateMinusOne);
				if (specialChargePrice == null) {
                    showSpecialCharge(proxyPL
                							,logProcessing
											,foundSpecialChargePrice.getSpecialCharge().getID()
											,foundSpecialChargePrice.getSpecialCharge().getCode()
				                            ,oldPrice
				                            ,newPrice
											,currencyDecimals
                                            ,1);
                    return 1;
                }
                getCurrencyForNewPrice(trans, logProcessing,foundSpecialChargePrice.getGeneralPriceList().getCurrency().getID());
				newPrice = specialChargePrice.getPrice();
			}
			// The fetched record is reused: only its start date and price change before createInfo
			// writes it.
			specialChargePrice.setStartDate(startDate);
			specialChargePrice.setPrice(newPrice);
			pdGeneralSpecialChargePrice.createInfo(trans, specialChargePrice);
		} catch (Exception ex2) {
			msg = res.getString("Error_updating_price3") + " " + foundSpecialChargePrice.getSpecialCharge().getCode() + " " + ".";
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg+msgAdd,true);
			msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle(ex2,
					session.getSysUserProfile().getName(),
					msg + msgAdd,
					false,
					true,session,null);
			return 1;
		}
		showSpecialCharge(proxyPL
                            ,logProcessing
                            ,foundSpecialChargePrice.getSpecialCharge().getID()
                            ,foundSpecialChargePrice.getSpecialCharge().getCode()
                            ,oldPrice
                            ,newPrice
							,currencyDecimals
                            ,0);
		return 2;
	}
	private void updatePricesPLPC(Transaction trans) throws Exception {
		boolean isWearerInvPrice = AppServer.getInstance().getBooleanSettingValue(this.session.getCurrentBusinessUnit().getPlant(), "WEARERINVENTPRICE");
		// Wearer inventory prices (list type 12) are only updated when the plant setting
		// WEARERINVENTPRICE is on.
		if (priceUpdateListType == 12 && !isWearerInvPrice) {
			msg = res.getString("Price_not_updated_")
			+ " " + res.getString("WEARERINVENTPRICE1");
			showMessage(proxyPL, logProcessing, msg, false);
			return;
		}
		// priceIndexCode must be non-null unless allPriceIndexCodes is set. An empty code is
		// passed as null, the same as the all case.
		ArrayList alCustomers = pdPrices.getCustomersForPriceUpdate(trans,businessUnitID, allMarketSegments, fromMarketSegmentCode, toMarketSegmentCode,
						 allChains, fromChainCode, toChainCode, allCustomers, minCustomerNumber, maxCustomerNumber, applyCurrency, currencyID, startDate, updateMoreCustomerPriceListType, allPriceIndexCodes, (allPriceIndexCodes || priceIndexCode.equals("")) ? null : priceIndexCode, priceType);
		// With a single list type, customers are the main progress units and their items are the
		// subunits. When several list types run together, customers become the subunits.
		if (!updateMoreCustomerPriceListType)
			proxyPL.setNoOfUnitsBar(alCustomers == null ? 0 : alCustomers.size());
		else
			proxyPL.setNoOfSubunitsBar(alCustomers == null ? 0 : alCustomers.size());
		// A null customer list is treated as empty, after the bar has been sized to zero.
		if (alCustomers == null) {
			alCustomers = new ArrayList();
		}
		Iterator itCustomers = alCustomers.listIterator();
		// Stays -1 until a customer has had its items processed, so in multi-type mode the headers
		// are shown once, above the first such customer.
		long customerID = -1;
		while(itCustomers.hasNext()) {
			Customer customer = (Customer)itCustomers.next();
			if (!updateMoreCustomerPriceListType)
				proxyPL.incrementBar();
			else
				proxyPL.incrementSubUnitsBar();
			if (!updateMoreCustomerPriceListType)
				showCustomer(proxyPL, logProcessing, customer.getID(), customer.getNumber(), customer.getName());
			if (excludeAniversary && pdPDContractsPerCustomer.hasAniversaryPrice(trans, customer.getID(), startDate)) {
				msg = res.getString("Customer") + " " + customer.getNumber() + " " + customer.getName() + " " + res.getString("skipped_because_this");
				showMessage(proxyPL, logProcessing, msg,false);
				continue;
			}
			int returnCode = 1;
			// In multi-type mode a customer is only processed when a percentage is applied or an
			// update is undone, and customers with a lost date may also be passed over.
			if (updateMoreCustomerPriceListType) {
				if (!applyPercentage && undoPriceUpdateDate == null) continue;
				if (customer.getLostDate() != null
						&& ABSUtil.compareSQLDates(startDate, customer.getLostDate()) <= 0)
					continue;
			}
			
			ArrayList al = pdPrices.getProductsForPriceUpdatePLPC(
					trans,
					customer.getID(),
					priceType,
					priceUpdateListType,
					allProductGroups,
					allProducts,
					allSizes,
					allFinishingMethods,
					allWeighingCategories,
					allRepairTypes,
					allSpecialCharges,
					allWearerFunction,	
					fromProductGroupCode,
					toProductGroupCode,
					fromProductCode,
					toProductCode,
					fromSizeCode,
					toSizeCode,
					fromFinishingMethodCode,
					toFinishingMethodCode,
					fromWeighingCategoryCode,
					toWeighingCategoryCode,
					fromChanges,
					toChanges,
					fromFrequency,
					toFrequency,
					fromRepairTypeCode,
					toRepairTypeCode,
					fromSpecialChargeCode,
					toSpecialChargeCode,
					fromWearerFunctionCode,
					toWearerFunctionCode,
					startDate,
					includeInactive,
					undoPriceUpdateDate);
			if (!updateMoreCustomerPriceListType)
				proxyPL.setNoOfSubunitsBar(al.size());
			if (al.size() == 0) {
				msg = res.getString("Price_not_updated_");
				if (priceUpdateListType == 11) {
					msg = msg + " " + res.getString("Wearer_not_active_at");
				}
				else if (priceUpdateListType == 12) {
					msg = msg + " " + res.getString("Wearer_or_wearer");
				}
				else {
					if (!includeInactive)
						msg = msg + " " + res.getString("msgContract_finishes");
					else
						msg = msg + " " + res.getString("No_contract_found_for");
				}
				// Multi-type mode reports nothing for customers without matching items.
				if (!updateMoreCustomerPriceListType)
					showMessage(proxyPL, logProcessing, msg,false);
				continue;
			}
			if (updateMoreCustomerPriceListType) {
				if (customerID == -1) {
					showMessage(proxyPL, logProcessing, msgPriceTypeCode, false);
					showMessage(proxyPL, logProcessing, msgProductTitle, false);
				}
				showCustomer(proxyPL, logProcessing, customer.getID(), customer.getNumber(), customer.getName());
			}
			Iterator it = al.listIterator();
			
			while(it.hasNext()) {
				if (!updateMoreCustomerPriceListType)
					proxyPL.incrementSubUnitsBar();
				// totalRecords counts every item examined, and totalRecordsCSPLUpdated counts only
				// those written.
				totalRecords++;
				ProductListPerCustomer productListPerCustomer = null;
				// Each case must take exactly one element from it. A new list type needs its own
				// case that does so, or the loop will not advance.
				switch (priceUpdateListType) {
					
					case 1:
					case 13:
					case 15:
					case 24:
						
						productListPerCustomer = (ProductListPerCustomer)it.next();
						// The handlers read the customer from the passed object, for example for
						// its currency, so it is attached before every call.
						productListPerCustomer.setCustomer(customer);
						returnCode = updatePricesCustomerWash(trans, logProcessing, productListPerCustomer);
						break;
					case 2:
					case 3:
					case 4:
					case 14:
					case 16:
					case 17:
					case 21:
					case 22:
					case 23: {
						CustomerRentPrice rentPrice = (CustomerRentPrice)it.next();
						rentPrice.getProductListPerCustomer().setCustomer(customer);
						returnCode = updatePricesCustomerRent(trans, logProcessing, rentPrice);
						break;
					}
					case 5:
					case 6:
						returnCode = updatePricesCustomerWeight(trans, logProcessing, (WeighingCategoryPerCustomer)it.next(), customer);
						break;
					case 7:
						productListPerCustomer = (ProductListPerCustomer)it.next();
						productListPerCustomer.setCustomer(customer);
						returnCode = updatePricesCustomerSales(trans, logProcessing, productListPerCustomer);
						break;
					case 8:
						productListPerCustomer = (ProductListPerCustomer)it.next();
						productListPerCustomer.setCustomer(customer);
						returnCode = updatePricesCustomerReplacement(trans, logProcessing, productListPerCustomer);
						break;
					case 9:
						returnCode = updatePricesCustomerRepair(trans, logProcessing, (RepairType)it.next(), customer);
						break;
					case 10:
						EmblemTemplateLine emblem = (EmblemTemplateLine)it.next();
						returnCode = updatePricesCustomerEmblem(trans, logProcessing, emblem, customer);
						break;
					case 11:
						WearerEmployment we = (WearerEmployment)it.next();
						we.getWearer().setCustomer(customer);
						returnCode = updatePricesWearerEmployment(trans, logProcessing, we);
						break;
					case 12:
						WearerInventory wi = (WearerInventory)it.next();
						wi.getWearerEmployment().getWearer().setCustomer(customer);
						returnCode = updatePricesWearerInventory(trans, logProcessing, wi);
						break;
					case 18:
						productListPerCustomer = (ProductListPerCustomer)it.next();
						productListPerCustomer.setCustomer(customer);
						returnCode = updatePricesCustomerImageCare(trans, logProcessing, productListPerCustomer);
						break;
					case 20:
						returnCode = updatePricesCustomerSpecialCharge(trans, logProcessing, (SpecialCharge)it.next(), customer);
						break;
	                case 25:
	                	returnCode = updateWearerFunctionSpecialPrice(trans, logProcessing, (WearerFunction)it.next(), customer);
                        break;
					case 26:
						productListPerCustomer = (ProductListPerCustomer)it.next();
						productListPerCustomer.setCustomer(customer);
						returnCode = updatePricesCustomerEasyCare(trans, logProcessing, productListPerCustomer);
						break;
				}
				// 2 means the price was updated
				if (returnCode == 2) {
					// With canCommit, each updated price is committed at once, so a later failure
					// does not undo earlier ones. Otherwise the caller owns the commit.
					if (canCommit) {
						trans.commit();
					}
					totalRecordsCSPLUpdated++;
				}
			}
			customerID = customer.getID();
		}
		// Kept for the caller only in multi-type mode with commits. Customers skipped above are
		// included too.
		if (canCommit && updateMoreCustomerPriceListType) {
			customerList.addAll(alCustomers);
		}
	}

	/**
	 * Uses the same status codes and return values as updatePricesGeneralSpecialCharge.
	 */
	private int updatePricesCustomerWash(Transaction trans, ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc) throws Exception {
		CustomerWashPrice washPrice = null;
		// This local priceType shadows the field: list type 1 maps to 1, type 24 to 5, and types
		// 13 and 15 to 2.
		int priceType = 
			priceUpdateListType == 1 ? 1 :
					priceUpdateListType == 24 ? 5 :
						2;
					
		washPrice = (CustomerWashPrice)pdPrices.findCustomerWashPriceDiscount(trans, plpc, startDate, true, false, false, priceType);
		// A zero price is treated like a missing one: it is reported with status 3 and not
		// changed.
		if ((washPrice == null) || (washPrice.getPrice() == 0)) {
			showProduct(proxyPL
					,logProcessing
					,plpc.getProduct()
					,plpc.getSizeDefinition().getID()
					,plpc.getSizeDefinition().getCode()
					,plpc.getFinishingMethod().getID()
					,plpc.getFinishingMethod().getCode()
					,0.0
					,0.0
					,currencyDecimals
					,3);
			return 1;
		}
		double newPrice = 0.0;
		double oldPrice = washPrice.getPrice();
		
		Date dbStartDate = washPrice.getStartDate();
		int compareResultDates = ABSUtil.compareSQLDates(dbStartDate,undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate);
		if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) ||  compareResultDates > 0)) {
			showProduct(proxyPL
					,logProcessing
					,plpc.getProduct()
					,plpc.getSizeDefinition().getID()
					,plpc.getSizeDefinition().getCode()
					,plpc.getFinishingMethod().getID()
					,plpc.getFinishingMethod().getCode()
					,washPrice.getPrice()
					,newPrice
					,currencyDecimals
					,4);
			return 1;
		}
		compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
		// The price found starts after startDate, so the lookup is repeated with the second flag
		// set. If nothing is found, status 1 is reported.
		if (compareResultDates > 0) {
			washPrice = (CustomerWashPrice)pdPrices.findCustomerWashPriceDiscount(trans, plpc, startDate, true, true, false,priceUpdateListType == 1 ? 1 : 2);
			if (washPrice == null) {
				showProduct(proxyPL
						,logProcessing
						,plpc.getProduct()
						,plpc.getSizeDefinition().getID()
						,plpc.getSizeDefinition().getCode()
						,plpc.getFinishingMethod().getID()
						,plpc.getFinishingMethod().getCode()
						,oldPrice
						,newPrice
						,currencyDecimals
						,1);
				return 1;
			}
			dbStartDate = washPrice.getStartDate();
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
		}
		if (compareResultDates == 0) {
			showProduct(proxyPL
						,logProcessing
						,plpc.getProduct()
						,plpc.getSizeDefinition().getID()
						,plpc.getSizeDefinition().getCode()
						,plpc.getFinishingMethod().getID()
						,plpc.getFinishingMethod().getCode()
						,oldPrice
						,newPrice
						,currencyDecimals
						,2);
			return 1;
		}

		oldPrice = washPrice.getPrice();
		if (undoPriceUpdateDate == null) {
			newPrice = computeNewPrice(trans, logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
		}
		else {
			// In an undo run the price valid before the undone update becomes the new price.
			washPrice = (CustomerWashPrice)pdPrices.findCustomerWashPriceDiscount(trans, plpc, this.undoPriceUpdateDateMinusOne, true, true, false,priceUpdateListType == 1 ? 1 : 2);
			if (washPrice == null) {
	                showProduct(proxyPL
	                            ,logProcessing
	                            ,plpc.getProduct()
	                            ,plpc.getSizeDefinition().getID()
	                            ,plpc.getSizeDefinition().getCode()
	                            ,plpc.getFinishingMethod().getID()
	                            ,plpc.getFinishingMethod().getCode()
	                            ,oldPrice
	                            ,newPrice
	    						,currencyDecimals
	                            ,1);
                    return 1;
                }
				getCurrencyForNewPrice(trans, logProcessing, plpc.getCustomer().getCurrency().getID());
				newPrice = washPrice.getPrice();
		}
		
		// Only the write is guarded here, so an exception from computeNewPrice reaches the caller.
		try {
			washPrice.setStartDate(startDate);
			washPrice.setPrice(newPrice);
			pdCustomerWashPrice.createInfo(trans, washPrice);
		} catch (Exception ex2) {
			msg = res.getString("Error_updating_price") + " " + plpc.getProduct().getCode() + " " + ".";
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg+msgAdd,true);
			msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle(ex2,
					session.getSysUserProfile().getName(),
					msg + msgAdd,
					false,
					true,
					session,
					null);
			return 1;
		}
		showProduct(proxyPL
                    ,logProcessing
                    ,plpc.getProduct()
                    ,plpc.getSizeDefinition().getID()
                    ,plpc.getSizeDefinition().getCode()
                    ,plpc.getFinishingMethod().getID()
                    ,plpc.getFinishingMethod().getCode()
                    ,oldPrice
                    ,newPrice
                    ,currencyDecimals
                    ,0);
		return 2;
	}

	}
