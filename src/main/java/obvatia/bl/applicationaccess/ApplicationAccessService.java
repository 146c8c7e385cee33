/*
 * Creates label print-queue records and either prints them through a session-cached
 * LabelPrintersManager or hands the printer line back to the caller. It also runs scheduled plant
 * processes by process ID inside a caller-supplied Transaction. A run marks the process in
 * progress and commits, then attaches an optional log job and runs an active pre-script. It then
 * dispatches on the process ID, runs an active post-script and writes the final status, though
 * several branches store, commit and return early. Process 75 drives a three-step invoice job:
 * draft generation per business unit, then finalizing and PDF export, then a summary and job
 * close. Many other process IDs call stored procedures through the transaction's connection, and a
 * few smaller methods store web user settings and report parameters.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.GenericService;
import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.billing.AccountReceivableOracle;
import obvatia.bl.billing.AxaptaInterface;
import obvatia.bl.billing.CIWInterface;
import obvatia.bl.billing.CleanupInvoices;
import obvatia.bl.billing.EDIFaktSystem;
import obvatia.bl.billing.EmailInvoicesProcess;
import obvatia.bl.billing.ExportInvoicesToStralfors;
import obvatia.bl.billing.ExportRevenueInvoices;
import obvatia.bl.billing.ExportToDocuware;
import obvatia.bl.billing.ImportSoilCount;
import obvatia.bl.billing.InvoiceAppendix;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceJob;
import obvatia.bl.billing.InvoiceJobBusinessUnit;
import obvatia.bl.billing.InvoiceJobGenerator;
import obvatia.bl.billing.InvoiceJobSchedule;
import obvatia.bl.billing.PosFinancialInterface;
import obvatia.bl.billing.ProcessCreditCardTransaction;
import obvatia.bl.billing.ProcessExportInvoicesSMG;
import obvatia.bl.billing.StatementGeneratorProcess;
import obvatia.bl.billing.TurnoverForecastGenerator;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ExportToCobra;
import obvatia.bl.customer.HTSFinancialStockTransactionProcessing;
import obvatia.bl.customer.InterfaceAutomaticBilling;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProcessInactivateCustomerDeliverySchemes;
import obvatia.bl.customer.SettleWebCatalogRoutesProcessing;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.database.DatabaseScriptExecution;
import obvatia.bl.delivery.ExportDeliveryNotes;
import obvatia.bl.delivery.ImportOrdersTVNO;
import obvatia.bl.delivery.InterfaceBOSWebSrv;
import obvatia.bl.delivery.PDSImportScheduledProcess;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.bl.garment.ExportStockTransactionsInterface;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.GarmentDispenserInterface;
import obvatia.bl.garment.InterfaceIndaut;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.ProcessImportLctTransactions;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.ors.OrLabelsPerWorkstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.HL7Interface;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.bl.pwb.UniqueResidentialItemProduct;
import obvatia.bl.scan.InterfaceSoilScan;
import obvatia.bl.scan.InternalValueCalculationProcess;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.cache.CacheManager;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDAppServerCluster;
import obvatia.dal.applicationaccess.IPDAppServerClusterContent;
import obvatia.dal.applicationaccess.IPDLabelPrinter;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.applicationaccess.IPDPrintQueue;
import obvatia.dal.applicationaccess.IPDPrintQueueResidentialItem;
import obvatia.dal.applicationaccess.IPDReportParam;
import obvatia.dal.applicationaccess.IPDUserGroup;
import obvatia.dal.applicationaccess.IPDWebUserGridSettings;
import obvatia.dal.applicationaccess.IPDWebUserSearchSettings;
import obvatia.dal.billing.IPDGenericInvoiceHeaderForExport;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceJob;
import obvatia.dal.billing.IPDInvoiceJobBusinessUnit;
import obvatia.dal.billing.IPDInvoiceJobSchedule;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDContract;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.database.IPDDatabaseScript;
import obvatia.dal.database.IPDDatabaseScriptExecution;
import obvatia.dal.delivery.IPDSortBatch;
import obvatia.dal.delivery.IPDWeighingTicket;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerBudgetTransaction;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.ImportDWProcess;
import obvatia.dal.garment.ProcessCleanUpWearers;
import obvatia.dal.garment.StatusQuoScheduledProcess;
import obvatia.dal.ors.IPDUniqueORPack;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDWeekStatistics;
import obvatia.dal.pwb.IPDClient;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import obvatia.util.SendReportsFromServer;
import obvatia.util.SessionCache;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

import org.springframework.stereotype.Service;

/**
 * Registered as a Spring service bean, so the class is reached through the container rather than
 * built by callers. It inherits getSession(), getResourceBundle(), logger and the other service
 * references used below from GenericService.
 */
@Service
public class ApplicationAccessService extends GenericService {

  /**
   * Data-access helpers for the persisted types that this service reads and writes. Every call
   * made on them here passes the caller's Transaction, so their work joins whatever commit or
   * rollback the surrounding method or its caller performs.
   */
  private IPDInvoiceJob pdInvoiceJob;
  private IPDPlantProcess pdPlantProcess;
  private IPDInvoiceJobBusinessUnit pdInvoiceJobBusinessUnit;
  private IPDWeekStatistics pdWeekStatistics;
  private IPDReportParam pdReportParam;
  private IPDInvoiceHeader pdInvoiceHeader;
  private IPDPrintQueueResidentialItem pdPrintQueueResidentialItem;
  private IPDLabelPrinter pdLabelPrinter;
  private IPDPrintQueue pdPrintQueue;
  private IPDUniqueItemFlag pdUniqueItemFlag;
  private IPDProduct pdProduct;
  private IPDUniqueORPack pdUniqueORPack;
  private IPDCustomer pdCustomer;
  private IPDDepartment pdDepartment;
  private IPDDistributionPoint pdDistributionPoint;
  private IPDReasonCode pdReasonCode;
  private IPDClient pdClient;
  private IPDCustomerActivities pdCustomerActivities;
  private IPDWeighingTicket pdWeighingTicket;
  private IPDWebUserGridSettings pdWebUserGridSettings;
  private IPDAppServerClusterContent pdAppServerClusterContent;
  private IPDAppServerCluster pdAppServerCluster;
  private IPDDatabaseScriptExecution pdDatabaseScriptExecution;
  private IPDBusinessUnit pdBusinessUnit;
  private IPDUniqueItem pdUniqueItem;
  private IPDScan pdScan;
  private IPDProductListPerCustomer pdProductListPerCustomer;
  private IPDUniqueItemNonPool pdUniqueItemNonPool;
  private IPDWearerBudgetTransaction pdWearerBudgetTransaction;
  private IPDContract pdContract;
  private IPDDeliveryScan pdDeliveryScan;
  private IPDPurchaseOrderHeader pdPurchaseOrderHeader;
  private IPDDatabaseScript pdDatabaseScript;
  private IPDWebUserSearchSettings pdWebUserSearchSettings;
  private IPDWearer pdWearer;
  private IPDLanguage pdLanguage;
  private IPDUserGroup pdUserGroup;
  private IPDWorkOrder pdWorkOrder;
  private IPDSortBatch pdSortBatch;
  private IPDInvoiceJobSchedule pdInvoiceJobSchedule;
  private IPDGenericInvoiceHeaderForExport pdGenericInvoiceHeaderForExport;
  private IPDStop pdStop;

  /**
   * Thin entry point that sends an already created queue record to the session's label printer
   * manager. The commitTransaction flag is passed through unchanged, so whether the transaction is
   * committed is decided by the manager, not here.
   */
  public void printPrintQueueOnServer(
      Transaction trans,
      PrintQueue printQueue,
      LabelPrinter labelPrinter,
      boolean commitTransaction)
      throws ServerArchipelException {
    getLabelPrintersManager().printLabelOnServer(trans, printQueue, labelPrinter, commitTransaction);
  }

  /**
   * Resolves the manager for the session this service is currently bound to. Every printing path
   * in this class goes through here, so they all share the one manager stored for that session.
   */
  public LabelPrintersManager getLabelPrintersManager() {
    return getLabelPrintersManager(getSession());
  }

  /**
   * A new LabelPrintersManager is built on every call as the fallback value handed to
   * SessionCache, under the key made of this class and the name labelPrintersManager. The method
   * is static so that stopRunningThreads can reach the same entry with an explicit session instead
   * of the bound one.
   */
  private static LabelPrintersManager getLabelPrintersManager(Session session) {
    return (LabelPrintersManager)
        SessionCache.getSessionVariable(
            ApplicationAccessService.class,
            "labelPrintersManager",
            new LabelPrintersManager(session));
  }

  /**
   * Any failure from the data layer goes to ExceptionHandlerServer.handle. The null return is
   * reached only if that handler returns instead of throwing, so callers must allow for null as
   * well as a list.
   */
  public ArrayList getUserGroupsForPlant(Transaction trans, long plantID)
      throws ServerArchipelException {
    try {
      return pdUserGroup.getUserGroupsForPlant(trans, plantID);
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    }
  }

  /**
   * Shortest overload: it supplies a null issue date and a garment sequence number of 0, then
   * delegates. Label types 4 and 10 and the ORS types later replace or ignore these defaults with
   * values taken from the persistent object.
   */
  public PrintQueue createPrinterQueueRecord(
      Transaction trans,
      PersistentObject po,
      int labelTypePrintQueue,
      long labelPrinterID,
      long labelLayoutID,
      int quantity,
      boolean freeofCharge)
      throws Exception {
    return createPrinterQueueRecord(
        trans,
        po,
        labelTypePrintQueue,
        labelPrinterID,
        labelLayoutID,
        quantity,
        null,
        0,
        freeofCharge);
  }

  /**
   * Adds the issue date and sequence number, and passes a null invoice business unit. A null
   * invoice business unit only reaches the queue record when the label type sets no product and
   * case 2 does not compute one.
   */
  public PrintQueue createPrinterQueueRecord(
      Transaction trans,
      PersistentObject po,
      int labelTypePrintQueue,
      long labelPrinterID,
      long labelLayoutID,
      int quantity,
      Date issueDate,
      int garmentSequenceNumber,
      boolean freeOfCharge)
      throws Exception {
    return createPrinterQueueRecord(
        trans,
        po,
        labelTypePrintQueue,
        labelPrinterID,
        labelLayoutID,
        quantity,
        issueDate,
        garmentSequenceNumber,
        null,
        freeOfCharge);
  }

  /**
   * Fixes writeOrsLabelToAsciiFile to true. With that default, ORS label types and printers whose
   * generate-print-file setting is not 1 print on the server instead of returning a buffer.
   */
  public PrintQueue createPrinterQueueRecord(
      Transaction trans,
      PersistentObject po,
      int labelTypePrintQueue,
      long labelPrinterID,
      long labelLayoutID,
      int quantity,
      Date issueDate,
      int garmentSequenceNumber,
      BusinessUnit invoiceBU,
      boolean freeOfCharge)
      throws Exception {
    return createPrinterQueueRecord(
        trans,
        po,
        labelTypePrintQueue,
        labelPrinterID,
        labelLayoutID,
        quantity,
        issueDate,
        garmentSequenceNumber,
        invoiceBU,
        freeOfCharge,
        true);
  }

