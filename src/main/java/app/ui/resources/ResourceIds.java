/*
 * Holds thirty-seven fixed int arrays of ids, each paired with int constants that name positions
 * inside that array, so other code can refer to an entry by a named index instead of a bare
 * literal. Nothing here runs: the class has no methods and no state beyond these static fields.
 * The one rule the class keeps is that every index constant equals the position of the entry it
 * names in its own array. Within each array the values rise strictly with no repeats, while the
 * same value may sit at different positions in different arrays.
 */
package app.ui.resources;

// Attribute id sets, each followed by the indices of its entries.
public final class ResourceIds {

    /**
     * Eight entries at positions 0 to 7. ATTRS_1[ATTRS_1_INDEX_3] is 2130968984, and that same
     * value sits at position 1 in ATTRS_4 and ATTRS_5, position 0 in ATTRS_12, 4 in ATTRS_14, 9 in
     * ATTRS_20 and 6 in ATTRS_31. An index constant therefore only selects the intended value when
     * used with the array whose name it carries.
     */
    public static final int[] ATTRS_1 = new int[] {
        16842964, 16843919, 16844096, 2130968984, 2130969005, 2130969227, 2130969228, 2130969490,
    };
    /**
     * Each index constant is a static final int set from a literal, so Java copies its value into
     * every class that uses it at compile time; changing a value here reaches those classes only
     * after they are recompiled.
     */
    public static final int ATTRS_1_INDEX_0 = 0;
    public static final int ATTRS_1_INDEX_1 = 1;
    public static final int ATTRS_1_INDEX_2 = 2;
    public static final int ATTRS_1_INDEX_3 = 3;
    public static final int ATTRS_1_INDEX_4 = 4;
    public static final int ATTRS_1_INDEX_5 = 5;
    public static final int ATTRS_1_INDEX_6 = 6;
    public static final int ATTRS_1_INDEX_7 = 7;

    /**
     * Two entries in rising order. Inserting a value between them would push 2130969225 to
     * position 2 while ATTRS_2_INDEX_1 still said 1 and then pointed at the new value, so any edit
     * to an array must renumber every index constant after the edit point.
     */
    public static final int[] ATTRS_2 = new int[] {2130969224, 2130969225};
    public static final int ATTRS_2_INDEX_0 = 0;
    public static final int ATTRS_2_INDEX_1 = 1;

    /**
     * Seven entries at positions 0 to 6, each named by one of the seven constants that follow.
     */
    public static final int[] ATTRS_3 = new int[] {
        2130968640, 2130968651, 2130968653, 2130969096, 2130969288, 2130969321, 2130969658,
    };
    public static final int ATTRS_3_INDEX_0 = 0;
    public static final int ATTRS_3_INDEX_1 = 1;
    public static final int ATTRS_3_INDEX_2 = 2;
    public static final int ATTRS_3_INDEX_3 = 3;
    public static final int ATTRS_3_INDEX_4 = 4;
    public static final int ATTRS_3_INDEX_5 = 5;
    public static final int ATTRS_3_INDEX_6 = 6;

    /**
     * Eleven entries at positions 0 to 10. The last three, at 8 to 10, are the same values that
     * make up ATTRS_18 at 0 to 2, so ATTRS_4_INDEX_8 and ATTRS_18_INDEX_0 both lead to 2130969333
     * but carry different numbers, 8 and 0.
     */
    public static final int[] ATTRS_4 = new int[] {
        2130968649, 2130968984, 2130969015, 2130969016, 2130969017, 2130969018, 2130969019, 2130969087,
        2130969333, 2130969335, 2130969336,
    };
    public static final int ATTRS_4_INDEX_0 = 0;
    public static final int ATTRS_4_INDEX_1 = 1;
    public static final int ATTRS_4_INDEX_2 = 2;
    public static final int ATTRS_4_INDEX_3 = 3;
    public static final int ATTRS_4_INDEX_4 = 4;
    public static final int ATTRS_4_INDEX_5 = 5;
    public static final int ATTRS_4_INDEX_6 = 6;
    public static final int ATTRS_4_INDEX_7 = 7;
    public static final int ATTRS_4_INDEX_8 = 8;
    public static final int ATTRS_4_INDEX_9 = 9;
    public static final int ATTRS_4_INDEX_10 = 10;

