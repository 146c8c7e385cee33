package obvatia.bl.webservices.ra;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.customer.Language;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dto.ra.InvoiceDTO;
import obvatia.dto.ra.InvoiceLineDTO;
import obvatia.dto.ra.TransactionDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class RouteAssistantMobileWS extends RouteAssistantMobileBasicWS {

    /**
     * Builds one DTO per invoice line of the given invoice, in the order the lines are loaded. It
     * returns null, not an empty list, when the invoice has no lines or the lookup fails. The
     * failure is only logged.
     */
    private ArrayList<InvoiceLineDTO> exportAllInvoiceLinesPerInvoice(final Transaction trans,
            final InvoiceDTO invoiceDTO, final ArrayList invoiceSpecialCharges) {

        ArrayList<InvoiceLineDTO> invoiceLineDTOList = null;
        SelectionCriteria sc1 = new SelectionCriteria();
        // invoiceHeader equal to the invoice id
        sc1.addCondition("invoiceHeader", 1, Long.valueOf(invoiceDTO.getOriginal_id()), 9);

        ArrayList<InvoiceLine> invoiceLines = null;
        try {
            writeMessage("Start getCollection invoice lines for invoice# " + invoiceDTO.getInvoiceNumber(), 6);
            invoiceLines = pdInvoiceLine.getCollection(trans, sc1, false, false, false, false, false, true);
            writeMessage("End getCollection invoice lines for invoice# " + invoiceDTO.getInvoiceNumber(), 6);
        } catch (ServerArchipelException ex) {
            writeError(ex.getMessage(), ex);
        }

        Language plantLanguage = plant.getLanguage();
        InvoiceLineDTO invoiceLineDTO = null;
        InvoiceLine invoiceLine = null;
        InvoiceLineProduct invoiceLineProduct = null;
        InvoiceLineVarious invoiceLineVarious = null;
        if (invoiceLines != null && invoiceLines.size() > 0) {
            Iterator it = invoiceLines.iterator();
            while (it.hasNext()) {
                invoiceLine = (InvoiceLine) it.next();
                invoiceLineDTO = new InvoiceLineDTO();
                invoiceLineProduct = null;
                invoiceLineVarious = null;
                if (invoiceLine instanceof InvoiceLineProduct) {
                    invoiceLineProduct = (InvoiceLineProduct) invoiceLine;
                }
                if (invoiceLine instanceof InvoiceLineVarious) {
                    invoiceLineVarious = (InvoiceLineVarious) invoiceLine;
                }
                ArrayList lineSpecialCharges = null;
                try {
                    lineSpecialCharges = pdInvoiceLine.getSpecChargeCodes(trans, invoiceLine.getID());
                } catch (ServerArchipelException ex) {
                    writeError(ex.getMessage(), ex);
                }
                invoiceLineDTO.setOriginal_id(invoiceLine.getID());
                invoiceLineDTO.setLineType(invoiceLine.getInvoiceLineType().getType());
                invoiceLineDTO.setLineTypeDesc((invoiceLine.getInvoiceLineType().getDescription(plantLanguage) != null
                        && invoiceLine.getInvoiceLineType().getDescription(plantLanguage).getDescription() != null)
                                ? invoiceLine.getInvoiceLineType().getDescription(plantLanguage).getDescription()
                                : invoiceLine.getInvoiceLineType().getFactoryDescription());
                invoiceLineDTO.setCode(invoiceLine.getCode());
                invoiceLineDTO.setLineNumber(invoiceLine.getLineNumber());

                // Only invoice line type 1 with subtype 1 or 2, a product and a wearer gets "short
                // description + space + wearer name". If the short description is null the
                // description is "", without the wearer name.
                if (invoiceLineProduct != null && invoiceLineProduct.getProduct() != null
                        && invoiceLineProduct.getWearerEmployment() != null
                        && invoiceLineProduct.getWearerEmployment().getWearer() != null
                        && invoiceLine.getInvoiceLineType().getID() == 1
                        && (invoiceLineProduct.getInvoiceLineSubType() == 1
                                || invoiceLineProduct.getInvoiceLineSubType() == 2)) {

                    String str = null;
                    str = invoiceLineProduct.getProduct().getShortDescription();

                    invoiceLineDTO.setDescription(str == null ? ""
                            : str + " " + invoiceLineProduct.getWearerEmployment().getWearer().getFullName());
                } else {
                    invoiceLineDTO.setDescription(invoiceLine.getDescription());
                }

                if (invoiceLineProduct != null) {
                    invoiceLineDTO.setSizeCode(invoiceLineProduct.getSizeDefinition() == null ? ""
                            : invoiceLineProduct.getSizeDefinition().getCode());
                    invoiceLineDTO.setFinMethodCode(invoiceLineProduct.getFinishingMethod() == null ? ""
                            : invoiceLineProduct.getFinishingMethod().getCode());
                    if (invoiceLineProduct.getWearerEmployment() != null) {
                        invoiceLineDTO.setWearerNumber(invoiceLineProduct.getWearerEmployment().getWearer().getWearerNumber());
                        invoiceLineProduct.getWearerEmployment().getWearer().getWearerNumber();
                        invoiceLineDTO.setWearerName(invoiceLineProduct.getWearerEmployment().getWearer().getFullName());
                        String bankLocker = "";
                        // The locker is written as "bank-locker", for example bank "B" and locker
                        // "12" give "B-12". An empty or null bank yields "" even when a locker
                        // number exists, and a bank without a locker number stays as the bank
                        // alone.
                        if (invoiceLineProduct.getWearerEmployment().getLocker() != null) {
                            bankLocker = invoiceLineProduct.getWearerEmployment().getLocker().getBank();
                            if (bankLocker == null)
                                bankLocker = "";
                            if (!bankLocker.equals("")
                                    && invoiceLineProduct.getWearerEmployment().getLocker().getLocker() != null) {
                                bankLocker += "-";
                                bankLocker += invoiceLineProduct.getWearerEmployment().getLocker().getLocker();
                            }
                        }
                        invoiceLineDTO.setWearerLocker(bankLocker);
                    } else {
                        invoiceLineDTO.setWearerName("");
                        invoiceLineDTO.setWearerLocker("");
                    }
                } else {
                    invoiceLineDTO.setSizeCode("");
                    invoiceLineDTO.setFinMethodCode("");
                    invoiceLineDTO.setWearerName("");
                    invoiceLineDTO.setWearerLocker("");
                }

                invoiceLineDTO.setTaxType(invoiceLine.getTaxType());
                long billingmethod = 0;
                if (invoiceLineProduct != null) {
                    invoiceLineDTO.setBillingMethod(invoiceLineProduct.getBillingMethod());
                    billingmethod = invoiceLineProduct.getBillingMethod();
                } else {
                    invoiceLineDTO.setBillingMethod(0);
                }
                if (invoiceLineProduct != null && invoiceLineProduct.getDeliverySchemeCode() != null) {
                    invoiceLineDTO.setFrequencyCode(invoiceLineProduct.getDeliverySchemeCode());
                } else {
                    invoiceLineDTO.setFrequencyCode("");
                }

                if (invoiceLineProduct != null) {
                    // Line types 3 and 4 pass delivered and inventory quantities through
                    // unchanged, so a -999 marker reaches the DTO as -999. All other types send 0
                    // for it. The casts to int drop any fraction.
                    if (invoiceLine.getInvoiceLineType().getID() != 4
                            && invoiceLine.getInvoiceLineType().getID() != 3) {
                        // -999 marks a quantity that is not set
                        if (invoiceLineProduct.getDeliveredQty() == -999) {
                            invoiceLineDTO.setDelQty(0);
                        } else {
                            // Line types 7 and 8 always send a delivered quantity of 0, whatever
                            // was delivered.
                            if (invoiceLine.getInvoiceLineType().getID() == 7
                                    || invoiceLine.getInvoiceLineType().getID() == 8)
                                invoiceLineDTO.setDelQty(0);
                            else
                                invoiceLineDTO.setDelQty((int) invoiceLineProduct.getDeliveredQty());
                        }
                        if (invoiceLineProduct.getInventoryQty() == -999) {
                            invoiceLineDTO.setInvQty(0);
                        } else {
                            invoiceLineDTO.setInvQty((int) invoiceLineProduct.getInventoryQty());
                        }
                    } else {
                        invoiceLineDTO.setDelQty((int) invoiceLineProduct.getDeliveredQty());
                        invoiceLineDTO.setInvQty((int) invoiceLineProduct.getInventoryQty());
                    }
                } else {
                    invoiceLineDTO.setDelQty(0);
                    invoiceLineDTO.setInvQty(0);
                }

                if (invoiceLine.getInvoiceLineType().getID() != 4 && invoiceLine.getInvoiceLineType().getID() != 3) {
                    invoiceLineDTO.setPrebilledQty((int) invoiceLine.getBilledQty());
                    invoiceLineDTO.setAdjQty((int) invoiceLine.getAdjustmentBilledQty());
                } else {
                    invoiceLineDTO.setPrebilledQty((int) invoiceLine.getBilledQty());
                    invoiceLineDTO.setAdjQty((int) invoiceLine.getAdjustmentBilledQty());
                }
                if (invoiceLineProduct != null) {
                    invoiceLineDTO.setAdjDelQty((int) invoiceLineProduct.getAdjustmentDeliveredQty());
                } else {
                    invoiceLineDTO.setAdjDelQty(0);
                }

                // The discount is a percentage taken off the unit price, for example price 10.00
                // with discount 15 gives 10.00 * 85 / 100 = 8.50.
                double netPrice = invoiceLine.getPrice() * (100.0 - invoiceLine.getDiscountPercentage()) / 100.0;

                invoiceLineDTO.setPrebilledAmt(invoiceLine.getAmount());
                // With an adjustment reason the DTO carries the change from the billed amount, not
                // the new amount. For example, amount 100 adjusted to 80 sends -20. Without a
                // reason the adjustment amount is sent as is.
                invoiceLineDTO.setAdjAmt(invoiceLine.getAdjustmentReason() != null
                        ? (invoiceLine.getAdjustmentAmount() - invoiceLine.getAmount()) : invoiceLine.getAdjustmentAmount());
                invoiceLineDTO.setPrice(netPrice);

                // Percentage, over amount and transaction date only apply to various invoice lines
                if (invoiceLineVarious != null) {

                    invoiceLineDTO.setPercentage(invoiceLineVarious.getPercentage());
                    invoiceLineDTO.setOverAmt(invoiceLineVarious.getOverAmount());
                    invoiceLineDTO.setTransactionDate(ABSUtil.fromDateToLong(invoiceLineVarious.getTransactionDate()));

                } else {
                    invoiceLineDTO.setPercentage(0);
                    invoiceLineDTO.setOverAmt(0);
                    invoiceLineDTO.setTransactionDate(0);

                }
                // -1 stands for "no adjustment reason".
                invoiceLineDTO
                        .setAdjReason_id(invoiceLine.getAdjustmentReason() == null ? -1 : invoiceLine.getAdjustmentReason().getID());

                invoiceLineDTO.setExtend(invoiceLine.isExtend());
                invoiceLineDTO.setSubjectToMin(invoiceLine.isSubjectToMinimum());
                // Only line type 16 looks up the customer's special charge limits. -999 marks a
                // missing minimum or maximum. When no charge is found or the lookup fails, the
                // fixed-amount flag is not set and keeps the DTO's default.
                if (invoiceLine.getInvoiceLineType().getID() == 16) {
                    CustomerSpecialCharge csc = null;

                    try {
                        csc = pdCustomerSpecialCharge.getCustomerSpecialChargeMinMaxSpecificOrDefault(trans,
                                invoiceDTO.getCustomerID(), invoiceLine.getCode());
                    } catch (Exception ex) {
                        writeError(ex.getMessage(), ex);
                    }

                    if (csc != null && !csc.isFixedAmount()) {
                        invoiceLineDTO.setMinAmount(csc.isHasMinim() ? csc.getMinimumAmount() : -999);
                        invoiceLineDTO.setMaxAmount(csc.isHasMaxim() ? csc.getMaximumAmount() : -999);
                        invoiceLineDTO.setIsFixedAmountSpecialCharge(false);
                    } else if (csc != null && csc.isFixedAmount()) {
                        invoiceLineDTO.setIsFixedAmountSpecialCharge(true);
                    }
                } else {
                    invoiceLineDTO.setIsFixedAmountSpecialCharge(false);
                }
                // Only the first five invoice-level special charge codes have slots (code 1 to 5);
                // further codes match no case and are not exported. A slot gets the invoice code
                // only when this line carries it, otherwise "". With no line codes loaded, every
                // slot is "".
                for (int i = 0; i < invoiceSpecialCharges.size(); i++) {
                    int size = invoiceSpecialCharges.size();
                    String specialchargescodes[] = new String[size];
                    invoiceLineDTO.setSpecialChargeCodes(specialchargescodes);
                    switch (i) {
                        case 0:
                            if (lineSpecialCharges != null && lineSpecialCharges.contains(invoiceSpecialCharges.get(i))) {
                                invoiceLineDTO.setSpecialChargeCode1(invoiceSpecialCharges.get(i).toString());
                            } else {
                                invoiceLineDTO.setSpecialChargeCode1("");
                            }
                            break;
                        case 1:
                            if (lineSpecialCharges != null && lineSpecialCharges.contains(invoiceSpecialCharges.get(i))) {
                                invoiceLineDTO.setSpecialChargeCode2(invoiceSpecialCharges.get(i).toString());
                            } else {
                                invoiceLineDTO.setSpecialChargeCode2("");
                            }
                            break;
                        case 2:
                            if (lineSpecialCharges != null && lineSpecialCharges.contains(invoiceSpecialCharges.get(i))) {
                                invoiceLineDTO.setSpecialChargeCode3(invoiceSpecialCharges.get(i).toString());
                            } else {
                                invoiceLineDTO.setSpecialChargeCode3("");
                            }
                            break;
                        case 3:
                            if (lineSpecialCharges != null && lineSpecialCharges.contains(invoiceSpecialCharges.get(i))) {
                                invoiceLineDTO.setSpecialChargeCode4(invoiceSpecialCharges.get(i).toString());
                            } else {
                                invoiceLineDTO.setSpecialChargeCode4("");
                            }
                            break;
                        case 4:
                            if (lineSpecialCharges != null && lineSpecialCharges.contains(invoiceSpecialCharges.get(i))) {
                                invoiceLineDTO.setSpecialChargeCode5(invoiceSpecialCharges.get(i).toString());
                            } else {
                                invoiceLineDTO.setSpecialChargeCode5("");
                            }
                            break;
                    }
                }
                double minQty = 0.0d;
                int minFreq = 0;
                double minPerc = 0.0d;
                // billing method 2: billed per delivered quantity
                if (invoiceLine.getInvoiceLineType().getID() == 1 && billingmethod == 2
                        && invoiceLineProduct != null) {
                    // With no minimum percentage the fixed minimum quantity applies. Otherwise the
                    // minimum is that percentage of the inventory quantity, rounded to 0 decimals,
                    // for example 20% of 43 = 8.6 gives 9.
                    if (invoiceLineProduct.getMinPercentage() == 0) {
                        minQty = invoiceLineProduct.getMinQuantity();
                    } else {
                        minQty = ABSUtil.round(
                                (invoiceLineProduct.getMinPercentage() * invoiceLineProduct.getInventoryQty() / 100), 0);
                    }
                    minPerc = invoiceLineProduct.getMinPercentage();
                    // A failure reading the minimum frequency is only logged and leaves it at 0.
                    try {
                        if (invoiceLineProduct.getProductListPerCustomer() != null)
                            minFreq = invoiceLineProduct.getProductListPerCustomer().getMinFrequency();
                    } catch (Exception ex) {
                        writeError(ex.getMessage(), ex);
                    }
                }
                invoiceLineDTO.setMinQty(minQty);
                invoiceLineDTO.setMinFreq(minFreq);
                invoiceLineDTO.setMinPerc(minPerc);

                int ser = 0;
                long qtyToPick = 0;
                // ser stays 0 unless the line is type 1 or 2, has product, size, finishing method
                // and customer product settings, uses straight even exchange, and has a soil count
                // method other than 3. In that case ser holds the soil count method.
                if ((invoiceLine.getInvoiceLineType().getID() == 1
                        || invoiceLine.getInvoiceLineType().getID() == 2) && invoiceLineProduct != null
                        && invoiceLineProduct.getProduct() != null && invoiceLineProduct.getSizeDefinition() != null
                        && invoiceLineProduct.getFinishingMethod() != null
                        && invoiceLineProduct.getProductListPerCustomer() != null) {
                    // soil count method 3 is excluded from straight even exchange
                    if (invoiceLineProduct.getProductListPerCustomer().getSoilCountMethod() != 3) {
                        if (invoiceLineProduct.getProductListPerCustomer().isStraightEvenExchange()) {
                            ser = invoiceLineProduct.getProductListPerCustomer().getSoilCountMethod();
                        }
                    }

                    // The quantity to pick is looked up only for a nonzero ser. A failed lookup is
                    // logged and leaves it at 0.
                    if (ser != 0) {
                        try {
                            writeMessage("Start pdStraightEvenReturn.getQtyToPick", 6);
                            qtyToPick = pdStraightEvenReturn.getQtyToPick(trans,
                                    invoiceDTO.getCustomerID(), invoiceDTO.getStop().getOriginalID(),
                                    invoiceLineProduct.getProduct().getID(),
                                    invoiceLineProduct.getSizeDefinition().getID(),
                                    invoiceLineProduct.getFinishingMethod().getID(),
                                    ABSUtil.fromLongToDate(invoiceDTO.getInvoiceDate()));
                            writeMessage("End pdStraightEvenReturn.getQtyToPick", 6);
                        } catch (Exception ex) {
                            writeError(ex.getMessage(), ex);
                        }
                    }
                }
                invoiceLineDTO.setSer(ser);
                invoiceLineDTO.setQtyToPick(qtyToPick);
                // Soil count method 1 still reports the quantity to pick but never a pick-up
                // quantity.
                if (ser == 1 || ser == 0) {
                    invoiceLineDTO.setPickUpQty(0);
                } else {
                    invoiceLineDTO.setPickUpQty(qtyToPick);
                }

                // The list is created on the first line, which is why an invoice without lines
                // returns null.
                if (invoiceLineDTOList == null) {
                    invoiceLineDTOList = new ArrayList<InvoiceLineDTO>();
                }
                invoiceLineDTOList.add(invoiceLineDTO);
            } // end while on Invoice Lines
        }
        return invoiceLineDTOList;
    }

    /**
     * Returns "" when the object has no description in the given language; otherwise the stored
     * description is passed on, which may itself be null.
     */
    protected String getDescriptionToExport(PersistentObjectDesc poDesc, Language plantLanguage) {
        DescriptionObject dObj = poDesc.getDescription(plantLanguage);

        if (dObj == null) {
            return "";
        }
        return dObj.getDescription();
    }

    /**
     * Imports a batch of transactions from a mobile device inside one database transaction. It
     * returns "OK" only after every group was processed and the transaction was committed.
     */
    public String uploadRouteData(
            // Debug
            final String appVersion, final String operationName,
            // Header
            final String mobileUser, final String plantCode, final String mobileDeviceCode,
            // List of transactions.
            final List<TransactionDTO> transactionList)
            throws ServerArchipelException, WebServicesException, Exception {

        Transaction trans = null;

        Timestamp today = null;

        List<TransactionDTO> transList = transactionList;

        try {
            // Requires trans.
            trans = TransactionManager.getInstance().getTransaction(session);
            // Validates the request.
            this.validateRequest(trans, plantCode, mobileDeviceCode, mobileUser, operationName);

            // The workstation comes from the mobile device, so it is set only after the request
            // has been validated.
            session.setWorkstation(mobileDevice.getPackingAssistantWorkstation());

            writeMessage("");
            writeMessage("START uploadRouteData for user " + mobileUser + " from plant "
                    + plantCode + " mobile device " + mobileDeviceCode);
            writeMessage("RA version:" + appVersion);
            // At debug level 6 and above every received transaction is logged, which can be large
            // for long routes.
            if (debugLevel >= 6) {
                writeDebug("Received Transaction List :");
                for (TransactionDTO itTrans : transactionList) {
                    writeDebug(itTrans.toString());
                }
            }

            // Transactions grouped by type.
            Map allInvoiceAdjAndSettleTransHM = null;
            List<TransactionDTO> allRouteTrans = null;
            List<TransactionDTO> allRouteSafety = null;
            List<TransactionDTO> allStopTrans = null;
            List<TransactionDTO> allGarmentTrans = null;
            List<TransactionDTO> allGramentFlagTrans = null;
            List<TransactionDTO> allGramentReplaceTrans = null;
            List<TransactionDTO> allGarmentSoilTrans = null;
            List<TransactionDTO> allDeliveryTrans = null;

            writeMessage("Start Import Transactions");

            // A null or empty list skips grouping. Every group then stays null, the processors are
            // called with null, and the call still commits and returns "OK".
            if (transList != null && transList.size() > 0) {
                TransactionDTO transDTO = null;
                ListIterator<TransactionDTO> transItr = transList.listIterator();
                int transType = -1;
                while (transItr.hasNext()) {
                    transDTO = transItr.next();
                    transType = transDTO.getType();

                    // Transactions are grouped by type range. Types 308 and 309 fall into no group
                    // and are dropped. Type 310 belongs to the invoice group, not the garments.
                    // Types 500 to 699 are ignored on purpose, and any other unlisted type (for
                    // example 104 or 802) is dropped without a message.
                    if (transType >= 100 && transType <= 101) {
                        // Route Transactions.
                        if (allRouteTrans == null) {
                            allRouteTrans = new ArrayList<>();
                        }
                        allRouteTrans.add(transDTO);
                    } else if (transType >= 102 && transType <= 103) {
                        // Route Safety Transactions.
                        if (allRouteSafety == null) {
                            allRouteSafety = new ArrayList<>();
                        }
                        allRouteSafety.add(transDTO);
                    } else if (transType >= 200 && transType <= 299) {
                        // Stop Transactions.
                        if (allStopTrans == null) {
                            allStopTrans = new ArrayList<>();
                        }
                        allStopTrans.add(transDTO);
                    } else if (transType >= 300 && transType <= 399 && transType != 308 && transType != 309
                            && transType != 310) {
                        // Garment Transactions.
                        if (allGarmentTrans == null) {
                            allGarmentTrans = new ArrayList<>();
                        }
                        allGarmentTrans.add(transDTO);

                    } else if (transType >= 400 && transType <= 499) {
                        // Delivery Transactions.
                        if (allDeliveryTrans == null) {
                            allDeliveryTrans = new ArrayList<>();
                        }
                        allDeliveryTrans.add(transDTO);

                    } else if (transType >= 500 && transType <= 599 || transType >= 600 && transType <= 699) {
                        /* do nothing */

                    } else if (transType == 701 || transType == 702 || transType == 700 || transType == 310) {
                        // Invoice Adjustment And manual Settlement...
                        if (allInvoiceAdjAndSettleTransHM == null) {
                            allInvoiceAdjAndSettleTransHM = new HashMap<>();
                        }
                        // Invoice adjustments and settlements are grouped per invoice id, keeping
                        // the upload order within each invoice.
                        ArrayList allInAdjAndSettleTrans = (ArrayList) allInvoiceAdjAndSettleTransHM
                                .get(transDTO.getInvoiceID());
                        if (allInAdjAndSettleTrans == null) {
                            allInAdjAndSettleTrans = new ArrayList<>();
                        }
                        allInAdjAndSettleTrans.add(transDTO);
                        allInvoiceAdjAndSettleTransHM.put(transDTO.getInvoiceID(), allInAdjAndSettleTrans);
                    } else if (transType == 800) {
                        if (allGramentFlagTrans == null)
                            allGramentFlagTrans = new ArrayList<>();
                        allGramentFlagTrans.add(transDTO);
                    } else if (transType == 801) {
                        if (allGramentReplaceTrans == null)
                            allGramentReplaceTrans = new ArrayList<>();
                        allGramentReplaceTrans.add(transDTO);
                    } else if (transType == 803) {
                        if (allGarmentSoilTrans == null)
                            allGarmentSoilTrans = new ArrayList<>();
                        allGarmentSoilTrans.add(transDTO);
                    }
                }
            }

            // The groups are processed in this fixed order, deliveries first and route
            // transactions last, all on the same database transaction. Reordering changes which
            // records exist when each later step runs.
            RAMobileDelivery raDelivery = new RAMobileDelivery(session, getPlant(), getRaLog());
            raDelivery.processDeliveryTransactions(trans, allDeliveryTrans);
            processAllGarmentTransactions(trans, allGarmentTrans);
            processAllGarmentFlagTransactions(trans, allGramentFlagTrans);
            processAllGarmentReplaceTransactions(trans, allGramentReplaceTrans);
            processAllGarmentSoilTransactions(trans, allGarmentSoilTrans, mobileDeviceCode);
            processAllInvoicesAdjAndSettleTransactions(trans, allInvoiceAdjAndSettleTransHM);
            processStopTransactions(trans, allStopTrans);
            processRouteSafetyTransactions(trans, allRouteSafety);
            processRouteTransactions(trans, allRouteTrans, appVersion);

            writeMessage("End Import Transactions");

            // The commit happens only after every processor has returned; any exception skips it.
            trans.commit();
            return "OK";
        } catch (WebServicesException webSrvEx) {
            writeError("Error uploadRouteData from ABSSolute ! " + webSrvEx.getErrorCode() + webSrvEx.getMessage(),
                    webSrvEx);
            throw webSrvEx;
        } catch (Exception ex) {
            writeError("Error uploadRouteData from ABSSolute ! " + ex.getMessage(), ex);

            if (trans != null) {
                trans.rollback();
            }
            throw ex;
        } finally {
            // The transaction is released on every path, after the commit or rollback above.
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }

            today = new Timestamp(System.currentTimeMillis());

            writeMessage("END uploadRouteData " + sdftLogUS.format(today));

            // The route assistant log is closed at the end of every call, whether it succeeded or
            // failed.
            if (raLog != null)
                raLog.close();
        }
    }
}
