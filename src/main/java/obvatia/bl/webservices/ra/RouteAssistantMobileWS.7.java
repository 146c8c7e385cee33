package obvatia.bl.webservices.ra;
import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.applicationaccess.ContactCause;
import obvatia.bl.applicationaccess.ContactResolution;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.ContactPersonFunction;
import obvatia.bl.delivery.ContainerType;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dto.ra.ContactCategoryDTO;
import obvatia.dto.ra.ContactCauseDTO;
import obvatia.dto.ra.ContactPersonFunctionDTO;
import obvatia.dto.ra.ContactResolutionDTO;
import obvatia.dto.ra.ContainerDTO;
import obvatia.dto.ra.ContainerTypeDTO;
import obvatia.dto.ra.TransactionDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.util.ABSUtil;
import obvatia.util.InternalImage;
import obvatia.util.SelectionCriteria;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import sun.misc.BASE64Decoder;

/**
 * Mobile route assistant service. It imports invoice adjustments and settlements and exports
 * reference data for delivery and contacts.
 */
public class RouteAssistantMobileWS extends RouteAssistantMobileBasicWS {
    
    /** Holds value of property updateSTRAIGHTEVENRETURNSTATUS. */
    protected boolean updateSTRAIGHTEVENRETURNSTATUS;
    
    /** Holds value of property routeControlList. */
    private List<RouteControl> routeControlList;