    /**
     * Twelve entries at positions 0 to 11. The first two, 2130968649 and 2130968984, match the
     * first two of ATTRS_4, so INDEX_0 and INDEX_1 agree between the two arrays; from position 2
     * on the contents differ and the indices no longer line up.
     */
    public static final int[] ATTRS_5 = new int[] {
        2130968649, 2130968984, 2130969116, 2130969119, 2130969121, 2130969122, 2130969125, 2130969137,
        2130969138, 2130969139, 2130969146, 2130969296,
    };
    public static final int ATTRS_5_INDEX_0 = 0;
    public static final int ATTRS_5_INDEX_1 = 1;
    public static final int ATTRS_5_INDEX_2 = 2;
    public static final int ATTRS_5_INDEX_3 = 3;
    public static final int ATTRS_5_INDEX_4 = 4;
    public static final int ATTRS_5_INDEX_5 = 5;
    public static final int ATTRS_5_INDEX_6 = 6;
    public static final int ATTRS_5_INDEX_7 = 7;
    public static final int ATTRS_5_INDEX_8 = 8;
    public static final int ATTRS_5_INDEX_9 = 9;
    public static final int ATTRS_5_INDEX_10 = 10;
    public static final int ATTRS_5_INDEX_11 = 11;

    /**
     * Thirteen entries at positions 0 to 12, with constants for 0 to 11 only; the last entry,
     * 2130969449 at position 12, has no named index here. Positions 11 and 12 hold the two values
     * of ATTRS_26.
     */
    public static final int[] ATTRS_6 = new int[] {
        16843840, 2130968649, 2130968660, 2130968661, 2130968662, 2130968663, 2130968664, 2130968666,
        2130968667, 2130968668, 2130969075, 2130969446, 2130969449,
    };
    public static final int ATTRS_6_INDEX_0 = 0;
    public static final int ATTRS_6_INDEX_1 = 1;
    public static final int ATTRS_6_INDEX_2 = 2;
    public static final int ATTRS_6_INDEX_3 = 3;
    public static final int ATTRS_6_INDEX_4 = 4;
    public static final int ATTRS_6_INDEX_5 = 5;
    public static final int ATTRS_6_INDEX_6 = 6;
    public static final int ATTRS_6_INDEX_7 = 7;
    public static final int ATTRS_6_INDEX_8 = 8;
    public static final int ATTRS_6_INDEX_9 = 9;
    public static final int ATTRS_6_INDEX_10 = 10;
    public static final int ATTRS_6_INDEX_11 = 11;

    /**
     * Thirteen entries, of which only position 3 has a named index, so ATTRS_7[ATTRS_7_INDEX_3] is
     * 2130968758.
     */
    public static final int[] ATTRS_7 = new int[] {
        16843071, 16843072, 2130968757, 2130968758, 2130968759, 2130968761, 2130968762, 2130968763,
        2130968893, 2130968894, 2130968895, 2130968896, 2130968897,
    };
    public static final int ATTRS_7_INDEX_3 = 3;

