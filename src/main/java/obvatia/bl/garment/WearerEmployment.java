/*
 * Groups what belongs to one wearer's employment: the wearer, a sequence number, lockers and
 * delivery places, the function held, three embroidery lines and two inventory lists. Each
 * accessor reads or writes one field directly, and nothing keeps the fields in step; for example,
 * wearer and dtoWearer are set separately and may point at unrelated objects. Lists are handed out
 * and taken in by reference, so changes a caller makes to a returned list show up in this object.
 */
package obvatia.bl.garment;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;

public class WearerEmployment extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Wearer wearer;
	/**
	 * Typed only as PersistentObject, so callers must cast to use anything more specific. It is
	 * read and written through getDTOWearer and setDTOWearer, not through accessors named after
	 * the field.
	 */
	private PersistentObject dtoWearer;
	private short sequenceNumber;
	/**
	 * Starts null, unlike the conversion list below, so callers must check for null before
	 * iterating when no list has been set. The list is raw, so elements are untyped and need a
	 * cast.
	 */
	private ArrayList wearerInventories;
	/**
	 * Two independent locker references; setting one never changes the other.
	 */
	private Locker externalLocker;
	private Locker locker;
	private DistributionPoint distributionPoint;
	private GarmentDispenser garmentDispenser;
	private DeliveryPoint deliveryPoint;
	private WearerFunction wearerFunction;
	/**
	 * Starts as an empty list so it can be iterated or added to at once, but the setter accepts
	 * null, and then that starting guarantee is gone.
	 */
	private ArrayList wearerInventoriesForProductConversion = new ArrayList();
	private String embroideryLetteringLine1;
	private String embroideryLetteringLine2;
	private String embroideryLetteringLine3;
	private Flag flag;

	public WearerEmployment() {
	}

	public WearerEmployment(long id) {
		super(id);
	}

	public Wearer getWearer() {
		return wearer;
	}

	public void setWearer(Wearer wearer) {
		this.wearer = wearer;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public ArrayList getWearerInventories() {
		return wearerInventories;
	}

	public void setWearerInventories(ArrayList wearerInventories) {
		this.wearerInventories = wearerInventories;
	}

	public Locker getExternalLocker() {
		return externalLocker;
	}

	public void setExternalLocker(Locker externalLocker) {
		this.externalLocker = externalLocker;
	}

	public Locker getLocker() {
		return locker;
	}

	public void setLocker(Locker locker) {
		this.locker = locker;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public GarmentDispenser getGarmentDispenser() {
		return garmentDispenser;
	}

	public void setGarmentDispenser(GarmentDispenser garmentDispenser) {
		this.garmentDispenser = garmentDispenser;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public WearerFunction getWearerFunction() {
		return wearerFunction;
	}

	public void setWearerFunction(WearerFunction wearerFunction) {
		this.wearerFunction = wearerFunction;
	}

	public ArrayList getWearerInventoriesForProductConversion() {
		return wearerInventoriesForProductConversion;
	}

	public void setWearerInventoriesForProductConversion(ArrayList wearerInventoriesForProductConversion) {
		this.wearerInventoriesForProductConversion = wearerInventoriesForProductConversion;
	}

	public String getEmbroideryLetteringLine1() {
		return embroideryLetteringLine1;
	}

	public void setEmbroideryLetteringLine1(String embroideryLetteringLine1) {
		this.embroideryLetteringLine1 = embroideryLetteringLine1;
	}

	public String getEmbroideryLetteringLine2() {
		return embroideryLetteringLine2;
	}

	public void setEmbroideryLetteringLine2(String embroideryLetteringLine2) {
		this.embroideryLetteringLine2 = embroideryLetteringLine2;
	}

	public String getEmbroideryLetteringLine3() {
		return embroideryLetteringLine3;
	}

	public void setEmbroideryLetteringLine3(String embroideryLetteringLine3) {
		this.embroideryLetteringLine3 = embroideryLetteringLine3;
	}

	public Flag getFlag() {
		return flag;
	}

	public void setFlag(Flag flag) {
		this.flag = flag;
	}

	public PersistentObject getDTOWearer() {
		return dtoWearer;
	}

	public void setDTOWearer(PersistentObject dtoWearer) {
		this.dtoWearer = dtoWearer;
	}
}
