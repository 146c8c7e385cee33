/*
 * Serves the route-assistant mobile app through three request methods. downloadAllData assembles
 * one MobileDeviceDataDTO holding the employee's routes, stops, invoices, safety checks, reference
 * lists and garment and delivery data. uploadRouteData receives the device's TransactionDTOs,
 * sorts them by type number and passes each group to a processor; the processors write
 * RouteTransaction records and update stops, invoices, contacts, containers and wearers.
 * markRoutesAsExportedToPDA flags a list of route controls as downloaded. Each of these methods
 * validates the request, works inside one Transaction that is committed on success and rolled back
 * on generic exceptions, and closes raLog in finally. exportAllRoutesData fills the shared fields
 * routeControlList, minRouteDate and allStopsForAllRoutes, so it must run before the customer,
 * container, wearer and delivery exports that read them.
 */
package obvatia.bl.webservices.ra;
import obvatia.bl.Version;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliveryPointOpeningHour;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dto.ra.BusinessHoursDTO;
import obvatia.dto.ra.ContactDTO;
import obvatia.dto.ra.ContactPersonDTO;
import obvatia.dto.ra.DistributionPointDTO;
import obvatia.dto.ra.MobileDeviceDataDTO;
import obvatia.dto.ra.RouteDTO;
import obvatia.dto.ra.SafetyDTO;
import obvatia.dto.ra.StopDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import obvatia.bl.billing.ARAgingControlDTO;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.DeliverySignature;
import obvatia.bl.billing.SafetyCheckPerTruck;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.ReasonCode;
import obvatia.dto.ra.InvoiceDTO;
import obvatia.dto.ra.InvoiceLineDTO;
import obvatia.dto.ra.ReasonCodeDTO;
import obvatia.dto.ra.StopDataDTO;
import obvatia.util.SelectionCriteria;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.customer.Language;
import obvatia.dto.ra.TransactionDTO;
import java.util.HashMap;
import java.util.Map;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.billing.RouteTransactionType;
import obvatia.bl.billing.SafetyCheckHistory;
import obvatia.bl.delivery.DeliveryOrPickUp;
import sun.misc.BASE64Decoder;
import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.applicationaccess.ContactCause;
import obvatia.bl.applicationaccess.ContactResolution;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.ContactPersonFunction;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Status;
import java.util.Collections;
import java.util.Comparator;
import obvatia.bl.billing.InvoiceLineAdjust;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.ContainerType;
import obvatia.dto.ra.ContactCategoryDTO;
import obvatia.dto.ra.ContactCauseDTO;
import obvatia.dto.ra.ContactPersonFunctionDTO;
import obvatia.dto.ra.ContactResolutionDTO;
import obvatia.dto.ra.ContainerDTO;
import obvatia.dto.ra.ContainerTypeDTO;
import obvatia.util.InternalImage;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.PredefinedContactNotes;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.ContainerScan;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerInventory;
import obvatia.dto.ra.ContactPhraseDTO;
import obvatia.dto.ra.WearerDTO;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.ReplacementRenewal;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.scan.ScanProcesses;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.garment.ReplacementRenewalProcedure;
import obvatia.dto.ra.RouteDownloadedDTO;
import obvatia.dto.ra.DeliveryNoteDTO;

public class RouteAssistantMobileWS extends RouteAssistantMobileBasicWS {

    public static String MIN_ANDROID_RA_SUPPORTED_VERSION = "1.00";
    /**
     * Invoice counter for the route being exported: exportAllRoutesData sets it to 0 before each
     * route, and exportAllStopsPerRoute adds the number of invoice DTOs found for each stop. After
     * a route's stops are exported it therefore holds that route's invoice count, for example 2 +
     * 0 + 3 = 5 for three stops.
     */
    public int noOfInv;
    /**
     * Reset to false at the start of processAllInvoicesAdjAndSettleTransactions. While it is true,
     * the route control of the invoice handled last is given straight-even-return status 1 and
     * stored, both between invoices and once after the loop.
     */
    protected boolean updateSTRAIGHTEVENRETURNSTATUS;

    /**
     * Count of stops with a departure time and no reason code, filled by
     * determineSettledAndUndeliveredStops; exportAllRoutesData zeroes it before each route so that
     * each RouteDTO gets only its own count.
     */
    private int settledStops;
    /**
     * Count of stops with both a departure time and a reason code; zeroed per route together with
     * settledStops and filled by the same method.
     */
    private int undeliveredStops;

    /**
     * Route controls selected for the employee and plant by exportAllRoutesData. downloadAllData
     * reads it to collect customers and garment IDs, and exportAllContainerData iterates it; it
     * stays null until the route export has run.
     */
    private List<RouteControl> routeControlList;
    /**
     * Earliest driving date among the exported routes. It starts at the ABS maximum date and is
     * lowered route by route, so it stays at the maximum only when no route was processed.
     * exportWearersAndWearerInvForRA passes it to the wearer query.
     */
    private Date minRouteDate = ABSUtil.getABSMaxDate();
    /**
     * Stops of every exported route, appended route by route in exportAllRoutesData and turned
     * into a stop list string for the delivery export. Nothing in this class clears it.
     */
    private List<Stop> allStopsForAllRoutes = new ArrayList<Stop>();

    /**
     * Only hands the session to the basic web-service class; the export state above starts with
     * its field initialisers.
     */
    public RouteAssistantMobileWS(Session session) throws ServerArchipelException {
        super(session);
    }

    /**
     * Builds the complete download for one device. The route export runs first because it fills
     * the fields that the customer-based exports read. A WebServicesException, such as the one
     * raised when no routes exist, is rethrown without rollback; any other exception is logged,
     * rolled back and rethrown. The transaction and the log are released in finally in every case.
     */
    public MobileDeviceDataDTO downloadAllData(String appVersion, String operationName, String mobileUser, String plantCode,
            String mobileDeviceCode) throws ServerArchipelException, WebServicesException, Exception {
        Transaction trans = null;
        MobileDeviceDataDTO mobileDeviceDataResponse = new MobileDeviceDataDTO();
        List<Customer> custFromAllRoutesToDownload = null;
        try {
            // One transaction for the session carries every query and update of the download. It
            // is committed once at the end and released in finally.
            trans = TransactionManager.getInstance().getTransaction(session);
            this.mobileDeviceCode = mobileDeviceCode;
            // The following steps read plant, mobileDevice and emp from the instance. mobileDevice
            // is dereferenced two statements later with no null check, so it must be available
            // once the request has been validated.
            validateRequest(trans, plantCode, mobileDeviceCode, mobileUser, operationName);
            this.versionPDA = appVersion;

            // Current plant name and address shown in the RA application
            if (plant != null && plant.getAddress() != null) {
                mobileDeviceDataResponse.setPlantName(plant.getName());
                mobileDeviceDataResponse.setPlantAddress(plant.getAddress().getStreet());
                mobileDeviceDataResponse.setPlantCity(plant.getAddress().getCity());
                mobileDeviceDataResponse.setPlantState(plant.getAddress().getState());
            }

            mobileDeviceDataResponse.setMobileDeviceID(mobileDevice.getID());
            mobileDeviceDataResponse.setAbssoluteVersion(Version.getServerVersion());

            // The result is dereferenced directly, so the mobile user must exist as a system user.
            // A missing one ends in the generic catch, which rolls back the transaction.
            SysUserProfile sysUserProfile = pdSYSUser.findSysUser(trans, mobileUser);
            mobileDeviceDataResponse.setSystemUserID(sysUserProfile.getID());

            writeMessage("");
            writeMessage("START " + "downloadAllRouteData for user " + mobileUser + " from plant " + plantCode + " "
                    + "mobile device " + mobileDeviceCode);
            writeMessage("RA version: " + versionPDA);
            writeMessage("Start loading routes, stops, invoices", 2);
            // Must run before the later steps, because it sets routeControlList, minRouteDate and
            // allStopsForAllRoutes. When the employee has no routes it throws WebServicesException
            // ERR_ROUTE_002, which ends the download without a commit.
            List<RouteDTO> routeControlDTOList = exportAllRoutesData(trans, mobileDeviceDataResponse);
            mobileDeviceDataResponse.setRouteList(routeControlDTOList);

            writeMessage("End loading routes", 2);

            // RA configuration

            writeMessage("Start loading configs", 2);
            // The configuration exporter shares this request's session, plant and log, and reads
            // through the same transaction.
            RAMobileExportConfiguration raConfig = new RAMobileExportConfiguration(session, getPlant(), getRaLog());
            mobileDeviceDataResponse.setConfigurationList(raConfig.exportConfigurationInfoForMobileUser(trans));

            writeMessage("End loading configs", 2);

            // List of all reasons
            writeMessage("Start loading reason codes", 2);
            // exportAllReasonCodesData never returns null; on a query failure it returns an empty
            // list, so the response always has a reason code list.
            mobileDeviceDataResponse.setReasonCodesList(exportAllReasonCodesData(trans));

            writeMessage("End loading reason codes", 2);
            // Container types and containers are exported only when the KNT module, the RA
            // container module and container recording are all on; otherwise both lists stay unset
            // in the response.
            if (this.hasKNTModuleActive && this.hasRAContainerModule && this.containerRecordingActive) {
                // Container Types
                writeMessage("Start loading container types", 2);

                mobileDeviceDataResponse.setContainerTypeList(exportAllContainerTypesData(trans));
                // Containers
                mobileDeviceDataResponse.setContainerList(exportAllContainerData(trans));

                writeMessage("End loading container types", 2);
            }

            // Contact_Categories and Causes
            writeMessage("Start loading Contact Categories, Causes, Resolutions and Phrases", 2);
            // These four lookups swallow query errors and return empty lists, so a failing
            // catalogue does not stop the download.
            mobileDeviceDataResponse.setContactResolutionsList(exportAllContactResolutionsData(trans));
            mobileDeviceDataResponse.setContactCategoriesList(exportAllContactCategoriesData(trans));
            mobileDeviceDataResponse.setContactCausesList(exportAllContactCausesData(trans));
            // Phrases
            mobileDeviceDataResponse.setContactPhrasesList(exportAllContactPhrasesData(trans));
            writeMessage("End loading Contact Categories, Causes, Resolutions and Phrases", 2);

            // Contact Person Functions
            writeMessage("Start loading Contact Person Functions", 2);
            mobileDeviceDataResponse.setContactPersonFunctionsList(exportAllContactPersonFunctionsData(trans));
            writeMessage("End loading Contact Person Functions", 2);

            // Get the list of all customer for all the routes
            custFromAllRoutesToDownload = pdRouteControl.getAllCustomerForRC(trans, routeControlList);
            // Contact persons
            writeMessage("Start loading Contacts and Contact Persons", 2);

            // custFromAllRoutesToDownload, collected just above from routeControlList, is the
            // single customer list shared by the contact, distribution point, delivery point,
            // department, product and garment exports that follow.
            List<ContactPersonDTO> contactPersonsList =
                    exportAllContactPersonsData(trans, custFromAllRoutesToDownload);
            // The contact export returns null when no rows exist; the list is set only when it has
            // entries, so the DTO field stays unset rather than empty.
            if (contactPersonsList != null && contactPersonsList.size() > 0)
                mobileDeviceDataResponse.setContactPersonList(contactPersonsList);

            // Contacts
            List<ContactDTO> contactsDTOList = exportAllContactsData(trans, custFromAllRoutesToDownload);
            if (contactsDTOList != null && contactsDTOList.size() > 0)
                mobileDeviceDataResponse.setContactList(contactsDTOList);

            writeMessage("End loading Contacts and Contact Persons", 2);

            writeMessage("Start loading Consumption Points per Customer", 2);

            // exportAllDistributionPointData never returns null but can return an empty list,
            // which the size check leaves unset as well.
            List<DistributionPointDTO> distributionPointList =
                    exportAllDistributionPointData(trans, custFromAllRoutesToDownload);
            if (distributionPointList != null && distributionPointList.size() > 0)
                mobileDeviceDataResponse.setDistributionPointList(distributionPointList);

            writeMessage("End loading Consumption Points per Customer", 2);

            writeMessage("Start loading Delivery Points per Customer", 2);
            // Delivery points are taken straight from the data layer for all customers of the
            // downloaded routes.
            mobileDeviceDataResponse.setDeliveryPointList(pdDeliveryPoint.getAllDeliveryPointsForRA(trans, custFromAllRoutesToDownload));

            writeMessage("End loading Delivery Points per Customer", 2);

            writeMessage("Start loading garment part", 2);

            // Transaction Type Reasons
            mobileDeviceDataResponse.setTransTypeReasonList(pdRouteTransactionTypeReasonCode.getAllTransTypeReasonCodesForRA(trans));

            // Department
            mobileDeviceDataResponse.setDepartmentList(pdDepartment.getAllDepartmentsForRA(trans, custFromAllRoutesToDownload));

            // Products
            mobileDeviceDataResponse.setProductList(pdProduct.getAllProductsPerForRA(trans, custFromAllRoutesToDownload));

            // Finishing Method
            mobileDeviceDataResponse.setFinishingMethodList(pdFinishingMethod.getAllFinishingMethodsForRA(trans));

            // Size Definition
            mobileDeviceDataResponse.setSizeDefitionList(pdSizeDefinition.getAllSizesForRA(trans,
                    custFromAllRoutesToDownload));

            // Product size
            mobileDeviceDataResponse.setProductSizeList(pdProductSize.getAllProductSizesForRA(trans,
                    custFromAllRoutesToDownload));

            // PLPC Info
            mobileDeviceDataResponse.setCustomerProductList(pdProductListPerCustomer.getAllCustomerPlpcForRA(trans,
                    custFromAllRoutesToDownload, this.plant));

            // Emblem Template
            mobileDeviceDataResponse.setEmblemTemplateList(pdEmblemTemplate.getAllEmblemTemplatesForRA(trans,
                    custFromAllRoutesToDownload));

            // Garment Ordering: wearer, locker and inventory
            if (garmentOrdering) {
                // Wearer function
                mobileDeviceDataResponse.setWearerFunctionList(pdWearerFunction.getAllWearerFunctionsForRA(trans,
                        custFromAllRoutesToDownload));

                // Locker
                mobileDeviceDataResponse.setLockerList(pdLocker.getAllLockersForRA(trans, custFromAllRoutesToDownload));

                // Standard inventory
                mobileDeviceDataResponse.setStandardInventoryList(pdStandardInventory.getAllStandardInventoryForRA(trans,
                        custFromAllRoutesToDownload));

                // Export all wearers for all customers from all the routes
                mobileDeviceDataResponse.setWearersList(exportWearersAndWearerInvForRA(trans,
                        custFromAllRoutesToDownload));

                // Garment ID
                mobileDeviceDataResponse.setGarmentIDList(pdUniqueItem.getAllGartmentIDsForRA(trans, routeControlList));

                // Flag
                mobileDeviceDataResponse.setFlagList(pdFlag.getAllFlagsForRA(trans));
            }

            writeMessage("End loading garment part", 2);

            // Delivery PickUp
            writeMessage("Start loading delivery part", 6);

            // The delivery exporter runs with this request's session, plant and log.
            RAMobileDelivery raDeliv = new RAMobileDelivery(session, getPlant(), getRaLog());
            // The stops gathered from every route by exportAllRoutesData are reduced to one
            // string, which is all the delivery exporter receives to select its data.
            String stopsPerRouteString = getStopListStringFromAllRoutesToDownload(this.allStopsForAllRoutes);
            mobileDeviceDataResponse.setDeliveryPickUpList(raDeliv.exportDelPickUpInfo(trans, stopsPerRouteString));

            writeMessage("End loading delivery part", 6);

            // Route controls status is updated here only for RA versions below 4
            double raVersion = 1.0;
            // The app version is parsed as a decimal number. For example "3.5" gives 3.5 and leads
            // to the route status update below, while "4.1" skips it. A value such as "3.5.2"
            // throws NumberFormatException, which is logged; raVersion then stays 1.0 and the
            // update runs.
            try {
                raVersion = Double.parseDouble(this.versionPDA);
            }

            catch (NumberFormatException nf) {
                writeError("Wrong format of RA version:" + this.versionPDA);
            }
            // Older apps get their routes marked here. markRoutesAsExportedToPDA sets the same
            // pocket PC status 1 for a list of route IDs in a separate request.
            if (raVersion < 4)
                updateRouteControlsStatus(trans, routeControlDTOList);

            // Device version and load timestamps are written in the same transaction, so they are
            // saved only if the whole download commits.
            updateMobileDevice(trans, this.versionPDA);

            // The commit comes after every export step has finished; the OK code is set only
            // afterwards, so a response is never marked OK for a rolled-back download.
            trans.commit();
            mobileDeviceDataResponse.setErrorCode("OK");

            return mobileDeviceDataResponse;
        }
        catch (WebServicesException webSrvEx) {
            // Rethrown as is; this branch does not call rollback, and the finally block still
            // releases the transaction.
            throw webSrvEx;
        }
        catch (Exception ex) {
            // Every other failure is logged with its message, the transaction is rolled back and
            // the original exception is passed on to the caller.
            writeError("Error " + "downloadAllRouteData from ABSSolute ! " + ex.getMessage(), ex);
            if (trans != null) {
                trans.rollback();
            }
            throw ex;
        }
        finally {
            // Runs after commit, rollback or rethrow alike, so the transaction is always handed
            // back to the manager.
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
            // The end marker is written before the log is closed, because writeMessage goes
            // through raLog.
            java.sql.Timestamp today = new java.sql.Timestamp(System.currentTimeMillis());
            writeMessage("END " + "downloadAllRouteData " + sdftLogUS.format(today));
            if (raLog != null) {
                raLog.close();
            }
        }
    }

    /**
     * Selects the route controls of the requesting employee for this plant and converts each one
     * into a RouteDTO with totals, expenses, start mileage, stop counts, stops and due safety
     * checks. With the soil count submodule it also creates soil counts per route. Besides the
     * returned list it fills routeControlList, minRouteDate, allStopsForAllRoutes and noOfInv as
     * side effects.
     */
    public List<RouteDTO> exportAllRoutesData(Transaction trans, MobileDeviceDataDTO mobileDeviceDataDTO)
            throws WebServicesException, Exception {
        List<RouteDTO> routeDTOList = null;

        // Select route controls
        routeControlList = pdRouteControl.getRouteControlforPDA(trans, this.emp.getEmployeeNumber(),
                this.plant.getID());

        // An empty or null selection ends the whole download with ERR_ROUTE_002. The log line
        // prints -1 in place of the device code when no device is known.
        if (routeControlList == null || routeControlList.size() == 0) {
            writeMessage("No new information to download to PDA with code "
                    + (this.mobileDevice != null ? this.mobileDevice.getCode() : -1) + " for employee number "
                    + this.emp.getEmployeeNumber());
            throw new WebServicesException("ERR_ROUTE_002");
        }

        // Routes are handled one at a time; per-route state (noOfInv, settledStops,
        // undeliveredStops) is reset inside the loop before use.
        ListIterator<RouteControl> routeIt = routeControlList.listIterator();
        RouteControl rc = null;
        RouteDTO routeDTO = null;
        routeDTOList = new ArrayList<RouteDTO>();
        List<Stop> stopsPerRoute = null;

        while (routeIt.hasNext()) {
            rc = (RouteControl) routeIt.next();

            // BEGIN CNT
            // reset 'email status' for route stops
            if (this.hasKNTModuleActive) {
                // With the KNT module the route's stop e-mail statuses are reset first, and only
                // then is it checked whether any stop still needs a PDF. The route control flag
                // gets 1 when one does and 0 otherwise, so the check must follow the reset.
                pdStop.updateEmailStatusForStops(trans, rc.getID());
                boolean b = pdStop.hasRCStopsWithEmailStatusNeedsToCreatePDF(trans, rc.getID());
                pdRouteControl.updateRouteControlEmailCNTUsageRpt(trans, rc.getID(), b ? 1 : 0);
            }
            // END CNT

            routeDTO = new RouteDTO();
            // Zeroed here so that exportAllStopsPerRoute counts only this route's invoices.
            noOfInv = 0;

            // The route control ID is sent as the original ID; updateRouteControlsStatus later
            // reloads the route control by this value.
            routeDTO.setOriginalRouteID(rc.getID());
            routeDTO.setDrivingDate(ABSUtil.fromDateToLong(rc.getDrivingDate()));

            // Calculate the min driving date
            if (rc.getDrivingDate().compareTo(this.minRouteDate) == -1) {
                this.minRouteDate = rc.getDrivingDate();
            }

            routeDTO.setRouteNumber(rc.getRoute().getRouteNumber());
            routeDTO.setRouteDescription(rc.getRoute().getDescription());
            routeDTO.setRouteManNumber(rc.getDriver().getEmployeeNumber());
            routeDTO.setRouteManName(rc.getDriver().getName());
            routeDTO.setTruckCode(rc.getTruck().getCode());
            routeDTO.setTruckDescription(rc.getTruck().getDescription());
            // Pre-billed amount is the sum of the COD and charge pre-billed totals, e.g. 100 COD
            // plus 50 charge gives 150.
            routeDTO.setPreBillAmount(rc.getTotalCodPreBilled() + rc.getTotalChargePreBilled());
            // All four adjustment totals are added as stored on the route control, plus and minus
            // alike, into one figure.
            routeDTO.setTotalAdjustments(rc.getTotalChargePlusAdj() + rc.getTotalCodPlusAdj()
                    + rc.getTotalChargeMinusAdj() + rc.getTotalCodMinusAdj());
            // Each of these DTO totals is the charge part plus the COD or cash part of the same
            // kind.
            routeDTO.setTotalUndelivered(rc.getTotalChargeUndelivered() + rc.getTotalCodUndelivered());
            routeDTO.setPayThisAmount(rc.getTotalChargePayThisAmnt() + rc.getTotalCodPayThisAmnt());
            routeDTO.setTotalCollectionsCharge(rc.getTotalChargeCollections() + rc.getTotalCashCollected());
            routeDTO.setVoucherAmount(rc.getVoucherAmount());

            // Route expenses
            routeDTO.setParking(rc.getExpenseparking());
            routeDTO.setTolls(rc.getExpensetolls());
            routeDTO.setFuel(rc.getExpensefuel());
            routeDTO.setRepair(rc.getExpenserepair());
            routeDTO.setFood(rc.getExpensefood());
            routeDTO.setLodging(rc.getExpenselodging());
            // Start mileage is fetched for the truck code and the route's driving date rather than
            // taken from the route control itself.
            routeDTO.setStartMileage(pdRouteControl.getMileagePrevDay(trans, rc.getTruck().getCode(),
                    rc.getDrivingDate()));

            // Stop count
            stopsPerRoute = pdStop.loadStopInfoForHHT(trans, rc, true, this.getModuleNav());

            // Every stop of this route is also kept in the shared list that the delivery export
            // reads after all routes are done.
            this.allStopsForAllRoutes.addAll(stopsPerRoute);
            // A null or empty stop list gives a total of 0; otherwise the list size is used.
            routeDTO.setTotalStops((stopsPerRoute != null)
                    && (stopsPerRoute.size() != 0) ? stopsPerRoute.size() : 0);

            // Counters are zeroed right before counting so the values stored below belong to this
            // route only.
            this.settledStops = 0;
            this.undeliveredStops = 0;
            // The counting method walks the list without a null check, so stopsPerRoute must be a
            // list here.
            determineSettledAndUndeliveredStops(stopsPerRoute);
            routeDTO.setSettledStops(this.settledStops);
            routeDTO.setUndeliveredStops(this.undeliveredStops);

            // add the route to the list of routes
            routeDTOList.add(routeDTO);

            writeMessage(
                    "Export Route " + rc.getRoute().getRouteNumber() + " " + sdftLogUS.format(rc.getDrivingDate()));
            writeMessage("Route has " + (stopsPerRoute != null ? stopsPerRoute.size() : 0) + " stops ");

            writeMessage("Start loading stops", 6);
            // add the stops for the current route
            List<StopDTO> stopDTOList = exportAllStopsPerRoute(trans, stopsPerRoute, rc);
            if (stopDTOList != null && stopDTOList.size() > 0)
                routeDTO.setStopList(stopDTOList);
            writeMessage("End loading stops", 6);

            writeMessage("Start loading safetys", 6);
            // add the safety check list
            List<SafetyDTO> safetyDTOList = exportSafetyChecksPerRoute(trans, rc);
            if (safetyDTOList != null && safetyDTOList.size() > 0)
                routeDTO.setSafetyList(safetyDTOList);
            writeMessage("End loading safetys", 6);

            // KNT soil count submodule activated for current company
            if (this.isSOILCOUNTINSTREVENEXCH) {
                writeMessage("Start creating soilcounts for route " + rc.getRoute().getRouteNumber() + " "
                        + sdftLogUS.format(rc.getDrivingDate()), 6);
                // The company short name is compared with "LST" ignoring case.
                boolean isLST = AppServer.getInstance().getCompanyShortName().equalsIgnoreCase("LST");
                // Soil counts are created under the first business unit of the route control's
                // plant, so the session's unit is swapped for that call and put back right after
                // it.
                BusinessUnit originalBU = this.session.getCurrentBusinessUnit();
                this.session.setBusinessUnit(this.pdBusinessUnit.getFirstBusinessUnitOfPlantOfRouteControl(trans, rc.getID()));
                // Create soil counts
                settlementAndSoilCountProcessing.getSoilCounts(trans, rc, false, isLST || this.isSOILCOUNTINSTREVENEXCH, -1L, true);
                // Restores the unit saved above so later routes and download steps run under the
                // device's own business unit.
                this.session.setBusinessUnit(originalBU);
                writeMessage("End creating soilcounts for route " + rc.getRoute().getRouteNumber() + " "
                        + sdftLogUS.format(rc.getDrivingDate()), 6);
            }
        }

        // Holds one RouteDTO per route control, in the order of the selection.
        return routeDTOList;
    }

    /**
     * Sorts stops into settled and undeliverable by two fields. A stop with a departure time and
     * no reason code is settled; one with a departure time and a reason code is undeliverable; one
     * without a departure time counts as neither. For example, one departed stop, one departed
     * with a reason and one not yet visited give 1 settled and 1 undeliverable. Null entries are
     * skipped.
     */
    private void determineSettledAndUndeliveredStops(List stopsPerRoute) {
        Iterator it = stopsPerRoute.iterator();
        Stop stop = null;
        while (it.hasNext()) {
            stop = (Stop) it.next();
            // Both branches need a departure time, so a stop that carries a reason code but was
            // never departed is not counted at all.
            if (stop != null && stop.getDepartureTime() != null && stop.getReasonCode() == null) {
                this.settledStops++;
            }

            else if (stop != null && stop.getDepartureTime() != null && stop.getReasonCode() != null) {
                this.undeliveredStops++;
            }
        }
    }

    /**
     * Builds the business hours of a stop's delivery point. A break, when both its start and end
     * are set, becomes the first entry with only break times. Each opening hour then adds an entry
     * with its day number and formatted start and end, where a missing time becomes an empty
     * string.
     */
    public ArrayList<BusinessHoursDTO> exportAllBusinessHoursData(Transaction trans, Stop stopDetails)
            throws WebServicesException, Exception {
        ArrayList<BusinessHoursDTO> businessHoursDTOList = new ArrayList<BusinessHoursDTO>();
        // The delivery point is used without a null check, so the data layer must return one for
        // every exported stop.
        DeliveryPoint dp = pdRouteStop.getBussHrsPerStop(trans, stopDetails);
        BusinessHoursDTO businessHoursDTO = null;

        // Break times go first in the list
        if ((dp.getBreakStartTime() != null) && (dp.getBreakEndTime() != null)) {
            // create new BusinessHoursDTO object
            businessHoursDTO = new BusinessHoursDTO();

            // Mandatory attributes:
            businessHoursDTO.setBreakStart(dp.getBreakStartTime() != null ? tf.format(dp.getBreakStartTime())
                    : "");

            businessHoursDTO.setBreakEnd(dp.getBreakEndTime() != null ? tf.format(dp.getBreakEndTime())
                    : "");
            // The break entry carries no day number, only break start and end.
            businessHoursDTOList.add(businessHoursDTO);
        }

        // One entry per opening hour, in the order the delivery point returns them.
        for (DeliveryPointOpeningHour dpoh : dp.getOpeningHours()) {
            // create new BusinessHoursDTO object
            businessHoursDTO = new BusinessHoursDTO();

            // Mandatory attributes:
            businessHoursDTO.setDayNumber(dpoh.getDay().getDayNumber());
            // Optional attributes
            businessHoursDTO.setStartTime(dpoh.getStartTime() != null ? tf.format(dpoh.getStartTime())
                    : "");
            businessHoursDTO.setEndTime(dpoh.getEndTime() != null ? tf.format(dpoh.getEndTime())
                    : "");
            businessHoursDTOList.add(businessHoursDTO);
        }

        // Returns null instead of an empty list, so a stop without break or opening hours gets a
        // null business hours value.
        return ((businessHoursDTOList.size() >= 1) ? businessHoursDTOList : null);
    }

