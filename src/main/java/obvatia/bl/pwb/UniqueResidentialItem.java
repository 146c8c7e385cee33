/*
 * Persistent record of one residential item identified by a primary ID string. It links the item
 * to its client, current stay and status, business unit and last in-scan delivery note, and
 * records scan dates, department details and a wash count. Related objects are held as references,
 * while the department is kept as a number, a description and a room string. The class only stores
 * values and works out none of them; UniqueResidentialItemProduct extends it.
 */
package obvatia.bl.pwb;

import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;

public class UniqueResidentialItem extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Current stay; lastStay further down is a separate reference and is not updated when this one
	 * changes.
	 */
	private Stay stay;
	private Status status;
	private Client client;
	/**
	 * Last stay, in-scan and out-scan times are independent timestamps, each null until set.
	 */
	private Timestamp lastStayDate;
	private Timestamp lastInScanDate;
	private Timestamp lastOutScanDate;
	private String primaryid;
	private long depNumber;
	private String depDescription;
	private String depRoomNumber;
	/**
	 * Stored as given; nothing here increments it on a scan.
	 */
	private int numberOfWashes;
	private BusinessUnit businessunit;
	private Stay lastStay;
	private ClientDeliveryNote lastInscanDelNote;
	/**
	 * Starts as an empty raw list so the getter returns a non-null list until a caller passes null
	 * to the setter.
	 */
	private ArrayList allUniqueResidentialItemFlags = new ArrayList();

	public UniqueResidentialItem() {
	}

	public UniqueResidentialItem(long id) {
		super(id);
	}

	public Stay getStay() {
		return stay;
	}

	public void setStay(Stay stay) {
		this.stay = stay;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public Timestamp getLastStayDate() {
		return lastStayDate;
	}

	public void setLastStayDate(Timestamp lastStayDate) {
		this.lastStayDate = lastStayDate;
	}

	public Timestamp getLastInScanDate() {
		return lastInScanDate;
	}

	public void setLastInScanDate(Timestamp lastInScanDate) {
		this.lastInScanDate = lastInScanDate;
	}

	public Timestamp getLastOutScanDate() {
		return lastOutScanDate;
	}

	public void setLastOutScanDate(Timestamp lastOutScanDate) {
		this.lastOutScanDate = lastOutScanDate;
	}

	public String getPrimaryid() {
		return primaryid;
	}

	public void setPrimaryid(String primaryid) {
		this.primaryid = primaryid;
	}

	public long getDepNumber() {
		return depNumber;
	}

	public void setDepNumber(long depNumber) {
		this.depNumber = depNumber;
	}

	public String getDepDescription() {
		return depDescription;
	}

	public void setDepDescription(String depDescription) {
		this.depDescription = depDescription;
	}

	public String getDepRoomNumber() {
		return depRoomNumber;
	}

	public void setDepRoomNumber(String depRoomNumber) {
		this.depRoomNumber = depRoomNumber;
	}

	public int getNumberOfWashes() {
		return numberOfWashes;
	}

	public void setNumberOfWashes(int numberOfWashes) {
		this.numberOfWashes = numberOfWashes;
	}

	public BusinessUnit getBusinessunit() {
		return businessunit;
	}

	public void setBusinessunit(BusinessUnit businessunit) {
		this.businessunit = businessunit;
	}

	public Stay getLastStay() {
		return lastStay;
	}

	public void setLastStay(Stay lastStay) {
		this.lastStay = lastStay;
	}

	public ClientDeliveryNote getLastInscanDelNote() {
		return lastInscanDelNote;
	}

	public void setLastInscanDelNote(ClientDeliveryNote lastInscanDelNote) {
		this.lastInscanDelNote = lastInscanDelNote;
	}

	/**
	 * Returns the live list; adding to it changes this item's flags directly.
	 */
	public ArrayList getAllUniqueResidentialItemFlags() {
		return allUniqueResidentialItemFlags;
	}

	public void setAllUniqueResidentialItemFlags(ArrayList allUniqueResidentialItemFlags) {
		this.allUniqueResidentialItemFlags = allUniqueResidentialItemFlags;
	}
}
