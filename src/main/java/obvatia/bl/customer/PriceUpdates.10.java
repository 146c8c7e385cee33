package obvatia.bl.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.garment.DefaultWearerPrice;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomerSpecialChargePrice;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.garment.IPDDefaultWearerPrice;
import obvatia.dal.garment.IPDWearerInvPrice;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.text.MessageFormat;

/**
 * <p> <code>PriceUpdates</code> handles automatic price updates
 * in the system. The price updates apply
 * to the following components:
 *
 * a) wearer inventory price
 * b) customer special charge price
 * c) wearer function default price
 *
 * Items with a nil price are not subject to an automatic price update.
 *
 * Result codes of the update methods: 1 = not updated, 2 = updated.
 * Reason codes passed to the show methods: 0 = price updated, 1 = actual price unknown,
 * 2 = date already exists, 3 = no price, 4 = skipped.
 */
public class PriceUpdates extends MethodObject {

  ABSResourceBundle res;

  // logging of process
  String logFileName = "";
  /**
   * This is overwritten by each failed update, so it holds only the latest message.
   */
  String msg = null; // last error message

  /**
   * A non-null undoPriceUpdateDate switches every update method into undo mode, in which prices
   * are copied from undoPriceUpdateDateMinusOne instead of being computed.
   */
  Date startDate, undoPriceUpdateDate;
  Date undoPriceUpdateDateMinusOne;
  /**
   * When true, items whose price record already starts at or beyond the reference date are left
   * alone and reported with code 4.
   */
  boolean skipProduct;
  ProxyCallbackProgressListener proxyPL;

  // data access
  Session session;
  IPricesPDHelper pdPrices;
  IPDCustomerSpecialChargePrice pdCustomerSpecialChargePrice;
  IPDWearerInvPrice pdWearerInvPrice;
  IPDDefaultWearerPrice pdDefaultWearerPrice;

  /**
   * <p> A buffer containing the currency decimals
   */
  int currencyDecimals = 0;


