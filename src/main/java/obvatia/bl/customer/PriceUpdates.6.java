package obvatia.bl.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDGeneralEmblemPrice;
import obvatia.dal.customer.IPDGeneralRepairPrice;
import obvatia.dal.customer.IPDGeneralWeightPrice;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;

/**
 * Business class which processes the update of prices of a given
 * Price List (such as PriceListPD).
 */
public class PriceUpdates extends MethodObject {
	ABSResourceBundle res;
	ProxyCallbackProgressListener proxyPL;

	int priceUpdateListType;		// GENERAL_EMBLEM_LIST, GENERAL_REPAIR_LIST, etc. (see {@link PriceUpdate}
	boolean updateFixedRepairPrice;
	boolean updatePerMinutePrice;
	boolean applyCurrency;			// true if the new prices are defined in
	// another currency than the original price list
	long currencyID;
	Date startDate;
	Date undoPriceUpdateDate;		// date field of the previous update that we undo (when price
	// update transaction to be undone is given.
	Date undoPriceUpdateDateMinusOne; // to be able to search from that date.
	boolean skipProduct; // true to skip products that already have a price starting
	// on or after the update date.

	int priceType = 0;
	String logFileName = "";
	/**
	 * Shared by all update methods and overwritten on each failure.
	 */
	String msg = null;
	Session session;

	IPricesPDHelper pdPrices;
	IPDGeneralEmblemPrice pdGeneralEmblemPrice;
	IPDGeneralRepairPrice pdGeneralRepairPrice;
	IPDGeneralWeightPrice pdGeneralWeightPrice;

	int currencyDecimals = 0;
	
