package obvatia.bl.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.product.Product;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCurrency;
import obvatia.exceptions.ExceptionHandlerBase;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.HelperTools;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Reporting helpers for a price update run. Each line is sent to the progress listener and written
 * to a log file in the PRICEUPDATE folder.
 */
public class PriceUpdates extends MethodObject
{
  ABSResourceBundle res;
  /**
   * Timestamp for log file names: an eight-digit day, an underscore, then hour, the letter h and
   * minutes.
   */
  private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");

  //--------------------------------------------------------------------
  // ----- logging area -----
  
  private ScheduledProcessLogFile logProcessing = null;
  ProxyCallbackProgressListener proxyPL;
  boolean updateMoreCustomerPriceListType;
  int priceUpdateListType;
  boolean applyCurrency;
  long currencyID;
  Date undoPriceUpdateDate;
  String logFileName = "";
  /**
   * Shared scratch text for messages. Some methods declare a local msg that hides this field.
   */
  String msg = null;
  IPDCurrency pdCurrency;
  /**
   * Cache of the last loaded currency and its decimals, used by getCurrencyForNewPrice.
   */
  Currency currency = null;
  int currencyDecimals = 0;
  Language language;

  private ScheduledProcessLogFile createLogFile(String fileName,
                                                String priceTypeName,
                                                String runTypeName,
                                                long absLogProcessJobID,
                                                int settingLogDestination) throws ServerArchipelException
  {
    Calendar cal = Calendar.getInstance();
    String timestamp = sdf.format(cal.getTime());
    
    String processName = fileName + "_" + priceTypeName + "_" + runTypeName;
    
    // The returned log file gets the process name and timestamp separately. The full
    // "<process>_<timestamp>.log" name is kept only in logFileName.
    fileName = processName + "_" + timestamp + ".log";

    String folder = null;
    // When no log folder is configured, PRICEUPDATE is used as a relative path. The folder is
    // created before the log file object is built.
    if (ABSFolders.getInstance().getLogFolder().length() > 0)
    {
      folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar +
               "PRICEUPDATE";
    }
    else
    {
      folder = "PRICEUPDATE";
    }
    HelperTools.makeFolder(folder);

    logFileName = fileName;

    return new ScheduledProcessLogFile(processName,
                                       timestamp,
                                       absLogProcessJobID,
                                       settingLogDestination,
                                       folder);

  }

  private void showMessage(ProxyCallbackProgressListener proxyPL,
                           ScheduledProcessLogFile fw,
                           String message,
                           boolean error)
  {
    // Every report line goes first to the progress listener and then to the log file.
    try
    {
      if (error)
      {
        proxyPL.setErrorMessage(message);
      }
      else
      {
        proxyPL.setMessage(message);
      }
      // Errors go to the log with priority 3 and everything else with priority 1. If the log write
      // fails, only that failure is logged and the run continues. A null listener or log file is
      // not caught here.
      addToLog(fw, message, (error ? 3 : 1));
    }
    catch (ServerArchipelException ex)
    {
      ExceptionHandlerServer.handleWithLogOnly(ex,
        res.getString("Cannot_write_into_log"));
    }
  }

  private void addToLog(ScheduledProcessLogFile fw,
                        String message) throws
    ServerArchipelException
  {
    addToLog(fw, message, 1);
  }

  private void addToLog(ScheduledProcessLogFile fw,
                        String message,
                        int priority) throws
    ServerArchipelException
  {
    fw.addMessageLinePlusNewLine(message, priority);
  }

  private void addNewLineToLog(ScheduledProcessLogFile fw) throws
    ServerArchipelException
  {
    // A line with a single space is used as a blank separator.
    addToLog(fw, " ");
  }

  /**
   * Tolerates a null log and swallows any failure while closing, so this can always be called
   * during cleanup.
   */
  private void closeLog(ScheduledProcessLogFile logProcessing)
  {
    try
    {
      if (logProcessing != null)
        logProcessing.end();
    }
    catch (Exception ex)
    {
      ExceptionHandlerServer.handleWithLogOnly(ex,
        res.getString("Cannot_close_log_file"));
    }
  }