  /**
   * <p> Actually updates the price of the given wearer inventory item if it has
   * a non-zero price.
   */
  private int updatePricesWearerInventory(Transaction trans,
      ScheduledProcessLogFile logProcessing,
      WearerInventory wi) throws Exception {
    WearerInvPrice wip = null;
    wip = (WearerInvPrice) pdPrices.findWearerPrice(trans, null, wi,
                                                    startDate, false);
    // A missing record and an exact 0.0 price both count as nil: code 3, nothing written, and both
    // prices are reported as 0.
    if (wip == null || wip.getPrice() == 0.0) {
      showWearerInventory(proxyPL, logProcessing,
                          String.valueOf(wi.getWearerEmployment().
                                         getWearer().getWearerNumber()),
                          wi.getWearerEmployment().getWearer().getFullName(),
                          wi.getProduct(),
                          wi.getSizeDefinition().getCode(),
                          wi.getFinishingMethod().getCode(),
                          0, 0,
                          currencyDecimals, 3);
      return 1;
    }
    // This stays 0.0 in every early-return report; only the success report carries a real new
    // price.
    double newPrice = 0.0;
    double oldPrice = wip.getPrice();
    Date dbStartDate = wip.getStartDate();

    // compare against the undo date if one is specified, otherwise against the start date
    int compareResultDates = ABSUtil.compareSQLDates(dbStartDate,
        undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate);
    // && binds tighter than ||, so this reads (cmp >= 0 and no undo date) or cmp > 0. Without an
    // undo date, a record starting on or after startDate is skipped. With an undo date, only a
    // record starting strictly after the undo date is skipped, and one starting on it goes on to
    // the date checks below. Result code 4.
    if (skipProduct &&
        (compareResultDates >= 0 && undoPriceUpdateDate == null ||
         compareResultDates > 0)) {
      showWearerInventory(proxyPL, logProcessing,
                          String.valueOf(wi.getWearerEmployment().
                                         getWearer().getWearerNumber()),
                          wi.getWearerEmployment().getWearer().getFullName(),
                          wi.getProduct(),
                          wi.getSizeDefinition().getCode(),
                          wi.getFinishingMethod().getCode(),
                          oldPrice, newPrice,
                          currencyDecimals, 4);
      return 1;
    }
    // is it a future date?
    compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
    if (compareResultDates > 0) { // future record detected
      // try to get the actual date
      wip = (WearerInvPrice) pdPrices.findWearerPrice(trans, null, wi,
          startDate, true);
      // Without a record in force at startDate besides the future one, there is no price to base
      // the update on, so code 1 is returned.
      if (wip == null) {
        showWearerInventory(proxyPL, logProcessing,
                            String.valueOf(wi.getWearerEmployment().
                                           getWearer().getWearerNumber()),
                            wi.getWearerEmployment().getWearer().getFullName(),
                            wi.getProduct(),
                            wi.getSizeDefinition().getCode(),
                            wi.getFinishingMethod().getCode(),
                            oldPrice, newPrice,
                            currencyDecimals, 1);
        return 1;
      }
      dbStartDate = wip.getStartDate();
      compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
    }
    // A record already starting on startDate never gets a second one for the same date. It is
    // reported with code 2 and a new price of 0.
    if (compareResultDates == 0) { // this date already exists
      showWearerInventory(proxyPL, logProcessing,
                          String.valueOf(wi.getWearerEmployment().
                                         getWearer().getWearerNumber()),
                          wi.getWearerEmployment().getWearer().getFullName(),
                          wi.getProduct(),
                          wi.getSizeDefinition().getCode(),
                          wi.getFinishingMethod().getCode(),
                          oldPrice, newPrice,
                          currencyDecimals, 2);
      return 1;
    }
    // Only the price computation and the write are caught here; a failure in the lookups above
    // propagates to the caller. A failure inside is shown, handed to the server error handler and
    // returns 1 instead of throwing.
    try {
      // This is re-read because wip may have been replaced by the second lookup above, so the
      // logged old price belongs to the record actually used.
      oldPrice = wip.getPrice();
      // Without an undo date the new price is computed from the current one. With an undo date,
      // the price in force at undoPriceUpdateDateMinusOne is carried forward to startDate
      // unchanged.
      if (undoPriceUpdateDate == null) {
        newPrice = computeNewPrice(trans, logProcessing,
                                   wi.getWearerEmployment().getWearer().
                                   getCustomer().getCurrency().getID(),
                                   oldPrice);
      } else {
        // get the actual price
        wip = (WearerInvPrice) pdPrices.findWearerPrice(trans, null, wi,
            undoPriceUpdateDateMinusOne, true);
        // Without a record in force before the undo date there is no price to restore. It is
        // reported with code 1 and a new price of 0.
        if (wip == null) {
          showWearerInventory(proxyPL, logProcessing,
                              String.valueOf(wi.getWearerEmployment().
                                             getWearer().getWearerNumber()),
                              wi.getWearerEmployment().getWearer().getFullName(),
                              wi.getProduct(),
                              wi.getSizeDefinition().getCode(),
                              wi.getFinishingMethod().getCode(),
                              oldPrice, newPrice,
                              currencyDecimals, 1);
          return 1;
        }
        // while the currency decimals can be different now from the decimals per date,
        // while traveling back from date to date now we assume that the decimals are the
        // same for now
        getCurrencyForNewPrice(trans, logProcessing,
                               wi.getWearerEmployment().getWearer().
                               getCustomer().getCurrency().getID());
        // The stored price is used as it is; nothing here rounds it to currencyDecimals.
        newPrice = wip.getPrice();
      }
      // update the prices now

      wip.setStartDate(startDate);
      // The object read from the store is re-dated and re-priced, then handed to create. In undo
      // mode this is the record found at undoPriceUpdateDateMinusOne, not the one oldPrice was
      // taken from.
      wip.setPrice(newPrice);
      wip.setWearerInventory(wi);

      pdWearerInvPrice.create(trans, wip);
    } catch (Exception ex) {
      msg = res.getString("Error_updating1") + " " +
          wi.getWearerEmployment().getWearer().getWearerNumber() + " " +
          wi.getProduct().getCode() + " " +
          wi.getSizeDefinition().getCode() + " " +
          wi.getFinishingMethod().getCode() + " ";
      msg += ".";
      String msgAdd = res.getString("See_server_error_log_");
      showMessage(proxyPL, logProcessing, msg + msgAdd, true);
      msgAdd = res.getString("See_log_file") + " " +
          logFileName + ".";
      ExceptionHandlerServer.handle(ex,
                                    session.getSysUserProfile().getName(),
                                    msg + msgAdd,
                                    false, true, session, null);
      return 1;
    }
    showWearerInventory(proxyPL, logProcessing,
                        String.valueOf(wi.getWearerEmployment().
                                       getWearer().getWearerNumber()),
                        wi.getWearerEmployment().getWearer().getFullName(),
                        wi.getProduct(),
                        wi.getSizeDefinition().getCode(),
                        wi.getFinishingMethod().getCode(),
                        oldPrice, newPrice, currencyDecimals,
                        0);
    // 2 is returned only after create has completed without an exception.
    return 2;
  }