    /**
     * Flattens the contact persons of every given customer into one list; a person's function is
     * dereferenced without a check, so every person must have one. Returns null when no customer
     * has any contact person.
     */
    public ArrayList<ContactPersonDTO> exportAllContactPersonsData(Transaction trans, List<Customer> customerList)
            throws WebServicesException, Exception {

        ArrayList<ContactPersonDTO> contactPersonsDTOList = new ArrayList<ContactPersonDTO>();
        ContactPersonDTO cpDTO = null;

        for (Customer customer : customerList) {
            // One data-layer query per customer; the raw list is cast to ContactPerson when
            // iterated.
            ArrayList contactPersons = pdContactPerson.getContactPersons(trans, customer.getID());
            for (ContactPerson cp : (ArrayList<ContactPerson>) contactPersons) {
                cpDTO = new ContactPersonDTO();
                cpDTO.setNumber(cp.getContactPersonNumber());
                cpDTO.setCustomerID(cp.getCustomer().getID());
                cpDTO.setName(cp.getName());
                cpDTO.setPhoneNumber(cp.getPhone());
                cpDTO.setMobileNumber(cp.getMobilePhone());
                cpDTO.setEmail(cp.getEMail());
                // The function is sent by ID only; the functions themselves go out through
                // exportAllContactPersonFunctionsData.
                cpDTO.setContactPersonFunctionID(cp.getContactPersonFunction().getID());
                cpDTO.setOriginalID(cp.getID());
                cpDTO.setActive(cp.isActive());

                contactPersonsDTOList.add(cpDTO);
            }
        }

        // Null rather than empty, which downloadAllData checks before setting the list.
        return ((contactPersonsDTOList.size() >= 1) ? contactPersonsDTOList : null);
    }

    /**
     * Exports the stored contacts of every given customer with their person, category, cause and
     * resolution IDs. All four links are dereferenced without checks, so each contact must have
     * them. Returns null when no contact exists.
     */
    public ArrayList<ContactDTO> exportAllContactsData(Transaction trans, List<Customer> customerList)
            throws WebServicesException, Exception {
        ArrayList<ContactDTO> contactsDTOList = new ArrayList<ContactDTO>();
        ContactDTO contactDTO = null;

        for (Customer customer : customerList) {
            ArrayList contacts = pdContact.getContacts(trans, customer.getID());
            for (Contact contact : (ArrayList<Contact>) contacts) {
                contactDTO = new ContactDTO();
                // The customer ID is taken from the contact's customer link, not from the customer
                // being iterated.
                contactDTO.setCustomerID(contact.getCustomerLink().getID());
                contactDTO.setOriginalID(contact.getID());
                contactDTO.setNumber(contact.getCallNumber());
                contactDTO.setNewDate(ABSUtil.fromDateToLong(contact.getNewDate()));

                contactDTO.setContactPerson_ID(contact.getContactPerson().getID());
                contactDTO.setCategory_ID(contact.getContactCategory().getID());
                contactDTO.setCause_ID(contact.getContactCause().getID());
                contactDTO.setResolution_ID(contact.getContactResolution().getID());

                contactDTO.setContactNotes(contact.getContactNotes());
                contactDTO.setFollowUpNotes(contact.getFollowUpNotes());
                contactDTO.setStatus(contact.getStatus());
                contactDTO.setPrioriy(contact.getPriority());
                // Every exported contact starts as not replied; the device is the one that changes
                // this flag.
                contactDTO.setReplied(false);

                contactsDTOList.add(contactDTO);
            }
        }

        // Null instead of an empty list, matching the other per-customer exports.
        return ((contactsDTOList.size() >= 1) ? contactsDTOList : null);
    }

	/**
	 * Method used to load and export a collection of ReasonCodeDTOs for
	 * Adjustment Reason Codes POs (relates for ReasonCodes)
	 * 
	 * @param trans
	 * @return collection of ReasonCodeDTOs
	 */
	public ArrayList<ReasonCodeDTO> exportAllReasonCodesData(Transaction trans) {
		// Holds the result; it is returned even when the query fails, so callers get an empty list
		// instead of null.
		ArrayList<ReasonCodeDTO> adjustmentReasonDTOList = new ArrayList<ReasonCodeDTO>();
		// Empty selection criteria select every reason code.
		SelectionCriteria sc = new SelectionCriteria();
		ArrayList reasonCodes = new ArrayList<ReasonCode>();
		try {
			// A failure is swallowed and the list created above stays empty, so reason codes
			// silently disappear from the download in that case.
			reasonCodes = pdReasonCode.getCollection(trans, sc);
		} catch (Exception e) {
		}
		ReasonCodeDTO reasonCode = null;
		for (ReasonCode rc : (ArrayList<ReasonCode>) reasonCodes) {
			reasonCode = new ReasonCodeDTO();
			boolean undelivReason = false;
			// Which flag makes a reason undeliverable depends on settlement: with settlement
			// active it is invoiceAdjustment == 1, otherwise the customer-undelivered flag.
			if (getSettlementActive()) {
				undelivReason = rc.getInvoiceAdjustment() == 1 ? true : false;
			} else {
				undelivReason = rc.isCustomerUndelivered();
			}
			reasonCode.setReasonCode_ID(rc.getID());
			reasonCode.setCode(rc.getCode());
			// Description in the session's current language; getDescriptionToExport gives "" when
			// there is none.
			reasonCode.setDescription(getDescriptionToExport(rc, session
					.getCurrentLanguage()));
			reasonCode.setUndeliverableReason(String.valueOf(undelivReason));
			// A reason counts as inventory reason when it is a garment or a linen reason.
			reasonCode.setInventoryReason(String.valueOf(rc.isGarmentReason()
					|| rc.isLinenReason()));
			// Always sent as "false"; the loss charge flag is not read from the reason code.
			reasonCode.setLossChargeReason(String.valueOf(false));
			reasonCode.setBillingReason(String.valueOf(rc
					.isAffectCurrentInvoice()));
			// An ordering reason must be a linen reason with a non-zero inventory trigger.
			reasonCode.setOrderingReason(String.valueOf(rc.isLinenReason()
					&& rc.getInventoryTrigger() != 0));
			// The cancel-invoice option is sent only for adjustment reasons. For example,
			// invoiceAdjustment 1 with cancelInvoice 2 sends 2, while invoiceAdjustment 0 always
			// sends 0.
			reasonCode
					.setUndeliverableOption(rc.getInvoiceAdjustment() == 1 ? rc
							.getCancelInvoice() : 0);
			adjustmentReasonDTOList.add(reasonCode);
		}
		// Never null; at worst empty.
		return adjustmentReasonDTOList;
	}

	/**
	 * Method used to load and export an stop DTO for PDA
	 * (relates for Stop, CustomerInvoiceHeader, PackingNote)
	 * 
	 * @param trans
	 * @param stopsPerRoute
	 * @param rc
	 * @return
	 */
	private List<StopDTO> exportAllStopsPerRoute(Transaction trans,
			List stopsPerRoute, RouteControl rc) {

		// Stays null until the first stop is exported. It is also set back to null when any stop
		// fails, so the caller gets either every stop or none.
		List<StopDTO> stopDTOList = null;

		// The route's stop list must be non-null here; it is walked with a list iterator.
		ListIterator<Stop> stopIt = stopsPerRoute.listIterator();
		List invoicesPerStop = null;

		StopDTO stopDTO = null;
		Stop stop = null;

		try {
			while (stopIt.hasNext()) {

				// Each stop is written completely, invoices, hours, notes and financial data
				// included, before the next one starts.
				stop = stopIt.next();
				writeMessage("Start loading stop " + stop.getStopNumber(), 6);

				// The stop object is linked to the route control being exported before the stop's
				// data is read and converted.
				stop.setRouteControl(rc);

				stopDTO = new StopDTO();

				// The stop ID travels as original ID so that uploaded stop transactions can refer
				// back to it.
				stopDTO.setOriginalID(stop.getID());
				stopDTO.setStopNumber(stop.getStopNumber());
				stopDTO.setCustomerName(stop.getCustomer().getName());
				stopDTO.setStopNumber(stop.getStopNumber());
				stopDTO.setCustomerNumber(stop.getCustomer().getNumber());
				stopDTO.setCustomerID(stop.getCustomer().getID());
				// The address comes from the stop's delivery point when one is set and from the
				// customer's visit address otherwise; the same choice decides the delivery point
				// data below.
				if (stop.getDeliveryPoint() != null) {
					stopDTO.setCustomerAddress1(stop.getDeliveryPoint()
							.getDeliveryAddress().getStreet());
					stopDTO.setCustomerAddress2(stop.getDeliveryPoint()
							.getDeliveryAddress().getStreet2());
					stopDTO.setCustomerCity(stop.getDeliveryPoint()
							.getDeliveryAddress().getCity());
					stopDTO.setCustomerState(stop.getDeliveryPoint()
							.getDeliveryAddress().getState());
					stopDTO.setCustomerZipcode(stop.getDeliveryPoint()
							.getDeliveryAddress().getZipCode());
				} else {
					stopDTO.setCustomerAddress1(stop.getCustomer()
							.getVisitAddress().getStreet());
					stopDTO.setCustomerAddress2(stop.getCustomer()
							.getVisitAddress().getStreet2());
					stopDTO.setCustomerCity(stop.getCustomer()
							.getVisitAddress().getCity());
					stopDTO.setCustomerState(stop.getCustomer()
							.getVisitAddress().getState());
					stopDTO.setCustomerZipcode(stop.getCustomer()
							.getVisitAddress().getZipCode());
				}

				// Contact person fields are filled only when the stop has one; otherwise they stay
				// at the DTO's defaults.
				if (stop.getContactPerson() != null) {
					stopDTO.setContactPersonName(stop.getContactPerson()
							.getName());
					stopDTO.setContactPersonPhone(stop.getContactPerson()
							.getPhone());
					stopDTO.setContactPersonMobile(stop.getContactPerson()
							.getMobilePhone());
				}

				DeliveryPoint dp = null;
				RouteStop rs = null;

				// A delivery point on the stop is reloaded by ID to read its description and
				// signature barcode.
				if (stop.getDeliveryPoint() != null) {
					dp = new DeliveryPoint(stop.getDeliveryPoint().getID());
					pdDeliveryPoint.loadInfo(trans, dp);
					stopDTO.setDeliveryPointDesc(dp.getDescription());
					stopDTO.setPovBarcode(dp.getSignatureBarcode());
				} else if (stop.getRouteStop() != null) {
					// Without a delivery point on the stop, the route stop's delivery point
					// supplies both values when it has one.
					rs = new RouteStop(stop.getRouteStop().getID());
					pdRouteStop.loadInfo(trans, rs);

					if (rs.getDeliveryPoint() != null) {
						stopDTO.setPovBarcode(rs.getDeliveryPoint()
								.getSignatureBarcode());
						stopDTO.setDeliveryPointDesc(rs.getDeliveryPoint()
								.getDescription());
					}
				}

				// Status ID looked up for the codes "IN" and "3" and passed to the invoice query
				// as statusInvoiceCancelled; the lookup is repeated for every stop.
				long statusInvoiceCancelled = AppServer.getInstance().getStatusID("IN", "3",
						session.getLocale());
				// The returned list already holds InvoiceDTOs; exportAllInvoicesPerStop iterates
				// it as such.
				invoicesPerStop = pdInvoiceHeader.getInvoiceDTOsForPDAStop(
						trans, stop, statusInvoiceCancelled);
				// Adds this stop's invoice count to the route total; a null result counts as 0.
				noOfInv = noOfInv
						+ (invoicesPerStop != null ? invoicesPerStop.size()
								: 0);

				// The status is chosen in fixed order: a reason code gives 2, then a departure
				// time gives 1, then no invoices gives 3, and only an open stop with invoices
				// gives 0. For example, a stop with both a reason code and a departure time is
				// sent as 2.
				if (stop.getReasonCode() != null) {
					// write stop with reason code
					stopDTO.setStatus(2);
				} else if (stop.getDepartureTime() != null) {
					// write completed stop
					stopDTO.setStatus(1);
				} else if (invoicesPerStop == null
						|| invoicesPerStop.size() == 0) {
					// write a stop that has no invoices
					stopDTO.setStatus(3);
				} else {
					// write open stop
					stopDTO.setStatus(0);
				}

				// The driving days string is built per customer and the route's plant, so the same
				// customer on two stops is queried twice.
				String daysList = pdRoute.getAllDrivingsDaysForCustAndPlant(
						trans, stop.getCustomer().getID(), rc.getPlant()
								.getID());
				stopDTO.setRouteDays(daysList);

				// -1 means no delivery point; the signature is then looked up by the customer ID
				// alone.
				long delPointID = -1;

				if (stop.getDeliveryPoint() != null) {
					delPointID = stop.getDeliveryPoint().getID();
				}
				// Only the most recent signature is used; it supplies the GPS values for the stop.
				DeliverySignature delSignature = pdStop
						.getMostRecentDelivSignature(trans, delPointID, stop
								.getCustomer().getID(), true);
				// Without a signature, both GPS fields are sent as empty strings.
				stopDTO.setGPSWidth(delSignature != null ? delSignature
						.getGpsWidth() : "");
				stopDTO.setGPSLength(delSignature != null ? delSignature
						.getGpsLength() : "");

				stopDTO.setDeliveryInstructions(stop
						.getRouteListInstructions());
				// The customer's route info is dereferenced without a check and must exist for
				// each stop.
				stopDTO.setDrivingInstructions(stop.getCustomer()
						.getCustomerRouteInfo().getRouteDescription());

				// Navigation street and house number come from the stop, the country code from the
				// customer.
				stopDTO.setCustomerNavigationAddress(stop.getStreetNav());
				stopDTO.setNavigationHouseNr(stop.getHouseNav());
				stopDTO.setNavigationCountryCode(stop.getCustomer()
						.getCountry().getCode());

				// Created at the first stop; an empty stop list therefore leaves the result null.
				if (stopDTOList == null) {
					stopDTOList = new ArrayList<StopDTO>();
				}

				// The pay amount stays 0 unless both the RAS module and settlement are active, in
				// which case it is the sum of the exported invoices' pre-billed amounts.
				double payAmount = 0;
				// Invoices are exported only with the RAS module and active settlement; otherwise
				// the stop carries no invoice list.
				if (hasRASModule && settlementActive) {
					writeMessage("Start loading invoices", 6);
					// invoices
					List<InvoiceDTO> invoiceDTOList = exportAllInvoicesPerStop(
							trans, invoicesPerStop);
					// Invoices dropped inside the export, for example those with more than five
					// special charges, are not added to the pay amount.
					if (invoiceDTOList != null && invoiceDTOList.size() > 0) {
						stopDTO.setInvoiceList(invoiceDTOList);
						Iterator itInvoices = invoiceDTOList.iterator();
						InvoiceDTO invoice = null;
						while (itInvoices.hasNext()) {
							invoice = (InvoiceDTO) itInvoices.next();
							// For example, two exported invoices pre-billed at 40 and 60 give a
							// pay amount of 100.
							payAmount += invoice.getPrebilledAmount();
						}
					}
					writeMessage("End loading invoices", 6);
				}

				// Loading business hours
				stopDTO.setBusinessHoursDTO(exportAllBusinessHoursData(trans,
						stop));

				// packing note container
				if (hasKNTModuleActive && hasRAContainerModule
						&& containerRecordingActive) {
					writeMessage("End loading packing note containers", 6);
					// Packing note containers are added only under the same three container flags
					// that control the container catalogue in downloadAllData.
					stopDTO.setTransportItemsList(pdPackingNoteContainer
							.getPackingNoteContainersForStop(trans, stop
									.getID()));
					writeMessage("End loading packing note containers", 6);
				}

				// Delivery notes are always exported, as an empty list when the stop has none or
				// the query fails.
				stopDTO.setDeliveryNoteList(exportAllDeliveryNotesPerStop(trans,
						stop));

				// The financial and handling data of the stop travels in its own StopDataDTO,
				// attached to the stop at the end.
				StopDataDTO stopDataDTO = new StopDataDTO();
				stopDataDTO.setPaymentMethod(stop.getCustomer()
						.getPaymentMethod());

				writeMessage("Start loading financial info for stop", 6);

				// export related financial aging info
				stopDataDTO.setPayThisAmount(payAmount);
				// total cash collected is not loaded
				stopDataDTO.setTotalCashCollected(0);
				// is the customer satisfactory survey
				stopDataDTO.setSatisfactionSurvey(pdCustomerSurveyType
						.hasCustSurveyTypeforCustomer(trans, stop.getCustomer()
								.getID(), new Date(System.currentTimeMillis()),
								true));
				// if it is signature required
				stopDataDTO.setSignatureRequired(stop.getCustomer()
						.isSignatureRequired());
				// if onsite soilscan is allowed
				stopDataDTO.setOnSiteSoilScanAllowed(stop.getCustomer()
						.isRouteAssistantOnSiteSoilScan());
				// Criteria on the fields "open", "customer" and "not_child_consolid" select the
				// rows for the customer's open aging amounts.
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("open", 1, "null", 9);
				sc.addCondition("customer", 1,
						stop.getCustomer().getID(), 9);
				sc.addCondition("not_child_consolid",
						1, "null", 9);
				// get last status of aging for a customer OPEN amount
				ArrayList data = null;
				// The aging result is used without a null check, so the billing service must
				// always return an object.
				ARAgingControlDTO arAgingControlDTO = billingService
						.getFinancialAggingInformation(trans, sc);
				// The five aging buckets and the unapplied amount are copied as returned.
				stopDataDTO.setAgingCurent(arAgingControlDTO.getAmountCurrent());
				stopDataDTO.setAging30(arAgingControlDTO.getAmount30());
				stopDataDTO.setAging60(arAgingControlDTO.getAmount60());
				stopDataDTO.setAging90(arAgingControlDTO.getAmount90());
				stopDataDTO.setAging120(arAgingControlDTO.getAmount120());
				// Open credit is the unapplied amount of the aging result.
				stopDataDTO.setOpenCredit(arAgingControlDTO
						.getAmountUnapplied());
				// get the last CR for a customer. LatestReceivedCreditPayment
				Date lastPaymentDate = null;
				// Defaults used when the customer has no matching AR transaction: no date, amount
				// 0 and no number.
				double lastPaymentAmount = 0;
				String lastPaymentNumber = null;

				// Selects the customer's AR transactions with ARTransactionType 5 and DebitCredit
				// "C" to find the latest payment.
				sc = new SelectionCriteria();
				sc.addCondition("customer", 1, stop
						.getCustomer().getID(), 9);
				sc.addCondition("ARTransactionType",
						1, 5, 9);
				sc.addCondition("DebitCredit", 1, "C", 9);
				// A query failure is only logged; data stays null and the default last-payment
				// values are sent.
				try {
					data = pdARTransaction.getCollection(trans, sc);
				} catch (Exception ex) {
					writeError(ex.getMessage());
				}
				// The transactions are scanned to keep the one with the latest date.
				if (data != null && data.size() != 0) {

					Iterator itAg = data.iterator();
					while (itAg.hasNext()) {
						ARTransaction at = (ARTransaction) itAg.next();
						// A transaction replaces the current best only when its date is strictly
						// later, so of two payments on the same day the first seen is kept.
						if (ABSUtil.compareSQLDates(lastPaymentDate, at
								.getArtransactionDate()) < 0) {
							lastPaymentDate = at.getArtransactionDate();
							// The number is replaced only when the newer payment has a remit
							// identification, so a newer payment without one keeps the older
							// payment's number.
							if (at.getRemitIdentification() != null)
								lastPaymentNumber = at
										.getRemitIdentification();
							// The amount always follows the newest date, even when the number
							// above was kept from an older payment.
							lastPaymentAmount = at.getAmount();
						}
					}
				}
				// A null date is passed on when no payment was found.
				stopDataDTO
						.setLastPaymentDate(ABSUtil
								.fromDateToLong(lastPaymentDate));
				stopDataDTO.setLastPaymentNumber(lastPaymentNumber);
				stopDataDTO.setLastPaymentAmount(lastPaymentAmount);
				writeMessage("End loading financial info for stop", 6);

				// Locker management falls back to false when the stop has no customer.
				stopDataDTO
						.setLockerManagement(stop.getCustomer() != null ? stop
								.getCustomer().isLockerManagement() : false);

				stopDataDTO.setEmergency(true); // always exported as 'true'

				// The ranking is sent only when the customer has one; otherwise null.
				stopDataDTO.setCustomerRanking(stop.getCustomer() != null
						&& stop.getCustomer().getCustomerRanking() != null ? stop
						.getCustomer().getCustomerRanking().getRanking()
						: null);
				// Stop type 3 is used for stops without a route stop.
				stopDataDTO
						.setStopType(stop.getRouteStop() != null ? stop
								.getRouteStop().getStopType()
								: 3);
				// The delivery note flag is the inverse of the customer's suppress-print setting.
				stopDataDTO
						.setdeliveryNote(stop.getCustomer() != null ? !stop
								.getCustomer().isSuppressPrintDelNote() : null);

				stopDTO.setStopData(stopDataDTO);
				// The stop is added only after all of its parts were built, so a failure above
				// never leaves half a stop in the list.
				stopDTOList.add(stopDTO);
				writeMessage("End loading stop " + stop.getStopNumber(), 6);
			}
		} catch (Exception ex) {
			// After this the route goes out without any stop list; the error is logged with its
			// stack trace.
			writeError("Error exportAllStopsPerRoute from ABSSolute ! ", ex);
			stopDTOList = null; // the driving must not be exported with
								// missing stops
		}
		return stopDTOList;
	}

	/**
	 * Method used to load and export an invoice DTO
	 * (relates for CustomerInvoiceHeader, CustomerInvoiceLine)
	 * 
	 * @param trans
	 * @param invoicesPerStop
	 * @return
	 */
	private List<InvoiceDTO> exportAllInvoicesPerStop(Transaction trans,
			List invoicesPerStop) {

		// Null or empty input returns null straight away; callers treat null as no invoices.
		if (invoicesPerStop == null || invoicesPerStop.size() == 0) {
			return null;
		}

		List<InvoiceDTO> invoiceDTOList = null;
		try {

			InvoiceDTO invoiceDTO = null;
			Customer customer = null;
			ArrayList allSpecialCharges = null;
			ListIterator<InvoiceDTO> invoiceItr;

			// The list from pdInvoiceHeader already holds InvoiceDTOs, which are completed and
			// returned instead of being copied.
			invoiceItr = invoicesPerStop.listIterator();
			List<InvoiceLineDTO> invoiceLineDTOList = null;

			while (invoiceItr.hasNext()) {
				invoiceDTO = invoiceItr.next();

				// get special charges

				try {
					// Special-charge codes of the invoice are loaded first, because they decide
					// whether the invoice can be exported at all.
					allSpecialCharges = pdInvoiceHeader.getSpecChargeCodes(
							trans, invoiceDTO.getOriginal_id());
				} catch (Exception ex) {
					writeError("Error retrieving special charges for invoice# "
							+ invoiceDTO.getInvoiceNumber() + " "
							+ ex.getMessage(), ex);
					// A failure skips only this invoice; the loop goes on with the next one.
					continue;
				}

				// Invoice lines carry slots for five special-charge codes only, so an invoice with
				// six or more is left out and a message is logged.
				if (allSpecialCharges.size() <= 5) {
					// load the customer to get the minimum invoice amount
					customer = new Customer();
					customer.setID(invoiceDTO.getCustomerID());
					try {
						// Loads only the customer fields the device needs, including the minimum
						// invoice amount.
						customer = pdCustomer.getCustomerMinimalInfoForPDA(
								trans, invoiceDTO.getCustomerID());
					} catch (Exception ex) {
						writeError(
								"Error retrieving customer information for customer id "
										+ invoiceDTO.getCustomerID() + " "
										+ ex.getMessage(), ex);
					}
					// The minimum amount rides on each invoice so that the device can compare
					// totals against it.
					invoiceDTO
							.setMinInvoiceAmount(customer.getMinimumInvoiceAmount());

					writeMessage("Start loading invoice lines for invoice# "
							+ invoiceDTO.getInvoiceNumber(), 6);
					// invoice lines all consolidation types
					invoiceLineDTOList = exportAllInvoiceLinesPerInvoice(trans,
							invoiceDTO, allSpecialCharges);

					// An invoice without lines is still exported, just without a line list.
					if (invoiceLineDTOList != null
							&& invoiceLineDTOList.size() > 0) {
						invoiceDTO.setInvoiceLineList(invoiceLineDTOList);
					}
					writeMessage("End loading invoice lines for invoice# "
							+ invoiceDTO.getInvoiceNumber(), 6);
					// Created at the first kept invoice; it stays null when every invoice was
					// skipped.
					if (invoiceDTOList == null) {
						invoiceDTOList = new ArrayList<InvoiceDTO>();
					}
					invoiceDTOList.add(invoiceDTO);
					writeMessage("Invoice "+invoiceDTO.getInvoiceNumber()+" is exported", 2);
				} else {
					// The skipped invoice is neither added nor counted in the stop's pay amount.
					writeMessage("Invoice not exported!  There are more than 5 special charges.");
				}
			}
		} catch (Exception ex) {
			// An unexpected error ends the loop; the invoices converted so far are still returned.
			writeError("Error while exporting invoices list!  " + ex.getMessage(), ex);
		}
		// Null when nothing was exported; exportAllStopsPerRoute checks for that.
		return invoiceDTOList;
	}

	/**
	 * Method used to load and export the safety checks that are due for the
	 * truck of a route
	 * 
	 * @param trans
	 * @param rc
	 * @return
	 */
	private List<SafetyDTO> exportSafetyChecksPerRoute(Transaction trans,
			RouteControl rc) {

		// Stays null when no check is due; the caller sends the route without a safety list then.
		List<SafetyDTO> safetyDTOList = null;
		SafetyDTO safetyDTO = null;
		try {
			// Checks are selected by the route's truck code and plant.
			SelectionCriteria sc = new SelectionCriteria();
			// The criterion "code" is filled with the truck code, not with a safety check code.
			sc.addCondition("code", 1, rc.getTruck().getCode(), 9);
			sc.addCondition("plant", 1, rc.getPlant().getID(), 9);
			ArrayList checks = pdSafetyCheckPerTruck.getCollection(trans, sc);
			// A null result returns null at once, which the caller handles like no due checks.
			if (checks == null) {
				return null;
			}
			Iterator it = checks.iterator();
			while (it.hasNext()) {
				SafetyCheckPerTruck sct = (SafetyCheckPerTruck) it.next();
				boolean addCheck = false;
				// A last check date equal to the ABS maximum date marks a check that was never
				// done, and such a check is always sent.
				if (ABSUtil.compareSQLDates(sct.getLastCheckDate(),
						ABSUtil.getABSMaxDate()) == 0) {
					// never checked
					addCheck = true;
				} else {
					// next due date by frequency: daily, weekly, monthly
					Date date = sct.getLastCheckDate();
					// The next due date is the last check date plus 1, 7 or 30 days for frequency
					// 0, 1 or 2; any other frequency keeps the last check date itself.
					switch (sct.getSafetyCheck().getFrequency()) {
						case 0:
							date = ABSUtil.getDatePlusDays(date, 1);
							break;
						case 1:
							date = ABSUtil.getDatePlusDays(date, 7);
							break;
						case 2:
							date = ABSUtil.getDatePlusDays(date, 30);
							break;
						default:
							break;
					}
					// A check is due when the driving date is on or after the next due date. For
					// example, a weekly check last done on day 3 is due from day 10, so a route on
					// day 10 includes it and one on day 9 does not.
					if (ABSUtil.compareSQLDates(rc.getDrivingDate(), date) >= 0) {
						addCheck = true;
					}
				}
				if (addCheck) {
					// Only the code and description of the safety check are sent.
					safetyDTO = new SafetyDTO();
					safetyDTO.setSafetycode(sct.getSafetyCheck().getCode());
					safetyDTO.setDescription(sct.getSafetyCheck()
							.getDescription());
					// Both result flags start as false for the driver to fill in;
					// processRouteSafetyTransactions reads the answer.
					safetyDTO.setOk(false);
					safetyDTO.setMaintenance(false);
					if (safetyDTOList == null) {
						safetyDTOList = new ArrayList<SafetyDTO>();
					}
					safetyDTOList.add(safetyDTO);
				}
			}
		} catch (Exception ex) {
			// An error returns whatever checks were collected before it.
			writeError("Error while exporting safetychecks!  " + ex.getMessage(), ex);
		}
		return safetyDTOList;
	}