    /** Processes the "allInvoiceAdjTransHM" as follows:
     *  - for each Invoice Adjustment Transaction, search the
     *    InvoiceLine record affected and set the adjustment fields
     *  - for each Settle Transaction, perform the required updates on the
     *    InvoiceHeader record.
     */
    public void processAllInvoicesAdjAndSettleTransactions(Transaction trans,
            Map allInvoiceAdjTransHM) throws WebServicesException {
        // A null or empty map only logs a message, and nothing is stored.
        if (allInvoiceAdjTransHM != null && allInvoiceAdjTransHM.size() > 0) {
            try {
                Map allInvTrans = allInvoiceAdjTransHM;
                Iterator itHash = allInvTrans.entrySet().iterator();
                Map.Entry pairsHash = null;
                List<TransactionDTO> invoiceAdjustmentTransList = null;
                long invoiceID = -1;
                InvoiceHeader invoice = null;
                InvoiceLine currentInvoiceLine = null;
                RouteControl routeControl = null;
                SelectionCriteria sc = null;
                updateSTRAIGHTEVENRETURNSTATUS = false;
                AppServer appServer = AppServer.getInstance();
                // The settled-invoice status is looked up once per call, in the session locale,
                // and used by the check at 84.
                long statusSettledInvoiceID = appServer.getStatusID("IN", "2", session.getLocale());
                Status statusSettledInvoice = new Status(statusSettledInvoiceID);
                while (itHash.hasNext()) {
                    pairsHash = (Map.Entry) itHash.next();
                    // Keys must be Long invoice ids, and values lists of TransactionDTO.
                    invoiceID = ((Long) pairsHash.getKey()).longValue();
                    invoice = new InvoiceHeader(invoiceID);
                    // The flag describes the route control of the invoice handled in the previous
                    // pass, so it is stored here, before routeControl is replaced at 78. The first
                    // pass cannot get here, because the flag is reset to false at 65.
                    if (updateSTRAIGHTEVENRETURNSTATUS) {
                        routeControl.setStraightEvenReturnStatus(1);
                        pdRouteControl.storeInfo(trans, routeControl);
                    }
                    pdInvoiceHeader.loadInfo(trans, invoice);
                    routeControl = new RouteControl(invoice.getRouteControl().getID());
                    pdRouteControl.loadInfo(trans, routeControl);
                    // check if the route is already imported
                    // or if the settlement process is in progress or not-started
                    if (!canBeRouteImported(routeControl))
                        continue;
                    // An invoice already in settled status is skipped and logged, and its
                    // transactions are left untouched.
                    if (invoice.getStatus().equals(statusSettledInvoice)) {
                        writeError("Invoice header is already settled, import is not done for it !! " + invoice.getInvoiceNumber());
                        continue;
                    }
                    writeMessage("Start of Import invoice number " + invoice.getInvoiceNumber());
                    invoiceAdjustmentTransList = (List) pairsHash.getValue();
                    ListIterator<TransactionDTO> itTransList = invoiceAdjustmentTransList.listIterator();
                    TransactionDTO settleTrans = null;
                    ArrayList allInvoiceLines = null;
                    ListIterator itInvoiceLine = null;
                    SelectionCriteria scInvHeadID = new SelectionCriteria();
                    scInvHeadID.addCondition("invoiceHeader", 
                            1, Long.valueOf(invoice.getID()), 9);
                    if (invoiceAdjustmentTransList != null && invoiceAdjustmentTransList.size() > 0) {
                        // Lines are loaded only when the invoice has transactions in the map.
                        allInvoiceLines = pdInvoiceLine.getCollection(trans, scInvHeadID, true);
                        itInvoiceLine = allInvoiceLines.listIterator();
                    }
                    // take the settle transaction (type 700) out of the list
                    while (itTransList.hasNext()) {
                        TransactionDTO invAdjTransOrSettle = itTransList.next();
                        if (invAdjTransOrSettle.getType().intValue() == 700) {
                            settleTrans = invAdjTransOrSettle;
                            // The first type 700 transaction is taken out of the caller's list, so
                            // the per-line scan below never sees it. Any later 700 entry stays in
                            // the list.
                            itTransList.remove();
                            break;
                        }
              }
                    // An adjustment reason on the header marks the invoice undeliverable. Device
                    // adjustments are then ignored, and all line and header adjustment fields are
                    // zeroed.
                    boolean isInvoiceUndeliverable = invoice.getAdjustmentReason() != null;
                    double sumPayThisAmount = 0, sumTotalPlusAdjustments = 0, sumTotalMinusAdjustments = 0;
                    while (itInvoiceLine.hasNext()) {
                        currentInvoiceLine = (InvoiceLine) itInvoiceLine.next();
                        sc = new SelectionCriteria();
                        sc.addCondition("invoiceLine_id", 
                                1, Long.valueOf(currentInvoiceLine.getID()), 9);
                        // The line is re-read by its own id, and this fresh instance replaces the
                        // list entry for every update and the store at 219.
                        ArrayList result = pdInvoiceLine.getCollection(trans, sc, false);
                        currentInvoiceLine = ((InvoiceLine) result.get(0));
                        
                        TransactionDTO invLineAdjTrans = null;
                        TransactionDTO invLineOrderTrans = null;
                        Long reasonCodeIDFromTrans = null;
                        Long adjBilledQtyFromTrans = null;
                        Long adjDelivQtyFromTrans = null;
                        Double adjAmountFromTrans = null;
                        Double overAmountFromTrans = null;
                        // The iterator is restarted for every line, because the previous scan ran
                        // it to the end.
                        itTransList = invoiceAdjustmentTransList.listIterator();
                        TransactionDTO currentTrans2;
                        // collect and remove all transactions belonging to the current invoice line
                        while (itTransList.hasNext()) {
                            currentTrans2 = (TransactionDTO) itTransList.next();
                            int transType = currentTrans2.getType();
                            // Every transaction still in the list is expected to carry a non-null
                            // invoice line id.
                            if (currentTrans2.getInvoiceLineID().longValue() == currentInvoiceLine.getID()) {
                                // If several 701/702 transactions name the same line, the last one
                                // in list order wins. The same applies to 310.
                                if (transType == 701 || transType == 702) {
                                    invLineAdjTrans = currentTrans2;
                                } else if (transType == 310) {
                                    invLineOrderTrans = currentTrans2;
                                }
                                // Each matched transaction is removed, so later lines scan a
                                // shorter list. Transactions whose line id matches no invoice line
                                // are left over and ignored.
                                itTransList.remove();
                            }
                        }
                        // An order transaction is applied only when it has a reason code above
                        // zero and a non-zero long1, and only on a deliverable invoice.
                        if (!isInvoiceUndeliverable && invLineOrderTrans != null && 
                                invLineOrderTrans.getReasonCodeID() != null && 
                                invLineOrderTrans.getReasonCodeID().longValue() > 0 && 
                                invLineOrderTrans.getLong1() != null && 
                                invLineOrderTrans.getLong1().longValue() != 0) {
                            // Without the check-in screen the order is applied directly. With it,
                            // only a route transaction is created.
                            if (!useRouteCheckInScreen) {
                                processInvoiceLineOrderTrans(trans, invoice, currentInvoiceLine, invLineOrderTrans);
                            } else {
                                createRouteTransactionForOneTimeOrder(trans, invoice, currentInvoiceLine, invLineOrderTrans);
                            }
                        }
                        if (!isInvoiceUndeliverable) {
                            if (invLineAdjTrans != null) {
                                adjBilledQtyFromTrans = invLineAdjTrans.getLong1();
                                if (adjBilledQtyFromTrans != null) {
                                    currentInvoiceLine.setAdjustmentBilledQty(adjBilledQtyFromTrans.longValue());
                                }
                                adjDelivQtyFromTrans = invLineAdjTrans.getLong2();
                                if (currentInvoiceLine instanceof InvoiceLineProduct && adjDelivQtyFromTrans != null) {
                                    ((InvoiceLineProduct) currentInvoiceLine).setAdjustmentDeliveredQty(adjDelivQtyFromTrans.longValue());
                                }
                                reasonCodeIDFromTrans = invLineAdjTrans.getReasonCodeID();
                                adjAmountFromTrans = invLineAdjTrans.getDouble1();
                                if (reasonCodeIDFromTrans != null && adjAmountFromTrans != null) {
                                    currentInvoiceLine.setAdjustmentReason(new ReasonCode(reasonCodeIDFromTrans.longValue()));
                                    // The device sends a signed delta, and the adjusted amount is
                                    // the line amount plus that delta. Example: 12.50 + (-2.25) =
                                    // 10.25, then rounded to two decimals.
                                    currentInvoiceLine.setAdjustmentAmount(currentInvoiceLine.getAmount() + adjAmountFromTrans.doubleValue());
                                    currentInvoiceLine.setAdjustmentAmount(ABSUtil.round(currentInvoiceLine.getAdjustmentAmount(), 2));
                                }
                            }
                        } else {                              //If the invoice is Undeliverable, all invoice lines get an Adjustment Billed Quantity of zero
                            // Only the billed quantity and amount are zeroed. The adjusted
                            // delivered quantity of product lines is left as it is.
                            currentInvoiceLine.setAdjustmentBilledQty(0);
                            currentInvoiceLine.setAdjustmentAmount(0);
                        }
                        if (invLineAdjTrans != null) {
                            overAmountFromTrans = invLineAdjTrans.getDouble2();
                        }
                        // Over amount exists only on various lines. It becomes zero when the
                        // invoice is undeliverable or the device sent no value.
                        if (currentInvoiceLine instanceof InvoiceLineVarious) {
                            if (!isInvoiceUndeliverable && overAmountFromTrans != null) {     
                                ((InvoiceLineVarious) currentInvoiceLine).setOverAmount(overAmountFromTrans.doubleValue());
                            } else {
                                ((InvoiceLineVarious) currentInvoiceLine).setOverAmount(0);
                            }
                        }
                        // Only extended lines of a deliverable invoice count. A line with no
                        // device amount adds its amount. Otherwise it adds its adjusted amount,
                        // and the delta goes to the plus or minus total. Example: a line of 10.00
                        // with no delta and a line of 20.00 with delta -5.00 give pay 25.00, plus
                        // 0.00, minus 5.00.
                        if (currentInvoiceLine.isExtend() && !isInvoiceUndeliverable) {
                            if (adjAmountFromTrans == null) {
                                sumPayThisAmount += currentInvoiceLine.getAmount();
                            } else {
                                double adjAmountValueFromTrans = (adjAmountFromTrans).doubleValue();
                                sumPayThisAmount += currentInvoiceLine.getAdjustmentAmount();
                                if (adjAmountValueFromTrans >= 0) {
                                    sumTotalPlusAdjustments += adjAmountValueFromTrans;
                                } else {
                                    sumTotalMinusAdjustments -= adjAmountValueFromTrans;
                                }
                            }
                        }
                        //An adjustment transaction was found: create the route transaction
                        if (!isInvoiceUndeliverable && invLineAdjTrans != null && useRouteCheckInScreen) {
                            createRouteTransactionForInvoiceLineAdjustment(trans, invoice, currentInvoiceLine, invLineAdjTrans);
                            
                            ReasonCode adjReasoncode = new ReasonCode(reasonCodeIDFromTrans.longValue());
                            pdReasonCode.loadInfo(trans, adjReasoncode);
                            int reasonCodeInventoryTrigger = adjReasoncode.getInventoryTrigger();
                            int typeOfMerchandise = -1;
                            if (currentInvoiceLine instanceof InvoiceLineProduct) {
                                if (((InvoiceLineProduct)currentInvoiceLine).getProduct() != null) {
                                    typeOfMerchandise = ((InvoiceLineProduct)currentInvoiceLine).getProduct().getTypeOfMerchandise();
                                }
                            }
                            // A warehouse inventory route transaction is created only for
                            // reason-code triggers 1 to 4 or 6. The line must also be a product
                            // line of merchandise type 1 with no wearer employment.
                            if ((reasonCodeInventoryTrigger >= 1 && reasonCodeInventoryTrigger <= 4 || reasonCodeInventoryTrigger == 6)
                                && (typeOfMerchandise == 1) 
                                && (currentInvoiceLine instanceof InvoiceLineProduct)
                                && (((InvoiceLineProduct)currentInvoiceLine).getWearerEmployment() == null)) {
                                //create and process RouteTransaction for inventory of the warehouse
                                createRtForInvLineInvDecreaseOrIncrease(trans, invoice, currentInvoiceLine, invLineAdjTrans, reasonCodeInventoryTrigger);
                            }
                        }
                        // Every line of the invoice is stored, including lines no transaction
                        // refers to.
                        pdInvoiceLine.storeInfo(trans, currentInvoiceLine);
                    }
                    // Sums are rounded to two decimals before they are stored and checked.
                    sumPayThisAmount = ABSUtil.round(sumPayThisAmount, 2);
                    sumTotalPlusAdjustments = ABSUtil.round(sumTotalPlusAdjustments, 2);
                    sumTotalMinusAdjustments = ABSUtil.round(sumTotalMinusAdjustments, 2);
                    if (!isInvoiceUndeliverable) {        //If the invoice is Undeliverable, all invoice header Plus/Minus Adjustments = zero
                        invoice.setTotalPlusAdjustment(sumTotalPlusAdjustments);
                        invoice.setTotalMinusAdjustment(sumTotalMinusAdjustments);
                        invoice.setPayThisAmount(sumPayThisAmount);
                    } else {      //all invoice header fields due to adjustments = zero
                        invoice.setTotalPlusAdjustment(0);
                        invoice.setTotalMinusAdjustment(0);
                        invoice.setPayThisAmount(0);
                        invoice.setCashCollected(0);   //if the invoice is undeliverable, there cannot be any payment
                    } 
                    // The invoice must satisfy prebilled = pay - plus + minus, compared at two
                    // decimals. Example: 30.00 = 25.00 - 0.00 + 5.00. A mismatch only logs
                    // warnings, and the import of this invoice continues.
                    if (!isInvoiceUndeliverable && (
                        ABSUtil.round(invoice.getPreBilledAmount(), 2) != 
                        ABSUtil.round(invoice.getPayThisAmount() - invoice.getTotalPlusAdjustment() + invoice.getTotalMinusAdjustment(), 2))) {
                        writeWarning("Invoice "+invoice.getInvoiceNumber()+" "+"pay this amount != prebilled + plus - minus"+
                                " invoice.getPayThisAmount()="+invoice.getPayThisAmount()+
                                " invoice.getTotalPlusAdjustment() ="+invoice.getTotalPlusAdjustment()+
                                " invoice.getTotalMinusAdjustment() ="+invoice.getTotalMinusAdjustment()+
                                " invoice.getPreBilledAmount() = "+invoice.getPreBilledAmount());
                        writeWarning("Please solve this problem in settlement form!");
                    }
                    //the field "Amount excl.VAT" gets the sum of the extended lines, line types 18 and 14 excluded
                    sc = new SelectionCriteria();
                    sc.addCondition("invoiceHeader", 
                            1, Long.valueOf(invoice.getID()), 9);
                    sc.addCondition("invoiceLineType_id", 
                            2, Long.valueOf(18L), 9);
                    sc.addCondition("extend", 
                            1, "Y", 9);
                    sc.addCondition("invoiceLineType_id", 
                            2, Integer.valueOf(14), 9);
                    double totalAmtExclVAT = ABSUtil.round(pdInvoiceLine.getSumOfAmountsOrAdjustments(trans, sc), 2);
                    invoice.setTotalAmountExclVAT(totalAmtExclVAT);
                    // The header is stored here with the totals. processSettleTransaction then
                    // sets the check number and cash collected and stores it again.
                    pdInvoiceHeader.storeInfo(trans, invoice);
                    processSettleTransaction(trans, settleTrans, invoice);
                }
                // The in-loop store only runs when the next entry starts, so the route control of
                // the last imported invoice gets its flag stored here.
                if (updateSTRAIGHTEVENRETURNSTATUS && routeControl != null && routeControl.getID() > 0) {
                    routeControl.setStraightEvenReturnStatus(1);
                    pdRouteControl.storeInfo(trans, routeControl);
                }
            } catch (Exception e) {
                // Any exception stops the loop for all remaining invoices. The caller gets code
                // 999.
                writeError("Error while processing Invoice Adjustments", e);
                throw new WebServicesException("999");
            }
        } else {
            writeMessage("No Invoice Transactions found to import!");
        }
            
    }
    