  private int getCurrencyForNewPrice(Transaction trans, ScheduledProcessLogFile logProcessing, long dbCurrencyID) throws
      Exception
  {
    //this sub method determines which currency will be used:
    //-the chosen currency when applyCurrency is set
    //or
    //-the currency from db
    
    long localCurrencyID = 0;
    
    // The chosen currency overrides the one stored with the price only when applyCurrency is set
    // and currencyID is positive. Otherwise the database currency is used.
    if ( applyCurrency && currencyID > 0)
    {
      localCurrencyID = currencyID;
    }
    else
    {
      localCurrencyID = dbCurrencyID;
    }
    
    // The currency and its decimal count are cached in fields across calls and reloaded only when
    // the effective currency ID changes. So the header below is written once per change of
    // currency, not once per price, and the return value can come from an earlier call.
    if( currency == null ||
        (currency != null &&
         currency.getID() != localCurrencyID)
        )
    {
      // get the currency object for currencyID
      currency = getCurrency(trans,
                             localCurrencyID);
      // get the number of decimals for the new currency
      currencyDecimals = currency.getDecimals();
      // The currency header is skipped in the many-customers mode, but the cache above is still
      // refreshed.
      if(!updateMoreCustomerPriceListType)
      {
        addNewLineToLog(logProcessing);
        msg = res.getString("The_Following_Prices") + " " +
              currency.getCode() + " " + res.getString("with") + " " + currencyDecimals +
              " " + res.getString("decimals");
  
        showMessage(proxyPL, logProcessing, msg, false);
        addNewLineToLog(logProcessing);
      }
    }

    return currencyDecimals;
  }

  private Currency getCurrency(Transaction trans,
                               long currencyID) throws
      Exception
  {
    // pdCurrency must be set before this is called. The Currency object is filled in by loadInfo
    // on the given transaction.
    Currency currency = new Currency(currencyID);
    pdCurrency.loadInfo(trans,
                        currency);
    return currency;
  }

  private void showUserSelection(String name,
                                 boolean all,
                                 String from,
                                 String to)
  {
    // Produces "name    : All" or "name    : From x To y", using resource strings for the words.
    String msg = name + "    " + ":" + " ";
    if (all)
    {
      msg += res.getString("All");
    }
    else
    {
      msg += res.getString("From") + " " + from + 
              " " + res.getString("To") + " " + to;
    }

    showMessage(proxyPL, logProcessing, msg, false);
  }

  private void showGeneralPriceList(long generalPriceListID,
                                    String code,
                                    String priceIndexCode)
  {
    if (ExceptionHandlerBase.isDebugWorkingMode())
    {
      // Debug mode adds the price list ID in parentheses. A null price index code is shown as
      // nothing.
      msg = res.getString("General_Price_List") + "    " + ":" + " " + code +
            "(" + generalPriceListID +
            ")" + " " + (priceIndexCode == null ? "" : priceIndexCode);
    }
    else
    {
      msg = res.getString("General_Price_List") + "    " + ":" + " " + code +
            " " + (priceIndexCode == null ? "" : priceIndexCode);
    }
    showMessage(proxyPL, logProcessing, msg, false);
  }

