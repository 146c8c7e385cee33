package obvatia.bl.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.exceptions.ExceptionHandlerBase;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Method object that runs one price update. It keeps all selection parameters in fields for the
 * update helpers, logs a heading with those parameters, runs either the general or the customer
 * related update, and logs the totals.
 */
public class PriceUpdates extends MethodObject
{
  ABSResourceBundle res;
  /**
   * Pattern for the run timestamp in the heading, with minutes.
   */
  private final static SimpleDateFormat sdf2 =
      new SimpleDateFormat("MM/dd/yyyy HH:mm");
  /**
   * Date only pattern for the start date line.
   */
  private final static SimpleDateFormat sdf3 =
      new SimpleDateFormat("MM/dd/yyyy");

  private ScheduledProcessLogFile logProcessing = null;
  ProxyCallbackProgressListener proxyPL;
  long   businessUnitID;
  boolean updateGeneralPriceList;
  int priceUpdateListType;
  boolean allPriceIndexCodes;
  String fromPriceIndexCode, toPriceIndexCode;
  boolean allPriceList;
  String fromPriceCode, toPriceCode;
  boolean allMarketSegments;
  String fromMarketSegmentCode, toMarketSegmentCode;
  boolean allCustomers;
  long minCustomerNumber, maxCustomerNumber;
  boolean allChains;
  String fromChainCode, toChainCode;
  boolean allProductGroups,allProducts,allSizes,allFinishingMethods,
      allWeighingCategories,allRepairTypes, allChanges,allSpecialCharges,
      allWearerFunction;
  /**
   * Read only when logging the changes per week selection; false unless changed elsewhere.
   */
  boolean setPricePerChange = false;
  String fromProductGroupCode, toProductGroupCode,
  fromProductCode, toProductCode,
  fromSizeCode, toSizeCode,
  fromFinishingMethodCode, toFinishingMethodCode,
  fromWeighingCategoryCode, toWeighingCategoryCode;
  long fromChanges,toChanges,fromFrequency, toFrequency;
  String  fromRepairTypeCode, toRepairTypeCode;
  String fromSpecialChargeCode, toSpecialChargeCode;
  String fromWearerFunctionCode, toWearerFunctionCode;

  boolean updateFixedRepairPrice;
  boolean updatePerMinutePrice;
  boolean applyPercentage;
  double percentage;
  boolean applyFixedAmount;
  double fixedAmount;
  boolean applyCurrency;
  long currencyID;
  Date startDate;
  boolean skipProduct, excludeAniversary, includeInactive, canCommit;
  int priceType = 0;
  int totalRecords = 0, totalRecordsUpdated = 0,
  totalRecordsGPLUpdated = 0, totalRecordsCSPLUpdated = 0;
  String msg = null;
  IPricesPDHelper pdPrices;

  Currency currency = null;
  int currencyDecimals = 0;
  private boolean hasEasyCare;

