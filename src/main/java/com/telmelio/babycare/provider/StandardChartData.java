/*
 * Turns the LMS tables of two growth standards into the five percentile curves of weight, length
 * and head size for one gender, and builds the achartengine dataset and renderer that draw them
 * next to the baby's own records. An instance fixes gender and standard; each get...StandardData
 * method picks the matching table and evaluates every age in it, while getMonthsArray gives the x
 * values of those same ages. buildDataset pairs x and y arrays by index, buildRenderer styles
 * series by index, and setChartSettings then finishes the renderer. The series order must
 * therefore be the same in all three calls.
 */
package com.telmelio.babycare.provider;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.telmelio.babycare.provider.EnumManager.Gender;
import com.telmelio.babycare.provider.EnumManager.LifeRecordType;
import com.telmelio.babycare.util.ThemeSettings;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The 5, 25, 50, 75 and 95 % growth curves of weight, length and head circumference for age, by
 * gender, and the chart helpers BabyGrowUpStatistics draws them with.
 *
 * CDC: the CDC 2000 growth charts for infants, birth to 36 months, at the ages the CDC tables use
 * (0, 0.5, 1.5, ... 35.5 months). WHO: the WHO 2006 child growth standards, birth to 24 months,
 * month by month. Each table holds the published LMS parameters (L, M, S) of one age after
 * another; the curve for a percentile is M * (1 + L * S * z)^(1 / L), z being the standard normal
 * deviate of that percentile. Values are in kg and cm.
 */
public class StandardChartData {

    /** z of the 5, 25, 50, 75 and 95th percentiles. */
    private static final double[] PERCENTILE_Z = {-1.6448536, -0.6744898, 0, 0.6744898, 1.6448536};
    /**
     * Multiplied into a kg or cm curve value to give pounds or inches; e.g. 3.5302 kg, the CDC
     * boys' birth median, times 2.204622 is about 7.78 lb.
     */
    public static final double KG_TO_LB = 2.204622;
    public static final double CM_TO_INCH = 0.393701;