  private void showProductRent(ProxyCallbackProgressListener proxyPL,
                               ScheduledProcessLogFile fw,
                               Product product,
                               long sizeID,
                               String sizeCode,
                               long finishingMethodID,
                               String finMethodCode,
                               int changesPerWeek,
                               double oldPrice,
                               double newPrice,
                               int noDecimals,
                               int reason)
  {
    String msg = null;
    long productID = product.getID();
    String productCode = product.getCode();
    DescriptionObject desc = product.getDescription(language);
    String productDescription = desc == null ? "" : desc.getDescription();
    if (productDescription == null)
    {
      productDescription = "";
    }

    // Debug mode inserts "(id)" after each code, but padding is still computed from the code
    // length alone. Debug columns therefore do not line up, and the finishing method column is 6
    // wide instead of 12.
    if (ExceptionHandlerBase.isDebugWorkingMode())
    {
      // Widths: code 12, description 30, size 12. For example, a 4-character product code gets 8
      // spaces of padding.
      msg = productCode + "(" + productID + ")" +
            dupSP(12 - productCode.length()) + " " +

            "    " + productDescription +
            dupSP(30 - productDescription.length()) + " " +

            sizeCode + "(" + sizeID + ")" + dupSP(12 - sizeCode.length()) +
            " " +

            finMethodCode + "(" + finishingMethodID + ")" +
            dupSP(6 - finMethodCode.length());
    }
    else
    {
      msg = productCode + dupSP(12 - productCode.length()) + " " +

            "    " + productDescription +
            dupSP(30 - productDescription.length()) + " " +

            sizeCode + dupSP(12 - sizeCode.length()) + " " +

            finMethodCode + dupSP(12 - finMethodCode.length());
    }
    // List types 3 and 4 add a changes-per-week column before the status or prices.
    if (((priceUpdateListType == 3) ||
         (priceUpdateListType == 4))
        )
    {
      msg += "        " + changesPerWeek + " " + " ";
    }
    if (reason == 1)
    {
      msg += " " + res.getString("has_no_price");
    }
    else if (reason == 3)
    {
      msg += " " + res.getString("has_no_price_");
    }
    else if (reason == 2)
    {
      msg += " " + res.getString("has_already_a_price");
    }
    else if (reason == 4)
    {
      msg += " " + res.getString("has_already_a_price1");
    }
    else
    {
      msg += "        " + getFormattedPrices(oldPrice, newPrice, noDecimals);
    }
    // In the many-customers mode only reason 0 lines reach the listener and log, so the skip
    // messages are dropped. Any reason other than 1 to 4 is formatted with prices. Outside reason
    // 0, such a line is dropped in this mode as well.
    if( (!updateMoreCustomerPriceListType) || 
        (reason == 0)
      )
    showMessage(proxyPL, fw, msg, false);
  }

  private void showProduct(ProxyCallbackProgressListener proxyPL,
                           ScheduledProcessLogFile fw,
                           Product product,
                           long sizeID,
                           String sizeCode,
                           long finishingMethodID,
                           String finMethodCode,
                           double oldPrice,
                           double newPrice,
                           int noDecimals,
                           int reason)
  {
    String msg = null;
    long productID = product.getID();
    String productCode = product.getCode();
    DescriptionObject desc = product.getDescription(language);
    String productDescription = desc == null ? "" : desc.getDescription();
    if (productDescription == null)
    {
      productDescription = "";
    }

    if (ExceptionHandlerBase.isDebugWorkingMode())
    {
      msg = productCode + "(" + productID + ")" +
            dupSP(12 - productCode.length()) + " " +

            "    " + productDescription +
            dupSP(30 - productDescription.length()) + " " +

            sizeCode + "(" + sizeID + ")" + dupSP(12 - sizeCode.length()) +
            " " +

            finMethodCode + "(" + finishingMethodID + ")" +
            dupSP(6 - finMethodCode.length());
    }
    else
    {
      msg = productCode + dupSP(12 - productCode.length()) + " " +

            "    " + productDescription +
            dupSP(30 - productDescription.length()) + " " +

            sizeCode + dupSP(12 - sizeCode.length()) + " " +

            finMethodCode + dupSP(12 - finMethodCode.length());
    }
    if (reason == 1)
    {
      // When an undo date is set, reasons 1 and 4 use different resource keys. Reasons 2 and 3 do
      // not depend on it.
      if(undoPriceUpdateDate == null)
      {
        msg += " " + res.getString("has_no_price");
      }
      else
      {
        msg += " " + res.getString("has_no_price1");
      }
    }
    else if (reason == 3)
    {
      msg += " " + res.getString("has_no_price_");
    }
    else if (reason == 2)
    {
      msg += " " + res.getString("has_already_a_price");
    }
    else if (reason == 4)
    {
      if(undoPriceUpdateDate == null)
      {
        msg += " " + res.getString("has_already_a_price1");
      }
      else
      {
        msg += " " + res.getString("has_already_a_price2");
      }
    }
    else
    {
      msg += "        " + getFormattedPrices(oldPrice, newPrice, noDecimals);
    }
    if( (!updateMoreCustomerPriceListType) || 
        (reason == 0)
      )
    showMessage(proxyPL, fw, msg, false);
  }