    /**
     * Converts each line of one invoice into an InvoiceLineDTO: descriptions, wearer and locker
     * data, quantities, amounts, the line's part of the invoice's special-charge codes, minimum
     * quantities and straight-even-exchange pick-up quantities. A failing line query yields null;
     * lookups that fail for a single line are logged and leave default values.
     */
    private ArrayList<InvoiceLineDTO> exportAllInvoiceLinesPerInvoice(final Transaction trans,
            final InvoiceDTO invoiceDTO, final ArrayList invoiceSpecialCharges) {

        // Stays null when the invoice has no lines; the caller then sends the invoice without a
        // line list.
        ArrayList<InvoiceLineDTO> invoiceLineDTOList = null;
        SelectionCriteria sc1 = new SelectionCriteria();
        // invoiceHeader equal to the invoice id
        sc1.addCondition("invoiceHeader", 1, Long.valueOf(invoiceDTO.getOriginal_id()), 9);

        ArrayList<InvoiceLine> invoiceLines = null;
        try {
            writeMessage("Start getCollection invoice lines for invoice# " + invoiceDTO.getInvoiceNumber(), 6);
            // The six boolean flags are passed as fixed values to the line query; a
            // ServerArchipelException is only logged and leaves the lines null.
            invoiceLines = pdInvoiceLine.getCollection(trans, sc1, false, false, false, false, false, true);
            writeMessage("End getCollection invoice lines for invoice# " + invoiceDTO.getInvoiceNumber(), 6);
        } catch (ServerArchipelException ex) {
            writeError(ex.getMessage(), ex);
        }

        // Line type descriptions use the plant's language, while reason codes and catalogues use
        // the session language.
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
                // Each typed reference is set only when the runtime type matches; later steps use
                // these nulls to tell product lines from other lines.
                if (invoiceLine instanceof InvoiceLineProduct) {
                    invoiceLineProduct = (InvoiceLineProduct) invoiceLine;
                }
                if (invoiceLine instanceof InvoiceLineVarious) {
                    invoiceLineVarious = (InvoiceLineVarious) invoiceLine;
                }
                ArrayList lineSpecialCharges = null;
                try {
                    // A failure leaves lineSpecialCharges null, which marks none of the invoice's
                    // charge codes for this line.
                    lineSpecialCharges = pdInvoiceLine.getSpecChargeCodes(trans, invoiceLine.getID());
                } catch (ServerArchipelException ex) {
                    writeError(ex.getMessage(), ex);
                }
                invoiceLineDTO.setOriginal_id(invoiceLine.getID());
                invoiceLineDTO.setLineType(invoiceLine.getInvoiceLineType().getType());
                // The description in the plant language is used when present, with the line type's
                // factory description as fallback.
                invoiceLineDTO.setLineTypeDesc((invoiceLine.getInvoiceLineType().getDescription(plantLanguage) != null
                        && invoiceLine.getInvoiceLineType().getDescription(plantLanguage).getDescription() != null)
                                ? invoiceLine.getInvoiceLineType().getDescription(plantLanguage).getDescription()
                                : invoiceLine.getInvoiceLineType().getFactoryDescription());
                invoiceLineDTO.setCode(invoiceLine.getCode());
                invoiceLineDTO.setLineNumber(invoiceLine.getLineNumber());

                // For line type 1 with subtype 1 or 2 and a known product and wearer, the
                // description becomes the product's short description plus the wearer's full name,
                // e.g. "Jacket" and "A. Smith" give "Jacket A. Smith".
                if (invoiceLineProduct != null && invoiceLineProduct.getProduct() != null
                        && invoiceLineProduct.getWearerEmployment() != null
                        && invoiceLineProduct.getWearerEmployment().getWearer() != null
                        && invoiceLine.getInvoiceLineType().getID() == 1
                        && (invoiceLineProduct.getInvoiceLineSubType() == 1
                                || invoiceLineProduct.getInvoiceLineSubType() == 2)) {

                    // A null short description yields an empty description instead of the wearer
                    // name alone.
                    String str = null;
                    str = invoiceLineProduct.getProduct().getShortDescription();

                    invoiceLineDTO.setDescription(str == null ? ""
                            : str + " " + invoiceLineProduct.getWearerEmployment().getWearer().getFullName());
                } else {
                    invoiceLineDTO.setDescription(invoiceLine.getDescription());
                }

                // Non-product lines get empty size, finishing, wearer and locker fields in the
                // branch below.
                if (invoiceLineProduct != null) {
                    // Missing size or finishing method gives an empty code.
                    invoiceLineDTO.setSizeCode(invoiceLineProduct.getSizeDefinition() == null ? ""
                            : invoiceLineProduct.getSizeDefinition().getCode());
                    invoiceLineDTO.setFinMethodCode(invoiceLineProduct.getFinishingMethod() == null ? ""
                            : invoiceLineProduct.getFinishingMethod().getCode());
                    // With a wearer employment, the wearer number, name and locker text are sent;
                    // otherwise name and locker are empty.
                    if (invoiceLineProduct.getWearerEmployment() != null) {
                        invoiceLineDTO.setWearerNumber(invoiceLineProduct.getWearerEmployment().getWearer().getWearerNumber());
                        invoiceLineProduct.getWearerEmployment().getWearer().getWearerNumber();
                        invoiceLineDTO.setWearerName(invoiceLineProduct.getWearerEmployment().getWearer().getFullName());
                        // The locker text is "bank-locker", e.g. bank "B" and locker "12" give
                        // "B-12". A bank without a locker gives "B", and an empty bank gives ""
                        // even when a locker is set.
                        String bankLocker = "";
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

                // Billing method is copied for product lines and kept in billingmethod for the
                // minimum-quantity step; other lines send 0.
                invoiceLineDTO.setTaxType(invoiceLine.getTaxType());
                long billingmethod = 0;
                if (invoiceLineProduct != null) {
                    invoiceLineDTO.setBillingMethod(invoiceLineProduct.getBillingMethod());
                    billingmethod = invoiceLineProduct.getBillingMethod();
                } else {
                    invoiceLineDTO.setBillingMethod(0);
                }
                // The delivery scheme code of a product line is sent as frequency code; otherwise
                // "".
                if (invoiceLineProduct != null && invoiceLineProduct.getDeliverySchemeCode() != null) {
                    invoiceLineDTO.setFrequencyCode(invoiceLineProduct.getDeliverySchemeCode());
                } else {
                    invoiceLineDTO.setFrequencyCode("");
                }

                // Quantities exist only on product lines; other lines send 0 for both.
                if (invoiceLineProduct != null) {
                    // For line types other than 3 and 4 the stored value -999 becomes 0, and types
                    // 7 and 8 always send a delivered quantity of 0. Types 3 and 4 send the raw
                    // values, -999 included.
                    if (invoiceLine.getInvoiceLineType().getID() != 4
                            && invoiceLine.getInvoiceLineType().getID() != 3) {
                        // -999 marks a quantity that is not set
                        if (invoiceLineProduct.getDeliveredQty() == -999) {
                            invoiceLineDTO.setDelQty(0);
                        } else {
                            // A delivered quantity that is set is still sent as 0 for line types 7
                            // and 8.
                            if (invoiceLine.getInvoiceLineType().getID() == 7
                                    || invoiceLine.getInvoiceLineType().getID() == 8)
                                invoiceLineDTO.setDelQty(0);
                            else
                                invoiceLineDTO.setDelQty((int) invoiceLineProduct.getDeliveredQty());
                        }
                        // The inventory quantity gets the same -999 check, without the type 7 and
                        // 8 rule.
                        if (invoiceLineProduct.getInventoryQty() == -999) {
                            invoiceLineDTO.setInvQty(0);
                        } else {
                            invoiceLineDTO.setInvQty((int) invoiceLineProduct.getInventoryQty());
                        }
                    } else {
                        // Line types 3 and 4 send both quantities truncated to int without any
                        // check.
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
                // The adjusted delivered quantity exists only on product lines.
                if (invoiceLineProduct != null) {
                    invoiceLineDTO.setAdjDelQty((int) invoiceLineProduct.getAdjustmentDeliveredQty());
                } else {
                    invoiceLineDTO.setAdjDelQty(0);
                }

                // Net price is the price after the line discount; for example 10.00 with 15
                // percent gives 10 × 85 / 100 = 8.50.
                double netPrice = invoiceLine.getPrice() * (100.0 - invoiceLine.getDiscountPercentage()) / 100.0;

                // The pre-billed amount is the line amount as stored.
                invoiceLineDTO.setPrebilledAmt(invoiceLine.getAmount());
                // With an adjustment reason the stored adjustment amount is the new total (amount
                // plus delta, as written by processAllInvoicesAdjAndSettleTransactions), so the
                // device gets back only the delta. For example, amount 50 and stored adjustment 45
                // send -5; without a reason the stored value is sent as is.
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
                // -1 is sent when the line has no adjustment reason.
                invoiceLineDTO
                        .setAdjReason_id(invoiceLine.getAdjustmentReason() == null ? -1 : invoiceLine.getAdjustmentReason().getID());

                // The extend and subject-to-minimum flags go out unchanged; the invoice import
                // sums only extended lines.
                invoiceLineDTO.setExtend(invoiceLine.isExtend());
                invoiceLineDTO.setSubjectToMin(invoiceLine.isSubjectToMinimum());
                // Only line type 16 looks up the customer's special charge for minimum and maximum
                // amounts.
                if (invoiceLine.getInvoiceLineType().getID() == 16) {
                    CustomerSpecialCharge csc = null;

                    try {
                        // The lookup failing is logged; csc stays null and the fixed-amount flag
                        // is left at the DTO default.
                        csc = pdCustomerSpecialCharge.getCustomerSpecialChargeMinMaxSpecificOrDefault(trans,
                                invoiceDTO.getCustomerID(), invoiceLine.getCode());
                    } catch (Exception ex) {
                        writeError(ex.getMessage(), ex);
                    }

                    // For a non-fixed charge, a missing minimum or maximum is sent as -999, and a
                    // fixed charge only sets the flag.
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
                // Slot i+1 gets the invoice's i-th code when this line carries it, otherwise "".
                // For example, invoice codes A and B with only B on the line give code1 "" and
                // code2 "B". Invoices with more than five codes never reach this loop.
                for (int i = 0; i < invoiceSpecialCharges.size(); i++) {
                    int size = invoiceSpecialCharges.size();
                    // Each pass sets a new, empty array sized to the invoice's code count.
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
                // Minimum quantity, frequency and percentage stay 0 unless the line is type 1,
                // uses billing method 2 and is a product line.
                double minQty = 0.0d;
                int minFreq = 0;
                double minPerc = 0.0d;
                // billing method 2: billed per delivered quantity
                if (invoiceLine.getInvoiceLineType().getID() == 1 && billingmethod == 2
                        && invoiceLineProduct != null) {
                    // With no minimum percentage the fixed minimum quantity is used; otherwise the
                    // minimum is that percentage of the inventory quantity, rounded to 0 decimals,
                    // e.g. 20 percent of 30 gives 6.
                    if (invoiceLineProduct.getMinPercentage() == 0) {
                        minQty = invoiceLineProduct.getMinQuantity();
                    } else {
                        minQty = ABSUtil.round(
                                (invoiceLineProduct.getMinPercentage() * invoiceLineProduct.getInventoryQty() / 100), 0);
                    }
                    // The percentage is sent as well, so the device can recompute the minimum.
                    minPerc = invoiceLineProduct.getMinPercentage();
                    // A failure reading the product list's minimum frequency is logged and leaves
                    // 0.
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

                // ser stays 0 unless the line meets every condition below; a non-zero ser is the
                // soil count method used for the pick-up quantity.
                int ser = 0;
                long qtyToPick = 0;
                // Only line types 1 and 2 with product, size, finishing method and product list
                // per customer all set are considered.
                if ((invoiceLine.getInvoiceLineType().getID() == 1
                        || invoiceLine.getInvoiceLineType().getID() == 2) && invoiceLineProduct != null
                        && invoiceLineProduct.getProduct() != null && invoiceLineProduct.getSizeDefinition() != null
                        && invoiceLineProduct.getFinishingMethod() != null
                        && invoiceLineProduct.getProductListPerCustomer() != null) {
                    // soil count method 3 is excluded from straight even exchange
                    if (invoiceLineProduct.getProductListPerCustomer().getSoilCountMethod() != 3) {
                        // ser takes the soil count method only when the product list has straight
                        // even exchange enabled.
                        if (invoiceLineProduct.getProductListPerCustomer().isStraightEvenExchange()) {
                            ser = invoiceLineProduct.getProductListPerCustomer().getSoilCountMethod();
                        }
                    }

                    // The quantity to pick is queried only for a non-zero ser; a failure is logged
                    // and leaves 0.
                    if (ser != 0) {
                        try {
                            writeMessage("Start pdStraightEvenReturn.getQtyToPick", 6);
                            // The query is keyed by customer, the invoice's stop, product, size,
                            // finishing method and the invoice date converted back to a date.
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
                // ser and qtyToPick are always sent, even when both are 0.
                invoiceLineDTO.setSer(ser);
                invoiceLineDTO.setQtyToPick(qtyToPick);
                // Pick-up quantity is 0 for ser 0 or 1 and equals qtyToPick otherwise, e.g. ser 2
                // with 4 to pick sends 4.
                if (ser == 1 || ser == 0) {
                    invoiceLineDTO.setPickUpQty(0);
                } else {
                    invoiceLineDTO.setPickUpQty(qtyToPick);
                }

                // Created at the first line, so the result is null only when the invoice had no
                // lines.
                if (invoiceLineDTOList == null) {
                    invoiceLineDTOList = new ArrayList<InvoiceLineDTO>();
                }
                invoiceLineDTOList.add(invoiceLineDTO);
            } // end while on Invoice Lines
        }
        // Lines keep the order of the line query.
        return invoiceLineDTOList;
    }

    /**
     * Returns the object's description in the given language, or "" when no description object
     * exists. A description object whose text is null still returns null.
     */
    protected String getDescriptionToExport(PersistentObjectDesc poDesc, Language plantLanguage) {
        DescriptionObject dObj = poDesc.getDescription(plantLanguage);

        // The empty string replaces a missing translation so that DTO fields do not get null from
        // this path.
        if (dObj == null) {
            return "";
        }
        // The language is passed in; callers here pass the session's current language.
        return dObj.getDescription();
    }

    /**
     * Imports the device's transactions. Each TransactionDTO is sorted by its type number into a
     * group, and the groups are processed in a fixed order inside one transaction that is
     * committed at the end. Any processor failure surfaces as WebServicesException "999"; the
     * generic catch rolls back, and the log is closed in every case.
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

        // The incoming list is used as given; the processors read it, and the invoice step removes
        // entries from the per-invoice lists built below.
        List<TransactionDTO> transList = transactionList;

        try {
            // Requires trans.
            trans = TransactionManager.getInstance().getTransaction(session);
            // Validates the request.
            this.validateRequest(trans, plantCode, mobileDeviceCode, mobileUser, operationName);

            // The session takes the device's packing assistant workstation before anything is
            // processed, so all work in this upload runs under that workstation.
            session.setWorkstation(mobileDevice.getPackingAssistantWorkstation());

            writeMessage("");
            writeMessage("START uploadRouteData for user " + mobileUser + " from plant "
                    + plantCode + " mobile device " + mobileDeviceCode);
            writeMessage("RA version:" + appVersion);
            // At debug level 6 or higher every received transaction is written to the debug log
            // first.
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

            // Groups by type: 100-101 route, 102-103 route safety, 200-299 stop, 300-399 garment
            // except 308, 309 and 310, 400-499 delivery, 500-699 ignored, 700-702 and 310 per
            // invoice, 800 flag, 801 replace and 803 soil. Any other type is dropped without a
            // message; 310, for example, goes to the invoice map and not to the garment list.
            if (transList != null && transList.size() > 0) {
                TransactionDTO transDTO = null;
                ListIterator<TransactionDTO> transItr = transList.listIterator();
                // Each list or map is created only when its first transaction arrives; the
                // processors accept null and just log that nothing came.
                int transType = -1;
                while (transItr.hasNext()) {
                    transDTO = transItr.next();
                    transType = transDTO.getType();

                    // Every range is inclusive at both ends.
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
                        // Transactions are grouped per invoice ID, so each list handed to the
                        // invoice step holds one invoice's settle, adjustment and order
                        // transactions.
                        ArrayList allInAdjAndSettleTrans = (ArrayList) allInvoiceAdjAndSettleTransHM
                                .get(transDTO.getInvoiceID());
                        if (allInAdjAndSettleTrans == null) {
                            allInAdjAndSettleTrans = new ArrayList<>();
                        }
                        allInAdjAndSettleTrans.add(transDTO);
                        // The put after adding is needed for the first transaction of an invoice,
                        // when the list was just created; later puts write the same list again.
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

            // Route transactions come last on purpose: an end-of-route transaction sets pocket PC
            // status 2, and canBeRouteImported then refuses every invoice of that route.
            // Processing invoices before routes keeps them importable within the same upload.
            RAMobileDelivery raDelivery = new RAMobileDelivery(session, getPlant(), getRaLog());
            // Delivery transactions go first, through their own processor with this request's
            // session, plant and log.
            raDelivery.processDeliveryTransactions(trans, allDeliveryTrans);
            processAllGarmentTransactions(trans, allGarmentTrans);
            processAllGarmentFlagTransactions(trans, allGramentFlagTrans);
            processAllGarmentReplaceTransactions(trans, allGramentReplaceTrans);
            processAllGarmentSoilTransactions(trans, allGarmentSoilTrans, mobileDeviceCode);
            // Invoice adjustments and settlements run before the stop transactions.
            processAllInvoicesAdjAndSettleTransactions(trans, allInvoiceAdjAndSettleTransHM);
            processStopTransactions(trans, allStopTrans);
            processRouteSafetyTransactions(trans, allRouteSafety);
            // The app version is passed on because the start-of-route transaction stores its major
            // version on the route control.
            processRouteTransactions(trans, allRouteTrans, appVersion);

            writeMessage("End Import Transactions");

            // Single commit after all groups succeeded; the device gets "OK" only when everything
            // was saved.
            trans.commit();
            return "OK";
        } catch (WebServicesException webSrvEx) {
            // Logged with its error code and rethrown; this branch does not call rollback, and the
            // finally block still releases the transaction.
            writeError("Error uploadRouteData from ABSSolute ! " + webSrvEx.getErrorCode() + webSrvEx.getMessage(),
                    webSrvEx);
            throw webSrvEx;
        } catch (Exception ex) {
            // Any other exception is logged, rolled back and rethrown unchanged.
            writeError("Error uploadRouteData from ABSSolute ! " + ex.getMessage(), ex);

            if (trans != null) {
                trans.rollback();
            }
            throw ex;
        } finally {
            // Always hands the transaction back and then writes the end marker and closes the log.
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }

            today = new Timestamp(System.currentTimeMillis());

            writeMessage("END uploadRouteData " + sdftLogUS.format(today));

            if (raLog != null)
                raLog.close();
        }
    }

	/**
	 * Process incoming Route Transaction
	 * @param trans
	 * @param allRouteTrans
	 * @param appVersion
	 * @throws ServerArchipelException
	 * @throws WebServicesException
	 * @throws Exception
	 */
	public void processRouteTransactions(Transaction trans, List<TransactionDTO> allRouteTrans, String appVersion) throws ServerArchipelException, WebServicesException, Exception{
		// A null or empty list only logs that no route transactions came.
		if (allRouteTrans != null && allRouteTrans.size() > 0 ){
			String msgError = "";
			try{
				ListIterator routeTransIt = allRouteTrans.listIterator();
				TransactionDTO transDTO = null;
				writeMessage("START processing Route Transactions ");
				RouteControl rc = null;
				long routeControlID = -1;

				while (routeTransIt.hasNext()){
					transDTO 		 	= (TransactionDTO) routeTransIt.next();
					routeControlID 		= transDTO.getRouteID();
					// The route control is loaded fresh for every transaction, so a start and an
					// end for the same route each work on the current stored state.
					rc 			 		= new RouteControl(routeControlID);
					pdRouteControl.loadInfo(trans, rc);

					// Set again per transaction; it turns false when no matching RouteTransaction
					// exists yet and one must be created.
					boolean updateRt = true;
					switch (transDTO.getType()) {
					case 100:
						writeMessage("For RouteControlID "+ routeControlID + "  process ROUTE_TRANSACTION_START_ROUTE transaction!");

						rc.setStartTime(getTimeValue(transDTO.getLongDate1()));
						rc.setStartMileage(transDTO.getDouble1());
						// The major version is the part before the first dot, e.g. "3.12" gives 3.
						// A null or non-numeric version throws, which ends the whole route step
						// with "999".
						String[] parts = appVersion.split("\\.");
						int majorVersionApp = Integer.parseInt(parts[0]);
                                                rc.setRaandroidversion(majorVersionApp);
						msgError = "Storing routecontrol error";
						// msgError records the step reached so the final error message shows where
						// processing stopped.
						pdRouteControl.store(trans, rc);
						writeMessage("Store route: routecontrol ID =  "+routeControlID + " StartTime = "+
								rc.getStartTime() + " StartMileage = "+ rc.getStartMileage());

						// With the check-in screen the start is also recorded as a
						// RouteTransaction of type 100: an existing one for this route control is
						// updated, otherwise a new one is created.
						if( useRouteCheckInScreen ){
							// At most one type 100 transaction per route control is kept, because
							// a repeated start updates the record it finds.
							RouteTransaction rt = pdRouteTransaction.getRouteTansactionForRouteControl(trans, 100, routeControlID);
							if( rt == null ){
								rt = new RouteTransaction();
								updateRt = false;
							}

							rt.setRouteTransactionType(new RouteTransactionType(100L));

							rt.setRouteControl(new RouteControl(routeControlID));
							rt.setMobileDevice(mobileDevice);
							rt.setCreationSystemUserID(transDTO.getCreationSystemUserID());
							rt.setPdaCreationTimestamp(ABSUtil.fromLongToTimestamp(transDTO.getCreationTimestamp()));
							rt.setImportedTimestamp(new Timestamp(System.currentTimeMillis()));
							rt.setDeviceTransaction_ID(transDTO.getTransactionDtoID());
							// Recorded as already approved by the system user of the transaction,
							// with the import time as approval time.
							rt.setApprovalStatus(1);
							rt.setApprovalTimestamp(new Timestamp(System.currentTimeMillis()));
							rt.setApprovedBySystemUserID(trans.getSysUserID());
							// The device's long date is turned into a timestamp and then into a
							// date.
							rt.setDateValue1(ABSUtil.fromTimestampToDate(ABSUtil.fromLongToTimestamp(transDTO.getLongDate1())));
							rt.setDoubleValue1(transDTO.getDouble1());

							// Failing to save this record is only logged; the route control above
							// stays stored.
							try{
								if( updateRt )
									pdRouteTransaction.store(trans, rt);
								else
									pdRouteTransaction.create(trans, rt);
							}catch (Exception ex){
								writeError("Error occurred while creating RouteTransaction for ROUTE_TRANSACTION_START_ROUTE transactiontype " + msgError, ex);
							}
						}
						break;
					case 101:
						writeMessage("For RouteControlID "+ routeControlID + "  process ROUTE_TRANSACTION_END_ROUTE transaction!");
						rc.setReturnTime(getTimeValue(transDTO.getLongDate1()));
						rc.setEndMileage(transDTO.getDouble1());

						// Each expense and the voucher amount are set only when the device sent
						// them, so null values keep the stored figures.
						if(transDTO.getDouble2() != null)
							rc.setExpenseparking(transDTO.getDouble2());
						if(transDTO.getDouble3() != null)
							rc.setExpensetolls(transDTO.getDouble3());
						if(transDTO.getDouble4() != null)
							rc.setExpensefuel(transDTO.getDouble4());
						if(transDTO.getDouble5() != null)
							rc.setExpenserepair(transDTO.getDouble5());
						if(transDTO.getDouble6() != null)
							rc.setExpensefood(transDTO.getDouble6());
						if(transDTO.getDouble7() != null)
							rc.setExpenselodging(transDTO.getDouble7());
						if(transDTO.getDouble8() != null)
							rc.setVoucherAmount(transDTO.getDouble8());

						// The truck's mileage is set to the route's end mileage for the route's
						// plant.
						msgError = "Truck Mileage was not updated on route import due an error !";
						pdTruck.updateTruckMileage(trans, rc.getTruck().getCode(), rc.getPlant().getID(), rc.getEndMileage());

						//if the return time of the route is before the start time,
						//the return is taken to be on the day after the driving date
						if( rc.getReturnTime() != null && ABSUtil.compareTimes(rc.getStartTime(), rc.getReturnTime()) <= 0){
							// A null return time also leads to the next-day branch. For example,
							// start 06:00 with return 17:00 gives the driving date, while start
							// 22:00 with return 02:00 gives the day after.
							rc.setReturnDate(rc.getDrivingDate());
						}else{
							rc.setReturnDate(ABSUtil.getDatePlusDays(rc.getDrivingDate(), 1 ));
						}

						msgError = "Storing routecontrol error";
						// Status 2 marks the route as imported; from then on canBeRouteImported
						// refuses the route's invoices, which is why this step runs after them.
						rc.setPocketPCStatus(2);
						// With the KNT module the route's e-mail flag is recomputed from its stops
						// before storing, 1 when any stop needs a PDF.
						if(hasKNTModuleActive){
							boolean b = pdStop.hasRCStopsWithEmailStatusNeedsToCreatePDF(trans, rc.getID());
							rc.setEmailStatusCNTUsageRPT(b ? 1 : 0);
						}
						// The route control is stored before straight-even-return processing,
						// which reads the route control passed to it.
						pdRouteControl.store(trans, rc);
						writeMessage("Stored route: routecontrol ID =  "+routeControlID + " ReturnTime = "+
								rc.getReturnTime() + " EndMileage = "+ rc.getEndMileage());

						msgError = "Process straight even exchage error ";
						/*****************************************************************************
						 * Start - Code that process straight / net even exchange and Net Even Return
						 *****************************************************************************
						 */
						writeMessage("Start - Processing StraightEvenReturn/Deliveries and PickUps",  6 );
						// Errors in this block are logged and swallowed, so a failing
						// straight-even-return run does not undo the route end.
						try{
							// All deliveries and pick-ups of the route are collected first; the
							// next two calls update and then process that same list, in this
							// order.
							ArrayList<DeliveryOrPickUp> srList = straightEvenReturnProcessing.getAllDeliveriesAndPickUps(trans, rc, -1L, -1L, true, true, false);
							straightEvenReturnProcessing.updateAllDeliveriesAndPickUps(trans, rc, srList, true);
							straightEvenReturnProcessing.processDeliveriesAndPickUps(trans, rc, srList);
							writeMessage("End - Processing StraightEvenReturn/Deliveries and PickUps",  6 );
						}catch (ServerArchipelException ex){
							writeError("Error on processing StraightEvenReturn/Deliveries and PickUps",  ex);
						}catch (Exception e) {
							writeError("Error on processing StraightEvenReturn/Deliveries and PickUps",  e);
						}
						/***************************************************************************
						 * End - Code that process straight / net even exchange and Net Even Return
						 ***************************************************************************
						 */
						if( useRouteCheckInScreen ){
							// Same update-or-create rule as for the start, now for type 101.
							RouteTransaction rt = pdRouteTransaction.getRouteTansactionForRouteControl(trans, 101, routeControlID);
							if( rt == null ){
								rt = new RouteTransaction();
								updateRt = false;
							}
							rt.setRouteTransactionType(new RouteTransactionType(101L));
							// Here the route is taken from the transaction's route ID; the start
							// case uses routeControlID, which holds the same value.
							rt.setRouteControl(new RouteControl(transDTO.getRouteID().longValue()));
							rt.setMobileDevice(mobileDevice);
							rt.setCreationSystemUserID(transDTO.getCreationSystemUserID());
							rt.setPdaCreationTimestamp(ABSUtil.fromLongToTimestamp(transDTO.getCreationTimestamp()));
							rt.setImportedTimestamp(new Timestamp(System.currentTimeMillis()));
							rt.setDeviceTransaction_ID(transDTO.getTransactionDtoID());
							rt.setApprovalStatus(1);
							rt.setApprovalTimestamp(new Timestamp(System.currentTimeMillis()));
							rt.setApprovedBySystemUserID(trans.getSysUserID());

							rt.setDateValue1(ABSUtil.fromTimestampToDate(ABSUtil.fromLongToTimestamp(transDTO.getLongDate1())));
							rt.setDoubleValue1(transDTO.getDouble1());
							if(transDTO.getDouble2() != null)
								rt.setDoubleValue2(transDTO.getDouble2());
							if(transDTO.getDouble3() != null)
								rt.setDoubleValue3(transDTO.getDouble3());
							if(transDTO.getDouble4() != null)
								rt.setDoubleValue4(transDTO.getDouble4());
							if(transDTO.getDouble5() != null)
								rt.setDoubleValue5(transDTO.getDouble5());
							if(transDTO.getDouble6() != null)
								rt.setDoubleValue6(transDTO.getDouble6());
							if(transDTO.getDouble7() != null)
								rt.setDoubleValue7(transDTO.getDouble7());
							if(transDTO.getDouble8() != null)
								rt.setDoubleValue8(transDTO.getDouble8());

							// As with the start, a save failure of this record is only logged.
							try{
								if( updateRt )
									pdRouteTransaction.store(trans, rt);
								else
									pdRouteTransaction.create(trans, rt);
							}catch (Exception ex){
								writeError("Error occurred while creating RouteTransaction for ROUTE_TRANSACTION_END_ROUTE transactiontype " + msgError, ex);
							}
						}
						break;
					}
				}
			}catch (RuntimeException re){
				// Any failure in the route step becomes WebServicesException "999", with msgError
				// naming the last step reached.
				writeError("Error occurred on upload while processing Route Transactions. "+  msgError, re);
				throw new WebServicesException("999");
			}catch (Exception e){
				writeError("Error occurred on upload while processing Route Transactions. "+  msgError, e);
				throw new WebServicesException("999");
			}
			finally{
				writeMessage("END processing Route Transactions");
			}
		}else
			writeMessage("No Route Transactions found to import!");
	}

	/**
	 * Process incoming Route Safety Transaction
	 * @param trans
	 * @param allRouteSafetyTrans
	 * @throws ServerArchipelException
	 * @throws WebServicesException
	 * @throws Exception
	 */
	public void processRouteSafetyTransactions(Transaction trans, List<TransactionDTO> allRouteSafetyTrans) throws ServerArchipelException, WebServicesException, Exception{
		// A null or empty list only logs at level 1.
		if (allRouteSafetyTrans != null && allRouteSafetyTrans.size() > 0 ){
			String msgError = "";
			try{
				ListIterator routeTransIt = allRouteSafetyTrans.listIterator();
				TransactionDTO transDTO = null;
				writeMessage("START processing Safety per route Transactions ");

				RouteControl rc = null;
				long routeControlID = -1;
				boolean isOK = false;
				boolean isNeedsMaintaintenance = false;
				SelectionCriteria sc = null;
				while (routeTransIt.hasNext()){
					transDTO 		 	= (TransactionDTO) routeTransIt.next();
					routeControlID 		= transDTO.getRouteID();
					rc 			 		= new RouteControl(routeControlID);
					// The route control is loaded to know the plant, the truck and the driving
					// date used below.
					pdRouteControl.loadInfo(trans, rc);

					switch (transDTO.getType()) {
					case 102:
						writeMessage("For RouteControlID "+ routeControlID + "  process ROUTE_TRANSACTION_SAFETY_CHECK transaction!");
						String safetyCode = transDTO.getString1();
						// "Y" means the check passed and "N" that maintenance is needed; any other
						// value updates nothing. A null third string throws and ends the step with
						// "999".
						isOK = (transDTO.getString3().equals("Y"));
						isNeedsMaintaintenance = (transDTO.getString3().equals("N"));

						// Only a clear answer updates the truck's checks and writes history.
						if( isOK || isNeedsMaintaintenance ){

							// Per-truck checks are matched by safety check code, plant and truck
							// code.
							sc = new SelectionCriteria();
							sc.addCondition("safetycheck_code", 
									1, safetyCode, 9);
							sc.addCondition("plant", 
									1, Long.valueOf(rc.getPlant().getID()), 9);
							sc.addCondition("code", 
									1, rc.getTruck().getCode(), 9);

							ArrayList safetyChecks = pdSafetyCheckPerTruck.getCollection(trans, sc);
							if (safetyChecks != null && safetyChecks.size() > 0) {
								Iterator it2 = safetyChecks.iterator();
								while (it2.hasNext()) {
									SafetyCheckPerTruck sct = (SafetyCheckPerTruck) it2.next();
									// The last check date becomes the route's driving date, which
									// exportSafetyChecksPerRoute uses for the next due date.
									sct.setLastCheckDate(rc.getDrivingDate());
									msgError = "Storing safety check per truck error ";
									// The check is stored under the ID of its own truck.
									pdSafetyCheckPerTruck.store(trans, sct.getTruck().getID(), sct);

									//Create Safety Check Per Truck History
                                    SafetyCheckHistory sch = new SafetyCheckHistory();
                                    // A history record is added per updated check, dated with the
                                    // driving date.
                                    sch.setCheckDate(rc.getDrivingDate());
                                    sch.setTruck(sct.getTruck());
                                    sch.setSafetyCheck(sct.getSafetyCheck());
                                    // The maintenance flag is true only for the "N" answer.
                                    sch.setNeedsMaintenance(isNeedsMaintaintenance);
                                    msgError = "Creating safety check history error ";
                                    pdSafetyCheckHistory.create(trans, sch);
								}
							}
						}
						break;

					case 103:
						writeMessage("For RouteControlID "+ routeControlID + "  process ROUTE_TRANSACTION_REMARKS transaction!");
						// The remarks text replaces the route control's safety remarks.
						rc.setSafetyRemarks(transDTO.getString1());
						msgError = "Storing routecontrol error ";
						pdRouteControl.store(trans, rc);

						break;
					}
				}
			}catch (Exception e){
				// Any failure ends the safety step with "999".
				writeError("Error occurred on upload while processing Safety per route Transactions. "+  msgError, e);
				throw new WebServicesException("999");
			}
			finally{
				writeMessage("END processing Safety per route Transactions");
			}
		}else
			writeMessage("No Safety per route Transactions found to import!", 1);
	}
	
	/**
	 * Store RouteTransactions for the mobile device !
	 * @param trans
	 * @param allStopTransDTO
	 * @throws WebServicesException
	 */
	private void storeStopTransactions(Transaction trans, List<TransactionDTO>  allStopTransDTO) 
	throws WebServicesException
	{
		// Turns every stop DTO into a stored RouteTransaction with process status 0;
		// processStopTransactions later selects those unprocessed records and applies them. A null
		// or empty list only logs.
		if (allStopTransDTO != null && allStopTransDTO.size() > 0 ){

			try{

				// Order of the device list is kept, but the later processing reads the records
				// back from the data layer.
				ListIterator stopTransIt = allStopTransDTO.listIterator();
				TransactionDTO transDTO = null;
				writeMessage("START Storing Stop Transactions ");
				RouteTransaction rt = null;

				while (stopTransIt.hasNext()){
					transDTO 		 	= (TransactionDTO) stopTransIt.next();
					// Always a new record; nothing is looked up, so a resent transaction is stored
					// again.
					rt 					= new RouteTransaction();
					rt.setRouteTransactionType( new RouteTransactionType(transDTO.getType().intValue()));
					rt.setRouteControl(new RouteControl(transDTO.getRouteID().longValue()));
					rt.setMobileDevice(mobileDevice);
					rt.setStop(new Stop(transDTO.getStopID().longValue()));
					rt.setCreationSystemUserID(transDTO.getCreationSystemUserID());
					rt.setPdaCreationTimestamp(ABSUtil.fromLongToTimestamp(transDTO.getCreationTimestamp()));
					rt.setImportedTimestamp(new Timestamp(System.currentTimeMillis()));
					rt.setDeviceTransaction_ID(transDTO.getTransactionDtoID());
					// Stop transactions are stored as approved at import time.
					rt.setApprovalStatus(1);
					rt.setApprovalTimestamp(new Timestamp(System.currentTimeMillis()));
					rt.setApprovedBySystemUserID(trans.getSysUserID());
					// Status 0 makes the record visible to the unprocessed-record queries that
					// follow in processStopTransactions.
					rt.setProcessStatus(0);
					// A reason code is linked only when its ID is above 0.
					if ( transDTO.getReasonCodeID() != null && transDTO.getReasonCodeID() > 0L)
						rt.setReasonCode(new ReasonCode(transDTO.getReasonCodeID().longValue()));
					if (transDTO.getLong1() != null)
						rt.setNumberValue1(transDTO.getLong1());
					if (transDTO.getLong2() != null)
						rt.setNumberValue2(transDTO.getLong2());
					if (transDTO.getLong3() != null)
						rt.setNumberValue3(transDTO.getLong3());
					if (transDTO.getLong4() != null)
						rt.setNumberValue4(transDTO.getLong4());
					if (transDTO.getLong5() != null)
						rt.setNumberValue5(transDTO.getLong5());
					if (transDTO.getLong6() != null)
						rt.setNumberValue6(transDTO.getLong6());
					if (transDTO.getLong7() != null)
						rt.setNumberValue7(transDTO.getLong7());
					if (transDTO.getLong8() != null)
						rt.setNumberValue8(transDTO.getLong8());
					if (transDTO.getLong9() != null)
						rt.setNumberValue9(transDTO.getLong9());
					if (transDTO.getLong10() != null)
						rt.setNumberValue10(transDTO.getLong10());

					// LongDate1 to 3 are stored as dates.
					if (transDTO.getLongDate1() != null)
						rt.setDateValue1(ABSUtil.fromTimestampToDate(ABSUtil.fromLongToTimestamp(transDTO.getLongDate1())));
					if (transDTO.getLongDate2() != null)
						rt.setDateValue2(ABSUtil.fromTimestampToDate(ABSUtil.fromLongToTimestamp(transDTO.getLongDate2())));
					if (transDTO.getLongDate3() != null)
						rt.setDateValue3(ABSUtil.fromTimestampToDate(ABSUtil.fromLongToTimestamp(transDTO.getLongDate3())));
					// LongDate4 and 5 are converted as times, not dates.
					if(transDTO.getLongDate4() != null)
						rt.setDateValue4(ABSUtil.fromLongToTime(transDTO.getLongDate4()));
					if(transDTO.getLongDate5() != null)
						rt.setDateValue5(ABSUtil.fromLongToTime(transDTO.getLongDate5()));

					if (transDTO.getDouble1() != null)
						rt.setDoubleValue1(transDTO.getDouble1());
					if (transDTO.getDouble2() != null)
						rt.setDoubleValue2(transDTO.getDouble2());
					if (transDTO.getDouble3() != null)
						rt.setDoubleValue3(transDTO.getDouble3());
					if (transDTO.getDouble4() != null)
						rt.setDoubleValue4(transDTO.getDouble4());
					if (transDTO.getDouble5() != null)
						rt.setDoubleValue5(transDTO.getDouble5());
					if (transDTO.getDouble6() != null)
						rt.setDoubleValue6(transDTO.getDouble6());
					if (transDTO.getDouble7() != null)
						rt.setDoubleValue7(transDTO.getDouble7());
					if (transDTO.getDouble8() != null)
						rt.setDoubleValue8(transDTO.getDouble8());
					if (transDTO.getDouble9() != null)
						rt.setDoubleValue9(transDTO.getDouble9());
					if (transDTO.getDouble10() != null)
						rt.setDoubleValue10(transDTO.getDouble10());

					// String values are copied as they are, nulls included.
					rt.setStringValue1(transDTO.getString1());
					rt.setStringValue2(transDTO.getString2());
					rt.setStringValue3(transDTO.getString3());
					rt.setStringValue4(transDTO.getString4());
					rt.setStringValue5(transDTO.getString5());
					rt.setStringValue6(transDTO.getString6());
					rt.setStringValue7(transDTO.getString7());
					rt.setStringValue8(transDTO.getString8());
					rt.setStringValue9(transDTO.getString9());
					rt.setStringValue10(transDTO.getString10());

					//For transaction types 200 to 202 the time of LongDate1 goes into DateValue4
					if( transDTO.getType().intValue() >= 200 && 
							transDTO.getType().intValue() <= 202 )
						rt.setDateValue4(getTimeValue( transDTO.getLongDate1() ));

					if(transDTO.getImageSignature() != null){
						// The Base64 signature text from the device is decoded to raw bytes before
						// it is stored on the record.
						byte[] myData=new BASE64Decoder().decodeBuffer(transDTO.getImageSignature());
						rt.setSignatureImage( myData );
					}

					// A failed create is only logged, so the remaining stop transactions are still
					// stored.
					try{
						pdRouteTransaction.create(trans, rt);
					}catch (Exception ex){
						writeError("Error occurred while creating RouteTransaction for transactiontype " + transDTO.getType().intValue(), ex);
					}
				}
			}catch (RuntimeException re){
				// Failures outside the per-record create end the stop step with "999".
				writeError("Error while Storing Stop Transactions", re);
				throw new WebServicesException("999");
			}catch (Exception e){
				writeError("Error while Storing Stop Transactions", e);
				throw new WebServicesException("999");
			}
			finally{
				writeMessage("END Storing Stop Transactions ");
			}
		}else
			writeMessage("No Stop Transactions found to import!");
	}

    /**
     * Manage all stop contact person transaction.
     * <li>STOP_TRANSACTION_NEW_CONTACT_PERSON
     */
    private void processNewContactPersonTransactions(Transaction trans,List<TransactionDTO> allStopTransDTO) throws WebServicesException
    {

        // Handles transactions of type 214. Their selection has only a type and a status
        // condition, so unprocessed records of this type from any device or route are picked up.
        // Each one creates a contact person for the stop's customer, then the record stores the
        // new person's ID and gets status 2.
        ArrayList approvedNewContactPersTransactions = null;
        try {
            // Get unprocessed detail records for new contact persons (type 214)
            SelectionCriteria sc = new SelectionCriteria();
            // Type 214 records with processed status 0 are the only ones selected here.
            sc.addCondition("routeTransactionType",1,Long.valueOf(214L),9);
            sc.addCondition("processedStatus",1,Long.valueOf(0L),9);
            // A failing query is logged and leaves nothing to process.
            approvedNewContactPersTransactions = pdRouteTransaction.getCollection(trans,sc);

        } catch (Exception e) {
            writeError("Error retrieving route transaction for new contact persons");
        }

        // When the query failed or found nothing, only the replacement update below runs.
        if (approvedNewContactPersTransactions != null && approvedNewContactPersTransactions.size() > 0 ) {
            // STOP_TRANSACTION_NEW_CONTACT_PERSON
            Iterator  itr = approvedNewContactPersTransactions.iterator();
            RouteTransaction routeTrans = null;
            while (itr.hasNext()) {

                routeTrans = (RouteTransaction)itr.next();
                Stop stop = null;
                Customer customer = null;
                ContactPersonFunction contactPersonFunction = null;
                // retrieve needed data
                try {
                    // Stop, customer and function are loaded first; a failure is logged and the
                    // create below may then fail as well.
                    stop = routeTrans.getStop();
                    pdStop.loadInfo(trans,stop);
                    customer = stop.getCustomer();
                    pdCustomer.loadInfo(trans,customer);
                    // The function ID comes from numberValue3 of the record.
                    contactPersonFunction = new ContactPersonFunction(routeTrans.getNumberValue3());
                    pdContactPersonFunction.loadInfo(trans,contactPersonFunction);
                } catch (Exception e) {
                    writeError("Error retrieving info for new contactperson "+routeTrans.getStringValue1());
                }

                // Create ContactPerson
                try {
                    ContactPerson contactPerson = new ContactPerson();
                    contactPerson.setCustomer(customer);
                    // The next contact person number follows the customer's last one, e.g. last 4
                    // gives 5; a customer without any gets 1.
                    ContactPerson lastContactPerson = pdContactPerson.getLastContactPersonForCustomer(trans,customer.getID());
                    if (lastContactPerson != null) {
                        contactPerson.setContactPersonNumber(lastContactPerson.getContactPersonNumber() + 1);
                    } else {
                        contactPerson.setContactPersonNumber(1);
                    }
                    contactPerson.setContactPersonFunction(contactPersonFunction);
                    contactPerson.setName(routeTrans.getStringValue1());
                    contactPerson.setPhone(routeTrans.getStringValue2());
                    contactPerson.setMobilePhone(routeTrans.getStringValue3());
                    contactPerson.setEMail(routeTrans.getStringValue4());
                    contactPerson.setInvoiceContactPerson(false);
                    contactPerson.setActive(true);
                    pdContactPerson.create(trans,contactPerson);

                    // The new person's ID is written into numberValue1 and status 2 keeps the
                    // record out of later runs.
                    routeTrans.setNumberValue1(contactPerson.getID());
                    // A failure in this block leaves the status at 0, so the record is selected
                    // again in a later upload.
                    routeTrans.setProcessStatus(2);
                    pdRouteTransaction.updateRouteTransaction(trans,routeTrans);

                } catch (Exception e) {
                    // The error names the stop so that the failing record can be found.
                    writeError("Error creating new Contact Person for stopID "+stop.getID(),e);
                }
            }
        }// end STOP_TRANSACTION_NEW_CONTACT_PERSON

        try
        {
            // update transactions for replaced person
            if (allStopTransDTO !=  null)
            {
                // The update runs once per stop DTO with that DTO's route ID, so a route with
                // several stop transactions is updated several times.
                ListIterator      stopTransIt = allStopTransDTO.listIterator();

                TransactionDTO transDTO = null;
                while (stopTransIt.hasNext())
                {
                   transDTO =     (TransactionDTO) stopTransIt.next();

                 // Applies the newly added contact persons to the stored transactions of the
                 // route.
                 pdRouteTransaction.UpdateTransactionsForNewlyAddedPerson(trans, transDTO.getRouteID());

                }
            }
        } catch (Exception e)
        {
         // Failures here are only logged.
         writeError("Error finding replacement person id ", e);
        }

    }


    /**
     * Applies stop transactions. The device's DTOs are stored first, then new contact persons,
     * proof-of-visit scans and signatures are handled by their own methods. After that every
     * unprocessed record of types 200 to 299 is loaded and applied by type, and cart unload and
     * pick-up records are processed last in timestamp order. All loaded records end with status 2.
     */
    private void processStopTransactions(Transaction trans,List<TransactionDTO> allStopTransDTO) throws WebServicesException {

        // Storing must come first: all following steps read the records back from the data layer
        // instead of using the DTOs.
        this.storeStopTransactions(trans,allStopTransDTO);

        // First processes all contact person new transactions
        processNewContactPersonTransactions(trans,allStopTransDTO);

        // Proof-of-visit and signature records do not get a status there; the general pass below
        // loads them too, finds no case for their types and sets them to 2.
        processStopPOVTransactions(trans,allStopTransDTO);

        processStopDeliverySignatureTransaction(trans,allStopTransDTO);

        // retrieve all unprocessed stop route transactions
        ArrayList approvedRouteTransactions = null;
        // Unload and pick-up records are collected in the main pass and handled after it.
        ArrayList<RouteTransaction> unloadAndPickupCartTransactions=new ArrayList();
        try {
            // Get unprocessed detail records with a stop transaction type from 200 up to 299
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("processedStatus",1,Long.valueOf(0L),9);
            sc.addCondition("routeTransactionType",4,Long.valueOf(200L),9);
            sc.addCondition("routeTransactionType",5,Long.valueOf(Long.valueOf(200L).longValue()+99L),9);

            // A failing query is logged and leads to the "no stop transactions" message.
            approvedRouteTransactions = pdRouteTransaction.getCollection(trans,sc);
        } catch (Exception e) {
            writeError("Error retrieving stop transaction",e);
        }

        if (approvedRouteTransactions != null && approvedRouteTransactions.size() > 0) {


            // Save active BU for this mobile device
            BusinessUnit mobileDeviceBU = session.getCurrentBusinessUnit();
            try {


                // Records come from the query, so unprocessed records of earlier uploads are
                // applied here too.
                Iterator  itr = approvedRouteTransactions.iterator();
                RouteTransaction routeTrans = null;
                ContactPerson contactPerson = null;

                // retrieve needed data
                while (itr.hasNext()) {
                    routeTrans = (RouteTransaction)itr.next();
                    // retrieve stop and its current status in DAL
                    Stop stop = routeTrans.getStop();
                    pdStop.loadInfo(trans,stop);
                    // The stop is loaded before its ID is read, and the customer is loaded for the
                    // contact cases.
                    long stopID = stop.getID();

                    Customer customer = stop.getCustomer();
                    pdCustomer.loadInfo(trans,customer);

                    //---- set BU for the stop
                    // change the BU for the session based on the stopID - get it in DAL
                    BusinessUnit stopBU = pdBusinessUnit.getBusinessUnitOfStop(trans,stop.getID());
                    // The session unit changes only for a non-zero stop ID, and the unit then gets
                    // this request's plant.
                    if (stopID != 0) {
                        session.setBusinessUnit(stopBU);
                        if (session.getCurrentBusinessUnit() != null) {
                            session.getCurrentBusinessUnit().setPlant(plant);
                        }
                    }

                    SysUserProfile sysUserProfile = null;

                    try {
                        // The system user is loaded only for a positive ID; on failure it stays
                        // null and contact fields that use it are left empty.
                        if (routeTrans.getSystemUserID() > 0)  {
                            // there is SystemUserID from Mobile Device (i.e. employeeID) for this route Transaction
                            // set SysUserProfile
                            sysUserProfile = new SysUserProfile(routeTrans.getSystemUserID());
                            pdSYSUser.loadInfo(trans,sysUserProfile);
                        }
                    } catch (Exception e) {
                        writeError("Error loading System User: " + routeTrans.getSystemUserID(), e);
                    }

                    // The type is loaded from the data layer, and its ID picks the case below.
                    RouteTransactionType routeTransactionType = routeTrans.getRouteTransactionType();
                    pdRouteTransactionType.load(trans,routeTransactionType);
                    // Types without a case, including 206, 207 and the unhandled ones, only get
                    // status 2 after the switch.
                    switch ((int) routeTransactionType.getID()) {

                        // Arrival uses the time held in dateValue4 and the travel minutes from
                        // numberValue1, and clears any reason code.
                        case 200: // arrive at stop
                            writeMessage("For stop nr "+stop.getStopNumber()+", stopID "+stop.getID()+
                                                                                      "  process STOP_TRANSACTION_ARRIVE_AT_STOP transaction!",1);
                            // For types 200 to 202 storeStopTransactions put the time of LongDate1
                            // into dateValue4.
                            stop.setArrivalTime(routeTrans.getDateValue4());
                            stop.setTravelMinutes((int)routeTrans.getNumberValue1());
                            stop.setReasonCode(null);

                            pdStop.storeInfo(trans,stop);
                            writeMessage("Store stop: stop ID =  " + stopID + " ArrivalTime = " +stop.getArrivalTime() +
                                         " TravelMinutes = " + stop.getTravelMinutes(),1);
                            break;
                        // Departure uses the same fields as arrival for departure time and visit
                        // minutes, and also clears the reason code.
                        case 201: // depart from stop
                            writeMessage("For stop nr "+stop.getStopNumber()+" stopID "+stop.getID()+
                                                                                        "  process STOP_TRANSACTION_DEPART_FROM_STOP transaction!",1);
                            stop.setDepartureTime(routeTrans.getDateValue4());
                            stop.setVisitMinutes((int)routeTrans.getNumberValue1());
                            stop.setReasonCode(null);

                            pdStop.storeInfo(trans,stop);
                            writeMessage("Store stop: stopID =  " + stopID + " DepartureTime = " +stop.getDepartureTime() +
                                         " VisitMinutes = " + stop.getVisitMinutes(),1);
                            break;
                        // An undeliverable stop gets arrival and departure at the same time, zero
                        // travel and visit minutes, and the record's reason code.
                        case 202: // undeliverable stop
                            // Logged before the new reason code is set, so the ID shown is the one
                            // the stop had before.
                            writeMessage("Process Undeliverable: stopID =  " + stopID + " ReasonCodeID = " +
                                    (stop.getReasonCode() != null ? stop.getReasonCode().getID() : "-1"),1);
                            stop.setArrivalTime(routeTrans.getDateValue4());
                            stop.setDepartureTime(stop.getArrivalTime());
                            stop.setTravelMinutes(0);
                            stop.setVisitMinutes(0);
                            // The reason code must be set here, because
                            // makeInvoicesLinkedToStopUndeliverable reads it for each invoice.
                            stop.setReasonCode(routeTrans.getReasonCode());
                            // With the KNT module the e-mail status of the stop is set to 0.
                            if (hasKNTModuleActive) {
                                stop.setEmailStatusCNTUsageRpt(0);
                            }
                            // The stop is stored before its invoices are changed; an exception
                            // from the invoice step ends the whole stop step with "999".
                            pdStop.storeInfo(trans,stop);

                            //manage invoice related to this stop
                            makeInvoicesLinkedToStopUndeliverable(trans, stop);


                            // Without settlement, the stop's packing notes and straight even
                            // return data are cancelled as well.
                            if (!getSettlementActive()) {
                                // Cancel the packing notes related to the stop
                                pdPackingNote.updatePackingNotesForCancelStop(trans,stop.getID());
                                // Cancel the straight even return related to the stop
                                pdStraightEvenReturn.updateStraightEvenReturnForUndeliverableStop(trans,stop.getID());
                            }

                            writeMessage("Store stopID =  " + stopID + " ArrivalTime=DepartureTime = " +stop.getArrivalTime() +
                                    " ReasonCodeID = " + (stop.getReasonCode() != null ? stop.getReasonCode().getID() : "-1"),1);
                            break;
                        // if new contact for the stop was created
                        case 204:
                            // Find customer link for the stop
                                CustomerLink customerLink = null;
                                // The customer link uses the customer's ID, and the customer's
                                // default business unit is loaded for the contact's unit and
                                // sequence.
                                try {
                                    // The person comes from numberValue8; if any of these loads
                                    // fails, break leaves the switch and the record is still
                                    // marked processed.
                                    customerLink = new CustomerLink(stop.getCustomer().getID());
                                    pdBusinessUnit.loadInfo(trans,customer.getDefaultBU());
                                    contactPerson = new ContactPerson(routeTrans.getNumberValue8());
                                    pdContactPerson.loadInfo(trans,contactPerson);
                                } catch (Exception e) {
                                    writeError("Error retrieving info for creating contact for stopID "+stopID,e);
                                    break; // can not create Contact
                                }

                                try{
                                    // Category comes from numberValue2, contact notes from
                                    // stringValue1 and an optional cause from numberValue3.
                                    Contact contact = new Contact();
                                    contact.setCustomerLink(customerLink);
                                    // The contact belongs to the customer's default business unit,
                                    // not to the session's stop unit.
                                    contact.setBusinessUnit(customer.getDefaultBU());
                                    // Contact Category
                                    contact.setContactCategory(new ContactCategory(routeTrans.getNumberValue2()));

                                    contact.setSystemUserID(routeTrans.getSystemUserID());
                                    contact.setNewDate(ABSUtil.fromTimestampToDate(routeTrans.getTimestamp()));
                                    // The call number comes from a sequence named after the unit's
                                    // code, e.g. unit code "X1" uses SEQ_CONTACTMGR_X1.
                                    contact.setCallNumber(pdSYSUser.getSequenceNextVal("SEQ_CONTACTMGR_" + customer.getDefaultBU().getCode()));
                                    // Follow-up, in-progress and close dates start at the ABS
                                    // maximum values.
                                    contact.setFollowUpdate(ABSUtil.getABSMaxTimestamp());
                                    contact.setInprogressDate(ABSUtil.getABSMaxDate());
                                    contact.setCloseDate(ABSUtil.getABSMaxDate());
                                    // New contacts from the device start with status 2 and
                                    // priority 1.
                                    contact.setStatus(2);
                                    if (contactPerson !=null) {
                                        contact.setContactPersonName(contactPerson.getName());
                                        contact.setContactPerson(contactPerson);
                                    }
                                    if (sysUserProfile != null) {
                                        contact.setCreatedByUser(sysUserProfile);
                                        contact.setCreatedByUserName(sysUserProfile.getFullName());
                                    }
                                    contact.setContactNotes(routeTrans.getStringValue1());

                                    // relate the contact to the stop
                                    contact.setShowOnRouteList(true);
                                    // The contact is tied to this stop and shown on the route
                                    // list.
                                    contact.setPriority(1);
                                    contact.setStop(stop);
                                    // set undefined FollowUpBy User as default
                                    contact.setFollowUpByUser(null);
                                    contact.setFollowUpByUserName(null);
                                    // The follow-up user is the system user linked to the record's
                                    // mobile device, when one exists.
                                    if (routeTrans.getMobileDevice() != null){
                                        SysUserProfile systemUser = pdSysUserProfile.getSystemUserByEmployee(trans, routeTrans.getMobileDevice().getID(), true);
                                        contact.setFollowUpByUser(systemUser);
                                        contact.setFollowUpByUserName(systemUser != null ? systemUser.getName() : null);
                                    }
                                    // set contact Cause if given
                                    if (routeTrans.getNumberValue3() > 0){
                                        contact.setContactCause(new ContactCause(routeTrans.getNumberValue3()));
                                    }

                                    pdContact.create(trans,contact);
                                } catch (Exception e) {
                                    writeError("Error creating contact for stopID "+stopID,e);
                                }
                             break;

                        // Updates a stored contact from numberValue5. numberValue6 chooses the
                        // outcome: 2 keeps it open, 4 closes it, and any other value sets status 3
                        // with the in-progress user.
                        case 205: // update contact

                            try{
                                // Errors in this case are only logged, and the record is still
                                // marked processed.
                                Contact contact = new Contact(routeTrans.getNumberValue5());
                                pdContact.loadInfo(trans,contact);

                                // The follow-up user is cleared first and set again only for
                                // outcome 2 with a mobile device.
                                contact.setFollowUpByUser(null);
                                contact.setFollowUpByUserName(null);
                                // For outcome 2 the device's system user becomes the follow-up
                                // user.
                                if (routeTrans.getNumberValue6() == 2 &&
                                    routeTrans.getMobileDevice() != null) {

                                    SysUserProfile systemUser = pdSysUserProfile.getSystemUserByEmployee(trans, routeTrans.getMobileDevice().getID(), true);
                                    contact.setFollowUpByUser(systemUser);
                                    contact.setFollowUpByUserName(systemUser != null ? systemUser.getName() : null);

                                }
                                // The follow-up date goes back to the ABS maximum timestamp in
                                // every outcome.
                                contact.setFollowUpdate(ABSUtil.getABSMaxTimestamp());

                                contact.setFollowUpNotes(routeTrans.getStringValue2());
                                contact.setSystemUserID(routeTrans.getSystemUserID());
                                // The resolution is cleared when numberValue4 is 0 or -1.
                                contact.setContactResolution(routeTrans.getNumberValue4() != 0 && routeTrans.getNumberValue4() != -1 ?
                                                             new ContactResolution(routeTrans.getNumberValue4()) : null);

                                // update according to selected status - -1, 2 or 4
                                if (routeTrans.getNumberValue6() != 4 && routeTrans.getNumberValue6() != 2) {
                                    // Status 3 reopens the close fields and records the
                                    // in-progress date and user.
                                    contact.setStatus(3);
                                    contact.setCloseDate(ABSUtil.getABSMaxDate());
                                    contact.setClosedByUser(null);
                                    contact.setClosedByUserName(null);
                                    // in progress by same user as resolved by
                                    contact.setInprogressDate(ABSUtil.fromTimestampToDate(routeTrans.getTimestamp()));
                                    contact.setInProgressByUser(sysUserProfile);
                                    contact.setInProgressByUserName(sysUserProfile != null ? sysUserProfile.getFullName() : null);
                                }else if (routeTrans.getNumberValue6() == 4) {
                                        // Status 4 records the close date and user and clears the
                                        // in-progress fields.
                                        contact.setStatus(4);
                                        contact.setCloseDate(ABSUtil.fromTimestampToDate(routeTrans.getTimestamp()));
                                        contact.setClosedByUser(sysUserProfile);
                                        contact.setClosedByUserName(sysUserProfile != null ? sysUserProfile.getFullName() : null);
                                        contact.setInprogressDate(ABSUtil.getABSMaxDate());
                                        contact.setInProgressByUser(null);
                                        contact.setInProgressByUserName(null);
                                } else if (routeTrans.getNumberValue6() == 2) {
                                    // Outcome 2 only sets the status; close and in-progress fields
                                    // are left as stored.
                                    contact.setStatus(2);
                                }
                                // store the new data in DAL
                                pdContact.store(trans, contact);
                            }catch(Exception ex){
                                writeError("Error updating contact for stopID " + stopID, ex);
                            }

                            break;
                        // GPS changes update the delivery point or the customer and record a
                        // signature with the new coordinates.
                        case 209: // change GPS coordinates
                             writeMessage("For stop nr "+stop.getStopNumber()+" stopID "+stop.getID()+
                                                                                      "  process STOP_TRANSACTION_CHANGE_GPS_COORDINATES transaction!",1);
                             // The loaded stop and customer are passed in, so the method can
                             // choose between delivery point and customer.
                             processStopChangeGPSCoordinatesTrans(trans,routeTrans,stop,customer);
                             break;

                        // Updates an existing contact person from numberValue1 with the names and
                        // numbers in string values 1 to 4 and the function in numberValue3.
                        case 215: // update contact person
                            try {
                                ContactPersonFunction contactPersonFunction = null;

                                try {
                                    // A failed load of the person or the function breaks out of
                                    // the switch, so no change is stored but the record is still
                                    // marked processed.
                                    contactPerson = new ContactPerson(routeTrans.getNumberValue1());
                                    pdContactPerson.load(trans,contactPerson);
                                } catch (Exception e) {
                                    writeError("Error loading Contact Person info for ContactPersonID "+
                                               routeTrans.getNumberValue1(),e);
                                    // Leaves the switch, not the loop, so processing goes on with
                                    // the next record.
                                    break;
                                }
                                try {
                                    // The function comes from numberValue3 and replaces the
                                    // person's current one.
                                    contactPersonFunction = new ContactPersonFunction(routeTrans.getNumberValue3());
                                    pdContactPersonFunction.load(trans,contactPersonFunction);
                                } catch (Exception e) {
                                    writeError("Error loading info for ContactPersonFunctionID "+
                                               routeTrans.getNumberValue3(),e);
                                    break;
                                }

                                // Update ContactPerson
                                contactPerson.setName(routeTrans.getStringValue1());
                                contactPerson.setPhone(routeTrans.getStringValue2());
                                contactPerson.setMobilePhone(routeTrans.getStringValue3());
                                contactPerson.setEMail(routeTrans.getStringValue4());
                                contactPerson.setContactPersonFunction(contactPersonFunction);
                                pdContactPerson.store(trans,contactPerson);
                            }   catch (Exception e) {
                                writeError("Error updating contact Person for stopID "+stopID,e);
                            }
                            break;
                        case 216: // replace contact person
                            try {

                                // numberValue1 holds the person to replace and numberValue3 the
                                // replacing one; nothing happens unless the first is positive.
                                if (routeTrans.getNumberValue1() > 0) {
                                    contactPerson = new ContactPerson(routeTrans.getNumberValue1());
                                    pdContactPerson.load(trans,contactPerson);

                                    // update
                                    // Contact
                                    pdContact.updateContactForReplacedPerson(trans,contactPerson.getID(),routeTrans.getNumberValue3());
                                    // Contract
                                    pdContract.updateContractForReplacedPerson(trans,contactPerson.getID(),routeTrans.getNumberValue3());
                                    // ContractsPerCustomer
                                    pdContractsPerCustomer.updateContractsPerCustForReplacedPerson(trans,contactPerson.getID(),
                                                                                                       routeTrans.getNumberValue3());
                                    // CostCenter
                                    pdCostCenter.updateCostCenterForReplacedPerson(trans,contactPerson.getID(),routeTrans.getNumberValue3());
                                    // Customer
                                    pdCustomer.updateCustomerForReplacedPerson(trans,contactPerson.getID(),routeTrans.getNumberValue3());
                                    // Delivery point
                                    pdDeliveryPoint.updateDeliveryPointForReplacedPerson(trans,contactPerson.getID(),routeTrans.getNumberValue3());
                                    // Department
                                    pdDepartment.updateDepartmentsForReplacedPerson(trans,contactPerson.getID(),routeTrans.getNumberValue3());
                                    // RouteStop
                                    pdRouteStop.updateRouteStopForReplacedPerson(trans,contactPerson.getID(),routeTrans.getNumberValue3());
                                    // Stop
                                    pdStop.updateStopsForReplacedPerson(trans,contactPerson.getID(),routeTrans.getNumberValue3());

                                    // make current contact person inactive
                                    contactPerson.setActive(false);
                                    // The replaced person is set inactive only after all
                                    // references were moved to the new person.
                                    pdContactPerson.store(trans,contactPerson);
                                }
                            } catch (Exception e) {
                                writeError("Error updating contact for stopID "+stopID,e);
                            }
                            break;
                      // Cart unload and pick-up records are postponed and processed after the
                      // loop, sorted by time.
                      case 212: // unload cart
                      case 213: // pick up cart
                          unloadAndPickupCartTransactions.add(routeTrans);
                          break;
                      default:
                          break;

                    }  // end switch(routeTransactionType.getID())

                    // Every loaded record gets status 2 here, whether its case succeeded, failed
                    // or had no case.
                    routeTrans.setProcessStatus(2);
                    // Stored immediately so each record's status is saved with its own changes.
                    pdRouteTransaction.updateRouteTransaction(trans,routeTrans);


                } // end while(itr.hasNext())
                //sort unload and pickup cart transactions to process
                 Collections.sort(unloadAndPickupCartTransactions,new Comparator<RouteTransaction> ()
                 {
                     // Orders by raw timestamp, earliest first; equal values keep their relative
                     // order because the sort is stable.
                     public int compare(RouteTransaction rt1, RouteTransaction rt2)
                     {
                         // For example, records with raw timestamps 5 and 3 are processed in the
                         // order 3, 5, so a container's earlier scan is applied before its later
                         // one.
                         return (rt1.getTimestampRaw()>rt2.getTimestampRaw()) ? 1 : (rt1.getTimestampRaw()<rt2.getTimestampRaw()) ? -1 : 0;
                     }
                 }
                 );
                 // Type 212 unloads and every other collected type (213) picks up, each with the
                 // record's stop ID.
                 for (RouteTransaction rt:unloadAndPickupCartTransactions)
                     if (212L == rt.getRouteTransactionType().getID())
                         processContainerTransactionUnload(trans,rt,rt.getStop().getID());
                     else processContainerTransactionPickUp(trans,rt,rt.getStop().getID());

            // restore changed BU
            session.setBusinessUnit(mobileDeviceBU);


            }catch (RuntimeException re) {
                // Any failure in the main pass, sorting or container handling ends the stop step
                // with "999".
                writeError("Error while processing Stop Transactions", re);
                throw new WebServicesException("999");
            }  catch (Exception e) {
                writeError("Error while processing Stop Transactions", e);
                throw new WebServicesException("999");
            }finally{
                writeMessage("END processing Stop Transactions ");
            }
        } else {
            writeMessage("No Stop Transactions found to import!");
        }

    }

    /**
     * Clears the amounts of the invoices of an undeliverable stop. The query leaves out invoices
     * with the status the caller calls cancelled, and invoices with the settled status are
     * skipped. Every other invoice gets the stop's reason code as adjustment reason and zero pay,
     * cash and adjustment totals. Exceptions are logged and rethrown to processStopTransactions.
     */
    private void makeInvoicesLinkedToStopUndeliverable(Transaction trans,Stop stop) throws Exception{

        // Clears the amounts of the not yet settled invoices of an undeliverable stop
        try{
            // Status ID for the codes "IN" and "3"; the invoice query gets it to leave those
            // invoices out.
            long statusInvoiceCancelled = AppServer.getInstance().getStatusID("IN",
                                                                               "3", session.getLocale());
            // Status ID for the codes "IN" and "2"; invoices with this status are left unchanged.
            long statusSettledInvoiceID = AppServer.getInstance().getStatusID("IN",
                                                                               "2", session.getLocale());
            Status statusSettledInvoice = new Status(statusSettledInvoiceID);

            // The stop must carry its reason code before this call, as case 202 ensures.
            ArrayList invoices = pdInvoiceHeader.getInvoicesForPDAStop(trans, stop, statusInvoiceCancelled);
            if (invoices != null && invoices.size() > 0){
                Iterator itInvoices = invoices.iterator();
                InvoiceHeader ih = null;
                while (itInvoices.hasNext()){
                    ih = (InvoiceHeader)itInvoices.next();
                    pdInvoiceHeader.loadInfo(trans, ih);

                    // The status is compared with equals against a Status built from the looked-up
                    // ID.
                    if (ih.getStatus().equals(statusSettledInvoice)){
                        writeMessage("Invoice header is already settled, import is not done for it !! " + ih.getInvoiceNumber());
                        continue;
                    }

                    // assign invoice AdjustmentReason with that one of the Undeliverable Stop
                    ih.setAdjustmentReason(new ReasonCode(stop.getReasonCode().getID()));
                    // All four amounts are set to 0, so processAllInvoicesAdjAndSettleTransactions
                    // later treats the invoice as undeliverable through its adjustment reason.
                    ih.setPayThisAmount(0.0);
                    ih.setCashCollected(0.0);
                    ih.setTotalPlusAdjustment(0.0);
                    ih.setTotalMinusAdjustment(0.0);
                    // Each invoice is stored on its own, within the upload's transaction.
                    pdInvoiceHeader.storeInfo(trans, ih);

                }

            }
        }catch(Exception ex){
            // Rethrown so that the stop step fails as a whole.
            writeError("Error while making Invoice Undelivered for Invoice for stopID=" + stop.getID(), ex);
            throw ex;
        }
    }
	/**
	 * Records a one-time order of an invoice line as a RouteTransaction of type 310 when the route
	 * check-in screen is used. An existing record for the same invoice line and type is updated;
	 * otherwise a new one is created and approved unless its type needs manual approval. Errors
	 * are logged, never thrown.
	 */
	public void createRouteTransactionForOneTimeOrder(Transaction trans,InvoiceHeader invoice,InvoiceLine currentInvoiceLine , TransactionDTO invLineOrderTrans)
	{
		Timestamp nowTS = new Timestamp(System.currentTimeMillis());

		// Without an order transaction it only logs and returns.
		if(invLineOrderTrans==null)	{writeMessage("No Order Transactions found to import for for invoiceLineID " + currentInvoiceLine.getID(), 1);return;}
		try
		{

			boolean createTrans = false;
			// The lookup of an existing record for this invoice line and type 310 allows the same
			// order to be imported again without duplicates.
			RouteTransaction rt = pdRouteTransaction.getRouteTransactionForInvoiceLineAndTransType(trans, invoice, currentInvoiceLine, 310);	

			// Approval is set only for a new record; an existing record keeps its approval.
			if(rt==null)
			{
				rt=new RouteTransaction();	createTrans = true;
				rt.setRouteTransactionType(new RouteTransactionType(310L));
				pdRouteTransactionType.load(trans, rt.getRouteTransactionType());			
				// Types that need manual approval get status 0; others are approved at once by the
				// transaction's system user.
				if(rt.getRouteTransactionType().isApproveManually_YN())
				{
					rt.setApprovalStatus(0);
				}
				else
				{
					rt.setApprovalStatus(1);rt.setApprovalTimestamp(nowTS);
					rt.setApprovedBySystemUserID(trans.getSysUserID());													
				}														
			}

			// Route, stop, reason and creator come from the order transaction on every save, new
			// or updated.
			rt.setRouteControl(new RouteControl(invLineOrderTrans.getRouteID()));
			rt.setMobileDevice(mobileDevice);
			rt.setStop(new Stop(invLineOrderTrans.getStopID()));
			rt.setInvoiceHeader(invoice);
			rt.setInvoiceLine(currentInvoiceLine);
			rt.setReasonCode(new ReasonCode(invLineOrderTrans.getReasonCodeID()));
			rt.setCreationSystemUserID(invLineOrderTrans.getCreationSystemUserID());
			rt.setPdaCreationTimestamp(ABSUtil.fromLongToTimestamp(invLineOrderTrans.getCreationTimestamp()));
			rt.setImportedTimestamp(nowTS);				
			rt.setDeviceTransaction_ID(invLineOrderTrans.getTransactionDtoID());
			// The ordered quantity from Long1 goes into numberValue1.
			rt.setNumberValue1(invLineOrderTrans.getLong1());

			// Product lines also store product, size and finishing method IDs in numberValue3 to
			// 5, with -1 for any that is missing.
			if (currentInvoiceLine instanceof InvoiceLineProduct ) 
			{
				rt.setNumberValue3((((InvoiceLineProduct)(currentInvoiceLine)).getProduct()!=null)?(((InvoiceLineProduct)(currentInvoiceLine)).getProduct().getID()):(-1));
				rt.setNumberValue4((((InvoiceLineProduct)(currentInvoiceLine)).getSizeDefinition()!=null)?(((InvoiceLineProduct)(currentInvoiceLine)).getSizeDefinition().getID()):(-1));
				rt.setNumberValue5((((InvoiceLineProduct)(currentInvoiceLine)).getFinishingMethod()!=null)?(((InvoiceLineProduct)(currentInvoiceLine)).getFinishingMethod().getID()):(-1));

				if (((InvoiceLineProduct)(currentInvoiceLine)).getProductListPerCustomer()!=null) 
				{
					// The line's own product list per customer is used when present.
					rt.setPlpc(((InvoiceLineProduct)(currentInvoiceLine)).getProductListPerCustomer());
				}
				else
				{
					ProductListPerCustomer plpc=null;
					try 
					{
						// Otherwise the first active product list of the customer for this
						// product, size and finishing method is looked up, with -1 for missing
						// parts; a failure leaves it null.
						plpc = pdProductListPerCustomer.getFirstActiveProductListPerCustomer(trans, invoice.getCustomer().getID(), (((InvoiceLineProduct)(currentInvoiceLine)).getProduct()!=null?((InvoiceLineProduct)(currentInvoiceLine)).getProduct().getID():-1L), -1, (((InvoiceLineProduct)(currentInvoiceLine)).getSizeDefinition()!=null?((InvoiceLineProduct)(currentInvoiceLine)).getSizeDefinition().getID():-1L),(((InvoiceLineProduct)(currentInvoiceLine)).getFinishingMethod()!=null?((InvoiceLineProduct)(currentInvoiceLine)).getFinishingMethod().getID():-1L) );
					}
					catch (Exception ex) {writeError("", ex);}
					rt.setPlpc(plpc);
				}
			}
			// Create for a new record, store for an existing one; a failure is only logged.
			try	{if (createTrans) pdRouteTransaction.create(trans, rt);else pdRouteTransaction.store(trans, rt);	}
			catch (Exception ex){writeError("Error occurred while creating RouteTransaction for INVENTORY_TRANSACTION_ONE_TIME_ORDER transactiontype ",ex);}
		}
		catch (Exception ex){writeError("Error occurred while creating RouteTransaction for INVENTORY_TRANSACTION_ONE_TIME_ORDER transactiontype ",ex);}
	}	
	
	/**
	 * Records an invoice line adjustment as a new RouteTransaction. A non-negative adjustment
	 * amount in Double1 gives type 702 and a negative one gives 701, e.g. +3.5 gives 702 and -2
	 * gives 701. Approval follows the type's manual-approval flag, and every failure is logged
	 * rather than thrown.
	 */
	public void createRouteTransactionForInvoiceLineAdjustment(Transaction trans,InvoiceHeader invoice,InvoiceLine currentInvoiceLine , TransactionDTO invLineAdjustTrans)
	{
		try
		{

			RouteTransaction rt=new RouteTransaction();
			// Double1 is unboxed for the sign test; a null amount throws and ends up in the outer
			// catch.
			RouteTransactionType rtType= new RouteTransactionType((invLineAdjustTrans.getDouble1() >= 0)?702L:701L);
			rt.setRouteTransactionType(rtType);
			pdRouteTransactionType.load(trans, rt.getRouteTransactionType());
			Timestamp nowTS = new Timestamp(System.currentTimeMillis());
			// Manual-approval types start at status 0; others are approved now by the
			// transaction's system user.
			if(rt.getRouteTransactionType().isApproveManually_YN())
			{
				rt.setApprovalStatus(0);
			}
			else
			{
				rt.setApprovalStatus(1);rt.setApprovalTimestamp(nowTS);
				rt.setApprovedBySystemUserID(trans.getSysUserID());													
			}																
			
			rt.setRouteControl(new RouteControl(invLineAdjustTrans.getRouteID()));
			rt.setMobileDevice(mobileDevice);
			rt.setStop(new Stop(invLineAdjustTrans.getStopID()));
			rt.setInvoiceHeader(invoice);
			rt.setInvoiceLine(currentInvoiceLine);
			// The reason code is linked only when the device sent one.
			if(invLineAdjustTrans.getReasonCodeID()!=null)rt.setReasonCode(new ReasonCode(invLineAdjustTrans.getReasonCodeID()));
			rt.setCreationSystemUserID(invLineAdjustTrans.getCreationSystemUserID());
			rt.setPdaCreationTimestamp(ABSUtil.fromLongToTimestamp(invLineAdjustTrans.getCreationTimestamp()));
			rt.setImportedTimestamp(nowTS);				
			rt.setDeviceTransaction_ID(invLineAdjustTrans.getTransactionDtoID());

			// Billed quantity (Long1), delivered quantity (Long2), amount (Double1) and over
			// amount (Double2) are copied when present.
			if(invLineAdjustTrans.getLong1()!=null)rt.setNumberValue1(invLineAdjustTrans.getLong1());		
			if(invLineAdjustTrans.getLong2()!=null)rt.setNumberValue2(invLineAdjustTrans.getLong2());		
			if(invLineAdjustTrans.getDouble1()!=null)rt.setDoubleValue1(invLineAdjustTrans.getDouble1());
			if(invLineAdjustTrans.getDouble2()!=null)rt.setDoubleValue2(invLineAdjustTrans.getDouble2());
			// Always a new record, so each upload adds one per adjusted line.
			try	{pdRouteTransaction.create(trans, rt);	}
			catch (Exception ex){writeError("Error occurred while creating RouteTransaction for INVOICE_LINE_TRANSACTION_ADJUST or  transactiontype ",ex);}
		}
		catch (Exception ex){writeError("Error occurred while creating RouteTransaction for INVOICE_LINE_TRANSACTION_ADJUST transactiontype ",ex);}
	}		
	
	
	
	
	/**
	 * Records a warehouse inventory change caused by an adjustment as a RouteTransaction. A
	 * non-negative quantity in Long1 gives type 309 and a negative one 308. The record carries the
	 * product list, the product, size and finishing method IDs and the next delivery date; for
	 * inventory trigger 3 it also gets an end date 7 days later. Failures are logged, not thrown.
	 */
	public void createRtForInvLineInvDecreaseOrIncrease(Transaction trans,InvoiceHeader invoice,InvoiceLine currentInvoiceLine , TransactionDTO invLineAdjustTrans, int reasonCodeInventoryTrigger)
	{
		try{
			// The caller passes only product lines; the cast relies on that.
			InvoiceLineProduct ilp = (InvoiceLineProduct) currentInvoiceLine;
			
			RouteTransaction rt=new RouteTransaction();
			// Long1 is unboxed; e.g. 2 gives type 309 and -1 gives 308.
			RouteTransactionType rtType= new RouteTransactionType((invLineAdjustTrans.getLong1() >= 0)?309L:308L);
			rt.setRouteTransactionType(rtType);
			pdRouteTransactionType.load(trans, rt.getRouteTransactionType());
			Timestamp nowTS = new Timestamp(System.currentTimeMillis());
			// Approval follows the type's manual-approval flag, as in the other creators.
			if(rt.getRouteTransactionType().isApproveManually_YN())
			{
				rt.setApprovalStatus(0);
			}
			else
			{
				rt.setApprovalStatus(1);rt.setApprovalTimestamp(nowTS);
				rt.setApprovedBySystemUserID(trans.getSysUserID());													
			}																
		
			rt.setRouteControl(new RouteControl(invLineAdjustTrans.getRouteID()));
			rt.setMobileDevice(mobileDevice);
			rt.setStop(new Stop(invLineAdjustTrans.getStopID()));
			rt.setInvoiceHeader(invoice);
			rt.setInvoiceLine(currentInvoiceLine);
			rt.setReasonCode(new ReasonCode(invLineAdjustTrans.getReasonCodeID()));
			rt.setCreationSystemUserID(invLineAdjustTrans.getCreationSystemUserID());
			rt.setPdaCreationTimestamp(ABSUtil.fromLongToTimestamp(invLineAdjustTrans.getCreationTimestamp()));
			rt.setImportedTimestamp(nowTS);				
			rt.setDeviceTransaction_ID(invLineAdjustTrans.getTransactionDtoID());
						
			// A missing product list is looked up for the invoice date, customer, product, size
			// and finishing method and set on the invoice line as well.
			if (ilp.getProductListPerCustomer()==null)
			{
				// Size or finishing method missing is passed as -1.
				ProductListPerCustomer plpc =  pdProductListPerCustomer.getProductListPerCustomer(trans, ilp.getInvoiceHeader().getInvoiceDate(), ilp.getInvoiceHeader().getCustomer().getID(), ilp.getProduct().getID(), (ilp.getSizeDefinition()!=null?ilp.getSizeDefinition().getID():-1L), (ilp.getFinishingMethod()!=null?ilp.getFinishingMethod().getID():-1L));
				ilp.setProductListPerCustomer(plpc);
				ilp.setPLPC(plpc);
			}
			// Product, size and finishing method IDs follow in numberValue3 to 5, -1 when missing.
			rt.setPlpc(ilp.getProductListPerCustomer());	
			rt.setNumberValue1(invLineAdjustTrans.getLong1());
			rt.setNumberValue3((ilp.getProduct()!=null)?(ilp.getProduct().getID()):(-1));
			rt.setNumberValue4((ilp.getSizeDefinition()!=null)?(ilp.getSizeDefinition().getID()):(-1));
			rt.setNumberValue5((ilp.getFinishingMethod()!=null)?(ilp.getFinishingMethod().getID()):(-1));
			
			DeliverySchemeProcedures deliverySchemeProcedures= new DeliverySchemeProcedures();
			// The next delivery date is searched from the day after the invoice date for the
			// invoice's customer.
			Date nextDeliveryDate = deliverySchemeProcedures.getNextDeliveryDate(trans, ABSUtil.getDatePlusDays(invoice.getInvoiceDate(),1),invoice.getCustomer().getID(), -1, 0, false);
				
			// dateValue1 holds that date; it stays null when the search returns none.
			rt.setDateValue1(nextDeliveryDate);
			// Only reason codes with inventory trigger 3 add an end date seven days after the
			// start.
			if(reasonCodeInventoryTrigger==3)
				rt.setDateValue2(ABSUtil.getDatePlusDays(nextDeliveryDate, 7));
			try	{pdRouteTransaction.create(trans, rt);	}
			catch (Exception ex){writeError("Error occurred while creating RouteTransaction for INVENTORY_TRANSACTION_INCREASE_OR_DECREASE_INVENTORY or  transactiontype ",ex);}
		}
		catch (Exception ex){writeError("Error occurred while creating RouteTransaction for INVENTORY_TRANSACTION_INCREASE_OR_DECREASE_INVENTORY transactiontype ",ex);}
	}		

	/**
	 * Without the check-in screen, applies a one-time order straight to an InvoiceLineAdjust keyed
	 * by the invoice line ID. The start date is the next delivery date or, when none comes back,
	 * the invoice date plus 7. Trigger 3 adds an end date 7 days later. Any error other than the
	 * handled date lookup is logged and rethrown.
	 */
	public void processInvoiceLineOrderTrans(Transaction trans,InvoiceHeader invoice,InvoiceLine currentInvoiceLine , TransactionDTO invLineOrderTrans)  throws Exception
	{
		
		// Without an order transaction it only logs and returns.
		if(invLineOrderTrans==null)	{writeMessage("No Order Transactions found to import for for invoiceLineID " + currentInvoiceLine.getID(), 1);return;}
			
		try
		{
			writeMessage("Create invoiceline adjustment for invoice "+invoice.getInvoiceNumber()+", invoice line "+currentInvoiceLine.getLineNumber(),1);
			// A new procedures object is created per call for the delivery date search.
			DeliverySchemeProcedures deliverySchemeProcedures= new DeliverySchemeProcedures();
			{
				// The adjust record uses the invoice line's ID, so each line has at most one.
				InvoiceLineAdjust invoiceLineAdjust = new InvoiceLineAdjust(invLineOrderTrans.getInvoiceLineID());
				// The ordered quantity from Long1 becomes the adjust quantity.
				invoiceLineAdjust.setQuantity(invLineOrderTrans.getLong1());
				ReasonCode reasoncode=null; 
				reasoncode = new ReasonCode((invLineOrderTrans.getReasonCodeID()));
				
				pdReasonCode.loadInfo(trans, reasoncode);
				invoiceLineAdjust.setReasonCode(reasoncode);
				try
				{
					// The search starts the day after the invoice date.
					Date startdate = deliverySchemeProcedures.getNextDeliveryDate(trans, ABSUtil.getDatePlusDays(invoice.getInvoiceDate(),1),invoice.getCustomer().getID(), -1, 0, false);
					// Without a next delivery date the start falls back to seven days after the
					// invoice date.
					if(startdate==null)
						startdate = ABSUtil.getDatePlusDays(invoice.getInvoiceDate(), 7);
					// If the search throws, the catch below only logs and the start date stays
					// unset.
					invoiceLineAdjust.setStartDate(startdate);
					
					// The reason's inventory trigger 3 limits the order to seven days from the
					// start.
					if(reasoncode.getInventoryTrigger()==3)
						invoiceLineAdjust.setEndDate(ABSUtil.getDatePlusDays(startdate, 7));
				}
				catch (ServerArchipelException ex)
				{
					// Deze exception wordt in deze situatie dus genegeerde. Dit gebeurd alleen als de klant geen bezoekdagen heeft
					// of er zijn in het geheel geen delivery schemes gedefinieerd.
					writeError("Error customer has no visit days or No delivery scheme found for customer!",ex); 
				}

				// When create fails, the record is stored instead; only a failure of that store is
				// logged.
				try  {pdInvoiceLineAdjust.create(trans, invoiceLineAdjust, false);}
				catch (Exception e1){
					try{
						pdInvoiceLineAdjust.storeInfo(trans, invoiceLineAdjust);
					} catch (Exception e2){
						writeError("Error while processing Invoice Line Order Transaction for invoicelineID "+currentInvoiceLine.getID(),e2);
					}
				}
	
			}
			
			// Returns after the adjust record was handled; the outer catch rethrows only errors
			// from the reason load or the steps before it.
			return;
		}
		catch (Exception ex)
		{
			// The error is logged with the line ID and rethrown, which ends the invoice step with
			// "999".
			writeError("Error while processing Invoice Line Order Transaction for invoicelineID "+currentInvoiceLine.getID(), ex);
			throw(ex);}
		
		
	}

    /** Processes the "allInvoiceAdjTransHM" as follows:
     *  - for each Invoice Adjustment Transaction, search the
     *    InvoiceLine record affected and set the adjustment fields
     *  - for each Settle Transaction, perform the required updates on the
     *    InvoiceHeader record.
     */
    public void processAllInvoicesAdjAndSettleTransactions(Transaction trans,
            Map allInvoiceAdjTransHM) throws WebServicesException {
        // Null or empty input only logs that no invoice transactions came.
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
                // Reset per call; while true the previous invoice's route control is stored with
                // straight-even-return status 1.
                updateSTRAIGHTEVENRETURNSTATUS = false;
                AppServer appServer = AppServer.getInstance();
                // Status ID for the codes "IN" and "2", used to skip invoices with that status.
                long statusSettledInvoiceID = appServer.getStatusID("IN", "2", session.getLocale());
                Status statusSettledInvoice = new Status(statusSettledInvoiceID);
                while (itHash.hasNext()) {
                    pairsHash = (Map.Entry) itHash.next();
                    invoiceID = ((Long) pairsHash.getKey()).longValue();
                    invoice = new InvoiceHeader(invoiceID);
                    // Stores the route control of the previous invoice before the variable is
                    // replaced by the next one.
                    if (updateSTRAIGHTEVENRETURNSTATUS) {
                        routeControl.setStraightEvenReturnStatus(1);
                        pdRouteControl.storeInfo(trans, routeControl);
                    }
                    // The invoice is loaded first because its route control decides whether it may
                    // be imported.
                    pdInvoiceHeader.loadInfo(trans, invoice);
                    // The route control is reloaded for each invoice, even when several invoices
                    // share a route.
                    routeControl = new RouteControl(invoice.getRouteControl().getID());
                    pdRouteControl.loadInfo(trans, routeControl);
                    // check if the route is already imported
                    // or if the settlement process is in progress or not-started
                    if (!canBeRouteImported(routeControl))
                        continue;
                    // Invoices with the settled status are left unchanged and logged as errors.
                    if (invoice.getStatus().equals(statusSettledInvoice)) {
                        writeError("Invoice header is already settled, import is not done for it !! " + invoice.getInvoiceNumber());
                        continue;
                    }
                    writeMessage("Start of Import invoice number " + invoice.getInvoiceNumber());
                    // The list holds only this invoice's transactions, as grouped in
                    // uploadRouteData.
                    invoiceAdjustmentTransList = (List) pairsHash.getValue();
                    ListIterator<TransactionDTO> itTransList = invoiceAdjustmentTransList.listIterator();
                    TransactionDTO settleTrans = null;
                    ArrayList allInvoiceLines = null;
                    ListIterator itInvoiceLine = null;
                    // Criterion to load every line of the invoice.
                    SelectionCriteria scInvHeadID = new SelectionCriteria();
                    scInvHeadID.addCondition("invoiceHeader", 
                            1, Long.valueOf(invoice.getID()), 9);
                    // Each list in the map has at least one entry, so the lines are always loaded
                    // here.
                    if (invoiceAdjustmentTransList != null && invoiceAdjustmentTransList.size() > 0) {
                        // The third argument is true here, unlike the single-line reload below,
                        // which passes false.
                        allInvoiceLines = pdInvoiceLine.getCollection(trans, scInvHeadID, true);
                        itInvoiceLine = allInvoiceLines.listIterator();
                    }
                    // take the settle transaction (type 700) out of the list
                    while (itTransList.hasNext()) {
                        // Only the first type 700 transaction is taken as settlement; removing it
                        // leaves the list with line transactions only, e.g. [700, 701, 310]
                        // becomes [701, 310].
                        TransactionDTO invAdjTransOrSettle = itTransList.next();
                        if (invAdjTransOrSettle.getType().intValue() == 700) {
                            settleTrans = invAdjTransOrSettle;
                            itTransList.remove();
                            break;
                        }
              }
                    // The invoice counts as undeliverable when it already has an adjustment
                    // reason, which makeInvoicesLinkedToStopUndeliverable sets for undeliverable
                    // stops.
                    boolean isInvoiceUndeliverable = invoice.getAdjustmentReason() != null;
                    // Sums for the header, built from the extended lines below; each is rounded to
                    // 2 decimals after the loop.
                    double sumPayThisAmount = 0, sumTotalPlusAdjustments = 0, sumTotalMinusAdjustments = 0;
                    while (itInvoiceLine.hasNext()) {
                        currentInvoiceLine = (InvoiceLine) itInvoiceLine.next();
                        sc = new SelectionCriteria();
                        sc.addCondition("invoiceLine_id", 
                                1, Long.valueOf(currentInvoiceLine.getID()), 9);
                        // Each line is reloaded by its ID and the first result is used; an empty
                        // result would throw and end the step with "999".
                        ArrayList result = pdInvoiceLine.getCollection(trans, sc, false);
                        // The reloaded line replaces the one from the collection.
                        currentInvoiceLine = ((InvoiceLine) result.get(0));
                        
                        TransactionDTO invLineAdjTrans = null;
                        TransactionDTO invLineOrderTrans = null;
                        Long reasonCodeIDFromTrans = null;
                        Long adjBilledQtyFromTrans = null;
                        Long adjDelivQtyFromTrans = null;
                        Double adjAmountFromTrans = null;
                        Double overAmountFromTrans = null;
                        // A new iterator walks the remaining transactions for each line, so
                        // transactions taken by earlier lines are no longer present.
                        itTransList = invoiceAdjustmentTransList.listIterator();
                        TransactionDTO currentTrans2;
                        // collect and remove all transactions belonging to the current invoice line
                        while (itTransList.hasNext()) {
                            // When one line has several transactions of the same kind, the last
                            // one seen is kept.
                            currentTrans2 = (TransactionDTO) itTransList.next();
                            int transType = currentTrans2.getType();
                            // The invoice line ID is unboxed without a null check, so every
                            // remaining transaction must carry one.
                            if (currentTrans2.getInvoiceLineID().longValue() == currentInvoiceLine.getID()) {
                                if (transType == 701 || transType == 702) {
                                    invLineAdjTrans = currentTrans2;
                                } else if (transType == 310) {
                                    invLineOrderTrans = currentTrans2;
                                }
                                itTransList.remove();
                            }
                        }
                        // An order is applied only for a deliverable invoice with a positive
                        // reason ID and a non-zero quantity.
                        if (!isInvoiceUndeliverable && invLineOrderTrans != null && 
                                invLineOrderTrans.getReasonCodeID() != null && 
                                invLineOrderTrans.getReasonCodeID().longValue() > 0 && 
                                invLineOrderTrans.getLong1() != null && 
                                invLineOrderTrans.getLong1().longValue() != 0) {
                            // Without the check-in screen the order becomes an InvoiceLineAdjust
                            // directly.
                            if (!useRouteCheckInScreen) {
                                processInvoiceLineOrderTrans(trans, invoice, currentInvoiceLine, invLineOrderTrans);
                            } else {
                                // With the check-in screen only a type 310 RouteTransaction is
                                // written for later approval.
                                createRouteTransactionForOneTimeOrder(trans, invoice, currentInvoiceLine, invLineOrderTrans);
                            }
                        }
                        if (!isInvoiceUndeliverable) {
                            // Billed and delivered adjustment quantities are set only when sent;
                            // delivered applies only to product lines.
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
                                    // The stored adjustment amount is the new line total: line
                                    // amount plus the sent delta, e.g. 50.00 with -5.50 gives
                                    // 44.50. exportAllInvoiceLinesPerInvoice subtracts the amount
                                    // again to send the delta back.
                                    currentInvoiceLine.setAdjustmentAmount(currentInvoiceLine.getAmount() + adjAmountFromTrans.doubleValue());
                                    // Rounded to 2 decimals; both reason and delta must be present
                                    // for any change.
                                    currentInvoiceLine.setAdjustmentAmount(ABSUtil.round(currentInvoiceLine.getAdjustmentAmount(), 2));
                                }
                            }
                        } else {                              //If the invoice is Undeliverable, all invoice lines get an Adjustment Billed Quantity of zero
                            currentInvoiceLine.setAdjustmentBilledQty(0);
                            currentInvoiceLine.setAdjustmentAmount(0);
                        }
                        // The over amount is read only when an adjustment transaction exists for
                        // the line.
                        if (invLineAdjTrans != null) {
                            overAmountFromTrans = invLineAdjTrans.getDouble2();
                        }
                        // Over amount applies only to various lines; undeliverable invoices or a
                        // missing value give 0.
                        if (currentInvoiceLine instanceof InvoiceLineVarious) {
                            if (!isInvoiceUndeliverable && overAmountFromTrans != null) {     
                                ((InvoiceLineVarious) currentInvoiceLine).setOverAmount(overAmountFromTrans.doubleValue());
                            } else {
                                ((InvoiceLineVarious) currentInvoiceLine).setOverAmount(0);
                            }
                        }
                        // Only extended lines of deliverable invoices add to the header sums. A
                        // line without a sent delta adds its amount; one with a delta adds its
                        // adjusted total and puts the delta into the plus or minus sum.
                        if (currentInvoiceLine.isExtend() && !isInvoiceUndeliverable) {
                            if (adjAmountFromTrans == null) {
                                sumPayThisAmount += currentInvoiceLine.getAmount();
                            } else {
                                double adjAmountValueFromTrans = (adjAmountFromTrans).doubleValue();
                                // For example, extended lines of 100 without a delta and 50 with
                                // -5 give pay 100 + 45 = 145, plus 0 and minus 5.
                                sumPayThisAmount += currentInvoiceLine.getAdjustmentAmount();
                                // A zero delta counts as a plus adjustment of 0.
                                if (adjAmountValueFromTrans >= 0) {
                                    sumTotalPlusAdjustments += adjAmountValueFromTrans;
                                } else {
                                    // Negative deltas are subtracted, so the minus sum holds a
                                    // positive figure, e.g. -5 adds 5.
                                    sumTotalMinusAdjustments -= adjAmountValueFromTrans;
                                }
                            }
                        }
                        //An adjustment transaction was found: create the route transaction
                        if (!isInvoiceUndeliverable && invLineAdjTrans != null && useRouteCheckInScreen) {
                            // With the check-in screen every line adjustment of a deliverable
                            // invoice is also recorded as a type 701 or 702 RouteTransaction.
                            createRouteTransactionForInvoiceLineAdjustment(trans, invoice, currentInvoiceLine, invLineAdjTrans);
                            
                            // The trigger stays 0 when the adjustment has no reason code, which
                            // never creates an inventory record.
                            int reasonCodeInventoryTrigger = 0;
                            if (reasonCodeIDFromTrans != null) {
                                ReasonCode adjReasoncode = new ReasonCode(reasonCodeIDFromTrans.longValue());
                                pdReasonCode.loadInfo(trans, adjReasoncode);
                                reasonCodeInventoryTrigger = adjReasoncode.getInventoryTrigger();
                            }
                            // -1 stays for non-product lines and lines without a product, which
                            // never matches the merchandise test below.
                            int typeOfMerchandise = -1;
                            if (currentInvoiceLine instanceof InvoiceLineProduct) {
                                if (((InvoiceLineProduct)currentInvoiceLine).getProduct() != null) {
                                    typeOfMerchandise = ((InvoiceLineProduct)currentInvoiceLine).getProduct().getTypeOfMerchandise();
                                }
                            }
                            // An inventory record is added only for triggers 1 to 4 or 6,
                            // merchandise type 1 and a product line without a wearer.
                            if ((reasonCodeInventoryTrigger >= 1 && reasonCodeInventoryTrigger <= 4 || reasonCodeInventoryTrigger == 6)
                                && (typeOfMerchandise == 1) 
                                && (currentInvoiceLine instanceof InvoiceLineProduct)
                                && (((InvoiceLineProduct)currentInvoiceLine).getWearerEmployment() == null)) {
                                //create and process RouteTransaction for inventory of the warehouse
                                createRtForInvLineInvDecreaseOrIncrease(trans, invoice, currentInvoiceLine, invLineAdjTrans, reasonCodeInventoryTrigger);
                            }
                        }
                        // Every line is stored, changed or not, including the zeroed lines of
                        // undeliverable invoices.
                        pdInvoiceLine.storeInfo(trans, currentInvoiceLine);
                    }
                    // Rounding to 2 decimals removes floating-point remainders built up by the
                    // sums.
                    sumPayThisAmount = ABSUtil.round(sumPayThisAmount, 2);
                    sumTotalPlusAdjustments = ABSUtil.round(sumTotalPlusAdjustments, 2);
                    sumTotalMinusAdjustments = ABSUtil.round(sumTotalMinusAdjustments, 2);
                    // Deliverable invoices take the computed sums; undeliverable ones get zero
                    // sums and zero cash collected.
                    if (!isInvoiceUndeliverable) {        //If the invoice is Undeliverable, all invoice header Plus/Minus Adjustments = zero
                        invoice.setTotalPlusAdjustment(sumTotalPlusAdjustments);
                        invoice.setTotalMinusAdjustment(sumTotalMinusAdjustments);
                        invoice.setPayThisAmount(sumPayThisAmount);
                    } else {      //all invoice header fields due to adjustments = zero
                        invoice.setTotalPlusAdjustment(0);
                        invoice.setTotalMinusAdjustment(0);
                        invoice.setPayThisAmount(0);
                        // Cash is cleared only in the undeliverable branch;
                        // processSettleTransaction may set it again when a settlement was sent.
                        invoice.setCashCollected(0);   //if the invoice is undeliverable, there cannot be any payment
                    } 
                    // The invoice should satisfy pre-billed = pay − plus + minus, rounded to 2
                    // decimals; e.g. 145 − 0 + 5 = 150. A mismatch only writes warnings and does
                    // not stop the import.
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
                    // The amount excluding VAT is summed by the data layer with the conditions set
                    // above and rounded to 2 decimals.
                    double totalAmtExclVAT = ABSUtil.round(pdInvoiceLine.getSumOfAmountsOrAdjustments(trans, sc), 2);
                    invoice.setTotalAmountExclVAT(totalAmtExclVAT);
                    pdInvoiceHeader.storeInfo(trans, invoice);
                    // The header is stored before the settlement, which writes check number, cash
                    // and signature and stores the header again.
                    processSettleTransaction(trans, settleTrans, invoice);
                }
                // After the loop the last invoice's route control gets the same
                // straight-even-return update, which the loop applies only when the next invoice
                // starts.
                if (updateSTRAIGHTEVENRETURNSTATUS && routeControl != null && routeControl.getID() > 0) {
                    routeControl.setStraightEvenReturnStatus(1);
                    pdRouteControl.storeInfo(trans, routeControl);
                }
            } catch (Exception e) {
                // Any failure ends the invoice step with "999".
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
        // Without a settle transaction only a message is written; the invoice keeps the values
        // stored by the caller.
        if (settleTrans == null) {
            writeMessage("No Settle Transactions found to import for for invoice " + invoice.getInvoiceNumber());
        } else {
            try {
                // Check number comes from String2 and cash collected from Double2.
                invoice.setCheckNumber(settleTrans.getString2());  //check number
                // This overwrites the cash value, including the 0 set for undeliverable invoices.
                invoice.setCashCollected(settleTrans.getDouble2());    //CashCollected
                if (settleTrans.getImageSignature() != null) {
                    // The Base64 signature from the device is decoded to bytes and wrapped in an
                    // InternalImage with its size.
                    byte[] mydata = new BASE64Decoder().decodeBuffer(settleTrans.getImageSignature());
                    InternalImage signature = new InternalImage();
                    signature.setInternalImageSize(mydata.length);
                    signature.setInternalImageData(mydata);
                    String personIdentification = settleTrans.getString3();
                    // Person identification is cut to its first 6 characters, e.g. "ABCDEFGH"
                    // becomes "ABCDEF".
                    if (personIdentification != null && personIdentification.length() > 6){
                        personIdentification = settleTrans.getString3().substring(0,6);
                    }
                    // The signature is created with the invoice ID, the shortened identification
                    // and the image.
                    pdInvoiceHeader.createInvoiceSignature(trans, invoice.getID(), personIdentification, signature);
                    writeMessage("Create signature for invoice " + invoice.getInvoiceNumber(), 1);
                }
                // The header is stored first, and then the check number is written once more
                // through its own update call.
                pdInvoiceHeader.storeInfo(trans, invoice);
                // Any failure here ends the invoice step with "999".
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
        // Any settlement status above 1 refuses the route, status 2 with the in-progress message
        // and higher values with the completed message.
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
            // A route already at pocket PC status 2, set by the end-of-route transaction, is
            // refused as already imported.
            writeMessage("Route " + routeControl.getRoute().getRouteNumber() + " it is already imported!");
            return false;
        } 
        // For example, settlement status 1 and pocket PC status 1 allow the import.
        return true;
    }
    
    /** Finishes the import process performed on the MDE by updating the
     *  relevant fields in the MobileDevice record.
     */
    protected void updateMobileDevice(Transaction trans, String versionPDA) throws ServerArchipelException {
        // A null version is stored as an empty string.
        if (versionPDA == null) {
            versionPDA = "";
        }
        // Without a device nothing is written.
        if (mobileDevice == null) {
            return;
        }
        // The stored version is replaced only when it differs.
        if (mobileDevice.getRouteAssistantVersion() == null 
            || !mobileDevice.getRouteAssistantVersion().equals(versionPDA)) {
            mobileDevice.setRouteAssistantVersion(versionPDA);
        }
        // Every successful download clears the initial-load flag.
        mobileDevice.setInitialLoadRequired(false);
        // The last load time is the moment of this call, stored with the rest of the download's
        // transaction.
        mobileDevice.setLastLoadStartTimestamp(new Timestamp(System.currentTimeMillis()));
        pdMobileDevice.storeInfo(trans, mobileDevice);
    }
    
    
    
    /** Export data for delivery management  */    
    public ArrayList<ContainerTypeDTO> exportAllContainerTypesData(Transaction trans){
        // Holds the result; a failing query leaves it with only the extra entry added below.
        ArrayList<ContainerTypeDTO> containerTypeDTOList = new ArrayList<ContainerTypeDTO>();
        ArrayList containerTypes = new ArrayList();
        try {
            // Null criteria select all container types; exceptions are swallowed.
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
        // An extra type with ID 0 and the resource text "descriptionUnknown" is always appended
        // last, even when no types were found.
        containerDTO.setID(0L);
        containerDTO.setDescription(res.getString("descriptionUnknown"));
        containerTypeDTOList.add(containerDTO);
        
        return containerTypeDTOList;
    }
    
    /**
     * Collects the containers of every route control of this download; routeControlList must
     * already be filled by exportAllRoutesData, otherwise an empty list comes back.
     */
    public ArrayList<ContainerDTO> exportAllContainerData(Transaction trans){
        ArrayList<ContainerDTO> allContainers = new ArrayList<ContainerDTO>();
        ArrayList containers = null;
        try {
            // The route controls are iterated in selection order, and each one's containers are
            // appended.
            if (routeControlList != null) {
                for (RouteControl rc : routeControlList){
                    containers = pdContainer.getContainersForRAExport(trans, rc.getID());
                    if (containers != null) {
                        allContainers.addAll(containers);
                    }
                }
            }
        } catch (Exception ex){
            // An error stops the collection; containers gathered before it are still returned.
            writeError(ex.getMessage(), ex);
        }
    return allContainers;
}
    
    /** Export data for contacts  */    
    public ArrayList<ContactCategoryDTO> exportAllContactCategoriesData(Transaction trans){
        // Like the other catalogue exports it uses null criteria for all rows, swallows query
        // errors and returns an empty list at worst.
        ArrayList<ContactCategoryDTO> contactCategoryDTOList = new ArrayList<ContactCategoryDTO>();
        ArrayList contactCategories = new ArrayList();
        try {
            // A query failure leaves the list empty without a log entry.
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

    /**
     * Same pattern for contact causes: all rows, session language, empty list on failure.
     */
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

    /**
     * Same pattern for contact resolutions.
     */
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

    /**
     * Same pattern for contact person functions, without a default flag.
     */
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

	/**
	 * Exports every predefined contact note as a phrase with its sequence number, in the session
	 * language; query errors leave an empty list.
	 */
	public ArrayList<ContactPhraseDTO> exportAllContactPhrasesData(Transaction trans) {

		ArrayList<ContactPhraseDTO> contactPhraseDTOList = new ArrayList<ContactPhraseDTO>();

		ArrayList predefinedContactNotes = new ArrayList<PredefinedContactNotes>();

		try {
			// The cast to SelectionCriteria picks the overload taking criteria; null selects all
			// rows.
			predefinedContactNotes = (ArrayList) pdPredefinedContactNotes.getCollection(trans, (SelectionCriteria) null);
		} catch (Exception e) {
		}

		ContactPhraseDTO contactPhraseDTO = null;

		for (PredefinedContactNotes pcn : (ArrayList<PredefinedContactNotes>) predefinedContactNotes) {

			contactPhraseDTO = new ContactPhraseDTO();

			contactPhraseDTO.setContactPhrase_ID(pcn.getID());
			contactPhraseDTO.setPhrase(getDescriptionToExport(pcn, session.getCurrentLanguage()));
			// The sequence number is sent along so the device can order the phrases.
			contactPhraseDTO.setSequencenumber(pcn.getSequenceNumber());

			contactPhraseDTOList.add(contactPhraseDTO);
		}

		return contactPhraseDTOList;
	}

	/**
	 * Builds an SQL-style ID list of all given customers and returns their wearers and wearer
	 * inventories, limited by minRouteDate and maxWearersPDA.
	 */
	public ArrayList<WearerDTO> exportWearersAndWearerInvForRA(Transaction trans, List<Customer> custFromAllRoutesToDownload) throws Exception {

		// The list starts with "(" and the last ID closes it, e.g. customers 7 and 9 give "(7,
		// 9)"; an empty customer list leaves just "(".
		StringBuilder customerIDs = new StringBuilder("(");
		Iterator<Customer> it = custFromAllRoutesToDownload.iterator();
		int index = 1;
		while (it.hasNext()) {
			Customer customer = it.next();
			// index is compared with the list size to choose the closing ")" for the last customer
			// and ", " for the others.
			ABSUtil.concatenateStringsToStringBuilder(customerIDs, new String[] { customer.getID() + (index == custFromAllRoutesToDownload.size() ? ")" : ", ") });
			index++;
		}

		// minRouteDate comes from exportAllRoutesData, so the route export must have run first.
		return pdWearer.getAllWearersAndWearerInventoriesForRA(trans, customerIDs, minRouteDate, maxWearersPDA);
	}

	/**
	 * Stores every garment transaction as a RouteTransaction with approval taken from its type.
	 * Type 300 records are chained to a master record per stop and numberValue7, and type 311
	 * records are applied to the wearer at once. Failures of single records are only logged; other
	 * errors end the step with "999".
	 */
	public void processAllGarmentTransactions(Transaction trans, List<TransactionDTO> allGarmentTrans) throws ServerArchipelException, WebServicesException, Exception {

		if (allGarmentTrans != null && allGarmentTrans.size() > 0) {

			String msgError = "";

			try {

				ListIterator itGarmentTrans = allGarmentTrans.listIterator();
				TransactionDTO garmentTrans = null;

				writeMessage("START processing Garment Transactions ");
				RouteTransaction masterRoute = null;
				long masterRouteTransaction_ID = -1;

				while (itGarmentTrans.hasNext()) {

					garmentTrans = (TransactionDTO) itGarmentTrans.next();

					// Each DTO becomes one new record; the type is loaded to learn whether manual
					// approval is needed.
					RouteTransaction rt = new RouteTransaction();

					rt.setRouteTransactionType(new RouteTransactionType(garmentTrans.getType()));
					// The loaded type also supplies the ID tested for types 300 and 311 below.
					pdRouteTransactionType.load(trans, rt.getRouteTransactionType());

					Timestamp nowTS = new Timestamp(System.currentTimeMillis());

					// Types needing manual approval stay at status 0; others are approved now by
					// the transaction's system user.
					if (rt.getRouteTransactionType().isApproveManually_YN()) {

						// CHECK TYPE IF NEEDS APPROVAL OR NOT

						rt.setApprovalStatus(0);
					} else {

						// Approval timestamp and user are set together with the status.
						rt.setApprovalStatus(1);
						rt.setApprovalTimestamp(nowTS);
						rt.setApprovedBySystemUserID(trans.getSysUserID());
					}

					// Route and stop IDs are taken from the DTO without checks.
					rt.setRouteControl(new RouteControl(garmentTrans.getRouteID()));

					rt.setMobileDevice(mobileDevice);
					rt.setStop(new Stop(garmentTrans.getStopID()));

					// Wearer, wearer inventory and reason code are linked only for positive IDs.
					if (garmentTrans.getWearerID() != null && garmentTrans.getWearerID() > 0) {
						rt.setWearer(new Wearer(garmentTrans.getWearerID()));
					}
					if (garmentTrans.getWearerInvID() != null && garmentTrans.getWearerInvID() > 0) {
						rt.setWearerInventory(new WearerInventory(garmentTrans.getWearerInvID()));
					}

					if (garmentTrans.getReasonCodeID() != null && garmentTrans.getReasonCodeID() > 0) {
						rt.setReasonCode(new ReasonCode(garmentTrans.getReasonCodeID()));
					}

					rt.setCreationSystemUserID(garmentTrans.getCreationSystemUserID());
					rt.setPdaCreationTimestamp(ABSUtil.fromLongToTimestamp(garmentTrans.getCreationTimestamp()));
					rt.setImportedTimestamp(nowTS);
					rt.setDeviceTransaction_ID(garmentTrans.getTransactionDtoID());

					if (garmentTrans.getLongDate1() != null) {
						// LongDate1 is converted as a date.
						rt.setDateValue1(ABSUtil.fromLongToDate(garmentTrans.getLongDate1()));
					}
					if (garmentTrans.getLongDate2() != null) {
						// The value 20991231 is replaced by the ABS maximum date instead of being
						// converted; any other value is converted as a date.
						rt.setDateValue2(garmentTrans.getLongDate2() != 20991231 ? ABSUtil.fromLongToDate(garmentTrans.getLongDate2()) : ABSUtil.getABSMaxDate());
					}
					if (garmentTrans.getLong1() != null) {
						rt.setNumberValue1(garmentTrans.getLong1());
					}
					if (garmentTrans.getLong2() != null) {
						rt.setNumberValue2(garmentTrans.getLong2());
					}
					if (garmentTrans.getLong3() != null) {
						rt.setNumberValue3(garmentTrans.getLong3());
					}
					if (garmentTrans.getLong4() != null) {
						rt.setNumberValue4(garmentTrans.getLong4());
					}
					if (garmentTrans.getLong5() != null) {
						rt.setNumberValue5(garmentTrans.getLong5());
					}
					if (garmentTrans.getLong6() != null) {
						rt.setNumberValue6(garmentTrans.getLong6());
					}
					if (garmentTrans.getLong7() != null) {
						rt.setNumberValue7(garmentTrans.getLong7());
					}
					if (garmentTrans.getLong8() != null) {
						rt.setNumberValue8(garmentTrans.getLong8());
					}
					if (garmentTrans.getLong9() != null) {
						rt.setNumberValue9(garmentTrans.getLong9());
					}
					if (garmentTrans.getLong10() != null) {
						rt.setNumberValue10(garmentTrans.getLong10());
					}
					if (garmentTrans.getString1() != null) {
						rt.setStringValue1(garmentTrans.getString1());
					}
					if (garmentTrans.getString2() != null) {
						rt.setStringValue2(garmentTrans.getString2());
					}
					if (garmentTrans.getString3() != null) {
						rt.setStringValue3(garmentTrans.getString3());
					}
					if (garmentTrans.getString4() != null) {
						rt.setStringValue4(garmentTrans.getString4());
					}
					if (garmentTrans.getString5() != null) {
						rt.setStringValue5(garmentTrans.getString5());
					}
					// String5 is copied a second time with the same result.
					if (garmentTrans.getString5() != null) {
						rt.setStringValue5(garmentTrans.getString5());
					}
					if (garmentTrans.getString6() != null) {
						rt.setStringValue6(garmentTrans.getString6());
					}
					if (garmentTrans.getString7() != null) {
						rt.setStringValue7(garmentTrans.getString7());
					}
					if (garmentTrans.getString8() != null) {
						rt.setStringValue8(garmentTrans.getString8());
					}
					if (garmentTrans.getString9() != null) {
						rt.setStringValue9(garmentTrans.getString9());
					}
					if (garmentTrans.getString10() != null) {
						rt.setStringValue10(garmentTrans.getString10());
					}
					if (garmentTrans.getDouble1() != null) {
						rt.setDoubleValue1(garmentTrans.getDouble1());
					}
					if (garmentTrans.getDouble2() != null) {
						rt.setDoubleValue2(garmentTrans.getDouble2());
					}
					if (garmentTrans.getDouble3() != null) {
						rt.setDoubleValue3(garmentTrans.getDouble3());
					}
					if (garmentTrans.getDouble4() != null) {
						rt.setDoubleValue4(garmentTrans.getDouble4());
					}
					if (garmentTrans.getDouble5() != null) {
						rt.setDoubleValue5(garmentTrans.getDouble5());
					}
					if (garmentTrans.getDouble6() != null) {
						rt.setDoubleValue6(garmentTrans.getDouble6());
					}
					if (garmentTrans.getDouble7() != null) {
						rt.setDoubleValue7(garmentTrans.getDouble7());
					}
					if (garmentTrans.getDouble8() != null) {
						rt.setDoubleValue8(garmentTrans.getDouble8());
					}
					if (garmentTrans.getDouble9() != null) {
						rt.setDoubleValue9(garmentTrans.getDouble9());
					}
					if (garmentTrans.getDouble10() != null) {
						rt.setDoubleValue10(garmentTrans.getDouble10());
					}

					try {

						// Type 300 records are grouped: the first record for a stop and
						// numberValue7 is created, reloaded and stored as its own master.
						// Following records with the same stop and numberValue7 point to it; a
						// different stop or value starts a new master.
						if (rt.getRouteTransactionType().getID() == 300L) {

							// The master is loaded lazily by its ID, only when a following type
							// 300 record needs it.
							if (masterRouteTransaction_ID != -1 && masterRoute == null) {
								masterRoute = new RouteTransaction(masterRouteTransaction_ID);
								pdRouteTransaction.load(trans, masterRoute);
							}

							// For example, three records for stop 5 with numberValue7 values 1, 1
							// and 2 give a new master, a child of that master, and a second new
							// master.
							if (masterRoute == null || masterRoute.getStop().getID() != rt.getStop().getID() || masterRoute.getNumberValue7() != rt.getNumberValue7()) {

								// The created record's ID becomes the master ID for the records
								// that follow.
								masterRouteTransaction_ID = pdRouteTransaction.create(trans, rt);

								// Cleared so that the next type 300 record reloads the master from
								// the data layer.
								masterRoute = null;

								// The new record is reloaded, given itself as master and stored
								// again.
								pdRouteTransaction.load(trans, rt);
								rt.setMasterRouteTransaction(new RouteTransaction(masterRouteTransaction_ID));
								pdRouteTransaction.store(trans, rt);

							} else {
								// Follower records are created with the loaded master already set.
								rt.setMasterRouteTransaction(masterRoute);
								pdRouteTransaction.create(trans, rt);
							}
						} else {
							// Other garment types are created without master handling, and they do
							// not reset the current master.
							pdRouteTransaction.create(trans, rt);
						}

						// Type 311 records are applied to the wearer right after they are saved.
						if (rt.getRouteTransactionType().getID() == 311L) {
							processModifyWearerTransaction(trans, rt);
						}

					} catch (Exception ex) {

						// msgError stays empty in this method, so only the exception tells the
						// cause.
						writeError("Error occurred while creating Garment Transaction for transactiontype " + msgError, ex);
					}
				}
			} catch (RuntimeException re) {

				writeError("Error occurred on upload while processing Garment Transactions. " + msgError, re);
				throw new WebServicesException("999");

			} catch (Exception e) {

				writeError("Error occurred on upload while processing Garment Transactions. " + msgError, e);
				throw new WebServicesException("999");
			} finally {

				writeMessage("END processing Garment Transactions");
			}
		} else {

			writeMessage("No Garment Transactions found to import!");
		}
	}

	/**
	 * Applies a cart unload scan. A positive packing note container ID in numberValue1 sets that
	 * container's delivery scan time and moves its container. Otherwise the container is found by
	 * the ID code in stringValue1, moved and given a distribution point when it has none. A scan
	 * older than the container's last stay change day leaves stay and date unchanged, and a scan
	 * record is created in both paths.
	 */
	private void processContainerTransactionUnload(Transaction trans, RouteTransaction routeTrans, long stopID) throws Exception {

		// numberValue1 is cast to long to get the packing note container ID; 0 or less selects the
		// ID-code path.
		long packingNoteContainerID = (long) routeTrans.getNumberValue1();
		String idCode = routeTrans.getStringValue1();
		Timestamp scanDateTime = routeTrans.getPdaCreationTimestamp();

		writeMessage("For PackingNoteContainer ID " + packingNoteContainerID + ", stopID " + stopID + "  process STOP_TRANSACTION_UNLOAD_SCAN transaction !", 1);

		PackingNoteContainer pnc = new PackingNoteContainer(packingNoteContainerID);

		// The packing note container is loaded and updated only when its ID is positive.
		if (packingNoteContainerID > 0) {

			pdPackingNoteContainer.load(trans, pnc);
			// The PDA creation time of the record becomes the delivery scan time.
			pnc.setDeliveryScanTimestamp(scanDateTime);
			pdPackingNoteContainer.storeInfo(trans, pnc);

			if (pnc.getContainer() != null) {
				Container container = new Container(pnc.getContainer().getID());
				pdContainer.loadInfo(trans, container);

				// The stay change timestamp is cut to its day, so any scan on that day counts as
				// not earlier; e.g. a scan at 08:00 on the same day as a change at 14:00 still
				// updates.
				Timestamp stayChangeDate = container.getStayChangeDate() != null ? new Timestamp(ABSUtil.getDateWithoutTime(container.getStayChangeDate().getTime()))
						: null;

				// A scan from an earlier day than the last stay change is only logged, so an older
				// scan cannot override a newer state.
				if (stayChangeDate != null && ABSUtil.compareTimestamps(scanDateTime, stayChangeDate, false) < 0) {
					writeMessage("For PackingNoteContainer ID scan date from PDA " + dateAndTimeFormat.format(scanDateTime) + " is lower than stayChangeDate "
							+ dateAndTimeFormat.format(container.getStayChangeDate()) + ". Container Stay and Date will not be updated.", 1);
				} else {
					// The new stay ID is looked up with the arguments 2 and 21; the previous stay
					// is kept as prevStay.
					Stay stay = new Stay(AppServer.getInstance().getStayID(2, 21, session.getLocale()));

					// The current stay is kept as previous stay before it is replaced.
					container.setPrevStay(container.getStay());

					container.setStay(stay);
					container.setStayChangeDate(scanDateTime);
					pdContainer.storeInfo(trans, container);
				}

				// A container scan with transaction type "546" is created in both outcomes,
				// whether or not the stay changed.
				try {
					// makeScan builds the scan from the container for the session's user session.
					ContainerScan containerScan = container.makeScan(session.toUserSession(), AppServer.getInstance().getTransactionTypeID("546", session.getLocale()));
					// The scan's business unit is the container's last unit, otherwise its own
					// unit, otherwise unset.
					if (container.getLastBusinessUnit() != null) {
						containerScan.setBusinessUnit(new BusinessUnit(container.getLastBusinessUnit().getID()));
					} else {
						if (container.getBusinessUnit() != null) {
							containerScan.setBusinessUnit(container.getBusinessUnit());
						}
					}

					pdContainerScan.create(trans, containerScan);
				} catch (RuntimeException e) {
					throw e;
				} catch (Exception e) {
					// Checked exceptions from the scan are only logged; runtime exceptions are
					// rethrown and end the stop step with "999".
					writeError("Error creating container scan for packingNoteContainerID " + packingNoteContainerID + ", stopID " + stopID);
				}
			}

		} else {

			// In this path the container is found by the ID code from stringValue1.
			Container container = (Container) pdContainer.getContainer(trans, idCode);

			if (container != null) {
				Timestamp stayChangeDate = container.getStayChangeDate() != null ? new Timestamp(ABSUtil.getDateWithoutTime(container.getStayChangeDate().getTime()))
						: null;

				if (stayChangeDate != null && ABSUtil.compareTimestamps(scanDateTime, stayChangeDate, false) < 0) {
					writeMessage("For PackingNoteContainer ID scan date from PDA " + dateAndTimeFormat.format(scanDateTime) + " is lower than stayChangeDate "
							+ dateAndTimeFormat.format(container.getStayChangeDate()) + ". Container Stay and Date will not be updated.", 1);
				} else {
					// look up the packing notes of this stop
					SelectionCriteria sc = new SelectionCriteria();
					// The packing notes of the stop supply the distribution point when there are
					// any.
					sc.addCondition("stop_id", 1, Long.valueOf(stopID), 9);
					ArrayList<PackingNote> pns = (ArrayList<PackingNote>) pdPackingNote.getCollection(trans, sc);

					DistributionPoint dp = null;
					// The first packing note found is used; without notes, the stop's route stop
					// or the customer supplies the distribution point.
					if (pns != null && pns.size() != 0) {
						// take the first

						PackingNote pn = pns.get(0);
						pdPackingNote.load(trans, pn);

						dp = pn.getDistributionPoint();
					} else {
						// The stop is loaded to reach its route stop and customer.
						Stop stop = new Stop(stopID);
						pdStop.load(trans, stop);
						// With a route stop that has a delivery point, the first active
						// distribution point of the route control for this stop is used.
						if (stop.getRouteStop() != null && stop.getRouteStop().getDeliveryPoint() != null && stop.getRouteStop().getDeliveryPoint().getID() > 0) {
							ArrayList<DistributionPoint> dps = pdDistributionPoint.getAllActiveDistrPointsForRouteControl(trans, routeTrans.getRouteControl().getID(), stopID);
							if (dps != null && dps.size() > 0)
								dp = dps.get(0);
						} else {
							// Otherwise the first distribution point of the stop's customer is
							// used.
							dp = pdDistributionPoint.getFirstDistributionPointOfCustomer(trans, stop.getCustomer().getID(), false, 0, true);
						}
					}

					// Same stay arguments as the packing-note path.
					Stay stay = new Stay(AppServer.getInstance().getStayID(2, 21, session.getLocale()));

					container.setPrevStay(container.getStay());

					container.setStay(stay);
					container.setStayChangeDate(scanDateTime);
					// Only this path sets the last out-scan date, which the pick-up later uses to
					// count days at the customer.
					container.setLastOutScanDate(scanDateTime);
					// A container already linked to a distribution point keeps it; only a missing
					// one or one with ID 0 or below is replaced.
					if (container.getDistributionPoint() == null || container.getDistributionPoint().getID() <= 0)
						container.setDistributionPoint(dp);

					pdContainer.storeInfo(trans, container);
				}

				try {
					ContainerScan containerScan = container.makeScan(session.toUserSession(), AppServer.getInstance().getTransactionTypeID("546", session.getLocale()));
					if (container.getLastBusinessUnit() != null) {
						containerScan.setBusinessUnit(container.getLastBusinessUnit());
					} else {
						if (container.getBusinessUnit() != null) {
							containerScan.setBusinessUnit(container.getBusinessUnit());
						}
					}

					// The scan is created with the same unit rules as the packing-note path.
					pdContainerScan.create(trans, containerScan);
				} catch (RuntimeException e) {
					throw e;
				} catch (Exception e) {
					writeError("Error creating container scan for packingNoteContainerID " + packingNoteContainerID + ", stopID " + stopID);
				}
			} else {
				// No container for the ID code only writes an error; the record is still marked
				// processed by the caller.
				writeError("Could not find container, stopID " + stopID);
			}
		}
	}

	/**
	 * Applies a cart pick-up scan. The container is found by the ID code in stringValue1 and,
	 * unless the scan is from an earlier day than its last stay change, it gets a new stay. Its
	 * distribution point moves to lastDistributionPoint and is cleared, and the days since the
	 * last out-scan are added. A scan with transaction type "547" is always created for a found
	 * container.
	 */
	private void processContainerTransactionPickUp(Transaction trans, RouteTransaction routeTrans, long stopID) throws Exception {

		Timestamp scanDateTime = routeTrans.getPdaCreationTimestamp();

		// The container must exist and have a positive ID; otherwise only an error is written.
		Container container = (Container) pdContainer.getContainer(trans, routeTrans.getStringValue1());

		if (container != null && container.getID() > 0) {
			pdContainer.loadInfo(trans, container);

			// Same day-based comparison as for unloading.
			Timestamp stayChangeDate = container.getStayChangeDate() != null ? new Timestamp(ABSUtil.getDateWithoutTime(container.getStayChangeDate().getTime()))
					: null;

			if (stayChangeDate != null && ABSUtil.compareTimestamps(scanDateTime, stayChangeDate, false) < 0) {
				writeMessage("For PackingNoteContainer ID scan date from PDA " + dateAndTimeFormat.format(scanDateTime) + " is lower than stayChangeDate "
						+ dateAndTimeFormat.format(container.getStayChangeDate()) + ". Container Stay and Date will not be updated.", 1);
			} else {
				// The new stay ID is looked up with the arguments 2 and 22.
				Stay stay = new Stay(AppServer.getInstance().getStayID(2, 22, session.getLocale()));

				container.setPrevStay(container.getStay());

				container.setStay(stay);
				container.setStayChangeDate(scanDateTime);
				if (container.getDistributionPoint() != null) {
					pdDistributionPoint.load(trans, container.getDistributionPoint());
				}

				// The distribution point is loaded first so its link can be made and kept as last
				// distribution point.
				container.setLastDistributionPoint(container.getDistributionPoint() != null ? container.getDistributionPoint().makeDistributionPointLink() : null);
				// After a pick-up the container has no current distribution point.
				container.setDistributionPoint(null);
				// Days between the last out-scan and this scan are added to the previous days at
				// the customer.
				container.setNumberOfDaysAtCustPrev(container.getNumberOfDaysAtCustPrev() + ABSUtil.getNoDaysInBetween(container.getLastOutScanDate(), scanDateTime));

				pdContainer.storeInfo(trans, container);
			}

			try {
				// A scan with transaction type "547" is created even when the stay was not
				// changed.
				ContainerScan containerScan = container.makeScan(session.toUserSession(), AppServer.getInstance().getTransactionTypeID("547", session.getLocale()));
				if (container.getLastBusinessUnit() != null) {
					containerScan.setBusinessUnit(new BusinessUnit(container.getLastBusinessUnit().getID()));
				} else {
					if (container.getBusinessUnit() != null) {
						containerScan.setBusinessUnit(container.getBusinessUnit());
					}
				}

				pdContainerScan.create(trans, containerScan);
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				writeError("Error creating container scan for IDCode " + routeTrans.getStringValue1() + ", stopID " + stopID);
			}
		} else {
			writeError("Container " + routeTrans.getStringValue1() + " not found at stop " + stopID);
		}
	}

    /**
     * Stores every flag transaction (type 800) as an approved RouteTransaction and then puts the
     * flag from Long1 on the unique item whose ID code is in String1. Each record ends with status
     * 2 on success or 3 when the flag or item is missing or the flag cannot be placed, and is
     * stored again with a processed time.
     */
    public void processAllGarmentFlagTransactions(Transaction trans, List<TransactionDTO> allGarmentTrans) throws Exception {
        if (allGarmentTrans != null && allGarmentTrans.size() > 0) {
            //we import then all the flag transactions
            RouteTransaction rt = null;
            for (TransactionDTO garmentTrans : allGarmentTrans) {
                // Wearer and wearer inventory are linked from the DTO IDs without checks.
                rt = new RouteTransaction();
                Timestamp nowTS = new Timestamp(System.currentTimeMillis());

                rt.setRouteTransactionType(new RouteTransactionType(garmentTrans.getType()));
                rt.setRouteControl(new RouteControl(garmentTrans.getRouteID()));
                rt.setMobileDevice(mobileDevice);
                rt.setStop(new Stop(garmentTrans.getStopID()));
                rt.setWearer(new Wearer(garmentTrans.getWearerID()));
                rt.setWearerInventory(new WearerInventory(garmentTrans.getWearerInvID()));
                rt.setCreationSystemUserID(garmentTrans.getCreationSystemUserID());
                rt.setPdaCreationTimestamp(ABSUtil.fromLongToTimestamp(garmentTrans.getCreationTimestamp()));
                rt.setImportedTimestamp(nowTS);
                rt.setDeviceTransaction_ID(garmentTrans.getTransactionDtoID());
                rt.setReasonCode(null);
                rt.setStringValue1(garmentTrans.getString1());//IDCode
                rt.setStringValue2(garmentTrans.getString2());//User remark
                // Flag records are approved at once; their type's manual-approval setting is not
                // read here.
                rt.setApprovalStatus(1);
                rt.setApprovalTimestamp(nowTS);
                rt.setApprovedBySystemUserID(trans.getSysUserID());
                rt.setProcessStatus(0);
                rt.setTimestamp(nowTS);
                rt.setProcessErrorMessage(null);

                try {
                    // The ID from create is set on the record so that the final store updates it;
                    // a create failure is only logged.
                    rt.setID(pdRouteTransaction.create(trans, rt));
                } catch (Exception ex) {
                    writeError("Error occurred while creating RouteTransaction for SCAN_GARMENT_FLAG_ITEM ", ex);
                }

                //First load the flag, then put it on the garment
                Flag flag = new Flag(garmentTrans.getLong1());
                // The flag from Long1 is loaded first; a failure sets status 3 and nothing is
                // placed.
                try {
                    pdFlag.load(trans, flag);
                } catch (Exception ex) {
                    //If the flag cannot be loaded, it stays null and the transaction is marked as failed
                    writeError("Error placing flag on" + rt.getStringValue1() + "  flag with ID " + garmentTrans.getLong1() + " deleted from flag table.", ex);
                    // flag is set to null so the placement step below is skipped.
                    flag = null;
                    rt.setProcessStatus(3);
                }

                if (flag != null) {
                    //Get the garment and put the flag on it
                    UniqueItem ui = pdUniqueItem.getUniqueItemByIDCode(trans, session.getCurrentBusinessUnit().getID(), garmentTrans.getString1());

                    // The item is looked up by ID code within the session's current business unit.
                    if (ui != null) {
                        long time = System.currentTimeMillis();
                        try {
                            // The flag is placed with today's date and the user remark from
                            // String2; an exception here sets status 3.
                            pdUniqueItemFlag.addUniqueItemFlagRA(trans, ui.getID(), flag.getID(), new java.sql.Date(time), rt.getStringValue2());
                            rt.setProcessStatus(2);
                        } catch (Exception e) {
                            writeError("Error placing flag " + flag.getCode() + " on " + garmentTrans.getString1() + " . Flag already put.", e);
                            rt.setProcessStatus(3);
                        }
                    } else {
                        writeError("Error placing flag " + flag.getCode() + " on " + garmentTrans.getString1() + " . Unique item not found.", null);
                        rt.setProcessStatus(3);
                    }
                }
                // The processed time is the same timestamp used at import.
                rt.setProcessedTimestamp(nowTS);
                // Stored whatever the outcome, so each flag record keeps its final status.
                pdRouteTransaction.store(trans, rt);
            }
        } else {
            writeMessage("No Garment Flag Transactions found to import!", 1);
        }

    }

    /**
     * Stores every replace transaction (type 801) as an approved RouteTransaction and then starts
     * a replacement for the non-pool unique item with the ID code in String1. The reason comes
     * from Long1 and the remark from String2. The record ends with status 2 when the replacement
     * was requested and 3 when the item is missing, is a pool item, already has a replacement in
     * progress, or any step fails.
     */
    public void processAllGarmentReplaceTransactions(Transaction trans, List<TransactionDTO> allGarmentTrans) throws Exception {

        if (allGarmentTrans != null && allGarmentTrans.size() > 0) {
            //we import then all the replace transactions
            RouteTransaction rt = null;
            for (TransactionDTO garmentTrans : allGarmentTrans) {
                rt = new RouteTransaction();
                Timestamp nowTS = new Timestamp(System.currentTimeMillis());

                rt.setRouteTransactionType(new RouteTransactionType(garmentTrans.getType()));
                rt.setRouteControl(new RouteControl(garmentTrans.getRouteID()));
                rt.setMobileDevice(mobileDevice);
                rt.setStop(new Stop(garmentTrans.getStopID()));
                rt.setWearer(new Wearer(garmentTrans.getWearerID()));
                rt.setWearerInventory(new WearerInventory(garmentTrans.getWearerInvID()));
                rt.setCreationSystemUserID(garmentTrans.getCreationSystemUserID());
                rt.setPdaCreationTimestamp(ABSUtil.fromLongToTimestamp(garmentTrans.getCreationTimestamp()));
                rt.setImportedTimestamp(nowTS);
                rt.setDeviceTransaction_ID(garmentTrans.getTransactionDtoID());
                rt.setReasonCode(null);
                rt.setStringValue1(garmentTrans.getString1());//IDCode
                rt.setStringValue2(garmentTrans.getString2());//User remark
                rt.setApprovalStatus(1);
                rt.setApprovalTimestamp(nowTS);
                rt.setApprovedBySystemUserID(trans.getSysUserID());
                rt.setProcessStatus(0);
                rt.setTimestamp(nowTS);
                rt.setProcessErrorMessage(null);

                try {
                    rt.setID(pdRouteTransaction.create(trans, rt));
                } catch (Exception ex) {
                    writeError("Error occurred while creating RouteTransaction for SCAN_GARMENT_REPLACE_ITEM ", ex);
                }

                //Load the reason code of the replacement
                ReasonCode reasonCode = new ReasonCode(garmentTrans.getLong1());
                // Any exception in the block below sets status 3 and is logged.
                try {
                    // The reason code from Long1 is the reason of the replacement.
                    pdReasonCode.load(reasonCode);
                    //Get ui from trans.string1
                    UniqueItem ui = pdUniqueItem.getUniqueItemByIDCode(trans, session.getCurrentBusinessUnit().getID(), garmentTrans.getString1());
                    // The found item is loaded; the null check comes after this call.
                    pdUniqueItem.load(trans, ui);
                    //Load the RouteControl
                    //From routeControl.loadInfo we get the driving date which we need for inserting into replacement
                    pdRouteControl.loadInfo(trans, rt.getRouteControl());

                    // Only a found item can be replaced; a missing one gets status 3.
                    if (ui != null) {
                        //see if it is a pool product, in that case do not replace
                        if (ui instanceof UniqueItemNonPool) {
                            //If ui is non pool then replace
                            UniqueItemNonPool uip = new UniqueItemNonPool(ui.getID());
                            // Pool items are refused; a non-pool item is loaded as
                            // UniqueItemNonPool to check its replacement order line.
                            pdUniqueItemNonPool.load(trans, uip);
                            //Check if garment already has a replacement in progress
                            if (uip.getReplacementWorkOrderLine() == null) {
                                //Add to replacement（取替）
                                //ArrayList of ReplacementRenewal holding only the one selection made on the PDA
                                pdWearerEmployment.loadRelatedInfo(trans, uip.getWearerEmployment());
                                // The selections list holds the single replacement chosen on the
                                // device.
                                ArrayList selections = new ArrayList();
                                Wearer wearer = uip.getWearerEmployment().getWearer();
                                // The replacement carries the wearer employment, its sequence
                                // number, product, size, finishing method and the item's ID.
                                ReplacementRenewal rr = new ReplacementRenewal();
                                rr.setWearerEmployment(uip.getWearerEmployment());
                                rr.setEmploymentNr(uip.getWearerEmployment().getSequenceNumber());
                                rr.setProduct(ui.getProduct());
                                rr.setSize(ui.getSizeDefinition());
                                rr.setFinishingMethod(ui.getFinishingMethod());
                                rr.addUniqueID(uip.getID());
                                selections.add(rr);
                                ReplacementRenewalProcedure replren = new ReplacementRenewalProcedure(this.session);
                                // The requested date defaults to the day after the route's driving
                                // date.
                                Date requestedDate = ABSUtil.getDatePlusDays(rt.getRouteControl().getDrivingDate(), 1);
                                try {
                                    // The requested date is replaced by the next delivery date for
                                    // the wearer's delivery point; a failure keeps the default and
                                    // is only written to the debug log.
                                    long dpID = pdWearer.getDeliveryPointOfEmployment(trans, wearer.getID(), uip.getWearerEmployment().getSequenceNumber());
                                    requestedDate = contractService.getNextDeliveryDateWithRouteStop(trans, requestedDate, uip.getWearerEmployment().getWearer().getCustomer().getID(), -1L, 2, true, dpID);
                                } catch (Exception ex) {
                                    writeDebug("Error getting requestedDate " + ex.getMessage());
                                }
                                // The default work order priority is used, or a new priority built
                                // from the work order type value when none exists.
                                OrderPriority orderPriority = null;
                                //Get default order priority
                                orderPriority = pdOrderPriority.getDefaultPriority(trans, OrderPriority.OrderType.WORKORDER, true);
                                //If no orderpriority can be found then just create a new one
                                if (orderPriority == null) {
                                    // The fallback priority is built from the work order type
                                    // value.
                                    orderPriority = new OrderPriority(OrderPriority.OrderType.WORKORDER.getValue());
                                }
                                // The replacement is requested with the route's driving date as
                                // order date, the requested date, the reason code and the device
                                // remark from String2.
                                replren.replaceSelectionsOnTrans(null, trans, false, uip.getWearerEmployment().getWearer().getCustomer().getID(), selections, false, garmentTrans.getString2(), new java.sql.Date(rt.getRouteControl().getDrivingDate().getTime()), requestedDate, reasonCode, 2, false, false, settingActivateReplacementFlag, "", false, null, -1L, uip.getWearerEmployment().getWearer().getID(), false, null, false, 4, orderPriority.getID(), -1L, ABSUtil.getABSMaxDate());

                                // Status 2 means the replacement request was made.
                                rt.setProcessStatus(2);
                            } else {
                                // An item with a replacement order line is not replaced again.
                                rt.setProcessStatus(3);
                                writeError("Error replacing " + rt.getStringValue1() + " . Replacement already in progress.", null);
                            }
                        } else {
                            // Pool items are refused with status 3.
                            rt.setProcessStatus(3);
                            writeError("Error replacing " + rt.getStringValue1() + " . Replace not allowed for pool items.", null);
                        }
                    } else {
                        rt.setProcessStatus(3);
                        writeError("If not found then store error message\n\t\t" + "Error replacing " + rt.getStringValue1() + " . Unique item not found.\n", null);
                    }

                } catch (Exception ex) {
                    // Any failure in the lookup or replacement sets status 3.
                    rt.setProcessStatus(3);
                    writeError("Error replacing " + rt.getStringValue1() + ".  reasoncode with ID " + rt.getNumberValue1() + " deleted from flag table.", ex);
                }

                // The record is stored again with its final status and processed time.
                rt.setProcessedTimestamp(nowTS);
                pdRouteTransaction.store(trans, rt);
            }
        } else {
            writeMessage("No Garment Replace Transactions found to import!", 1);
        }
    }

    
    /**
     * Applies a modify-wearer record (type 311) to the wearer and each of its employments. Wearer
     * data comes from string values 1 to 5 and 8, the wearer number from numberValue7, the
     * department from numberValue8, bank and locker from string values 9 and 10, the locker ID
     * from doubleValue2 and the wearer function from numberValue10. Each failure logs and returns,
     * leaving changes made before it in the transaction.
     */
    public void processModifyWearerTransaction(Transaction trans, RouteTransaction routeTrans) throws Exception {
        Stop stop = null;
        Customer customer = null;
        Locker locker = null;
        DistributionPoint dp = null;
        long dpID = -1;
        try {
            // The customer is found through the stop when the record has a positive stop ID; a
            // lookup failure logs and returns.
            if (routeTrans.getStop() != null && routeTrans.getStop().getID() > 0) {
                stop = pdStop.getCustomerForStop(trans, routeTrans.getStop().getID());
                customer = stop.getCustomer();
            }
        } catch (ServerArchipelException sae) {
            writeError("Error while searching stop for stopID " + routeTrans.getStop().getID());
            return;
        }

        // The initial text is overwritten by the check's result on the next statement.
        String msgError = "Error on creating modify wearer method";
        //Check if the wearer can be edited
        msgError = checkValidEditWearerInvTrans(trans, routeTrans, customer);
        // A non-empty message from the check stops the modification.
        if (!msgError.equals("")) {
            writeError(msgError, null);
            return;
        }
        // Without a wearer on the record nothing else is changed.
        if (routeTrans.getWearer() != null) {
            Wearer wearer = routeTrans.getWearer();
            pdWearer.load(trans, wearer);
            // The old number is kept so that a change of number can be detected.
            long oldWearerNumber = wearer.getWearerNumber();
            // check that a changed wearer number is still free
            if (oldWearerNumber != routeTrans.getNumberValue7()) {
                try {
                    // A default wearer number of 0 is raised to 1 before the free-number search.
                    if (defaultWearerNr == 0) {
                        defaultWearerNr = 1;
                    }
                    long wearerNr = -1;
                    msgError = "Check in the new wearer number if free for " + routeTrans.getNumberValue7() + " check for errors in server log !!";
                    // The search returns the first free number for the customer starting at the
                    // requested one; any other result means the requested number is taken.
                    wearerNr = pdWearer.getFirstFreeWearerPerCustomerNumber(trans, customer.getID(), routeTrans.getNumberValue7(), defaultWearerNr, null);
                    // For example, requesting 12 when 12 is taken returns another number, and the
                    // modification stops.
                    if (wearerNr != routeTrans.getNumberValue7()) {
                        writeError("The wearer from PDA with number " + routeTrans.getNumberValue7() + " already exists! The modify wearer process in stopped! ");
                        return;
                    }
                } catch (Exception ex) {
                    writeError(msgError);
                    return;
                }
            }
            //update wearer data
            wearer.setWearerNumber(routeTrans.getNumberValue7());
            // The wearer is assigned to the stop's customer.
            wearer.setCustomer(customer);
            wearer.setFullName(routeTrans.getStringValue1());
            wearer.setFirstName(routeTrans.getStringValue4());
            wearer.setEmblemName(routeTrans.getStringValue2());
            wearer.setSearchName(routeTrans.getStringValue3());
            wearer.setRemark(routeTrans.getStringValue5());
            // Sex is always set to 'M'.
            wearer.setSex('M');
            wearer.setCustomerEmployeeNumber(routeTrans.getStringValue8());

            try {
                pdWearer.store(trans, wearer);
            } catch (ServerArchipelException sae) {
                writeError("Error when modify  wearer record " + oldWearerNumber + " for customer " + wearer.getCustomer().getName());
                return;
            }

            // wearer employment update
            ArrayList wearerEmployments = wearer.getWearerEmployments();
            // Every employment of the wearer receives the same changes.
            Iterator it = wearerEmployments.iterator();

            while (it.hasNext()) {
                WearerEmployment we = (WearerEmployment) it.next();
                pdWearerEmployment.load(trans, we);
                // Bank and locker strings come from string values 9 and 10.
                String bankStr = routeTrans.getStringValue9();
                String lockerStr = routeTrans.getStringValue10();

                try {
                    // The first distribution point of the department in numberValue8 is set on the
                    // employment; a failure stops the modification.
                    msgError = "First Distribution point record for wearer " + routeTrans.getNumberValue7() + " on department ID " + routeTrans.getNumberValue8() + " can not be found.";
                    //set the dp to the wearer employment
                    dpID = pdDistributionPoint.getFirstDistributionPointOfDepartment(trans, routeTrans.getNumberValue8());
                    // The distribution point is loaded so its delivery point can be used.
                    dp = new DistributionPoint(dpID);
                    pdDistributionPoint.load(trans, dp);
                    we.setDistributionPoint(dp);

                    //with a bank, locker string or locker ID the delivery point is cleared
                    if (bankStr != null && !bankStr.equals("") || lockerStr != null && !lockerStr.equals("")
                            || routeTrans.getDoubleValue2() > 0.0) {
                        // A bank, a locker string or a locker ID clears the employment's delivery
                        // point; without them the distribution point's delivery point is used.
                        we.setDeliveryPoint(null);
                    } else {
                        we.setDeliveryPoint(dp.getDeliveryPoint()); //set the delivery point
                    }
                } catch (Exception ex) {
                    // problem wearer has no valid dp
                    writeError(msgError);
                    return;
                }

                // replace the wearer function when the mobile sent a different one
                if (routeTrans.getNumberValue10() > 0 && we.getWearerFunction() != null && we.getWearerFunction().getID() != routeTrans.getNumberValue10()) {
                    // The function is replaced only when a positive ID was sent and it differs
                    // from the current one.
                    we.setWearerFunction(new WearerFunction(routeTrans.getNumberValue10()));
                }

                //Setting locker
                if (routeTrans.getDoubleValue2() > 0) {
                    // A positive locker ID loads that locker and marks it with status 2.
                    try {
                        msgError = "Error when load locker ID record " + routeTrans.getDoubleValue2() + " for wearer " + routeTrans.getNumberValue7() + " : Please check, locker does not exits ";
                        locker = new Locker();
                        locker.setID((long) routeTrans.getDoubleValue2());
                        pdLocker.load(trans, locker);
                        // The locker's status is set to 2 before it is stored.
                        locker.setLockerStatus((short) 2);

                        msgError = "Error when update locker record with status occupied  : locker/ bank  " + locker.getLocker() + "/ " + locker.getBank() + " for wearer " + routeTrans.getNumberValue7();
                        pdLocker.store(trans, locker);
                    } catch (Exception e) {
                        writeError(e.getMessage(), e);
                        return;
                    }
                    // otherwise create a locker from the locker and bank strings of the mobile
                } else {
                    // Without a locker ID, a non-empty locker string creates a new locker for the
                    // customer with the sent bank and the distribution point's delivery point.
                    if (routeTrans.getStringValue10() != null && !routeTrans.getStringValue10().equals("")) {
                        try {
                            locker = new Locker();
                            locker.setLocker(routeTrans.getStringValue10());
                            locker.setLockerStatus((short) 2);
                            locker.setCustomer(customer);
                            // The bank comes from stringValue9, next to the locker text from
                            // stringValue10.
                            locker.setBank(routeTrans.getStringValue9());
                            locker.setDeliveryPoint(dp.getDeliveryPoint());

                            pdLocker.create(trans, locker);

                        } catch (Exception e) {
                            writeError(e.getMessage(), e);
                            return;
                        }

                    }
                }
                // The employment receives the locker chosen above, which may be null when none was
                // sent.
                we.setLocker(locker);
                we.setWearer(wearer);
                try {
                    // The message is prepared before storing so a failure can name the wearer and
                    // customer.
                    msgError = "Error when modify wearer employment record for wearer " + routeTrans.getNumberValue7() + ", customer " + customer.getName() + "! Please check error logs!";
                    pdWearerEmployment.store(trans, we);
                } catch (Exception e) {
                    writeError(msgError);
                    return;
                }
            }

        }
    }

    /**
     * Groups on-site soil scans (type 803) by stop and passes each stop's scans to ScanProcesses.
     * Each scan is a pair of the scan code from String1 and a time string cut from the creation
     * timestamp.
     */
    public void processAllGarmentSoilTransactions(Transaction trans, List<TransactionDTO> allGarmentSoilTrans, String mobileDeviceCode) throws Exception {
        if (allGarmentSoilTrans != null && allGarmentSoilTrans.size() > 0) {
            // The current business unit gets this request's plant before scans are processed.
            if (session.getCurrentBusinessUnit() != null) {
                session.getCurrentBusinessUnit().setPlant(plant);
            }
            //Map containing all the soil transactions per stop
            Map allSoilTransHMPerStop = null;
            //We group the transactions by stop
            for (TransactionDTO soilTrans : allGarmentSoilTrans) {
                // The map is created at the first transaction; its key is the stop ID.
                if (allSoilTransHMPerStop == null) {
                    allSoilTransHMPerStop = new HashMap();
                }

                List soilTransactionsPerStop = (ArrayList) allSoilTransHMPerStop.get(soilTrans.getStopID());

                if (soilTransactionsPerStop == null) {
                    soilTransactionsPerStop = new ArrayList();
                }

                soilTransactionsPerStop.add(soilTrans);
                // The put keeps the list, new or existing, under the stop ID.
                allSoilTransHMPerStop.put(soilTrans.getStopID(), soilTransactionsPerStop);//we change the existing values for this stopID

            }


            // Stops are handled in the map's iteration order, which a HashMap does not define.
            Iterator itHash = allSoilTransHMPerStop.entrySet().iterator();
            Map.Entry pairsHash = null;
            long stopID = -1;

            List soilScansListPerStopList = null;
            while (itHash.hasNext()) {//for each hashmap element which is a pair <stopID, ArrayList<TransactionDTO>>
                pairsHash = (Map.Entry) itHash.next();
                // The key is cast to a primitive long, unboxing the stop ID.
                stopID = (long) pairsHash.getKey();
                writeMessage("Onsite Soil Scan for stopID " + stopID, 6);
                soilScansListPerStopList = (List) pairsHash.getValue();

                ListIterator<TransactionDTO> itTransPerStopList = soilScansListPerStopList.listIterator();

                // Each entry of soilScans is a two-element list: the scan code and the time
                // string.
                ArrayList soilScans = new ArrayList();

                while (itTransPerStopList.hasNext()) {
                    TransactionDTO soilTrans = itTransPerStopList.next();
                    ArrayList soilScanValues = new ArrayList();//for adding SoilScanCode and creation time

                    // The scan code comes from String1.
                    soilScanValues.add(soilTrans.getString1());
                    // Characters 8 to 13 of the creation timestamp's decimal text are kept; a
                    // value shorter than 14 digits throws StringIndexOutOfBoundsException.
                    soilScanValues.add(String.valueOf(soilTrans.getCreationTimestamp()).substring(8, 14));//add only the time part of the creation timestamp
                    soilScans.add(soilScanValues);
                }
                if (soilScans != null) {
                    // One ScanProcesses instance is created per stop with the session and the
                    // transaction.
                    ScanProcesses scanProcesses = new ScanProcesses(session, null, trans);
                    try {
                        // A ServerArchipelException for one stop is logged and the other stops are
                        // still processed.
                        scanProcesses.processOnSiteSoilScan(trans, raLog, soilScans, stopID, mobileDeviceCode);
                    } catch (ServerArchipelException sae) {
                        writeError("Error while processing on site soil scans." + sae);
                    }
                }

            }
        } else {
            writeMessage("No Garment Soil Transactions found to import!", 1);
        }
    }



    /**
     * Marks the listed route controls as downloaded by setting their pocket PC status to 1 in one
     * update, committed on success. A WebServicesException is logged and rethrown; any other error
     * is logged, rolled back and rethrown. The transaction and log are released in finally.
     */
    public String markRoutesAsExportedToPDA(String appVersion, String operationName, String mobileUser, String plantCode, String mobileDeviceCode, List<RouteDownloadedDTO> routesList) throws ServerArchipelException, WebServicesException, Exception {
        Transaction trans = null;
        Timestamp today = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(session);
            // The request is validated before anything is logged or updated.
            validateRequest(trans, plantCode, mobileDeviceCode, mobileUser, operationName);
            writeMessage("");// blank line in log file
            writeMessage("START markRoutesAsExportedToPDA for user " + mobileUser + " from plant " + plantCode + " mobile device " + mobileDeviceCode);
            writeMessage("RA version:" + appVersion);

            if (debugLevel >= 6) {
                writeDebug("Received Routes List To be marked as expoted:");
                for (RouteDownloadedDTO itTrans : routesList) {
                    writeDebug(itTrans.toString());
                }
            }

            // The IDs are joined with ", ", e.g. routes 11, 12 and 13 give "11, 12, 13"; an empty
            // list gives "".
            StringBuilder sbRouteControls = new StringBuilder();
            int index = 1;
            ListIterator it = routesList.listIterator();
            while (it.hasNext()) {
                RouteDownloadedDTO routeDown = (RouteDownloadedDTO) it.next();
                // index is compared with the list size to leave out the separator after the last
                // ID.
                ABSUtil.concatenateStringsToStringBuilder(sbRouteControls, new String[]{String.valueOf(routeDown.getRouteID()), (index == routesList.size() ? "" : ", ")});
                index++;
            }

            // A single update sets status 1 for every ID in the string.
            pdRouteControl.updateRouteControlPocketPcStatus(trans, sbRouteControls.toString(), 1);

            // Committed before the success message is written.
            trans.commit();
            writeMessage("RouteControl with ID's: " + sbRouteControls.toString() + " successfully downloaded and marked as exported to PDA.");
            return "OK";
        } catch (WebServicesException webSrvEx) {
            writeError("Error markRoutesAsExportedToPDA " + webSrvEx.getErrorCode() + webSrvEx.getMessage(), webSrvEx);
            // Logged with its error code and rethrown; this branch does not call rollback.
            throw webSrvEx;
        } catch (Exception ex) {
            writeError("Error markRoutesAsExportedToPDA " + ex.getMessage(), ex);
            if (trans != null) {
                trans.rollback();
            }
            throw ex;
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
            today = new Timestamp(System.currentTimeMillis());
            writeMessage("END markRoutesAsExportedToPDA " + sdftLogUS.format(today));
            if (raLog != null) {
                raLog.close();
            }
        }
    }


    /**
     * Exports the distribution points of every given customer. Department and delivery point are
     * dereferenced for each point, and the first exception stops the whole export and returns the
     * points collected so far. Never returns null.
     */
    public ArrayList<DistributionPointDTO> exportAllDistributionPointData(Transaction trans, List<Customer> customerList){

        ArrayList<DistributionPointDTO> distributionPointList = new ArrayList<DistributionPointDTO>();

        //  read all distributionpoints for a list of customers.
        //  for each distribution point load the following info : DistributionPoint_ID, Customer_Id, DistributionPointNumber, Description, DepartmentId, DeliveryPointID, BarCode, DriverInstruction, Active
	    try {
            // Points are listed customer by customer in the order of the given list.
            for (Customer customer : customerList) {
                ArrayList distributionPoints = pdDistributionPoint.getAllDistributionPointsForCustomer(trans, customer.getID());
                for(DistributionPoint dp : (ArrayList<DistributionPoint>)distributionPoints) {
				     DistributionPointDTO dpDTO = new DistributionPointDTO();
				     dpDTO.setDistributionPointID(dp.getID());
				     dpDTO.setCustomerID(customer.getID());
                     dpDTO.setDistributionPointNumber(dp.getDistributionPointNumber());
                     dpDTO.setDistributionPointDescription(dp.getDescription());
                     // Each point must have a department and a delivery point; a missing one
                     // throws and ends the export.
                     dpDTO.setDepartmentID(dp.getDepartment().getID());
                     dpDTO.setDeliveryPointID(dp.getDeliveryPoint().getID());
                     dpDTO.setPovBarcode(dp.getProofOfVisitBarcode());
                     dpDTO.setDriverInstruction(dp.getDriverInstruction());
                     dpDTO.setActiveYn(dp.isActive());
                     distributionPointList.add(dpDTO);
                }
            }
        } catch (Exception e) {
            // The list built before the error is still returned.
            writeError(e.getMessage(), e);
        }
		// An empty list comes back when no customer has points.
		return distributionPointList;
	}


    //  get all delivery note info for a stop.
 //  for each delivery note load the following info : DeliveryNote_ID, Stop_ID, Document Number, DistributionPoint_ID, Origin
    public ArrayList<DeliveryNoteDTO> exportAllDeliveryNotesPerStop(Transaction trans, Stop stop) {

       // Always returned, empty when the stop has no packing notes or the query fails.
       ArrayList<DeliveryNoteDTO> deliveryNoteList = new ArrayList<DeliveryNoteDTO>();

	    try {
            // Each packing note of the stop becomes one delivery note entry.
            ArrayList<PackingNote> deliveryNotes = pdPackingNote.getPackingNotesForStop(trans, stop);
            for (PackingNote pn : deliveryNotes) {
                    DeliveryNoteDTO dnDTO = new DeliveryNoteDTO();
                    dnDTO.setDeliveryNoteID(pn.getID());
                    dnDTO.setStopID(stop.getID());
                    dnDTO.setNoteNumber(pn.getNoteNumber());
                    // The distribution point is dereferenced without a check, so each note must
                    // have one.
                    dnDTO.setDistributionPointID(pn.getDistributionPoint().getID());
                    dnDTO.setOrigin(pn.getOrigin());
                    deliveryNoteList.add(dnDTO);
            }
        } catch (Exception e) {
            writeError(e.getMessage(), e);
        }
		// Partial results are possible when a note fails halfway through the list.
		return deliveryNoteList;
	}


    /*   Process all unprocessed POV scan transactions */
    private void processStopPOVTransactions(Transaction trans, List<TransactionDTO> allStopTransDTO) {

        // Handles the unprocessed proof-of-visit scans (type 206) of any route. Each one with
        // barcode, date and scan flag creates a delivery signature for its stop and marks the
        // stop's packing notes as signed. The records keep status 0 here; processStopTransactions
        // sets them to 2 in its general pass.
        ArrayList povScanTransactions = null;

        try {

            //  get all unprocessed transactions of type 206 (STOP_TRANSACTION_POV_SCAN)
            SelectionCriteria sc = new SelectionCriteria();
            // Type 206 with processed status 0; no route or device condition is used.
            sc.addCondition("routeTransactionType", 1, Long.valueOf(206L), 9);
            sc.addCondition("processedStatus", 1, Long.valueOf(0L), 9);
            // An empty result does nothing.
            povScanTransactions = pdRouteTransaction.getCollection(trans, sc);

            if(povScanTransactions != null && povScanTransactions.size() > 0) {

                Iterator itr = povScanTransactions.iterator();
                RouteTransaction povTrans = null;

                while(itr.hasNext()) {

                    povTrans = (RouteTransaction)itr.next();

                    //  get the stop
                    Stop stop = null;
                    // The stop from the record is loaded before use.
                    stop = povTrans.getStop();

                    //  load the stop
                    pdStop.loadInfo(trans, stop);
                    long stopID = stop.getID();
                    writeMessage("For stop nr " + stop.getStopNumber() + " stopID " + stop.getID() + "  process STOP_TRANSACTION_POV_SCAN transaction!", 1);

                    String barcode = povTrans.getStringValue1();
                    // The date is turned into a long and back into a timestamp for the scan time.
                    Timestamp dateTime = ABSUtil.fromLongToTimestamp(ABSUtil.fromDateToLong(povTrans.getDateValue1()));
                    String scanYN = povTrans.getStringValue2();

                    // All three values are required; otherwise only an error is logged and no
                    // signature is made.
                    if(barcode != null && dateTime != null && scanYN != null) {
                         /*  create the deliverySignature with the information from the transaction  */
                        DeliverySignature ds = null;
                        try {
                            ds = new DeliverySignature();
                            ds.setStop(new Stop(stopID));
                            ds.setPersonIdentification(null);
                            ds.setBarcode(barcode);
                            // Only "Y" counts as scanned; any other value gives false.
                            ds.setScannedYN((scanYN.equals("Y"))?true:false);
                            ds.setScanTimestamp(dateTime);
                            pdStop.createStopSignature(trans, ds);
                            writeMessage("Create deliverysignature record for sign barcode :  barcode=" + barcode + " dateTime=" + dateAndTimeFormat.format(dateTime) + " scanYN=" + scanYN, 1);
                        }
                           catch(Exception ex) {
                                writeError("Failed to create or update deliverysignature ", ex);
                        }
                         /*  update all delivery notes for current stop as having a signature */
                         try {
                             // The packing notes are updated even when creating the signature
                             // failed.
                             pdPackingNote.updatePackingNoteSignature(trans, stopID);
                         }
                             catch(Exception ex) {
                                writeError("Failed to update packingnote signature delivery for stopID " + stopID, ex);
                        }
                    }
                        else {
                             // The log shows all three input values so the faulty record can be
                             // found.
                             writeError("No delivery signature is created because data input is invalid : stopID = " + stopID + " barcode = " + barcode + " scanYN = " + scanYN + "datetime = "+ dateTime);
                        }

                }
            }
        }
          catch(Exception e) {
            // Any error ends this step without affecting the rest of the stop processing.
            writeError("Error processing POV transaction", e);
        }

    }

     /*   Process all unprocessed delivery signature transactions */
    private void processStopDeliverySignatureTransaction(Transaction trans, List<TransactionDTO> allStopTransDTO) {

        // Holds the unprocessed signature captures (type 207); each becomes a delivery signature
        // with the captured image and the person's identification, and the stop's packing notes
        // are marked as signed.
        ArrayList deliverySignTransactions = null;

        try {

            //  get all unprocessed transactions of type 207 (STOP_TRANSACTION_SIGNATURE_CAPTURE)
            SelectionCriteria sc = new SelectionCriteria();
            // Type 207 with processed status 0, again without a route or device condition.
            sc.addCondition("routeTransactionType", 1, Long.valueOf(207L), 9);
            sc.addCondition("processedStatus", 1, Long.valueOf(0L), 9);
            deliverySignTransactions = pdRouteTransaction.getCollection(trans, sc);

            if(deliverySignTransactions != null && deliverySignTransactions.size() > 0) {

                Iterator itr = deliverySignTransactions.iterator();
                RouteTransaction delivSignTrans = null;

                while(itr.hasNext()) {

                    delivSignTrans = (RouteTransaction)itr.next();

                    //  get the stop
                    Stop stop = null;
                    stop = delivSignTrans.getStop();

                    //  load the stop
                    pdStop.loadInfo(trans, stop);
                    long stopID = stop.getID();
                    writeMessage("For stop nr " + stop.getStopNumber() + " stopID " + stop.getID() + "  process STOP_TRANSACTION_SIGNATURE_CAPTURE transaction!", 1);
                    //  create a new delivery signature record
                    /*  create the deliverySignature with the information from the transaction  */
                        InternalImage signature = null;
                        // The image is wrapped only when the record has one; otherwise the
                        // signature is created without an image.
                        if(delivSignTrans.getSignatureImage() != null) {
                            signature = new InternalImage(); 
                            signature.setInternalImageSize(delivSignTrans.getSignatureImage().length);
                            signature.setInternalImageData(delivSignTrans.getSignatureImage());
                        }
                        DeliverySignature deliverySignature = null;
                        try {
                            // Barcode and scan time are left empty and the scanned flag false,
                            // because this is a captured signature and not a scan.
                            deliverySignature = new DeliverySignature();
                            deliverySignature.setStop(new Stop(stopID));
                            // Person identification comes from stringValue1 and is stored without
                            // shortening.
                            deliverySignature.setPersonIdentification(delivSignTrans.getStringValue1());
                            deliverySignature.setBarcode(null);
                            deliverySignature.setScannedYN(false);
                            deliverySignature.setScanTimestamp(null);
                            deliverySignature.setSignature(signature);
                            pdStop.createStopSignature(trans, deliverySignature);
                        }
                           catch(Exception ex) {
                                writeError("Failed to create or update deliverysignature ", ex);
                        }
                        try {
                            // The packing notes are updated even when creating the signature
                            // failed.
                            pdPackingNote.updatePackingNoteSignature(trans, stopID);
                        }
                           catch(Exception ex) {
                                writeError("Failed to update packingnote signature delivery for stopID " + stopID, ex);
                        }

                    }

               }

        }
          catch(Exception e) {
            writeError("Error processing Delivery Signature transaction", e);
        }

	}


    /**
     * Updates the GPS coordinates of the stop's delivery point, or of the customer when the stop
     * has none, and records a delivery signature holding the new width, length and time. Errors
     * are logged and not thrown.
     */
    private void processStopChangeGPSCoordinatesTrans(Transaction trans, RouteTransaction gpsTrans, Stop stop, Customer cust) {

        try{
            DeliveryPoint dp = stop.getDeliveryPoint();
            // -1 marks the unused key: the delivery point ID when there is one, otherwise the
            // customer ID.
            if(dp != null)
                pdDeliveryPoint.updateGPSCoordinates(trans, dp.getID(), -1L, gpsTrans);
            else
                pdDeliveryPoint.updateGPSCoordinates(trans, -1L, cust.getID(), gpsTrans);
            /*  create the deliverySignature with the GPS information from the transaction  */
            DeliverySignature ds = null;
            try {
                ds = new DeliverySignature();
                ds.setStop(new Stop(stop.getID()));
                ds.setGpsWidth(gpsTrans.getStringValue1());
                ds.setGpsLength(gpsTrans.getStringValue2());
                // dateValue1 is dereferenced for the GPS time, so the record must carry it; a
                // missing value ends in the inner catch.
                ds.setGpsTime(gpsTrans.getDateValue1().toString());
                pdStop.createStopSignature(trans, ds);
                writeMessage("Created/Updated deliverysignature stop update GPS for stopID=" + stop.getID() , 1);
            }
               catch(Exception ex) {
                    writeError("Failed to create or update deliverysignature ", ex);
            }
        }
          catch(Exception e) {
            writeError("Error processing Change GPS coordinates transaction", e);
        }

    }



     /**
      * Sets pocket PC status 1 on each downloaded route control; used by downloadAllData for app
      * versions below 4.
      */
     private void updateRouteControlsStatus(Transaction trans, List<RouteDTO> routeControlDTOList) {

        // Null or empty lists do nothing.
        if(routeControlDTOList != null && routeControlDTOList.size() >= 1) {
            ListIterator<RouteDTO> itRouteControl = routeControlDTOList.listIterator();
	        RouteControl routeControl = null;
	        RouteDTO routeDTO = null;
            while(itRouteControl.hasNext()) {
                  routeDTO = itRouteControl.next();
                  // Route controls are reloaded by the original ID sent in each RouteDTO.
                  routeControl = new RouteControl(routeDTO.getOriginalRouteID());
			    try {
                    pdRouteControl.loadInfo(trans, routeControl);
                    // Status 1 is stored per route; markRoutesAsExportedToPDA sets the same value
                    // for newer apps.
                    routeControl.setPocketPCStatus(1);
                    pdRouteControl.storeInfo(trans, routeControl);
                    writeMessage(" Route " + routeDTO.getRouteNumber() + " for " + sdftLogUS.format(ABSUtil.fromLongToDate(routeDTO.getDrivingDate())) +  " successfully downloaded ");
			  } catch( Exception e ) {
				  // A failure for one route is logged and the remaining routes are still updated.
				  writeError("Error when update route control for routecontrolID ! " + routeDTO.getOriginalRouteID() + " error msg" + e.getMessage(), e);
			  }
                  
            }//end while loop
        }
    }
}
