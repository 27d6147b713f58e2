package com.telmelio.babycare.provider;

/**
 * Holder of the enums the app stores and switches on. Where a value is written to the database,
 * the ordinal (or getValue()) is what is stored, so the declaration order must not change.
 */
public class EnumManager {

	/**
	 * Event type; the ordinal is the stored event type code (0 SOLID ... 16 TEETH).
	 */
	public enum EventType {
		SOLID, SLEEP, DIAPER, DIARY, BOTTLE, BREASTFEED, MEDICINE, OTHER, VACCINATION, PUMPINGMILK,
		PHOTO, VOICERECORD, MOOD, HEALTH, GROWTH, HYGIENE, TEETH;

		/**
		 * The stored event type code, the same as ordinal().
		 */
		public int getValue() {
			return ordinal();
		}
	}

	/**
	 * HAPPENDING runs, HAPPENDING_PAUSE is paused, HAPPENDED_LASTEST is finished.
	 */
	public enum EventStatus {
		HAPPENDED_LASTEST, HAPPENDING, HAPPENDING_PAUSE
	}

	/**
	 * State of one side of a breast-feeding or pumping record.
	 */
	public enum BreastOrPumpingStatus {
		ONGOING, PAUSE, STOP
	}

	public enum Gender {
		BOY, GIRL
	}

	public enum RecordStatus {
		NORMAL
	}

	/**
	 * Growth measure; the ordinal is the "showLifeRecord" value.
	 */
	public enum LifeRecordType {
		WEIGHT, HEIGHT, HEADSIZE;

		/**
		 * Maps a stored value back; an unknown value gives WEIGHT.
		 */
		public static LifeRecordType getLifeRecordType(int value) {
			if (value >= 0 && value < values().length) {
				return values()[value];
			}
			return WEIGHT;
		}
	}

	/**
	 * Indexed by the "feed_unit" preference: 0 millilitres (the stored unit), 1 ounces.
	 */
	public enum LiquidUnit {
		ML, OZ
	}

	/**
	 * Indexed by the "solid_unit" preference: 0 grams (the stored unit), 1 ounces.
	 */
	public enum SolidUnit {
		G, OZ
	}

	/**
	 * Indexed by the "temperature_unit" preference: 0 Celsius (the stored unit), 1 Fahrenheit.
	 */
	public enum TemperatureUnit {
		CELSIUS, FAHRENHEIT
	}

	/**
	 * Medicine dose unit.
	 */
	public enum Unit {
		ML, PIECE, DOSE, OZ, TSP, TBSP, DROP, MG, IU
	}

	/**
	 * Solid food kinds as bit flags; a solid event's sub type is the sum of the chosen values.
	 */
	public enum FoodType {
		Cereal(1), Fruit(2), Vegetable(4), Meat(8), Pasta(16), Dairy(32), Fish(64), Egg(128), Bread(256),
		Other(512);

		private final int value;

		FoodType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public enum Event_Sort {
		EVENTTYPE_ASC, STARTTIME_ASC, STARTTIME_DESC, ENDTIME_ASC, ENDTIME_DESC
	}

	public enum Option {
		OK, Delete, Share
	}

	/**
	 * Callback of the photo note dialog.
	 */
	public interface IsetNote {
		void onNoteSet(Option option, String note);
	}
}