  private void showProduct(ProxyCallbackProgressListener proxyPL,
                           ScheduledProcessLogFile fw,
                           Product product,
                           long sizeID,
                           String sizeCode,
                           double oldPrice,
                           double newPrice,
                           int noDecimals,
                           int reason)
  {
    String msg = null;
    long productID = product.getID();
    String productCode = product.getCode();
    DescriptionObject desc = product.getDescription(language);
    String productDescription = desc == null ? "" : desc.getDescription();
    if (productDescription == null)
    {
      productDescription = "";
    }

    if (ExceptionHandlerBase.isDebugWorkingMode())
    {
      msg = productCode + "(" + productID + ")" +
            dupSP(12 - productCode.length()) + " " +

            "    " + productDescription +
            dupSP(30 - productDescription.length()) + " " +

            sizeCode + "(" + sizeID + ")" + dupSP(12 - sizeCode.length());
    }
    else
    {
      // Without a finishing method, the size column is 20 wide here, but 12 in debug mode.
      msg = productCode + dupSP(12 - productCode.length()) + " " +
            "    " + productDescription +
            dupSP(30 - productDescription.length()) + " " +
            sizeCode + dupSP(20 - sizeCode.length());
    }
    if (reason == 1)
    {
      msg += " " + res.getString("has_no_price");
    }
    else if (reason == 3)
    {
      msg += " " + res.getString("has_no_price_");
    }
    else if (reason == 2)
    {
      msg += " " + res.getString("has_already_a_price");
    }
    else if (reason == 4)
    {
      msg += " " + res.getString("has_already_a_price1");
    }
    else
    {
      msg += "            " + getFormattedPrices(oldPrice, newPrice, noDecimals);
    }
    if( (!updateMoreCustomerPriceListType) || 
        (reason == 0)
      )
    showMessage(proxyPL, fw, msg, false);
  }

  private void showWearerEmployment(ProxyCallbackProgressListener proxyPL,
                                    ScheduledProcessLogFile fw,
                                    String wearerNumber,
                                    String wearerName,
                                    String employmentSequence,
                                    double oldPrice,
                                    double newPrice,
                                    int noDecimals,
                                    int reason)
  {
    // Unlike the dupSP layouts, these columns are fixed widths (9, 35, 11) and do not change in
    // debug mode. Wearer lines are never filtered by the many-customers mode.
    String msg = ABSUtil.rightPad(wearerNumber, 9, ' ') +
                 ABSUtil.rightPad(wearerName, 35, ' ') +
                 ABSUtil.rightPad(employmentSequence, 11, ' ');

    if (reason == 1)
    {
      msg += " " + res.getString("has_no_price");
    }
    else if (reason == 3)
    {
      msg += " " + res.getString("has_no_price_");
    }
    else if (reason == 2)
    {
      msg += " " + res.getString("has_already_a_price");
    }
    else if (reason == 4)
    {
      msg += " " + res.getString("has_already_a_price1");
    }
    else
    {
      msg += "            " + getFormattedPrices(oldPrice, newPrice, noDecimals);
    }
    showMessage(proxyPL, fw, msg, false);
  }