  /**
   * Copies the arguments into fields, writes the heading and column titles to the log and the
   * progress listener, runs the update and logs the totals. Exceptions raised after the log file
   * is created are handled here and not thrown to the caller.
   */
  public void updatePrices(Transaction trans,
                           ProxyCallbackProgressListener proxyPL,
                           int settingLogDestination,
                           long absLogProcessJobID,
                           long businessUnitID,
                           boolean updateGeneralPriceList,
                           int priceUpdateListType,
                           boolean allPriceIndexCodes,
                           String fromPriceIndexCode,
                           String toPriceIndexCode,
                           boolean allPriceList, String fromPriceCode,
                           String toPriceCode, boolean allMarketSegments,
                           String fromMarketSegmentCode,
                           String toMarketSegmentCode,
                           boolean allChains,
                           String fromChainCode,
                           String toChainCode,
                           boolean allCustomers, long minCustomerNumber,
                           long maxCustomerNumber, boolean allProductGroups,
                           boolean allProducts, boolean allSizes,
                           boolean allFinishingMethods,
                           boolean allWeighingCategories,
                           boolean allRepairTypes,
                           boolean allChanges,
                           boolean allSpecialCharges,
                           boolean allWearerFunction,
                           String fromProductGroupCode,
                           String toProductGroupCode,
                           String fromProductCode, String toProductCode,
                           String fromSizeCode, String toSizeCode,
                           String fromFinishingMethodCode,
                           String toFinishingMethodCode,
                           String fromWeighingCategoryCode,
                           String toWeighingCategoryCode,
                           long fromChanges, long toChanges,
                           long fromFrequency, long toFrequency,
                           String fromRepairTypeCode,
                           String toRepairTypeCode,
                           String fromSpecialChargeCode,
                           String toSpecialChargeCode,
                           String fromWearerFunctionCode,
                           String toWearerFunctionCode,
                           boolean updateFixedRepairPrice,
                           boolean updatePerMinutePrice,
                           boolean applyPercentage, double percentage,
                           boolean applyFixedAmount, double fixedAmount,
                           boolean applyCurrency, long currencyID,
                           java.sql.Date startDate,
                           boolean skipProduct, boolean excludeAniversary,
                           boolean includeInactive, boolean canCommit) throws
      Exception
  {
    this.proxyPL = proxyPL ;
    this.businessUnitID = businessUnitID;
    this.updateGeneralPriceList = updateGeneralPriceList;
    this.priceUpdateListType = priceUpdateListType;
    this.allPriceIndexCodes = allPriceIndexCodes;
    this.fromPriceIndexCode = fromPriceIndexCode;
    this.toPriceIndexCode = toPriceIndexCode;
    this.allPriceList = allPriceList;
    this.fromPriceCode = fromPriceCode;
    this.toPriceCode = toPriceCode;
    this.allMarketSegments =  allMarketSegments;
    this.fromMarketSegmentCode = fromMarketSegmentCode;
    this.toMarketSegmentCode = toMarketSegmentCode;
    this.allChains =  allChains;
    this.fromChainCode = fromChainCode;
    this.toChainCode = toChainCode;
    this.allCustomers = allCustomers;
    this.minCustomerNumber = minCustomerNumber;
    this.maxCustomerNumber = maxCustomerNumber;
    this.allProductGroups = allProductGroups;
    this.allProducts = allProducts;
    this.allSizes = allSizes;
    this.allFinishingMethods = allFinishingMethods;

    // wearer employment prices always cover all product selections
    if(priceUpdateListType == 11){
      // These overrides must stay after the copies of the four flags above. If they were moved
      // before those copies, the caller's values would win again.
      this.allProductGroups = true;
      this.allProducts = true;
      this.allSizes = true;
      this.allFinishingMethods = true;
    }

    this.allWeighingCategories = allWeighingCategories;
    this.allRepairTypes = allRepairTypes;
    this.allChanges = allChanges;
    this.fromProductGroupCode = fromProductGroupCode;
    this.toProductGroupCode = toProductGroupCode;
    this.fromProductCode = fromProductCode;
    this.toProductCode = toProductCode;
    this.fromSizeCode = fromSizeCode;
    this.toSizeCode = toSizeCode;
    this.fromFinishingMethodCode = fromFinishingMethodCode;
    this.toFinishingMethodCode = toFinishingMethodCode;
    this.fromWeighingCategoryCode = fromWeighingCategoryCode;
    this.toWeighingCategoryCode = toWeighingCategoryCode;
    this.fromChanges = fromChanges;
    this.toChanges = toChanges;
    this.fromFrequency = fromFrequency;
    this.toFrequency = toFrequency;
    this.fromRepairTypeCode = fromRepairTypeCode;
    this.toRepairTypeCode = toRepairTypeCode;
    this.updateFixedRepairPrice = updateFixedRepairPrice;
    this.updatePerMinutePrice = updatePerMinutePrice;
    this.applyPercentage = applyPercentage;
    this.percentage = percentage;
    this.applyFixedAmount = applyFixedAmount;
    this.fixedAmount = fixedAmount;
    this.applyCurrency = applyCurrency;
    this.currencyID = currencyID;
    this.startDate = startDate;
    this.skipProduct = skipProduct;
    this.excludeAniversary = excludeAniversary;
    this.includeInactive = includeInactive;
    this.canCommit = canCommit;
    this.allSpecialCharges = allSpecialCharges;
    this.fromSpecialChargeCode = fromSpecialChargeCode;
    this.toSpecialChargeCode = toSpecialChargeCode;
    this.allWearerFunction = allWearerFunction;
    this.fromWearerFunctionCode = fromWearerFunctionCode;
    this.toWearerFunctionCode = toWearerFunctionCode;

    String name="";
    String logname="";
    // Maps the list type to its display name, log file name and price type. Several list types
    // share one price type; for example 2, 3, 4, 11 and 12 all give 2. An unknown type leaves both
    // names empty and keeps whatever priceType already holds.
    switch (priceUpdateListType){
    case 1: name=res.getString("msgWashPrice"); logname="WashPrice";  priceType = 1; break;
    case 2: name=res.getString("msgRentPerPiecePrice"); logname="RentPerPiecePrice"; priceType = 2; break;
    case 3: name=res.getString("msgRentOnChangesPerWeekPrice"); logname="RentOnChangesPerWeekPrice"; priceType = 2; break;
    case 4: name=res.getString("msgRentPerFrequencyPrice"); logname="RentPerFrequencyPrice"; priceType = 2; break;
    case 5: name=res.getString("msgSoilWeighingPrice"); logname="SoilWeighingPrice"; priceType = 5; break;
    case 6: name=res.getString("msgCleanWeighingPrice"); logname="CleanWeighingPrice"; priceType = 5; break;
    case 7: name=res.getString("msgSalesPrice"); logname="SalesPrice"; priceType = 4; break;
    case 8: name=res.getString("msgReplacementPrice"); logname="ReplacementPrice"; priceType = 3; break;
    case 9: name=res.getString("msgRepairPrice"); logname="RepairPrice"; priceType = 6; break;
    case 10: name=res.getString("msgEmblemPrice"); logname="EmblemPrice"; priceType = 7; break;
    case 11: name=res.getString("msgWearerEmploymentPrice"); logname="WearerEmploymentPrice"; priceType = 2; break;
    case 12: name=res.getString("msgWearerInventoryPrice"); logname="WearerInventoryPrice"; priceType = 2; break;
    case 13: name=res.getString("msgWashCogOnlyPrice"); logname="WashCogOnlyPrice";  priceType = 1; break;
    case 14: name=res.getString("msgLeasePrice"); logname="LeasePrice";  priceType = 2; break;
    case 15: name=res.getString("msgWashSplitPrice"); logname="WashSplitPrice";  priceType = 1; break;
    case 16: name=res.getString("msgRentSplitPrice"); logname="RentSplitPrice";  priceType = 2; break;
    case 17: name=res.getString("msgRentUnderUsePrice"); logname = "RentUnderUsePrice"; priceType = 2; break;
    case 18: name=res.getString("msgImageCarePrice"); logname = "ImageCarePrice"; priceType = 9; break;
    // Only the display name depends on hasEasyCare; the log file name stays GarmentInsurancePrice
    // either way.
    case 19: name=hasEasyCare ? res.getString("msgEasyCarePrice") : res.getString("msgGarmentInsurancePrice");
      logname = "GarmentInsurancePrice"; priceType = 9; break;
    case 20: name=res.getString("msgSpecialChargePrice"); logname = "SpecialChargePrice"; priceType = 10; break;
    case 21: name=res.getString("msgRentPerInvoiceFrequencyPrice"); logname = "RentPerInvoiceFrequencyPrice"; priceType = 2; break;
    case 22: name=res.getString("msgRentResidential"); logname="ResidentialRent";  priceType = 2; break;
    case 23: name=res.getString("msgLoan"); logname="Loan";  priceType = 2; break;
    case 24: name=res.getString("msgWashHeavySoil"); logname="WashHeavySoil";  priceType = 1; break;
    case 25: name=res.getString("msgWearerFunctionSpecial"); logname="WearerFunctionSpecial";  priceType = 11; break;
    case 26: name=res.getString("msgEasyCarePrice"); logname="EasyCarePrice";  priceType = 9; break;
    }

      // canCommit decides both the mode shown in the heading and the mode name passed into the log
      // file name.
      String priceUpdateMode=canCommit?res.getString("Definitive_Run"):
         res.getString("Test_Run") ;
      String priceUpdateModeName=canCommit?"Definitive":"TestRun" ;

     // The log file is created before the try. An exception thrown while creating it leaves this
     // method directly and no closeLog runs.
     logProcessing = createLogFile("Priceupdate" ,
                                  logname,
                                  priceUpdateModeName,
                                  absLogProcessJobID, settingLogDestination);
     // Reset on each call so a currency from an earlier call on the same object is never reused.
     // With applyCurrency false, the fixed amount is then formatted with 0 decimals.
     currency = null;
     currencyDecimals = 0;

      try {
          //Heading
          msg = res.getString("Price_update_done_at")+"    "+":"+" "+
          sdf2.format(Calendar.getInstance().getTime());
          showMessage(proxyPL, logProcessing, msg , false);
          msg = res.getString("Price_update_mode")+"    "+":"+" "+
          priceUpdateMode;
          showMessage(proxyPL, logProcessing, msg , false);
          msg = res.getString("Price_update_for")+"    "+":"+" "+
          name;
          showMessage(proxyPL, logProcessing, msg , false);
          msg = res.getString("Price_update")+"    "+":"+" "+
          (updateGeneralPriceList ?
           res.getString("General_Pricelist")
           : res.getString("Customer_Related"));
          showMessage(proxyPL, logProcessing, msg , false);
          addNewLineToLog(logProcessing);

          //User parameters

        if(updateGeneralPriceList){
        // General price list runs show the price index and price list selections. Customer related
        // runs show the market segment, customer and chain selections instead.
        showUserSelection(res.getString("Price_Index_Code"),allPriceIndexCodes,
              fromPriceIndexCode,toPriceIndexCode);

        showUserSelection(res.getString("Price_List_t"),allPriceList,
                         fromPriceCode,toPriceCode);
        }
        else{

        showUserSelection(res.getString("Market_Segment_t"),allMarketSegments,
              fromMarketSegmentCode,toMarketSegmentCode);
        // Customer numbers are longs and are turned into text for the shared selection output.
        showUserSelection(res.getString("Customers_t"),allCustomers,
                  minCustomerNumber + "",maxCustomerNumber + "");
        // String concatenation turns a null chain code into the text null in the log.
        showUserSelection(res.getString("Chain_t"),allChains,
                          fromChainCode + "", toChainCode + "");
        }

      // List types whose log shows the product group selection. Type 10 is not among them,
      // although it shows products and sizes below.
      if(priceUpdateListType == 1 || priceUpdateListType == 2
        || priceUpdateListType == 3 || priceUpdateListType == 4
        || priceUpdateListType == 7 || priceUpdateListType == 8
        || priceUpdateListType == 12|| priceUpdateListType == 13
        || priceUpdateListType == 14
        || priceUpdateListType == 17|| priceUpdateListType == 15
        || priceUpdateListType == 16|| priceUpdateListType == 26
        || priceUpdateListType == 18|| priceUpdateListType == 19
        || priceUpdateListType == 22|| priceUpdateListType == 23
        || priceUpdateListType == 24){
      showUserSelection(res.getString("Product_Groups_t"),allProductGroups,
                        fromProductGroupCode,toProductGroupCode);
        }

      // List types whose log shows the product and size selections.
      if(priceUpdateListType == 1 || priceUpdateListType == 2
        || priceUpdateListType == 3 || priceUpdateListType == 4
        || priceUpdateListType == 7 || priceUpdateListType == 8
        || priceUpdateListType == 10|| priceUpdateListType == 12
        || priceUpdateListType == 13|| priceUpdateListType == 14
        || priceUpdateListType == 17|| priceUpdateListType == 15
        || priceUpdateListType == 16|| priceUpdateListType == 26
        || priceUpdateListType == 18|| priceUpdateListType == 19
       ||priceUpdateListType==22 ||priceUpdateListType==23
       || priceUpdateListType == 24){
        showUserSelection(res.getString("Products_t"),allProducts,
                        fromProductCode,toProductCode);

        showUserSelection(res.getString("Size_Definitions"),allSizes,
                        fromSizeCode,toSizeCode);
      }

      // List types whose log shows the finishing method selection. Types 7, 8 and 10 show products
      // but not finishing methods.
      if(priceUpdateListType == 1 || priceUpdateListType == 2
        || priceUpdateListType == 3 || priceUpdateListType == 4
        || priceUpdateListType == 12|| priceUpdateListType == 13
        || priceUpdateListType == 14
        || priceUpdateListType == 17|| priceUpdateListType == 15
        || priceUpdateListType == 16
        ||priceUpdateListType==22 ||priceUpdateListType==23
          || priceUpdateListType == 24){
        showUserSelection(res.getString("Finishing_Methods"),
          allFinishingMethods,fromFinishingMethodCode,toFinishingMethodCode);
      }


      if (priceUpdateListType == 3){
        msg = res.getString("Changes_Per_Week")+"    "+":"+" ";
        // The text that includes starred entries is used only when both allChanges and
        // setPricePerChange are true. With allChanges alone, the code falls through to the range
        // check below.
        if(allChanges && setPricePerChange){
          msg +=  res.getString("All_including_star");
        }else{
          // The range is printed only when it lies within 1 to 9999. Any other pair, such as 0 to
          // 5, is logged as All.
          if(fromChanges >= 1 && toChanges <= 9999)
            msg+=res.getString("From")+" "+fromChanges+" "+res.getString("To")+" "+toChanges;
          else
            msg +=  res.getString("All");
        }
            showMessage(proxyPL, logProcessing, msg , false);
      }

      if(priceUpdateListType == 4){
        msg = res.getString("Frequencies")+"    "+":"+" ";
        // Same rule with the bounds 1 and 53; a pair such as 0 to 10 is logged as All.
        if(fromFrequency >= 1 && toFrequency <= 53)
          msg+=res.getString("From")+" "+fromFrequency+" "+res.getString("To")+" "+toFrequency;
        else
          msg +=  res.getString("All");
            showMessage(proxyPL, logProcessing, msg , false);
      }

      // Types 5 and 6 share one weighing category selection; only the type text differs, with 6
      // giving CLEAN and 5 giving SOIL.
      if(priceUpdateListType == 6 || priceUpdateListType == 5){
        msg = res.getString("Weighing_Categories")+"    "+":"+" ";
        String msg3 =  res.getString("Type_")+" " + ((priceUpdateListType == 6) ? res.getString("CLEAN"):
   res.getString("SOIL") );

        if(allWeighingCategories){
          msg +=  (res.getString("All_") + msg3);
        }else{
          msg+=(res.getString("From")+" "+fromWeighingCategoryCode+
            " "+res.getString("To")+" "+
            toWeighingCategoryCode+"." + msg3);
        }
            showMessage(proxyPL, logProcessing, msg , false);
      }

      if(priceUpdateListType == 9){
        msg = res.getString("Repair_Types")+"    "+":"+" ";
        String msg3 = res.getString("Update_Fixed_Repair") +
           (updateFixedRepairPrice ? res.getString("YES") : res.getString("NO"))
 + " "+ res.getString("Update_Price_Per") + (updatePerMinutePrice ? res.getString("YES") : res.getString("NO"));

        if(allRepairTypes){
          msg +=  (res.getString("All_") +msg3);
        }else{
          msg+=(res.getString("From")+" "+fromRepairTypeCode+
            " "+res.getString("To")+" "+
            toRepairTypeCode+res.getString("KEY1") +
            msg3);
        }
            showMessage(proxyPL, logProcessing, msg , false);
      }

      if(priceUpdateListType == 20){
          msg=res.getString("SpecialCharges")+"    "+":"+" ";
          String msg3 = res.getString("Type_") +" " + res.getString("SPECIALCHARGE");
          if(allSpecialCharges){
              msg +=  (res.getString("All_") + msg3);
          }else{
              msg+=(res.getString("From")+" "+fromSpecialChargeCode+
                " "+res.getString("To")+" "+
                toSpecialChargeCode+"." + msg3);
          }
          showMessage(proxyPL, logProcessing, msg , false);
      }

      if(priceUpdateListType == 25) {
          msg=res.getString("WearerFunctionSpecial")+"    "+":"+" ";
          String msg3 = res.getString("Type_") +" " + res.getString("WearerFunction");
          if(allWearerFunction){
              msg +=  (res.getString("All_") + msg3);
          }else {
              msg+=(res.getString("From")+" "+fromWearerFunctionCode+
              " "+res.getString("To")+" "+
          toWearerFunctionCode+"." + msg3);
    }
    showMessage(proxyPL, logProcessing, msg , false);
   }


        addNewLineToLog(logProcessing);

          //User parameters
        if(applyPercentage){
          msg =res.getString("Price_update_percentage")+"    "+":"+" "+
              percentage + res.getString("KEY2");
          showMessage(proxyPL, logProcessing, msg , false);
        }



      // The currency has to be loaded before the fixed amount is logged, because formatPrice uses
      // its decimal count.
      if(applyCurrency){
          currency = this.getCurrency(trans, currencyID);
          currencyDecimals = currency.getDecimals();
      }


      if(applyFixedAmount){
          msg =res.getString("Price_update_fixed")+"    "+":"+" "+ formatPrice(fixedAmount,
           currencyDecimals);
          showMessage(proxyPL, logProcessing, msg , false );
      }

          if(applyCurrency){
          addNewLineToLog(logProcessing);
          msg =res.getString("Price_update_currency")+"    "+":"+" "+
          currency.getCode();

          showMessage(proxyPL, logProcessing, msg, false);
          addNewLineToLog(logProcessing);
        }

      // startDate is required: a null value throws here and the run ends in the general handler
      // below.
      java.util.Date sd = new java.util.Date(startDate.getTime());
      msg = res.getString("Price_update_start") + "    " + ":" + " " + sdf3.format(sd);
      showMessage(proxyPL, logProcessing, msg, false);

      //Miscelaneous
      msg =  res.getString("Miscelaneous_")+" " + "";
      // With none of the three options set, None selected is appended to the heading line.
      // Otherwise the heading is logged alone and each chosen option follows on its own line.
      if(!(skipProduct || excludeAniversary || includeInactive)){
          msg +=  res.getString("None_selected");
          showMessage(proxyPL, logProcessing, msg, false);
      }
      else{
              showMessage(proxyPL, logProcessing, msg, false);
              if(skipProduct){
                msg = res.getString("Skip_products_that");
                showMessage(proxyPL, logProcessing, msg, false);
            }
            // The customer options are printed only for customer related updates. A general run
            // with only these options set logs the heading with nothing under it.
            if(excludeAniversary && !updateGeneralPriceList){
                msg = res.getString("Exclude_Customers");
                showMessage(proxyPL, logProcessing, msg, false);
            }
            if(includeInactive && !updateGeneralPriceList){
                msg = res.getString("Include_Inactive");
                showMessage(proxyPL, logProcessing, msg, false);
            }
      }

      addNewLineToLog(logProcessing);

      // Column heading for the detail lines, built per list type. Extra blank columns are added or
      // dropped in debug working mode, and types 7 and 8 fill the finishing method column with
      // blanks.
      if(priceUpdateListType == 1 || priceUpdateListType == 2
      || priceUpdateListType == 7 || priceUpdateListType == 8
      || priceUpdateListType == 13|| priceUpdateListType == 14
      || priceUpdateListType == 17|| priceUpdateListType == 15
      || priceUpdateListType == 16|| priceUpdateListType == 26
      || priceUpdateListType == 18|| priceUpdateListType == 19
      ||priceUpdateListType == 22 || priceUpdateListType == 23
        || priceUpdateListType == 24)
      {msg = res.getString("Product_Code")+"    ";
        if (ExceptionHandlerBase.isDebugWorkingMode())
          msg += "    ";
        msg += res.getString("Product_Description")+"    "+"    ";
        msg += res.getString("Size_Code")+"    ";
        if (priceUpdateListType == 7 || priceUpdateListType == 8)
          msg +=  "    "+"    "+"    ";
        else{
          msg +=res.getString("Finishing_Method_Code")+"    ";
          if (!ExceptionHandlerBase.isDebugWorkingMode())
            msg += "    ";
        }
        msg += res.getString("Old_Price")+"    "+res.getString("New_Price");
      }
      else
      if (priceUpdateListType == 3){
        msg =res.getString("Product_Code") + "    "+
             res.getString("Product_Description") + "    "+
             "    "+
             res.getString("Size_Code")+"    "+
             res.getString("Finishing_Method_Code")+"    "+
             res.getString("Changes_Per_Week")+"    "+
             res.getString("Old_Price")+"    "+res.getString("New_Price");
      }
      else
      if (priceUpdateListType == 4){
        msg=res.getString("Product_Code") + "    "+
            res.getString("Product_Description") + "    "+
            "    "+
            res.getString("Size_Code")+"    "+
            res.getString("Finishing_Method_Code")+"    "+
            res.getString("Frequency")+"    "+
            res.getString("Old_Price")+"    "+res.getString("New_Price");
      }
      else
      if (priceUpdateListType == 10) {
        msg=res.getString("Emblem_Code") + "    "+
            "    "+
            "    "+
            "    "+
            "    ";
        if (ExceptionHandlerBase.isDebugWorkingMode())
          msg +=  "    ";
        msg += res.getString("Size_Code")+"    "+
             "    "+
             "    "+
             "    "+
             res.getString("Old_Price")+"    "+res.getString("New_Price");
      }
      else
      if(priceUpdateListType == 6 || priceUpdateListType == 5){
        msg=res.getString("Weighing_Category") + "    "+
            "    "+
            "    "+
            res.getString("Old_Price")+"    "+res.getString("New_Price");
      }
      else
      if (priceUpdateListType == 9) {
          msg=res.getString("Repair_Type_Code") + "    "+
              "    "+
              res.getString("Old_Price")+"    "+res.getString("New_Price")+"    "+
              "    "+
              res.getString("Old_Price_Per_Minute")+" "+res.getString("New_Price_Per_Minute");
      }
      else
        if (priceUpdateListType == 11){
          // Fixed widths of 9, 35 and 11 characters for the wearer, name and employment columns.
          msg =  ABSUtil.rightPad(res.getString("Wearer"),9,' ')+
                 ABSUtil.rightPad(res.getString("Wearer_Name"),35,' ')+
                 ABSUtil.rightPad(res.getString("Employment"),11,' ')+
                 res.getString("Old_Price")+"    "+"    "+res.getString("New_Price");
      }
      else
        if (priceUpdateListType == 12){
          // Same layout as type 11, with product, a 31 character blank, size and finishing method
          // columns padded to fixed widths.
          msg =  ABSUtil.rightPad(res.getString("Wearer"),9,' ')+
          ABSUtil.rightPad(res.getString("Wearer_Name"),35,' ')+
          ABSUtil.rightPad(res.getString("Product"),13,' ')+
          ABSUtil.rightPad("",31,' ')+
          ABSUtil.rightPad(res.getString("Size1"),13,' ')+
          ABSUtil.rightPad(res.getString("Finishing_Method"),17,' ')+
          res.getString("Old_Price")+"    "+"    "+res.getString("New_Price");
      }
      else
        if (priceUpdateListType == 20) {
              msg=res.getString("SpecialCharges") + "    "+
              "    "+
              "    "+
              res.getString("Old_Price")+"    "+res.getString("New_Price");
          }

      else
        if (priceUpdateListType == 25) {
        msg=res.getString("WearerFunctionSpecial") + "    "+
              "    "+
              "    "+
              res.getString("Old_Price")+"    "+res.getString("New_Price");
      }
      showMessage(proxyPL, logProcessing, msg, false);

      // These counters are reset so a second call on the same object starts its totals from zero.
      totalRecords = 0;
      totalRecordsUpdated = 0;
      addNewLineToLog(logProcessing);

      // Exactly one of the two paths runs: the general price list or the customer related prices.
      if (updateGeneralPriceList)
        this.updatePricesGPL(trans);
      else
        this.updatePricesPLPC(trans);


      // The updated total is the sum of the general and customer related counters filled by the
      // two update paths.
      totalRecordsUpdated = totalRecordsCSPLUpdated + totalRecordsGPLUpdated;

      addNewLineToLog(logProcessing);
      msg = res.getString("Total_products") + " " + totalRecords + " " + ".";
      showMessage(proxyPL, logProcessing, msg , false);
      String msg2 = canCommit?"": res.getString("_Test_Run_");
      // A test run always reports zero committed out of the candidate count. With 12 candidates a
      // test run prints 0 from 12, and a definitive run prints 12 from 12.
      msg = res.getString("Total_products1") + " " + (canCommit?totalRecordsUpdated:0)+" "+
             res.getString("from2")+" "+ totalRecordsUpdated +" " + msg2+ " " + ".";
      showMessage(proxyPL, logProcessing, msg , false);

        proxyPL = null;

        currency = null;
        pdPrices = null;
     }catch (  ProcessCancelledException pce ){
        if (proxyPL != null)
          proxyPL.setCancelledMessage(pce.getMessage());
        return;
     }catch (  Exception ex ){
        ExceptionHandlerServer.handle(ex);
        return;
     }finally{
        // Runs on success, cancellation and failure alike. The field is cleared so a later call on
        // the same object creates its own log.
        closeLog(logProcessing);
        logProcessing = null;
     }
  }

}