    /** Processes an invoice's Settle Transaction, as follows:
     *  - updates the InvoiceHeader record with the paid amount;
     *  - creates and stores a InvoiceSignature record,
     *    if a customer signature was collected.
     */
    public void processSettleTransaction(Transaction trans, 
            TransactionDTO settleTrans, 
            InvoiceHeader invoice) throws WebServicesException {
        // With no settle transaction the header is not touched here, and only a message is
        // written.
        if (settleTrans == null) {
            writeMessage("No Settle Transactions found to import for for invoice " + invoice.getInvoiceNumber());
        } else {
            try {
                invoice.setCheckNumber(settleTrans.getString2());  //check number
                invoice.setCashCollected(settleTrans.getDouble2());    //CashCollected
                // A signature record is created only when the device sent an image. The image
                // arrives as a Base64 string and is decoded to bytes here.
                if (settleTrans.getImageSignature() != null) {
                    byte[] mydata = new BASE64Decoder().decodeBuffer(settleTrans.getImageSignature());
                    InternalImage signature = new InternalImage();
                    signature.setInternalImageSize(mydata.length);
                    signature.setInternalImageData(mydata);
                    String personIdentification = settleTrans.getString3();
                    // The identification is cut to its first 6 characters. Null or shorter values
                    // pass unchanged.
                    if (personIdentification != null && personIdentification.length() > 6){
                        personIdentification = settleTrans.getString3().substring(0,6);
                    }
                    pdInvoiceHeader.createInvoiceSignature(trans, invoice.getID(), personIdentification, signature);
                    writeMessage("Create signature for invoice " + invoice.getInvoiceNumber(), 1);
                }
                pdInvoiceHeader.storeInfo(trans, invoice);
                // The check number is also written through its own update after the full store.
                pdInvoiceHeader.updateInvoiceCheckNumber(trans, invoice.getID(), invoice.getCheckNumber()); 
            } catch (Exception e) {
                writeError("Error while processing Settle Transaction for invoice " + invoice.getInvoiceNumber(), e);
                throw new WebServicesException("999");
            }
        }
    }
    
    
    /** Returns true if the route can be imported.
     *  The following checks are done:
     * - if the route is already imported;
     * - if the settlement process is in progress or not-started.
     */
    private boolean canBeRouteImported(RouteControl routeControl) {
        // Any settlement status above 1 blocks the import, and status 2 gets the "in progress"
        // message.
        if (routeControl.getSettlementstatus() > 1) {
            if (routeControl.getSettlementstatus() == 2) {
                writeMessage("Route " + routeControl.getRoute().getRouteNumber() + " not imported. Settlement is in progress!");
            } else {
                writeMessage("Route" + routeControl.getRoute().getRouteNumber() + " not imported.Settlement in complete!");
            }
            return false;
        } else if(routeControl.getSettlementstatus() == 3) {
            writeMessage("Route " + routeControl.getRoute().getRouteNumber() + " it is already completed!");
            return false;
        } else if (routeControl.getPocketPCStatus() == 2) {
            writeMessage("Route " + routeControl.getRoute().getRouteNumber() + " it is already imported!");
            return false;
        } 
        return true;
    }
    
