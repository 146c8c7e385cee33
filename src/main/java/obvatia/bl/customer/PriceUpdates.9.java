package obvatia.bl.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.EmblemTemplateLinePrice;
import obvatia.bl.garment.WearerEmpPrice;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.scan.RepairType;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomerRepairPrice;
import obvatia.dal.customer.IPDCustomerWeightPrice;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.garment.IPDEmblemTemplateLinePrice;
import obvatia.dal.garment.IPDWearerEmpPrice;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;

/**
 * Runs a price update, or the undo of one, for repair, emblem, weight and wearer employment
 * prices. The run uses startDate as the date of every new row. Each item logs one status line: 0
 * created, 1 base price not found, 2 already starts on startDate, 3 missing or zero, 4 skipped.
 */
public class PriceUpdates extends MethodObject {
	ABSResourceBundle res;
	ProxyCallbackProgressListener proxyPL;
	boolean updateFixedRepairPrice;
	boolean updatePerMinutePrice;
	Date startDate;
	/**
	 * When set, the run copies earlier prices back instead of computing new ones.
	 */
	Date undoPriceUpdateDate;
	Date undoPriceUpdateDateMinusOne;
	boolean skipProduct;
	String logFileName = "";
	String msg = null;
	Session session;

	IPricesPDHelper pdPrices;
	IPDCustomerRepairPrice pdCustomerRepairPrice;
	IPDEmblemTemplateLinePrice pdEmblemTemplateLinePrice;
	IPDCustomerWeightPrice pdCustomerWeightPrice;
	IPDWearerEmpPrice pdWearerEmpPrice;
	
	/**
	 * Decimals passed to every status line. The value stays 0 unless it is changed elsewhere.
	 */
	int currencyDecimals = 0;
	
	/**
	 * Writes one new customer repair price dated startDate, either computed from the current price
	 * or copied back in undo mode. Returns 2 only when a row was created. Every skip, lookup miss
	 * and caught error returns 1, so callers can tell created rows from the rest.
	 */
	private int updatePricesCustomerRepair(Transaction trans, ScheduledProcessLogFile logProcessing, RepairType repairType, Customer customer) throws Exception {
		CustomerRepairPrice repairPrice = null;
		
		repairPrice = (CustomerRepairPrice) (Object) pdPrices.findCustomerRepairPrice(trans, repairType, customer, startDate, false);
		// A missing or zero price is never updated and is logged with status 3. Zero counts as no
		// price here.
		if (repairPrice==null || repairPrice.getPrice()==0)
		{
			showRepairType(proxyPL, logProcessing, repairType.getID(), repairType.getCode(), 0, 0, 0, 0, currencyDecimals, 3);
			return 1;
		}
		
		double newPrice = 0;
		double newPricePerMinute = 0;
		// Captured before any repeat lookup, so the status 1 and 2 lines show the price first
		// found.
		double oldPrice = repairPrice.getPrice();
		double oldPricePerMinute = repairPrice.getPricePerMinute();
		
		int compareResultDates; //=-1 --This date is before the date argument; =0 --They're equal; =1 --This date is after the date argument.
		Date dbStartDate = repairPrice.getStartDate();
		compareResultDates = ABSUtil.compareSQLDates(dbStartDate, (undoPriceUpdateDate!=null ? undoPriceUpdateDate : startDate));
		// A matching price is skipped when skipProduct is set. Without an undo date, a price
		// starting on or after startDate is skipped. With an undo date, only a price starting
		// strictly after that date is skipped, so the row that starts exactly on the undo date is
		// still handled. For example, a price starting on the undo date itself goes on; one
		// starting a day later is logged with status 4.
		if(skipProduct && ((compareResultDates>=0 && undoPriceUpdateDate==null) || (compareResultDates>0)))
		{
			showRepairType(proxyPL, logProcessing, repairType.getID(), repairType.getCode(), oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 4);
			return 1;
		}
		// Re-compared against startDate even in undo mode, because every following step and the
		// new row are relative to startDate.
		compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
		
		// The first lookup returned a price starting after startDate. The repeat lookup, with the
		// last flag true, must give a row to base the new price on, otherwise status 1 is logged.
		if (compareResultDates>0) {	// dbstartDate is after startDate and shouldn't be!!
			repairPrice = (CustomerRepairPrice) (Object) pdPrices.findCustomerRepairPrice(trans, repairType, customer, startDate, true);
			if (repairPrice==null)
			{
				showRepairType(proxyPL, logProcessing, repairType.getID(), repairType.getCode(), oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 1);
				return 1;
			}
			dbStartDate = repairPrice.getStartDate();				
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);				
		}
		