	/**
	 * Updates a given {@link GeneralEmblemPrice} with the new price.
	 *
	 * @param trans (IN) database transaction to search in
	 * @param logProcessing (IN) output log file
	 * @param genericPrice (IN) the {@link GeneralEmblemPrice} to be updated
	 * @return updated=2, not-updated=1
	 * @throws Exception: see Called methods.
	 */
	private int updatePricesGeneralEmblem(Transaction trans,
			ScheduledProcessLogFile logProcessing,
			GenericPrice genericPrice)
	throws Exception {
		double oldPrice, newPrice; // new price will be 0 if greatest price and price next day are not found.
		java.sql.Date dbStartDate;
		int returnCode;

		GeneralEmblemPrice emblemPrice = (GeneralEmblemPrice) genericPrice;
		// The lookup fills emblemPrice in place. From here on its getters return the stored
		// definition, not the values the caller passed in.
		returnCode = pdPrices.getLastPriceForUpdateGPL (
				trans,
				emblemPrice.getGeneralPriceList ().getID (),
				emblemPrice.getProduct ().getID (),
				emblemPrice.getSizeDefinition ().getID (),
				0L, false, emblemPrice,
				priceType, priceUpdateListType,
				applyCurrency, currencyID, startDate);
		// A failed lookup and a stored price of exactly zero are both reported as status 3 and
		// leave the item untouched, so a zero price is never scaled.
		if (returnCode == 1 || emblemPrice.getPrice () == 0.) {
			showProduct (proxyPL, logProcessing, emblemPrice.getProduct (),
					emblemPrice.getSizeDefinition ().getID (),
					emblemPrice.getSizeDefinition ().getCode (),
					0.0, 0.0, currencyDecimals, 3);
			return 1;
		}
		newPrice = 0.0;
		oldPrice = emblemPrice.getPrice ();
		dbStartDate = emblemPrice.getStartDate ();
		// If we are in Undo mode, the a definition with a new date >= the date of the
		// previous update will be accepted.
		int compareResultDates =
			ABSUtil.compareSQLDates (dbStartDate, (undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate));
		// With skipProduct set, normal mode skips any item whose latest definition starts on or
		// after the update date. Undo mode skips only those starting strictly after the undone
		// update's date, so the definition that update wrote still gets processed. Example: with
		// update date D, a definition starting on D is skipped in normal mode, but when undoing an
		// update made on D the same definition is processed and only one starting after D is
		// skipped.
		if (skipProduct && ((compareResultDates >= 0 &&
				undoPriceUpdateDate == null) || compareResultDates > 0)) {
			showProduct (proxyPL, logProcessing, emblemPrice.getProduct (),
					emblemPrice.getSizeDefinition ().getID (),
					emblemPrice.getSizeDefinition ().getCode (),
					oldPrice, newPrice, currencyDecimals, 4);
			return 1;
		}
		compareResultDates =
			ABSUtil.compareSQLDates (dbStartDate, startDate);
		if (compareResultDates > 0) {
			// The latest definition starts after the update date, so look again with the true flag
			// for the definition in force at the update date. Its start date then decides whether
			// a same-date definition already exists.
			returnCode = pdPrices.getLastPriceForUpdateGPL (
					trans,
					emblemPrice.getGeneralPriceList ().getID (),
					emblemPrice.getProduct ().getID (),
					emblemPrice.getSizeDefinition ().getID (),
					0L, true, emblemPrice,
					priceType, priceUpdateListType,
					applyCurrency, currencyID, startDate);
			if (returnCode == 1) {
				oldPrice = emblemPrice.getPrice ();
				showProduct (proxyPL, logProcessing, emblemPrice.getProduct (),
						emblemPrice.getSizeDefinition ().getID (),
						emblemPrice.getSizeDefinition ().getCode (),
						oldPrice, newPrice, currencyDecimals, 1);
				return 1;
			}
			dbStartDate = emblemPrice.getStartDate ();
			compareResultDates =
				ABSUtil.compareSQLDates (dbStartDate, startDate);
		}
		// A definition already starts exactly on the update date, so no second one with that start
		// date is added and the item is reported with status 2.
		if (compareResultDates == 0) {
			showProduct (proxyPL, logProcessing, emblemPrice.getProduct (),
					emblemPrice.getSizeDefinition ().getID (),
					emblemPrice.getSizeDefinition ().getCode (),
					oldPrice, newPrice, currencyDecimals, 2);
			return 1;
		}
		// oldPrice of the newest reel price.
		oldPrice = emblemPrice.getPrice ();
		// Normal mode derives the new price from the price in force at the update date, using the
		// price list's currency.
		if (undoPriceUpdateDate == null) {
			newPrice = computeNewPrice (trans, logProcessing,
					emblemPrice.getGeneralPriceList ().getCurrency ().getID (),
					oldPrice);
		}
		else { // Undo mode: get old price
			// Undo mode computes nothing. The price found at undoPriceUpdateDateMinusOne, from
			// before the undone update, becomes the new price, so the new definition brings that
			// price back from the update date on.
			returnCode = pdPrices.getLastPriceForUpdateGPL (
					trans,
					emblemPrice.getGeneralPriceList ().getID (),
					emblemPrice.getProduct ().getID (),
					emblemPrice.getSizeDefinition ().getID (),
					0L, true, emblemPrice,
					priceType, priceUpdateListType,
					applyCurrency, currencyID, undoPriceUpdateDateMinusOne);
			if (returnCode == 1) {
				oldPrice = emblemPrice.getPrice ();
				showProduct (proxyPL, logProcessing, emblemPrice.getProduct (),
						emblemPrice.getSizeDefinition ().getID (),
						emblemPrice.getSizeDefinition ().getCode (),
						oldPrice, newPrice, currencyDecimals, 1);
				return 1;
			}
			getCurrencyForNewPrice (trans, logProcessing,
					emblemPrice.getGeneralPriceList ().getCurrency ().getID ());
			newPrice = emblemPrice.getPrice ();
		}
		// Make a new definition starting at the update's start date.
		try {
			// emblemPrice still carries the fields of the last lookup. Only the start date and
			// price are replaced before it is written as a new definition, so every other field is
			// copied from that row.
			emblemPrice.setStartDate (startDate);
			emblemPrice.setPrice (newPrice);
			pdGeneralEmblemPrice.createInfo (trans, emblemPrice);
		}
		catch (Exception ex2) {
			// The failure is logged and reported but not rethrown. The item is returned as not
			// updated (1), the same code as a skipped item.
			msg = res.getString ("Error_updating_price1") + " "
			+ emblemPrice.getProduct ().getCode () + " "
			+ ".";
			String msgAdd = res.getString ("See_server_error_log_");
			showMessage (proxyPL, logProcessing, msg + msgAdd, true);
			msgAdd = res.getString ("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle (ex2, session.getSysUserProfile ().getName (),
					msg + msgAdd, false, true, session, null);
			return 1;
		}
		showProduct (proxyPL, logProcessing, emblemPrice.getProduct (),
				emblemPrice.getSizeDefinition ().getID (),
				emblemPrice.getSizeDefinition ().getCode (),
				oldPrice, newPrice, currencyDecimals, 0);
		return 2;
	}


