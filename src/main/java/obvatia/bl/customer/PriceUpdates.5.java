package obvatia.bl.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDGeneralInsurancePrice;
import obvatia.dal.customer.IPDGeneralReplacementPrice;
import obvatia.dal.customer.IPDGeneralSalesPrice;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;

// bl.customer.PriceUpdates
public class PriceUpdates extends MethodObject {

	ABSResourceBundle res;
	ProxyCallbackProgressListener proxyPL;

	int priceUpdateListType;
	boolean applyCurrency;
	long currencyID;
	Date startDate;
	/**
	 * When set, this switches every update method into undo mode, and the skip test compares
	 * against it instead of startDate.
	 */
	Date undoPriceUpdateDate;
	/**
	 * Used only in undo mode, as the cutoff date for looking up the price to restore.
	 */
	Date undoPriceUpdateDateMinusOne;
	/**
	 * When false, the skip test is never applied, and a newer latest price leads to the lookup on
	 * or before startDate instead.
	 */
	boolean skipProduct;
	int priceType = 0;

	// For logging purposes.
	String logFileName = "";
	String msg = null;

	Session session;
	IPricesPDHelper pdPrices;
	IPDGeneralSalesPrice pdGeneralSalesPrice;
	IPDGeneralInsurancePrice pdGeneralInsurancePrice;
	IPDGeneralReplacementPrice pdGeneralReplacementPrice;

	int currencyDecimals = 0;