  private void showWearerInventory(ProxyCallbackProgressListener proxyPL,
                                   ScheduledProcessLogFile fw,
                                   String wearerNumber,
                                   String wearerName,
                                   Product product,
                                   String sizeCode,
                                   String finMethodCode,
                                   double oldPrice,
                                   double newPrice,
                                   int noDecimals,
                                   int reason)
  {
    String productCode = product.getCode();
    DescriptionObject desc = product.getDescription(language);
    String productDescription = desc == null ? "" : desc.getDescription();
    if (productDescription == null)
    {
      productDescription = "";
    }
    // Column widths are 9, 35, 13, 31, 13 and 17. The prices follow the finishing column with no
    // extra spacer.
    String msg = ABSUtil.rightPad(wearerNumber, 9, ' ') +
                 ABSUtil.rightPad(wearerName, 35, ' ') +
                 ABSUtil.rightPad(productCode, 13, ' ') +
                 ABSUtil.rightPad(productDescription, 31, ' ') +
                 ABSUtil.rightPad(sizeCode, 13, ' ') +
                 ABSUtil.rightPad(finMethodCode, 17, ' ')
                 ;

    if (reason == 1)
    {
      msg += " " + res.getString("has_no_price");
    }
    else if (reason == 3)
    {
      msg += " " + res.getString("has_no_price_");
    }
    else if (reason == 2)
    {
      msg += " " + res.getString("has_already_a_price");
    }
    else if (reason == 4)
    {
      msg += " " + res.getString("has_already_a_price1");
    }
    else
    {
      msg += getFormattedPrices(oldPrice, newPrice, noDecimals);
    }
    showMessage(proxyPL, fw, msg, false);
  }

  private void showWeighingCategory(ProxyCallbackProgressListener proxyPL,
                                    ScheduledProcessLogFile fw,
                                    long weighingCategoryID,
                                    String weighingCategoryCode,
                                    double oldPrice,
                                    double newPrice,
                                    int noDecimals,
                                    int reason)
  {
    String msg = null;

    if (ExceptionHandlerBase.isDebugWorkingMode())
    {
      msg = weighingCategoryCode + "(" + weighingCategoryID + ")" +
            dupSP(6 - weighingCategoryCode.length());
    }
    else
    {
      msg = weighingCategoryCode + dupSP(6 - weighingCategoryCode.length()) +
            "    ";
    }
    if (reason == 1)
    {
      msg += " " + res.getString("has_no_price");
    }
    else if (reason == 3)
    {
      msg += " " + res.getString("has_no_price_");
    }
    else if (reason == 2)
    {
      msg += " " + res.getString("has_already_a_price");
    }
    else if (reason == 4)
    {
      msg += " " + res.getString("has_already_a_price1");
    }
    else
    {
      msg += "                " + getFormattedPrices(oldPrice,
          newPrice,
          noDecimals);
    }
    // Weighing category lines follow the many-customers filter. Repair type, special charge and
    // wearer lines do not.
    if( (!updateMoreCustomerPriceListType) || 
        (reason == 0)
      )
    showMessage(proxyPL, fw, msg, false);
  }

  private void showRepairType(ProxyCallbackProgressListener proxyPL,
                              ScheduledProcessLogFile fw,
                              long repairTypeID,
                              String repairTypeCode,
                              double oldPrice,
                              double newPrice,
                              double oldPricePerMinute,
                              double newPricePerMinute,
                              int noDecimals,
                              int reason)
  {
    String msg = null;

    if (ExceptionHandlerBase.isDebugWorkingMode())
    {
      msg = repairTypeCode + "(" + repairTypeID + ")" +
            dupSP(6 - repairTypeCode.length());
    }
    else
    {
      msg = repairTypeCode + dupSP(6 - repairTypeCode.length());
    }
    if (reason == 1)
    {
      msg += " " + res.getString("has_no_price");
    }
    else if (reason == 3)
    {
      msg += " " + res.getString("has_no_price_");
    }
    else if (reason == 2)
    {
      msg += " " + res.getString("has_already_a_price");
    }
    else if (reason == 4)
    {
      msg += " " + res.getString("has_already_a_price1");
    }
    else
    {
      // Per-minute prices are formatted with the same number of decimals as the main price.
      msg += "                " + getFormattedPrices(oldPrice,
          newPrice,
          noDecimals)
          +
          "        " + getFormattedPricesPerMinutes(oldPricePerMinute,
          newPricePerMinute,
          noDecimals)
          ;
    }
    showMessage(proxyPL, fw, msg, false);
  }