    /**
     * Forty-one entries at positions 0 to 40. Constants cover 0 to 36 and 38 to 40; position 37,
     * holding 2130969449, has none. Position 36 holds 2130969446, so this array contains both
     * values of ATTRS_26 side by side.
     */
    public static final int[] ATTRS_8 = new int[] {
        16842804, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968816, 2130968817, 2130968818,
        2130968819, 2130968821, 2130968822, 2130968823, 2130968825, 2130968826, 2130968827, 2130968828,
        2130968829, 2130968830, 2130968831, 2130968836, 2130968837, 2130968838, 2130968840, 2130968844,
        2130968845, 2130968846, 2130968847, 2130968848, 2130968849, 2130968850, 2130968996, 2130969085,
        2130969099, 2130969103, 2130969417, 2130969446, 2130969449, 2130969456, 2130969566, 2130969571,
    };
    public static final int ATTRS_8_INDEX_0 = 0;
    public static final int ATTRS_8_INDEX_1 = 1;
    public static final int ATTRS_8_INDEX_2 = 2;
    public static final int ATTRS_8_INDEX_3 = 3;
    public static final int ATTRS_8_INDEX_4 = 4;
    public static final int ATTRS_8_INDEX_5 = 5;
    public static final int ATTRS_8_INDEX_6 = 6;
    public static final int ATTRS_8_INDEX_7 = 7;
    public static final int ATTRS_8_INDEX_8 = 8;
    public static final int ATTRS_8_INDEX_9 = 9;
    public static final int ATTRS_8_INDEX_10 = 10;
    public static final int ATTRS_8_INDEX_11 = 11;
    public static final int ATTRS_8_INDEX_12 = 12;
    public static final int ATTRS_8_INDEX_13 = 13;
    public static final int ATTRS_8_INDEX_14 = 14;
    public static final int ATTRS_8_INDEX_15 = 15;
    public static final int ATTRS_8_INDEX_16 = 16;
    public static final int ATTRS_8_INDEX_17 = 17;
    public static final int ATTRS_8_INDEX_18 = 18;
    public static final int ATTRS_8_INDEX_19 = 19;
    public static final int ATTRS_8_INDEX_20 = 20;
    public static final int ATTRS_8_INDEX_21 = 21;
    public static final int ATTRS_8_INDEX_22 = 22;
    public static final int ATTRS_8_INDEX_23 = 23;
    public static final int ATTRS_8_INDEX_24 = 24;
    public static final int ATTRS_8_INDEX_25 = 25;
    public static final int ATTRS_8_INDEX_26 = 26;
    public static final int ATTRS_8_INDEX_27 = 27;
    public static final int ATTRS_8_INDEX_28 = 28;
    public static final int ATTRS_8_INDEX_29 = 29;
    public static final int ATTRS_8_INDEX_30 = 30;
    public static final int ATTRS_8_INDEX_31 = 31;
    public static final int ATTRS_8_INDEX_32 = 32;
    public static final int ATTRS_8_INDEX_33 = 33;
    public static final int ATTRS_8_INDEX_34 = 34;
    public static final int ATTRS_8_INDEX_35 = 35;
    public static final int ATTRS_8_INDEX_36 = 36;
    /**
     * The value is 38 rather than 37 because it names 2130969456, which sits after 2130969449 at
     * position 37; each constant is a position in the array, not a running count of constants.
     */
    public static final int ATTRS_8_INDEX_38 = 38;
    public static final int ATTRS_8_INDEX_39 = 39;
    public static final int ATTRS_8_INDEX_40 = 40;

    /**
     * Seven entries at positions 0 to 6, each with its own constant.
     */
    public static final int[] ATTRS_9 = new int[] {
        2130968815, 2130968832, 2130968833, 2130968834, 2130969445, 2130969463, 2130969464,
    };
    public static final int ATTRS_9_INDEX_0 = 0;
    public static final int ATTRS_9_INDEX_1 = 1;
    public static final int ATTRS_9_INDEX_2 = 2;
    public static final int ATTRS_9_INDEX_3 = 3;
    public static final int ATTRS_9_INDEX_4 = 4;
    public static final int ATTRS_9_INDEX_5 = 5;
    public static final int ATTRS_9_INDEX_6 = 6;

    /**
     * Seventeen entries at positions 0 to 16, each named by one of the seventeen constants that
     * follow.
     */
    public static final int[] ATTRS_10 = new int[] {
        2130968854, 2130968855, 2130968898, 2130969006, 2130969007, 2130969008, 2130969009, 2130969010,
        2130969011, 2130969012, 2130969292, 2130969436, 2130969438, 2130969491, 2130969589, 2130969590,
        2130969600,
    };
    public static final int ATTRS_10_INDEX_0 = 0;
    public static final int ATTRS_10_INDEX_1 = 1;
    public static final int ATTRS_10_INDEX_2 = 2;
    public static final int ATTRS_10_INDEX_3 = 3;
    public static final int ATTRS_10_INDEX_4 = 4;
    public static final int ATTRS_10_INDEX_5 = 5;
    public static final int ATTRS_10_INDEX_6 = 6;
    public static final int ATTRS_10_INDEX_7 = 7;
    public static final int ATTRS_10_INDEX_8 = 8;
    public static final int ATTRS_10_INDEX_9 = 9;
    public static final int ATTRS_10_INDEX_10 = 10;
    public static final int ATTRS_10_INDEX_11 = 11;
    public static final int ATTRS_10_INDEX_12 = 12;
    public static final int ATTRS_10_INDEX_13 = 13;
    public static final int ATTRS_10_INDEX_14 = 14;
    public static final int ATTRS_10_INDEX_15 = 15;
    public static final int ATTRS_10_INDEX_16 = 16;

    /**
     * Two entries at positions 0 and 1.
     */
    public static final int[] ATTRS_11 = new int[] {2130969157, 2130969158};
    public static final int ATTRS_11_INDEX_0 = 0;
    public static final int ATTRS_11_INDEX_1 = 1;