    /** Finishes the import process performed on the MDE by updating the
     *  relevant fields in the MobileDevice record.
     */
    protected void updateMobileDevice(Transaction trans, String versionPDA) throws ServerArchipelException {
        // A missing version is recorded as an empty string.
        if (versionPDA == null) {
            versionPDA = "";
        }
        // Without a mobile device record nothing is stored. The version is not recorded either.
        if (mobileDevice == null) {
            return;
        }
        if (mobileDevice.getRouteAssistantVersion() == null 
            || !mobileDevice.getRouteAssistantVersion().equals(versionPDA)) {
            mobileDevice.setRouteAssistantVersion(versionPDA);
        }
        // Clearing the initial-load flag and stamping the current time mark the device load as
        // finished.
        mobileDevice.setInitialLoadRequired(false);
        mobileDevice.setLastLoadStartTimestamp(new Timestamp(System.currentTimeMillis()));
        pdMobileDevice.storeInfo(trans, mobileDevice);
    }
    
    
    
    /** Export data for delivery management  */    
    public ArrayList<ContainerTypeDTO> exportAllContainerTypesData(Transaction trans){
        ArrayList<ContainerTypeDTO> containerTypeDTOList = new ArrayList<ContainerTypeDTO>();
        ArrayList containerTypes = new ArrayList();
        // A failed query is swallowed and leaves the list empty, so only the unknown entry is
        // exported.
        try {
            containerTypes = pdContainerType.getCollection(trans, null);
        } catch (Exception  e){
        }
        ContainerTypeDTO containerDTO = null;
        for (ContainerType ct : (ArrayList<ContainerType>)containerTypes) {
            containerDTO = new ContainerTypeDTO();
            containerDTO.setID(ct.getID());
            containerDTO.setDescription(getDescriptionToExport(ct,session.getCurrentLanguage()));
            containerTypeDTOList.add(containerDTO);
        }
        
        //create a ContainerType Unknown
        containerDTO = new ContainerTypeDTO();
        // Id 0 is the unknown container type. It is always appended after the real types.
        containerDTO.setID(0L);
        containerDTO.setDescription(res.getString("descriptionUnknown"));
        containerTypeDTOList.add(containerDTO);
        
        return containerTypeDTOList;
    }
    
