/*
 * Reserves stock for work order lines and their emblems against per-grade stock records, and later
 * shrinks, syncs or removes those reservations. A line reservation passes through
 * makeWorkOrderLineReservation, which applies the gating checks and gathers settings, then
 * reserveProductSizeGradeOnStock, which picks the stockrooms, stock-type levels, uniqueness levels
 * and quality grades, then makeReservations, which walks them in nested order taking what is
 * available, and finally reserveQuantityRemaining, which puts any leftover on the purchase
 * stockroom and creates stock records when none exist. Every reserved amount is added both to a
 * StockReservationPerGrade counter and to a WorkOrderLineReservation row, and
 * decreaseQuantityReserved lowers both, starting from the highest sequence number. Emblems follow
 * a simpler non-unique path with their own reserve, sync, delete and decrease methods. The flags
 * set in the constructor gate most public entry points.
 */
package obvatia.dal.garment;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.OOSAction;
import obvatia.bl.garment.OOSRestriction;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomServicingBU;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.garment.WorkOrderLineEmblemReservation;
import obvatia.bl.garment.WorkOrderLineModification;
import obvatia.bl.garment.WorkOrderLineReservation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.AlternativeSizeDefinition;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SupplierProduct;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDProductConversion;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.product.IPDAlternativeSizeDefinition;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.product.IPDSupplierProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.OutOfServiceException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

public class ReserveProductSizeGradeOnStock extends MethodObject {
    /**
     * Localized message bundle for every error and log text built in this class. It is loaded in
     * the constructor for the session locale and, being transient, is skipped if the object is
     * serialized.
     */
    private transient ABSResourceBundle res = null;

    /**
     * Data-access objects used by the reservation methods. None is assigned in this class, so each
     * must hold an instance before a method that uses it runs.
     */
    IPDStockRoomServicingBU pdStockRoomServicingBU;
    IPDStockReservationPerGrade pdStockReservationPerGrade;
    IPDWorkOrderLineReservation pdWorkOrderLineReservation;
    Session session;
    IPDStockDefinitionPerItem pdStockDefinitionPerItem;
    IPDQualityGrade pdQualityGrade;
    IPDProduct pdProduct;
    IPDCustomer pdCustomer;
    IPDWorkOrderLineEmblemReservation pdWorkOrderLineEmblemReservation;
    IPDEmblemTemplateLine pdEmblemTemplateLine;
    IPDSizeDefinition pdSizeDefinition;
    IPDAlternativeSizeDefinition pdAlternativeSizeDefinition;
    IPDStockQuantity pdStockQuantity;
    IPDProductListPerCustomer pdProductListPerCustomer;
    IPDStockRoom pdStockRoom;

    /**
     * Plant-level switches filled in the constructor. If a lookup throws, the exception is only
     * logged and the flag keeps its false default. When useWorkOrderPicking is true, every public
     * reservation method returns before touching any data.
     */
    boolean useWorkOrderPicking = false;
    boolean useStockroomModule = false;
    boolean hasPHASEINOUTPLPC = false;
    IPDWorkOrderLineEmblem pdWorkOrderLineEmblem;
    IPDWorkOrderLine pdWorkOrderLine;
    IPDProductSize pdProductSize;
    IPDSupplierProduct pdSupplierProduct;
    IPDProductConversion pdProductConversion;
    /**
     * Default for the out-of-service restriction check, used by the three-argument
     * makeWorkOrderLineReservation.
     */
    boolean hasPSPOOSonGivenPlant = false;

    /**
     * Reads the settings for the plant of the session's current business unit.
     */
    public ReserveProductSizeGradeOnStock(Session session) {
        this(session, session.getCurrentBusinessUnit().getPlant());
    }

    /**
     * Each setting is read in its own try block, so one failed lookup does not stop the flags
     * after it from being read.
     */
    public ReserveProductSizeGradeOnStock(Session session, Plant plant) {
        this.session = session;
        res = ABSResourceBundle.getBundle("ServerMessages_Res", session.getLocale());
        try {
            useWorkOrderPicking = AppServer.getInstance().getBooleanSettingValue(plant, "USEWORKORDERPICKING");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }

        try {
            useStockroomModule = AppServer.getInstance().hasModule(plant.getCode(), "MAG");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }

        try {
            hasPHASEINOUTPLPC = AppServer.getInstance().hasModule(plant.getCode(), "PHASEINOUTPLPC");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }

        try {
            hasPSPOOSonGivenPlant = AppServer.getInstance().hasModule(plant.getCode(), "PSPOOS");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
    }

    /**
     * Only the picking flag is refreshed for the other plant. The module flags keep the values
     * read for the constructor plant.
     */
    public void reloadSettings(Plant otherPlant) throws Exception {
        try {
            useWorkOrderPicking = AppServer.getInstance().getBooleanSettingValue(otherPlant, "USEWORKORDERPICKING");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
    }

    /**
     * Passes both update flags as true and a decrease and cancelled quantity of zero. When the
     * open quantity did not grow, the decrease branch then gets zero and changes nothing, because
     * decreaseQuantityReserved only loops while the quantity is above zero.
     */
    public void updateWorkOrderLineReservation(Transaction trans, WorkOrderLine prevWorkOrderLine, WorkOrderLine currentWorkOrderLine, WorkOrder workorder) throws Exception {

        updateWorkOrderLineReservation(trans, prevWorkOrderLine, currentWorkOrderLine, workorder, true, true, 0, 0);

    }

    /**
     * Compares the open quantity (ordered minus cancelled) before and after a change. When it
     * grew, the caller's current line object is rewritten to hold only the increase and reserved.
     * For example, prev 10 ordered and 2 cancelled is 8, current 12 ordered and 2 cancelled is 10,
     * so the line becomes 2 ordered and 0 cancelled and 2 units are reserved. Otherwise
     * decreaseQty and qtyCancelledOnWOL are passed on unchanged.
     */
    public void updateWorkOrderLineReservation(Transaction trans, WorkOrderLine prevWorkOrderLine, WorkOrderLine currentWorkOrderLine, WorkOrder workorder, boolean updateWorkOrderLineReservation, boolean updateStockReservationPerGrade, long decreaseQty, long qtyCancelledOnWOL) throws Exception {

        if (useWorkOrderPicking) return;

        // An equal open quantity takes the decrease branch.
        if ((prevWorkOrderLine.getQuantityOrdered() - prevWorkOrderLine.getQuantityCancelled()) < (currentWorkOrderLine.getQuantityOrdered() - currentWorkOrderLine.getQuantityCancelled())) {

            // as already existing workorder line reservations, must be maintained,
            // the quantityordered and quantitycancelled must be set
            // so the correct additional reservation can be done
            currentWorkOrderLine.setQuantityOrdered(currentWorkOrderLine.getQuantityOrdered() - prevWorkOrderLine.getQuantityOrdered());
            currentWorkOrderLine.setQuantityCancelled(currentWorkOrderLine.getQuantityCancelled() - prevWorkOrderLine.getQuantityCancelled());
            makeWorkOrderLineReservation(trans, currentWorkOrderLine, workorder);
        } else {
            // The quantities to release come from the caller. The previous and current lines are
            // not used to compute them.
            decreaseQuantityReserved(trans, currentWorkOrderLine.getID(),
                    decreaseQty,
                    updateWorkOrderLineReservation,
                    updateStockReservationPerGrade,
                    qtyCancelledOnWOL);

        }
    }

    /**
     * Uses the out-of-service flag read for the constructor plant.
     */
    public void makeWorkOrderLineReservation(Transaction trans, WorkOrderLine workorderline, WorkOrder workorder) throws Exception {
        makeWorkOrderLineReservation(trans, workorderline, workorder, hasPSPOOSonGivenPlant);
    }

    /**
     * The checks run in a fixed order and return silently: passive stock recorded for the product,
     * delivery from source 2, status not 05, and picking off. Only then are the modification flag,
     * the customer product list entry and the stockroom settings gathered. The open quantity of
     * the line is passed on in full, so a caller reserving only an increase must first rewrite the
     * line, as updateWorkOrderLineReservation does.
     */
    public void makeWorkOrderLineReservation(Transaction trans, WorkOrderLine workorderline, WorkOrder workorder, boolean hasPSPOOS) throws Exception {

        if (!(pdProduct.isRecordPassiveStock(trans, workorderline.getProduct().getID()))) {
            // no passive stock is recorded for this product, so no reservation is done
            return;
        }
        // skip reservation when issued from other stockroom than central stockroom
        if (!(workorder.getDeliverFrom() == 2)) {
            return;
        }

        // when current status is ordered, no reservation must be done
        if (workorder.getStatus().getCode().equals("05")) {
            return;
        }
        if (useWorkOrderPicking) {
            return;
        }

        boolean useLocations;
        boolean useStockRoomPriority;

        // determine if modifications exist
        boolean addModif = false;
        // The flag becomes true if any modification is not stock with standard size. A null or
        // empty list leaves it false, and the loop scans every entry without stopping early.
        ArrayList workOrderLineModifications = workorderline.getAllWorkOrderLineModification();
        if (!(workOrderLineModifications == null) && (workOrderLineModifications.size() > 0)) {
            Iterator it = workOrderLineModifications.iterator();
            WorkOrderLineModification wolm;
            while (it.hasNext()) {
                wolm = (WorkOrderLineModification) it.next();
                if (!wolm.isStockWithStandardSize()) {
                    addModif = true;
                }
            }
        }

        // determine if PLPC manuring exist
        ProductListPerCustomer plpc = null;
        // The product-list lookup needs a customer, product, size and finishing method, and it
        // uses today's date. Only a customer-related entry makes the customer's ID go down the
        // chain. Otherwise -1 is passed and only generic stock is searched.
        if (!(workorder.getCustomer() == null) && !(workorderline.getProduct() == null) && !(workorderline.getSizeDefinition() == null) && !(workorderline.getFinishingMethod() == null)) {
            plpc = pdProductListPerCustomer.getProductListPerCustomer(trans, new Date(System.currentTimeMillis()), workorder.getCustomer().getID(), workorderline.getProduct().getID(), workorderline.getSizeDefinition().getID(), workorderline.getFinishingMethod().getID());
        }

        // determine setting STORENONUNIQUEPERLOCATION
        useLocations = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "STORENONUNIQUEPERLOCATION");

        // -1 marks that no processing stockroom is set on the work order.
        StockRoom preferredStockRoom = workorder.getProcessingStockRoom();
        long preferredStockRoomId = (preferredStockRoom != null) ? preferredStockRoom.getID() : -1;

        // the setting "USESTOCKROOMPRIORITY" is not used for workorder origins 8 and 9
        useStockRoomPriority = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "USESTOCKROOMPRIORITY");
        if (workorder.getOrigin() == 8 || workorder.getOrigin() == 9) {
            useStockRoomPriority = false;
        }
        // Always true on this path, so grades with a higher priority than the requested one are
        // always tried after it.
        boolean addHigherGradeYN = true;


        // The quantity is the open quantity of the line. The customer ID is -1 unless the product
        // list entry is customer related.
        reserveProductSizeGradeOnStock(trans, workorder,
                workorderline.getID(),
                workorderline.getProduct().getID(),
                workorderline.getSizeDefinition().getID(),
                workorderline.getRequestedGrade(),
                workorderline.isCodeUniquely(),
                addModif,
                (workorderline.getQuantityOrdered() - workorderline.getQuantityCancelled()),
                (plpc != null && plpc.isCustomerRelated()) ? workorder.getCustomer().getID() : -1,
                preferredStockRoomId,
                useStockRoomPriority,
                useLocations,
                addHigherGradeYN,
                hasPSPOOS);

    }