		// A price already starting on startDate is left as is and logged with status 2, so a rerun
		// creates no duplicate row for the same day.
		if (compareResultDates==0) { //=0 --They're equal
			showRepairType(proxyPL, logProcessing, repairType.getID(), repairType.getCode(), oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 2);
			return 1;
		}

		//determine the new price		
		try 
		{
			if (updateFixedRepairPrice)
			{
				// Re-read because repairPrice may have been replaced by the lookup above.
				oldPrice = repairPrice.getPrice();
				if (undoPriceUpdateDate==null)
					newPrice = this.computeNewPrice(trans, logProcessing, customer.getCurrency().getID(), oldPrice);
				else {//undoPriceUpdateDate!=null
					// Undo mode does not compute anything. It copies the price valid at
					// undoPriceUpdateDateMinusOne into a new row dated startDate. repairPrice is
					// replaced here, so the per-minute block below reads from this record.
					repairPrice = (CustomerRepairPrice) (Object) pdPrices.findCustomerRepairPrice(trans, repairType, customer, undoPriceUpdateDateMinusOne, true);
					if (repairPrice==null)
					{
						showRepairType(proxyPL, logProcessing, repairType.getID(), repairType.getCode(), oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 1);
						return 1;
					}
					// The result of this call is not used. The price itself comes from the copied
					// row.
					getCurrencyForNewPrice(trans, logProcessing, customer.getCurrency().getID());
					newPrice = repairPrice.getPrice();
				}
			}
			if (updatePerMinutePrice)
			{
				oldPricePerMinute = repairPrice.getPricePerMinute();
				if (undoPriceUpdateDate==null)
					newPricePerMinute = this.computeNewPrice(trans, logProcessing, customer.getCurrency().getID(), oldPricePerMinute);
				else {//undoPriceUpdateDate!=null
					repairPrice = (CustomerRepairPrice) (Object) pdPrices.findCustomerRepairPrice(trans, repairType, customer, undoPriceUpdateDateMinusOne, true);
					if (repairPrice==null)
					{
						showRepairType(proxyPL, logProcessing, repairType.getID(), repairType.getCode(), oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 1);
						return 1;
					}
					getCurrencyForNewPrice(trans, logProcessing, customer.getCurrency().getID());
					newPricePerMinute = repairPrice.getPricePerMinute();
				}
			}
			// The start date is set even when neither flag is on. The row is then created with its
			// prices unchanged.
			repairPrice.setStartDate(startDate);
			if (updateFixedRepairPrice)
				repairPrice.setPrice(newPrice);
			if (updatePerMinutePrice)
				repairPrice.setPricePerMinute(newPricePerMinute);
			// A new row is inserted instead of editing the old one, so earlier prices stay valid
			// up to startDate.
			pdCustomerRepairPrice.createInfo(trans, repairPrice); //create new price		
		} catch (Exception ex2) {
			msg = res.getString("Error_updating_price4")+ " " + repairType.getCode()+" "+ ".";
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg+msgAdd, true);
			msgAdd = res.getString("See_log_file")+ " "  + logFileName + ".";
			ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg+msgAdd, false, true, session,null);
			return 1; //error
		}
		//show
		showRepairType(proxyPL, logProcessing, repairType.getID(), repairType.getCode(), oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 0);
		return 2; //+1 ok processed
	}
	
	/**
	 * Emblem counterpart of the repair update, with a single price. The same return values apply:
	 * 2 created, 1 otherwise.
	 */
	private int updatePricesCustomerEmblem(Transaction trans, ScheduledProcessLogFile logProcessing, EmblemTemplateLine emblem, Customer customer) throws Exception {
		EmblemTemplateLinePrice emblemPrice = null;
		int compareResultDates;
		
		emblemPrice = (EmblemTemplateLinePrice) pdPrices.findCustomerEmblemPrice(trans, emblem, startDate, false);		
		if (emblemPrice==null || emblemPrice.getPrice()==0)
		{
			showProduct(proxyPL, logProcessing, emblem.getProduct(), emblem.getSizeDefinition().getID(), emblem.getSizeDefinition().getCode(), 0, 0, currencyDecimals, 3);
			return 1;
		}
		
		// Set before the skip and status checks, so the found price is tied to this template line.
		emblemPrice.setEmblemTemplateLine(emblem);
		double newPrice = 0;
		double oldPrice = emblemPrice.getPrice();
		
		Date dbStartDate = emblemPrice.getStartDate();			
		compareResultDates = ABSUtil.compareSQLDates(dbStartDate, (undoPriceUpdateDate!=null ? undoPriceUpdateDate : startDate));
		if (skipProduct && ((compareResultDates>=0 && undoPriceUpdateDate==null) || (compareResultDates>0)))
		{
			showProduct(proxyPL, logProcessing, emblem.getProduct(), emblem.getSizeDefinition().getID(), emblem.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 4);
			return 1;
		}
		compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
				
		if (compareResultDates>0) {
			emblemPrice = (EmblemTemplateLinePrice) pdPrices.findCustomerEmblemPrice(trans, emblem, startDate, true);
			if (emblemPrice==null)
			{
				showProduct(proxyPL, logProcessing, emblem.getProduct(), emblem.getSizeDefinition().getID(), emblem.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1);
				return 1;
			}
			dbStartDate = emblemPrice.getStartDate();
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);																	
		}
		
		if (compareResultDates==0) {
			showProduct(proxyPL, logProcessing, emblem.getProduct(), emblem.getSizeDefinition().getID(), emblem.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 2);
			return 1;
		}
		
		//determine the new price	
		try 
		{
			oldPrice = emblemPrice.getPrice();
			if (undoPriceUpdateDate==null)
				newPrice = this.computeNewPrice(trans, logProcessing, customer.getCurrency().getID(), oldPrice);
			else {//undoPriceUpdateDate!=null
				emblemPrice = (EmblemTemplateLinePrice) pdPrices.findCustomerEmblemPrice(trans, emblem, undoPriceUpdateDateMinusOne, true);
				if (emblemPrice==null)
				{
					showProduct(proxyPL, logProcessing, emblem.getProduct(), emblem.getSizeDefinition().getID(), emblem.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1);
					return 1;
				}
				getCurrencyForNewPrice(trans, logProcessing, customer.getCurrency().getID());
				newPrice = emblemPrice.getPrice();
			}
			// Set again because the undo lookup may have replaced emblemPrice with another record.
			emblemPrice.setEmblemTemplateLine(emblem);
			emblemPrice.setStartDate(startDate);
			emblemPrice.setPrice(newPrice);
			pdEmblemTemplateLinePrice.createInfo(trans, emblemPrice); //create new price
		
		} catch (Exception ex2) {
			msg = res.getString("Error_updating_price1")+ " " + emblem.getProduct().getCode()+" "+ ".";
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg+msgAdd, true);
			msgAdd = res.getString("See_log_file")+ " "  + logFileName + ".";
			ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg+msgAdd, false, true, session,null);
			return 1; //error
		}
		
		//show
		showProduct(proxyPL, logProcessing, emblem.getProduct(), emblem.getSizeDefinition().getID(), emblem.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 0);
		return 2; //+1 ok processed
	}	
	
	/**
	 * Weight price counterpart. The lookup passes true in the fourth argument for every call. Only
	 * the last flag differs between the first lookup and the repeat lookups.
	 */
	private int updatePricesCustomerWeight (Transaction trans, ScheduledProcessLogFile logProcessing, WeighingCategoryPerCustomer weighingCategoryPerCustomer, Customer customer) throws Exception {
		CustomerWeightPrice weightPrice = null;
		int compareResultDates;
		
		weightPrice = (CustomerWeightPrice) pdPrices.findCustomerWeightPriceDiscount(trans, weighingCategoryPerCustomer, startDate, true, false);
		if (weightPrice==null || weightPrice.getPrice()==0)
		{
			showWeighingCategory(proxyPL, logProcessing, weighingCategoryPerCustomer.getWeighingCategory().getID(), weighingCategoryPerCustomer.getWeighingCategory().getCode(), 0, 0, currencyDecimals, 3);
			return 1;
		}
		
		double newPrice = 0;
		double oldPrice = weightPrice.getPrice();
		
		Date dbStartDate = weightPrice.getStartDate();			
		compareResultDates = ABSUtil.compareSQLDates(dbStartDate, (undoPriceUpdateDate!=null ? undoPriceUpdateDate : startDate));
		if (skipProduct && ((compareResultDates>=0 && undoPriceUpdateDate==null) || (compareResultDates>0)))
		{
			showWeighingCategory(proxyPL, logProcessing, weighingCategoryPerCustomer.getWeighingCategory().getID(), weighingCategoryPerCustomer.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 4);
			return 1;
		}
		compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
				
		if (compareResultDates>0) {
			weightPrice = (CustomerWeightPrice) pdPrices.findCustomerWeightPriceDiscount(trans, weighingCategoryPerCustomer, startDate, true, true);
			if (weightPrice==null)
			{
				showWeighingCategory(proxyPL, logProcessing, weighingCategoryPerCustomer.getWeighingCategory().getID(), weighingCategoryPerCustomer.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 1);
				return 1;
			}
			dbStartDate = weightPrice.getStartDate();
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);																	
		}
		
		if (compareResultDates==0) {
			showWeighingCategory(proxyPL, logProcessing, weighingCategoryPerCustomer.getWeighingCategory().getID(), weighingCategoryPerCustomer.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 2);
			return 1;
		}
		
		//determine the new price	
		try 
		{
			oldPrice = weightPrice.getPrice();
			if (undoPriceUpdateDate==null)
				newPrice = this.computeNewPrice(trans, logProcessing, customer.getCurrency().getID(), oldPrice);
			else {//undoPriceUpdateDate!=null
				weightPrice = (CustomerWeightPrice) pdPrices.findCustomerWeightPriceDiscount(trans, weighingCategoryPerCustomer, undoPriceUpdateDateMinusOne, true, true);
				if (weightPrice==null)
				{
					showWeighingCategory(proxyPL, logProcessing, weighingCategoryPerCustomer.getWeighingCategory().getID(), weighingCategoryPerCustomer.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 1);
					return 1;
				}
				getCurrencyForNewPrice(trans, logProcessing, customer.getCurrency().getID());
				newPrice = weightPrice.getPrice();
			}

			weightPrice.setStartDate(startDate);
			weightPrice.setPrice(newPrice);
			pdCustomerWeightPrice.createInfo(trans, weightPrice); //create new price
		
		} catch (Exception ex2) {
			msg = res.getString("Error_updating_price3")+ " " + weighingCategoryPerCustomer.getWeighingCategory().getCode()+" "+ ".";
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg+msgAdd, true);
			msgAdd = res.getString("See_log_file")+ " "  + logFileName + ".";
			ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg+msgAdd, false, true, session,null);
			return 1; //error
		}
		
		//show
		showWeighingCategory(proxyPL, logProcessing, weighingCategoryPerCustomer.getWeighingCategory().getID(), weighingCategoryPerCustomer.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 0);
		return 2; //+1 ok processed
	}
	
	/**
	 * Wearer employment counterpart. The currency comes from the wearer's customer, because no
	 * customer is passed in.
	 */
	private int updatePricesWearerEmployment(Transaction trans, ScheduledProcessLogFile logProcessing, WearerEmployment we) throws Exception {
		WearerEmpPrice wep = null;
		int compareResultDates;
		
		// The second argument is passed as null in every lookup of this method.
		wep = (WearerEmpPrice) pdPrices.findWearerPrice(trans, we, null, startDate, false);
		if (wep==null || wep.getPrice()==0)
		{
			showWearerEmployment(proxyPL, logProcessing, String.valueOf(we.getWearer().getWearerNumber()),  we.getWearer().getFullName(), String.valueOf(we.getSequenceNumber()), 0, 0, currencyDecimals, 3);
			return 1;
		}
		
		double newPrice = 0;
		double oldPrice = wep.getPrice();
		
		Date dbStartDate = wep.getStartDate();			
		compareResultDates = ABSUtil.compareSQLDates(dbStartDate, (undoPriceUpdateDate!=null ? undoPriceUpdateDate : startDate));
		if (skipProduct && ((compareResultDates>=0 && undoPriceUpdateDate==null) || (compareResultDates>0)))
		{
			showWearerEmployment(proxyPL, logProcessing, String.valueOf(we.getWearer().getWearerNumber()),  we.getWearer().getFullName(), String.valueOf(we.getSequenceNumber()), oldPrice, newPrice, currencyDecimals, 4);
			return 1;
		}
		compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
				
		if (compareResultDates>0) {
			wep = (WearerEmpPrice) pdPrices.findWearerPrice(trans, we, null, startDate, true);
			if (wep==null)
			{
				showWearerEmployment(proxyPL, logProcessing, String.valueOf(we.getWearer().getWearerNumber()),  we.getWearer().getFullName(), String.valueOf(we.getSequenceNumber()), oldPrice, newPrice, currencyDecimals, 1);
				return 1;
			}
			dbStartDate = wep.getStartDate();
			compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);																	
		}
		
		if (compareResultDates==0) {
			showWearerEmployment(proxyPL, logProcessing, String.valueOf(we.getWearer().getWearerNumber()),  we.getWearer().getFullName(), String.valueOf(we.getSequenceNumber()), oldPrice, newPrice, currencyDecimals, 2);
			return 1;
		}
		
		//determine the new price	
		try 
		{
			oldPrice = wep.getPrice();
			if (undoPriceUpdateDate==null)
				newPrice = this.computeNewPrice(trans, logProcessing, we.getWearer().getCustomer().getCurrency().getID(), oldPrice);
			else {//undoPriceUpdateDate!=null
				wep = (WearerEmpPrice) pdPrices.findWearerPrice(trans, we, null, undoPriceUpdateDateMinusOne, true);
				if (wep==null)
				{
					showWearerEmployment(proxyPL, logProcessing, String.valueOf(we.getWearer().getWearerNumber()),  we.getWearer().getFullName(), String.valueOf(we.getSequenceNumber()), oldPrice, newPrice, currencyDecimals, 1);
					return 1;
				}
				getCurrencyForNewPrice(trans, logProcessing, we.getWearer().getCustomer().getCurrency().getID());
				newPrice = wep.getPrice();
			}

			wep.setStartDate(startDate);
			wep.setPrice(newPrice);
			// Set again because the undo lookup may have replaced wep with another record.
			wep.setWearerEmployment(we);
			pdWearerEmpPrice.create(trans, wep); //create new price
		
		} catch (Exception ex2) {
			msg = res.getString("Error_updating")+ " " + we.getWearer().getWearerNumber()+" "+ ".";
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg+msgAdd, true);
			msgAdd = res.getString("See_log_file")+ " "  + logFileName + ".";
			ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg+msgAdd, false, true, session,null);
			return 1; //error
		}
		
		//show
		showWearerEmployment(proxyPL, logProcessing, String.valueOf(we.getWearer().getWearerNumber()),  we.getWearer().getFullName(), String.valueOf(we.getSequenceNumber()), oldPrice, newPrice, currencyDecimals, 0);
		return 2; //+1 ok processed
	}
}