  /**
   * Builds one PrintQueue row for the persistent object, stores it and then prints or buffers it.
   * The label type selects how customer, wearer employment, product, size and reason code are
   * taken from po. The invoiced business unit is then chosen, the row is created, and output goes
   * either to the server printer or into the record's string buffer. The record is returned, and a
   * default reason code is filled in when none was found.
   */
  public PrintQueue createPrinterQueueRecord(
      Transaction trans,
      PersistentObject po,
      int labelTypePrintQueue,
      long labelPrinterID,
      long labelLayoutID,
      int quantity,
      Date issueDate,
      int garmentSequenceNumber,
      BusinessUnit invoiceBU,
      boolean freeOfCharge,
      boolean writeOrsLabelToAsciiFile)
      throws Exception {
    // A null object returns null before anything is loaded or created, so no queue row exists for
    // that call.
    if (po == null) return null;
    WearerEmployment wearerEmployment = null;

    // The printer is loaded up front because its generate-print-file setting later decides between
    // printing on the server and returning a buffer. The same loaded instance is passed to the
    // manager.
    LabelPrinter labelPrinter = new LabelPrinter(labelPrinterID);
    pdLabelPrinter.load(trans, labelPrinter);

    PrintQueue printQueue = new PrintQueue();
    printQueue.setLabelPrinter(labelPrinter);
    // Creation time, station number and business unit come from the clock and the current session
    // rather than from po. A row created without a bound session business unit therefore carries a
    // null business unit.
    printQueue.setCreationDate(new Timestamp(System.currentTimeMillis()));
    printQueue.setLabelLayout(new LabelLayout(labelLayoutID));
    printQueue.setLabelType(labelTypePrintQueue);
    printQueue.setQuantity(quantity);
    printQueue.setStationNumber(getSession().getWorkstationCode());
    printQueue.setBusinessUnit(getSession().getCurrentBusinessUnit());
    printQueue.setProcessed(false);
    printQueue.setInvoiceNumber(0L);
    printQueue.setIssueDate(issueDate);
    printQueue.setGarmentSequenceNumber(garmentSequenceNumber);
    // Print queue type starts at 1 for every label type; cases 6, 7, 9 and 10 overwrite it with 3
    // inside the switch.
    printQueue.setPrintQueueType(1);
    // The free-of-charge flag is kept only as the status value, 1 when set and 0 otherwise; the
    // invoice number is always reset to 0 here.
    if (freeOfCharge) printQueue.setStatus(1);
    else printQueue.setStatus(0);

    Customer customer = null;
    UniqueItemPool ui = null;
    // Each case expects a particular runtime type for po and casts without checking, except case
    // 2, which tests instanceof and throws a localized ServerArchipelException for other types.
    // Label types without a case (for example 5 or 8) set no product and no customer, so the
    // invoice business unit argument is used as given.
    switch (labelTypePrintQueue) {
      case 1:
        // The queue record holds the result of makeCopy rather than po itself. A non-pool item
        // takes its customer through the wearer of its employment. A pool item takes its related
        // customer. An item that is neither leaves the customer null.
        UniqueItem uniqueItem = (UniqueItem) po.makeCopy();
        if (uniqueItem instanceof UniqueItemNonPool) {
          wearerEmployment =
              (WearerEmployment) ((UniqueItemNonPool) uniqueItem).getWearerEmployment().makeCopy();
          customer = wearerEmployment.getWearer().getCustomer();
        }
        if (uniqueItem instanceof UniqueItemPool)
          customer = uniqueItem.getRelatedCustomer();
        printQueue.setUniqueItem(uniqueItem);
        printQueue.setProduct(uniqueItem.getProduct());
        printQueue.setSizeDefinition(uniqueItem.getSizeDefinition());
        // The reason code comes from the item's fixed info and stays null when that info is
        // missing. A null here is later replaced by the default labeling reason when one is
        // configured.
        printQueue.setReasonCode(
            uniqueItem.getUniqueItemFixedInfo() != null
                ? uniqueItem.getUniqueItemFixedInfo().getReasonCode()
                : null);

        // The flag for automatic flag ID 21 is looked up, and any exception during the lookup is
        // swallowed, leaving flag null. The flag is removed from the item only when the lookup
        // succeeded, so a failed lookup still lets the label be created.
        Flag flag = null;
        try {
          flag = garmentService.getFlagForAutomaticFlagID(trans, 21L);
        } catch (Exception e) {
        }
        if (flag != null)
          pdUniqueItemFlag.removeUniqueItemFlagForFlag(trans, uniqueItem.getID(), flag.getID());
        break;
      case 2:
        // Case 2 computes the invoice business unit itself from the wearer's customer and the
        // item's product. Because this case never sets a product on the queue record, the final
        // selection falls to its else branch and stores exactly this computed value.
        if (po instanceof UniqueItemNonPool) {
          wearerEmployment =
              (WearerEmployment) ((UniqueItemNonPool) po).getWearerEmployment().makeCopy();
          invoiceBU =
              pdProduct.getInvoiceBusinessUnit(
                  trans,
                  wearerEmployment.getWearer().getCustomer().getID(),
                  ((UniqueItemNonPool) po).getProduct().getID());
        } else if (po instanceof NonUniqueItem) {
          wearerEmployment =
              (WearerEmployment)
                  ((NonUniqueItem) po).getWearerInventory().getWearerEmployment().makeCopy();
          invoiceBU =
              pdProduct.getInvoiceBusinessUnit(
                  trans,
                  wearerEmployment.getWearer().getCustomer().getID(),
                  ((NonUniqueItem) po).getWearerInventory().getProduct().getID());
          printQueue.setReasonCode(((NonUniqueItem) po).getReasonCode());
        } else if (po instanceof WearerEmployment) {
          wearerEmployment = (WearerEmployment) po.makeCopy();
        } else {
          throw new ServerArchipelException(
              getResourceBundle().getString("msgName_labels_can_be"), "");
        }
        customer = wearerEmployment.getWearer().getCustomer();
        break;
      case 3:
        // A work-order line contributes its product, size and reason code; the customer comes from
        // the wearer employment of the owning work order.
        WorkOrderLine workOrderLine = (WorkOrderLine) po;
        wearerEmployment =
            (WearerEmployment) workOrderLine.getWorkOrder().getWearerEmployment().makeCopy();
        customer = wearerEmployment.getWearer().getCustomer();
        printQueue.setProduct(workOrderLine.getProduct());
        printQueue.setSizeDefinition(workOrderLine.getSizeDefinition());
        printQueue.setReasonCode(workOrderLine.getReasonCode());
        break;
      case 4:
        // For a non-unique item, the issue date and garment sequence number set earlier from the
        // arguments are overwritten with the item's own values.
        NonUniqueItem nonUniqueItem = (NonUniqueItem) po;
        wearerEmployment =
            (WearerEmployment) nonUniqueItem.getWearerInventory().getWearerEmployment().makeCopy();
        customer = wearerEmployment.getWearer().getCustomer();
        printQueue.setProduct(nonUniqueItem.getWearerInventory().getProduct());
        printQueue.setSizeDefinition(nonUniqueItem.getWearerInventory().getSizeDefinition());
        printQueue.setIssueDate(nonUniqueItem.getIssueDate());
        printQueue.setGarmentSequenceNumber(nonUniqueItem.getSequenceNumber());
        printQueue.setReasonCode(nonUniqueItem.getReasonCode());
        break;
      case 6:
      case 7:
      case 9:
        // Pool items printed with ORS label types 6, 7 or 9 are copied and attached as the unique
        // item. Customer stays null unless the pack label setting below is positive and a pack
        // lookup returns data.
        ui = (UniqueItemPool) po.makeCopy();
        printQueue.setUniqueItem(ui);
        printQueue.setProduct(ui.getProduct());
        printQueue.setSizeDefinition(ui.getSizeDefinition());
        printQueue.setPrintQueueType(3);

        // A failure to read PACKLABELPRINTING is only logged and treated as 0, which skips the
        // pack lookup. The label is then invoiced using -1 as the customer ID.
        int settingPackLabelPrinting = 0;
        try {
          settingPackLabelPrinting = AppServer.getIntSettingValue("PACKLABELPRINTING");
        } catch (Exception e) {
          ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
          settingPackLabelPrinting = 0;
        }
        if (settingPackLabelPrinting > 0) {
          SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");

          // A non-empty result is read by position: index 0 is the customer, 1 the department and
          // 2 the distribution point. Any non-empty list must therefore hold all three, or get(1)
          // or get(2) will fail.
          ArrayList al = pdUniqueORPack.getCustDepDistribPointForUniqueORPack(trans, ui.getID());
          // The timing lines are written only when scans extra logging is enabled on the app
          // server. The "10." prefix and the before and after pair bracket the department and
          // distribution point loading.
          if (AppServer.getInstance().isScansExtraloggingEnabled())
            ExceptionHandlerServer.addToLog(
                "10. before loading dep/dip  TIME: "
                    + dateFormat.format(new java.util.Date(System.currentTimeMillis())));
          if (al != null && al.size() > 0) {
            customer = (Customer) al.get(0);

            pdCustomer.loadInfo(trans, customer);
            Department dep = (Department) al.get(1);
            pdDepartment.loadInfo(trans, dep);

            DistributionPoint dp = (DistributionPoint) al.get(2);
            pdDistributionPoint.load(trans, dp);
            // The department is attached to the distribution point before that point is set on the
            // item, so the copy in the queue record carries the full chain.
            dp.setDepartment(dep);
            ui.setDistributionPoint(dp);
            if (AppServer.getInstance().isScansExtraloggingEnabled())
              ExceptionHandlerServer.addToLog(
                  "10. after loading dep/dip  TIME: "
                      + dateFormat.format(new java.util.Date(System.currentTimeMillis())));
          }
        }

        break;
      case 10:
        // The cast passes through Object because Java rejects a direct cast between types it
        // considers inconvertible; at run time po must still be an OrLabelsPerWorkstation.
        OrLabelsPerWorkstation or = (OrLabelsPerWorkstation) (Object) po;
        // The product's ABC code and legacy product code are overwritten with the finishing
        // method's code and its description in the session language. This changes the product
        // object held by the OR line before it is attached to the queue record.
        or.getProduct().setABCCode(or.getFinishingMethod().getCode());
        or.getProduct()
            .setLegacyProductCode(
                or.getFinishingMethod().getDescription(getSession().getCurrentLanguage())
                    .getDescription());
        // ORS line labels carry no unique item; the sterilization run and finishing method
        // identify what is printed instead.
        printQueue.setUniqueItem(null);

        printQueue.setProduct(or.getProduct());
        printQueue.setSizeDefinition(or.getSize());
        printQueue.setPrintQueueType(3);
        printQueue.setSterilizationRun(or.getSterilizationRun());
        printQueue.setFinishingMethod(or.getFinishingMethod());
        break;
      default:
        break;
    }

    // Invoiced business unit choice: with both customer and product, it is looked up for that
    // customer. With a product but no customer, the lookup uses -1 as the customer ID. Without a
    // product, the invoiceBU variable is used. For example, a case 10 label has a product and no
    // customer, so it takes the -1 lookup.
    if (customer != null && printQueue.getProduct() != null)
      printQueue.setInvoicedBusinessUnit(
          pdProduct.getInvoiceBusinessUnit(
              trans, customer.getID(), printQueue.getProduct().getID(), true, false));
    else if (customer == null && printQueue.getProduct() != null)
      printQueue.setInvoicedBusinessUnit(
          pdProduct.getInvoiceBusinessUnit(
              trans, -1L, printQueue.getProduct().getID(), true, false));
    else printQueue.setInvoicedBusinessUnit(invoiceBU);

    printQueue.setCustomer(customer);
    printQueue.setWearerEmployment(wearerEmployment);

    // The row is created before any printing, so the ID exists when getLineToPrintLabel reloads
    // the record with pdPrintQueue.load and when updateColumn writes the reason code below.
    printQueue.setID(pdPrintQueue.create(trans, printQueue));

    // ORS label types 6, 7, 9 and 10 print on the server only when writeOrsLabelToAsciiFile is
    // true, and otherwise return the line in a buffer. Other types return a buffer whenever the
    // printer's generate-print-file value is 1, whatever the flag. For instance, type 1 on such a
    // printer with the flag true still gets a buffer.
    if (printQueue.getLabelType() == 6
        || printQueue.getLabelType() == 7
        || printQueue.getLabelType() == 9
        || printQueue.getLabelType() == 10) {
      if (writeOrsLabelToAsciiFile) {
        // The manager is told not to commit, leaving the caller's transaction open for the
        // reason-code update below.
        getLabelPrintersManager().printLabelOnServer(trans, printQueue, labelPrinter, false);
      } else {
        StringBuffer strBuff = getLineToPrintLabel(trans, printQueue);
        printQueue.setStringBufferToPrint(strBuff);
      }
    } else {
      if (labelPrinter.getGeneratePrintFile() == 1) {
        StringBuffer strBuff = getLineToPrintLabel(trans, printQueue);
        printQueue.setStringBufferToPrint(strBuff);
      } else {

        if (writeOrsLabelToAsciiFile) getLabelPrintersManager().printLabelOnServer(trans, printQueue, labelPrinter, false);
        else
        {
          StringBuffer strBuff = getLineToPrintLabel(trans, printQueue);
          printQueue.setStringBufferToPrint(strBuff);
        }

      }
    }

    // When no reason code was found, the default labeling reason is applied both to the object and
    // to the stored row. Only the ReasonCode_ID column is updated because the row already exists.
    // A default ID of 0 or less leaves the reason code null.
    if (printQueue.getReasonCode() == null) {
      long rcID = pdReasonCode.getDefaultReasonForLabeling(trans);
      if (rcID > 0) {
        printQueue.setReasonCode(new ReasonCode(rcID));
        pdPrintQueue.updateColumn(
            trans, "PrintQueue", "ReasonCode_ID", printQueue.getID(), Long.valueOf(rcID));
      }
    }
    return printQueue;
  }

  /**
   * Marks the cluster content row of the master app server with actual status 4. It returns early
   * when the process has no cluster or the cluster has no master with a positive ID.
   */
  public void updateAppServerClusterContentStatus(Transaction trans, PlantProcess plantProcess)
      throws ServerArchipelException {
    long masterAppServerId = -1;
    if (plantProcess.getAppServerCluster() != null) {
      pdAppServerCluster.loadInfo(trans, plantProcess.getAppServerCluster());
      if (plantProcess.getAppServerCluster().getMasterApplicationServer() != null) {
        masterAppServerId = plantProcess.getAppServerCluster().getMasterApplicationServer().getID();
      }
    }

    if (masterAppServerId <= 0) {
      return;
    }

    // The content object is built with the master app server's ID as its own ID, so store targets
    // the row identified by that ID.
    AppServerClusterContent appServerClusterContent = new AppServerClusterContent(masterAppServerId);
    appServerClusterContent.setAppServerCluster(plantProcess.getAppServerCluster());
    appServerClusterContent.setActualStatus(4);
    // Store failures are dropped on purpose, so this status update can never interrupt the caller.
    try {
      pdAppServerClusterContent.store(trans, appServerClusterContent);
    } catch (Exception e) {
      // Exception is ignored
    }
  }

  /**
   * Sets status 1, stamps lastRun and, under the new scheduling mechanism, records this app server
   * as the processor. It optionally computes the next scheduled time from now, then stores and
   * commits. The commit makes the in-progress state visible to others before the process's own
   * work starts.
   */
  private void putStatusINPROGRESS(
      Transaction trans,
      PlantProcess plantprocess,
      int col,
      Calendar now,
      Timestamp lastRun,
      boolean rescheduleProcess)
      throws ServerArchipelException {
    plantprocess.setStatus(1);

    // Process 69 is excluded here because its switch branch sets lastRun itself after the import
    // returns normally, so a failed import leaves the earlier lastRun.
    if (col != 69)
      plantprocess.setLastRun(lastRun);

    if (AppServer.getInstance().isNewSchedulingMechanism()) {
      plantprocess.setProcessedByAppSrv(AppServer.getInstance().getRegisteredDBObject());
    }

    // The next schedule is computed from the same Calendar used for lastRun, so both come from one
    // clock reading.
    if (rescheduleProcess) plantprocess.setScheduledDateTime(plantprocess.computeScheduledDateTime(now));

    pdPlantProcess.storeInfo(trans, plantprocess, plantprocess.getSystemUserID());
    trans.commit();
  }

  /**
   * Sets status 2 and clears the processing app server under the new scheduling mechanism, then
   * stores and commits so the result survives any later rollback by the caller.
   */
  private void putStatusRUN_SUCCESSFULLY(Transaction trans, PlantProcess plantprocess)
      throws ServerArchipelException {
    plantprocess.setStatus(2);
    if (AppServer.getInstance().isNewSchedulingMechanism()) {
      plantprocess.setProcessedByAppSrv(null);
    }
    pdPlantProcess.storeInfo(trans, plantprocess, plantprocess.getSystemUserID());
    trans.commit();
  }

  /**
   * Sets status 3, releases the process from this app server and commits before calling the
   * handler, so the stored status does not depend on what the handler does afterwards.
   */
  public void onProcessException(Throwable e, Transaction trans, PlantProcess plantprocess)
      throws ServerArchipelException {
    plantprocess.setStatus(3);
    if (AppServer.getInstance().isNewSchedulingMechanism()) {
      plantprocess.setProcessedByAppSrv(null);
    }
    pdPlantProcess.storeInfo(trans, plantprocess, plantprocess.getSystemUserID());
    trans.commit();
    ExceptionHandlerServer.handle(
        e, "Plant Process " + plantprocess.getProcess().getDescription(), getSession());
  }