    /**
     * Builds the search lists and hands them to makeReservations. Stockrooms come from the work
     * order's business unit, falling back to the session's. The emblem flag applies when the
     * merchandise type is 4. The purchase stockroom is the one flagged as such, or else the first
     * in the list. Stock-type and uniqueness levels depend on the customer and on the unique flag.
     * Grades are the requested one followed by the grades with a higher priority. If no stockroom
     * serves the business unit, an exception is thrown and nothing is reserved.
     */
    private void reserveProductSizeGradeOnStock(Transaction trans, WorkOrder workorder, long workOrderLineID, long productID, long sizeID, QualityGrade grade, boolean unique, boolean modifyYN, long quantity, long customerID, long preferredStockRoomId, boolean useStockRoomPriority, boolean useLocations, boolean addHigherGradeYN, boolean hasPSPOOS) throws Exception {

        int typeOfMerchandise = pdProduct.getTypeOfMerchandise(trans, productID);

        ArrayList qualities = null;
        ArrayList stockrooms = null;
        ArrayList stockTypeLevel = null;
        ArrayList uniqueLevel = null;

        long bu_ID = -1;
        boolean isFirstStockRoomServicingBU;
        boolean emblem = typeOfMerchandise == 4;
        // A work order without a business unit falls back to the session's business unit.
        if (workorder != null && workorder.getBusinessUnit() != null) {
            bu_ID = workorder.getBusinessUnit().getID();
        } else {
            bu_ID = session.getCurrentBusinessUnit().getID();
        }
        // The list order sets the order in which makeReservations visits stockrooms. It depends on
        // the preferred stockroom and the priority flag passed here.
        stockrooms = pdStockRoomServicingBU.loadAllForReservation(trans, bu_ID, false, emblem, preferredStockRoomId, useStockRoomPriority);
        if (!(stockrooms == null) && (stockrooms.size() != 0)) {
            StockRoomServicingBU sr;
            // purchasestockroom must be that one with purchasestockroom=true!!
            StockRoom purchaseStockRoom = null;
            isFirstStockRoomServicingBU = true;
            int settingReserveUnfinishedSize = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "RESERVEUNFINISHEDSIZE");
            boolean settingFixedGradeReservation = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "FIXEDGRADERESERVATION");
            int uniqueItemReservationRule = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),
                    "UNIQUEITEMRESERVATIONRULE");
            Iterator itSt = stockrooms.iterator();
            while (itSt.hasNext()) {
                sr = (StockRoomServicingBU) itSt.next();
                if (isFirstStockRoomServicingBU) {
                    isFirstStockRoomServicingBU = false;
                }
                // If several stockrooms are flagged as purchase stockroom, the last one in list
                // order is kept.
                if (sr.isPurchaseStockroom()) {
                    purchaseStockRoom = sr;
                }
            }
            if (purchaseStockRoom == null) {
                purchaseStockRoom = (StockRoom) stockrooms.get(0);
            }

            // A related customer replaces the given one. When no related info is found, the
            // original ID is kept.
            if (customerID > 0) {
                Customer customerRelated = pdCustomer.getCustomerRelatedInfo(trans, customerID);
                if (customerRelated != null) {
                    customerID = customerRelated.getID();
                }
            }

            // With a customer, the levels are tried in the order Y, N, G. makeReservations turns G
            // into non-owned stock with customer -1, which is generic stock. Without a customer,
            // only generic stock is searched.
            if (customerID > 0) {
                stockTypeLevel = new ArrayList();
                stockTypeLevel.add("Y");
                stockTypeLevel.add("N");
                stockTypeLevel.add("G"); //generic
            } else {
                stockTypeLevel = new ArrayList();
                stockTypeLevel.add("G");
            }
            // A unique line tries unique stock first and then non-unique stock. A non-unique line
            // never takes unique stock.
            if (unique) {
                uniqueLevel = new ArrayList();
                uniqueLevel.add("Y");
                uniqueLevel.add("N");
            } else {
                uniqueLevel = new ArrayList();
                uniqueLevel.add("N");
            }
            // The grade is loaded to get its priority. The query returns grades with a smaller
            // priority value, nearest first. For example, with a requested priority of 3 and
            // grades at 1 and 2, the list becomes [requested, 2, 1] after the insert below. With
            // higher grades off, it is just [requested].
            pdQualityGrade.loadInfo(trans, grade);
            qualities = getQualityGradesWithHigherPriority(trans, grade.getPriority());
            if ((qualities == null) || !(addHigherGradeYN)) {
                qualities = new ArrayList();
            }
            qualities.add(0, grade);

            // runningForPhaseInProduct starts as false so that reserveQuantityRemaining may try
            // one product conversion.
            makeReservations(trans, workorder, workOrderLineID, productID, sizeID, unique, modifyYN, quantity, customerID, useStockRoomPriority, useLocations, addHigherGradeYN, settingReserveUnfinishedSize, uniqueItemReservationRule, settingFixedGradeReservation, stockrooms, purchaseStockRoom, stockTypeLevel, uniqueLevel, qualities, false, hasPSPOOS);
        } else {
            // Emblem products log the business unit and stockroom context before throwing. For
            // other products, a preferred stockroom that is used without priority gets a message
            // naming its code.
            if (emblem) {
                ExceptionHandlerServer.addToLogOnly(res.getString("msgNoStockRoomForEmblems") + ", for BusinessUnit= " + session.getCurrentBusinessUnit().getID() + ", preferredStockRoomId= " + preferredStockRoomId + ", useStockRoomPriority= " + useStockRoomPriority + "bu_ID=" + bu_ID);
                throw new ServerArchipelException(res.getString("msgNoStockRoomForEmblems"));
            } else {
                if (!(preferredStockRoomId == -1) && !useStockRoomPriority) {
                    StockRoom preferredStockRoom = new StockRoom(preferredStockRoomId);
                    pdStockRoom.loadInfo(trans, preferredStockRoom);
                    throw new Exception(res.getString("msg_repl_Processing_stockroom") + " " + preferredStockRoom.getCode() + " " + res.getString("msg_repl_does_not_service_BU") + " (ID = " + bu_ID + " )");
                }
                throw new Exception("There are no stockrooms atached to current business unit !");
            }
        }
    }

    /**
     * Loops nest as stockroom, size, stock-type level, uniqueness level and grade. Each step
     * reserves at most what is available on the matching per-grade record, stores that record and
     * records a line reservation row. The method returns as soon as the quantity reaches zero, so
     * reserveQuantityRemaining is only reached when something is still open or the lists ran out.
     * Stock type 3 is unique with modification, 2 is unique and 1 is non-unique.
     */
    private void makeReservations(Transaction trans, WorkOrder workorder, long workOrderLineID, long productID, long sizeID, boolean unique, boolean modifyYN, long quantity, long customerID, boolean useStockRoomPriority, boolean useLocations, boolean addHigherGradeYN, int settingReserveUnfinishedSize, int uniqueItemReservationRule, boolean settingFixedGradeReservation, ArrayList stockrooms, StockRoom purchaseStockroom, ArrayList stockTypeLevel, ArrayList uniqueLevel, ArrayList qualities, boolean runningForPhaseInProduct, boolean hasPSPOOS) throws ServerArchipelException, Exception {
        boolean firstStock = true;
        // Kept to report, in out-of-service messages, how much of the original request was already
        // reserved.
        long requestedQty = quantity;

        // determine the sizes to look for
        SizeUtility sizeUtility = new SizeUtility();
        // The size list holds the requested size first, then any alternatives, the standard size
        // and the unfinished size, as decided by SizeUtility.
        sizeUtility.determineSizes(trans, productID, sizeID, workorder);
        ArrayList<SizeDefinition> sizes = sizeUtility.sizes;
        ProductSize standardSize = sizeUtility.standardSize;
        SizeDefinition unfinishedSize = sizeUtility.unfinishedSize;

        QualityGrade qg;
        Iterator itStockrooms = stockrooms.iterator();
        // The size loop itself does not test the quantity, but every loop inside it does, so a
        // zero quantity only finishes idle passes over the sizes.
        while (itStockrooms.hasNext() && (quantity > 0)) {
            StockRoomServicingBU stockroom = ((StockRoomServicingBU) itStockrooms.next());
            Iterator itSize = sizes.iterator();
            while (itSize.hasNext()) {
                SizeDefinition sizeDefinition = ((SizeDefinition) itSize.next());
                Iterator itStockType = stockTypeLevel.iterator();
                while (itStockType.hasNext() && (quantity > 0)) {
                    String customerOwned = ((String) itStockType.next());
                    // A copy per level, because the generic level must search with customer -1
                    // without losing the real customer for the next level.
                    long localCustomerId = customerID;
                    if (customerOwned.equals("G")) {
                        customerOwned = "N";
                        localCustomerId = -1;
                    }
                    Iterator itUniqueLevel = uniqueLevel.iterator();
                    while (itUniqueLevel.hasNext() && (quantity > 0)) {
                        String uniqueType = ((String) itUniqueLevel.next());

                        // There is no stock definition for this stockroom, product, size,
                        // ownership and customer, so the next uniqueness level is tried.
                        StockDefinitionPerItem sdi = pdStockDefinitionPerItem.getStockDefinitionPerItem(trans, stockroom.getID(), productID, sizeDefinition.getID(), customerOwned.equals("Y"), localCustomerId);

                        if (sdi == null) {
                            continue;
                        }

                        Iterator itQualities = qualities.iterator();
                        while (itQualities.hasNext() && (quantity > 0)) {
                            qg = (QualityGrade) itQualities.next();
                            // The stock-type list has three entries only when a customer was
                            // given. So on the generic level of a customer line, only new-garment
                            // grades are taken. Lines without a customer may take any grade.
                            if (localCustomerId < 0 && stockTypeLevel.size() == 3) {// reserve generic only for products with grade New
                                if (customerOwned.equals("N")) {
                                    if (!qg.isNewGarment()) {
                                        continue;
                                    }
                                }
                            }

                            // A missing per-grade record for this definition and grade means there
                            // is nothing to take, so the next grade is tried.
                            StockReservationPerGrade srg = pdStockReservationPerGrade.getStockReservationPerGrade(trans, sdi.getID(), qg.getID());

                            if (srg == null) {
                                continue;
                            }

                            long m_available = 0;
                            long m_reserve = 0;

                            // -- retrieve srg for avail
                            StockReservationPerGrade srg_qty = null;
                            // The available quantities may be null. The unique path then skips
                            // this grade, while the non-unique path falls back to the counters on
                            // srg itself.
                            srg_qty = pdStockQuantity.getAvailableStockQuantity(trans, srg.getID(), useLocations);


                            // Verify if there is an OOS (Out of Service) Restriction
                            if (hasPSPOOS) {
                                // Restriction ID 2 on reserving from this stockroom skips the
                                // grade entirely. Other restriction IDs do not limit this loop.
                                OOSRestriction oor = pdStockReservationPerGrade.getRestrictionForOOSAction(trans, stockroom.getID(), productID, sizeDefinition.getID(), qg.getID(), customerOwned.equals("Y"), localCustomerId, OOSAction.ACTION_RESERVE_ITEMS_FROM_STOCKROOM);
                                if ((oor != null) && (oor.getID() == 2L)) {
                                    continue; //next sdi or srg
                                }
                            }

                            if (uniqueType.equals("Y")) { // -- unique
                                if (srg_qty == null) {
                                    continue;
                                }

                                // -- first modify unique with modif. quantity
                                if (modifyYN) {
                                    // Modification reservations are taken from the non-unique
                                    // available quantity minus what is already reserved with
                                    // modification, under stock type 3. For example, available 5,
                                    // already reserved 2, needed 4: reserve 3, leaving 1 for the
                                    // unique step below.
                                    m_available = srg_qty.getQtyNonUnique() - srg.getQtyUniqueWithModifReserved();
                                    if (m_available > 0) {
                                        m_reserve = Math.min(m_available, quantity);
                                        srg.setQtyUniqueWithModifReserved(srg.getQtyUniqueWithModifReserved() + m_reserve);
                                        pdStockReservationPerGrade.storeInfo(trans, srg);
                                        createWorkOrderLineReservation(trans, workOrderLineID, m_reserve, srg, 3);
                                        quantity -= m_reserve;
                                        if (quantity == 0) {
                                            return;
                                        }
                                    }
                                }

                                // Unique stock is what is ordered as unique minus what is already
                                // reserved as unique. The result is recorded as stock type 2.
                                m_available = srg_qty.getQtyUniqueOrdered() - srg.getQtyUniqueReserved();

                                if (m_available > 0) {
                                    m_reserve = Math.min(m_available, quantity);
                                    srg.setQtyUniqueReserved(srg.getQtyUniqueReserved() + m_reserve);
                                    pdStockReservationPerGrade.storeInfo(trans, srg);
                                    createWorkOrderLineReservation(trans, workOrderLineID, m_reserve, srg, 2);

                                    quantity -= m_reserve;
                                    if (quantity == 0) {
                                        return;
                                    }
                                }
                            } else { // -- non unique
                                // With location storage and an availability result, the non-unique
                                // ordered quantity from the query is used. Otherwise the record's
                                // own non-unique quantity is used. For example, 10 minus 7
                                // reserved with 5 needed reserves 3 and leaves 2. The result is
                                // recorded as stock type 1.
                                if (useLocations && (srg_qty != null)) {
                                    m_available = srg_qty.getQtyNonUniqueOrdered() - srg.getQtyNonUniqueReserved();
                                } else {
                                    m_available = srg.getQtyNonUnique() - srg.getQtyNonUniqueReserved();
                                }
                                if (m_available > 0) {
                                    m_reserve = Math.min(m_available, quantity);
                                    srg.setQtyNonUniqueReserved(srg.getQtyNonUniqueReserved() + m_reserve);
                                    pdStockReservationPerGrade.storeInfo(trans, srg);
                                    createWorkOrderLineReservation(trans, workOrderLineID, m_reserve, srg, 1);
                                    quantity -= m_reserve;
                                    if (quantity == 0) {
                                        return;
                                    }
                                }
                            }
                            // With higher grades off, the loop stops after the first grade that
                            // got this far. Grades skipped by continue above do not reach this
                            // break.
                            if (!addHigherGradeYN) {
                                break;
                            }    // don't add higher grades if setting isn't True
                        }
                    }
                }
            }
            // after the first stockroom only the requested size and the unfinished size are searched
            if (firstStock) {
                // Index 0 is always the requested size, because determineSizes adds it first.
                // Alternatives and the standard size are dropped for later stockrooms. The
                // unfinished size is added back here even when determineSizes left it out because
                // a standard size existed.
                SizeDefinition size = sizes.get(0);
                sizes.clear();
                sizes.add(size);
                if (unfinishedSize != null) {
                    sizes.add(unfinishedSize);
                }
                firstStock = false;
            }
        }
        // Hands the leftover quantity, which may be zero, together with the size data and the
        // original request to the purchase-stockroom step.
        reserveQuantityRemaining(trans, workorder, workOrderLineID, productID, sizeID, unique, modifyYN, quantity, customerID, useStockRoomPriority, useLocations, addHigherGradeYN, settingReserveUnfinishedSize, uniqueItemReservationRule, settingFixedGradeReservation, stockrooms, purchaseStockroom, stockTypeLevel, uniqueLevel, sizes, standardSize, unfinishedSize, qualities, runningForPhaseInProduct, requestedQty, hasPSPOOS);
    }

    /**
     * Tries three stages for what makeReservations left open. First, when the phase-in module is
     * on, a product conversion reruns the whole search for the destination product and size. Next,
     * the existing purchase-stockroom record for the chosen size is used. Last, stock records are
     * created on the purchase stockroom. Out-of-service restriction 2 blocks the purchase
     * stockroom and ends in an exception. Restriction 5 caps the reservation at ordered minus
     * reserved, and any remainder also ends in an exception.
     */
    private void reserveQuantityRemaining(Transaction trans, WorkOrder workorder, long workOrderLineID, long productID, long sizeID, boolean unique, boolean modifyYN, long quantity, long customerID, boolean useStockRoomPriority, boolean useLocations, boolean addHigherGradeYN, int settingReserveUnfinishedSize, int uniqueItemReservationRule, boolean settingFixedGradeReservation, ArrayList stockrooms, StockRoom purchaseStockroom, ArrayList stockTypeLevel, ArrayList uniqueLevel, ArrayList sizes, ProductSize standardSize, SizeDefinition unfinishedSize, ArrayList qualities, boolean runningForPhaseInProduct, long requestedQty, boolean hasPSPOOS) throws ServerArchipelException, Exception {
        // -- anything left? must be on purchasestockroom
        if (quantity > 0 && hasPHASEINOUTPLPC && !runningForPhaseInProduct) {
            ProductConversionSize pcs = getProductConversionSize(trans, workorder, workOrderLineID, productID);
            if (pcs != null) {
                makeReservations(trans, workorder, workOrderLineID, pcs.getProductConversion().getDestinationProduct().getID(), pcs.getDestinationSizeDefinition().getID(), unique, modifyYN, quantity, customerID, useStockRoomPriority, useLocations, addHigherGradeYN, settingReserveUnfinishedSize, uniqueItemReservationRule, settingFixedGradeReservation, stockrooms, purchaseStockroom, stockTypeLevel, uniqueLevel, qualities, true, hasPSPOOS);
                return;
            }
        }
        long sizeSDI;
        boolean v_ReserveUniqueYN = unique;
        // The size for the purchase-stockroom record is the standard size if one exists. Otherwise
        // it is the requested size when RESERVEUNFINISHEDSIZE is 1, else the unfinished size,
        // falling back to the requested size. For example, with no standard size, a setting of 0
        // and an unfinished size U, it is U.
        sizeSDI = standardSize != null ? standardSize.getID() : (settingReserveUnfinishedSize == 1 ? sizeID : (unfinishedSize != null ? unfinishedSize.getID() : sizeID));
        if (quantity > 0) {
            // This definition uses the requested size and the customer. It only feeds the grade
            // choice and the uniqueness rule, through its default supplier.
            StockDefinitionPerItem sdi = pdStockDefinitionPerItem.getStockDefinitionPerItem(trans, purchaseStockroom.getID(), productID, sizeID, false, customerID);
            // The grade is the last list entry, which has the smallest priority value when higher
            // grades were loaded. Under the fixed-grade conditions it is the requested grade
            // instead.
            QualityGrade qg = getQualityGradeForReservation(useStockRoomPriority, settingFixedGradeReservation, qualities, sdi);
            StockReservationPerGrade stockreservation;
            // Any positive rule replaces the line's unique flag, even for a non-unique line.
            if (uniqueItemReservationRule > 0) {
                v_ReserveUniqueYN = isReserveUnique(trans, productID, sizeID, uniqueItemReservationRule, unique, sdi);
            }
            // Looks up the generic, non-customer-owned record on the purchase stockroom for the
            // chosen size and grade.
            stockreservation = pdStockReservationPerGrade.getStockReservationPerGrade(trans, purchaseStockroom.getID(), productID, sizeSDI, false, -1, qg.getID());
            OOSRestriction oor = null;
            if (hasPSPOOS) {
                oor = pdStockReservationPerGrade.getRestrictionForOOSAction(trans, purchaseStockroom.getID(), productID, sizeSDI, qg.getID(), false, -1, OOSAction.ACTION_RESERVE_ITEMS_FROM_STOCKROOM);
            }

            // Restriction 2 skips this stage, so the open quantity falls to the creation block
            // below, which throws for the same restriction.
            if ((oor == null) || (oor.getID() != 2L)) {
                boolean maxQtyAllowed = false;
                long maxReserve = 0;
                // Restriction 5 limits the reservation to ordered minus reserved instead of
                // reserving the whole quantity.
                if ((oor != null) && (oor.getID() == 5L)) {
                    maxQtyAllowed = true;
                }

                // The amount actually reserved is read as the change in the record's counter,
                // because calculateMaxAllowedReservation only changes the record. For example,
                // with restriction 5, non-unique ordered 6, reserved 4 and 5 needed, the counter
                // rises by 2 and 3 stay open. Without the restriction, the counter rises by 5.
                if (stockreservation != null) {
                    long reservedBefore = getReservedQuantity(v_ReserveUniqueYN, stockreservation);
                    calculateMaxAllowedReservation(v_ReserveUniqueYN, maxQtyAllowed, quantity, maxReserve, stockreservation);
                    maxReserve = getReservedQuantity(v_ReserveUniqueYN, stockreservation) - reservedBefore;
                    pdStockReservationPerGrade.storeInfo(trans, stockreservation);
                    // Under restriction 5, no line reservation row is written when nothing could
                    // be reserved.
                    if (!maxQtyAllowed || (maxQtyAllowed && maxReserve > 0)) {
                        createWorkOrderLineReservation(trans, workOrderLineID, maxReserve, stockreservation, v_ReserveUniqueYN ? 2 : 1);
                    }
                    quantity -= maxReserve;
                    // Only without restriction 5 is the remainder cleared here. With restriction 5
                    // the quantity is lowered by what was reserved, and the block below runs for
                    // any remainder.
                    if (!maxQtyAllowed) {
                        quantity = 0;
                    }
                }
            }
        }
        // Reached when no purchase-stockroom record existed, when restriction 2 skipped the stage
        // above, or when restriction 5 left a remainder.
        if (quantity > 0) // -- no stock anywhere, create stock at purchasestockroom
        {
            StockDefinitionPerItem sdi = null;
            // A missing generic definition is created on the purchase stockroom with both maximum
            // quantities at 999 and the default supplier filled in before insert. The generated ID
            // is set back on it so the per-grade record can refer to it.
            sdi = pdStockDefinitionPerItem.getStockDefinitionPerItem(trans, purchaseStockroom.getID(), productID, sizeSDI, false, -1);
            if (sdi == null) {
                sdi = new StockDefinitionPerItem();

                sdi.setStockRoom(purchaseStockroom);
                sdi.setProduct(new Product(productID));
                sdi.setSizeDefinition(new SizeDefinition(sizeSDI));
                sdi.setCustomer(null);
                sdi.setCustomerOwned(false);// stock is not customer owned
                sdi.setMaxQtyNew(999);
                sdi.setMaxQtyUsed(999);
                pdStockDefinitionPerItem.putDefaultSupplier(trans, sdi);
                sdi.setID(pdStockDefinitionPerItem.create(trans, sdi));
            }
            // Unlike the stage above, the rule is applied again here only for a unique line with a
            // nonzero rule.
            if (unique && uniqueItemReservationRule != 0) {
                v_ReserveUniqueYN = isReserveUnique(trans, productID, sizeID, uniqueItemReservationRule, unique, sdi);
            }
            QualityGrade qg = getQualityGradeForReservation(useStockRoomPriority, settingFixedGradeReservation, qualities, sdi);
            StockReservationPerGrade srg = pdStockReservationPerGrade.getStockReservationPerGrade(trans, sdi.getID(), qg.getID());

            // Verify if there is an OOS (Out of Service) Restriction
            OOSRestriction oor = null;
            if (hasPSPOOS) {
                oor = pdStockReservationPerGrade.getRestrictionForOOSAction(trans, purchaseStockroom.getID(), productID, sizeSDI, qg.getID(), false, -1, OOSAction.ACTION_RESERVE_ITEMS_FROM_STOCKROOM);
            }
            // putErrorMessageInLog throws, so restriction 2 ends the reservation here before
            // anything is created or stored.
            if ((oor != null) && (oor.getID() == 2L)) {
                putErrorMessageInLog(trans, productID, sizeSDI, qg.getID(), 2L, (requestedQty - quantity));
            }
            boolean maxQtyAllowed = false;
            long maxReserve = 0;
            if ((oor != null) && (oor.getID() == 5L)) {
                maxQtyAllowed = true;
            }

            long reservedBefore;
            // A new per-grade record gets its reserved counter raised before insert. An existing
            // one is raised and stored.
            if (srg == null) {
                srg = new StockReservationPerGrade();
                srg.setStockDefinitionPerItem(sdi);
                srg.setQualityGrade(qg);

                reservedBefore = getReservedQuantity(v_ReserveUniqueYN, srg);
                calculateMaxAllowedReservation(v_ReserveUniqueYN, maxQtyAllowed, quantity, maxReserve, srg);
                srg.setID(pdStockReservationPerGrade.create(trans, srg));
            } else {
                reservedBefore = getReservedQuantity(v_ReserveUniqueYN, srg);
                calculateMaxAllowedReservation(v_ReserveUniqueYN, maxQtyAllowed, quantity, maxReserve, srg);
                pdStockReservationPerGrade.store(trans, srg);
            }
            // Same before-and-after measure as above. Without restriction 5 this is the whole open
            // quantity, even when it exceeds the stock.
            maxReserve = getReservedQuantity(v_ReserveUniqueYN, srg) - reservedBefore;
            quantity -= maxReserve;

            // Out of Service was max and rest has to be reserved
            if (hasPSPOOS && maxQtyAllowed && (quantity > 0)) {
                putErrorMessageInLog(trans, productID, sizeSDI, qg.getID(), 5L, (requestedQty - quantity));
            }
            createWorkOrderLineReservation(trans, workOrderLineID, maxReserve, srg, v_ReserveUniqueYN ? 2 : 1);
        }
    }

    /**
     * Returns null without a work order. A missing wearer employment or customer is passed on as
     * -1.
     */
    public ProductConversionSize getProductConversionSize(Transaction trans, WorkOrder workorder, long workOrderLineID, long productID) throws ServerArchipelException {
        // look for product conversion size //
        if (workorder == null) {
            return null;
        }

        return getProductConversionSize(trans, workorder.getWearerEmployment() == null ? -1 : workorder.getWearerEmployment().getID(), workorder.getCustomer() == null ? -1 : workorder.getCustomer().getCustomerType(), workOrderLineID, productID);
    }

    /**
     * A wearer employment takes the issue-substitute lookup. Customer type 0 gets no conversion.
     * Any other type, including -1 for no customer, picks the garment lookup for merchandise type
     * 2 and the linen lookup for type 1. Other types return null.
     */
    public ProductConversionSize getProductConversionSize(Transaction trans, long wearerEmploymentID, int customerType, long workOrderLineID, long productID) throws ServerArchipelException {
        ProductConversionSize pcs = null;
        if (wearerEmploymentID > 0) {
            // get pcs for employee employment
            pcs = pdProductConversion.getProductConversionForIssueSubstitute(trans, workOrderLineID, 0);
        } else {
            if (customerType == 0) {
                // no conversion for this customer type
            } else {
                int typeOfMerchandise = pdProduct.getTypeOfMerchandise(trans, productID);

                if (typeOfMerchandise == 2) {
                    pcs = pdProductConversion.getProductConversionForGarment(trans, workOrderLineID);
                } else if (typeOfMerchandise == 1) {
                    pcs = pdProductConversion.getProductConversionForLinen(trans, workOrderLineID);
                }
            }
        }

        return pcs;
    }

    /**
     * Reads the product, size and grade codes and builds a localized message that chooses its
     * wording by restriction 2 or any other value. The message ends with qty. It always throws
     * OutOfServiceException and never returns normally. The IDs are long values joined into the
     * SQL text, so only digits reach the query.
     */
    private void putErrorMessageInLog(Transaction trans, long productID, long sizeID, long qgID, long oosRestriction, long qty) throws Exception {
        String prod_code = pdProduct.selectOneColumnGeneric(trans, "SELECT p.code FROM product p WHERE p.product_id = " + productID).toString();
        String size_code = pdSizeDefinition.selectOneColumnGeneric(trans, "SELECT sd.code FROM sizedefinition sd WHERE sd.sizedefinition_id = " + sizeID).toString();
        String quality_code = pdQualityGrade.selectOneColumnGeneric(trans, "SELECT qg.code FROM qualitygrade qg WHERE qg.qualitygrade_id = " + qgID).toString();

        String error = res.getString("lblProduct_code") + " " + prod_code + " " + res.getString("msg_repl_Size") + " " + size_code + " " + res.getString("msgQualityGrade") + " " + quality_code + " " + res.getString("msgOOSWithRestrict") + " ";

        error += oosRestriction == 2L ? res.getString("msgNeverAllowed") : res.getString("msgMaxQty");
        error += ". " + res.getString("msgMiss") + " " + qty;

        throw new OutOfServiceException(error);
    }

    /**
     * Only the counters on srg change. quantity and maxReserve are Java values local to this
     * method, so callers measure the change on srg. Without a cap, the whole quantity is added
     * even beyond the stock. With a cap, the amount is ordered minus reserved, never below zero.
     * For example, ordered 3, reserved 5 and quantity 4 gives min(-2, 4) = -2, raised to 0, so
     * nothing is reserved.
     */
    private void calculateMaxAllowedReservation(boolean v_ReserveUniqueYN, boolean maxQtyAllowed, long quantity, long maxReserve, StockReservationPerGrade srg) {
        if (v_ReserveUniqueYN) {
            if (maxQtyAllowed) {
                maxReserve = Math.min((srg.getQtyUniqueOrdered() - srg.getQtyUniqueReserved()), quantity);
                maxReserve = Math.max(maxReserve, 0);
                srg.setQtyUniqueReserved(srg.getQtyUniqueReserved() + maxReserve);
                quantity -= maxReserve;
            } else {
                srg.setQtyUniqueReserved(srg.getQtyUniqueReserved() + quantity);
            }
        } else {
            if (maxQtyAllowed) {
                maxReserve = Math.min((srg.getQtyNonUniqueOrdered() - srg.getQtyNonUniqueReserved()), quantity);
                maxReserve = Math.max(maxReserve, 0);
                srg.setQtyNonUniqueReserved(srg.getQtyNonUniqueReserved() + maxReserve);
                quantity -= maxReserve;
            } else {
                srg.setQtyNonUniqueReserved(srg.getQtyNonUniqueReserved() + quantity);
            }
        }
    }


    /**
     * Picks the unique or non-unique reserved counter, matching the stock type used for the line
     * reservation row.
     */
    private long getReservedQuantity(boolean v_ReserveUniqueYN, StockReservationPerGrade srg) {
        return v_ReserveUniqueYN ? srg.getQtyUniqueReserved() : srg.getQtyNonUniqueReserved();
    }

    /**
     * Needs a non-empty grade list. reserveProductSizeGradeOnStock always puts the requested grade
     * at index 0.
     */
    private QualityGrade getQualityGradeForReservation(boolean useStockRoomPriority, boolean settingFixedGradeReservation, ArrayList qualities, StockDefinitionPerItem sdi) {
        QualityGrade qg = (QualityGrade) qualities.get(qualities.size() - 1);
        boolean reservedRequestedGradeYN = isReserveRequestedGrade(useStockRoomPriority, settingFixedGradeReservation, sdi);

        if (reservedRequestedGradeYN) {
            qg = (QualityGrade) qualities.get(0);
        }

        return qg;
    }

    /**
     * Rule 1 forces non-unique. A record with no default supplier keeps the line's own flag. A
     * default supplier of type 1 gives unique unless the rule is 3. Other suppliers take the
     * unique flag of their supplier product for this size, or, when there is none, unique unless
     * the rule is 3. For example, rule 3 with a type 1 supplier gives false.
     */
    private boolean isReserveUnique(Transaction trans, long productID, long sizeID, int uniqueItemReservationRule, boolean unique, StockDefinitionPerItem sdi) throws ServerArchipelException {
        boolean v_ReserveUniqueYN;
        v_ReserveUniqueYN = unique;
        if (uniqueItemReservationRule == 1) {
            v_ReserveUniqueYN = false;
        } else {
            if ((sdi != null) && (sdi.getDefaultSupplier() != null)) {
                if (sdi.getDefaultSupplier().getSupplierType() == 1) {
                    v_ReserveUniqueYN = uniqueItemReservationRule != 3;
                } else {
                    SupplierProduct sp = pdSupplierProduct.getSupplierProductForSuppProdSize(trans, sdi.getDefaultSupplier().getID(), productID, sizeID);

                    if (sp == null) {
                        v_ReserveUniqueYN = uniqueItemReservationRule != 3;
                    } else {
                        v_ReserveUniqueYN = sp.isUnique();
                    }
                }
            }
        }
        return v_ReserveUniqueYN;
    }

    /**
     * The requested grade is kept only without stockroom priority, with a default supplier of type
     * 1 and with FIXEDGRADERESERVATION on.
     */
    private boolean isReserveRequestedGrade(boolean useStockRoomPriority, boolean settingFixedGradeReservation, StockDefinitionPerItem sdi) {
        return !useStockRoomPriority && (sdi != null) && (sdi.getDefaultSupplier() != null) && (sdi.getDefaultSupplier().getSupplierType() == 1) && settingFixedGradeReservation;
    }

    /**
     * Stock type 1 is non-unique, 2 is unique and 3 is unique with modification, as passed by the
     * callers. An existing row for the same reservation is added to rather than duplicated.
     */
    private void createWorkOrderLineReservation(Transaction trans, long workOrderLineID, long m_reserve, StockReservationPerGrade srg, int stockType) throws Exception {
        WorkOrderLineReservation wolr = new WorkOrderLineReservation();


        wolr.setWorkOrderLineID(workOrderLineID);
        wolr.setStockReservationPerGrade(srg);
        wolr.setStocktype(stockType);
        wolr.setQuantity(m_reserve);
        insertUpdateWorkOrderLineReservation(trans, wolr, m_reserve);
    }


    /**
     * Alternatives are added only when the product allows alternative-size reservation and
     * ALLOWALTERNATIVESIZES is on. They are also stored on the size object and appended after the
     * sizes already in the list.
     */
    private void loadAlternativeSizes(Transaction trans, long productID, boolean allowAlternativeSizes, SizeDefinition size, ArrayList sizes) throws ServerArchipelException {
        ArrayList alternativeSizes;
        Iterator itAltSizes;

        if (pdStockRoom.isAlternativeSizeReservation(trans, productID) && allowAlternativeSizes) {
            size.setAllAlternativeSizeDef(pdAlternativeSizeDefinition.loadAll(trans, size.getID()));
            if (size.getAllAlternativeSizeDef() != null) {
                alternativeSizes = new ArrayList();

                itAltSizes = size.getAllAlternativeSizeDef().iterator();
                while (itAltSizes.hasNext()) {
                    alternativeSizes.add(((AlternativeSizeDefinition) itAltSizes.next()).getAlternativesizedefinition());
                }
                sizes.addAll(alternativeSizes);
            }
        }

    }

    /**
     * Releases quantity with both the line reservation rows and the per-grade counters updated.
     */
    public void decreaseQuantityReserved(Transaction trans, long workOrderLineID, long quantity) throws Exception {
        decreaseQuantityReserved(trans, workOrderLineID, quantity, true, true);

    }

    /**
     * No cancelled quantity is applied to the reservation rows.
     */
    public void decreaseQuantityReserved(Transaction trans, long workOrderLineID, long quantity, boolean updateWorkOrderLineReservation,
                                         boolean updateStockReservationPerGrade) throws Exception {
        decreaseQuantityReserved(trans, workOrderLineID, quantity, updateWorkOrderLineReservation, updateStockReservationPerGrade, 0);
    }

    /**
     * Walks the line's reservation rows from the highest sequence number down. When
     * updateWorkOrderLineReservation is set, qtyCancelledOnWOL removes rows it covers and shrinks
     * the first row it only partly covers. Then the row's counter is lowered by the smaller of the
     * row quantity and the remaining quantity. For example, rows of 3 and then 5, with quantity 4
     * and cancelled 4: the 3-row is removed and its counter lowered by 3, leaving 1 and 1. The
     * 5-row becomes 4 and is stored, and its counter is lowered by 1.
     */
    public void decreaseQuantityReserved(Transaction trans, long workOrderLineID, long quantity, boolean updateWorkOrderLineReservation, boolean updateStockReservationPerGrade, long qtyCancelledOnWOL) throws Exception {

        // reservations for same WorkOrderLineID but with different Sequence number can exist
        // the reservations to be decreased should start with the
        // highest/last sequence number

        if (useWorkOrderPicking) return;

        ArrayList reservations = getWorkOrderLineReservations(trans, workOrderLineID);  // are now in order of highest put to smallest sequence number
        if (reservations == null || reservations.size() == 0) return;
        Iterator it = reservations.iterator();
        WorkOrderLineReservation wolr;
        StockReservationPerGrade srg;

        while (it.hasNext() && quantity > 0) {
            wolr = (WorkOrderLineReservation) it.next();
            srg = wolr.getStockReservationPerGrade();
            // Loads the counters again just before changing them. When two rows share one record
            // and updateStockReservationPerGrade is set, the second row then works from what the
            // first one stored.
            pdStockReservationPerGrade.loadInfo(trans, srg);
            if (updateWorkOrderLineReservation) {
                if (wolr.getQuantity() <= qtyCancelledOnWOL) {
                    // A removed row keeps its quantity in memory, so the comparison below still
                    // uses the full row amount.
                    pdWorkOrderLineReservation.remove(trans, workOrderLineID, wolr.getStocktype(), srg.getID(), wolr.getSequenceNumber());
                } else {
                    wolr.setQuantity(wolr.getQuantity() - qtyCancelledOnWOL);
                    pdWorkOrderLineReservation.store(trans, wolr);
                }
            }
            // The row quantity here may already be lowered by the cancelled quantity above. The
            // stock type decides which of the three counters is reduced.
            if (wolr.getQuantity() <= quantity) {
                long decreaseQuantity = wolr.getQuantity();
                if (wolr.getStocktype() == 1) {
                    srg.setQtyNonUniqueReserved(srg.getQtyNonUniqueReserved() - decreaseQuantity);
                }
                ;
                if (wolr.getStocktype() == 2) {
                    srg.setQtyUniqueReserved(srg.getQtyUniqueReserved() - decreaseQuantity);
                }
                ;
                if (wolr.getStocktype() == 3) {
                    srg.setQtyUniqueWithModifReserved(srg.getQtyUniqueWithModifReserved() - decreaseQuantity);
                }
                ;
                if (updateStockReservationPerGrade) {
                    pdStockReservationPerGrade.store(trans, srg);
                }
                quantity -= decreaseQuantity;
                // The cancelled quantity is used up along with the released quantity, so later
                // rows are not also cut for units already covered.
                qtyCancelledOnWOL = Math.max(qtyCancelledOnWOL - decreaseQuantity, 0);
            } else {
                if (wolr.getStocktype() == 1) {
                    srg.setQtyNonUniqueReserved(srg.getQtyNonUniqueReserved() - quantity);
                }
                ;
                if (wolr.getStocktype() == 2) {
                    srg.setQtyUniqueReserved(srg.getQtyUniqueReserved() - quantity);
                }
                ;
                if (wolr.getStocktype() == 3) {
                    srg.setQtyUniqueWithModifReserved(srg.getQtyUniqueWithModifReserved() - quantity);
                }
                ;
                if (updateStockReservationPerGrade) {
                    pdStockReservationPerGrade.store(trans, srg);
                }
                quantity = 0;
                qtyCancelledOnWOL = 0;
            }
        }
    }


    /**
     * When a matching row loads, its quantity is raised by reserveQuantity and stored. When the
     * load fails with the no-data SQL error code, a new row is created under the next free
     * sequence number of the line. Any other error goes to the exception handler.
     */
    private void insertUpdateWorkOrderLineReservation(Transaction trans, WorkOrderLineReservation wolr, long reserveQuantity) throws Exception {
        boolean insert = true;
        try {
            pdWorkOrderLineReservation.loadInfoWithCheck(trans, wolr);
            wolr.setQuantity(wolr.getQuantity() + reserveQuantity);
            insert = false;
        } catch (SQLException e) {
            int sqlErrorCode = e.getErrorCode();
            if (sqlErrorCode != ExceptionHandlerServer.NO_DATA_FOUND) {
                ExceptionHandlerServer.handle(e);
            }
        } catch (ServerArchipelException e2) {
            ExceptionHandlerServer.handle(e2);
        }
        if (insert) {
            wolr.setSequenceNumber(pdWorkOrderLineReservation.getLastFreeSequence(trans, wolr.getWorkOrderLineID()));
            pdWorkOrderLineReservation.create(trans, wolr);

        } else {
            pdWorkOrderLineReservation.store(trans, wolr);
        }
    }


    /**
     * Returns grades whose priority value is below the given one, nearest first, with the
     * new-garment flag read from Y. For example, grades at 1, 2 and 4 with a given priority of 3
     * give [2, 1]. When no row matches, the list is empty and never null. After an error, the
     * handler decides whether a partial list is returned.
     */
    private ArrayList getQualityGradesWithHigherPriority(Transaction trans, int priority) throws ServerArchipelException {
        ArrayList dataArray = new ArrayList();
        Connection con;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = "";

        con = trans.getConnection();
        sqlStatement = "select qualitygrade_id, newgarment from qualitygrade where priority < ? order by priority desc ";

        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setInt(1, priority);

            rs = stmt.executeQuery();
            while (rs.next()) {
                QualityGrade qg = new QualityGrade(rs.getLong(1));
                qg.setNewGarment(rs.getString(2).equals("Y"));
                dataArray.add(qg);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName(), session);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName(), session);
            }
        }
        return dataArray;
    }


    /**
     * Only reservations on stockrooms that serve the work order's business unit are returned,
     * ordered by sequence number descending. Each per-grade record is loaded fully, which
     * decreaseQuantityReserved relies on.
     */
    public ArrayList getWorkOrderLineReservations(Transaction trans, long workOrderLineID) throws ServerArchipelException {
        Connection con;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al;

        con = trans.getConnection();
        al = new ArrayList();
        String sqlStatement = "select a.stockreservationpergrade_id,a.stocktype,a.quantity, a.sequencenumber " +
                "from workorderlinereservation a, stockreservationpergrade b, stockdefinitionperitem c, stockroomsservicingbu d, workorder w, workorderline wl, qualitygrade q " +
                "where a.workorderline_id = ? " +
                "and a.stockreservationpergrade_id = b.stockreservationpergrade_id " +
                "and b.stockdefinitionperitem_id = c.stockdefinitionperitem_id " +
                "and b.qualitygrade_id = q.qualitygrade_id " +
                "and c.stockroom_id = d.stockroom_id " +
                "and d.businessunit_id = w.businessunit_id " +
                "and w.workorder_id = wl.workorder_id " +
                "and wl.workorderline_id = a.workorderline_id " +
                "order by a.sequencenumber desc ";

        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workOrderLineID);

            rs = stmt.executeQuery();
            while (rs.next()) {
                WorkOrderLineReservation wolr = new WorkOrderLineReservation();
                wolr.setWorkOrderLineID(workOrderLineID);
                wolr.setStockReservationPerGrade(new StockReservationPerGrade(rs.getLong(1)));
                wolr.setStocktype(rs.getInt(2));
                wolr.setQuantity(rs.getLong(3));
                wolr.setSequenceNumber(rs.getLong(4));
                pdStockReservationPerGrade.loadInfo(trans, wolr.getStockReservationPerGrade());
                al.add(wolr);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName(), session);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName(), session);
            }
        }
        return al;
    }

    /**
     * Reserves the emblem's requested minus issued quantity as non-unique stock of a single grade.
     * Stockrooms are walked in list order, taking what each has free. Any remainder goes on the
     * purchase stockroom, and its stock records are created when missing, even beyond the stock.
     * Reservations are skipped without the stockroom module, when the work order status is not
     * new, with picking, without product or size, and for products without passive stock.
     */
    public void makeWorkOrderLineEmblemReservation(Transaction trans, WorkOrderLineEmblem embl) throws ServerArchipelException {

        if (!useStockroomModule) {
            return;
        }
        if (!isWorkOrderStatusNew(trans, embl.getID())) {
            return;
        }

        // no reservation when workorder picking is used
        if (useWorkOrderPicking) {
            return;
        }


        WorkOrder workorder = getWorkOrderOriginAndStockRoom(trans, embl.getID());
        // When no work order is found, stockroom priority stays on, no processing stockroom is
        // preferred and the session's business unit is used.
        boolean useStockRoomPriority = true;

        long preferredStockRoomId = -1;

        long BUId = session.getCurrentBusinessUnit().getID();
        if (workorder != null) {
            useStockRoomPriority = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "USESTOCKROOMPRIORITY");
            if (workorder.getOrigin() == 8 || workorder.getOrigin() == 9) {
                useStockRoomPriority = false;
            }

            StockRoom preferredStockRoom = workorder.getProcessingStockRoom();
            // The loaded work order always has a stockroom object. When the column is SQL NULL its
            // ID is 0, because JDBC getLong returns 0 for NULL, so the preferred ID is 0 rather
            // than -1.
            preferredStockRoomId = (preferredStockRoom != null) ? preferredStockRoom.getID() : -1;

            BUId = workorder.getBusinessUnit().getID();
        }

        ArrayList stockrooms = pdStockRoomServicingBU.loadAllForEmblems(trans, BUId, preferredStockRoomId, useStockRoomPriority);
        if (stockrooms == null || stockrooms.size() == 0) {
            ExceptionHandlerServer.addToLogOnly(res.getString("msgNoStockRoomForEmblems") + ", for BusinessUnit= " + session.getCurrentBusinessUnit().getID() + ", preferredStockRoomId= " + preferredStockRoomId + ", useStockRoomPriority= " + useStockRoomPriority);
            throw new ServerArchipelException(res.getString("msgNoStockRoomForEmblems"));
        }
        StockRoomServicingBU sr;
        //purchasestockroom must be that one with purchasestockroom=true!!
        StockRoom purchaseStockRoom = null;
        Iterator itSt = stockrooms.iterator();
        while (itSt.hasNext()) {
            sr = (StockRoomServicingBU) itSt.next();
            if (sr.isPurchaseStockroom()) {
                purchaseStockRoom = sr;
            }
        }
        if (purchaseStockRoom == null) {
            purchaseStockRoom = (StockRoom) stockrooms.get(0);
        }

        // Look for the highest priority quality to reserve
        ArrayList grades = getQualityGradesWithHigherPriority(trans, 2);
        // Only grades with a priority value below 2 qualify. The first one, with the largest such
        // value, is used. For example, grades at 0 and 1 give grade 1.
        if ((grades == null) || (grades.size() == 0)) {
            throw new ServerArchipelException("msgNoQualityGrade1");
        }
        QualityGrade qg = (QualityGrade) grades.get(0);

        Product product = null;
        SizeDefinition size = null;
        // A template line, once loaded, supplies the product and size. Otherwise they come from
        // the emblem itself.
        if (embl.getEmblemTemplateLine() != null) {
            pdEmblemTemplateLine.loadInfo(trans, embl.getEmblemTemplateLine());
            product = embl.getEmblemTemplateLine().getProduct();
            size = embl.getEmblemTemplateLine().getSizeDefinition();
        } else {
            product = embl.getProduct();
            size = embl.getSizeDefinition();
        }
        if (product == null || size == null) {
            return;
        }

        pdProduct.loadInfo(trans, product);
        if (!product.isRecordPassiveStock()) {
            return;
        }

        //Quantities

        int qtyToReserve = embl.getQtyRequested() - embl.getQtyIssued();
        // Lookups pass customer 0 and non-owned stock for each stockroom.
        Iterator it2 = stockrooms.iterator();
        while (it2.hasNext() && qtyToReserve > 0) {
            StockRoom sr2 = (StockRoom) it2.next();
            StockReservationPerGrade srpg = pdStockReservationPerGrade.getStockReservationPerGrade(trans, sr2.getID(), product.getID(), size.getID(), false, 0, qg.getID());
            if (srpg == null) {
                continue;
            }
            // If the free quantity covers the need, all of it is reserved here and the loop ends.
            // For example, 5 free and 3 needed reserves 3.
            if (qtyToReserve <= (srpg.getQtyNonUnique() - srpg.getQtyNonUniqueReserved())) {
                srpg.setQtyNonUniqueReserved(srpg.getQtyNonUniqueReserved() + qtyToReserve);
                pdStockReservationPerGrade.store(trans, srpg);
                WorkOrderLineEmblemReservation woler = new WorkOrderLineEmblemReservation(embl.getID());
                woler.setStockReservationPerGrade(srpg);
                woler.setQuantity(qtyToReserve);
                insertUpdateWorkOrderLineEmblemReservation(trans, woler);
                qtyToReserve = 0;
            } else if ((srpg.getQtyNonUnique() - srpg.getQtyNonUniqueReserved()) > 0) {
                qtyToReserve -= (srpg.getQtyNonUnique() - srpg.getQtyNonUniqueReserved());
                WorkOrderLineEmblemReservation woler = new WorkOrderLineEmblemReservation(embl.getID());
                woler.setStockReservationPerGrade(srpg);
                woler.setQuantity((int) (srpg.getQtyNonUnique() - srpg.getQtyNonUniqueReserved()));
                insertUpdateWorkOrderLineEmblemReservation(trans, woler);
                srpg.setQtyNonUniqueReserved(srpg.getQtyNonUnique());
                pdStockReservationPerGrade.store(trans, srpg);
            }
        }

        // The remainder is added to the purchase stockroom's record for the same grade whatever
        // its free quantity.
        if (qtyToReserve > 0) {
            StockReservationPerGrade srpg = pdStockReservationPerGrade.getStockReservationPerGrade(trans, purchaseStockRoom.getID(), product.getID(), size.getID(), false, 0, qg.getID());
            if (srpg != null) {
                srpg.setQtyNonUniqueReserved(srpg.getQtyNonUniqueReserved() + qtyToReserve);
                pdStockReservationPerGrade.store(trans, srpg);
                WorkOrderLineEmblemReservation woler = new WorkOrderLineEmblemReservation(embl.getID());
                woler.setStockReservationPerGrade(srpg);
                woler.setQuantity(qtyToReserve);
                insertUpdateWorkOrderLineEmblemReservation(trans, woler);
            } else // -- no stock anywhwere, create stock at purchasestockroom
            {
                // The definition is created with the same defaults as in the work order line path.
                // The new per-grade record carries only the reserved quantity.
                StockDefinitionPerItem sdi = null;
                sdi = pdStockDefinitionPerItem.getStockDefinitionPerItem(trans, purchaseStockRoom.getID(), product.getID(), size.getID(), false, 0);
                if (sdi == null) {
                    sdi = new StockDefinitionPerItem();

                    sdi.setStockRoom(purchaseStockRoom);
                    sdi.setProduct(product);
                    sdi.setSizeDefinition(size);
                    sdi.setCustomer(null);
                    sdi.setCustomerOwned(false);// stock is not customer owned
                    sdi.setMaxQtyNew(999);
                    sdi.setMaxQtyUsed(999);
                    pdStockDefinitionPerItem.putDefaultSupplier(trans, sdi);
                    sdi.setID(pdStockDefinitionPerItem.create(trans, sdi));
                }
                srpg = new StockReservationPerGrade();
                srpg.setStockDefinitionPerItem(sdi);
                srpg.setQualityGrade(qg);
                srpg.setQtyNonUniqueReserved(qtyToReserve);
                pdStockReservationPerGrade.create(trans, srpg);
                WorkOrderLineEmblemReservation woler = new WorkOrderLineEmblemReservation(embl.getID());
                woler.setStockReservationPerGrade(srpg);
                woler.setQuantity(qtyToReserve);
                insertUpdateWorkOrderLineEmblemReservation(trans, woler);
            }
        }
    }


    /**
     * The new quantity is kept before loading because the load fills woler with the stored row. An
     * existing reservation is raised by it, and a missing one, signalled by NoDataFoundException,
     * is created with it.
     */
    private void insertUpdateWorkOrderLineEmblemReservation(Transaction trans, WorkOrderLineEmblemReservation woler) throws ServerArchipelException {
        boolean insert = true;
        int qty = woler.getQuantity();
        try {
            pdWorkOrderLineEmblemReservation.loadInfo(trans, woler, false);
            woler.setQuantity(qty + woler.getQuantity());
            insert = false;
        } catch (NoDataFoundException e) {
            // not reserved yet, a new reservation is created
        } catch (ServerArchipelException e2) {
            ExceptionHandlerServer.handle(e2);
        }

        if (insert) {
            pdWorkOrderLineEmblemReservation.create(trans, woler);
        } else {
            pdWorkOrderLineEmblemReservation.storeInfo(trans, woler);
        }
    }


    /**
     * Brings the emblem's reservations in line with requested minus issued. No reservation yet
     * gives a full reservation. An increase reserves only the difference, after rewriting the
     * caller's emblem to request the difference with nothing issued. A decrease walks the rows,
     * cutting or removing them and lowering their counters. For example, 3 needed and rows of 2
     * and 5 reserved gives a difference of -4: the 2-row is removed, then the 5-row becomes 3.
     */
    public void syncronizeEmblemReservations(Transaction trans, WorkOrderLineEmblem embl) throws ServerArchipelException {
        if (!useStockroomModule) {
            return;
        }
        if (!isWorkOrderStatusNew(trans, embl.getID())) {
            return;
        }

        // no reservation when workorder picking is used
        if (useWorkOrderPicking) {
            return;
        }

        Product product = null;
        SizeDefinition size = null;
        if (embl.getEmblemTemplateLine() != null) {
            pdEmblemTemplateLine.loadInfo(trans, embl.getEmblemTemplateLine());
            product = embl.getEmblemTemplateLine().getProduct();
            size = embl.getEmblemTemplateLine().getSizeDefinition();
        } else {
            product = embl.getProduct();
            size = embl.getSizeDefinition();
        }
        if (product == null) {
            return;
        }

        pdProduct.loadInfo(trans, product);
        if (!product.isRecordPassiveStock()) {
            return;
        }

        int qtyToBeReserved = embl.getQtyRequested() - embl.getQtyIssued();
        int qtyReserved = pdWorkOrderLineEmblemReservation.getQuantityReserved(trans, embl.getID());

        // An equal total means there is nothing to do.
        if (qtyReserved == qtyToBeReserved) {
            return;
        }

        if (qtyReserved == 0 && qtyToBeReserved > 0) {
            makeWorkOrderLineEmblemReservation(trans, embl);
        } else {
            int diff = qtyToBeReserved - qtyReserved;
            if (diff > 0) {
                // The caller's emblem object is changed here and keeps these values after the
                // call.
                embl.setQtyRequested(diff);
                embl.setQtyIssued(0);
                makeWorkOrderLineEmblemReservation(trans, embl);
            } else {
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("id", 1, Long.valueOf(embl.getID()), 9);
                ArrayList reservations = pdWorkOrderLineEmblemReservation.getCollection(trans, sc);
                if (reservations == null) {
                    return;
                }


                Iterator it2 = reservations.iterator();
                while (it2.hasNext() && diff != 0) {
                    WorkOrderLineEmblemReservation woler = (WorkOrderLineEmblemReservation) it2.next();

                    // The row covers the rest of the decrease. It is lowered by it, or removed
                    // when it reaches zero, and its counter is lowered by the same amount.
                    if (woler.getQuantity() >= -diff) {
                        woler.setQuantity(woler.getQuantity() + diff);
                        if (woler.getQuantity() == 0) {
                            pdWorkOrderLineEmblemReservation.remove(trans, woler);
                        } else {
                            pdWorkOrderLineEmblemReservation.storeInfo(trans, woler);
                        }

                        StockReservationPerGrade srpg = new StockReservationPerGrade(woler.getStockReservationPerGrade().getID());
                        pdStockReservationPerGrade.loadInfo(trans, srpg);
                        srpg.setQtyNonUniqueReserved(srpg.getQtyNonUniqueReserved() + diff);
                        pdStockReservationPerGrade.store(trans, srpg);
                        diff = 0;
                    } else {
                        // The row is smaller than the decrease, so it is removed whole and the
                        // rest of the decrease moves on to the next row.
                        pdWorkOrderLineEmblemReservation.remove(trans, woler);

                        StockReservationPerGrade srpg = new StockReservationPerGrade(woler.getStockReservationPerGrade().getID());
                        pdStockReservationPerGrade.loadInfo(trans, srpg);
                        srpg.setQtyNonUniqueReserved(srpg.getQtyNonUniqueReserved() - woler.getQuantity());
                        pdStockReservationPerGrade.store(trans, srpg);
                        diff += woler.getQuantity();
                    }
                }
            }
        }
    }

    /**
     * Removes every reservation row of the emblem and lowers each counter by the row quantity,
     * never below zero. Unlike the reserve methods, the work order status is not checked.
     */
    public void deleteWorkOrderLineEmblemReservation(Transaction trans, long workOrderLineEmblemID) throws ServerArchipelException {

        if (!useStockroomModule) {
            return;
        }

        // no reservation when workorder picking is used
        if (useWorkOrderPicking) {
            return;
        }

        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("id", 1, Long.valueOf(workOrderLineEmblemID), 9);
        ArrayList reservations = pdWorkOrderLineEmblemReservation.getCollection(trans, sc);
        if (reservations == null) {
            return;
        }

        Iterator it2 = reservations.iterator();
        while (it2.hasNext()) {
            WorkOrderLineEmblemReservation woler = (WorkOrderLineEmblemReservation) it2.next();
            pdWorkOrderLineEmblemReservation.remove(trans, woler);

            StockReservationPerGrade srpg = new StockReservationPerGrade(woler.getStockReservationPerGrade().getID());
            pdStockReservationPerGrade.loadInfo(trans, srpg);
            srpg.setQtyNonUniqueReserved(srpg.getQtyNonUniqueReserved() - woler.getQuantity());
            if (srpg.getQtyNonUniqueReserved() < 0) {
                srpg.setQtyNonUniqueReserved(0);
            }
            pdStockReservationPerGrade.store(trans, srpg);
        }


    }

    /**
     * Lowers each reservation row by the issued pieces times the emblems per piece. The per-piece
     * figure is the requested emblems divided by the line's ordered quantity, passed to
     * ABSUtil.roundUp. For example, 6 requested on 2 pieces gives 3, so 1 issued piece cuts a
     * 6-row to 3 and lowers its counter by 3. When nothing is left to issue, or the row drops to
     * zero or below, the row is removed and its counter is lowered by its full loaded quantity.
     */
    public void decreaseWorkOrderLineEmblemReservation(Transaction trans, long workOrderLineEmblemID, int qtyToIssue, int qtyIssued) throws ServerArchipelException {

        if (!useStockroomModule) {
            return;
        }

        // no reservation when workorder picking is used
        if (useWorkOrderPicking) {
            return;
        }

        WorkOrderLineEmblem we = new WorkOrderLineEmblem(workOrderLineEmblemID);
        pdWorkOrderLineEmblem.loadInfo(trans, we);
        WorkOrderLine ww = we.getWorkOrderLine();
        pdWorkOrderLine.loadInfo(trans, ww);

        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("id", 1, Long.valueOf(workOrderLineEmblemID), 9);
        ArrayList reservations = pdWorkOrderLineEmblemReservation.getCollection(trans, sc);
        if (reservations == null) {
            return;
        }

        Iterator it2 = reservations.iterator();
        while (it2.hasNext()) {
            WorkOrderLineEmblemReservation woler = (WorkOrderLineEmblemReservation) it2.next();
            pdWorkOrderLineEmblemReservation.loadInfo(trans, woler);

            // Computed as a double so that the division keeps its fraction before rounding.
            int qtyPerPiece = ABSUtil.roundUp((double) we.getQtyRequested() / ww.getQuantityOrdered());

            int qtyToDecrease = woler.getQuantity();
            if (qtyToIssue > qtyIssued) {
                woler.setQuantity(woler.getQuantity() - (qtyIssued * qtyPerPiece));
                if (woler.getQuantity() <= 0) {
                    pdWorkOrderLineEmblemReservation.remove(trans, woler);
                } else {
                    pdWorkOrderLineEmblemReservation.store(trans, woler);
                    qtyToDecrease = qtyIssued * qtyPerPiece;
                }
            } else {
                pdWorkOrderLineEmblemReservation.remove(trans, woler);
            }

            StockReservationPerGrade srpg = new StockReservationPerGrade(woler.getStockReservationPerGrade().getID());
            pdStockReservationPerGrade.loadInfo(trans, srpg);
            srpg.setQtyNonUniqueReserved(srpg.getQtyNonUniqueReserved() - qtyToDecrease);
            if (srpg.getQtyNonUniqueReserved() < 0) {
                srpg.setQtyNonUniqueReserved(0);
            }
            pdStockReservationPerGrade.store(trans, srpg);
        }
    }

    /**
     * Returns false for status codes 05, 40 and 30, when no row is found, and when the handler
     * lets an error pass. Any other code counts as new.
     */
    private boolean isWorkOrderStatusNew(Transaction trans, long workOrderLineEmblemID) throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();
        String sqlStatement;

        sqlStatement = "select d.code from workorderlineemblem a, workorderline b, workorder c, status d where a.workorderlineemblem_id = ? and a.workorderline_id = b.workorderline_id and b.workorder_id = c.workorder_id and c.status_id = d.status_id";

        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workOrderLineEmblemID);
            rs = stmt.executeQuery();

            if (rs.next()) {
                String statusCode = rs.getString(1);
                if (statusCode.equals("05") || statusCode.equals("40") || statusCode.equals("30")) {
                    return false;
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName(), session);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName(), session);
            }
        }
        return false;
    }

    /**
     * Returns only the fields the emblem reservation needs: ID, origin, processing stockroom and
     * business unit. It returns null when the emblem has no work order row.
     */
    private WorkOrder getWorkOrderOriginAndStockRoom(Transaction trans, long workOrderLineEmblemID) throws ServerArchipelException {
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement;

        sqlStatement = "select wo.workorder_id, wo.origin, wo.processingstockroom_id, wo.businessunit_id\n" +
                "from workorderlineemblem wole, workorderline wol, workorder wo\n" +
                "where wole.workorderlineemblem_id = ?\n" +
                "and wole.workorderline_id = wol.workorderline_id\n" +
                "and wol.workorder_id = wo.workorder_id";

        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workOrderLineEmblemID);
            rs = stmt.executeQuery();

            if (rs.next()) {
                WorkOrder wo = new WorkOrder();
                wo.setID(rs.getLong(1));
                wo.setOrigin(rs.getInt(2));
                wo.setProcessingStockRoom(new StockRoom(rs.getLong(3)));
                wo.setBusinessUnit(new BusinessUnit(rs.getLong(4)));

                return wo;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName(), session);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName(), session);
            }
        }
        return null;
    }


    /**
     * Holds the results of one determineSizes call, which makeReservations reads right after. The
     * size list is then narrowed in place after the first stockroom.
     */
    private class SizeUtility {
        public ArrayList<SizeDefinition> sizes;
        public ProductSize standardSize;
        public SizeDefinition unfinishedSize;

        /**
         * The list starts with the requested size, loaded from its ID. With a wearer employment,
         * alternatives follow, then the standard size when alternative sizes are allowed. The
         * unfinished size is kept only if the product has a product size row for it, and is added
         * to the list only when there is no standard size. When no such row exists,
         * ExhaustedResultSetException leaves it null.
         */
        public void determineSizes(Transaction trans, long productID, long sizeID, WorkOrder workorder) throws ServerArchipelException {
            boolean allowAlternativeSizes = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "ALLOWALTERNATIVESIZES");

            SizeDefinition size = new SizeDefinition(sizeID);
            pdSizeDefinition.loadInfo(trans, size);

            sizes = new ArrayList<SizeDefinition>();
            sizes.add(size);

            standardSize = null;
            unfinishedSize = null;

            // check StandardSize
            if (workorder.getWearerEmployment() != null) {
                // The setting is passed along, and loadAlternativeSizes also checks the product
                // before adding anything.
                loadAlternativeSizes(trans, productID, allowAlternativeSizes, size, sizes);
                if (allowAlternativeSizes) {
                    standardSize = pdProductSize.getStandardSizeForProductSize(trans, productID, size.getID());
                    if (standardSize != null) {
                        sizes.add(standardSize);
                    }
                }
            }

            // check UnfinishedSize
            if (size.getUnfinishedSizeDefinition() != null) {
                try {
                    long id = HelperService.getIDByCode(trans, "PRODUCTSIZE", "SIZEDEFINITION_ID", "PRODUCT_ID", Long.valueOf(productID), "SIZEDEFINITION_ID", Long.valueOf(size.getUnfinishedSizeDefinition().getID()));
                    unfinishedSize = new SizeDefinition(id);
                    if (standardSize == null) {
                        sizes.add(unfinishedSize);
                    }
                } catch (ExhaustedResultSetException e) {
                    // no product size for the unfinished size
                }
            }
        }
    }

}
