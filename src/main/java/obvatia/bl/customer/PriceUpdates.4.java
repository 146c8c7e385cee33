package obvatia.bl.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDGeneralRentPrice;
import obvatia.dal.customer.IPDGeneralWashPrice;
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
  boolean updateGeneralPriceList, updateChainPriceList;
  int priceUpdateListType;

  // costumer price list filter
  boolean allPriceIndexCodes;
  String fromPriceIndexCode, toPriceIndexCode;
  boolean allPriceList;
  String fromPriceCode, toPriceCode;

  // product filter
  boolean allProductGroups, allProducts, allSizes, allFinishingMethods;
  boolean allWeighingCategories, allRepairTypes, allChanges, allSpecialCharges;
  String fromProductGroupCode, toProductGroupCode;
  String fromProductCode, toProductCode;
  String fromSizeCode, toSizeCode;
  String fromFinishingMethodCode, toFinishingMethodCode;
  String fromWeighingCategoryCode, toWeighingCategoryCode;
  long fromChanges, toChanges;
  long fromFrequency, toFrequency;
  String fromRepairTypeCode, toRepairTypeCode;
  String fromSpecialChargeCode, toSpecialChargeCode;

  boolean applyPercentage;
  double percentage;
  boolean applyFixedAmount;
  double fixedAmount;
  boolean applyCurrency;
  long currencyID;
  long chainID;
  Date startDate, undoPriceUpdateDate, undoPriceUpdateDateMinusOne;
  boolean skipProduct, canCommit;

  int priceType = 0, totalRecords = 0, totalRecordsGPLUpdated = 0;
  String logFileName = "", msg = null, msgProductTitle = null, msgPriceTypeCode = null;
  Session session;

  IPricesPDHelper pdPrices;
  IPDGeneralWashPrice pdGeneralWashPrice;
  IPDGeneralRentPrice pdGeneralRentPrice;
  int currencyDecimals = 0;

  // list to hold updated general price lists
  ArrayList gplList = new ArrayList();

  // the update methods return 2 when a new price was stored, otherwise 1
  private void updatePricesGPL(Transaction trans) throws Exception {
    ArrayList al = pdPrices.getProductsForPriceUpdateGPL(trans, priceType,
            priceUpdateListType, allPriceIndexCodes, fromPriceIndexCode, toPriceIndexCode,
            allPriceList, fromPriceCode, toPriceCode,
            allProductGroups, allProducts, allSizes, allFinishingMethods,
            allWeighingCategories, allRepairTypes, allChanges, allSpecialCharges,
            fromProductGroupCode, toProductGroupCode, fromProductCode, toProductCode,
            fromSizeCode, toSizeCode, fromFinishingMethodCode, toFinishingMethodCode,
            fromWeighingCategoryCode, toWeighingCategoryCode, fromChanges, toChanges,
            fromFrequency, toFrequency, fromRepairTypeCode, toRepairTypeCode,
            fromSpecialChargeCode, toSpecialChargeCode,
            applyCurrency, currencyID, chainID, startDate, undoPriceUpdateDate);
    if (!updateChainPriceList) {
      // The progress bar is sized and advanced only for general price list runs, not chain runs. A
      // null result sets the bar to zero units.
      proxyPL.setNoOfUnitsBar(al == null ? 0 : al.size());
    }
    if (al == null) {
      al = new ArrayList();
    }
    Iterator it = al.listIterator();
    GenericPrice genericPrice;
    GeneralPriceList gpl;
    int returnCode;
    long lastGPL_id = -1;
    while (it.hasNext()) {
      if (!updateChainPriceList) {
        proxyPL.incrementBar();
      }
      totalRecords++;
      genericPrice = (GenericPrice) it.next();
      gpl = genericPrice.getGeneralPriceList();
      returnCode = 1;
      // The price type heading is printed once, before the first list. Each later change of list
      // ID prints a new list header and product title.
      if (lastGPL_id != gpl.getID()) {
        if (lastGPL_id == -1) {
          showMessage(proxyPL, logProcessing, msgPriceTypeCode, false);
        }
        showGeneralPriceList(gpl.getID(), gpl.getCode() + " " + gpl.getDescription(),
                gpl.getPriceIndexCode());
        showMessage(proxyPL, logProcessing, msgProductTitle, false);
      }
      // General runs always try to update. Chain runs update only for a percentage change or an
      // undo, and only if the list has no lock date or startDate falls after it.
      if (updateGeneralPriceList || (updateChainPriceList &&
              (applyPercentage || undoPriceUpdateDate != null) &&
              (gpl.getPriceUpdateLockDate() == null ||
              ABSUtil.compareSQLDates(startDate, gpl.getPriceUpdateLockDate()) > 0))) {
        // Type codes not listed here leave returnCode at 1, so the row is counted but nothing is
        // stored or committed.
        switch (priceUpdateListType) {
          case 1:
          case 13:
          case 15:
          case 24:
            returnCode = updatePricesGeneralWash(trans, logProcessing, genericPrice);
            break;
          case 2:
          case 3:
          case 4:
          case 14:
          case 16:
          case 17:
          case 21:
          case 22:
          case 23:
            returnCode = updatePricesGeneralRent(trans, logProcessing, genericPrice);
            break;
          case 5:
          case 6:
            returnCode = updatePricesGeneralWeighing(trans, logProcessing, genericPrice);
            break;
          case 7:
            returnCode = updatePricesGeneralSales(trans, logProcessing, genericPrice);
            break;
          case 8:
            returnCode = updatePricesGeneralReplacement(trans, logProcessing, genericPrice);
            break;
          case 9:
            returnCode = updatePricesGeneralRepair(trans, logProcessing, genericPrice);
            break;
          case 10:
            returnCode = updatePricesGeneralEmblem(trans, logProcessing, genericPrice);
            break;
          case 18:
          case 19:
          case 26:
            returnCode = updatePricesGeneralInsurance(trans, logProcessing, genericPrice);
            break;
          case 20:
            returnCode = updatePricesGeneralSpecialCharge(trans, logProcessing, genericPrice);
        }
      }
      lastGPL_id = gpl.getID();
      // Only a return of 2 means a new price record was created. Each one is committed on its own,
      // so an earlier failure does not roll back stored prices.
      if (returnCode == 2) {
        if (canCommit) {
          trans.commit();
        }
        totalRecordsGPLUpdated++;
      }
      // The same general price list is added once. Locked lists are kept out unless the run is
      // neither a percentage change nor an undo.
      if (updateChainPriceList && canCommit && !gplList.contains(gpl) &&
              (((!applyPercentage && undoPriceUpdateDate == null) || gpl.getPriceUpdateLockDate() == null ||
              ABSUtil.compareSQLDates(startDate, gpl.getPriceUpdateLockDate()) > 0))) {
        gplList.add(gpl);
      }
    }
  }

  // if the fixed price and percentage is filled, percentage will be considered
  private double computeNewPrice(Transaction trans, ScheduledProcessLogFile logProcessing,
          long dbCurrencyID, double oldPrice) throws Exception {
    // This local value sets the rounding here. It hides the field of the same name that the
    // display calls use.
    int currencyDecimals = getCurrencyForNewPrice(trans, logProcessing, dbCurrencyID);
    double newPrice = 0.0;

    if (applyPercentage) {
      newPrice = ABSUtil.round(oldPrice + (oldPrice * (percentage / 100)),
              currencyDecimals);
    }
    if ((applyFixedAmount && applyPercentage && newPrice == oldPrice) ||
            (applyFixedAmount && !applyPercentage)) {
      newPrice = ABSUtil.round(oldPrice + fixedAmount, currencyDecimals);
    }
    return newPrice;
  }

  /**
   * Returns 2 after a new wash price record is created, otherwise 1. The last showProduct argument
   * is the outcome status: 0 stored, 1 and 2 not stored after a date check, 3 no usable price, 4
   * skipped.
   */
  private int updatePricesGeneralWash(Transaction trans, ScheduledProcessLogFile logProcessing,
          GenericPrice genericPrice) throws Exception {
    GeneralWashPrice washPrice = (GeneralWashPrice) genericPrice;
    int returnCode = pdPrices.getLastPriceForUpdateGPL(trans,
            washPrice.getGeneralPriceList().getID(), washPrice.getProduct().getID(),
            washPrice.getSizeDefinition().getID(), washPrice.getFinishingMethod().getID(),
            false, washPrice, priceType, priceUpdateListType,
            applyCurrency, currencyID, startDate);

    // No current price found, or a zero price, is reported and left alone, since a percentage of
    // zero stays zero.
    if (returnCode == 1 || (returnCode != 1 && washPrice.getPrice() == 0.0)) {
      showProduct(proxyPL, logProcessing, washPrice.getProduct(),
              washPrice.getSizeDefinition().getID(), washPrice.getSizeDefinition().getCode(),
              washPrice.getFinishingMethod().getID(), washPrice.getFinishingMethod().getCode(),
              0.0, 0.0, currencyDecimals, 3);
      return 1;
    }

    double newPrice = 0.0;
    double oldPrice = washPrice.getPrice();
    Date dbStartDate = washPrice.getStartDate();
    // In undo mode the stored start date is checked against the undo date, otherwise against
    // startDate.
    int compareResultDates = ABSUtil.compareSQLDates(dbStartDate,
            (undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate));

    // With skipProduct, a price already starting on or after startDate is left as is. In undo mode
    // only a price starting after the undo date is skipped, and one starting on it is still
    // processed.
    if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || compareResultDates > 0)) {
      showProduct(proxyPL, logProcessing, washPrice.getProduct(),
              washPrice.getSizeDefinition().getID(), washPrice.getSizeDefinition().getCode(),
              washPrice.getFinishingMethod().getID(), washPrice.getFinishingMethod().getCode(),
              oldPrice, newPrice, currencyDecimals, 4);
      return 1;
    }

    // The later checks always compare with startDate, whatever the mode.
    compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);

    if (compareResultDates > 0) {
      // The stored price starts after startDate, so a second lookup is made with the flag set. On
      // success it refills washPrice, which is why its start date is read again.
      returnCode = pdPrices.getLastPriceForUpdateGPL(trans,
              washPrice.getGeneralPriceList().getID(), washPrice.getProduct().getID(),
              washPrice.getSizeDefinition().getID(), washPrice.getFinishingMethod().getID(),
              true, washPrice, priceType, priceUpdateListType,
              applyCurrency, currencyID, startDate);
      if (returnCode == 1) {
        oldPrice = washPrice.getPrice();

        showProduct(proxyPL, logProcessing, washPrice.getProduct(),
                washPrice.getSizeDefinition().getID(), washPrice.getSizeDefinition().getCode(),
                washPrice.getFinishingMethod().getID(), washPrice.getFinishingMethod().getCode(),
                oldPrice, newPrice, currencyDecimals, 1);
        return 1;
      }
      // hold startDate and compare again
      dbStartDate = washPrice.getStartDate();
      compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
    }
    // A price already starting exactly on startDate is not overwritten.
    if (compareResultDates == 0) {
      showProduct(proxyPL, logProcessing, washPrice.getProduct(),
              washPrice.getSizeDefinition().getID(), washPrice.getSizeDefinition().getCode(),
              washPrice.getFinishingMethod().getID(), washPrice.getFinishingMethod().getCode(),
              oldPrice, newPrice, currencyDecimals, 2);
      return 1;
    } else {
      oldPrice = washPrice.getPrice();
      if (undoPriceUpdateDate == null) {
        newPrice = computeNewPrice(trans, logProcessing,
                washPrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
      } else {
        // Undo restores the price found as of undoPriceUpdateDateMinusOne and stores it as a new
        // record from startDate.
        returnCode = pdPrices.getLastPriceForUpdateGPL(trans,
              washPrice.getGeneralPriceList().getID(), washPrice.getProduct().getID(),
              washPrice.getSizeDefinition().getID(), washPrice.getFinishingMethod().getID(),
              true, washPrice, priceType, priceUpdateListType,
              applyCurrency, currencyID, undoPriceUpdateDateMinusOne);
        if (returnCode == 1) {
          oldPrice = washPrice.getPrice();

          showProduct(proxyPL, logProcessing, washPrice.getProduct(),
                washPrice.getSizeDefinition().getID(), washPrice.getSizeDefinition().getCode(),
                washPrice.getFinishingMethod().getID(), washPrice.getFinishingMethod().getCode(),
                oldPrice, newPrice, currencyDecimals, 1);
          return 1;
        }
        getCurrencyForNewPrice(trans, logProcessing,
                washPrice.getGeneralPriceList().getCurrency().getID());
        newPrice = washPrice.getPrice();
      }
    }
    // The same object is given the new date and price, then stored as a new record. A failure is
    // shown, logged to the server, and returns 1. That keeps the loop running without a commit for
    // this row.
    try {
      washPrice.setStartDate(startDate);
      washPrice.setPrice(newPrice);
      pdGeneralWashPrice.createInfo(trans, washPrice);
    } catch (Exception ex2) {
      msg = res.getString("Error_updating_price") + " " +
              washPrice.getProduct().getCode() + " " + ".";
      String msgAdd = res.getString("See_server_error_log_");
      showMessage(proxyPL, logProcessing, (msg + msgAdd), true);
      msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
      ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(),
              (msg + msgAdd), false, true, session, null);
      return 1;
    }

    showProduct(proxyPL, logProcessing,
            washPrice.getProduct(), washPrice.getSizeDefinition().getID(),
            washPrice.getSizeDefinition().getCode(), washPrice.getFinishingMethod().getID(),
            washPrice.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals,
            0);
    return 2;
  }

  /**
   * Same flow as updatePricesGeneralWash, for rent prices. Changes per week are added to the
   * output, and the type of rent is set before storing.
   */
  private int updatePricesGeneralRent(Transaction trans, ScheduledProcessLogFile logProcessing,
          GenericPrice genericPrice) throws Exception {
    GeneralRentPrice rentPrice = (GeneralRentPrice) genericPrice;
    int returnCode = pdPrices.getLastPriceForUpdateGPL(trans,
            rentPrice.getGeneralPriceList().getID(), rentPrice.getProduct().getID(),
            rentPrice.getSizeDefinition().getID(), rentPrice.getFinishingMethod().getID(),
            false, rentPrice, priceType, priceUpdateListType,
            applyCurrency, currencyID, startDate);

    if (returnCode == 1 || (returnCode != 1 && rentPrice.getPrice() == 0.0)) {
      showProductRent(proxyPL, logProcessing, rentPrice.getProduct(),
              rentPrice.getSizeDefinition().getID(), rentPrice.getSizeDefinition().getCode(),
              rentPrice.getFinishingMethod().getID(), rentPrice.getFinishingMethod().getCode(),
              rentPrice.getChangesPerWeek(), 0.0, 0.0, currencyDecimals, 3);
      return 1;
    }

    double newPrice = 0.0;
    double oldPrice = rentPrice.getPrice();
    Date dbStartDate = rentPrice.getStartDate();
    int compareResultDates = ABSUtil.compareSQLDates(dbStartDate,
            (undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate));

    if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || compareResultDates > 0)) {
      showProductRent(proxyPL, logProcessing, rentPrice.getProduct(),
              rentPrice.getSizeDefinition().getID(), rentPrice.getSizeDefinition().getCode(),
              rentPrice.getFinishingMethod().getID(), rentPrice.getFinishingMethod().getCode(),
              rentPrice.getChangesPerWeek(), oldPrice, newPrice, currencyDecimals, 4);
      return 1;
    }

    compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);

    if (compareResultDates > 0) {
      returnCode = pdPrices.getLastPriceForUpdateGPL(trans,
              rentPrice.getGeneralPriceList().getID(), rentPrice.getProduct().getID(),
              rentPrice.getSizeDefinition().getID(), rentPrice.getFinishingMethod().getID(),
              true, rentPrice, priceType, priceUpdateListType,
              applyCurrency, currencyID, startDate);
      if (returnCode == 1) {
        showProductRent(proxyPL, logProcessing, rentPrice.getProduct(),
                rentPrice.getSizeDefinition().getID(), rentPrice.getSizeDefinition().getCode(),
                rentPrice.getFinishingMethod().getID(), rentPrice.getFinishingMethod().getCode(),
                rentPrice.getChangesPerWeek(), oldPrice, newPrice, currencyDecimals,
                1);
        return 1;
      }
      // hold startDate and compare again
      dbStartDate = rentPrice.getStartDate();
      compareResultDates = ABSUtil.compareSQLDates(dbStartDate, startDate);
    }
    if (compareResultDates == 0) {
      showProductRent(proxyPL, logProcessing, rentPrice.getProduct(),
              rentPrice.getSizeDefinition().getID(), rentPrice.getSizeDefinition().getCode(),
              rentPrice.getFinishingMethod().getID(), rentPrice.getFinishingMethod().getCode(),
              rentPrice.getChangesPerWeek(), oldPrice, newPrice, currencyDecimals,
              2);
      return 1;
    } else {
      oldPrice = rentPrice.getPrice();
      if (undoPriceUpdateDate == null) {
        newPrice = computeNewPrice(trans, logProcessing,
                rentPrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
      } else {
        returnCode = pdPrices.getLastPriceForUpdateGPL(trans,
              rentPrice.getGeneralPriceList().getID(), rentPrice.getProduct().getID(),
              rentPrice.getSizeDefinition().getID(), rentPrice.getFinishingMethod().getID(),
              true, rentPrice, priceType, priceUpdateListType,
              applyCurrency, currencyID, undoPriceUpdateDateMinusOne);
        if (returnCode == 1) {
          oldPrice = rentPrice.getPrice();

          showProduct(proxyPL, logProcessing, rentPrice.getProduct(),
                rentPrice.getSizeDefinition().getID(), rentPrice.getSizeDefinition().getCode(),
                rentPrice.getFinishingMethod().getID(), rentPrice.getFinishingMethod().getCode(),
                oldPrice, newPrice, currencyDecimals, 1);
          return 1;
        }
        getCurrencyForNewPrice(trans, logProcessing,
                rentPrice.getGeneralPriceList().getCurrency().getID());
        newPrice = rentPrice.getPrice();
      }
    }
    try {
      rentPrice.setStartDate(startDate);
      rentPrice.setPrice(newPrice);
      // map the price list type to the matching type of rent
      if (priceUpdateListType == 2) {
        rentPrice.setTypeOfRent(1);
      } else if (priceUpdateListType == 3) {
        rentPrice.setTypeOfRent(2);
      } else if (priceUpdateListType == 4) {
        rentPrice.setTypeOfRent(4);
      } else if (priceUpdateListType == 17) {
        rentPrice.setTypeOfRent(5);
      } else if (priceUpdateListType == 14) {
        rentPrice.setTypeOfRent(6);
      } else if (priceUpdateListType == 16) {
        rentPrice.setTypeOfRent(7);
      } else if (priceUpdateListType == 22) {
        rentPrice.setTypeOfRent(9);
      } else if (priceUpdateListType == 23) {
        rentPrice.setTypeOfRent(10);
      }
      pdGeneralRentPrice.createInfo(trans, rentPrice);
    } catch (Exception ex2) {
      msg = res.getString("Error_updating_price") + " " +
              rentPrice.getProduct().getCode() + " " + ".";
      String msgAdd = res.getString("See_server_error_log_");
      showMessage(proxyPL, logProcessing, (msg + msgAdd), true);
      msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
      ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(),
              (msg + msgAdd), false, true, session, null);
      return 1;
    }

    showProductRent(proxyPL, logProcessing,
            rentPrice.getProduct(), rentPrice.getSizeDefinition().getID(),
            rentPrice.getSizeDefinition().getCode(), rentPrice.getFinishingMethod().getID(),
            rentPrice.getFinishingMethod().getCode(), rentPrice.getChangesPerWeek(),
            oldPrice, newPrice, currencyDecimals, 0);
    return 2;
  }

}