    /**
     * Flat triples L, M, S, one per age: entries 3i, 3i+1 and 3i+2 belong to age index i, and each
     * CDC table has 37 triples, indices 0 to 36.
     */
    private static final double[] CDC_WEIGHT_BOY = {
            1.8152, 3.5302, 0.15239, 1.5475, 4.0031, 0.14603, 1.0688, 4.8795, 0.13648,
            0.6960, 5.6729, 0.12968, 0.4198, 6.3914, 0.12472, 0.2199, 7.0418, 0.12104,
            0.0775, 7.6304, 0.11827, -0.0219, 8.1630, 0.11615, -0.0894, 8.6448, 0.11451,
            -0.1334, 9.0811, 0.11322, -0.1601, 9.4765, 0.11219, -0.1748, 9.8353, 0.11135,
            -0.1809, 10.1615, 0.11067, -0.1811, 10.4589, 0.11010, -0.1772, 10.7306, 0.10962,
            -0.1707, 10.9799, 0.10920, -0.1627, 11.2096, 0.10883, -0.1541, 11.4221, 0.10850,
            -0.1456, 11.6198, 0.10821, -0.1377, 11.8048, 0.10793, -0.1310, 11.9790, 0.10768,
            -0.1257, 12.1440, 0.10743, -0.1223, 12.3015, 0.10720, -0.1209, 12.4528, 0.10698,
            -0.1219, 12.5991, 0.10677, -0.1255, 12.7415, 0.10656, -0.1321, 12.8810, 0.10635,
            -0.1420, 13.0184, 0.10615, -0.1553, 13.1545, 0.10594, -0.1724, 13.2899, 0.10574,
            -0.1935, 13.4252, 0.10554, -0.2187, 13.5609, 0.10534, -0.2484, 13.6974, 0.10514,
            -0.2827, 13.8350, 0.10494, -0.3215, 13.9742, 0.10474, -0.3652, 14.1150, 0.10454,
            -0.4137, 14.2576, 0.10434
    };
    private static final double[] CDC_WEIGHT_GIRL = {
            1.5092, 3.3992, 0.14211, 1.3579, 3.7975, 0.13808, 1.1055, 4.5448, 0.13173,
            0.9026, 5.2306, 0.12689, 0.7341, 5.8600, 0.12303, 0.5902, 6.4376, 0.11984,
            0.4644, 6.9679, 0.11717, 0.3522, 7.4549, 0.11489, 0.2505, 7.9024, 0.11295,
            0.1572, 8.3142, 0.11128, 0.0709, 8.6934, 0.10986, -0.0097, 9.0433, 0.10866,
            -0.0853, 9.3666, 0.10766, -0.1564, 9.6661, 0.10683, -0.2236, 9.9442, 0.10618,
            -0.2870, 10.2033, 0.10569, -0.3470, 10.4454, 0.10535, -0.4037, 10.6725, 0.10515,
            -0.4572, 10.8864, 0.10508, -0.5077, 11.0887, 0.10514, -0.5552, 11.2809, 0.10532,
            -0.5999, 11.4644, 0.10561, -0.6419, 11.6404, 0.10601, -0.6811, 11.8101, 0.10650,
            -0.7179, 11.9745, 0.10708, -0.7522, 12.1346, 0.10774, -0.7842, 12.2910, 0.10848,
            -0.8141, 12.4447, 0.10928, -0.8420, 12.5962, 0.11014, -0.8680, 12.7462, 0.11106,
            -0.8923, 12.8952, 0.11202, -0.9151, 13.0437, 0.11302, -0.9365, 13.1920, 0.11406,
            -0.9568, 13.3405, 0.11511, -0.9761, 13.4896, 0.11619, -0.9946, 13.6396, 0.11728,
            -1.0126, 13.7906, 0.11838
    };
    /**
     * Laid out like the weight tables: 37 L, M, S triples in the same age order, values in cm.
     */
    private static final double[] CDC_LENGTH_BOY = {
            1.2670, 49.9889, 0.05311, 0.5112, 52.6960, 0.04869, -0.4522, 56.6284, 0.04412,
            -0.9906, 59.6090, 0.04180, -1.2858, 62.0770, 0.04045, -1.4303, 64.2169, 0.03963,
            -1.4766, 66.1253, 0.03912, -1.4568, 67.8601, 0.03881, -1.3919, 69.4573, 0.03863,
            -1.2957, 70.9436, 0.03855, -1.1779, 72.3366, 0.03852, -1.0453, 73.6512, 0.03855,
            -0.9028, 74.8987, 0.03860, -0.7539, 76.0882, 0.03868, -0.6013, 77.2269, 0.03877,
            -0.4468, 78.3203, 0.03887, -0.2920, 79.3733, 0.03898, -0.1378, 80.3896, 0.03909,
            0.0148, 81.3725, 0.03919, 0.1653, 82.3247, 0.03930, 0.3133, 83.2487, 0.03939,
            0.4585, 84.1465, 0.03949, 0.6006, 85.0200, 0.03957, 0.7395, 85.8709, 0.03965,
            0.8752, 86.7005, 0.03971, 1.0078, 87.5102, 0.03977, 1.1372, 88.3010, 0.03982,
            1.2635, 89.0740, 0.03985, 1.3870, 89.8302, 0.03988, 1.5077, 90.5705, 0.03989,
            1.6258, 91.2956, 0.03989, 1.7413, 92.0065, 0.03987, 1.8546, 92.7039, 0.03985,
            1.9655, 93.3884, 0.03981, 2.0744, 94.0607, 0.03976, 2.1814, 94.7215, 0.03970,
            2.2864, 95.3713, 0.03962
    };
    private static final double[] CDC_LENGTH_GIRL = {
            -0.5266, 49.2864, 0.05009, -0.5299, 51.6836, 0.04682, -0.5350, 55.2861, 0.04343,
            -0.5386, 58.0938, 0.04163, -0.5412, 60.4570, 0.04051, -0.5431, 62.5226, 0.03978,
            -0.5445, 64.3684, 0.03927, -0.5454, 66.0414, 0.03891, -0.5460, 67.5729, 0.03866,
            -0.5462, 68.9858, 0.03849, -0.5462, 70.2975, 0.03837, -0.5460, 71.5225, 0.03829,
            -0.5456, 72.6727, 0.03824, -0.5451, 73.7588, 0.03821, -0.5444, 74.7896, 0.03820,
            -0.5437, 75.7725, 0.03820, -0.5430, 76.7139, 0.03820, -0.5421, 77.6189, 0.03821,
            -0.5413, 78.4921, 0.03822, -0.5404, 79.3372, 0.03823, -0.5395, 80.1574, 0.03823,
            -0.5386, 80.9554, 0.03824, -0.5376, 81.7336, 0.03824, -0.5367, 82.4939, 0.03824,
            -0.5359, 83.2380, 0.03823, -0.5350, 83.9675, 0.03821, -0.5341, 84.6837, 0.03820,
            -0.5333, 85.3877, 0.03818, -0.5325, 86.0806, 0.03815, -0.5317, 86.7633, 0.03812,
            -0.5309, 87.4366, 0.03808, -0.5301, 88.1011, 0.03805, -0.5294, 88.7575, 0.03800,
            -0.5287, 89.4064, 0.03796, -0.5280, 90.0482, 0.03791, -0.5274, 90.6833, 0.03786,
            -0.5267, 91.3122, 0.03780
    };
    private static final double[] CDC_HEAD_BOY = {
            4.4278, 35.8137, 0.05217, 4.3109, 37.1936, 0.04726, 3.8696, 39.2074, 0.04095,
            3.3056, 40.6523, 0.03703, 2.7206, 41.7652, 0.03436, 2.1680, 42.6611, 0.03246,
            1.6755, 43.4032, 0.03105, 1.2552, 44.0300, 0.02999, 0.9101, 44.5663, 0.02916,
            0.6373, 45.0290, 0.02850, 0.4311, 45.4310, 0.02798, 0.2847, 45.7824, 0.02755,
            0.1912, 46.0918, 0.02721, 0.1439, 46.3661, 0.02692, 0.1367, 46.6105, 0.02669,
            0.1640, 46.8298, 0.02649, 0.2207, 47.0277, 0.02632, 0.3027, 47.2073, 0.02618,
            0.4062, 47.3711, 0.02606, 0.5284, 47.5212, 0.02595, 0.6668, 47.6595, 0.02585,
            0.8193, 47.7872, 0.02577, 0.9842, 47.9055, 0.02569, 1.1600, 48.0153, 0.02561,
            1.3457, 48.1175, 0.02553, 1.5401, 48.2126, 0.02545, 1.7425, 48.3012, 0.02537,
            1.9521, 48.3836, 0.02528, 2.1683, 48.4601, 0.02519, 2.3904, 48.5311, 0.02509,
            2.6180, 48.5967, 0.02499, 2.8507, 48.6570, 0.02488, 3.0879, 48.7124, 0.02476,
            3.3295, 48.7629, 0.02464, 3.5749, 48.8086, 0.02451, 3.8241, 48.8496, 0.02438,
            4.0767, 48.8861, 0.02424
    };
    private static final double[] CDC_HEAD_GIRL = {
            -1.2987, 34.7116, 0.04691, -1.4403, 36.0345, 0.04300, -1.5810, 37.9767, 0.03807,
            -1.5931, 39.3801, 0.03508, -1.5215, 40.4677, 0.03310, -1.3946, 41.3484, 0.03171,
            -1.2317, 42.0834, 0.03071, -1.0466, 42.7086, 0.02997, -0.8489, 43.2484, 0.02943,
            -0.6458, 43.7200, 0.02903, -0.4422, 44.1363, 0.02874, -0.2416, 44.5071, 0.02853,
            -0.0467, 44.8400, 0.02840, 0.1411, 45.1409, 0.02831, 0.3208, 45.4146, 0.02828,
            0.4919, 45.6649, 0.02828, 0.6539, 45.8946, 0.02831, 0.8067, 46.1065, 0.02836,
            0.9504, 46.3025, 0.02843, 1.0850, 46.4843, 0.02852, 1.2109, 46.6534, 0.02862,
            1.3284, 46.8109, 0.02872, 1.4378, 46.9578, 0.02883, 1.5395, 47.0948, 0.02893,
            1.6337, 47.2227, 0.02904, 1.7210, 47.3419, 0.02913, 1.8014, 47.4527, 0.02922,
            1.8755, 47.5555, 0.02930, 1.9435, 47.6506, 0.02936, 2.0057, 47.7380, 0.02942,
            2.0624, 47.8180, 0.02946, 2.1138, 47.8906, 0.02948, 2.1602, 47.9560, 0.02949,
            2.2019, 48.0142, 0.02948, 2.2392, 48.0653, 0.02946, 2.2721, 48.1094, 0.02942,
            2.3010, 48.1466, 0.02936
    };
    /**
     * Each WHO table has 25 triples, one for each whole month from 0 to 24.
     */
    private static final double[] WHO_WEIGHT_BOY = {
            0.3487, 3.3464, 0.14602, 0.2297, 4.4709, 0.13395, 0.1970, 5.5675, 0.12385,
            0.1738, 6.3762, 0.11727, 0.1553, 7.0023, 0.11316, 0.1395, 7.5105, 0.11080,
            0.1257, 7.9340, 0.10958, 0.1134, 8.2970, 0.10902, 0.1021, 8.6151, 0.10882,
            0.0917, 8.9014, 0.10881, 0.0820, 9.1649, 0.10891, 0.0730, 9.4122, 0.10906,
            0.0644, 9.6479, 0.10925, 0.0563, 9.8749, 0.10949, 0.0487, 10.0953, 0.10976,
            0.0413, 10.3108, 0.11007, 0.0343, 10.5228, 0.11041, 0.0275, 10.7319, 0.11079,
            0.0211, 10.9385, 0.11119, 0.0148, 11.1430, 0.11164, 0.0087, 11.3462, 0.11211,
            0.0029, 11.5486, 0.11261, -0.0028, 11.7504, 0.11314, -0.0083, 11.9514, 0.11369,
            -0.0137, 12.1515, 0.11426
    };
    private static final double[] WHO_WEIGHT_GIRL = {
            0.3809, 3.2322, 0.14171, 0.1714, 4.1873, 0.13724, 0.0962, 5.1282, 0.13000,
            0.0402, 5.8458, 0.12619, -0.0050, 6.4237, 0.12402, -0.0430, 6.8985, 0.12274,
            -0.0756, 7.2970, 0.12204, -0.1039, 7.6422, 0.12178, -0.1288, 7.9487, 0.12181,
            -0.1507, 8.2254, 0.12199, -0.1700, 8.4800, 0.12223, -0.1872, 8.7192, 0.12247,
            -0.2024, 8.9481, 0.12268, -0.2158, 9.1699, 0.12283, -0.2278, 9.3870, 0.12294,
            -0.2384, 9.6008, 0.12299, -0.2478, 9.8124, 0.12303, -0.2562, 10.0226, 0.12306,
            -0.2637, 10.2315, 0.12309, -0.2703, 10.4393, 0.12315, -0.2762, 10.6464, 0.12323,
            -0.2815, 10.8534, 0.12335, -0.2862, 11.0608, 0.12350, -0.2903, 11.2688, 0.12369,
            -0.2941, 11.4775, 0.12390
    };
    /**
     * With L equal to 1 the formula reduces to M * (1 + S * z), so these curves are linear in z;
     * e.g. the 95th at birth is 49.8842 * (1 + 0.03795 * 1.6448536), about 53.0 cm.
     */
    private static final double[] WHO_LENGTH_BOY = {
            1, 49.8842, 0.03795, 1, 54.7244, 0.03557, 1, 58.4249, 0.03424, 1, 61.4292, 0.03328,
            1, 63.8860, 0.03257, 1, 65.9026, 0.03204, 1, 67.6236, 0.03165, 1, 69.1645, 0.03139,
            1, 70.5994, 0.03124, 1, 71.9687, 0.03117, 1, 73.2812, 0.03118, 1, 74.5388, 0.03125,
            1, 75.7488, 0.03137, 1, 76.9186, 0.03154, 1, 78.0497, 0.03174, 1, 79.1458, 0.03197,
            1, 80.2113, 0.03222, 1, 81.2487, 0.03250, 1, 82.2587, 0.03279, 1, 83.2418, 0.03310,
            1, 84.1996, 0.03342, 1, 85.1348, 0.03376, 1, 86.0477, 0.03410, 1, 86.9410, 0.03445,
            1, 87.8161, 0.03479
    };
    private static final double[] WHO_LENGTH_GIRL = {
            1, 49.1477, 0.03790, 1, 53.6872, 0.03640, 1, 57.0673, 0.03568, 1, 59.8029, 0.03520,
            1, 62.0899, 0.03486, 1, 64.0301, 0.03463, 1, 65.7311, 0.03448, 1, 67.2873, 0.03441,
            1, 68.7498, 0.03440, 1, 70.1435, 0.03444, 1, 71.4818, 0.03452, 1, 72.7710, 0.03464,
            1, 74.0150, 0.03479, 1, 75.2176, 0.03496, 1, 76.3817, 0.03514, 1, 77.5099, 0.03534,
            1, 78.6055, 0.03555, 1, 79.6710, 0.03576, 1, 80.7079, 0.03598, 1, 81.7182, 0.03620,
            1, 82.7036, 0.03643, 1, 83.6654, 0.03666, 1, 84.6040, 0.03688, 1, 85.5202, 0.03711,
            1, 86.4153, 0.03734
    };
    private static final double[] WHO_HEAD_BOY = {
            1, 34.4618, 0.03686, 1, 37.2759, 0.03133, 1, 39.1285, 0.02997, 1, 40.5135, 0.02918,
            1, 41.6317, 0.02868, 1, 42.5576, 0.02837, 1, 43.3306, 0.02817, 1, 43.9803, 0.02804,
            1, 44.5300, 0.02796, 1, 44.9998, 0.02792, 1, 45.4051, 0.02790, 1, 45.7573, 0.02789,
            1, 46.0661, 0.02789, 1, 46.3395, 0.02789, 1, 46.5844, 0.02791, 1, 46.8060, 0.02792,
            1, 47.0088, 0.02795, 1, 47.1962, 0.02797, 1, 47.3711, 0.02800, 1, 47.5357, 0.02803,
            1, 47.6919, 0.02806, 1, 47.8408, 0.02810, 1, 47.9833, 0.02813, 1, 48.1201, 0.02817,
            1, 48.2515, 0.02821
    };
    private static final double[] WHO_HEAD_GIRL = {
            1, 33.8787, 0.03496, 1, 36.5463, 0.03210, 1, 38.2521, 0.03168, 1, 39.5328, 0.03140,
            1, 40.5817, 0.03119, 1, 41.4590, 0.03102, 1, 42.1995, 0.03087, 1, 42.8290, 0.03075,
            1, 43.3671, 0.03063, 1, 43.8300, 0.03053, 1, 44.2319, 0.03044, 1, 44.5844, 0.03035,
            1, 44.8965, 0.03027, 1, 45.1752, 0.03019, 1, 45.4265, 0.03012, 1, 45.6551, 0.03006,
            1, 45.8650, 0.03000, 1, 46.0598, 0.02995, 1, 46.2424, 0.02990, 1, 46.4152, 0.02986,
            1, 46.5801, 0.02982, 1, 46.7384, 0.02978, 1, 46.8913, 0.02975, 1, 47.0391, 0.02972,
            1, 47.1822, 0.02969
    };

