package com.telmelio.babycare.provider;

/**
 * Maps stored medicine sub types (1 to MEDICINE_TYPE_COUNT) to the 0-based positions of the
 * medicine list shown by MedicineActivity and back.
 */
public class EventManager {
	private static final int MEDICINE_TYPE_COUNT = 12;

	/**
	 * A stored value outside the range shows as the last entry ("other").
	 */
	public static int getDisplayIndexFromMedicineType(int storedSubType) {
		if (storedSubType < 1 || storedSubType > MEDICINE_TYPE_COUNT) {
			return MEDICINE_TYPE_COUNT - 1;
		}
		return storedSubType - 1;
	}

	public static int getActualStoredIndexFromMedicineType(int displayIndex) {
		return displayIndex + 1;
	}
}
