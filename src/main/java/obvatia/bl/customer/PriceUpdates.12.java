package obvatia.bl.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.CustomerEasyCarePrice;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDCustomerEasyCarePrice;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;

/*****
 * Create the business logic for {@link PriceUpdates}<BR>
 *
 */
public class PriceUpdates extends MethodObject {

	ABSResourceBundle res;
	ProxyCallbackProgressListener proxyPL;
	Date startDate;
	Date undoPriceUpdateDate;
	Date undoPriceUpdateDateMinusOne;

	boolean skipProduct;
	String logFileName = "";
	String msg = null;

	Session session;
	IPricesPDHelper pdPrices;
	IPDCustomerEasyCarePrice pdCustomerEasyCarePrice;

	int currencyDecimals = 0;

	private boolean hasEasyCare;

	public String getPriceListTypeCode(int priceType)
	{
	switch (priceType)
		{
			case 1:
				return res.getString("Wash");
			case 2:
				return res.getString("Rent");
			case 3:
				return res.getString("Replacement");
			case 4:
				return res.getString("Sales");
			case 5:
				return res.getString("Weight");
			case 6:
				return res.getString("Repair");
			case 7:
				return res.getString("Emblem");
			case 9:
				// Code 9 gets a different label depending on hasEasyCare.
				return hasEasyCare? res.getString("EasyCare"):res.getString("Insurance");
			case 10:
				return res.getString("SpecialCharge");
			}
		// Unmapped codes, including 8, fall back to the number as text.
		return ""+priceType;
	}

	/**
	 * Price update and fill the customer EasyCare price list according to the given arguments.
	 * Returns 2 when the price was updated, otherwise 1.
	 */
	private int updatePricesCustomerEasyCare(Transaction trans, ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc) throws Exception
	{
		CustomerEasyCarePrice easyCarePrice = null;
		easyCarePrice = (CustomerEasyCarePrice) pdPrices.findCustomerEasyCarePrice(trans, plpc, startDate, false, false);
		// A zero price counts the same as no price at all.
		if ( easyCarePrice ==null || easyCarePrice.getPrice() == 0) {
			//all the rest actions became needless. (not price for that product ID in price list)
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
					plpc.getSizeDefinition().getCode(), 0, 0, currencyDecimals, 3);
			return 1;
		}

		//at this point there is a price in the table
		double newPrice = 0;
		// Kept from the first lookup so the log still shows it if easyCarePrice is replaced below.
		double oldPrice = easyCarePrice.getPrice();

		Date dbStartDate = easyCarePrice.getStartDate();
		// The reference date is the undo date when undoing, otherwise startDate.
		int compareResultDates = ABSUtil.compareSQLDates(dbStartDate, undoPriceUpdateDate !=null? undoPriceUpdateDate : startDate);
		// With skipProduct set, a normal update skips when the stored price starts on or after
		// startDate, while an undo skips only when it starts strictly after the undo date.
		if ( skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null)	|| compareResultDates > 0)) {
			//a price change already exists in the future
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
					plpc.getSizeDefinition().getCode(), easyCarePrice.getPrice(), newPrice, currencyDecimals, 4);
			return 1;
		}

		//dbStartDate after startDate: look up the price valid before startDate
		compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
		if ( compareResultDates > 0) {
			easyCarePrice = (CustomerEasyCarePrice) pdPrices.findCustomerEasyCarePrice(trans, plpc, startDate, true, false);
			if(easyCarePrice == null) {
				showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
						plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1);
				return 1;
			} else {
				dbStartDate = easyCarePrice.getStartDate();
				compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
			}
		}

		//a price already starts on startDate
		if ( compareResultDates == 0) {
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
					plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 2);
			return 1;
		}

		//a price in the past
		oldPrice = easyCarePrice.getPrice();
		if ( undoPriceUpdateDate == null) {
			newPrice = computeNewPrice(trans, logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
		} else {
			// In undo mode the new price is the one valid on the day before the undo date, so the
			// price from before the earlier update is restored.
			easyCarePrice = (CustomerEasyCarePrice) pdPrices.findCustomerEasyCarePrice(trans, plpc, undoPriceUpdateDateMinusOne, true, false);
			if(easyCarePrice == null) {
				showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
						plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1);
				return 1;
			} else {
				// The return value is not used here; newPrice comes from the older record instead.
				getCurrencyForNewPrice(trans,logProcessing, plpc.getCustomer().getCurrency().getID());
				newPrice = easyCarePrice.getPrice();
			}
		}

		//make the price update
		try {
			// in both cases New or Undo price update is an update of price amount
			easyCarePrice.setStartDate(startDate);
			easyCarePrice.setPrice(newPrice);
			pdCustomerEasyCarePrice.create(trans, easyCarePrice);
		} catch (Exception ex) {
			msg = res.getString("Error_updating_price") + " " +plpc.getProduct().getCode() +" " + ".";
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg + msgAdd, true);
			msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle(ex, session.getSysUserProfile().getName(), msg + msgAdd, false, true, session, null);
			// A failed write returns 1, the same value as a skipped product, so callers only count
			// 2 as updated.
			return 1;
		}

		//all is ok
		showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
				plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 0);
		return 2;
	}
}