    /**
     * Any gender other than GIRL selects the boys' tables.
     */
    private final Gender mGender;
    /**
     * True picks the WHO tables, false the CDC ones, for all three measures.
     */
    private final boolean mIsWho;

    /**
     * Gender and standard are fixed for the life of the instance; getMonthsArray takes its
     * standard from its own isWho argument instead of this field.
     */
    public StandardChartData(Gender gender, boolean isWho) {
        mGender = gender;
        mIsWho = isWho;
    }

    /**
     * The ages in months of the curves, one array for each of the five percentiles, in a list
     * the caller may extend with its own series.
     */
    public List<double[]> getMonthsArray(LifeRecordType type, boolean isWho) {
        // Every table of one standard has the same number of ages, so the boys' weight table gives
        // the count for all measures: 37 for CDC, 25 for WHO.
        int count = (isWho ? WHO_WEIGHT_BOY : CDC_WEIGHT_BOY).length / 3;
        double[] months = new double[count];
        // CDC index 0 is birth and index i is i - 0.5 months, so index 2 is 1.5 and index 36 is
        // 35.5; WHO index i is simply i months, 0 to 24.
        for (int i = 0; i < count; i++) {
            // CDC ages sit at the middle of each month after birth.
            months[i] = (isWho || i == 0) ? i : i - 0.5;
        }
        List<double[]> list = new ArrayList<double[]>();
        for (int p = 0; p < PERCENTILE_Z.length; p++) {
            // Each percentile gets its own copy of the ages, so a caller changing one x array
            // leaves the other four intact.
            list.add(months.clone());
        }
        return list;
    }