  /**
   * Runs the plant process within the given transaction and stores its status.
   *
   * @return the absLogProcessJob id for the revenue growth process, otherwise <code>-1</code>
   */
  public long runProcessWithinTrans(
      Transaction trans,
      PlantProcess plantprocess,
      boolean rescheduleProcess,
      String reference,
      String comment)
      throws Exception {
    // Stays -1 unless process 87 replaces it with its log job ID; onProcessExecFinally only
    // updates a log job when given a value above -1.
    long absLogProcessJob_id = -1;

    // The process ID, narrowed to int, selects every branch below: in-progress handling, log job
    // creation, the dispatch switch and the final status.
    int col = (int) plantprocess.getProcess().getID();
    Calendar now = Calendar.getInstance();
    // The single timestamp is reused as lastRun, as the log job start and as the time of each
    // script execution record, so all records of one run share it.
    Timestamp lastRun = new Timestamp(now.getTime().getTime());
    int cleanUpdeliveryScans = -1;

    // Process 74 runs only when the plant's CLEANUPDELIVERYSCANS setting is above 0. With 0, or
    // when the read fails and the value stays -1, the process is neither marked in progress nor
    // given the success status. Its switch case also does nothing in that situation.
    if (col == 74) {
      try {
        if (plantprocess != null && plantprocess.getPlant() != null) {
          cleanUpdeliveryScans =
              AppServer.getInstance()
                  .getIntSettingValue(plantprocess.getPlant(), "CLEANUPDELIVERYSCANS");
        }
      } catch (Exception ex) {
        ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
      }

      if (cleanUpdeliveryScans <= 0) {
        // This process must not be executed
      } else {
        putStatusINPROGRESS(trans, plantprocess, col, now, lastRun, rescheduleProcess);
      }
    } else {
      putStatusINPROGRESS(trans, plantprocess, col, now, lastRun, rescheduleProcess);
    }

    // A log destination of -1 disables log job creation. Value 2 also writes the log to a file,
    // and other values that are -1 or higher write only to the database.
    int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(plantprocess.getPlant());
    AbsLogProcessJob absLogProcessJob = null;

    // The listed process IDs do not get a log job in this first pass. They receive one in the next
    // block only when a reference is supplied, and then without file output.
    if (settingLogDestination > -1
        && col != 90
        && col != 83
        && col != 92
        && col != 93
        && col != 104
        && col != 91
        && col != 120
        && col != 126) {
      ContextAbsLogProcessJobCreation contextAbsLogprocess =
          new ContextAbsLogProcessJobCreation(
              plantprocess.getPlant().getID(),
              plantprocess.getID(),
              lastRun,
              getSession().getSysUserProfile().getID());
      absLogProcessJob = AppServer.getInstance().createAbsLogProcessJobObject(contextAbsLogprocess);
      if (absLogProcessJob != null) {
        absLogProcessJob.setWriteAlsoInFile(settingLogDestination == 2);
      } else {
        ExceptionHandlerServer.addToLogOnly(
            "absLogProcessJob is null - could not be created, please check!!!");
      }
    }
    // Second chance for the excluded IDs, or after a failed first creation: a non-null reference
    // forces a database-only log job so the reference and comment have somewhere to be written.
    if (absLogProcessJob == null && (settingLogDestination > -1) && reference != null) {
      ContextAbsLogProcessJobCreation contextAbsLogprocess =
          new ContextAbsLogProcessJobCreation(
              plantprocess.getPlant().getID(),
              plantprocess.getID(),
              lastRun,
              getSession().getSysUserProfile().getID());
      absLogProcessJob = AppServer.getInstance().createAbsLogProcessJobObject(contextAbsLogprocess);

      // just make entry in log table, don't write in file
      if (absLogProcessJob != null) {
        absLogProcessJob.setWriteAlsoInFile(false);
      }
    }

    // The reference and comment are written only when a log job exists, so a run with log
    // destination -1 drops them silently.
    if (absLogProcessJob != null && reference != null) {
      writeReferenceAndCommentToDB(absLogProcessJob, reference, comment);
    }

    // The log job is attached even when null. Branches that read
    // plantprocess.getAbsLogProcessJob().getID(), such as processes 87, 123, 127 and 128,
    // therefore need log job creation to have succeeded.
    plantprocess.setAbsLogProcessJob(absLogProcessJob);

    // Each script's active flag is refreshed from the database by ID before use, so changes since
    // the process was loaded take effect on this run.
    if (plantprocess.getPreScript() != null) {
      plantprocess.getPreScript().setActive(pdDatabaseScript.getActiveScript(trans, plantprocess.getPreScript().getID()));
    }
    if (plantprocess.getScheduledScript() != null) {
      plantprocess.getScheduledScript().setActive(pdDatabaseScript.getActiveScript(trans, plantprocess.getScheduledScript().getID()));
    }
    if (plantprocess.getPostScript() != null) {
      plantprocess.getPostScript().setActive(pdDatabaseScript.getActiveScript(trans, plantprocess.getPostScript().getID()));
    }

    // Inactive scripts are only logged at level 2 and then skipped; they do not stop the run.
    if (plantprocess.getPreScript() != null && !plantprocess.getPreScript().isActive()) {
      ExceptionHandlerServer.addToLogOnly(
          "Plant process pre-script "+plantprocess.getPreScript().getCode()+" not active!", 2);
    }
    if (plantprocess.getScheduledScript() != null && !plantprocess.getScheduledScript().isActive()) {
      ExceptionHandlerServer.addToLogOnly(
          "Plant process scheduled-script "+plantprocess.getScheduledScript().getCode()+" not active!", 2);
    }
    if (plantprocess.getPostScript() != null && !plantprocess.getPostScript().isActive()) {
      ExceptionHandlerServer.addToLogOnly(
          "Plant process post-script "+plantprocess.getPostScript().getCode()+" not active!", 2);
    }

    // An active pre-script runs before the main work, and an execution record with result 0 or 1
    // is stored either way. On failure the process gets status 4 and is released from this app
    // server. It is then stored and committed, and the method returns before the dispatch,
    // post-script and success status.
    if (plantprocess.getPreScript() != null && plantprocess.getPreScript().isActive()) {
      DatabaseScriptExecution databaseScriptExecution = new DatabaseScriptExecution();
      databaseScriptExecution.setResult(0);
      try {
        new ProcessDatabaseScript(getSession(), trans, null, plantprocess, ProcessDatabaseScript.PRE_SCRIPT).run();
      } catch (Exception e) {
        databaseScriptExecution.setResult(1);
      }
      databaseScriptExecution.setDatabaseScript(plantprocess.getPreScript());
      databaseScriptExecution.setTimestamp(lastRun);
      pdDatabaseScriptExecution.create(trans, databaseScriptExecution);
      if (1 == databaseScriptExecution.getResult()) {
        plantprocess.setStatus(4);
        if (AppServer.getInstance().isNewSchedulingMechanism()) {
          plantprocess.setProcessedByAppSrv(null);
        }
        pdPlantProcess.storeInfo(trans, plantprocess, plantprocess.getSystemUserID());
        trans.commit();
        return absLogProcessJob_id;
      }
    }

    // Created on every run although only the status-quo and invoice export branches use it.
    StatusQuoScheduledProcess sqProcess = new StatusQuoScheduledProcess(getSession());
    // Dispatch on the process ID. IDs without a case (for example 8 or 63) fall to default and
    // only go through the status, log and script steps around this switch.
    switch (col) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 23:
      case 24:
      case 36:
      case 38:
      case 39:
      case 71:
      case 72:
      case 88:
      case 89:
      case 124:
        // Seventeen process IDs share this status-quo runner; 30 and 51 call it too through their
        // own cases.
        sqProcess.runSQ(trans, plantprocess);
        break;
      case 12:
        pdUniqueItem.putItemsInCirculation(trans, plantprocess);
        break;
      case 13:
        pdUniqueItem.putAutoReplacementFlag(trans, plantprocess);
        break;
      case 14:
        stockCountingService.importCountsFromHHt(trans, plantprocess);
        break;
      case 15:
        new PricesPDHelper().priceUpdateAtAnniversaryDate(trans, plantprocess);
        break;
      case 16:
        stockCountingService.importStockCountsFromEasyMobiDik(trans, plantprocess);
        break;
      case 17:
        pdWearer.exportForLineCards(trans, plantprocess);
        break;
      case 18:
        ImportSoilCount.getInstance(getSession())
            .importSoilCountFiles(trans, plantprocess);
        break;
      case 19:
        {
          // Without a session business unit tied to a plant, the first business unit of the
          // process's plant is bound to the session before the export.
          if (getSession().getCurrentBusinessUnit() == null
              || getSession().getCurrentBusinessUnit().getPlant() == null) {
            getSession()
                .setBusinessUnit(
                    pdBusinessUnit.getFirstBusinessUnitOfPlant(trans, plantprocess.getPlant().getID()));
          }
          GarmentDispenserInterface garmentDispenserInterface =
              new GarmentDispenserInterface(getSession());
          garmentDispenserInterface.exportToGarmentDispenser(trans, plantprocess);
          // Status 6 is set by the dispenser export. It causes an early store, commit and return
          // that skips the post-script and the success status, so the status stays 6.
          if (plantprocess.getStatus() == 6) {
            if (AppServer.getInstance().isNewSchedulingMechanism()) {
              plantprocess.setProcessedByAppSrv(null);
            }
            pdPlantProcess.storeInfo(trans, plantprocess, plantprocess.getSystemUserID());
            trans.commit();
            return absLogProcessJob_id;
          }
        }
        break;
      case 20:
        {
          GarmentDispenserInterface garmentDispenserInterface2 =
              new GarmentDispenserInterface(getSession());
          garmentDispenserInterface2.importFromGarmentDispenser(trans, plantprocess);
          // The import returns early on status 6 or 3 as well, keeping whichever status the import
          // set instead of overwriting it with success.
          if (plantprocess.getStatus() == 6 || (plantprocess.getStatus() == 3)) {
            if (AppServer.getInstance().isNewSchedulingMechanism()) {
              plantprocess.setProcessedByAppSrv(null);
            }
            pdPlantProcess.storeInfo(trans, plantprocess, plantprocess.getSystemUserID());
            trans.commit();
            return absLogProcessJob_id;
          }
        }
        break;
      case 21:
      case 22:
      case 25:
        // The process ID is passed on so the email process can tell variants 21, 22 and 25 apart.
        // A status of 6 from it ends the run early in the same way as process 19.
        new EmailInvoicesProcess(getSession()).sendInvoicesByEmail(trans, plantprocess, col);
        if (plantprocess.getStatus() == 6) {
          if (AppServer.getInstance().isNewSchedulingMechanism()) {
            plantprocess.setProcessedByAppSrv(null);
          }
          pdPlantProcess.storeInfo(trans, plantprocess, plantprocess.getSystemUserID());
          trans.commit();
          return absLogProcessJob_id;
        }
        break;
      case 26:
      case 27:
      case 28:
        new EmailInvoicesProcess(getSession()).sendInvoicesByFax(trans, plantprocess, col);
        break;
      case 29:
        pdUniqueItem.putSeasonalFlag(trans, plantprocess);
        break;
      case 30:
        sqProcess.runSQ(trans, plantprocess);
        break;
      case 31:
        // Unlike other branches, process 31 always replaces the session business unit with the
        // plant's first one. It then sets that unit's plant to a new Plant carrying only the ID.
        pdPlantProcess.load(trans, plantprocess);
        getSession()
            .setBusinessUnit(
                pdBusinessUnit.getFirstBusinessUnitOfPlant(trans, plantprocess.getPlant().getID()));
        getSession().getCurrentBusinessUnit().setPlant(new Plant(plantprocess.getPlant().getID()));
        new ScanProcedures(getSession(), plantprocess, trans).ragAfterGracePeriod(trans);
        break;
      case 32:
        pdPlantProcess.load(trans, plantprocess);
        // Sort batch preparation runs only when the plant has the SORTINGSYSTEM module with the
        // value DVT; any other configuration leaves this process with no work but still reports
        // success.
        if (AppServer.getInstance().hasModule(plantprocess.getPlant().getCode(), "SORTINGSYSTEM")
            && AppServer.getInstance()
                .getModuleValue(plantprocess.getPlant().getCode(), "SORTINGSYSTEM")
                .equals("DVT")) {
          pdSortBatch.runSortBatchPreparation(trans, plantprocess.getPlant().getID());
        }
        break;
      case 33:
        // Processes 33 and 34 run the same scan cleanup and differ only in the boolean passed,
        // true for 33 and false for 34.
        pdScan.cleanUpScans(trans, plantprocess, true);
        break;
      case 34:
        pdScan.cleanUpScans(trans, plantprocess, false);
        break;
      case 35:
        pdPlantProcess.load(trans, plantprocess);
        // Runs in a nested dummy session for the plant, ended in finally so the nested session is
        // closed even when forecasting throws. Year and week come from today's date, and the same
        // week is passed as both range ends.
        Session ds = AppServer.getInstance().createDummySession(plantprocess.getPlant());
        try {
          AppServer.startNestedSession(ds);

          Date forecastDate = new Date(System.currentTimeMillis());
          int year = ABSUtil.getYearNumberOfWeek(forecastDate);
          int week = ABSUtil.getWeekNumber(forecastDate);

          TurnoverForecastGenerator turnoverForecastGenerator =
              new TurnoverForecastGenerator(ds);
          turnoverForecastGenerator.generateTurnoverForecast(
              plantprocess.getPlant(), forecastDate, year, week, week, false, plantprocess.getAbsLogProcessJob());
        } finally {
          AppServer.endNestedSession();
        }
        break;
      case 37:
        pdPlantProcess.load(trans, plantprocess);
        InternalValueCalculationProcess internalValueCalculationProcess =
            new InternalValueCalculationProcess(getSession(), plantprocess);
        internalValueCalculationProcess.runProcess(trans);
        break;
      case 40:
        new AccountReceivableOracle(getSession(), plantprocess)
            .importOracleAccountReceivableLateCharge(trans);
        break;
      case 41:
        new AccountReceivableOracle(getSession(), plantprocess)
            .exportOracleAccountReceivableCustomerInfo(trans);
        break;
      case 42:
        new AccountReceivableOracle(getSession(), plantprocess)
            .exportOracleAccountReceivableInvoiceInfo(trans);
        break;
      case 43:
        pdUniqueItem.temporaryWearerInventoryRentStop(trans, plantprocess);
        break;
      case 44:
        {
          // Processes 44 to 46 create a dummy session for the plant but do not start it as nested;
          // the interface receives getSession(), the session this service is bound to.
          AppServer.getInstance().createDummySession(plantprocess.getPlant());
          new AxaptaInterface(getSession()).importPaymentConditionsFromFromAxapta(trans, plantprocess);
          break;
        }
      case 45:
        {
          AppServer.getInstance().createDummySession(plantprocess.getPlant());
          new AxaptaInterface(getSession()).importWorkOrdersFromAxapta(trans, plantprocess);
          break;
        }
      case 46:
        {
          AppServer.getInstance().createDummySession(plantprocess.getPlant());
          new AxaptaInterface(getSession()).exportInvoicesToAxapta(trans, plantprocess);
          break;
        }
      case 47:
        // The stock transaction export is given today's date as both the from and the to date.
        new ExportStockTransactionsInterface(getSession())
            .exportStockTransactions(
                trans,
                plantprocess,
                false,
                new Date(System.currentTimeMillis()),
                new Date(System.currentTimeMillis()),
                null);
        break;
      case 48:
        pdPlantProcess.load(trans, plantprocess);
        pdProductListPerCustomer.disableSoilCountPerProduct(trans, plantprocess);
        break;
      case 49:
        new AxaptaInterface(getSession()).importProductsFromAxapta(trans, plantprocess);
        break;
      case 50:
        pdUniqueItemNonPool.moveGarmentToOriginalCustomer(
            trans, plantprocess, ApplicationAccessService.this.getResourceBundle());
        break;
      case 51:
        sqProcess.runSQ(trans, plantprocess);
        break;
      case 52:
        new ExportToDocuware(getSession(), plantprocess.getPlant(), true)
            .createIndexAndPDFFilesForProcess(trans);
        break;
      case 53:
        contractService.averageCalculationStandardDeliveries(trans, plantprocess);
        break;
      case 54:
        new ExportToCobra(plantprocess.getPlant()).createExportFile(trans);
        break;
      case 55:
        {
          // Pattern used by many branches below: create a dummy session for the plant, start it as
          // nested, do the work with it, and end the nested session in finally.
          Session dummySession =
              AppServer.getInstance().createDummySession(plantprocess.getPlant());
          try {
            AppServer.startNestedSession(dummySession);

            new ExportInvoicesToStralfors(dummySession, trans)
                .exportInvoices(plantprocess.getPlant());
          } finally {
            AppServer.endNestedSession();
          }
          break;
        }
      case 56:
        pdWearerBudgetTransaction.processWearerBudget(trans, plantprocess);
        break;
      case 57:
        // The EDI export is called with no explicit selection: nulls, 0 and -1 for every filter
        // argument.
        new EDIFaktSystem(getSession())
            .exportInvoicesToEDIFaktOIO(
                trans,
                null,
                plantprocess,
                0,
                null,
                null,
                -1L,
                -1L,
                -1L,
                -1L,
                -1L,
                -1L,
                null,
                null,
                -1L);
        break;
      case 58:
        // Processes 58 to 62 map to export types 1 to 5 by subtracting 57; for example process 60
        // calls export(3).
        new PosFinancialInterface(getSession(), trans, plantprocess.getPlant())
            .export(1);
        break;
      case 59:
        new PosFinancialInterface(getSession(), trans, plantprocess.getPlant())
            .export(2);
        break;
      case 60:
        new PosFinancialInterface(getSession(), trans, plantprocess.getPlant())
            .export(3);
        break;
      case 61:
        new PosFinancialInterface(getSession(), trans, plantprocess.getPlant())
            .export(4);
        break;
      case 62:
        new PosFinancialInterface(getSession(), trans, plantprocess.getPlant())
            .export(5);
        break;
      case 64:
        pdContract.updateContractPrices(trans, plantprocess);
        break;
      case 65:
        pdContract.automaticExtendContracts(trans, plantprocess);
        break;
      case 66:
        {
          Session dummySessionTvno = AppServer.getInstance().createDummySession(plantprocess.getPlant());
          try {
            AppServer.startNestedSession(dummySessionTvno);

            new ImportOrdersTVNO(dummySessionTvno, trans, plantprocess.getPlant()).doImport();
          } finally {
            AppServer.endNestedSession();
          }
          break;
        }
      case 67:
        new HL7Interface(getSession(), trans, plantprocess.getPlant()).doImport();
        break;
      case 68:
        new ExportDeliveryNotes(getSession(), trans, plantprocess.getPlant()).exportDeliveryNote();
        break;
      case 69:
        {
          // Process 69 uses a nested dummy session only when no session is bound. Otherwise it
          // fills the current session's business unit, plant and language when the business unit
          // is missing, then imports with that session.
          pdPlantProcess.load(trans, plantprocess);
          BusinessUnit bu =
              pdBusinessUnit.getFirstBusinessUnitOfPlant(trans, plantprocess.getPlant().getID());

          if (getSession() == null) {
            Session dummySessionDW =
                AppServer.getInstance().createDummySession(plantprocess.getPlant());
            try {
              AppServer.startNestedSession(dummySessionDW);
              dummySessionDW.setBusinessUnit(bu);
              new ImportDWProcess(dummySessionDW).importDW(trans, plantprocess);
            } finally {
              AppServer.endNestedSession();
            }

          } else {
            if (getSession().getCurrentBusinessUnit() == null) {
              getSession().setBusinessUnit(bu);
              getSession().getCurrentBusinessUnit().setPlant(plantprocess.getPlant());
              if (plantprocess.getPlant().getLanguage() != null)
                getSession().setCurrentLanguage(plantprocess.getPlant().getLanguage());
            }
            ImportDWProcess importDWProcess = new ImportDWProcess(getSession());
            importDWProcess.importDW(trans, plantprocess);
          }
          // lastRun is set only after the import returns normally, pairing with the skip in
          // putStatusINPROGRESS; the success status then stores it.
          plantprocess.setLastRun(lastRun);
        }
        break;
      case 70:
        new InterfaceBOSWebSrv(getSession()).removeWebSrvLog(trans, plantprocess);
        break;
      case 73:
        pdPurchaseOrderHeader.processStockDelivery(trans, plantprocess);
        break;
      case 74:
        // Repeats the setting check from the top of the method, so the cleanup runs only with a
        // positive retention value, which is passed on unchanged.
        if (cleanUpdeliveryScans > 0) {
          pdDeliveryScan.cleanUpDeliveryScans(trans, plantprocess, cleanUpdeliveryScans);
        }
        break;
      case 75:
        {
          // Caching for the invoice job is started on the transaction before any loading, so the
          // invoice job code below runs with it active. The session gets the plant's first
          // business unit, plant and language only when it has none.
          trans.startCaching(CacheManager.PROC_INVOICE_JOB);

          pdPlantProcess.load(trans, plantprocess);
          BusinessUnit firstBU =
              pdBusinessUnit.getFirstBusinessUnitOfPlant(trans, plantprocess.getPlant().getID());
          pdBusinessUnit.loadInfo(trans, firstBU);

          if (getSession().getCurrentBusinessUnit() == null) {
            getSession().setBusinessUnit(firstBU);
            getSession().getCurrentBusinessUnit().setPlant(plantprocess.getPlant());
            if (plantprocess.getPlant().getLanguage() != null) {
              pdLanguage.loadInfo(trans, plantprocess.getPlant().getLanguage());
              getSession().setCurrentLanguage(plantprocess.getPlant().getLanguage());
            }
          }
          invoiceJob(trans, plantprocess, firstBU);
        }
        break;
      case 76:
        pdPlantProcess.load(trans, plantprocess);
        if (getSession().getCurrentBusinessUnit() == null) {
          getSession()
              .setBusinessUnit(
                  pdBusinessUnit.getFirstBusinessUnitOfPlant(trans, plantprocess.getPlant().getID()));
          getSession().getCurrentBusinessUnit().setPlant(plantprocess.getPlant());
        }
        pdWorkOrder.checkMountOrderAvailability(trans, plantprocess);
        break;
      case 77:
        {
          // Processes 77 and 78 share this shape: the first business unit of the plant is bound to
          // a nested dummy session when no session is bound, and to the current session only if
          // its business unit is missing.
          BusinessUnit firstBUForExport =
              pdBusinessUnit.getFirstBusinessUnitOfPlant(trans, plantprocess.getPlant().getID());
          if (getSession() == null) {
            Session dummySessionExport =
                AppServer.getInstance().createDummySession(plantprocess.getPlant());
            try {
              AppServer.startNestedSession(dummySessionExport);

              dummySessionExport.setBusinessUnit(firstBUForExport);
              new InterfaceIndaut(dummySessionExport, trans, plantprocess).exportIndaut();
            } finally {
              AppServer.endNestedSession();
            }

          } else {
            if (getSession().getCurrentBusinessUnit() == null) {
              getSession().setBusinessUnit(firstBUForExport);
              getSession().getCurrentBusinessUnit().setPlant(plantprocess.getPlant());
              if (plantprocess.getPlant().getLanguage() != null) {
                getSession().setCurrentLanguage(plantprocess.getPlant().getLanguage());
              }
            }
            new InterfaceIndaut(getSession(), trans, plantprocess).exportIndaut();
          }
        }
        break;
      case 78:
        {
          BusinessUnit firstBUForImport =
              pdBusinessUnit.getFirstBusinessUnitOfPlant(trans, plantprocess.getPlant().getID());
          if (getSession() == null) {
            Session dummySessionImport =
                AppServer.getInstance().createDummySession(plantprocess.getPlant());
            try {
              AppServer.startNestedSession(dummySessionImport);

              dummySessionImport.setBusinessUnit(firstBUForImport);
              new InterfaceIndaut(dummySessionImport, trans, plantprocess).importIndaut();
            } finally {
              AppServer.endNestedSession();
            }

          } else {
            if (getSession().getCurrentBusinessUnit() == null) {
              getSession().setBusinessUnit(firstBUForImport);
              getSession().getCurrentBusinessUnit().setPlant(plantprocess.getPlant());
              if (plantprocess.getPlant().getLanguage() != null) {
                getSession().setCurrentLanguage(plantprocess.getPlant().getLanguage());
              }
            }
            new InterfaceIndaut(getSession(), trans, plantprocess).importIndaut();
          }
        }
        break;
      case 79:
        {
          InterfaceSoilScan is = new InterfaceSoilScan(getSession(), trans, plantprocess);
          is.importSoilScan();
        }
        break;
      case 80:
        new InterfaceAutomaticBilling(trans, plantprocess.getPlant()).runProcess();
        break;
      case 81:
        {
          pdPlantProcess.load(trans, plantprocess);
          BusinessUnit firstBusinessUnitOfPlant = pdBusinessUnit.getFirstBusinessUnitOfPlant(trans, plantprocess.getPlant().getID());
          pdBusinessUnit.loadInfo(trans, firstBusinessUnitOfPlant);
          if (getSession() == null) {
            Session dummySessionImportPDS =
                AppServer.getInstance().createDummySession(plantprocess.getPlant());
            try {
              AppServer.startNestedSession(dummySessionImportPDS);

              dummySessionImportPDS.setBusinessUnit(firstBusinessUnitOfPlant);
              // The PDS import also receives the server's HOW logging flag; both paths bind the
              // plant's first business unit, loaded with loadInfo beforehand.
              PDSImportScheduledProcess pdsProcess =
                  new PDSImportScheduledProcess(
                      dummySessionImportPDS, trans, plantprocess, ServerMgr.isHowLogging());
              pdsProcess.importPDS();
            } finally {
              AppServer.endNestedSession();
            }

          } else {
            if (getSession().getCurrentBusinessUnit() == null) {
              getSession().setBusinessUnit(firstBusinessUnitOfPlant);
              getSession().getCurrentBusinessUnit().setPlant(plantprocess.getPlant());
            }

            PDSImportScheduledProcess pdsProcess =
                new PDSImportScheduledProcess(
                    getSession(), trans, plantprocess, ServerMgr.isHowLogging());
            pdsProcess.importPDS();
          }
        }
        break;
      case 82:
        new ProcessCleanUpLogs(trans, plantprocess).run();
        break;
      case 83:
        HTSFinancialStockTransactionProcessing financialStockTransactionProcessing =
            new HTSFinancialStockTransactionProcessing(getSession(), trans, plantprocess);
        financialStockTransactionProcessing.runCollectProcess();
        break;
      case 84:
        HTSFinancialStockTransactionProcessing financialStockTransactionProcessingToGP =
            new HTSFinancialStockTransactionProcessing(getSession(), trans, plantprocess);
        financialStockTransactionProcessingToGP.runExportProcess();
        break;
      case 85:
        {
          BusinessUnit firstBUSettle =
              pdBusinessUnit.getFirstBusinessUnitOfPlant(trans, plantprocess.getPlant().getID());
          if (getSession() == null) {
            Session dummySessionSettle =
                AppServer.getInstance().createDummySession(plantprocess.getPlant());
            try {
              AppServer.startNestedSession(dummySessionSettle);

              dummySessionSettle.setBusinessUnit(firstBUSettle);
              SettleWebCatalogRoutesProcessing settleWebCatalogRoutesProcessing =
                  new SettleWebCatalogRoutesProcessing(dummySessionSettle, trans, plantprocess);
              settleWebCatalogRoutesProcessing.runProcess();
            } finally {
              AppServer.endNestedSession();
            }

          } else {
            if (getSession().getCurrentBusinessUnit() == null) {
              getSession().setBusinessUnit(firstBUSettle);
              getSession().getCurrentBusinessUnit().setPlant(plantprocess.getPlant());
            }
            SettleWebCatalogRoutesProcessing settleWebCatalogRoutesProcessing =
                new SettleWebCatalogRoutesProcessing(getSession(), trans, plantprocess);
            settleWebCatalogRoutesProcessing.runProcess();
          }
        }
        break;
      case 86:
        new ProcessCleanUpWearers(getSession(), trans, plantprocess).run();
        break;
      case 87:
        BusinessIntelligenceProcessing businessIntelligenceProcessing =
            new BusinessIntelligenceProcessing(trans, plantprocess);
        businessIntelligenceProcessing.runRevenueGrowthProcess();
        // Process 87 is the only branch that sets the returned value, taken from the attached log
        // job. That job is created above only when the log destination is -1 or higher, since 87
        // is not in the excluded list.
        if (plantprocess != null) {
          absLogProcessJob_id = plantprocess.getAbsLogProcessJob().getID();
        }
        break;
      case 90:
        // The scheduled script runs only when active. Its execution record keeps the script text,
        // reference and comment, and is created even when the script fails. On failure the status
        // is set to 5 in memory and the error message is thrown, leaving before the post-script
        // and final status.
        if (plantprocess.getScheduledScript() != null
            && plantprocess.getScheduledScript().isActive()) {
          DatabaseScriptExecution databaseScriptExecution = new DatabaseScriptExecution();
          databaseScriptExecution.setResult(0);
          String errMsg = "";
          try {
            new ProcessDatabaseScript(getSession(), trans, null, plantprocess, ProcessDatabaseScript.SCHEDULED_SCRIPT).run();
          } catch (Exception e) {
            databaseScriptExecution.setResult(1);
            errMsg = e.getMessage();
          }
          databaseScriptExecution.setDatabaseScript(plantprocess.getScheduledScript());
          databaseScriptExecution.setTimestamp(lastRun);
          databaseScriptExecution.setScript(plantprocess.getScheduledScript().getScript());
          databaseScriptExecution.setReference(reference);
          databaseScriptExecution.setComment(comment);
          pdDatabaseScriptExecution.create(trans, databaseScriptExecution);
          if (1 == databaseScriptExecution.getResult()) {
            plantprocess.setStatus(5);
            throw new ServerArchipelException(errMsg);
          }
        }
        break;
      case 91:
        sqProcess.runExportInvoicesToEtra(trans, plantprocess);
        break;
      case 92:
        {
          // Processes 92 and 93 call the same database function in import or export mode; any
          // return value other than 0 becomes an exception that carries the value.
          int imResult = processWmuWebSales(trans, true, plantprocess.getID());
          if (imResult != 0) throw new ServerArchipelException("Returned value " + imResult);
        }
        break;
      case 93:
        {
          int exResult = processWmuWebSales(trans, false, plantprocess.getID());
          if (exResult != 0) throw new ServerArchipelException("Returned value " + exResult);
        }
        break;
      case 94:
        new ProcessExportToItella(getSession(), trans, plantprocess).run();
        break;
      case 95:
        new ProcessCleanUpHistInvData(trans, plantprocess).run();
        break;
      case 96:
        new ProcessImportLctTransactions(getSession(), trans, plantprocess).run();
        break;
      case 97:
        {
          // A non-zero purge result becomes an exception. genericPurge returns 0 when its own
          // handler swallows an error.
          int purgeResult = genericPurge(trans, plantprocess.getPlant().getID(), plantprocess.getID());
          if (purgeResult != 0) {
            throw new ServerArchipelException("Error running generic purge! Check logfile...");
          }
        }
        break;
      case 98:
        // Processes 98 and 99 always rebind the session to the plant's first business unit, then
        // export or import credit card transactions. Their final status is handled specially after
        // the post-script.
        pdPlantProcess.load(trans, plantprocess);
        BusinessUnit bu =
            pdBusinessUnit.getFirstBusinessUnitOfPlant(trans, plantprocess.getPlant().getID());
        pdBusinessUnit.loadInfo(trans, bu);
        getSession().setBusinessUnit(bu);
        getSession().getCurrentBusinessUnit().setPlant(plantprocess.getPlant());
        new ProcessCreditCardTransaction(getSession()).exportTransactions(trans, plantprocess);
        break;
      case 99:
        pdPlantProcess.load(trans, plantprocess);
        BusinessUnit bu2 =
            pdBusinessUnit.getFirstBusinessUnitOfPlant(trans, plantprocess.getPlant().getID());
        pdBusinessUnit.loadInfo(trans, bu2);
        getSession().setBusinessUnit(bu2);
        getSession().getCurrentBusinessUnit().setPlant(plantprocess.getPlant());
        new ProcessCreditCardTransaction(getSession()).importTransactions(trans, plantprocess);
        break;
      case 100:
      case 101:
        // Processes 100 and 101 pick a report sender in an inner switch: delivery notes with
        // grouping for 100, and consignment notes for 101 after filling a missing session business
        // unit. Both then send through the same call.
        SendReportsByEmail sendReportsByEmail = null;

        switch (col) {
          case 100:
            sendReportsByEmail = new SendDeliveryNotesByEmail(getSession());
            ((SendDeliveryNotesByEmail) sendReportsByEmail).setGrouppingUsed(true);
            break;
          case 101:
            if (getSession().getCurrentBusinessUnit() == null) {
              pdPlantProcess.load(trans, plantprocess);
              BusinessUnit bu3 =
                  pdBusinessUnit.getFirstBusinessUnitOfPlant(trans, plantprocess.getPlant().getID());
              pdBusinessUnit.loadInfo(trans, bu3);
              getSession().setBusinessUnit(bu3);
              getSession().getCurrentBusinessUnit().setPlant(plantprocess.getPlant());
            }
            sendReportsByEmail = new SendConsignmentNotesByEmail(getSession());
            break;
        }

        if (sendReportsByEmail != null) {
          sendReportsByEmail.sendReportsByEmail(
              trans, plantprocess, plantprocess.getAbsLogProcessJob());
          // As with the garment dispenser import, status 6 or 3 left by the sender is stored and
          // committed at once, and the method returns without running the post-script.
          if (plantprocess.getStatus() == 6 || plantprocess.getStatus() == 3) {
            if (AppServer.getInstance().isNewSchedulingMechanism()) {
              plantprocess.setProcessedByAppSrv(null);
            }
            pdPlantProcess.storeInfo(trans, plantprocess, plantprocess.getSystemUserID());
            trans.commit();
            return absLogProcessJob_id;
          }
        }
        break;
      case 102:
        new ProcessInactivateCustomerDeliverySchemes(getSession(), trans, plantprocess).run();
        break;
      case 103:
        {
          Session dummySession103 = AppServer.getInstance().createDummySession(plantprocess.getPlant());
          try {
            AppServer.startNestedSession(dummySession103);

            new ProcessPrintPickOrders(trans, plantprocess).run();
          } finally {
            AppServer.endNestedSession();
          }
          break;
        }
      case 104:
        {
          // A non-zero result from the loss-for-pool function is turned into an exception that
          // carries the value.
          int lossResult = processLossForPoolItems(trans, plantprocess.getID());
          if (lossResult != 0) throw new ServerArchipelException("Returned value " + lossResult);
        }
        break;
      case 105:
        {
          Session dummySession105 = AppServer.getInstance().createDummySession(plantprocess.getPlant());
          try {
            AppServer.startNestedSession(dummySession105);

            new StatementGeneratorProcess(dummySession105, plantprocess)
                .generateFinanceCharges(trans);
          } finally {
            AppServer.endNestedSession();
          }
          break;
        }
      case 106:
        {
          Session dummySession106 = AppServer.getInstance().createDummySession(plantprocess.getPlant());
          try {
            AppServer.startNestedSession(dummySession106);

            new StatementGeneratorProcess(dummySession106, plantprocess)
                .generatePrintAndExportStatements(trans);
          } finally {
            AppServer.endNestedSession();
          }
          break;
        }
      case 107:
        {
          Session dummySession107 = AppServer.getInstance().createDummySession(plantprocess.getPlant());
          try {
            AppServer.startNestedSession(dummySession107);

            new CIWInterface(dummySession107, trans, plantprocess).processExportInvoicesToGP();
          } finally {
            AppServer.endNestedSession();
          }
          break;
        }
      case 108:
        {
          // The variable name repeats the one in case 114, which compiles because each case body
          // is its own block.
          Session dummySession114 = AppServer.getInstance().createDummySession(plantprocess.getPlant());
          try {
            AppServer.startNestedSession(dummySession114);

            new ProcessExportInvoicesToPDF(dummySession114, trans, plantprocess).run();
          } finally {
            AppServer.endNestedSession();
          }
          break;
        }
      case 109:
        {
          Session dummySession109 = AppServer.getInstance().createDummySession(plantprocess.getPlant());
          try {
            AppServer.startNestedSession(dummySession109);

            new CIWInterface(dummySession109, trans, plantprocess)
                .processImportCustomersOnHoldFromGP();
          } finally {
            AppServer.endNestedSession();
          }
          break;
        }
      case 110:
        {
          Session dummySession110 = AppServer.getInstance().createDummySession(plantprocess.getPlant());
          try {
            AppServer.startNestedSession(dummySession110);

            new CIWInterface(dummySession110, trans, plantprocess)
                .processImportSalesItemCostFromGP();
          } finally {
            AppServer.endNestedSession();
          }
          break;
        }
      case 111:
        {
          Session dummySession111 = AppServer.getInstance().createDummySession(plantprocess.getPlant());
          try {
            AppServer.startNestedSession(dummySession111);

            new CIWInterface(dummySession111, trans, plantprocess)
                .processImportDirectSalesItemFromGP();
          } finally {
            AppServer.endNestedSession();
          }
          break;
        }
      case 112:
        {
          Session dummySession112 = AppServer.getInstance().createDummySession(plantprocess.getPlant());
          try {
            AppServer.startNestedSession(dummySession112);

            new CIWInterface(dummySession112, trans, plantprocess)
                .processExportDispatchedSalesItemToGP();
          } finally {
            AppServer.endNestedSession();
          }
          break;
        }
      case 113:
        {
          Session dummySession113 = AppServer.getInstance().createDummySession(plantprocess.getPlant());
          try {
            AppServer.startNestedSession(dummySession113);

            new ProcessExportInvoicesSMG(dummySession113, plantprocess).exportInvoices(trans);
          } finally {
            AppServer.endNestedSession();
          }
          break;
        }
      case 114:
        {
          Session dummySession114 = AppServer.getInstance().createDummySession(plantprocess.getPlant());
          try {
            AppServer.startNestedSession(dummySession114);

            // Finance charges are generated before statements are printed and exported, both in
            // the same nested session and transaction.
            StatementGeneratorProcess proc = new StatementGeneratorProcess(dummySession114, plantprocess);
            proc.generateFinanceCharges(trans);
            proc.generatePrintAndExportStatements(trans);
          } finally {
            AppServer.endNestedSession();
          }
          break;
        }
      case 115:
        {
          Session dummySession115 = AppServer.getInstance().createDummySession(plantprocess.getPlant());
          try {
            AppServer.startNestedSession(dummySession115);

            new ProcessEmailPOD(dummySession115, plantprocess).runScheduledProcess(trans);
          } finally {
            AppServer.endNestedSession();
          }
        }
        break;
      case 116:
        // The plant and process IDs go to the FillSizeRatio procedure; a process ID of 0 or less
        // would be sent as SQL NULL.
        processFillSizeRatio(trans, plantprocess.getPlant().getID(), plantprocess.getID());
        break;
      case 117:
        Session dummySessionSp = AppServer.getInstance().createDummySession(plantprocess.getPlant());
        try {
          AppServer.startNestedSession(dummySessionSp);

          new ProcessSaperionPDFArchiving(trans, dummySessionSp, plantprocess).doExport();
        } finally {
          AppServer.endNestedSession();
        }
        break;
      case 118:
        processUpdateDeliveryVariationsLLG(trans, plantprocess.getID());
        break;
      case 119:
        processScrutiny(trans, plantprocess.getPlant().getID(), plantprocess.getID());
        break;
      case 120:
        processDetermineSlowFastMovers(trans, plantprocess.getID());
        break;
      case 121:
        {
          Session dummySessionSp1 = AppServer.getInstance().createDummySession(plantprocess.getPlant());
          try {
            AppServer.startNestedSession(dummySessionSp1);

            processCompleteWeighingTickets(trans, plantprocess.getPlant());
          } finally {
            AppServer.endNestedSession();
          }
          break;
        }
      case 122:
        processAddORDVToExistingPN(trans, plantprocess.getPlant().getID());
        break;
      case 123:
        processAutoCompleteCleanroomCharges(trans, plantprocess);
        break;
      case 125:
        processImportContractPurchaseOrder(trans);
        break;
      case 126:
        processDeliveredQuantitiesPlannedData(
            trans,
            plantprocess.getPlant().getID(),
            plantprocess.getID(),
            plantprocess.getSystemUserID());
        break;
      case 127:
        processRecalculateNormStockLevels(trans, plantprocess);
        break;
      case 128:
        processRecalculateStandardDeliveries(trans, plantprocess);
        break;
      case 129:
        processFillWeightBasedDeliveryHistory(
            trans,
            plantprocess.getPlant().getID(),
            plantprocess.getSystemUserID(),
            plantprocess.getID());
        break;
      case 130:
        processSendContainerUsageReportByEmail(trans, plantprocess);
        // Process 130 stores and commits right away when the report sender leaves status 6 or 3,
        // returning before the post-script.
        if (plantprocess.getStatus() == 6 || plantprocess.getStatus() == 3) {
          if (AppServer.getInstance().isNewSchedulingMechanism()) {
            plantprocess.setProcessedByAppSrv(null);
          }
          pdPlantProcess.storeInfo(trans, plantprocess, plantprocess.getSystemUserID());
          trans.commit();
          return absLogProcessJob_id;
        }
        break;
      default:
        break;
    }