  private void showCustomer(ProxyCallbackProgressListener proxyPL,
                            ScheduledProcessLogFile fw,
                            long customerID,
                            long customerNumber,
                            String customerDescription)
  {
    if (ExceptionHandlerBase.isDebugWorkingMode())
    {
      // This writes the shared msg field, not a local, so it overwrites whatever text the field
      // held. The customer number is padded to 12 characters, so 4711 gets 8 spaces.
      msg = res.getString("Customer_") + " " + customerNumber + "(" + customerID +
            ")" +
            dupSP(12 - ("" + customerNumber).length()) + " " + customerDescription;

    }
    else
    {
      msg = res.getString("Customer_") + " " + customerNumber +
            dupSP(12 - ("" + customerNumber).length()) + " " + customerDescription;
    }
    showMessage(proxyPL, fw, msg, false);
  }

  private void showSpecialCharge(ProxyCallbackProgressListener proxyPL,
                                 ScheduledProcessLogFile fw,
                                 long specialChargeID,
                                 String specialChargeCode,
                                 double oldPrice,
                                 double newPrice,
                                 int noDecimals,
                                 int reason)
  {
    String msg = null;

    if (ExceptionHandlerBase.isDebugWorkingMode())
    {
      msg = specialChargeCode + "(" + specialChargeID + ")" +
            dupSP(6 - specialChargeCode.length());
    }
    else
    {
      msg = specialChargeCode + dupSP(6 - specialChargeCode.length()) + "    ";
    }
    if (reason == 1)
    {
      msg += " " + res.getString("has_no_price");
    }
    else if (reason == 3)
    {
      msg += " " + res.getString("has_no_price_");
    }
    else if (reason == 2)
    {
      msg += " " + res.getString("has_already_a_price");
    }
    else if (reason == 4)
    {
      msg += " " + res.getString("has_already_a_price1");
    }
    else
    {
      msg += "                " + getFormattedPrices(oldPrice, newPrice, noDecimals);
    }
    showMessage(proxyPL, fw, msg,false);
  }


  private void showWearerFunction(ProxyCallbackProgressListener proxyPL,
                                  ScheduledProcessLogFile fw,
                                  long wearerFunctionID,
                                  String wearerFunctionCode,
                                  double oldPrice,
                                  double newPrice,
                                  int noDecimals,
                                  int reason,
                                  Customer customer)
  {
    String msg = null;

    if (ExceptionHandlerBase.isDebugWorkingMode())
    {
      msg = wearerFunctionCode + "(" + wearerFunctionID + ")" +
            dupSP(6 - wearerFunctionCode.length());
    }
    else
    {
      msg = wearerFunctionCode + dupSP(6 - wearerFunctionCode.length()) + "    ";
    }
    if (reason == 1)
    {
      msg += " " + res.getString("has_no_price");
    }
    else if (reason == 3)
    {
      msg += " " + res.getString("has_no_price_");
    }
    else if (reason == 2)
    {
      msg += " " + res.getString("has_already_a_price");
    }
    else if (reason == 4)
    {
      msg += " " + res.getString("has_already_a_price1");
    }
    else
    {
      msg += "                " +
             getFormattedPrices(oldPrice, newPrice, noDecimals);
    }
    showMessage(proxyPL, fw, msg, false);
  }

  /**
   * Returns noDecimals zeros, for example 2 gives "00" and 0 gives "". A negative count throws,
   * because of the StringBuffer capacity.
   */
  private String decimals(int noDecimals)
  {
    StringBuffer buffer = new StringBuffer(noDecimals);
    for (int i = 0; i < noDecimals; i++)
    {
      buffer.append("0");
    }
    return new String(buffer);
  }

  /**
   * A zero or negative length gives an empty string. The guard is needed because StringBuffer
   * rejects a negative capacity, and callers pass width minus text length, which goes negative for
   * long codes. Text longer than its column is not cut, so the later columns on that line shift
   * right.
   */
  private String dupSP(int length)
  {
    if (length <= 0)
      return "";
    StringBuffer s = new StringBuffer(length);

    for (int i = 0; i < length; i++)
      s.append(" ");
    return new String(s);
  }

}
