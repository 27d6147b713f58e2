/*
 * Converts amounts between the stored units and the unit picked in the preferences, and turns
 * event types, dose units and sub types into display text from string resources. The converters
 * depend only on their arguments; the label methods need a Context to resolve resources.
 * getEventSubTypeInfo picks a label table by event type and indexes it with the sub type, relying
 * on getSubDivisionByNumber to split a SOLID sub type into FoodType flags.
 */
package com.telmelio.babycare.provider;

import android.content.Context;

import com.telmelio.babycare.provider.EnumManager.EventType;
import com.telmelio.babycare.provider.EnumManager.FoodType;
import com.telmelio.babycare.provider.EnumManager.LiquidUnit;
import com.telmelio.babycare.provider.EnumManager.SolidUnit;
import com.telmelio.babycare.provider.EnumManager.TemperatureUnit;
import com.telmelio.babycare.provider.EnumManager.Unit;
import com.telmelio.babycareplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Unit conversions and display labels of events. Amounts are stored in ml, grams and degrees
 * Celsius; the unit enums' ordinals are the indexes kept in the unit preferences.
 */
public class Events {
	/**
	 * Millilitres per US fluid ounce; the liquid conversion divides or multiplies by it, so 59.147
	 * ml gives 2.0 oz.
	 */
	private static final float ML_PER_OZ = 29.5735f;
	/**
	 * Grams per ounce, used the same way for solids: 56.699 g gives 2.0 oz.
	 */
	private static final float G_PER_OZ = 28.3495f;

	public static float getFeedAmountByUnit(LiquidUnit from, LiquidUnit to, float amount) {
		if (from == to) {
			return amount;
		}
		// With two units and from differing from to, from ML means the target is OZ; any other
		// from is treated as OZ going to ML.
		return from == LiquidUnit.ML ? amount / ML_PER_OZ : amount * ML_PER_OZ;
	}

	public static float getSolidAmountByUnit(SolidUnit from, SolidUnit to, float amount) {
		if (from == to) {
			return amount;
		}
		return from == SolidUnit.G ? amount / G_PER_OZ : amount * G_PER_OZ;
	}

	public static float getTemperatureByUnit(TemperatureUnit from, TemperatureUnit to, float value) {
		if (from == to) {
			return value;
		}
		// Celsius to Fahrenheit and back, for example 37 gives 37 * 9 / 5 + 32 = 98.6.
		return from == TemperatureUnit.CELSIUS ? value * 9f / 5f + 32f : (value - 32f) * 5f / 9f;
	}

	public static String getFeedUnit(Context context, int unitIndex) {
		// Any index other than the OZ ordinal, including out-of-range values, yields the
		// millilitre label.
		return context.getString(unitIndex == LiquidUnit.OZ.ordinal() ? R.string.oz : R.string.ml);
	}

	public static String getSolidUnit(Context context, int unitIndex) {
		return context.getString(unitIndex == SolidUnit.OZ.ordinal() ? R.string.oz : R.string.unit_g);
	}

	public static String getTemperatureUnit(Context context, int unitIndex) {
		return context.getString(unitIndex == TemperatureUnit.FAHRENHEIT.ordinal() ? R.string.unit_fahrenheit
				: R.string.unit_celsius);
	}

	/**
	 * The label of a medicine dose unit; "" when none is set.
	 */
	public static String getDoseUnit(Context context, Unit unit) {
		if (unit == null) {
			return "";
		}
		switch (unit) {
		case PIECE:
			return context.getString(R.string.piece);
		case DOSE:
			return context.getString(R.string.dose_unit_dose);
		case OZ:
			return context.getString(R.string.oz);
		case TSP:
			return context.getString(R.string.dose_unit_tsp);
		case TBSP:
			return context.getString(R.string.dose_unit_tbsp);
		case DROP:
			return context.getString(R.string.dose_unit_drop);
		case MG:
			return context.getString(R.string.dose_unit_mg);
		case IU:
			return context.getString(R.string.dose_unit_iu);
		case ML:
		default:
			return context.getString(R.string.ml);
		}
	}

	public static String getLocalEventTypeName(Context context, EventType type) {
		// The string array is indexed by ordinal, so its entries must follow the EventType
		// declaration order; a type beyond the array's length throws.
		return context.getResources().getStringArray(R.array.select_event_filter_array)[type.ordinal()];
	}