    // An active post-script runs after the main work and always gets an execution record. On
    // failure the status becomes 5, is stored and committed, and the method returns without the
    // success status.
    if (plantprocess.getPostScript() != null && plantprocess.getPostScript().isActive()) {
      DatabaseScriptExecution databaseScriptExecution = new DatabaseScriptExecution();
      databaseScriptExecution.setResult(0);
      try {
        new ProcessDatabaseScript(getSession(), trans, null, plantprocess, ProcessDatabaseScript.POST_SCRIPT).run();
      } catch (Exception e) {
        databaseScriptExecution.setResult(1);
      }
      databaseScriptExecution.setDatabaseScript(plantprocess.getPostScript());
      databaseScriptExecution.setTimestamp(lastRun);
      pdDatabaseScriptExecution.create(trans, databaseScriptExecution);
      if (1 == databaseScriptExecution.getResult()) {
        plantprocess.setStatus(5);
        if (AppServer.getInstance().isNewSchedulingMechanism()) {
          plantprocess.setProcessedByAppSrv(null);
        }
        pdPlantProcess.storeInfo(trans, plantprocess, plantprocess.getSystemUserID());
        trans.commit();
        return absLogProcessJob_id;
      }
    }

    // Final status: process 74 gets success only when its setting was positive. Processes 98 and
    // 99 roll back when their handler set status 3, and otherwise succeed. Every other ID is
    // marked successful and committed.
    if (col == 74) {
      if (cleanUpdeliveryScans > 0) {
        putStatusRUN_SUCCESSFULLY(trans, plantprocess);
      }
    } else if (col != 99 && col != 98)
      putStatusRUN_SUCCESSFULLY(trans, plantprocess);
    else {
      if (plantprocess.getStatus() == 3) {
        // The rollback drops all uncommitted work since the last commit, including what the credit
        // card handler wrote. The storeInfo below still runs afterwards, and this method commits
        // nothing after it.
        trans.rollback();
      } else putStatusRUN_SUCCESSFULLY(trans, plantprocess);
    }
    // Stores the process once more after the final status step. This write is not committed here,
    // so it stays in the caller's transaction.
    pdPlantProcess.storeInfo(trans, plantprocess, plantprocess.getSystemUserID());
    return absLogProcessJob_id;
  }

  /**
   * Calls the loss-for-pool database function with the process ID and returns its numeric result;
   * process 104 treats any value other than 0 as failure.
   */
  private int processLossForPoolItems(Transaction trans, long plantProcessId) throws SQLException {
    Connection conn = trans.getConnection();
    CallableStatement stmt = null;
    int processingResult = 0;

    try {
      stmt = conn.prepareCall("{? = call pack_lossforpool.lossforpoolprocess(?)}");
      stmt.registerOutParameter(1, Types.NUMERIC);
      stmt.setLong(2, plantProcessId);
      stmt.execute();

      processingResult = stmt.getInt(1);
    } finally {
      try {
        if (stmt != null) stmt.close();
      } catch (Exception e) {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }
    }
    return processingResult;
  }

  private int processWmuWebSales(
      Transaction trans, boolean isImportProcess, long plantProcessId) throws SQLException {
    Connection conn = trans.getConnection();
    CallableStatement stmt = null;
    int processingResult = 0;

    try {
      // The procedure name is chosen by the flag, giving pack_webinterface_wmu.import for imports
      // and pack_webinterface_wmu.export otherwise, each returning a numeric status.
      String procedure = "export";
      if (isImportProcess) procedure = "import";
      stmt = conn.prepareCall("{? = call pack_webinterface_wmu." + procedure + "(?)}");
      stmt.registerOutParameter(1, Types.NUMERIC);
      stmt.setLong(2, plantProcessId);
      stmt.execute();

      processingResult = stmt.getInt(1);
    } finally {
      try {
        if (stmt != null) stmt.close();
      } catch (Exception e) {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }
    }
    return processingResult;
  }

  /**
   * Calls PACK_PURGE.GENERICPURGE with the plant ID and the process ID, sending SQL NULL when the
   * process ID is 0 or less. Errors go to ExceptionHandlerServer.handle; if that returns, the
   * initial result 0 is returned.
   */
  private int genericPurge(Transaction trans, long plantId, long plantProcessId)
      throws ServerArchipelException {
    Connection conn = trans.getConnection();
    CallableStatement stmt = null;
    int processingResult = 0;

    try {
      stmt = conn.prepareCall("{? = call PACK_PURGE.GENERICPURGE(?, ?)}");
      int idx = 1;
      stmt.registerOutParameter(idx++, Types.NUMERIC);
      stmt.setLong(idx++, plantId);
      if (plantProcessId > 0) {
        stmt.setLong(idx++, plantProcessId);
      } else {
        stmt.setNull(idx++, Types.NUMERIC);
      }
      stmt.execute();

      processingResult = stmt.getInt(1);
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      try {
        if (stmt != null) {
          stmt.close();
        }
      } catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
    return processingResult;
  }

  /**
   * Returns the ID created for the parameter set. A null or empty list returns -1 without touching
   * the database, as does a handled failure.
   */
  public long createReportParams(Transaction trans, ArrayList reportParams)
      throws ServerArchipelException {
    if (reportParams != null && reportParams.size() > 0) {
      try {
        return pdReportParam.createReportParams(trans, reportParams);
      } catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
    return -1;
  }

  /**
   * Links the residential queue record of the given item to a client delivery note; no check is
   * made here that either ID exists.
   */
  public void updateCDNResidentialPrinterQueueRecord(
      Transaction trans, long uiID, long clientDeliveryNoteID) throws ServerArchipelException {
    pdPrintQueueResidentialItem.updateClientDeliveryNote(trans, uiID, clientDeliveryNoteID);
  }

  /**
   * Fills the station number from the current session and delegates. The session must therefore be
   * bound with a workstation code.
   */
  public PrintQueueResidentialItem createResidentialPrinterQueueRecord(
      Transaction trans,
      PersistentObject po,
      long labelPrinterID,
      long labelLayoutID,
      long clientDeliveryNoteID,
      int quantity,
      boolean isReprint,
      boolean userSaysToInvoice,
      boolean userSaysToChargePatching)
      throws ServerArchipelException, Exception {
    return createResidentialPrinterQueueRecord(
        trans,
        po,
        labelPrinterID,
        labelLayoutID,
        clientDeliveryNoteID,
        quantity,
        isReprint,
        userSaysToInvoice,
        userSaysToChargePatching,
        getSession().getWorkstationCode());
  }

  /**
   * Same as above without the patching flag, which defaults to false in the next overload.
   */
  public PrintQueueResidentialItem createResidentialPrinterQueueRecord(
      Transaction trans,
      PersistentObject po,
      long labelPrinterID,
      long labelLayoutID,
      long clientDeliveryNoteID,
      int quantity,
      boolean isReprint,
      boolean userSaysToInvoice)
      throws ServerArchipelException, Exception {
    return createResidentialPrinterQueueRecord(
        trans,
        po,
        labelPrinterID,
        labelLayoutID,
        clientDeliveryNoteID,
        quantity,
        isReprint,
        userSaysToInvoice,
        getSession().getWorkstationCode());
  }

  /**
   * Sets the patching choice to false and delegates.
   */
  public PrintQueueResidentialItem createResidentialPrinterQueueRecord(
      Transaction trans,
      PersistentObject po,
      long labelPrinterID,
      long labelLayoutID,
      long clientDeliveryNoteID,
      int quantity,
      boolean isReprint,
      boolean userSaysToInvoice,
      String stationNumber)
      throws ServerArchipelException, Exception {
    return createResidentialPrinterQueueRecord(
        trans,
        po,
        labelPrinterID,
        labelLayoutID,
        clientDeliveryNoteID,
        quantity,
        isReprint,
        userSaysToInvoice,
        false,
        stationNumber);
  }

  /**
   * Marks the call as not coming from the web application, so normal charging rules apply.
   */
  public PrintQueueResidentialItem createResidentialPrinterQueueRecord(
      Transaction trans,
      PersistentObject po,
      long labelPrinterID,
      long labelLayoutID,
      long clientDeliveryNoteID,
      int quantity,
      boolean isReprint,
      boolean userSaysToInvoice,
      boolean userSaysToChargePatching,
      String stationNumber)
      throws ServerArchipelException, Exception {
    return createResidentialPrinterQueueRecord(
        trans,
        po,
        labelPrinterID,
        labelLayoutID,
        clientDeliveryNoteID,
        quantity,
        isReprint,
        userSaysToInvoice,
        userSaysToChargePatching,
        stationNumber,
        false);
  }

  /**
   * Creates a residential label queue record for a client's item, deciding first whether the label
   * is charged and whether a free label is used up. The client and customer are reloaded from the
   * database rather than taken from the passed item. The record is stored, then printed on the
   * server or returned in a buffer according to the printer setting.
   */
  public PrintQueueResidentialItem createResidentialPrinterQueueRecord(
      Transaction trans,
      PersistentObject po,
      long labelPrinterID,
      long labelLayoutID,
      long clientDeliveryNoteID,
      int quantity,
      boolean isReprint,
      boolean userSaysToInvoice,
      boolean userSaysToChargePatching,
      String stationNumber,
      boolean fromWebApp)
      throws ServerArchipelException, Exception {
    // A failed read of CHARGERESIDENTIALLABELS is logged and treated as setting 1, which charges
    // unless free labels remain.
    int chargeResidentialLabels;
    try {
      chargeResidentialLabels = AppServer.getIntSettingValue("CHARGERESIDENTIALLABELS");
    } catch (Exception ex) {
      ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting EXPORTCHARSET");
      chargeResidentialLabels = 1;
    }

    // The setting read above happens even when po is null; a null object then returns null with
    // nothing stored.
    if (po == null) return null;
    UniqueResidentialItem uri = (UniqueResidentialItem) po;

    // The client is reloaded by ID with details and customer info. lockAndGetUpdateInfo is called
    // before the free-label counter is read and possibly decremented below.
    Client client = pdClient.getClientByID(trans, uri.getClient().getID());
    pdClient.loadDetails(trans, client);
    pdCustomer.loadInfo(trans, client.getCustomer());
    pdClient.lockAndGetUpdateInfo(trans, client);

    BusinessUnit invoicedBU = null;
    long invoicedBU_ID = -1;
    // The customer activities give the invoiced business unit for residential labels in the
    // current business unit. Any ID above -1, including 0, is used as given, and -1 falls back to
    // the session's business unit.
    invoicedBU_ID =
        pdCustomerActivities.getInvoicedBUForPrintQueueResidentialLabels(
            trans, client.getCustomer().getID(), getSession().getCurrentBusinessUnit().getID());
    if (invoicedBU_ID > -1) invoicedBU = new BusinessUnit(invoicedBU_ID);
    else invoicedBU = getSession().getCurrentBusinessUnit();

    boolean chargeLabel = true;
    boolean decrFreeOfCharge = false;
    boolean existsFreeOfChargeLabels = false;
    // Charging rules apply only with the FAKT module; without it no free label is consumed and the
    // record is never chargeable.
    boolean hasModuleFakt = AppServer.getInstance().hasModule("FAKT");

    if (hasModuleFakt) {
      if (client != null && client.getBillingInfo() != null)
        existsFreeOfChargeLabels = client.getBillingInfo().getLabelsFreeOfCharge() > 0;

      // Setting 0 never charges. Setting 1 uses a free label when one remains, otherwise charges.
      // Setting 2 charges reprints only. Setting 3 uses a free label on first prints and charges
      // reprints, or first prints without free labels when the user asks. Settings 4 and 5 charge
      // only first prints without free labels, 5 also needing the user's request. Other values
      // charge.
      switch (chargeResidentialLabels) {
        case 0:
          decrFreeOfCharge = false;
          chargeLabel = false;
          break;
        case 1:
          decrFreeOfCharge = existsFreeOfChargeLabels;
          chargeLabel = !existsFreeOfChargeLabels;
          break;
        case 2:
          decrFreeOfCharge = false;
          chargeLabel = isReprint;
          break;
        case 3:
          // Worked example for setting 3: a first print with two free labels left and
          // userSaysToInvoice true gives decrFreeOfCharge true and chargeLabel false, so the
          // counter drops to one and the label is free.
          decrFreeOfCharge = !isReprint && existsFreeOfChargeLabels;
          chargeLabel = isReprint || (!existsFreeOfChargeLabels && userSaysToInvoice);
          break;
        case 4:
          decrFreeOfCharge = !isReprint && existsFreeOfChargeLabels;
          chargeLabel = !isReprint && !existsFreeOfChargeLabels;
          break;
        case 5:
          decrFreeOfCharge = !isReprint && existsFreeOfChargeLabels;
          chargeLabel = !isReprint && !existsFreeOfChargeLabels && userSaysToInvoice;
          break;
        default:
          break;
      }

      // The decrement is safe from a null billing info because every case that sets
      // decrFreeOfCharge also requires existsFreeOfChargeLabels, which is only true with billing
      // info present. The client is stored at once.
      if (decrFreeOfCharge) {
        client.getBillingInfo().setLabelsFreeOfCharge(client.getBillingInfo().getLabelsFreeOfCharge() - 1);
        pdClient.store(trans, client);
      }
    }

    // Web requests are never charged, but any free label counted above has already been deducted
    // and stored.
    if (fromWebApp) {
      chargeLabel = false;
    }

    PrintQueueResidentialItem printQueue = new PrintQueueResidentialItem();
    LabelPrinter labelPrinter = new LabelPrinter(labelPrinterID);
    pdLabelPrinter.load(trans, labelPrinter);

    printQueue.setLabelPrinter(labelPrinter);
    printQueue.setCreationDate(new Timestamp(System.currentTimeMillis()));
    printQueue.setLabelLayout(new LabelLayout(labelLayoutID));
    printQueue.setProcessed(false);
    printQueue.setUniqueResidentialItem(uri);
    printQueue.setClient(client);
    printQueue.setStationNumber(stationNumber);
    printQueue.setQuantity(quantity);
    printQueue.setBusinessUnit(getSession().getCurrentBusinessUnit());

    printQueue.setInvoicedBusinessUnit(invoicedBU);
    printQueue.setInvoiceLine(null);
    printQueue.setPrice(null);
    printQueue.setAmount(0.0);
    printQueue.setClientDeliveryNoteID(clientDeliveryNoteID);
    // Chargeable needs both the module and the charge decision; preprinted marks items of the
    // product subtype, and patching is stored as 1 or 0.
    printQueue.setChargeable(hasModuleFakt && chargeLabel);
    printQueue.setPreprinted(uri instanceof UniqueResidentialItemProduct);
    printQueue.setPatching(userSaysToChargePatching ? 1 : 0);

    // The row is created before output so the print code can load its additional information by
    // ID.
    printQueue.setID(pdPrintQueueResidentialItem.create(trans, printQueue));

    // Residential labels return a buffer when the printer's generate-print-file value is 1 or 2,
    // and print on the server otherwise. General labels buffer on value 1 only.
    if (labelPrinter.getGeneratePrintFile() == 1
        || labelPrinter.getGeneratePrintFile() == 2) {
      StringBuffer strBuff = getLineToPrintLabel(trans, printQueue);
      printQueue.setStringBufferToPrint(strBuff);
    } else {
      getLabelPrintersManager().printLabelOnServer(trans, printQueue, labelPrinter, false);
    }
    return printQueue;
  }

  /**
   * Fetches the appendixes to print for one invoice, filtered by a single reporttype condition
   * built from the constants shown; the three flags are passed straight to the data layer.
   */
  private ArrayList retrieveInvoiceAppendixes(Transaction trans, long invoiceId)
      throws ServerArchipelException {
    ArrayList cachedInvoiceAppendixes = null;

    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("reporttype", 2, Integer.valueOf(2), 9);
    cachedInvoiceAppendixes =
        pdInvoiceHeader.getAppendixesToPrintForInvoiceWithSC(
            trans, invoiceId, sc, true, false, false);

    return cachedInvoiceAppendixes;
  }

  /**
   * Exports every appendix of an invoice through the given report sender and returns a two-element
   * list: the total page count as an Integer, then the list of produced file names. Retrieval or
   * per-appendix failures are only logged, so a partial result is still returned.
   */
  public ArrayList exportInvoiceAppendixes(
      Transaction trans,
      Plant plant,
      SendReportsFromServer sendReportsFromServer,
      InvoiceHeader ih,
      Language language,
      boolean filterOnCustomerLanguage,
      int copyNumber,
      String sysSettingWeighingUnit) {
    ArrayList returnedData = new ArrayList(2);
    int totalPages = 0;
    ArrayList<String> allPdfFiles = new ArrayList<String>();
    ArrayList appendixes = null;
    InvoiceAppendix invoiceAppendix = null;

    try {
      appendixes = retrieveInvoiceAppendixes(trans, ih.getID());
    } catch (Exception e) {
      ExceptionHandlerServer.handleWithLogOnly(e, "");
      appendixes = null;
    }
    if (appendixes != null && appendixes.size() > 0) {
      for (Iterator itIa = appendixes.iterator(); itIa.hasNext(); ) {
        invoiceAppendix = (InvoiceAppendix) itIa.next();

        // Appendixes of type 18 are exported only for the first copy; any copyNumber above 0 skips
        // them.
        if ((invoiceAppendix.getInvoiceAppendixType() == 18)
            && (copyNumber > 0)) continue;

        try {
          String aFileName =
              sendReportsFromServer.exportInvoiceAppendix(
                  plant,
                  ih,
                  invoiceAppendix,
                  language,
                  filterOnCustomerLanguage,
                  ih.getDebtor().getNumber(),
                  sysSettingWeighingUnit,
                  null);
          // Only non-blank file names count; the page count is read from the sender right after
          // each export, so it belongs to that appendix. For example, appendixes of 3 and 2 pages
          // give [5, [first, second]].
          if (aFileName != null && !"".equalsIgnoreCase(aFileName.trim())) {
            int aPages = sendReportsFromServer.getPageCount();
            totalPages += aPages;

            allPdfFiles.add(aFileName);
          }
        } catch (Exception e) {
          ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
      }
    }
    returnedData.add(Integer.valueOf(totalPages));
    returnedData.add(allPdfFiles);

    return returnedData;
  }

  private void invoiceJob(Transaction trans, PlantProcess plantprocess, BusinessUnit firstBU)
      throws ServerArchipelException {

    // Runs the invoice job for process 75: it generates drafts for due schedules per business
    // unit, finalizes and exports them, then writes a summary and closes the job. Every exception
    // is handled at the end, and the log file is always ended.
    if (logger.isInfoEnabled()) logger.info("Process InvoiceJob ");
    Timestamp startTimestamp = new Timestamp(System.currentTimeMillis());
    ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceJob_Res", getSession().getLocale());
    Date startDate = new Date(System.currentTimeMillis());
    boolean isCreateInvoice = false;
    String invoiceJobLogDir =
        AppServer.getInstance()
            .getStringSettingValue(plantprocess.getPlant(), "INVOICEJOBLOGDIR");
    if (logger.isInfoEnabled()) logger.info("invoiceJobLogDir = " + invoiceJobLogDir);

    // The test-invoice storage flag and the weight unit are read from plant settings once and
    // reused for every schedule and business unit.
    boolean settingStoreTestInvoiceJob =
        AppServer.getInstance()
            .getBooleanSettingValue(plantprocess.getPlant(), "STORETESTINVINVOICEJOB");
    String sysSettingWeighingUnit =
        AppServer.getInstance().getStringSettingValue(plantprocess.getPlant(), "WEIGHTUNIT");

    int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(plantprocess.getPlant());
    long absLogProcessJobID = -1;

    // The log job ID reaches the generators only when the log destination is -1 or higher and not
    // 1; otherwise -1 is passed and they log without a job.
    if (settingLogDestination > -1 && settingLogDestination != 1) {
      AbsLogProcessJob absLogProcessJob = plantprocess.getAbsLogProcessJob(); // e.g. created in runProcessWithinTrans
      if (absLogProcessJob != null) {
        absLogProcessJobID = absLogProcessJob.getID();
      }
    }

    // The log file is named after the process's log file name and stamped with its lastRun, which
    // putStatusINPROGRESS has just set to this run's start.
    ScheduledProcessLogFile logProcessInvoiceJob =
        new ScheduledProcessLogFile(
            plantprocess.getProcess().getLogFileName(),
            ABSUtil.getTimestampToString(plantprocess.getLastRun()),
            null,
            3,
            absLogProcessJobID,
            settingLogDestination);
    try {
      // Schedules due on today's date are loaded into a working list; the loop below removes each
      // one once processed, so the list doubles as the remaining work.
      ArrayList invoicejobSchedules = pdInvoiceJob.getInvoiceJobScheduleForProcess(trans, startDate);
      ArrayList invoicejobSchedules_copy = new ArrayList();

      Hashtable filesPerBU = new Hashtable<>();
      String folder = "";
      boolean existSQProcess = false;
      boolean useOldSQ = false;
      AppServer.getInstance()
          .hasModule(plantprocess.getPlant().getCode(), "CORRECTIONSINVOICESINADVANCE");

      int i = 0;

      logProcessInvoiceJob.addMessageLinePlusNewLine(res.getString("msgInvJob_processing"));
      logProcessInvoiceJob.addMessageLinePlusNewLine(
          res.getString("msgStartDateTime")
              + " "
              + DateFormat.getDateTimeInstance().format(startTimestamp));

      //process: generate draft
      while (invoicejobSchedules.size() > 0) {
        InvoiceJobSchedule invoiceJobSchedule =
            (InvoiceJobSchedule) invoicejobSchedules.get(i);

        InvoiceJob ij = new InvoiceJob(invoiceJobSchedule.getInvoiceJob().getID());
        pdInvoiceJobSchedule.load(trans, invoiceJobSchedule);
        pdInvoiceJob.loadInfo(trans, ij);

        // The old status-quo path applies only to invoice type 3 run with type 0; in that case an
        // existing status-quo process does not block the schedule.
        useOldSQ = ij.getInvoiceType() == 3 && invoiceJobSchedule.getTypeRun() == 0;

        existSQProcess =
            pdPlantProcess.checkExistSQProcessForInvoiceJob(
                trans, invoiceJobSchedule.getInvoiceJob(), useOldSQ);

        // A blocking status-quo process marks the schedule with status 6 and leaves it in the list
        // for a later retry; runs other than type 0 commit that status at once.
        if (existSQProcess && !useOldSQ) {
          updateStatusInvoiceJobSchedule(trans, 6L, invoiceJobSchedule.getID());
          i++;
          if (invoicejobSchedules.size() == i) {
            Thread.sleep(300000);
            i = 0;
          }
          if (invoiceJobSchedule.getTypeRun() != 0) trans.commit();
          continue;
        }

        // Status 2 is written and committed before generation starts; i is reset because this
        // schedule will be removed from the list.
        updateStatusInvoiceJobSchedule(trans, 2L, invoiceJobSchedule.getID());
        i = 0;
        isCreateInvoice = false;

        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition(
            "invoiceJob", 1, Long.valueOf(invoiceJobSchedule.getInvoiceJob().getID()), 9);
        ArrayList invoiceJobBusinessUnits = pdInvoiceJobBusinessUnit.getCollection(trans, sc);

        if (invoiceJobBusinessUnits != null && invoiceJobBusinessUnits.size() > 0) {

          pdInvoiceJob.loadDetails(trans, ij);

          logProcessInvoiceJob.addMessageLinePlusNewLine(
              res.getString("titleInvoiceJob")
                  + " "
                  + ij.getCode()
                  + " "
                  + res.getString("msgStep1")
                  + " "
                  + res.getString("msgStartAt")
                  + " "
                  + DateFormat.getDateTimeInstance().format(new Time(System.currentTimeMillis())));

          invoiceJobSchedule.setInvoiceJob(ij);

          Iterator it = invoiceJobBusinessUnits.iterator();
          while (it.hasNext()) {
            InvoiceJobBusinessUnit ijbu = (InvoiceJobBusinessUnit) it.next();
            // A business unit is processed when its invoice frequency lookup is not -999. Failing
            // that, it is processed when the job's cluster has a non-zero invoice frequency, and
            // with no cluster it is skipped.
            boolean processForBU = pdInvoiceJob.getInvoiceFrequencyID(trans, ijbu.getBusinessUnit().getID()) != -999L;
            if (!processForBU && invoiceJobSchedule.getInvoiceJob().getCluster() != null) {
              processForBU = pdInvoiceJob.getInvoiceFrequencyFromCluster(trans, invoiceJobSchedule.getInvoiceJob().getCluster().getID()) != 0L;
            }
            if (processForBU) {
              // Each business unit runs in its own nested dummy session bound to that unit, ended
              // in finally even when generation throws.
              Session ds =
                  AppServer.getInstance()
                      .createDummySession(ijbu.getBusinessUnit().getPlant());
              try {
                AppServer.startNestedSession(ds);
                ds.setBusinessUnit(ijbu.getBusinessUnit());
                InvoiceJobGenerator invoiceJobGenerator = new InvoiceJobGenerator(ds);
                invoiceJobGenerator.setStartTimestamp(startTimestamp);
                isCreateInvoice =
                    invoiceJobGenerator.generateInvoice(
                        trans, invoiceJobSchedule, ijbu, invoiceJobLogDir, absLogProcessJobID, existSQProcess && useOldSQ,
                        settingStoreTestInvoiceJob);

                Hashtable fbu = invoiceJobGenerator.getFilesPerBU();
                ArrayList files = null;
                // Files are merged under the key email address, two bars, business unit link ID. A
                // link with ID 7 and no email gets the key null||7, since Java turns a null string
                // into "null" when concatenating.
                if (filesPerBU.containsKey(ijbu.getEmailAddress() + "||" + ijbu.getID())) {
                  files = (ArrayList) filesPerBU.get(ijbu.getEmailAddress() + "||" + ijbu.getID());
                } else {
                  files = new ArrayList();
                }
                if ((ArrayList) fbu.get(ijbu.getEmailAddress() + "||" + ijbu.getID()) != null) {
                  files.addAll(
                      (ArrayList) fbu.get(ijbu.getEmailAddress() + "||" + ijbu.getID()));
                }
                filesPerBU.put(ijbu.getEmailAddress() + "||" + ijbu.getID(), files);
                // The folder is overwritten by every generator, so the value passed to
                // closeInvoiceJob is the last processed unit's folder.
                folder = invoiceJobGenerator.getFolder();
              } finally {
                AppServer.endNestedSession();
              }
            }
          }
        }

        // isCreateInvoice is reset per schedule, so it holds the result of the last
        // generateInvoice call made for this schedule.
        if (isCreateInvoice) {
          updateStatusInvoiceJobSchedule(trans, 3L, invoiceJobSchedule.getID());
        }

        // The processed schedule moves to the copy list, which steps 2 and 3 and closeInvoiceJob
        // work from. Runs other than type 0 commit here.
        invoicejobSchedules_copy.add(invoiceJobSchedule);
        invoicejobSchedules.remove(invoiceJobSchedule);
        if (invoiceJobSchedule.getTypeRun() != 0) trans.commit();
      }
      //step 2 - finalize generation

      Hashtable allInvoiceJobSchedForInvJob = new Hashtable();
      Iterator iterInvoiceJobSched = invoicejobSchedules_copy.iterator();
      boolean filterOnCustomerLanguage = false;
      while (iterInvoiceJobSched.hasNext()) {
        InvoiceJobSchedule invoiceJobSched = (InvoiceJobSchedule) iterInvoiceJobSched.next();
        // Schedules with run type 0 skip finalizing and export but are still grouped and updated
        // in step 3 below.
        if (invoiceJobSched.getTypeRun() != 0) {
          ArrayList invoicesForEmail = new ArrayList();
          ArrayList invoicesForFax = new ArrayList();
          // Finalizing walks all business units of the job, including units skipped during
          // generation because of their invoice frequency.
          Iterator itIJBU = invoiceJobSched.getInvoiceJob().getAllInvoiceJobBusinessUnits().iterator();

          logProcessInvoiceJob.addMessageLinePlusNewLine(
              res.getString("titleInvoiceJob")
                  + " "
                  + invoiceJobSched.getInvoiceJob().getCode()
                  + " "
                  + res.getString("msgStep2")
                  + " "
                  + res.getString("msgStartAt")
                  + " "
                  + DateFormat.getDateTimeInstance().format(new Time(System.currentTimeMillis())));

          while (itIJBU.hasNext()) {
            InvoiceJobBusinessUnit ijbu = (InvoiceJobBusinessUnit) itIJBU.next();
            Session ds =
                AppServer.getInstance()
                    .createDummySession(ijbu.getBusinessUnit().getPlant());
            try {
              AppServer.startNestedSession(ds);
              ds.setBusinessUnit(ijbu.getBusinessUnit());
              InvoiceJobGenerator invoiceJobGenerator = new InvoiceJobGenerator(ds);
              invoiceJobGenerator.setStartTimestamp(startTimestamp);
              ArrayList allFinalizedInvoices =
                  invoiceJobGenerator.finalizeInvoice(
                      trans, invoiceJobSched, ijbu, absLogProcessJobID);

              String pdfExportPath = null;
              String layout = null;
              boolean sendInvoiceByEmail = false;
              boolean sendInvoiceByFax = false;
              boolean isConsolidated = false;
              String pdfInvoiceFileName = null;

              // The PDF export path and the plant language are re-read for each business unit.
              pdfExportPath =
                  AppServer.getInstance()
                      .getStringSettingValue(plantprocess.getPlant(), "PDFEXPORTPATH");

              Language language =
                  pdLanguage.getLanguageCode(
                      trans, plantprocess.getPlant().getLanguage().getID());

              if (allFinalizedInvoices != null && allFinalizedInvoices.size() > 0) {
                SendReportsFromServer sendReportsFromServer =
                    new SendReportsFromServer(getSession(), pdfExportPath, false);
                Iterator it = allFinalizedInvoices.iterator();
                try {
                  // export finalized invoices to PDF
                  while (it.hasNext()) {
                    InvoiceHeader ih = (InvoiceHeader) it.next();

                    Customer cust =
                        pdInvoiceHeader.getCustomerInfoForPrint(trans, ih);

                    sendInvoiceByEmail =
                        cust.getCustomerBillingInfo().isSendInvoiceByEmail();
                    sendInvoiceByFax = cust.getCustomerBillingInfo().isSendInvoiceByFax();
                    // When the customer's language translates descriptions, the customer language
                    // replaces the plant language for this and the following invoices of the unit.
                    // filterOnCustomerLanguage also stays true for the rest of the run because it
                    // is declared outside the loops.
                    if (ih.getCustomer().getLanguage().isTranslateDescription()) {
                      language = cust.getLanguage();
                      filterOnCustomerLanguage = true;
                    }
                    isConsolidated =
                        cust.getCustomerBillingInfo().isConsolidatedInvoice();

                    pdfInvoiceFileName = null;
                    try {

                      // A report parameter set is created for each invoice and its ID passed to
                      // the export, so every PDF is rendered from its own parameters.
                      long reportRunID =
                          sendReportsFromServer.createReportParamForPeriodicalInvoice(
                              ih.getID(), 0);

                      // Consolidated invoices export differently: the parent, whose parent ID
                      // equals its own ID, gets the consolidated document without appendixes. Each
                      // child gets the child document plus appendixes. Non-consolidated invoices
                      // get the periodical document plus appendixes. The appendix results are not
                      // used here.
                      if (isConsolidated) {
                        if (ih.getParentInvoiceHeaderID() == ih.getID()) {
                          pdfInvoiceFileName =
                              sendReportsFromServer.exportConsolidatedInvoice(
                                  plantprocess.getPlant(),
                                  ih,
                                  reportRunID,
                                  language.getCode());
                        } else {
                          pdfInvoiceFileName =
                              sendReportsFromServer.exportConsolidatedInvoiceChild(
                                  trans,
                                  plantprocess.getPlant(),
                                  ih,
                                  reportRunID,
                                  language.getCode());

                          exportInvoiceAppendixes(
                              trans,
                              plantprocess.getPlant(),
                              sendReportsFromServer,
                              ih,
                              language,
                              filterOnCustomerLanguage,
                              0,
                              sysSettingWeighingUnit);
                        }
                      } else {
                        pdfInvoiceFileName =
                            sendReportsFromServer.exportPeriodicalInvoice(
                                plantprocess.getPlant(), ih, reportRunID, language.getCode(), false, null);

                        exportInvoiceAppendixes(
                            trans,
                            plantprocess.getPlant(),
                            sendReportsFromServer,
                            ih,
                            language,
                            filterOnCustomerLanguage,
                            0,
                            sysSettingWeighingUnit);
                      }
                    } catch (Exception e) {
                      ExceptionHandlerServer.handleWithLogOnly(
                          e,
                          res.getString("msgErrorExportInvoice")
                              + " "
                              + ih.getInvoiceNumber());
                    }
                    // An invoice is queued for the email or fax sent flag only when its PDF export
                    // returned a file name; a failed export leaves it unflagged.
                    if (pdfInvoiceFileName != null) {
                      // if invoice is sent by email we must set sent flag
                      if (sendInvoiceByEmail) {
                        invoicesForEmail.add(Long.valueOf(ih.getID()));
                      }
                      // if invoice is sent by fax we must set sent flag
                      if (sendInvoiceByFax) {
                        invoicesForFax.add(Long.valueOf(ih.getID()));
                      }
                    }
                  }
                } catch (Exception e) {
                  ExceptionHandlerServer.handleWithLogOnly(
                      e, "An error appeared wile exporting invoices!");
                }
              }
              if (invoiceJobSched.isExportRevenue()) {
                // export finalized invoices to revenue
                new ExportRevenueInvoices(null, ds, trans)
                    .exportInvoices(allFinalizedInvoices, null);
              }
              // Week statistics are filled from the finalized invoices and committed at once, with
              // the last argument true only for run type 2. A failure is logged and the job
              // continues.
              if (invoiceJobSched.isWeekStatistics()) {
                // export finalized invoices for week statistics
                try {
                  pdWeekStatistics.fillWeekStatistics(
                      trans,
                      allFinalizedInvoices,
                      invoiceJobSched.getTypeRun() == 2);
                  trans.commit();
                } catch (Exception ex) {
                  ExceptionHandlerServer.handleWithLogOnly(
                      ex, "Error while ExportWeekStatistics");
                }
              }
              // References are dropped and garbage collection is requested before cleanup; the
              // link ID is kept first because cleanup still needs it.
              invoiceJobGenerator = null;
              allFinalizedInvoices = null;
              long ijbuId = ijbu.getID();
              ijbu = null;
              ABSUtil.runGC();

              // Run type 2 then removes this unit's invoices for the schedule; failures are only
              // logged.
              if (invoiceJobSched.getTypeRun() == 2) {
                try {
                  CleanupInvoices cleanupInvoices = new CleanupInvoices(ds);
                  cleanupInvoices.cleanupInvoicesForInvoiceJobSchedule(
                      trans, invoiceJobSched.getID(), ijbuId);
                } catch (Exception ex) {
                  ExceptionHandlerServer.handleWithLogOnly(
                      ex, "Error while removing the revenue invoices");
                }
              }
            } finally {
              AppServer.endNestedSession();
            }
          }
          // set this flag after the previous info is removed from memory
          updateStatusInvoiceJobSchedule(trans, 4L, invoiceJobSched.getID());

          // The sent flags are written in two batches after the unit loop: true marks the email
          // list, false the fax list.
          if (invoicesForEmail != null && invoicesForEmail.size() > 0) {
            pdGenericInvoiceHeaderForExport.updateInvoiceHeaderEmailFaxStatus(
                trans, invoicesForEmail, true);
          }

          if (invoicesForFax != null && invoicesForFax.size() > 0) {
            pdGenericInvoiceHeaderForExport.updateInvoiceHeaderEmailFaxStatus(
                trans, invoicesForFax, false);
          }
        }

        // Groups schedules by invoice job for the summary. Keys are InvoiceJob objects, and an
        // existing group is looked up by matching job ID and then read with the schedule's own
        // InvoiceJob as the key. The put below stores the group under that same object.
        ArrayList invJobSchedForInvJob = new ArrayList();
        logProcessInvoiceJob.addMessageLinePlusNewLine(
            res.getString("titleInvoiceJob")
                + " "
                + invoiceJobSched.getInvoiceJob().getCode()
                + " "
                + res.getString("msgStep3")
                + " "
                + res.getString("msgStartAt")
                + " "
                + DateFormat.getDateTimeInstance().format(new Time(System.currentTimeMillis())));
        long invjobID = invoiceJobSched.getInvoiceJob().getID();
        Enumeration allInvJob = allInvoiceJobSchedForInvJob.keys();
        while (allInvJob.hasMoreElements()) {
          InvoiceJob invoiceJob = (InvoiceJob) allInvJob.nextElement();
          if (invjobID == invoiceJob.getID()) {
            invJobSchedForInvJob =
                (ArrayList)
                    allInvoiceJobSchedForInvJob.get(invoiceJobSched.getInvoiceJob());
          }
        }

        invJobSchedForInvJob.add(invoiceJobSched);
        allInvoiceJobSchedForInvJob.put(invoiceJobSched.getInvoiceJob(), invJobSchedForInvJob);

        // The schedule's post-generation update runs for every processed schedule, whatever its
        // run type.
        pdInvoiceJobSchedule.updateAfterGeneratingProcess(trans, invoiceJobSched);
      }

      //step 3 - write summary and close invoice job
      Session ds = AppServer.getInstance().createDummySession(plantprocess.getPlant());
      // The summary and job close run in one nested dummy session bound to the plant's first
      // business unit. They receive the grouped schedules, the collected files per unit, the last
      // folder and the full copy list.
      try {
        AppServer.startNestedSession(ds);
        ds.setBusinessUnit(firstBU);
        InvoiceJobGenerator invoiceJobGenerator = new InvoiceJobGenerator(ds);

        invoiceJobGenerator.writeSummary(
            trans,
            startTimestamp,
            allInvoiceJobSchedForInvJob,
            invoiceJobLogDir,
            absLogProcessJobID);
        if (filesPerBU != null) {
          invoiceJobGenerator.setFilesPerBU(filesPerBU);
        }
        invoiceJobGenerator.setFolder(folder);

        invoiceJobGenerator.closeInvoiceJob(trans, invoicejobSchedules_copy, plantprocess, logProcessInvoiceJob, settingStoreTestInvoiceJob);
      } finally {
        AppServer.endNestedSession();
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      try {
        // The log file is ended in finally so it is closed both after success and after a handled
        // exception.
        if (logProcessInvoiceJob != null) logProcessInvoiceJob.end();
      } catch (Exception ex) {
        ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
      }
    }
  }

  /**
   * Each status change is committed on its own so other readers see it during long runs. On
   * failure the transaction is rolled back, which also drops any other uncommitted work in it,
   * before the handler is called.
   */
  private void updateStatusInvoiceJobSchedule(
      Transaction trans, long status, long invoiceJobScheduleID) throws ServerArchipelException {
    try {
      pdInvoiceJobSchedule.updateStatus(trans, status, invoiceJobScheduleID);
      trans.commit();
    } catch (Exception e) {
      if (trans != null) trans.rollback();
      ExceptionHandlerServer.handle(e);
    }
  }

  private void processImportContractPurchaseOrder(Transaction trans)
          throws SQLException {
    Connection conn = trans.getConnection();
    CallableStatement stmt = null;
    try {
      // Runs the contract purchase order import procedure with no arguments; results are not read,
      // and errors from execute propagate as SQLException.
      stmt = conn.prepareCall("{call pack_imp_pocontract.imp_all()}");
      int idx = 1;
      stmt.execute();
    } finally {
      try {
        if (stmt != null) stmt.close();
      } catch (Exception e) {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }
    }
  }

  private void processDeliveredQuantitiesPlannedData(
          Transaction trans, long plantId, long plantProcessId, long systemUserId)
          throws SQLException {
    Connection conn = trans.getConnection();
    CallableStatement stmt = null;
    try {
      // Passes plant, process and system user IDs in that order to the delivered quantities
      // procedure.
      stmt = conn.prepareCall("{call processDelQtysPlannedData(?, ?, ?)}");
      int idx = 1;
      stmt.setLong(idx++, plantId);
      stmt.setLong(idx++, plantProcessId);
      stmt.setLong(idx++, systemUserId);
      stmt.execute();
    } finally {
      try {
        if (stmt != null) stmt.close();
      } catch (Exception e) {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }
    }
  }

  private void processRecalculateNormStockLevels(
          Transaction trans,
          PlantProcess plantProcess)
          throws SQLException, ServerArchipelException {
    Connection conn = trans.getConnection();
    CallableStatement stmt = null;
    try {
      // A log part named after the process description is created under the process's log job, and
      // its ID goes to the procedure. The process therefore needs an attached log job, or getID is
      // called on null.
      AbsLogProcessJobPart absLogProcessJobPart = new AbsLogProcessJobPart();
      absLogProcessJobPart.setAbsLogProcessJob(new AbsLogProcessJob(plantProcess.getAbsLogProcessJob().getID()));
      absLogProcessJobPart.setProcessName(plantProcess.getProcess().getDescription());
      absLogProcessJobPart = AppServer.getInstance().createAbsLogProcessJobPart(absLogProcessJobPart);

      stmt = conn.prepareCall("{call recalculatenormstockqty(?, ?, ?)}");
      int idx = 1;
      stmt.setLong(idx++, plantProcess.getPlant().getID());
      stmt.setLong(idx++, absLogProcessJobPart.getID());
      stmt.setLong(idx++, plantProcess.getSystemUserID());
      stmt.execute();
    } finally {
      try {
        if (stmt != null) stmt.close();
      } catch (Exception e) {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }
    }
  }

  private void processRecalculateStandardDeliveries(
          Transaction trans,
          PlantProcess plantProcess)
          throws SQLException, ServerArchipelException {
    Connection conn = trans.getConnection();
    CallableStatement stmt = null;
    try {
      // Same pattern as the norm stock recalculation: a log part under the process's log job, then
      // plant, log part and system user IDs passed to the standard delivery procedure.
      AbsLogProcessJobPart absLogProcessJobPart = new AbsLogProcessJobPart();
      absLogProcessJobPart.setAbsLogProcessJob(new AbsLogProcessJob(plantProcess.getAbsLogProcessJob().getID()));
      absLogProcessJobPart.setProcessName(plantProcess.getProcess().getDescription());
      absLogProcessJobPart = AppServer.getInstance().createAbsLogProcessJobPart(absLogProcessJobPart);

      stmt = conn.prepareCall("{call recalculatestddeliveryqty(?, ?, ?)}");
      int idx = 1;
      stmt.setLong(idx++, plantProcess.getPlant().getID());
      stmt.setLong(idx++, absLogProcessJobPart.getID());
      stmt.setLong(idx++, plantProcess.getSystemUserID());
      stmt.execute();
    } finally {
      try {
        if (stmt != null) stmt.close();
      } catch (Exception e) {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }
    }
  }

  private void processFillSizeRatio(Transaction trans, long plantId, long plantProcessId)
          throws SQLException {
    Connection conn = trans.getConnection();
    CallableStatement stmt = null;
    try {
      stmt = conn.prepareCall("{call FillSizeRatio(?, ?)}");
      int idx = 1;
      stmt.setLong(idx++, plantId);

      if (plantProcessId > 0) {
        stmt.setLong(idx++, plantProcessId);
      } else {
        stmt.setNull(idx++, Types.NUMERIC);
      }
      stmt.execute();
    } finally {
      try {
        if (stmt != null) stmt.close();
      } catch (Exception e) {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }
    }
  }

  private int processUpdateDeliveryDate(Transaction trans, long plantProcessId)
          throws SQLException {
    Connection conn = trans.getConnection();
    CallableStatement stmt = null;
    int processingResult = 0;

    try {
      stmt = conn.prepareCall("{? = call pack_lossforpool.lossforpoolprocess(?)}");
      stmt.registerOutParameter(1, Types.NUMERIC);
      stmt.setLong(2, plantProcessId);
      stmt.execute();

      processingResult = stmt.getInt(1);
    } finally {
      try {
        if (stmt != null) stmt.close();
      } catch (Exception e) {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }
    }
    return processingResult;
  }

  private void processUpdateDeliveryVariationsLLG(Transaction trans, long plantProcessId)
          throws SQLException {
    Connection conn = trans.getConnection();
    CallableStatement stmt = null;
    int processingResult = 0;

    try {
      // The process ID is the only argument; the local result variable is never set from the call.
      stmt = conn.prepareCall("{call UpdateDeliveryVariationsLLG(?)}");
      stmt.setLong(1, plantProcessId);
      stmt.execute();
    } finally {
      try {
        if (stmt != null) stmt.close();
      } catch (Exception e) {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }
    }
  }

  private void processScrutiny(Transaction trans, long plantId, long plantProcessId)
          throws SQLException {
    Connection conn = trans.getConnection();
    CallableStatement stmt = null;
    try {
      // The scrutiny procedure takes eight arguments: plant ID, then a SQL NULL array of type
      // NUMBERS_ARRAY, then the process ID. Three numeric NULLs follow, then the session user's
      // profile ID and a final numeric NULL. Changing the order breaks the call.
      stmt =
          conn.prepareCall("{call pack_scrutiny.scrutinyProcess(?, ?, ?, ?, ?, ?, ?, ?)}");
      int idx = 1;
      stmt.setLong(idx++, plantId);
      stmt.setNull(idx++, Types.ARRAY, "NUMBERS_ARRAY");
      stmt.setLong(idx++, plantProcessId);
      stmt.setNull(idx++, Types.NUMERIC);
      stmt.setNull(idx++, Types.NUMERIC);
      stmt.setNull(idx++, Types.NUMERIC);
      stmt.setLong(idx++, getSession().getSysUserProfile().getID());
      stmt.setNull(idx++, Types.NUMERIC);
      stmt.execute();
    } finally {
      try {
        if (stmt != null) stmt.close();
      } catch (Exception e) {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }
    }
  }

  private void processAddORDVToExistingPN(Transaction trans, long plantId) throws SQLException {
    Connection conn = trans.getConnection();
    CallableStatement stmt = null;
    try {
      // Passes only the plant ID to SP_ADDDVTOEXISTINGPN.
      stmt = conn.prepareCall("{call SP_ADDDVTOEXISTINGPN(?)}");
      int idx = 1;
      stmt.setLong(idx++, plantId);
      stmt.execute();
    } finally {
      try {
        if (stmt != null) stmt.close();
      } catch (Exception e) {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }
    }
  }

  private void processAutoCompleteCleanroomCharges(Transaction trans, PlantProcess plantProcess)
          throws SQLException, ServerArchipelException {

    Connection conn = trans.getConnection();
    CallableStatement stmt = null;
    try {
      stmt = conn.prepareCall("{call autocompletecleanroomcharges(?, ?, ?)}");
      int idx = 1;
      stmt.setLong(idx++, plantProcess.getID());

      // The process must carry a log job; a log part named AutoCompleteCleanroomCharges is created
      // under it. The procedure receives the process ID, that part's ID and the session user's
      // profile ID.
      long absLogProcessJobID = plantProcess.getAbsLogProcessJob().getID();

      AbsLogProcessJobPart absLogProcessJobPart = new AbsLogProcessJobPart();
      absLogProcessJobPart.setAbsLogProcessJob(new AbsLogProcessJob(absLogProcessJobID));
      absLogProcessJobPart.setProcessName("AutoCompleteCleanroomCharges");
      absLogProcessJobPart = AppServer.getInstance().createAbsLogProcessJobPart(absLogProcessJobPart);
      stmt.setLong(idx++, absLogProcessJobPart.getID());
      stmt.setLong(idx++, getSession().getSysUserProfile().getID());
      stmt.execute();
    } finally {
      try {
        if (stmt != null) stmt.close();
      } catch (Exception e) {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }
    }
  }

  public PrintQueueResidentialItem createResidentialPrinterQueueRecordFromWeb(
      Transaction trans,
      PersistentObject po,
      long labelPrinterID,
      long labelLayoutID,
      long clientDeliveryNoteID,
      int quantity,
      String stationNumber)
      throws ServerArchipelException, Exception {
    // Web entry point: never a reprint, no invoicing or patching requests, and fromWebApp true, so
    // the record is never chargeable even if a free label is consumed.
    return createResidentialPrinterQueueRecord(
        trans,
        po,
        labelPrinterID,
        labelLayoutID,
        clientDeliveryNoteID,
        quantity,
        false,
        false,
        false,
        stationNumber,
        true);
  }

  private void processDetermineSlowFastMovers(Transaction trans, long plantProcessId)
          throws SQLException {
    Connection conn = trans.getConnection();
    CallableStatement stmt = null;

    try {
      // Passes the process ID and the session user's profile ID as the first two arguments of the
      // slow and fast mover procedure.
      stmt = conn.prepareCall("{call pack_stockroom.determineSlowFastMovers(?, ?, ?)}");
      int idx = 1;
      stmt.setLong(idx++, plantProcessId);
      stmt.setLong(idx++, getSession().getSysUserProfile().getID());
      stmt.setNull(idx, Types.NUMERIC);
      stmt.registerOutParameter(idx, Types.NUMERIC);
      stmt.execute();
    } finally {
      try {
        if (stmt != null) stmt.close();
      } catch (Exception e) {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }
    }
  }

  /**
   * Processes the weighing tickets that are not completed yet.
   */
  public void processCompleteWeighingTickets(Transaction trans, Plant plant)
      throws ServerArchipelException {

    // Loads today's weighing tickets selected by the flag pattern shown and completes each within
    // the caller's transaction. The first failure stops the remaining tickets and is passed to the
    // handler.
    ArrayList weighingTicketsNotProcessed = null;
    try {
      weighingTicketsNotProcessed =
          pdWeighingTicket.getCollectionForCleanUp(
              trans, false, false, false, true, false, new Date(System.currentTimeMillis()));

      if (weighingTicketsNotProcessed != null && weighingTicketsNotProcessed.size() > 0) {
        Iterator it = weighingTicketsNotProcessed.iterator();
        while (it.hasNext()) {
          WeighingTicket wt = (WeighingTicket) it.next();
          deliveryService.processWeighingTicketWithinTrans(trans, wt);
        }
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
  }

  /**
   * Upserts the grid settings of one web user and page: an existing row only gets its value
   * replaced, otherwise a new row is created. Failures go to the handler.
   */
  public void saveWebUserGridSettings(
      Transaction trans, long webUserID, String page, String value) throws ServerArchipelException {
    try {
      WebUserGridSettings wugs =
          pdWebUserGridSettings.getByWebUserIDAndPage(trans, webUserID, page);
      if (wugs != null) {
        wugs.setValue(value);
        pdWebUserGridSettings.store(trans, wugs);
      } else {
        wugs = new WebUserGridSettings();
        wugs.setWebUser(new WEBUser(webUserID));
        wugs.setPage(page);
        wugs.setValue(value);
        pdWebUserGridSettings.create(trans, wugs);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
  }

  /**
   * Same upsert keyed additionally by property, so one page can hold several search settings per
   * user.
   */
  public void saveWebUserSearchSettings(
      Transaction trans, long webUserID, String page, String property, String value)
      throws ServerArchipelException {
    try {
      WebUserSearchSettings wugs =
          pdWebUserSearchSettings.getByWebUserIDPageAndProperty(trans, webUserID, page, property);
      if (wugs != null) {
        wugs.setValue(value);
        pdWebUserSearchSettings.store(trans, wugs);
      } else {
        wugs = new WebUserSearchSettings();
        wugs.setWebUser(new WEBUser(webUserID));
        wugs.setPage(page);
        wugs.setProperty(property);
        wugs.setValue(value);
        pdWebUserSearchSettings.create(trans, wugs);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
  }

  private void processFillWeightBasedDeliveryHistory(
      Transaction trans, long plantId, long systemUserID, long plantProcessId) throws SQLException {
    Connection conn = trans.getConnection();
    CallableStatement stmt = null;
    try {
      // Passes plant ID, process ID, a numeric NULL and the system user ID, in that order.
      stmt =
          conn.prepareCall(
              "{call pack_fillWeightDeliveryHist.fillWeightBasedDeliveryHistory(?, ?, ?, ?)}");
      int idx = 1;
      stmt.setLong(idx++, plantId);
      stmt.setLong(idx++, plantProcessId);
      stmt.setNull(idx++, Types.NUMERIC);
      stmt.setLong(idx++, systemUserID);
      stmt.execute();
    } finally {
      try {
        if (stmt != null) stmt.close();
      } catch (Exception e) {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }
    }
  }

  /**
   * Builds the printer line for either queue type. General records are reloaded before formatting,
   * except ORS label types 6, 7, 9 and 10, which use the ORS formatter without reloading.
   * Residential records first load their additional print information.
   */
  protected StringBuffer getLineToPrintLabel(Transaction trans, IPrintQueue printQueue)
      throws ServerArchipelException {
    if (printQueue instanceof PrintQueue) {
      pdLabelPrinter.loadInfo(trans, printQueue.getLabelPrinter());
      if ((((PrintQueue) printQueue).getLabelType() == 6)
          || (((PrintQueue) printQueue).getLabelType() == 7)
          || (((PrintQueue) printQueue).getLabelType() == 9)
          || (((PrintQueue) printQueue).getLabelType() == 10)) {
        return getLabelPrintersManager()
            .getLineToPrintLabelORS(
                trans,
                (PrintQueue) printQueue,
                printQueue.getLabelPrinter());
      } else {
        pdPrintQueue.load(trans, (PrintQueue) printQueue);
        return getLabelPrintersManager()
            .getLineToPrintLabel(
                trans,
                (PrintQueue) printQueue,
                printQueue.getLabelPrinter());
      }
    } else {
      pdPrintQueueResidentialItem.loadAdditionalPrintInformation(
          trans, (PrintQueueResidentialItem) printQueue);
      pdLabelPrinter.loadInfo(trans, printQueue.getLabelPrinter());
      return getLabelPrintersManager()
          .getLineToPrintLabel(
              trans,
              (PrintQueueResidentialItem) printQueue,
              printQueue.getLabelPrinter());
    }
  }

  /**
   * Methods writes a reference and a comment into abslogprocessjobpart (abslogprocessjobpart is also created)
   * @param absLogProcessJob
   * @param reference nothing is written if null
   * @param comment
   * @throws ServerArchipelException
   */
  public void writeReferenceAndCommentToDB(AbsLogProcessJob absLogProcessJob, String reference,
                                           String comment) throws ServerArchipelException {
    // Writes nothing unless the log job has a positive ID and a reference is given. The reference
    // becomes the first line of a new log part, and the comment follows split at each newline. For
    // example, "a\nb" writes "a" and then "b", and a null comment writes only the reference.
    AppServer appServer = AppServer.getInstance();
    long absLogProcessJobId = absLogProcessJob.getID();

    if ((absLogProcessJobId > 0) && (reference != null)) {
      try {
        AbsLogProcessJobPart p = new AbsLogProcessJobPart();
        p.setAbsLogProcessJob(new AbsLogProcessJob(absLogProcessJobId));

        p = appServer.createAbsLogProcessJobPart(p);
        appServer.writeAbsProcessLogLineToDB(p.getID(), reference, 1, -1L);

        String msg = comment;

        if ((msg != null) && !msg.contains("\n")) {
          appServer.writeAbsProcessLogLineToDB(p.getID(), comment, 1, -1L);
        } else {
          while ((msg != null) && msg.contains("\n")) {
            int pos = msg.indexOf("\n");
            String str = msg.substring(0, pos);
            appServer.writeAbsProcessLogLineToDB(p.getID(), str, 1, -1L);
            msg = msg.substring(pos + 1);
          }
          if (msg != null) {
            appServer.writeAbsProcessLogLineToDB(p.getID(), msg, 1, -1L);
          }
        }
      } catch (Exception ex) {
        ExceptionHandlerServer.handle(ex);
      }
    }
  }

  /**
   * Sets the end timestamp of the given log job when the ID is -1 or higher; a failure is only
   * logged. runProcessWithinTrans returns such an ID only for process 87.
   */
  public void onProcessExecFinally(long absLogProcessJob_id) throws ServerArchipelException {

    if (absLogProcessJob_id > -1) {
      try {
        AppServer.getInstance().updateAbsLogProcessJobForEndTimestamp(absLogProcessJob_id);
      } catch (Exception ex) {
        ExceptionHandlerServer.handleWithLogOnly(ex, "Error updating EndTimestamp of abslogprocessjob");
      }
    }
  }

  /**
   * Goes through the static lookup, which builds a fallback manager before checking the cache, and
   * closes the threads of whichever manager it gets.
   */
  public static void stopRunningThreads(Session session) {
    LabelPrintersManager labelPrintersManager = getLabelPrintersManager(session);
    if (labelPrintersManager != null) labelPrintersManager.closeThreads();
  }

  /**
   * Sends container usage reports for the process; the caller checks for status 6 or 3 afterwards
   * to end the run early.
   */
  private void processSendContainerUsageReportByEmail(Transaction trans, PlantProcess plantprocess)
          throws Exception {
    SendReportsByEmail sendReportsByEmail =
        new SendContainerUsageReportsByEmail(getSession());

    sendReportsByEmail.sendReportsByEmail(
            trans, plantprocess, plantprocess.getAbsLogProcessJob());
  }
}