  /**
   * <p> Updates the price of the given special charge for the given customer
   * whose pricing is determined on the customer level.
   */
  private int updatePricesCustomerSpecialCharge(Transaction trans,
      ScheduledProcessLogFile logProcessing,
      SpecialCharge specialCharge,
      Customer customer) throws Exception {

    // identify the special charge price at the given date
    CustomerSpecialChargePrice specialChargePrice = null;
    specialChargePrice = (CustomerSpecialChargePrice)
        pdPrices.findCustomerSpecialChargePrice(trans, specialCharge, customer,
                startDate, false);
    // A missing record and an exact 0.0 price both count as nil and are reported with code 3.
    if (specialChargePrice == null || specialChargePrice.getPrice() == 0.0) {
      showSpecialCharge(proxyPL, logProcessing,
                        specialCharge.getID(), specialCharge.getCode(),
                        0, 0,
                        currencyDecimals, 3);
      return 1;
    }
    // cache needed values
    double newPrice = 0.0;
    double oldPrice = specialChargePrice.getPrice();
    Date dbStartDate = specialChargePrice.getStartDate();

    // compare against the undo date if one is specified, otherwise against the start date
    int compareResultDates = ABSUtil.compareSQLDates(dbStartDate,
        undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate);
    // This is the same skip rule as for wearer inventory: without an undo date, records starting
    // on or after startDate are skipped; with one, only records starting after it are skipped.
    if (skipProduct &&
        (compareResultDates >= 0 && undoPriceUpdateDate == null ||
         compareResultDates > 0)) {
      showSpecialCharge(proxyPL, logProcessing,
                        specialCharge.getID(), specialCharge.getCode(),
                        oldPrice, newPrice,
                        currencyDecimals, 4);
      return 1;
    }

    // is it a future date?
    compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
    if (compareResultDates > 0) { // future record detected
      // try to get the actual date
      specialChargePrice = (CustomerSpecialChargePrice)
          pdPrices.findCustomerSpecialChargePrice(trans, specialCharge, customer, startDate, true);
      if (specialChargePrice == null) {
        showSpecialCharge(proxyPL, logProcessing,
                          specialCharge.getID(), specialCharge.getCode(),
                          oldPrice, newPrice,
                          currencyDecimals, 1);
        return 1;

      }
      dbStartDate = specialChargePrice.getStartDate();
      compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
    }
    // A record already starting on startDate gets no second record; it is reported with code 2.
    if (compareResultDates == 0) { // this date already exists
      showSpecialCharge(proxyPL, logProcessing,
                        specialCharge.getID(), specialCharge.getCode(),
                        oldPrice, newPrice,
                        currencyDecimals, 2);
      return 1;
    }
    try {
      oldPrice = specialChargePrice.getPrice();
      // Same branching as for wearer inventory: the price is computed when no undo date is set,
      // and otherwise copied from the record in force at undoPriceUpdateDateMinusOne.
      if (undoPriceUpdateDate == null) {
        newPrice = computeNewPrice(trans, logProcessing,
                                   customer.getCurrency().getID(),
                                   oldPrice);
      } else {
        // get the actual price
        specialChargePrice = (CustomerSpecialChargePrice)
            pdPrices.findCustomerSpecialChargePrice(trans, specialCharge, customer,
            undoPriceUpdateDateMinusOne, true);
        if (specialChargePrice == null) {
          showSpecialCharge(proxyPL, logProcessing,
                            specialCharge.getID(), specialCharge.getCode(),
                            oldPrice, newPrice,
                            currencyDecimals, 1);
          return 1;
        }
        // for now we try to apply the dec points
        getCurrencyForNewPrice(trans, logProcessing, customer.getCurrency().getID());
        newPrice = specialChargePrice.getPrice();
      }
      // update the price now
      specialChargePrice.setStartDate(startDate);
      specialChargePrice.setPrice(newPrice);
      pdCustomerSpecialChargePrice.createInfo(trans, specialChargePrice);
    } catch (Exception ex) {
      msg = res.getString("Error_updating_price3") + " " +
          specialCharge.getCode() + " ";
      msg += ".";
      String msgAdd = res.getString("See_server_error_log_");
      showMessage(proxyPL, logProcessing, msg + msgAdd, true);
      msgAdd = res.getString("See_log_file") + " " +
          logFileName + ".";
      ExceptionHandlerServer.handle(ex,
                                    session.getSysUserProfile().getName(),
                                    msg + msgAdd,
                                    false, true, session, null);
      return 1;
    }
    showSpecialCharge(proxyPL, logProcessing,
                      specialCharge.getID(), specialCharge.getCode(),
                      oldPrice, newPrice, currencyDecimals, 0);
    return 2;
  }

