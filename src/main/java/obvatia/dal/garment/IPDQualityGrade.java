/*
 * Declares the persistence contract for QualityGrade, adding nothing to IPersistenceDelegate.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.QualityGrade;
import obvatia.dal.IPersistenceDelegate;

public interface IPDQualityGrade extends IPersistenceDelegate<QualityGrade> {
}