	/**
	 * The sub type as text to append after a time, ", Formula" for example, or "" for types
	 * without sub types. Stored sub types are 1-based; for MEDICINE the caller passes the 0-based
	 * display index (EventManager.getDisplayIndexFromMedicineType). A solid sub type is a sum of
	 * FoodType values and lists every food.
	 */
	public static String getEventSubTypeInfo(EventType type, int subType, Context context) {
		int[] labels;
		switch (type) {
		case SOLID:
			StringBuilder foods = new StringBuilder();
			// For a sub type of 6 the parts are 2 and 4, matching Fruit and Vegetable, so each
			// label is appended after ", " in flag order; a sub type of 0 gives "".
			Object[] parts = getSubDivisionByNumber(subType);
			if (parts != null) {
				// Indexed by FoodType ordinal, so this order must match the enum's.
				int[] foodLabels = { R.string.food_cereal, R.string.food_fruit, R.string.food_vegetables,
						R.string.food_meat, R.string.food_pasta, R.string.food_dairy, R.string.food_fish,
						R.string.food_egg, R.string.food_bread, R.string.food_other };
				for (Object part : parts) {
					int value = (Integer) part;
					// A bit with no FoodType value, such as 1024, adds nothing.
					for (FoodType food : FoodType.values()) {
						if (food.getValue() == value) {
							foods.append(", ").append(context.getString(foodLabels[food.ordinal()]));
						}
					}
				}
			}
			return foods.toString();
		case DIAPER:
			labels = new int[] { R.string.pee, R.string.poo, R.string.pee_poo };
			break;
		case BOTTLE:
			labels = new int[] { R.string.formula, R.string.milk, R.string.water, R.string.juice,
					R.string.breast_milk, R.string.other };
			break;
		case OTHER:
			labels = new int[] { R.string.play, R.string.tummy_time, R.string.other };
			break;
		case HEALTH:
			labels = new int[] { R.string.diarrhea, R.string.vomit, R.string.pink_eye, R.string.fever,
					R.string.wheeze, R.string.stuffy_nose, R.string.other };
			break;
		case VACCINATION:
			labels = new int[] { R.string.bgg, R.string.dtap, R.string.flu_vaccine, R.string.hepatitis_A,
					R.string.hepatitis_B_hbv, R.string.hib, R.string.hpv_gril_only, R.string.mmr,
					R.string.pcv_pneumo, R.string.polio_ipv, R.string.rv_rotavirus,
					R.string.varicella_chicken_pox, R.string.vaccine_other };
			break;
		case MEDICINE:
			labels = new int[] { R.string.dha, R.string.gas_relief, R.string.gripe_water, R.string.iron,
					R.string.ibuprofen, R.string.reflux, R.string.paracetamol, R.string.teething_tablets,
					R.string.vitamin_d, R.string.vitamin_B12, R.string.allergy, R.string.medicine_other };
			// Medicine is indexed from 0, so 11 gives the last label; an out-of-range index gives
			// "" rather than throwing.
			return subType >= 0 && subType < labels.length ? ", " + context.getString(labels[subType]) : "";
		case MOOD:
			return arrayLabel(context, R.array.mood_subtype, subType);
		case TEETH:
			return arrayLabel(context, R.array.teeth_names, subType);
		default:
			return "";
		}
		// Stored sub types count from 1: a DIAPER sub type of 3 gives labels[2], the pee-and-poo
		// label; 0 or anything past the table gives "".
		return subType >= 1 && subType <= labels.length ? ", " + context.getString(labels[subType - 1]) : "";
	}

	private static String arrayLabel(Context context, int arrayId, int subType) {
		String[] names = context.getResources().getStringArray(arrayId);
		// Same 1-based rule as the fixed tables, applied to a resource array.
		return subType >= 1 && subType <= names.length ? ", " + names[subType - 1] : "";
	}

	/**
	 * Splits a sum of powers of two into its parts (as Integer), smallest first, for example 5
	 * into 1 and 4. Gives null when number is 0 or less.
	 */
	public static Object[] getSubDivisionByNumber(int number) {
		if (number <= 0) {
			return null;
		}
		List<Integer> parts = new ArrayList<Integer>();
		// The bit > 0 check ends the loop once the shift overflows to a negative value; without
		// it, a number of 2^30 or more would keep looping after bit became 0.
		for (int bit = 1; bit > 0 && bit <= number; bit <<= 1) {
			if ((number & bit) != 0) {
				parts.add(bit);
			}
		}
		return parts.toArray();
	}
}