  /**
   * <p> Handles updating wearer function special price based on default wearer price
   * in case when this price has been set in the database.
   */
  private int updateWearerFunctionSpecialPrice(Transaction trans,
                                               ScheduledProcessLogFile logProcessing,
                                               WearerFunction wearerFunction,
                                               Customer customer) throws Exception {

    // identify default wearer price function at the given date
    DefaultWearerPrice defaultWearerPrice = null;
    // This is looked up through pdDefaultWearerPrice by the function's ID, not through pdPrices.
    defaultWearerPrice = (DefaultWearerPrice) pdDefaultWearerPrice.
                         getActualPrice(trans, wearerFunction.getID(), startDate);
    
    if (defaultWearerPrice == null || defaultWearerPrice.getPrice() == 0.0) {
      showSpecialCharge(proxyPL, logProcessing,
                        wearerFunction.getID(), wearerFunction.getCode(),
                        0, 0,
                        currencyDecimals, 3);
      return 1;
    }

    // cache needed values
    double newPrice = 0.0;
    double oldPrice = defaultWearerPrice.getPrice();
    Date dbStartDate = defaultWearerPrice.getStartDate();

    // compare against the undo date if one is specified, otherwise against the start date
    int compareResultDates = ABSUtil.compareSQLDates(dbStartDate,
        undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate);
    // This is the same skip rule as in the other two update methods, using code 4.
    if (skipProduct &&
        (compareResultDates >= 0 && undoPriceUpdateDate == null ||
         compareResultDates > 0)) {
      showWearerFunction(proxyPL, logProcessing,
                        wearerFunction.getID(), wearerFunction.getCode(),
                        oldPrice, newPrice,
                        currencyDecimals, 4, customer);
      return 1;
    }

    // is it a future date?
    compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
    if (compareResultDates > 0) { // future record detected
      // try to get the actual date
      defaultWearerPrice = (DefaultWearerPrice) pdDefaultWearerPrice.
                           getActualPrice(trans, wearerFunction.getID());              
                         
      if (defaultWearerPrice == null) {
        showWearerFunction(proxyPL, logProcessing,
                          wearerFunction.getID(), wearerFunction.getCode(),
                          oldPrice, newPrice,
                          currencyDecimals,
                          1,
                          customer);
        return 1;
      }

      dbStartDate = defaultWearerPrice.getStartDate();
      compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
    }
    // A record already starting on startDate gets no second record; it is reported with code 2.
    if (compareResultDates == 0) { // this date already exists
      showWearerFunction(proxyPL, logProcessing,
                          wearerFunction.getID(), wearerFunction.getCode(),
                          oldPrice, newPrice,
                          currencyDecimals, 2,
                          customer);
      return 1;
    }
    
    try {
      oldPrice = defaultWearerPrice.getPrice();
      if (undoPriceUpdateDate == null) {
        newPrice = computeNewPrice(trans, logProcessing,
                                   customer.getCurrency().getID(),
                                   oldPrice);
      } else {
        // get the actual price
        defaultWearerPrice = (DefaultWearerPrice) pdDefaultWearerPrice.
                             getActualPrice(trans, wearerFunction.getID(),
                             undoPriceUpdateDateMinusOne);
        if (defaultWearerPrice == null) {
          showWearerFunction(proxyPL, logProcessing,
                            wearerFunction.getID(), wearerFunction.getCode(),
                            oldPrice, newPrice,
                            currencyDecimals, 1, customer);
          return 1;
        }
        // for now we try to apply the dec points
        getCurrencyForNewPrice(trans, logProcessing, customer.getCurrency().getID());
        newPrice = defaultWearerPrice.getPrice();
      }
      // update the price now
      defaultWearerPrice.setStartDate(startDate);
      defaultWearerPrice.setPrice(newPrice);
      pdDefaultWearerPrice.createInfo(trans, defaultWearerPrice);
    } catch (Exception ex) {
      msg = res.getString("Error_updating_price5") + " " +
            wearerFunction.getCode() + " ";
      msg += ".";
      String msgAdd = res.getString("See_server_error_log_");
      showMessage(proxyPL, logProcessing, msg + msgAdd, true);
      msgAdd = res.getString("See_log_file") + " " +
          logFileName + ".";
      ExceptionHandlerServer.handle(ex,
                                    session.getSysUserProfile().getName(),
                                    msg + msgAdd,
                                    false, true, session, null);
      return 1;
    }
    showWearerFunction(proxyPL, logProcessing,
                      wearerFunction.getID(), wearerFunction.getCode(),
                      oldPrice, newPrice, currencyDecimals, 0, customer);
    return 2;
  }