    /** unit: weight_unit, 0 kg, 1 lb, 2 lb and oz (curves in decimal pounds). */
    public List<double[]> getWeightStandardData(int unit) {
        // Any unit other than 0 uses the pound factor, so units 1 and 2 give identical curves.
        double[] table = mIsWho ? (mGender == Gender.GIRL ? WHO_WEIGHT_GIRL : WHO_WEIGHT_BOY)
                : (mGender == Gender.GIRL ? CDC_WEIGHT_GIRL : CDC_WEIGHT_BOY);
        return percentiles(table, unit == 0 ? 1 : KG_TO_LB);
    }

    /** isCm: height_unit, true for cm, false for inches. */
    public List<double[]> getHeightStandardData(boolean isCm) {
        double[] table = mIsWho ? (mGender == Gender.GIRL ? WHO_LENGTH_GIRL : WHO_LENGTH_BOY)
                : (mGender == Gender.GIRL ? CDC_LENGTH_GIRL : CDC_LENGTH_BOY);
        // The tables stay in cm; only the returned values are scaled, by CM_TO_INCH when isCm is
        // false.
        return percentiles(table, isCm ? 1 : CM_TO_INCH);
    }

    /** isCm: head_unit, true for cm, false for inches. */
    public List<double[]> getHeadSizeStandardData(boolean isCm) {
        double[] table = mIsWho ? (mGender == Gender.GIRL ? WHO_HEAD_GIRL : WHO_HEAD_BOY)
                : (mGender == Gender.GIRL ? CDC_HEAD_GIRL : CDC_HEAD_BOY);
        return percentiles(table, isCm ? 1 : CM_TO_INCH);
    }

