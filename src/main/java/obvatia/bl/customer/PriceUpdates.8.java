package obvatia.bl.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.CustomerImageCarePrice;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDCustomerImageCarePrice;
import obvatia.dal.customer.IPDCustomerRentPrice;
import obvatia.dal.customer.IPDCustomerReplacementPrice;
import obvatia.dal.customer.IPDCustomerSalesPrice;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;

/**
 * Writes dated price updates for four price kinds: rent, image care, sales and replacement. Each
 * method returns 2 when a new price was written and 1 for every other outcome, including skips,
 * missing prices and failed writes. When undoPriceUpdateDate is set, the run restores earlier
 * prices instead of computing new ones.
 */
public class PriceUpdates extends MethodObject {
    ABSResourceBundle res;
    ProxyCallbackProgressListener proxyPL;
    /**
     * Only the rent update reads this: 2 selects the volume-discount lookup, and any other value
     * selects the changes-per-week lookup.
     */
    int priceUpdateListType;
    Date startDate;
    /**
     * Non-null switches every method into undo mode, and it also changes the skip rule.
     */
    Date undoPriceUpdateDate;
    Date undoPriceUpdateDateMinusOne;
    boolean skipProduct;
    boolean includeInactive;
    String logFileName = "";
    String msg = null;
    Session session;
    IPricesPDHelper pdPrices;
    IPDCustomerImageCarePrice pdCustomerImageCarePrice;
    IPDCustomerRentPrice pdCustomerRentPrice;
    IPDCustomerSalesPrice pdCustomerSalesPrice;
    IPDCustomerReplacementPrice pdCustomerReplacementPrice;
    /**
     * This is passed to every report call and starts at 0.
     */
    int currencyDecimals = 0;