    /**
     * Five entries with constants for positions 1 to 4 only. Position 0 holds 2130968984, the
     * value shared with ATTRS_1, ATTRS_4, ATTRS_5, ATTRS_14, ATTRS_20 and ATTRS_31.
     */
    public static final int[] ATTRS_12 = new int[] {2130968984, 2130969013, 2130969085, 2130969456, 2130969461};
    public static final int ATTRS_12_INDEX_1 = 1;
    public static final int ATTRS_12_INDEX_2 = 2;
    public static final int ATTRS_12_INDEX_3 = 3;
    public static final int ATTRS_12_INDEX_4 = 4;

    /**
     * Two entries. Its first value, 2130968658, is also the single entry of ATTRS_15, where it
     * likewise sits at position 0.
     */
    public static final int[] ATTRS_13 = new int[] {2130968658, 2130968659};
    public static final int ATTRS_13_INDEX_0 = 0;
    public static final int ATTRS_13_INDEX_1 = 1;

    /**
     * Seventeen entries at positions 0 to 16. Constants cover 0 to 12, 15 and 16; positions 13 and
     * 14 hold 2130969446 and 2130969449 and have no constant here.
     */
    public static final int[] ATTRS_14 = new int[] {
        16842766, 2130968649, 2130968650, 2130968669, 2130968984, 2130968996, 2130969020, 2130969021,
        2130969085, 2130969097, 2130969290, 2130969395, 2130969417, 2130969446, 2130969449, 2130969456,
        2130969655,
    };
    public static final int ATTRS_14_INDEX_0 = 0;
    public static final int ATTRS_14_INDEX_1 = 1;
    public static final int ATTRS_14_INDEX_2 = 2;
    public static final int ATTRS_14_INDEX_3 = 3;
    public static final int ATTRS_14_INDEX_4 = 4;
    public static final int ATTRS_14_INDEX_5 = 5;
    public static final int ATTRS_14_INDEX_6 = 6;
    public static final int ATTRS_14_INDEX_7 = 7;
    public static final int ATTRS_14_INDEX_8 = 8;
    public static final int ATTRS_14_INDEX_9 = 9;
    public static final int ATTRS_14_INDEX_10 = 10;
    public static final int ATTRS_14_INDEX_11 = 11;
    public static final int ATTRS_14_INDEX_12 = 12;
    /**
     * Names 2130969456 at position 15. It follows the constant for 12 because the two positions in
     * between have no constant.
     */
    public static final int ATTRS_14_INDEX_15 = 15;
    public static final int ATTRS_14_INDEX_16 = 16;

    /**
     * Single entry, so its only valid position is 0; any other index goes past the end of the
     * array.
     */
    public static final int[] ATTRS_15 = new int[] {2130968658};
    public static final int ATTRS_15_INDEX_0 = 0;

    /**
     * Two entries at positions 0 and 1.
     */
    public static final int[] ATTRS_16 = new int[] {2130969133, 2130969231};
    public static final int ATTRS_16_INDEX_0 = 0;
    public static final int ATTRS_16_INDEX_1 = 1;

    /**
     * Three entries: two at positions 0 and 1, then 2130969072 at position 2.
     */
    public static final int[] ATTRS_17 = new int[] {16843017, 16843264, 2130969072};
    public static final int ATTRS_17_INDEX_0 = 0;
    public static final int ATTRS_17_INDEX_1 = 1;
    public static final int ATTRS_17_INDEX_2 = 2;

    /**
     * Three entries, the same values found at positions 8 to 10 of ATTRS_4, numbered here from 0.
     */
    public static final int[] ATTRS_18 = new int[] {2130969333, 2130969335, 2130969336};
    public static final int ATTRS_18_INDEX_0 = 0;
    public static final int ATTRS_18_INDEX_1 = 1;
    public static final int ATTRS_18_INDEX_2 = 2;

    /**
     * Single entry at position 0.
     */
    public static final int[] ATTRS_19 = new int[] {16843296};
    public static final int ATTRS_19_INDEX_0 = 0;