    /**
     * Returns five arrays in the order of PERCENTILE_Z, the 5th up to the 95th, each with one
     * value per age of the table, already multiplied by factor.
     */
    private static List<double[]> percentiles(double[] table, double factor) {
        List<double[]> list = new ArrayList<double[]>();
        int count = table.length / 3;
        for (double z : PERCENTILE_Z) {
            double[] values = new double[count];
            for (int i = 0; i < count; i++) {
                double l = table[i * 3], m = table[i * 3 + 1], s = table[i * 3 + 2];
                // A z of 0 makes the power 1, so the 50th curve is M itself, e.g. 3.5302 kg for
                // CDC boys at birth; for the 95th at that age, L 1.8152 and S 0.15239 give 1 +
                // L*S*z of about 1.455, whose 1/L power is about 1.229, so about 4.34 kg.
                values[i] = m * Math.pow(1 + l * s * z, 1 / l) * factor;
            }
            list.add(values);
        }
        return list;
    }

    /** One series a title, from the x and y arrays at the same index. */
    public static XYMultipleSeriesDataset buildDataset(String[] titles, List<double[]> xValues,
            List<double[]> yValues) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        // titles sets the number of series; xValues and yValues must each hold at least that many
        // arrays or get throws.
        for (int i = 0; i < titles.length; i++) {
            XYSeries series = new XYSeries(titles[i]);
            double[] xs = xValues.get(i);
            double[] ys = yValues.get(i);
            // Points stop at the shorter of the two arrays, so an x value without a y, or the
            // reverse, is dropped rather than read past the end.
            for (int k = 0; k < Math.min(xs.length, ys.length); k++) {
                series.add(xs[k], ys[k]);
            }
            dataset.addSeries(series);
        }
        return dataset;
    }

    /**
     * One renderer a colour. The five curves are thin, the baby's records (the sixth series)
     * thick; when the last record is not from today (isNowTime false) a seventh series carries
     * the last value on to today and is drawn between the two.
     */
    public static XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles,
            boolean isNowTime) {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        // styles must have at least as many entries as colors; series i gets colour i and style i.
        for (int i = 0; i < colors.length; i++) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(colors[i]);
            r.setPointStyle(styles[i]);
            // Index 5, just past the five curves, is the baby's record series; e.g. with seven
            // colours and isNowTime false, indices 0 to 4 keep the default width, 5 gets 3 and 6
            // gets 2, while with isNowTime true index 6 keeps the default.
            if (i == PERCENTILE_Z.length) {
                r.setLineWidth(3);
            } else if (i > PERCENTILE_Z.length && !isNowTime) {
                r.setLineWidth(2);
            }
            renderer.addSeriesRenderer(r);
        }
        return renderer;
    }

    /**
     * Titles, ranges, colours and label counts of the chart. The chart title names the unit and
     * the x axis marks the baby's age today. The background follows the baby's skin.
     */
    public static void setChartSettings(Context context, int skin, XYMultipleSeriesRenderer renderer,
            String title, String xTitle, String yTitle, double xMin, double xMax, double yMin,
            double yMax, int axesColor, int labelsColor, int xLabels, int yLabels, String unit,
            double currentMonth) {
        // The unit is appended in brackets, e.g. title "Weight" with unit "kg" reads "Weight
        // (kg)".
        renderer.setChartTitle(title + " (" + unit + ")");
        renderer.setXTitle(xTitle);
        renderer.setYTitle(yTitle);
        renderer.setXAxisMin(xMin);
        renderer.setXAxisMax(xMax);
        renderer.setYAxisMin(yMin);
        renderer.setYAxisMax(yMax);
        // The dark skin gets light text so the labels stay readable.
        renderer.setAxesColor(skin == 3 ? Color.WHITE : axesColor);
        renderer.setLabelsColor(skin == 3 ? Color.WHITE : labelsColor);
        // skin is used as an index into ThemeSettings.theme_backgoround, so it must be a valid
        // index of that array.
        renderer.setMarginsColor(ContextCompat.getColor(context, ThemeSettings.theme_backgoround[skin]));
        renderer.setXLabels(xLabels);
        renderer.setYLabels(yLabels);
        // The extra label sits at the exact age and shows one decimal, e.g. 12 shows as 12.0 and
        // 7.26 as 7.3.
        renderer.addXTextLabel(currentMonth, new DecimalFormat("##0.0").format(currentMonth));
    }
}