	/**
	 * Updates a given {@link GeneralRepairPrice} with the new price.
	 *
	 * @param trans (IN) database transaction to search in
	 * @param logProcessing (IN) output log file
	 * @param genericPrice (IN) the {@link GeneralRepairPrice} to be updated
	 * @return updated=2, not-updated=1
	 * @throws Exception: see Called methods.
	 */
	private int updatePricesGeneralRepair(Transaction trans,
			ScheduledProcessLogFile logProcessing,
			GenericPrice genericPrice)
	throws Exception {
		int returnCode;

		GeneralRepairPrice repairPrice = (GeneralRepairPrice) genericPrice;
		returnCode = pdPrices.getLastPriceForUpdateGPL (
				trans,
				repairPrice.getGeneralPriceList ().getID (),
				repairPrice.getRepairType ().getID (),
				0L,
				0L, false, repairPrice,
				priceType, priceUpdateListType,
				applyCurrency, currencyID, startDate);

		if (returnCode == 1) {
			showRepairType (proxyPL, logProcessing, repairPrice.getRepairType ().getID (),
					repairPrice.getRepairType ().getCode (),
					0.0, 0.0, 0.0, 0.0, currencyDecimals, 3);
			return 1;
		}
		double newPrice = 0.0; // new price will be 0 if greatest price and price next day are not found.
		double newPricePerMinute = 0.0;

		// These old values come from the first lookup and are what statuses 1, 2 and 4 report.
		// Only the flag branches below read them again.
		double oldPrice = repairPrice.getPrice ();
		double oldPricePerMinute = repairPrice.getPricePerMinute ();
		java.sql.Date dbStartDate = repairPrice.getStartDate ();
		// If we are in Undo mode, then a definition with a new date >= the date of the
		// previous update will be accepted.
		int compareResultDates =
			ABSUtil.compareSQLDates (dbStartDate, (undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate));
		// Same skip rule as for emblem prices.
		if (skipProduct && ((compareResultDates >= 0 &&
				undoPriceUpdateDate == null) || compareResultDates > 0)) {
			showRepairType (proxyPL, logProcessing, repairPrice.getRepairType ().getID (),
					repairPrice.getRepairType ().getCode (),
					oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 4);
			return 1;
		}
		compareResultDates =
			ABSUtil.compareSQLDates (dbStartDate, startDate);
		if (compareResultDates > 0) {
			returnCode = pdPrices.getLastPriceForUpdateGPL (
					trans,
					repairPrice.getGeneralPriceList ().getID (),
					repairPrice.getRepairType ().getID (),
					0L,
					0L, true, repairPrice,
					priceType, priceUpdateListType,
					applyCurrency, currencyID, startDate);

			if (returnCode == 1) {
				showRepairType (proxyPL, logProcessing, repairPrice.getRepairType ().getID (),
						repairPrice.getRepairType ().getCode (),
						oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 1);
				return 1;
			}
			dbStartDate = repairPrice.getStartDate ();
			compareResultDates =
				ABSUtil.compareSQLDates (dbStartDate, startDate);
		}
		// A definition with the same start date already exists: no new definition can be added.
		if (compareResultDates == 0) {
			showRepairType (proxyPL, logProcessing, repairPrice.getRepairType ().getID (),
					repairPrice.getRepairType ().getCode (),
					oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 2);
			return 1;
		}

		// Make a new definition starting at the update's start date.
		try {
			// Each component is recomputed only when its flag is set. With both flags set in undo
			// mode, each one does its own lookup at undoPriceUpdateDateMinusOne.
			if (updateFixedRepairPrice) {
				// oldPrice = newest reel price.
				oldPrice = repairPrice.getPrice ();
				if (undoPriceUpdateDate == null) {
					newPrice = computeNewPrice (trans, logProcessing,
							repairPrice.getGeneralPriceList ().getCurrency ().getID (),
							oldPrice);
				}
				else { // Undo mode: get old price
					returnCode = pdPrices.getLastPriceForUpdateGPL (
							trans,
							repairPrice.getGeneralPriceList ().getID (),
							repairPrice.getRepairType ().getID (),
							0L,
							0L, true, repairPrice,
							priceType, priceUpdateListType,
							applyCurrency, currencyID, undoPriceUpdateDateMinusOne);
					if (returnCode == 1) {
						showRepairType (proxyPL, logProcessing, repairPrice.getRepairType ().getID (),
								repairPrice.getRepairType ().getCode (),
								oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 1);
						return 1;
					}
					getCurrencyForNewPrice (trans, logProcessing,
							repairPrice.getGeneralPriceList ().getCurrency ().getID ());
					newPrice = repairPrice.getPrice ();
				}
			}
			if (updatePerMinutePrice) {
				// oldPrice = newest reel price.
				oldPricePerMinute = repairPrice.getPricePerMinute ();
				if (undoPriceUpdateDate == null) {
					newPricePerMinute = computeNewPrice (trans, logProcessing,
							repairPrice.getGeneralPriceList ().getCurrency ().getID (),
							oldPricePerMinute);
				}
				else { // Undo mode: get old price
					returnCode = pdPrices.getLastPriceForUpdateGPL (
							trans,
							repairPrice.getGeneralPriceList ().getID (),
							repairPrice.getRepairType ().getID (),
							0L,
							0L, true, repairPrice,
							priceType, priceUpdateListType,
							applyCurrency, currencyID, undoPriceUpdateDateMinusOne);
					if (returnCode == 1) {
						showRepairType (proxyPL, logProcessing, repairPrice.getRepairType ().getID (),
								repairPrice.getRepairType ().getCode (),
								oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 1);
						return 1;
					}
					getCurrencyForNewPrice (trans, logProcessing,
							repairPrice.getGeneralPriceList ().getCurrency ().getID ());
					newPricePerMinute = repairPrice.getPricePerMinute ();
				}
			}
			// A component whose flag is off keeps whatever value the last lookup left in
			// repairPrice, and the new definition carries that value over.
			repairPrice.setStartDate (startDate);
			if (updateFixedRepairPrice) {
				repairPrice.setPrice (newPrice);
			}
			if (updatePerMinutePrice) {
				repairPrice.setPricePerMinute (newPricePerMinute);
			}
			pdGeneralRepairPrice.createInfo (trans, repairPrice);
		}
		catch (Exception ex2) {
			msg = res.getString ("Error_updating_price2") + " "
			+ repairPrice.getRepairType ().getCode () + " "
			+ ".";
			String msgAdd = res.getString ("See_server_error_log_");
			showMessage (proxyPL, logProcessing, msg + msgAdd, true);
			msgAdd = res.getString ("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle (ex2, session.getSysUserProfile ().getName (),
					msg + msgAdd, false, true, session, null);
			return 1;
		}
		showRepairType (proxyPL, logProcessing, repairPrice.getRepairType ().getID (),
				repairPrice.getRepairType ().getCode (),
				oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 0);
		return 2;
	}