    /**
     * Twenty-one entries at positions 0 to 20. Constants cover 0 to 16, 19 and 20; positions 17
     * and 18 hold 2130969446 and 2130969449 and have no constant here. Positions 19 and 20 hold
     * 2130969492 and 2130969493, which end ATTRS_23 at positions 8 and 9.
     */
    public static final int[] ATTRS_20 = new int[] {
        16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968649, 2130968650, 2130968907,
        2130968984, 2130969098, 2130969100, 2130969101, 2130969102, 2130969104, 2130969105, 2130969417,
        2130969446, 2130969449, 2130969492, 2130969493,
    };
    public static final int ATTRS_20_INDEX_0 = 0;
    public static final int ATTRS_20_INDEX_1 = 1;
    public static final int ATTRS_20_INDEX_2 = 2;
    public static final int ATTRS_20_INDEX_3 = 3;
    public static final int ATTRS_20_INDEX_4 = 4;
    public static final int ATTRS_20_INDEX_5 = 5;
    public static final int ATTRS_20_INDEX_6 = 6;
    public static final int ATTRS_20_INDEX_7 = 7;
    public static final int ATTRS_20_INDEX_8 = 8;
    public static final int ATTRS_20_INDEX_9 = 9;
    public static final int ATTRS_20_INDEX_10 = 10;
    public static final int ATTRS_20_INDEX_11 = 11;
    public static final int ATTRS_20_INDEX_12 = 12;
    public static final int ATTRS_20_INDEX_13 = 13;
    public static final int ATTRS_20_INDEX_14 = 14;
    public static final int ATTRS_20_INDEX_15 = 15;
    public static final int ATTRS_20_INDEX_16 = 16;
    public static final int ATTRS_20_INDEX_19 = 19;
    public static final int ATTRS_20_INDEX_20 = 20;

    /**
     * Nine entries with constants for positions 1 to 8. Position 0, holding 16843277, has no
     * constant here.
     */
    public static final int[] ATTRS_21 = new int[] {
        16843277, 2130968931, 2130968932, 2130968933, 2130968934, 2130969404, 2130969698, 2130969699,
        2130969700,
    };
    public static final int ATTRS_21_INDEX_1 = 1;
    public static final int ATTRS_21_INDEX_2 = 2;
    public static final int ATTRS_21_INDEX_3 = 3;
    public static final int ATTRS_21_INDEX_4 = 4;
    public static final int ATTRS_21_INDEX_5 = 5;
    public static final int ATTRS_21_INDEX_6 = 6;
    public static final int ATTRS_21_INDEX_7 = 7;
    public static final int ATTRS_21_INDEX_8 = 8;

    /**
     * Ten entries at positions 0 to 9. The first four values, 16843191 to 16843194, also appear at
     * positions 1 to 4 of ATTRS_20, so the same value carries an index one lower here.
     */
    public static final int[] ATTRS_22 = new int[] {
        16843191, 16843192, 16843193, 16843194, 2130969117, 2130969126, 2130969127, 2130969134,
        2130969135, 2130969139,
    };
    public static final int ATTRS_22_INDEX_0 = 0;
    public static final int ATTRS_22_INDEX_1 = 1;
    public static final int ATTRS_22_INDEX_2 = 2;
    public static final int ATTRS_22_INDEX_3 = 3;
    public static final int ATTRS_22_INDEX_4 = 4;
    public static final int ATTRS_22_INDEX_5 = 5;
    public static final int ATTRS_22_INDEX_6 = 6;
    public static final int ATTRS_22_INDEX_7 = 7;
    public static final int ATTRS_22_INDEX_8 = 8;
    public static final int ATTRS_22_INDEX_9 = 9;

    /**
     * Ten entries at positions 0 to 9. Constants cover 0 to 4, 8 and 9; positions 5 to 7 hold
     * 2130969446, 2130969449 and 2130969486.
     */
    public static final int[] ATTRS_23 = new int[] {
        16843237, 2130968760, 2130968816, 2130968818, 2130969417, 2130969446, 2130969449, 2130969486,
        2130969492, 2130969493,
    };
    public static final int ATTRS_23_INDEX_0 = 0;
    public static final int ATTRS_23_INDEX_1 = 1;
    public static final int ATTRS_23_INDEX_2 = 2;
    public static final int ATTRS_23_INDEX_3 = 3;
    public static final int ATTRS_23_INDEX_4 = 4;
    public static final int ATTRS_23_INDEX_8 = 8;
    public static final int ATTRS_23_INDEX_9 = 9;

    /**
     * Two entries, 2130968699 at 0 and 2130969656 at 1.
     */
    public static final int[] ATTRS_24 = new int[] {2130968699, 2130969656};
    public static final int ATTRS_24_INDEX_0 = 0;
    public static final int ATTRS_24_INDEX_1 = 1;