    public ArrayList<ContainerDTO> exportAllContainerData(Transaction trans){
        ArrayList<ContainerDTO> allContainers = new ArrayList<ContainerDTO>();
        ArrayList containers = null;
        try {
            // routeControlList must be filled before this call. When it is null, an empty list is
            // returned.
            if (routeControlList != null) {
                for (RouteControl rc : routeControlList){
                    containers = pdContainer.getContainersForRAExport(trans, rc.getID());
                    if (containers != null) {
                        allContainers.addAll(containers);
                    }
                }
            }
        } catch (Exception ex){
            writeError(ex.getMessage(), ex);
        }
    return allContainers;
}
    
    /** Export data for contacts  */    
    public ArrayList<ContactCategoryDTO> exportAllContactCategoriesData(Transaction trans){
        ArrayList<ContactCategoryDTO> contactCategoryDTOList = new ArrayList<ContactCategoryDTO>();
        ArrayList contactCategories = new ArrayList();
        // A failed query is swallowed and an empty list is returned. The same holds for the other
        // contact exports below.
        try {
            contactCategories = pdContactCategory.getCollection(trans, null);
        } catch (Exception  e){
        }
        ContactCategoryDTO contactCategoryDTO = null;
        for (ContactCategory cc : (ArrayList<ContactCategory>)contactCategories) {
            contactCategoryDTO = new ContactCategoryDTO();
            contactCategoryDTO.setContactCategory_ID(cc.getID());
            contactCategoryDTO.setCode(cc.getCode());
            contactCategoryDTO.setDefault(cc.isDefaultContactCategory());
            contactCategoryDTO.setDescription(getDescriptionToExport(cc,session.getCurrentLanguage()));
            contactCategoryDTOList.add(contactCategoryDTO);
        }
        return contactCategoryDTOList;
    }