    /**
     * foundRentPrice supplies the type of rent, changes per week and invoice frequency; the price
     * itself is looked up again. Returns 2 if a rent price was written, otherwise 1.
     */
    private int updatePricesCustomerRent(Transaction trans, ScheduledProcessLogFile logProcessing, CustomerRentPrice foundRentPrice) throws Exception {
        ProductListPerCustomer plpc = foundRentPrice.getProductListPerCustomer();
        CustomerRentPrice rentPrice = null;
        // The first lookup of the changes-per-week price passes a null date when includeInactive
        // is set. All later lookups pass a concrete date.
        if(priceUpdateListType == 2) {
            //Finds current rent price per volume discount
            rentPrice = (CustomerRentPrice) pdPrices.findCustomerRentPriceDiscount(trans, plpc, startDate, true, false, false);
        } else {
            //finds current rent price for the changes per week and rent type
            rentPrice = (CustomerRentPrice) pdPrices.findCustomerCWPrice(trans, foundRentPrice.getTypeOfRent(), foundRentPrice.getChangesPerWeek(), plpc.getCustomer().getID(), plpc.getProduct().getID(),
                    plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), includeInactive?null:startDate, false, false, true);
        }
        // A zero price is reported with status 3, the same as a missing one, and is never updated.
        if (rentPrice == null || rentPrice.getPrice() == 0) {
            showProductRent(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(),
                    plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), foundRentPrice.getChangesPerWeek(), 0d/* old price*/, 0d /* current price*/, currencyDecimals, 3 /*price is 0*/);
            return 1; // no rent price, not an error
        }

        //Sets Type Of Rent according to product in the base price list.
        rentPrice.setTypeOfRent(foundRentPrice.getTypeOfRent());
        rentPrice.setChangesPerWeek(foundRentPrice.getChangesPerWeek());
        rentPrice.setInvoiceFrequencyNumber(foundRentPrice.getInvoiceFrequencyNumber());

        double newPrice = 0d;
        double oldPrice = rentPrice.getPrice();
        Date dbStartDate = rentPrice.getStartDate();
        // In undo mode the existing start date is compared with the undo date, otherwise with
        // startDate.
        int compareResultDates = ABSUtil.compareSQLDates(dbStartDate, undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate);
        // In a normal run, a price starting on or after startDate is skipped. In undo mode, only a
        // price starting strictly after the undo date is skipped. For example, an existing price
        // starting exactly on the undo date is skipped in a normal run but carries on in undo
        // mode.
        if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null)||(compareResultDates>0))) {
            //skips because it already has prices for the update period
            showProductRent(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(),
                    plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), foundRentPrice.getChangesPerWeek(), rentPrice.getPrice(), newPrice, currencyDecimals, 4 /*PRICE ALREADY HAS PRICES*/);
            return 1;
        }


        // Undo mode also reaches this check, so the comparison is redone against startDate.
        compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
        // A later start means the record found is a future price. The lookup is repeated with the
        // second flag set, and the result replaces it.
        if(compareResultDates > 0) {
            //final price is in the future
            if(priceUpdateListType == 2) {
                rentPrice = (CustomerRentPrice) pdPrices.findCustomerRentPriceDiscount(trans, plpc, startDate, true, true, false);
            } else {
                rentPrice = (CustomerRentPrice) pdPrices.findCustomerCWPrice(trans, foundRentPrice.getTypeOfRent(), foundRentPrice.getChangesPerWeek(), plpc.getCustomer().getID(), plpc.getProduct().getID(),
                    plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), startDate, true, false, true);
            }
            if(rentPrice == null) {
                //no price or base price
                showProductRent(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(),
                    plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), foundRentPrice.getChangesPerWeek(), oldPrice, newPrice, currencyDecimals, 1 /*NO PRICE OR BASE PRICE*/);
                return 1;
            }
            // The comparison is recomputed so the equality check below applies to the replacement
            // record.
            dbStartDate = rentPrice.getStartDate();
            compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
        }
        // Only an existing price that started before startDate continues past this point.
        if (compareResultDates == 0) {
            //price exists for selected date and so it cannot be overwritten
            showProductRent(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(),
                    plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), foundRentPrice.getChangesPerWeek(), oldPrice, newPrice, currencyDecimals, 2 /*PRICE EXISTS FOR CURR DATE*/);
            return 1;
        }

        //sets the price previously retrieved so price update can be saved
        rentPrice.setTypeOfRent(foundRentPrice.getTypeOfRent());
        // These are set again because rentPrice may have been replaced by the future-price lookup.
        // The invoice frequency is not set again.
        rentPrice.setChangesPerWeek(foundRentPrice.getChangesPerWeek());
        
        // This is re-read because rentPrice may now be the replacement record, so the reported old
        // price matches the one being superseded.
        oldPrice = rentPrice.getPrice();

       
        // Normal run: the new price is derived from the current price in the customer's currency.
        if(undoPriceUpdateDate == null){
            newPrice = computeNewPrice(trans, logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
        }
        else {
            // Undo: the price in effect the day before the undone update becomes the new price.
            // Any skip or equality check above has already run against the current price.
            if(priceUpdateListType == 2) {
                //Finds previous(the day before the start date) price per volume discount
                rentPrice = (CustomerRentPrice) pdPrices.findCustomerRentPriceDiscount(trans, plpc, undoPriceUpdateDateMinusOne, true, true, false);
            } else {
                //finds previous(the day before the start date) rent price for the changes per week and rent type
                rentPrice = (CustomerRentPrice) pdPrices.findCustomerCWPrice(trans, foundRentPrice.getTypeOfRent(), foundRentPrice.getChangesPerWeek(), plpc.getCustomer().getID(), plpc.getProduct().getID(),
                    plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), undoPriceUpdateDateMinusOne, true, false, true);
            }
            // With no earlier price there is nothing to restore, so status 1 is reported.
            if(rentPrice == null) {
                showProductRent(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(),
                    plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), foundRentPrice.getChangesPerWeek(), oldPrice, newPrice, currencyDecimals, 1 /*NO PRICE*/);
                return 1;
            }
            // computeNewPrice is not called in undo mode, so the customer's currency is looked up
            // here instead.
            getCurrencyForNewPrice(trans, logProcessing, plpc.getCustomer().getCurrency().getID());
            newPrice = rentPrice.getPrice();

        }

        // The fetched record serves as the template. Only the start date and price are changed
        // before it is passed to createInfo.
        try {
            rentPrice.setStartDate(startDate);
            rentPrice.setPrice(newPrice);
            pdCustomerRentPrice.createInfo(trans, rentPrice);
        } catch (Exception ex2) {
            // The exception is not rethrown. It is shown with the product code, passed to the
            // server handler with the log file name, and counted as not updated.
            msg = res.getString("Error_updating_price") +
                    " " + plpc.getProduct().getCode() +
                    " " + ".";
            String msgAdd = res.getString("See_server_error_log_");
            showMessage(proxyPL, logProcessing, msg + msgAdd, true);            

            msgAdd = res.getString("See_log_file") + " " + logFileName + ".";                        
            ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true, session, null);
            return 1;
        }

        showProductRent(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(),
            plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), rentPrice.getChangesPerWeek(), oldPrice, newPrice, currencyDecimals, 0 /*OK*/);
        
        // 2 is returned only here, after createInfo has completed.
        return 2; //updated
    }

    /**
     * Same rules as the rent update, without rent type or changes per week. Returns 2 if an image
     * care price was written, otherwise 1.
     */
    private int updatePricesCustomerImageCare(Transaction trans, ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc) throws Exception {
        CustomerImageCarePrice imageCarePrice = null;
            imageCarePrice = (CustomerImageCarePrice) pdPrices.findCustomerImageCarePrice(trans, plpc,
                    startDate, false, false);
       
        // A zero price is treated like a missing price: it is reported with status 3 and not
        // updated.
        if (imageCarePrice == null || imageCarePrice.getPrice() == 0) {
            showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(),  0d/* old price*/, 0d /* current price*/, currencyDecimals, 3 /*price is 0*/);
            return 1;// no image care price, not an error
        }
        
        double newPrice = 0d;
        double oldPrice = imageCarePrice.getPrice();
        Date dbStartDate = imageCarePrice.getStartDate();
        int compareResultDates = ABSUtil.compareSQLDates(dbStartDate, undoPriceUpdateDate != null?undoPriceUpdateDate:startDate);
        // A normal run skips a price starting on or after startDate; undo mode skips only one
        // starting after the undo date.
        if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || (compareResultDates > 0))   ) {
            //skips because it already has prices for the update period
            showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), imageCarePrice.getPrice(), newPrice, currencyDecimals, 4 /*PRICE ALREADY HAS PRICES*/);
            return 1;
        }

        compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
        // A future price is replaced by the result of the lookup with the first flag set. If none
        // is found, the item is reported with status 1.
        if(compareResultDates > 0) {
            //final price is in the future
            imageCarePrice = (CustomerImageCarePrice) pdPrices.findCustomerImageCarePrice(trans, plpc,
                    startDate, true, false);
            if(imageCarePrice == null) {
                //no price or base price
                showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1 /*NO PRICE OR BASE PRICE*/);
                return 1;
            }
            dbStartDate = imageCarePrice.getStartDate();
            compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
        }
        if (compareResultDates == 0) {
            //price exists for selected date and so it cannot be overwritten
            showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 2 /*PRICE EXISTS FOR CURR DATE*/);
            return 1;
        }

        // This is re-read in case the future-price lookup replaced the record.
        oldPrice = imageCarePrice.getPrice();

        if(undoPriceUpdateDate == null){
            newPrice = computeNewPrice(trans, logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
        }
        else {
            // Undo restores the price in effect the day before the undone update.
            imageCarePrice = (CustomerImageCarePrice) pdPrices.findCustomerImageCarePrice(trans, plpc,
                        undoPriceUpdateDateMinusOne, true, false);
                if (imageCarePrice == null) {
                    showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1 /*NO PRICE*/);
                    return 1;
                }
            getCurrencyForNewPrice(trans, logProcessing, plpc.getCustomer().getCurrency().getID());
            newPrice = imageCarePrice.getPrice();
            
        }


        // The found record is reused with only its start date and price changed. A failure is
        // reported and returns 1.
        try {
            imageCarePrice.setStartDate(startDate);            
            imageCarePrice.setPrice(newPrice);
            pdCustomerImageCarePrice.createInfo(trans, imageCarePrice);
        } catch (Exception ex2) {
            msg = res.getString("Error_updating_price") +
                    " " + plpc.getProduct().getCode() +
                    " " + ".";
            String msgAdd = res.getString("See_server_error_log_");
            showMessage(proxyPL, logProcessing, msg + msgAdd, true);
            
            msgAdd = res.getString("See_log_file") + " " + logFileName + ".";            
            ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true, session, null);
            return 1;
        }
        showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 0/*OK*/);
        return 2; //updated
    }

    /**
     * Same flow as the image care update, using the sales price. Returns 2 if a sales price was
     * written, otherwise 1.
     */
    private int updatePricesCustomerSales(Transaction trans, ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc) throws Exception {

        CustomerSalesPrice salesPrice = null;
        // The same finder serves replacement prices; here the first flag is false, which the cast
        // to CustomerSalesPrice relies on.
        salesPrice = (CustomerSalesPrice) pdPrices.findCustomerReplacementSalesPrice(trans, plpc, startDate, false, false, false);
        if (salesPrice == null || salesPrice.getPrice() == 0) {
            showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), 0d/* old price*/, 0d /* current price*/, currencyDecimals, 3 /*price is 0*/);
            return 1; // no sales price, not an error
        }
       
        double newPrice = 0d;
        double oldPrice = salesPrice.getPrice();
        Date dbStartDate = salesPrice.getStartDate();
        int compareResultDates = ABSUtil.compareSQLDates(dbStartDate, undoPriceUpdateDate != null?undoPriceUpdateDate:startDate);
        // A normal run skips a price starting on or after startDate; undo mode skips only one
        // starting after the undo date.
        if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || (compareResultDates > 0)) ) {
           //skips because it already has prices for the update period
            showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), salesPrice.getPrice(), newPrice, currencyDecimals, 4 /*PRICE ALREADY HAS PRICES*/);
            return 1;
        }

        compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
        // A future price is replaced by the lookup with the second flag set.
        if(compareResultDates > 0) {
            //final price is in the future
            salesPrice = (CustomerSalesPrice) pdPrices.findCustomerReplacementSalesPrice(trans, plpc, startDate, false, true, false);
            if(salesPrice == null) {
                //no price or base price
                showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1 /*NO PRICE OR BASE PRICE*/ );
                return 1;
            }
            dbStartDate = salesPrice.getStartDate();
            compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
        }
        if (compareResultDates == 0) {
            //price exists for selected date and so it cannot be overwritten
            showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 2 /*PRICE EXISTS FOR CURR DATE*/);
            return 1;
        }

        // This is re-read in case the future-price lookup replaced the record.
        oldPrice = salesPrice.getPrice();
        
        if(undoPriceUpdateDate == null){
            newPrice = computeNewPrice(trans, logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
        }
        else {
            
                // Undo takes the price in effect the day before the undone update.
                salesPrice = (CustomerSalesPrice) pdPrices.findCustomerReplacementSalesPrice(trans, plpc, undoPriceUpdateDateMinusOne, false, true, false);
                if (salesPrice == null) {
                    showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1 /*NO PRICE*/);
                    return 1;
                }
                            
            getCurrencyForNewPrice(trans, logProcessing, plpc.getCustomer().getCurrency().getID());
            newPrice = salesPrice.getPrice();
            
        }

        // A failed write is reported and counted as not updated.
        try {
            salesPrice.setStartDate(startDate);
            salesPrice.setPrice(newPrice);
            pdCustomerSalesPrice.createInfo(trans, salesPrice);
        } catch (Exception ex2) {
            msg = res.getString("Error_updating_price") +
                    " " + plpc.getProduct().getCode() +
                    " " + ".";
            String msgAdd = res.getString("See_server_error_log_");
            showMessage(proxyPL, logProcessing, msg + msgAdd, true);
            
            msgAdd = res.getString("See_log_file") + " " + logFileName + ".";            
            ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true, session, null);
            return 1;
        }
        
        showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 0/*OK*/);
        return 2; //updated
    }

    /**
     * Same flow as the sales update, using the replacement price. Returns 2 if a replacement price
     * was written, otherwise 1.
     */
    private int updatePricesCustomerReplacement(Transaction trans, ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc) throws Exception {

        CustomerReplacementPrice replacementPrice = null;


        // The first flag true selects the replacement price from the shared finder, matching the
        // CustomerReplacementPrice cast.
        replacementPrice = (CustomerReplacementPrice) pdPrices.findCustomerReplacementSalesPrice(trans, plpc, startDate, true, false, false);
        if (replacementPrice == null || replacementPrice.getPrice() == 0) {
            showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(),  0d/* old price*/, 0d /* current price*/, currencyDecimals, 3 /*price is 0*/);
            return 1; // no replacement price, not an error
        }
       
        double newPrice = 0d;
        double oldPrice = replacementPrice.getPrice();
        Date dbStartDate = replacementPrice.getStartDate();
        int compareResultDates = ABSUtil.compareSQLDates(dbStartDate, undoPriceUpdateDate != null?undoPriceUpdateDate:startDate);
        // A normal run skips a price starting on or after startDate; undo mode skips only one
        // starting after the undo date.
        if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null)||(compareResultDates > 0))) {
            //skips because it already has prices for the update period
            showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), replacementPrice.getPrice(), newPrice, currencyDecimals, 4 /*PRICE ALREADY HAS PRICES*/);
            return 1;
        }

        compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
        // A future price is replaced by the lookup with the second flag set.
        if(compareResultDates > 0) {
            //final price is in the future           
            replacementPrice = (CustomerReplacementPrice) pdPrices.findCustomerReplacementSalesPrice(trans, plpc, startDate, true, true, false);
            if(replacementPrice == null) {
                //no price or base price
                showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1 /*NO PRICE OR BASE PRICE*/);
                return 1;
            }
            dbStartDate = replacementPrice.getStartDate();
            compareResultDates = ABSUtil.compareSQLDates(dbStartDate,startDate);
        }
        if (compareResultDates == 0) {
            //price exists for selected date and so it cannot be overwritten
            showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(),oldPrice, newPrice, currencyDecimals, 2 /*PRICE EXISTS FOR CURR DATE*/);
            return 1;
        }

        // This is re-read in case the future-price lookup replaced the record.
        oldPrice = replacementPrice.getPrice();
        
        if(undoPriceUpdateDate == null){
            newPrice = computeNewPrice(trans, logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
        }
        else {                
            // Undo takes the price in effect the day before the undone update.
            replacementPrice = (CustomerReplacementPrice) pdPrices.findCustomerReplacementSalesPrice(trans, plpc, undoPriceUpdateDateMinusOne, true, true, false);
            if (replacementPrice == null) {
                showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1 /*NO PRICE*/);
                return 1;
            }
            getCurrencyForNewPrice(trans, logProcessing, plpc.getCustomer().getCurrency().getID());
            newPrice = replacementPrice.getPrice();
                        
        }

        // A failed write is reported and counted as not updated.
        try {
            replacementPrice.setStartDate(startDate);
            replacementPrice.setPrice(newPrice);
            pdCustomerReplacementPrice.createInfo(trans, replacementPrice);
        } catch (Exception ex2) {
            msg = res.getString("Error_updating_price") +
                    " " + plpc.getProduct().getCode() +
                    " " + ".";
            String msgAdd = res.getString("See_server_error_log_");
            showMessage(proxyPL, logProcessing, msg + msgAdd, true);
            
            msgAdd = res.getString("See_log_file") + " " + logFileName + ".";            
            ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true, session, null);
            return 1;
        }
        
        showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 0/*OK*/);
        return 2; //updated
    }
}