    /**
     * Same two values as ATTRS_24, but a separate array object, so ATTRS_24 == ATTRS_25 is false
     * and a change to one array's elements leaves the other unchanged.
     */
    public static final int[] ATTRS_25 = new int[] {2130968699, 2130969656};
    public static final int ATTRS_25_INDEX_0 = 0;
    public static final int ATTRS_25_INDEX_1 = 1;

    /**
     * Two entries. The same pair sits next to each other in ATTRS_6 at 11 and 12, ATTRS_8 at 36
     * and 37, ATTRS_14 at 13 and 14, ATTRS_20 at 17 and 18, ATTRS_23 at 5 and 6, and ATTRS_36 at
     * 52 and 53.
     */
    public static final int[] ATTRS_26 = new int[] {2130969446, 2130969449};
    public static final int ATTRS_26_INDEX_0 = 0;
    public static final int ATTRS_26_INDEX_1 = 1;

    /**
     * Two entries. ATTRS_28 holds the same pair with 16842804 in front, so each of these values
     * has an index one higher there.
     */
    public static final int[] ATTRS_27 = new int[] {16844159, 2130969230};
    public static final int ATTRS_27_INDEX_0 = 0;
    public static final int ATTRS_27_INDEX_1 = 1;

    public static final int[] ATTRS_28 = new int[] {16842804, 16844159, 2130969230};
    public static final int ATTRS_28_INDEX_0 = 0;
    public static final int ATTRS_28_INDEX_1 = 1;
    public static final int ATTRS_28_INDEX_2 = 2;

    /**
     * Single entry at position 0.
     */
    public static final int[] ATTRS_29 = new int[] {2130968665};
    public static final int ATTRS_29_INDEX_0 = 0;

    /**
     * Ten entries at positions 0 to 9. The values run from 2130968902 to 2130968912 without
     * 2130968907, so from 2130968908 on, value minus 2130968902 exceeds the position by one.
     */
    public static final int[] ATTRS_30 = new int[] {
        2130968902, 2130968903, 2130968904, 2130968905, 2130968906, 2130968908, 2130968909, 2130968910,
        2130968911, 2130968912,
    };
    public static final int ATTRS_30_INDEX_0 = 0;
    public static final int ATTRS_30_INDEX_1 = 1;
    public static final int ATTRS_30_INDEX_2 = 2;
    public static final int ATTRS_30_INDEX_3 = 3;
    public static final int ATTRS_30_INDEX_4 = 4;
    public static final int ATTRS_30_INDEX_5 = 5;
    public static final int ATTRS_30_INDEX_6 = 6;
    public static final int ATTRS_30_INDEX_7 = 7;
    public static final int ATTRS_30_INDEX_8 = 8;
    public static final int ATTRS_30_INDEX_9 = 9;

    /**
     * Eight entries at positions 0 to 7. Position 6 holds the value 2130968984, also present in
     * ATTRS_1 and several other arrays.
     */
    public static final int[] ATTRS_31 = new int[] {
        16843039, 2130968608, 2130968625, 2130968646, 2130968649, 2130968650, 2130968984, 2130969286,
    };
    public static final int ATTRS_31_INDEX_0 = 0;
    public static final int ATTRS_31_INDEX_1 = 1;
    public static final int ATTRS_31_INDEX_2 = 2;
    public static final int ATTRS_31_INDEX_3 = 3;
    public static final int ATTRS_31_INDEX_4 = 4;
    public static final int ATTRS_31_INDEX_5 = 5;
    public static final int ATTRS_31_INDEX_6 = 6;
    public static final int ATTRS_31_INDEX_7 = 7;

    /**
     * Three entries at positions 0 to 2.
     */
    public static final int[] ATTRS_32 = new int[] {16842754, 16842994, 16843087};
    public static final int ATTRS_32_INDEX_0 = 0;
    public static final int ATTRS_32_INDEX_1 = 1;
    public static final int ATTRS_32_INDEX_2 = 2;