  /**
   * <p> Returns the number in the form "10000000.00".
   */
  private String formatPrice(double price, int noDecimals) {
    Object[] args = { new Double(price) };
    // The format result is padded with '0' to the integer digits of the truncated price, plus 1
    // for the separator, plus noDecimals. For 12.5 with two decimals the target is 2 + 1 + 2 = 5,
    // so a shorter result such as "12.5" becomes "12.50". For a negative price the minus sign
    // counts towards the length.
    String s = ABSUtil.rightPad(MessageFormat.format("{0,number,#####0." +
        decimals(noDecimals) + "}", args),
                                java.lang.Long.valueOf("" + (long) price).
                                toString().length() +
                                1 + noDecimals, '0');
    args = null;
    return s;
  }

  /** Produces the formatted old and new prices */
  private String getFormattedPricesPerMinutes(double oldPrice, double newPrice, int noDecimals) {
    return getFormattedPrices(oldPrice, newPrice, noDecimals, "            ", "        ");
  }

  /** Produces the formatted old and new prices, padded to a fixed column */
  private String getFormattedPrices(double oldPrice, double newPrice, int noDecimals,
      String sep1, String sep2) {
    String s = "";
    int len = 0;
      s += " " + formatPrice(oldPrice, noDecimals);
      len = s.length();
      // The new price starts at column 11. For example, " 12.50" has length 6, so 5 spaces follow
      // it. An old price of 10 or more characters leaves a count of zero or less.
      s += dupSP(11 - len) + formatPrice(newPrice,noDecimals);

    return s;
  }

  /** Produces the formatted old and new prices */
  private String getFormattedPrices(double oldPrice, double newPrice, int noDecimals) {
    return getFormattedPrices(oldPrice, newPrice, noDecimals, "        ", "    ");
  }

}
