package obvatia.dal.plant;
import obvatia.bl.delivery.ScrutinyMinNominal;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDDialogFlexFields;
import obvatia.dal.billing.IPDBankInstitution;
import obvatia.dal.billing.IPDLegalEntity;
import obvatia.dal.garment.IPDLabelLayout;
import obvatia.dal.garment.IPDStockRoomServicingBU;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDBusinessUnit extends PersistenceDelegate<BusinessUnit> implements IPDBusinessUnit {

    private IPDPlant pdPlant;
    private IPDRegion pdRegion;
    private IPDDivision pdDivision;
    private IPDBusinessUnitActivities pdBUActivities;
    private IPDStockRoomServicingBU pdStockRoomServicingBU;
    private IPDBankInstitution pdBankInstitution;
    private IPDLabelLayout pdLabelLayout;
    private IPDBusinessUnitInternalCalcInfo pdBusinessUnitInternalCalcInfo;    
    private IPDPlantDepartment pdPlantDepartment;
    private IPDLegalEntity pdLegalEntity;
    private IPDDialogFlexFields pdDialogFlexFields;

    @Override
    public void loadDetails(Transaction trans, BusinessUnit obj) throws ServerArchipelException {
        BusinessUnit bu = obj;

        // Division, region and plant are loaded without a null check, unlike the bank institution,
        // legal entity and label layouts below.
        pdDivision.loadInfo(trans, bu.getDivision());
        pdRegion.loadInfo(trans, bu.getRegion());
        pdPlant.loadInfo(trans, bu.getPlant());
        if (bu.getDefaultBankInstitution() != null) {
            pdBankInstitution.loadInfo(trans, bu.getDefaultBankInstitution());
        }

        // Activities and stockrooms are loaded for every business unit, whatever modules are
        // active.
        bu.setAllActivities(pdBUActivities.loadAll(trans, bu.getID()));
        bu.setAllStockrooms(pdStockRoomServicingBU.loadAll(trans, bu.getID()));

        // The module check uses the session's plant, not this business unit's plant, so units of
        // other plants are loaded by the session plant's setting.
        if (hasInternalCalc()) {
            bu.setAllBusinessUnitInternalCalcInfo(pdBusinessUnitInternalCalcInfo.loadAll(trans, bu.getID()));
        }

        if (bu.getLegalEntity() != null) {
            pdLegalEntity.loadInfo(trans, bu.getLegalEntity());
        }

        // On SQL Server the last number comes from the highest stored document number, while the
        // free gap and next number come from the per-unit sequence. When neither server check
        // holds, none of these numbers are set.
        if (isMSSqlServer()) {
            bu.setLastPackNoteNumber(getLastNoteNumber(trans, "PACKINGNOTE", "NOTENUMBER", "PROCESSBUSINESSUNIT_ID", bu.getID(), "", bu.getPackNoteNumberPrefix(), bu.getPackNoteNumberLength()));
            // Consignment notes and invoices share INVOICEHEADER rows with DOCUMENTTYPE=1, joined
            // to INVOICEFREQUENCY; consignment notes are the rows whose frequency number is 0.
            bu.setLastConsignmentNoteNumber(getLastNoteNumber(trans, "INVOICEHEADER", "INVOICENUMBER", "INVOICEBUSINESSUNIT_ID", bu.getID(), "and a.DOCUMENTTYPE=1 and a.INVOICEFREQUENCY_ID=INVOICEFREQUENCY.INVOICEFREQUENCY_ID and INVOICEFREQUENCYNUMBER=0", "INVOICEFREQUENCY", bu.getConsignmentNoteNumberPrefix(), bu.getConsignmentNoteNumberLength()));
            bu.setLastWeighingTicketNumber(getLastNoteNumber(trans, "WEIGHINGTICKET", "TICKETNUMBER", "PROCESSBUSINESSUNIT_ID", bu.getID(), "", bu.getWeighingTicketNumberPrefix(), bu.getWeighingTicketNumberLength()));
            // Same rows as consignment notes but with a non-zero frequency number, so each
            // DOCUMENTTYPE=1 header counts toward exactly one of the two.
            bu.setLastInvoiceNumber(getLastNoteNumber(trans, "INVOICEHEADER", "INVOICENUMBER", "INVOICEBUSINESSUNIT_ID", bu.getID(), "and a.DOCUMENTTYPE=1 and a.INVOICEFREQUENCY_ID=INVOICEFREQUENCY.INVOICEFREQUENCY_ID and INVOICEFREQUENCYNUMBER!=0", "INVOICEFREQUENCY", bu.getInvoiceNumberPrefix(), bu.getInvoiceNumberLength()));
            // Statements are DOCUMENTTYPE=2 headers, with no frequency join.
            bu.setLastStatementNumber(getLastNoteNumber(trans, "INVOICEHEADER", "INVOICENUMBER", "INVOICEBUSINESSUNIT_ID", bu.getID(), "and a.DOCUMENTTYPE=2", bu.getStatementNumberPrefix(), bu.getStatementNumberLength()));
            bu.setLastSoilTicketNumber(getLastNoteNumber(trans, "SOILTICKET", "SOILTICKETNUMBER", "PROCESSBUSINESSUNIT_ID", bu.getID(), "", bu.getSoilTicketNumberPrefix(), bu.getSoilTicketNumberLength()));
            bu.setLastRemitBatchNumber(getLastNoteNumber(trans, "REMITBATCH", "BATCHNUMBER", "BUSINESSUNIT_ID", bu.getID(), "", bu.getRemitBatchNumberPrefix(), bu.getRemitBatchNumberLength()));
            bu.setLastContactMgrNumber(getLastNoteNumber(trans, "CONTACT", "CALLNUMBER", "BUSINESSUNIT_ID", bu.getID(), "", bu.getContactMgrNumberPrefix(), bu.getContactMgrNumberLength()));
            bu.setLastWorkOrderNumber(getLastNoteNumber(trans, "WORKORDER", "WORKORDERNUMBER", "BUSINESSUNIT_ID", bu.getID(), "", bu.getWorkOrderNumberPrefix(), bu.getWorkOrderNumberLength()));
            bu.setLastPurchaseOrderNumber(getLastNoteNumber(trans, "PURCHASEORDERHEADER", "PURCHASEORDERNUMBER", "BUSINESSUNIT_ID", bu.getID(), "", bu.getPurchaseOrderNumberPrefix(), bu.getPurchaseOrderNumberLength()));
            bu.setLastClientDelNoteNumber(getLastNoteNumber(trans, "CLIENTDELIVERYNOTE", "CLIENTDELIVERYNOTENUMBER", "PROCESSBUSINESSUNIT_ID", bu.getID(), "", bu.getClientDelNoteNumberPrefix(), bu.getClientDelNoteNumberLength()));
            // Client invoices are DOCUMENTTYPE=3 headers.
            bu.setLastClientInvoiceNumber(getLastNoteNumber(trans, "INVOICEHEADER", "INVOICENUMBER", "INVOICEBUSINESSUNIT_ID", bu.getID(), "and a.DOCUMENTTYPE=3", bu.getClientInvoiceNumberPrefix(), bu.getClientInvoiceNumberLength()));
            bu.setLastPickListNumber(getLastNoteNumber(trans, "PICKLIST", "PICKLIST", "BUSINESSUNIT_ID", bu.getID(), "", bu.getPickListNumberPrefix(), bu.getPickListNumberLength()));
            bu.setLastWebOrderNumber(getLastNoteNumber(trans, "WEBORDER", "WEBORDER", "BUSINESSUNIT_ID", bu.getID(), "", bu.getWebOrderNumberPrefix(), bu.getWebOrderNumberLength()));
            bu.setLastWorkOrderReferenceNumber(getLastNoteNumber(trans, "WOREFERENCENUMBER", "REFERENCENUMBER", "BUSINESSUNIT_ID", bu.getID(), "", bu.getWorkOrderReferencePrefix(), bu.getWorkOrderReferenceLength()));
            // The external print run number has no document type filter, so it spans every header
            // of the business unit.
            bu.setLastExtInvoicesNumber(getLastNoteNumber(trans, "INVOICEHEADER", "EXTERNALPRINTRUN", "INVOICEBUSINESSUNIT_ID", bu.getID(), "", bu.getExtInvoicesNumberPrefix(), bu.getExtInvoicesNumberLength()));
            // Shipment lists are matched on the ship-to business unit, not a process business
            // unit.
            bu.setLastShipmentListInvoicesNumber(getLastNoteNumber(trans, "SHIPMENTLIST", "SHIPMENTLISTNUMBER", "SHIPTOBUSINESSUNIT_ID", bu.getID(), "", bu.getShipmentListNumberPrefix(), bu.getShipmentListNumberLength()));

            // Sequence names are the document prefix plus the business unit code, e.g. code "BU1"
            // gives "SEQ_DELIVERYNOTE_BU1". The same names are repeated in the next-number block
            // and the Oracle list, so a rename must change all three.
            bu.setPackNoteFreeGap(getFreeGapSequence(trans, "SEQ_DELIVERYNOTE_" + bu.getCode()).getDiff());
            bu.setConsignmentNoteFreeGap(getFreeGapSequence(trans, "SEQ_CONSIGNMENT_" + bu.getCode()).getDiff());
            bu.setWeighingTicketFreeGap(getFreeGapSequence(trans, "SEQ_WEIGHINGTICKET_" + bu.getCode()).getDiff());
            bu.setInvoiceFreeGap(getFreeGapSequence(trans, "SEQ_INVOICE_" + bu.getCode()).getDiff());
            bu.setStatementFreeGap(getFreeGapSequence(trans, "SEQ_STATEMENT_" + bu.getCode()).getDiff());
            bu.setSoilTicketFreeGap(getFreeGapSequence(trans, "SEQ_SOILTICKET_" + bu.getCode()).getDiff());
            bu.setRemitBatchFreeGap(getFreeGapSequence(trans, "SEQ_REMITBATCH_" + bu.getCode()).getDiff());
            bu.setContactMgrFreeGap(getFreeGapSequence(trans, "SEQ_CONTACTMGR_" + bu.getCode()).getDiff());
            bu.setWorkOrderFreeGap(getFreeGapSequence(trans, "SEQ_WORKORDER_" + bu.getCode()).getDiff());
            bu.setPurchaseOrderFreeGap(getFreeGapSequence(trans, "SEQ_PURCHASEORDER_" + bu.getCode()).getDiff());
            bu.setClientDelNoteFreeGap(getFreeGapSequence(trans, "SEQ_CLIENTDELNOTE_" + bu.getCode()).getDiff());
            bu.setClientInvoiceFreeGap(getFreeGapSequence(trans, "SEQ_CLIENTINVOICE_" + bu.getCode()).getDiff());
            bu.setPickListFreeGap(getFreeGapSequence(trans, "SEQ_PICKLIST_" + bu.getCode()).getDiff());
            bu.setWebOrderFreeGap(getFreeGapSequence(trans, "SEQ_WEBORDER_" + bu.getCode()).getDiff());
            bu.setWorkOrderReferenceFreeGap(getFreeGapSequence(trans, "SEQ_WOREFERENCENUMBER_" + bu.getCode()).getDiff());
            bu.setExtInvoicesFreeGap(getFreeGapSequence(trans, "SEQ_EXTPRINTINVOICES_" + bu.getCode()).getDiff());
            bu.setShipmentListFreeGap(getFreeGapSequence(trans, "SEQ_SHIPMENTLIST_" + bu.getCode()).getDiff());

            bu.setNextPackNoteNumber(getSeqNextNumber(trans, "SEQ_DELIVERYNOTE_" + bu.getCode()));
            bu.setNextConsignmentNoteNumber(getSeqNextNumber(trans, "SEQ_CONSIGNMENT_" + bu.getCode()));
            bu.setNextWeighingTicketNumber(getSeqNextNumber(trans, "SEQ_WEIGHINGTICKET_" + bu.getCode()));
            bu.setNextInvoiceNumber(getSeqNextNumber(trans, "SEQ_INVOICE_" + bu.getCode()));
            bu.setNextStatementNumber(getSeqNextNumber(trans, "SEQ_STATEMENT_" + bu.getCode()));
            bu.setNextSoilTicketNumber(getSeqNextNumber(trans, "SEQ_SOILTICKET_" + bu.getCode()));
            bu.setNextRemitBatchNumber(getSeqNextNumber(trans, "SEQ_REMITBATCH_" + bu.getCode()));
            bu.setNextContactMgrNumber(getSeqNextNumber(trans, "SEQ_CONTACTMGR_" + bu.getCode()));
            bu.setNextWorkOrderNumber(getSeqNextNumber(trans, "SEQ_WORKORDER_" + bu.getCode()));
            bu.setNextPurchaseOrderNumber(getSeqNextNumber(trans, "SEQ_PURCHASEORDER_" + bu.getCode()));
            bu.setNextClientDelNoteNumber(getSeqNextNumber(trans, "SEQ_CLIENTDELNOTE_" + bu.getCode()));
            bu.setNextClientInvoiceNumber(getSeqNextNumber(trans, "SEQ_CLIENTINVOICE_" + bu.getCode()));
            bu.setNextPickListNumber(getSeqNextNumber(trans, "SEQ_PICKLIST_" + bu.getCode()));
            bu.setNextWebOrderNumber(getSeqNextNumber(trans, "SEQ_WEBORDER_" + bu.getCode()));
            bu.setNextWorkOrderReferenceNumber(getSeqNextNumber(trans, "SEQ_WOREFERENCENUMBER_" + bu.getCode()));
            bu.setNextExtInvoicesNumber(getSeqNextNumber(trans, "SEQ_EXTPRINTINVOICES_" + bu.getCode()));
            bu.setNextShipmentListInvoicesNumber(getSeqNextNumber(trans, "SEQ_SHIPMENTLIST_" + bu.getCode()));
        }

        // On Oracle one call fills last and next numbers for every sequence. The list keeps the
        // document order of the SQL Server blocks.
        if (isOracleServer()) {
            ArrayList seqNames = new ArrayList();
            seqNames.add("SEQ_DELIVERYNOTE_" + bu.getCode());
            seqNames.add("SEQ_CONSIGNMENT_" + bu.getCode());
            seqNames.add("SEQ_WEIGHINGTICKET_" + bu.getCode());
            seqNames.add("SEQ_INVOICE_" + bu.getCode());
            seqNames.add("SEQ_STATEMENT_" + bu.getCode());
            seqNames.add("SEQ_SOILTICKET_" + bu.getCode());
            seqNames.add("SEQ_REMITBATCH_" + bu.getCode());
            seqNames.add("SEQ_CONTACTMGR_" + bu.getCode());
            seqNames.add("SEQ_WORKORDER_" + bu.getCode());
            seqNames.add("SEQ_PURCHASEORDER_" + bu.getCode());
            seqNames.add("SEQ_CLIENTDELNOTE_" + bu.getCode());
            seqNames.add("SEQ_CLIENTINVOICE_" + bu.getCode());
            seqNames.add("SEQ_PICKLIST_" + bu.getCode());
            seqNames.add("SEQ_WEBORDER_" + bu.getCode());
            seqNames.add("SEQ_WOREFERENCENUMBER_" + bu.getCode());
            seqNames.add("SEQ_EXTPRINTINVOICES_" + bu.getCode());
            seqNames.add("SEQ_SHIPMENTLIST_" + bu.getCode());
            // The returned object replaces bu, so every later step updates that instance.
            bu = getSequenceLastAndNextNumber(trans, seqNames, bu);
        }
        // The active stock label layout is loaded even without ORS; the production layout below is
        // only loaded with it.
        if (bu.getLabelLayoutActiveStock() != null) {
            pdLabelLayout.loadInfo(trans, bu.getLabelLayoutActiveStock());
        }
        if (hasORS()) {
            bu.setAllOrDeliverToBU(getAllORDeliverToBU(trans, bu.getID()));
            if (bu.getOrPlantDepartment() != null) {
                pdPlantDepartment.loadInfo(trans, bu.getOrPlantDepartment());
            }
            if (bu.getOrProductionLabelLayout() != null) {
                pdLabelLayout.loadInfo(trans, bu.getOrProductionLabelLayout());
            }
        }
        if (hasSCRUTINY()) {
            ArrayList<ScrutinyMinNominal> scmList = getAllScrutinyMinNominal(trans, bu.getID());
            bu.setBusinessUnitScrutiny(scmList);
        }
        if (hasFlexFields()) {
            // Flex fields are keyed by the unit ID and the simple class name "BusinessUnit".
            bu.setAllDialogFlexFields(pdDialogFlexFields.loadAll(trans, bu.getID(), BusinessUnit.class.getSimpleName()));
        }
    }
    
    /**
     * Any exception while checking the module counts as the module being absent and is not logged.
     */
    private boolean hasFlexFields() {
        boolean hasFlexFields = false;
        try {
            hasFlexFields = AppServer.getInstance().hasModule("FLEXFIELDS");
        } catch (Exception ex) {
            hasFlexFields = false;
        }
        return hasFlexFields;
    }

    /**
     * Prefers the session's current business unit and falls back to the workstation's one. Any
     * exception, including a null anywhere along either chain, is logged and yields false.
     */
    private boolean hasInternalCalc() {

        boolean hasInternalCalc = false;

        try {
            String plantCode;
            if (this.getSession().getCurrentBusinessUnit() == null) {
                plantCode = this.getSession().getWorkstation().getBusinessUnit().getPlant().getCode();
            } else {
                plantCode = this.getSession().getCurrentBusinessUnit().getPlant().getCode();
            }
            hasInternalCalc = AppServer.getInstance().hasModule(plantCode, "INTERNALCALC");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        return hasInternalCalc;
    }

}