    /**
     * Twenty-five entries at positions 0 to 24. Values rise by one up to 2130969530 at position 21
     * and then jump to 2130969532 at 22. Value minus 2130969509 therefore equals the position only
     * through 21; at 22 it gives 23, so indices must come from these constants, not from
     * arithmetic on values.
     */
    public static final int[] ATTRS_33 = new int[] {
        2130969509, 2130969510, 2130969511, 2130969512, 2130969513, 2130969514, 2130969515, 2130969516,
        2130969517, 2130969518, 2130969519, 2130969520, 2130969521, 2130969522, 2130969523, 2130969524,
        2130969525, 2130969526, 2130969527, 2130969528, 2130969529, 2130969530, 2130969532, 2130969533,
        2130969534,
    };
    public static final int ATTRS_33_INDEX_0 = 0;
    public static final int ATTRS_33_INDEX_1 = 1;
    public static final int ATTRS_33_INDEX_2 = 2;
    public static final int ATTRS_33_INDEX_3 = 3;
    public static final int ATTRS_33_INDEX_4 = 4;
    public static final int ATTRS_33_INDEX_5 = 5;
    public static final int ATTRS_33_INDEX_6 = 6;
    public static final int ATTRS_33_INDEX_7 = 7;
    public static final int ATTRS_33_INDEX_8 = 8;
    public static final int ATTRS_33_INDEX_9 = 9;
    public static final int ATTRS_33_INDEX_10 = 10;
    public static final int ATTRS_33_INDEX_11 = 11;
    public static final int ATTRS_33_INDEX_12 = 12;
    public static final int ATTRS_33_INDEX_13 = 13;
    public static final int ATTRS_33_INDEX_14 = 14;
    public static final int ATTRS_33_INDEX_15 = 15;
    public static final int ATTRS_33_INDEX_16 = 16;
    public static final int ATTRS_33_INDEX_17 = 17;
    public static final int ATTRS_33_INDEX_18 = 18;
    public static final int ATTRS_33_INDEX_19 = 19;
    public static final int ATTRS_33_INDEX_20 = 20;
    public static final int ATTRS_33_INDEX_21 = 21;
    public static final int ATTRS_33_INDEX_22 = 22;
    public static final int ATTRS_33_INDEX_23 = 23;
    public static final int ATTRS_33_INDEX_24 = 24;

    /**
     * Sixteen entries at positions 0 to 15. Constants cover 0 to 10, 12 and 14; positions 11, 13
     * and 15 hold 16844165, 2130969070 and 2130969569 and have no constant here.
     */
    public static final int[] ATTRS_34 = new int[] {
        16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
        16843108, 16843692, 16844165, 2130969062, 2130969070, 2130969539, 2130969569,
    };
    public static final int ATTRS_34_INDEX_0 = 0;
    public static final int ATTRS_34_INDEX_1 = 1;
    public static final int ATTRS_34_INDEX_2 = 2;
    public static final int ATTRS_34_INDEX_3 = 3;
    public static final int ATTRS_34_INDEX_4 = 4;
    public static final int ATTRS_34_INDEX_5 = 5;
    public static final int ATTRS_34_INDEX_6 = 6;
    public static final int ATTRS_34_INDEX_7 = 7;
    public static final int ATTRS_34_INDEX_8 = 8;
    public static final int ATTRS_34_INDEX_9 = 9;
    public static final int ATTRS_34_INDEX_10 = 10;
    public static final int ATTRS_34_INDEX_12 = 12;
    public static final int ATTRS_34_INDEX_14 = 14;

    /**
     * Single entry at position 0.
     */
    public static final int[] ATTRS_35 = new int[] {2130969567};
    public static final int ATTRS_35_INDEX_0 = 0;