    public ArrayList<ContactCauseDTO> exportAllContactCausesData(Transaction trans){
        ArrayList<ContactCauseDTO> contactCauseDTOList = new ArrayList<ContactCauseDTO>();
        ArrayList contactCauses = new ArrayList();
        try {
            contactCauses = pdContactCause.getCollection(trans, null);
        } catch (Exception  e){
        }
        ContactCauseDTO contactCauseDTO = null;
        for (ContactCause cc : (ArrayList<ContactCause>)contactCauses) {
            contactCauseDTO = new ContactCauseDTO();
            contactCauseDTO.setContactCause_ID(cc.getID());
            contactCauseDTO.setCode(cc.getCode());
            contactCauseDTO.setDefault(cc.isDefaultCause());
            contactCauseDTO.setDescription(getDescriptionToExport(cc,session.getCurrentLanguage()));
            contactCauseDTOList.add(contactCauseDTO);
        }
        return contactCauseDTOList;
    }

    public ArrayList<ContactResolutionDTO> exportAllContactResolutionsData(Transaction trans){
        ArrayList<ContactResolutionDTO> contactResolutionDTOList = new ArrayList<ContactResolutionDTO>();
        ArrayList contactResolutions = new ArrayList();
        try {
            contactResolutions = pdContactResolution.getCollection(trans, null);
        } catch (Exception  e){
        }
        ContactResolutionDTO contactResolutionDTO = null;
        for (ContactResolution cr : (ArrayList<ContactResolution>)contactResolutions) {
            contactResolutionDTO = new ContactResolutionDTO();
            contactResolutionDTO.setContactResolution_ID(cr.getID());
            contactResolutionDTO.setCode(cr.getCode());
            contactResolutionDTO.setDefault(cr.isDefaultResolution());
            contactResolutionDTO.setDescription(getDescriptionToExport(cr,session.getCurrentLanguage()));
            contactResolutionDTOList.add(contactResolutionDTO);
        }
        return contactResolutionDTOList;
    }

    public ArrayList<ContactPersonFunctionDTO> exportAllContactPersonFunctionsData(Transaction trans){
        ArrayList<ContactPersonFunctionDTO> contactPersonFunctionsList = new ArrayList<ContactPersonFunctionDTO>();
        ArrayList contactPersonFunctions = new ArrayList();
        try {
            contactPersonFunctions = pdContactPersonFunction.getCollection(trans, null);
        } catch (Exception  e){
        }
        ContactPersonFunctionDTO contactPersonFunctionDTO = null;
        for (ContactPersonFunction cpf : (ArrayList<ContactPersonFunction>)contactPersonFunctions) {
            contactPersonFunctionDTO = new ContactPersonFunctionDTO();
            contactPersonFunctionDTO.setContactPersonFunction_ID(cpf.getID());
            contactPersonFunctionDTO.setCode(cpf.getCode());
            contactPersonFunctionDTO.setDescription(getDescriptionToExport(cpf,session.getCurrentLanguage()));
            contactPersonFunctionsList.add(contactPersonFunctionDTO);
        }
        return contactPersonFunctionsList;
    }
    
}