	/**
	 * Returns 2 only when a new price row was inserted, and 1 in every other case: no non-zero
	 * price (status 3), skipped (4), no earlier price (1), price already on startDate (2), or a
	 * failed insert. Exceptions from the lookups and from the price computation propagate to the
	 * caller.
	 */
	private int updatePricesGeneralSales(Transaction trans, ScheduledProcessLogFile logProcessing,
			GenericPrice genericPrice)
	throws Exception {
		// Throws ClassCastException if the caller passes a price of another subtype.
		GeneralSalesPrice salesPrice = (GeneralSalesPrice)genericPrice;

		// Obtain the last price for the given parameters...
		int returnCode = pdPrices.getLastPriceForUpdateGPL(trans, salesPrice.getGeneralPriceList().getID(),
				salesPrice.getProduct().getID(), salesPrice.getSizeDefinition().getID(),
				0,	// No Finishing method.
				false, salesPrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate);
		// If this price list had a non-zero price...
		if (returnCode != 1 && salesPrice.getPrice() != 0) {
			// This stays 0.0 on every early return, so the skipped and not-found log lines show a
			// new price of 0.
			double newPrice = 0.0;
			double oldPrice = salesPrice.getPrice();

			// We now check whether the date of the last price is the same as the one we are trying to
			// insert.
			Date dbStartDate = salesPrice.getStartDate();
			// In undo mode the skip test compares with the undo date rather than startDate, and
			// only a strictly newer latest price causes a skip. A latest price dated exactly on
			// the undo date does not skip, so the undo can go on. Without undo, a latest price on
			// or after startDate causes a skip.
			int compareResultDates = ABSUtil.compareSQLDates(dbStartDate, undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate);
			// If we are allowed to skip products given that the current date is not newer than the
			// date of the latest price for the product...
			if(skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || compareResultDates > 0)) {
				showProduct(proxyPL, logProcessing, salesPrice.getProduct(), salesPrice.getSizeDefinition().getID(),
						salesPrice.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals,
						4);
				return 1;
			} else {
				// From here the comparison is always against startDate, even in undo mode, because
				// the new row is written with startDate. For example, if the latest price starts
				// the day after startDate, the result is above 0 and the price on or before
				// startDate is fetched. If that price starts on startDate, the product is left
				// alone. If it starts earlier, the new row is written.
				compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
				// If the latest price for the product was inserted in a newer date than the date for
				// the price we are trying to insert...
				if(compareResultDates > 0) {
					// Obtain the price with the given starting date <= the date we are trying to insert.
					returnCode = pdPrices.getLastPriceForUpdateGPL(trans, salesPrice.getGeneralPriceList().getID(),
							salesPrice.getProduct().getID(), salesPrice.getSizeDefinition().getID(),
							0,	// No Finishing method.
							true, salesPrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate);
					// If such price did not exist for that date...
					if (returnCode == 1) {
						oldPrice = salesPrice.getPrice();
						showProduct(proxyPL, logProcessing, salesPrice.getProduct(), salesPrice.getSizeDefinition().getID(),
								salesPrice.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals,
								1);
						return 1;
					}
					// The date is read again after the lookup because the code takes the found
					// price from salesPrice.
					dbStartDate = salesPrice.getStartDate();
					compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
				}
				// A price already starting on startDate means a row for that date exists. Writing
				// would create a second row for the same date, so the product is reported with
				// status 2 and left unchanged.
				if(compareResultDates == 0) {
					showProduct(proxyPL, logProcessing, salesPrice.getProduct(), salesPrice.getSizeDefinition().getID(),
							salesPrice.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals,
							2);
					return 1;
				}
			}
			// The latest price for the product was updated in an older date than the given date,
			// so we can safely write the new price.
			oldPrice = salesPrice.getPrice();
			// Undo mode computes no new price. It reinserts, dated startDate, the price found on
			// or before undoPriceUpdateDateMinusOne, so the value in force before the undone date
			// applies again.
			if (undoPriceUpdateDate == null)
				newPrice = computeNewPrice(trans, logProcessing,
						salesPrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
			else {
				// Obtain the last price before the date being undone...
				returnCode = pdPrices.getLastPriceForUpdateGPL(trans, salesPrice.getGeneralPriceList().getID(),
						salesPrice.getProduct().getID(), salesPrice.getSizeDefinition().getID(),
						0,	// No Finishing method.
						true, salesPrice, priceType, priceUpdateListType, applyCurrency, currencyID,
						undoPriceUpdateDateMinusOne);
				// If no such price existed...
				if (returnCode == 1) {
					oldPrice = salesPrice.getPrice();
					showProduct(proxyPL, logProcessing, salesPrice.getProduct(), salesPrice.getSizeDefinition().getID(),
							salesPrice.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals,
							1);
					return 1;
				}
				long currCurrencyID = salesPrice.getGeneralPriceList().getCurrency().getID();
				getCurrencyForNewPrice(trans, logProcessing, currCurrencyID);
				newPrice = salesPrice.getPrice();					
			}
			// The loaded price object is reused as the new row. Its start date and price are
			// overwritten and then inserted with createInfo, so later reads of salesPrice see the
			// new values.
			try {
				salesPrice.setStartDate(startDate);
				salesPrice.setPrice(newPrice);
				pdGeneralSalesPrice.createInfo(trans, salesPrice);
			}
			catch (Exception ex2) {
				// An insert failure is logged and reported but not rethrown. The product counts as
				// not updated (1), and nothing here rolls back the transaction.
				msg = res.getString("Error_updating_price") + " " + salesPrice.getProduct().getCode() + " " + ".";
				String msgAdd = res.getString("See_server_error_log_");
				showMessage(proxyPL, logProcessing, msg + msgAdd, true);
				msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
				ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true, session, null);
				return 1;
			}
			showProduct(proxyPL, logProcessing, salesPrice.getProduct(), salesPrice.getSizeDefinition().getID(),
					salesPrice.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 0);
			return 2;
		}
		// Reached when no price was found (lookup returned 1) or the found price is zero. Both old
		// and new prices are logged as 0.
		showProduct(proxyPL, logProcessing, salesPrice.getProduct(), salesPrice.getSizeDefinition().getID(),
				salesPrice.getSizeDefinition().getCode(), 0.0, 0.0, currencyDecimals, 3);
		return 1;
	}

	/**
	 * Same flow and return values as updatePricesGeneralSales, but the work is done per finishing
	 * method.
	 */
	private int updatePricesGeneralInsurance(Transaction trans, ScheduledProcessLogFile logProcessing,
			GenericPrice genericPrice)
	throws Exception {
		// Insurance prices are looked up and reported per finishing method, so its ID and code are
		// passed where the sales and replacement versions pass 0 and leave them out.
		GeneralInsurancePrice insurancePrice = (GeneralInsurancePrice)genericPrice;

		// Obtain the last price for the given parameters...
		int returnCode = pdPrices.getLastPriceForUpdateGPL(trans, insurancePrice.getGeneralPriceList().getID(),
				insurancePrice.getProduct().getID(), insurancePrice.getSizeDefinition().getID(),
				insurancePrice.getFinishingMethod().getID(),
				false, insurancePrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate);
		// If this price list had a non-zero price...
		if (returnCode != 1 && insurancePrice.getPrice() != 0) {
			double newPrice = 0.0;
			double oldPrice = insurancePrice.getPrice();

			// We now check whether the date of the last price is the same as the one we are trying to
			// insert.
			Date dbStartDate = insurancePrice.getStartDate();
			// Same skip rule as the sales version: against the undo date when one is set, with
			// equality only skipping outside undo mode.
			int compareResultDates = ABSUtil.compareSQLDates(dbStartDate, undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate);
			// If we are allowed to skip products given that the current date is not newer than the
			// date of the latest price for the product...
			if(skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || compareResultDates > 0)) {
				showProduct(proxyPL, logProcessing, insurancePrice.getProduct(), insurancePrice.getSizeDefinition().getID(),
						insurancePrice.getSizeDefinition().getCode(), insurancePrice.getFinishingMethod().getID(),
						insurancePrice.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals,
						4);
				return 1;
			} else {
				compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
				// If the latest price for the product was inserted in a newer date than the date for
				// the price we are trying to insert...
				if(compareResultDates > 0) {
					// Obtain the price with the given starting date <= the date we are trying to insert.
					returnCode = pdPrices.getLastPriceForUpdateGPL(trans, insurancePrice.getGeneralPriceList().getID(),
							insurancePrice.getProduct().getID(), insurancePrice.getSizeDefinition().getID(),
							insurancePrice.getFinishingMethod().getID(),
							true, insurancePrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate);
					// If such price did not exist for that date...
					if (returnCode == 1) {
						oldPrice = insurancePrice.getPrice();
						showProduct(proxyPL, logProcessing, insurancePrice.getProduct(), insurancePrice.getSizeDefinition().getID(),
								insurancePrice.getSizeDefinition().getCode(), insurancePrice.getFinishingMethod().getID(),
								insurancePrice.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals,
								1);
						return 1;
					}
					dbStartDate = insurancePrice.getStartDate();
					compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
				}
				// An existing row on startDate for this finishing method is left unchanged, so no
				// duplicate is written.
				if(compareResultDates == 0) {
					showProduct(proxyPL, logProcessing, insurancePrice.getProduct(), insurancePrice.getSizeDefinition().getID(),
							insurancePrice.getSizeDefinition().getCode(), insurancePrice.getFinishingMethod().getID(),
							insurancePrice.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals,
							2);
					return 1;
				}
			}
			// The latest price for the product was updated in an older date than the given date,
			// so we can safely write the new price.
			oldPrice = insurancePrice.getPrice();
			// In undo mode the restored value is the price for the same finishing method found on
			// or before undoPriceUpdateDateMinusOne.
			if (undoPriceUpdateDate == null)
				newPrice = computeNewPrice(trans, logProcessing,
						insurancePrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
			else {
				// Obtain the last price before the date being undone...
				returnCode = pdPrices.getLastPriceForUpdateGPL(trans, insurancePrice.getGeneralPriceList().getID(),
						insurancePrice.getProduct().getID(), insurancePrice.getSizeDefinition().getID(),
						insurancePrice.getFinishingMethod().getID(),
						true, insurancePrice, priceType, priceUpdateListType, applyCurrency, currencyID,
						undoPriceUpdateDateMinusOne);
				// If no such price existed...
				if (returnCode == 1) {
					oldPrice = insurancePrice.getPrice();
					showProduct(proxyPL, logProcessing, insurancePrice.getProduct(),
							insurancePrice.getSizeDefinition().getID(), insurancePrice.getSizeDefinition().getCode(),
							insurancePrice.getFinishingMethod().getID(), insurancePrice.getFinishingMethod().getCode(),
							oldPrice, newPrice, currencyDecimals,
							1);
					return 1;
				}
				long currCurrencyID = insurancePrice.getGeneralPriceList().getCurrency().getID();
				getCurrencyForNewPrice(trans, logProcessing, currCurrencyID);
				newPrice = insurancePrice.getPrice();					
			}
			try {
				insurancePrice.setStartDate(startDate);
				insurancePrice.setPrice(newPrice);
				pdGeneralInsurancePrice.createInfo(trans, insurancePrice);
			}
			catch (Exception ex2) {
				msg = res.getString("Error_updating_price") + " " + insurancePrice.getProduct().getCode() + " " + ".";
				String msgAdd = res.getString("See_server_error_log_");
				showMessage(proxyPL, logProcessing, msg + msgAdd, true);
				msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
				ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true, session, null);
				return 1;
			}
			showProduct(proxyPL, logProcessing, insurancePrice.getProduct(), insurancePrice.getSizeDefinition().getID(),
					insurancePrice.getSizeDefinition().getCode(), insurancePrice.getFinishingMethod().getID(),
					insurancePrice.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals, 0);
			return 2;
		}
		showProduct(proxyPL, logProcessing, insurancePrice.getProduct(), insurancePrice.getSizeDefinition().getID(),
				insurancePrice.getSizeDefinition().getCode(), insurancePrice.getFinishingMethod().getID(),
				insurancePrice.getFinishingMethod().getCode(), 0.0, 0.0, currencyDecimals,
				3);
		return 1;
	}

	/**
	 * Same flow and return values as updatePricesGeneralSales. Only the price class and the
	 * createInfo target differ.
	 */
	private int updatePricesGeneralReplacement(Transaction trans, ScheduledProcessLogFile logProcessing,
			GenericPrice genericPrice)
	throws Exception {
		GeneralReplacementPrice replacePrice = (GeneralReplacementPrice)genericPrice;

		// Obtain the last price for the given parameters...
		int returnCode = pdPrices.getLastPriceForUpdateGPL(trans, replacePrice.getGeneralPriceList().getID(),
				replacePrice.getProduct().getID(), replacePrice.getSizeDefinition().getID(),
				0,	// No Finishing method.
				false, replacePrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate);
		// If this price list had a non-zero price...
		if (returnCode != 1 && replacePrice.getPrice() != 0) {
			double newPrice = 0.0;
			double oldPrice = replacePrice.getPrice();

			// We now check whether the date of the last price is the same as the one we are trying to
			// insert.
			Date dbStartDate = replacePrice.getStartDate();
			int compareResultDates = ABSUtil.compareSQLDates(dbStartDate, undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate);
			// If we are allowed to skip products given that the current date is not newer than the
			// date of the latest price for the product...
			if(skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || compareResultDates > 0)) {
				showProduct(proxyPL, logProcessing, replacePrice.getProduct(), replacePrice.getSizeDefinition().getID(),
						replacePrice.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals,
						4);
				return 1;
			} else {
				compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
				// If the latest price for the product was inserted in a newer date than the date for
				// the price we are trying to insert...
				if(compareResultDates > 0) {
					// Obtain the price with the given starting date <= the date we are trying to insert.
					returnCode = pdPrices.getLastPriceForUpdateGPL(trans, replacePrice.getGeneralPriceList().getID(),
							replacePrice.getProduct().getID(), replacePrice.getSizeDefinition().getID(),
							0,	// No Finishing method.
							true, replacePrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate);
					// If such price did not exist for that date...
					if (returnCode == 1) {
						oldPrice = replacePrice.getPrice();
						showProduct(proxyPL, logProcessing, replacePrice.getProduct(), replacePrice.getSizeDefinition().getID(),
								replacePrice.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals,
								1);
						return 1;
					}
					dbStartDate = replacePrice.getStartDate();
					compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
				}
				if(compareResultDates == 0) {
					showProduct(proxyPL, logProcessing, replacePrice.getProduct(), replacePrice.getSizeDefinition().getID(),
							replacePrice.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals,
							2);
					return 1;
				}
			}
			// The latest price for the product was updated in an older date than the given date,
			// so we can safely write the new price.
			oldPrice = replacePrice.getPrice();
			if (undoPriceUpdateDate == null)
				newPrice = computeNewPrice(trans, logProcessing,
						replacePrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
			else {
				// Obtain the last price before the date being undone...
				returnCode = pdPrices.getLastPriceForUpdateGPL(trans, replacePrice.getGeneralPriceList().getID(),
						replacePrice.getProduct().getID(), replacePrice.getSizeDefinition().getID(),
						0,	// No Finishing method.
						true, replacePrice, priceType, priceUpdateListType, applyCurrency, currencyID,
						undoPriceUpdateDateMinusOne);
				// If no such price existed...
				if (returnCode == 1) {
					oldPrice = replacePrice.getPrice();
					showProduct(proxyPL, logProcessing, replacePrice.getProduct(),
							replacePrice.getSizeDefinition().getID(), replacePrice.getSizeDefinition().getCode(),
							oldPrice, newPrice, currencyDecimals, 1);
					return 1;
				}
				long currCurrencyID = replacePrice.getGeneralPriceList().getCurrency().getID();
				getCurrencyForNewPrice(trans, logProcessing, currCurrencyID);
				newPrice = replacePrice.getPrice();					
			}
			try {
				replacePrice.setStartDate(startDate);
				replacePrice.setPrice(newPrice);
				pdGeneralReplacementPrice.createInfo(trans, replacePrice);
			}
			catch (Exception ex2) {
				msg = res.getString("Error_updating_price") + " " + replacePrice.getProduct().getCode() + " " + ".";
				String msgAdd = res.getString("See_server_error_log_");
				showMessage(proxyPL, logProcessing, msg + msgAdd, true);
				msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
				ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true, session, null);
				return 1;
			}
			showProduct(proxyPL, logProcessing, replacePrice.getProduct(), replacePrice.getSizeDefinition().getID(),
					replacePrice.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 0);
			return 2;
		}
		showProduct(proxyPL, logProcessing, replacePrice.getProduct(), replacePrice.getSizeDefinition().getID(),
				replacePrice.getSizeDefinition().getCode(), 0.0, 0.0, currencyDecimals, 3);
		return 1;
	}

}