    /**
     * Sixty-two entries at positions 0 to 61, the largest set here. Constants cover 0 to 51 and 54
     * to 61. Positions 52 and 53 hold 2130969446 and 2130969449, the pair that forms ATTRS_26.
     */
    public static final int[] ATTRS_36 = new int[] {
        16842766, 16842906, 16843088, 2130968675, 2130968676, 2130968677, 2130968678, 2130968679,
        2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685, 2130968913, 2130968914,
        2130968915, 2130968916, 2130968917, 2130968918, 2130968988, 2130968989, 2130968990, 2130968991,
        2130968992, 2130968993, 2130968997, 2130968998, 2130968999, 2130969000, 2130969001, 2130969002,
        2130969003, 2130969081, 2130969082, 2130969083, 2130969084, 2130969090, 2130969091, 2130969092,
        2130969093, 2130969342, 2130969343, 2130969344, 2130969345, 2130969346, 2130969382, 2130969383,
        2130969384, 2130969390, 2130969391, 2130969392, 2130969446, 2130969449, 2130969478, 2130969479,
        2130969480, 2130969481, 2130969482, 2130969500, 2130969501, 2130969502,
    };
    public static final int ATTRS_36_INDEX_0 = 0;
    public static final int ATTRS_36_INDEX_1 = 1;
    public static final int ATTRS_36_INDEX_2 = 2;
    public static final int ATTRS_36_INDEX_3 = 3;
    public static final int ATTRS_36_INDEX_4 = 4;
    public static final int ATTRS_36_INDEX_5 = 5;
    public static final int ATTRS_36_INDEX_6 = 6;
    public static final int ATTRS_36_INDEX_7 = 7;
    public static final int ATTRS_36_INDEX_8 = 8;
    public static final int ATTRS_36_INDEX_9 = 9;
    public static final int ATTRS_36_INDEX_10 = 10;
    public static final int ATTRS_36_INDEX_11 = 11;
    public static final int ATTRS_36_INDEX_12 = 12;
    public static final int ATTRS_36_INDEX_13 = 13;
    public static final int ATTRS_36_INDEX_14 = 14;
    public static final int ATTRS_36_INDEX_15 = 15;
    public static final int ATTRS_36_INDEX_16 = 16;
    public static final int ATTRS_36_INDEX_17 = 17;
    public static final int ATTRS_36_INDEX_18 = 18;
    public static final int ATTRS_36_INDEX_19 = 19;
    public static final int ATTRS_36_INDEX_20 = 20;
    public static final int ATTRS_36_INDEX_21 = 21;
    public static final int ATTRS_36_INDEX_22 = 22;
    public static final int ATTRS_36_INDEX_23 = 23;
    public static final int ATTRS_36_INDEX_24 = 24;
    public static final int ATTRS_36_INDEX_25 = 25;
    public static final int ATTRS_36_INDEX_26 = 26;
    public static final int ATTRS_36_INDEX_27 = 27;
    public static final int ATTRS_36_INDEX_28 = 28;
    public static final int ATTRS_36_INDEX_29 = 29;
    public static final int ATTRS_36_INDEX_30 = 30;
    public static final int ATTRS_36_INDEX_31 = 31;
    public static final int ATTRS_36_INDEX_32 = 32;
    public static final int ATTRS_36_INDEX_33 = 33;
    public static final int ATTRS_36_INDEX_34 = 34;
    public static final int ATTRS_36_INDEX_35 = 35;
    public static final int ATTRS_36_INDEX_36 = 36;
    public static final int ATTRS_36_INDEX_37 = 37;
    public static final int ATTRS_36_INDEX_38 = 38;
    public static final int ATTRS_36_INDEX_39 = 39;
    public static final int ATTRS_36_INDEX_40 = 40;
    public static final int ATTRS_36_INDEX_41 = 41;
    public static final int ATTRS_36_INDEX_42 = 42;
    public static final int ATTRS_36_INDEX_43 = 43;
    public static final int ATTRS_36_INDEX_44 = 44;
    public static final int ATTRS_36_INDEX_45 = 45;
    public static final int ATTRS_36_INDEX_46 = 46;
    public static final int ATTRS_36_INDEX_47 = 47;
    public static final int ATTRS_36_INDEX_48 = 48;
    public static final int ATTRS_36_INDEX_49 = 49;
    public static final int ATTRS_36_INDEX_50 = 50;
    public static final int ATTRS_36_INDEX_51 = 51;
    /**
     * Names 2130969478 at position 54. The jump from 51 skips the two unnamed positions 52 and 53.
     */
    public static final int ATTRS_36_INDEX_54 = 54;
    public static final int ATTRS_36_INDEX_55 = 55;
    public static final int ATTRS_36_INDEX_56 = 56;
    public static final int ATTRS_36_INDEX_57 = 57;
    public static final int ATTRS_36_INDEX_58 = 58;
    public static final int ATTRS_36_INDEX_59 = 59;
    public static final int ATTRS_36_INDEX_60 = 60;
    public static final int ATTRS_36_INDEX_61 = 61;

    /**
     * Three entries at positions 0 to 2. Its first value, 16842804, is also at position 0 of
     * ATTRS_8 and ATTRS_28, so the same index 0 reaches it in all three arrays.
     */
    public static final int[] ATTRS_37 = new int[] {16842804, 2130968994, 2130968995};
    public static final int ATTRS_37_INDEX_0 = 0;
    public static final int ATTRS_37_INDEX_1 = 1;
    public static final int ATTRS_37_INDEX_2 = 2;
}