	/**
	 * Updates a given {@link GeneralWeightPrice} with the new price.
	 *
	 * @param trans (IN) database transaction to search in
	 * @param logProcessing (IN) output log file
	 * @param genericPrice (IN) the {@link GeneralWeightPrice} to be updated
	 * @return updated=2, not-updated=1
	 * @throws Exception: see Called methods.
	 */
	private int updatePricesGeneralWeighing(Transaction trans,
			ScheduledProcessLogFile logProcessing,
			GenericPrice genericPrice)
	throws Exception {
		double oldPrice, newPrice; // new price will be 0 if greatest price and price next day are not found.
		java.sql.Date dbStartDate;

		GeneralWeightPrice foundWeightPrice = (GeneralWeightPrice) (Object) genericPrice;
		GeneralPriceList priceDiscountList = new GeneralPriceList (foundWeightPrice.getGeneralPriceList ().getID ());
		WeighingCategoryPerCustomer weighCategPerCust = new WeighingCategoryPerCustomer ();
		weighCategPerCust.setWeighingCategory (foundWeightPrice.getWeighingCategory ());
		weighCategPerCust.setInvoiceMethod (priceUpdateListType == 5 ? 2 : 3);

		// The weight price is looked up only by list ID and weighing category. foundWeightPrice
		// itself is never written; the object returned here becomes the new definition.
		GeneralWeightPrice weightPrice = (GeneralWeightPrice) pdPrices.findGeneralWeightPriceDiscount (
				trans,
				priceDiscountList,
				weighCategPerCust,
				startDate, true, false);

		// A missing definition and a zero price are treated alike and reported with status 3.
		if (weightPrice == null || weightPrice.getPrice () == 0.) {
			showWeighingCategory (proxyPL, logProcessing, foundWeightPrice.getWeighingCategory ().getID (),
					foundWeightPrice.getWeighingCategory ().getCode (),
					0.0, 0.0, currencyDecimals, 3);
			return 1;
		}
		newPrice = 0.;
		oldPrice = weightPrice.getPrice ();
		dbStartDate = weightPrice.getStartDate ();
		// If we are in Undo mode, the a definition with a new date >= the date of the
		// previous update will be accepted.
		int compareResultDates =
			ABSUtil.compareSQLDates (dbStartDate, (undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate));
		// Same skip rule as for emblem and repair prices.
		if (skipProduct && ((compareResultDates >= 0 &&
				undoPriceUpdateDate == null) || compareResultDates > 0)) {
			showWeighingCategory (proxyPL, logProcessing, foundWeightPrice.getWeighingCategory ().getID (),
					foundWeightPrice.getWeighingCategory ().getCode (),
					oldPrice, newPrice, currencyDecimals, 4);
			return 1;
		}
		compareResultDates =
			ABSUtil.compareSQLDates (dbStartDate, startDate);
		if (compareResultDates > 0) {
			weightPrice = (GeneralWeightPrice) pdPrices.findGeneralWeightPriceDiscount (
					trans,
					priceDiscountList,
					weighCategPerCust,
					startDate, true, true);

			if (weightPrice == null) {
				showWeighingCategory (proxyPL, logProcessing, foundWeightPrice.getWeighingCategory ().getID (),
						foundWeightPrice.getWeighingCategory ().getCode (),
						oldPrice, newPrice, currencyDecimals, 1);
				return 1;
			}
			dbStartDate = weightPrice.getStartDate ();
			compareResultDates =
				ABSUtil.compareSQLDates (dbStartDate, startDate);
		}
		if (compareResultDates == 0) {
			showWeighingCategory (proxyPL, logProcessing, foundWeightPrice.getWeighingCategory ().getID (),
					foundWeightPrice.getWeighingCategory ().getCode (),
					oldPrice, newPrice, currencyDecimals, 2);
			return 1;
		}
		// Make a new definition starting at the update's start date.
		try {
			oldPrice = weightPrice.getPrice ();
			if (undoPriceUpdateDate == null) {
				newPrice = computeNewPrice (trans, logProcessing,
						foundWeightPrice.getGeneralPriceList ().getCurrency ().getID (),
						oldPrice);
			}
			else {
				// Undo mode replaces weightPrice with the definition from before the undone
				// update. Its price is the one restored, and that object is the one written.
				weightPrice = (GeneralWeightPrice) pdPrices.findGeneralWeightPriceDiscount (
						trans,
						priceDiscountList,
						weighCategPerCust,
						undoPriceUpdateDateMinusOne, true, true);

				if (weightPrice == null) {
					showWeighingCategory (proxyPL, logProcessing, foundWeightPrice.getWeighingCategory ().getID (),
							foundWeightPrice.getWeighingCategory ().getCode (),
							oldPrice, newPrice, currencyDecimals, 1);
					return 1;
				}
				getCurrencyForNewPrice (trans, logProcessing,
						foundWeightPrice.getGeneralPriceList ().getCurrency ().getID ());
				newPrice = weightPrice.getPrice ();
			}
			weightPrice.setStartDate (startDate);
			weightPrice.setPrice (newPrice);
			pdGeneralWeightPrice.createInfo (trans, weightPrice);
		}
		catch (Exception ex2) {
			msg = res.getString ("Error_updating_price3") + " "
			+ foundWeightPrice.getWeighingCategory ().getCode () + " "
			+ ".";
			String msgAdd = res.getString ("See_server_error_log_");
			showMessage (proxyPL, logProcessing, msg + msgAdd, true);
			msgAdd = res.getString ("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle (ex2, session.getSysUserProfile ().getName (),
					msg + msgAdd, false, true, session, null);
			return 1;
		}
		showWeighingCategory (proxyPL, logProcessing, foundWeightPrice.getWeighingCategory ().getID (),
				foundWeightPrice.getWeighingCategory ().getCode (),
				oldPrice, newPrice, currencyDecimals, 0);
		return 2;
	}
}
