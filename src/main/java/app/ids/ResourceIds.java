/*
 * Defines lookup data for reading styled attributes: int arrays that list attribute ids in a set
 * order, and int constants that are zero-based positions within such orders. Nothing in the code
 * links a constant to its array, so each constant is meaningful only against the array whose
 * layout it counts. Equal values, such as the many zeros, can select different attributes in
 * different arrays. The int constants are compile-time constants that javac copies into calling
 * classes, so a changed value takes effect there only after those classes are recompiled. The
 * arrays are shared objects, and final binds only each reference, not its elements.
 */
package app.ids;

// Attribute index constants and attribute id arrays used when reading styled view attributes.
public final class ResourceIds {
    /**
     * Positions start at 0, so 25 is valid only against an array of at least 26 entries. Using it
     * with a shorter array throws ArrayIndexOutOfBoundsException. Using it with a longer but
     * different array reads an unrelated id without any error.
     */
    public static final int RES_A0 = 25;
    public static final int RES_A1 = 1;
    public static final int RES_A2 = 13;
    public static final int RES_A4 = 17;
    public static final int RES_A5 = 27;
    public static final int RES_B0 = 26;
    public static final int RES_B2 = 14;
    public static final int RES_B4 = 18;
    public static final int RES_B5 = 28;
    /**
     * Equals RES_A5. Because each constant counts positions in its own array, two constants with
     * the same value need not name the same attribute, and comparing them by value proves nothing
     * about what they select.
     */
    public static final int RES_C0 = 27;
    public static final int RES_C1 = 0;
    public static final int RES_C2 = 15;
    public static final int RES_C4 = 19;
    public static final int RES_C5 = 29;
    /**
     * The one-letter names hold two separate counts. RES_D to RES_J run from 0 to 6, then RES_N
     * starts again at 0 and RES_Y reaches 11. So RES_D and RES_N both read position 0, and RES_Y
     * needs an array of at least 12 entries.
     */
    public static final int RES_D = 0;
    public static final int RES_D0 = 28;
    public static final int RES_D1 = 1;
    public static final int RES_D2 = 16;
    public static final int RES_D3 = 0;
    public static final int RES_D4 = 20;
    public static final int RES_D5 = 30;
    public static final int RES_E = 1;
    public static final int RES_E0 = 29;
    public static final int RES_E1 = 2;
    /**
     * The run from RES_n2 at 0 through RES_z2 at 12 goes on with RES_A2 to RES_D2 at 13 to 16. It
     * then jumps to 19 here and 20 at RES_F2, so positions 17 and 18 have no name in that run.
     */
    public static final int RES_E2 = 19;
    public static final int RES_E4 = 21;
    public static final int RES_E5 = 31;
    public static final int RES_F = 2;
    public static final int RES_F0 = 30;
    public static final int RES_F1 = 3;
    public static final int RES_F2 = 20;
    public static final int RES_F4 = 22;
    public static final int RES_F5 = 32;
    public static final int RES_G = 3;
    public static final int RES_G0 = 31;
    public static final int RES_G1 = 4;
    public static final int RES_G3 = 0;
    public static final int RES_G4 = 23;
    public static final int RES_G5 = 33;
    public static final int RES_H = 4;
    public static final int RES_H0 = 32;
    public static final int RES_H1 = 5;
    public static final int RES_H3 = 1;
    public static final int RES_H4 = 24;
    public static final int RES_H5 = 34;
    public static final int RES_I = 5;
    public static final int RES_I0 = 33;
    public static final int RES_I1 = 6;
    public static final int RES_I2 = 1;
    public static final int RES_I3 = 2;
    public static final int RES_I5 = 35;
    public static final int RES_J = 6;
    public static final int RES_J0 = 34;
    public static final int RES_J1 = 7;
    public static final int RES_J2 = 2;
    public static final int RES_J3 = 3;
    public static final int RES_J4 = 0;
    public static final int RES_J5 = 36;
    public static final int RES_K0 = 35;
    /**
     * After RES_J1 at 7 the names ending in 1 jump to 28 and climb to RES_O1 at 32. They then skip
     * to 35 and 36 at RES_P1 and RES_Q1. Positions 8 to 27 and 33 to 34 carry no name in this run.
     */
    public static final int RES_K1 = 28;
    public static final int RES_K2 = 3;
    public static final int RES_K3 = 4;
    public static final int RES_K4 = 1;
    public static final int RES_K5 = 37;
    public static final int RES_L0 = 36;
    public static final int RES_L1 = 29;
    public static final int RES_L2 = 4;
    public static final int RES_L3 = 5;
    public static final int RES_L4 = 2;
    public static final int RES_L5 = 38;
    /**
     * No name ending in 0 holds 37, so that run goes 36 at RES_L0, then 38 here, up to RES_O0 at
     * 40. The 37 held by RES_K5 belongs to the run ending in 5.
     */
    public static final int RES_M0 = 38;
    public static final int RES_M1 = 30;
    public static final int RES_M2 = 5;
    public static final int RES_M3 = 6;
    public static final int RES_M4 = 3;
    public static final int RES_M5 = 39;
    public static final int RES_N = 0;
    public static final int RES_N0 = 39;
    public static final int RES_N1 = 31;
    public static final int RES_N2 = 6;
    public static final int RES_N3 = 7;
    public static final int RES_N4 = 4;
    public static final int RES_N5 = 40;
    public static final int RES_O = 1;
    public static final int RES_O0 = 40;
    public static final int RES_O1 = 32;
    public static final int RES_O2 = 7;
    public static final int RES_O3 = 8;
    public static final int RES_O4 = 5;
    public static final int RES_O5 = 41;
    public static final int RES_P = 2;
    public static final int RES_P1 = 35;
    public static final int RES_P2 = 8;
    public static final int RES_P3 = 9;
    public static final int RES_P4 = 6;
    public static final int RES_P5 = 42;
    public static final int RES_Q = 3;
    /**
     * A second count ending in 0 restarts here: RES_Q0 to RES_W0 hold 0 to 6, and RES_Y0 and
     * RES_Z0 restart again at 0 and 1. The same suffix therefore does not mark one continuous
     * order.
     */
    public static final int RES_Q0 = 0;
    public static final int RES_Q1 = 36;
    public static final int RES_Q4 = 7;
    public static final int RES_Q5 = 43;
    public static final int RES_R = 4;
    public static final int RES_R0 = 1;
    public static final int RES_R2 = 0;
    public static final int RES_R4 = 8;
    public static final int RES_R5 = 44;
    public static final int RES_S = 5;
    public static final int RES_S0 = 2;
    public static final int RES_S1 = 0;
    public static final int RES_S2 = 1;
    public static final int RES_S4 = 9;
    public static final int RES_S5 = 45;
    public static final int RES_T = 6;
    public static final int RES_T0 = 3;
    public static final int RES_T2 = 2;
    public static final int RES_T4 = 10;
    public static final int RES_T5 = 46;
    public static final int RES_U = 7;
    public static final int RES_U0 = 4;
    public static final int RES_U1 = 0;
    public static final int RES_U2 = 3;
    public static final int RES_U3 = 0;
    /**
     * The run from RES_J4 at 0 climbs by one to 10 at RES_T4, then moves by two: 12 here and 14 at
     * RES_V4. That leaves positions 11 and 13 unnamed.
     */
    public static final int RES_U4 = 12;
    public static final int RES_U5 = 47;
    public static final int RES_V = 8;
    public static final int RES_V0 = 5;
    public static final int RES_V1 = 1;
    public static final int RES_V2 = 4;
    public static final int RES_V3 = 1;
    public static final int RES_V4 = 14;
    public static final int RES_V5 = 48;
    public static final int RES_W = 9;
    public static final int RES_W0 = 6;
    public static final int RES_W2 = 5;
    public static final int RES_W3 = 2;
    public static final int RES_W5 = 49;
    public static final int RES_X = 10;
    public static final int RES_X2 = 6;
    public static final int RES_X3 = 3;
    public static final int RES_X4 = 0;
    public static final int RES_X5 = 50;
    public static final int RES_Y = 11;
    public static final int RES_Y0 = 0;
    public static final int RES_Y2 = 7;
    public static final int RES_Y3 = 4;
    public static final int RES_Y5 = 51;
    public static final int RES_Z0 = 1;
    public static final int RES_Z1 = 0;
    public static final int RES_Z2 = 8;
    public static final int RES_Z3 = 5;
    public static final int RES_Z4 = 0;
    /**
     * Follows RES_Y5 at 51 with 54. So 52 and 53 are the only positions between 1 and 61 without a
     * name ending in 5 or 6.
     */
    public static final int RES_Z5 = 54;
    public static final int RES_a1 = 2;
    public static final int RES_a2 = 1;
    public static final int RES_a3 = 9;
    public static final int RES_a4 = 6;
    /**
     * Starts the longest run. RES_a5 to RES_z5 count 1 to 26, RES_A5 to RES_Y5 continue from 27 to
     * 51, RES_Z5 is 54, and RES_a6 to RES_g6 cover 55 to 61. Position 0 has no name in this run.
     */
    public static final int RES_a5 = 1;
    public static final int RES_a6 = 55;
    public static final int RES_b1 = 3;
    public static final int RES_b2 = 2;
    public static final int RES_b4 = 7;
    public static final int RES_b5 = 2;
    public static final int RES_b6 = 56;
    /**
     * Starts the count ending in 0 that spans both letter cases. It is 0 here and 2 at RES_d0,
     * leaving 1 unnamed, then rises by one per letter to RES_z0 at 24, RES_A0 at 25 and finally
     * RES_O0 at 40.
     */
    public static final int RES_c0 = 0;
    public static final int RES_c1 = 4;
    public static final int RES_c5 = 3;
    public static final int RES_c6 = 57;
    public static final int RES_d0 = 2;
    public static final int RES_d1 = 5;
    public static final int RES_d3 = 0;
    public static final int RES_d5 = 4;
    public static final int RES_d6 = 58;
    public static final int RES_e0 = 3;
    public static final int RES_e1 = 6;
    public static final int RES_e3 = 1;
    public static final int RES_e5 = 5;
    public static final int RES_e6 = 59;
    public static final int RES_f0 = 4;
    public static final int RES_f1 = 7;
    public static final int RES_f5 = 6;
    public static final int RES_f6 = 60;
    public static final int RES_g0 = 5;
    public static final int RES_g1 = 8;
    public static final int RES_g3 = 0;
    public static final int RES_g5 = 7;
    /**
     * 61 is the largest position held by any constant in the class. STYLEABLE_Y4 holds 62 ids at
     * positions 0 to 61, so it is long enough for this value. Most arrays here are far shorter and
     * would throw on it.
     */
    public static final int RES_g6 = 61;
    public static final int RES_h0 = 6;
    public static final int RES_h1 = 9;
    public static final int RES_h3 = 1;
    public static final int RES_h5 = 8;
    public static final int RES_i0 = 7;
    public static final int RES_i1 = 10;
    public static final int RES_i5 = 9;
    /**
     * Restarts at 0 right after the run that ended at 61, so the digit 6 does not continue that
     * count. RES_j6 and RES_k6 hold 1 and 2.
     */
    public static final int RES_i6 = 0;
    public static final int RES_j0 = 8;
    public static final int RES_j1 = 11;
    public static final int RES_j3 = 0;
    /**
     * Opens a run that climbs by one without gaps: RES_k4 is 1, RES_l4 is 2, and so on to RES_z4
     * at 16, then RES_A4 to RES_H4 at 17 to 24. Its top value therefore needs an array of at least
     * 25 entries.
     */
    public static final int RES_j4 = 0;
    public static final int RES_j5 = 10;
    public static final int RES_j6 = 1;
    public static final int RES_k0 = 9;
    public static final int RES_k1 = 12;
    public static final int RES_k3 = 1;
    public static final int RES_k4 = 1;
    public static final int RES_k5 = 11;
    public static final int RES_k6 = 2;
    /**
     * RES_l to RES_s count 0 to 7, and RES_v and RES_w restart at 0 and 1. These form two more
     * separate short counts among the one-letter names.
     */
    public static final int RES_l = 0;
    public static final int RES_l0 = 10;
    public static final int RES_l1 = 13;
    public static final int RES_l2 = 0;
    public static final int RES_l4 = 2;
    public static final int RES_l5 = 12;
    public static final int RES_m = 1;
    public static final int RES_m0 = 11;
    public static final int RES_m1 = 14;
    public static final int RES_m3 = 0;
    public static final int RES_m4 = 3;
    public static final int RES_m5 = 13;
    public static final int RES_n = 2;
    public static final int RES_n0 = 12;
    public static final int RES_n1 = 15;
    public static final int RES_n2 = 0;
    public static final int RES_n3 = 1;
    public static final int RES_n4 = 4;
    public static final int RES_n5 = 14;
    public static final int RES_o = 3;
    public static final int RES_o0 = 13;
    public static final int RES_o1 = 16;
    public static final int RES_o2 = 1;
    public static final int RES_o4 = 5;
    public static final int RES_o5 = 15;
    public static final int RES_p = 4;
    public static final int RES_p0 = 14;
    public static final int RES_p2 = 2;
    public static final int RES_p3 = 0;
    public static final int RES_p4 = 6;
    public static final int RES_p5 = 16;
    public static final int RES_q = 5;
    public static final int RES_q0 = 15;
    public static final int RES_q1 = 0;
    public static final int RES_q2 = 3;
    public static final int RES_q3 = 1;
    public static final int RES_q4 = 7;
    public static final int RES_q5 = 17;
    public static final int RES_r = 6;
    public static final int RES_r0 = 16;
    public static final int RES_r1 = 1;
    public static final int RES_r2 = 4;
    public static final int RES_r3 = 2;
    public static final int RES_r4 = 8;
    public static final int RES_r5 = 18;
    public static final int RES_s = 7;
    public static final int RES_s0 = 17;
    public static final int RES_s2 = 5;
    public static final int RES_s4 = 9;
    public static final int RES_s5 = 19;
    public static final int RES_t0 = 18;
    public static final int RES_t2 = 6;
    public static final int RES_t4 = 10;
    public static final int RES_t5 = 20;
    public static final int RES_u0 = 19;
    public static final int RES_u2 = 7;
    public static final int RES_u4 = 11;
    public static final int RES_u5 = 21;
    public static final int RES_v = 0;
    public static final int RES_v0 = 20;
    public static final int RES_v2 = 8;
    public static final int RES_v4 = 12;
    public static final int RES_v5 = 22;
    public static final int RES_w = 1;
    public static final int RES_w0 = 21;
    public static final int RES_w2 = 9;
    public static final int RES_w4 = 13;
    public static final int RES_w5 = 23;
    public static final int RES_x0 = 22;
    public static final int RES_x2 = 10;
    public static final int RES_x4 = 14;
    public static final int RES_x5 = 24;
    public static final int RES_y0 = 23;
    public static final int RES_y2 = 11;
    public static final int RES_y4 = 15;
    public static final int RES_y5 = 25;
    public static final int RES_z0 = 24;
    public static final int RES_z1 = 0;
    public static final int RES_z2 = 12;
    public static final int RES_z4 = 16;
    public static final int RES_z5 = 26;
    /**
     * Twenty-two ids at positions 0 to 21, in ascending order, which is the order
     * Arrays.binarySearch needs to find an id's position. Its last four ids also end STYLEABLE_I4.
     * They sit at positions 16, 17, 20 and 21 here but at 12 to 15 there, so a position taken from
     * one array cannot be reused on the other.
     */
    public static final int[] STYLEABLE_A = {16842804, 2130968651, 2130968652, 2130968653, 2130968654, 2130968655,
            2130968946, 2130968947, 2130968948, 2130968949, 2130968951, 2130968952, 2130968953, 2130968954,
            2130968967, 2130969034, 2130969058, 2130969067, 2130969171, 2130969261, 2130969744, 2130969779};
    public static final int[] STYLEABLE_A3 = {16842948, 16842987, 16842993, 2130969027, 2130969028, 2130969029,
            2130969030, 2130969031, 2130969179, 2130969583, 2130969659, 2130969670};
    /**
     * The longest array, 127 ids at positions 0 to 126, so every index constant in the class is in
     * range for it. Range alone therefore cannot show which array a constant counts.
     */
    public static final int[] STYLEABLE_B = {16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581,
            2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589,
            2130968590, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598,
            2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606,
            2130968607, 2130968608, 2130968609, 2130968610, 2130968614, 2130968621, 2130968622, 2130968623,
            2130968624, 2130968648, 2130968711, 2130968729, 2130968730, 2130968731, 2130968732, 2130968733,
            2130968739, 2130968740, 2130968774, 2130968781, 2130968825, 2130968826, 2130968827, 2130968828,
            2130968829, 2130968830, 2130968831, 2130968838, 2130968839, 2130968846, 2130968878, 2130968925,
            2130968930, 2130968931, 2130968939, 2130968941, 2130968956, 2130968957, 2130968960, 2130968961,
            2130968963, 2130969104, 2130969122, 2130969263, 2130969264, 2130969265, 2130969266, 2130969269,
            2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277,
            2130969511, 2130969512, 2130969513, 2130969538, 2130969540, 2130969566, 2130969569, 2130969570,
            2130969571, 2130969609, 2130969612, 2130969616, 2130969617, 2130969661, 2130969662, 2130969709,
            2130969755, 2130969757, 2130969758, 2130969759, 2130969761, 2130969762, 2130969763, 2130969764,
            2130969773, 2130969774, 2130969820, 2130969821, 2130969822, 2130969823, 2130969868, 2130969884,
            2130969885, 2130969886, 2130969887, 2130969888, 2130969889, 2130969890, 2130969891, 2130969892,
            2130969893};
    public static final int[] STYLEABLE_B1 = {16842766, 2130968667, 2130968668, 2130968710, 2130968964, 2130968979,
            2130969005, 2130969006, 2130969007, 2130969008, 2130969009, 2130969010, 2130969011, 2130969012,
            2130969013, 2130969014, 2130969015, 2130969016, 2130969017, 2130969018, 2130969019, 2130969020,
            2130969021, 2130969022, 2130969023, 2130969024, 2130969025, 2130969026, 2130969095, 2130969107,
            2130969334, 2130969555, 2130969584, 2130969621, 2130969624, 2130969634, 2130969860};
    /**
     * Holds one id, so only position 0 is valid. Any constant holding 0 reads it, and any value of
     * 1 or more throws.
     */
    public static final int[] STYLEABLE_B3 = {2130969134};
    public static final int[] STYLEABLE_C = {2130968659, 2130968669, 2130968671, 2130969106, 2130969332, 2130969490,
            2130969867};
    public static final int[] STYLEABLE_C3 = {2130968685};
    public static final int[] STYLEABLE_E3 = {16842970, 16843039, 16843296, 16843364, 2130968812, 2130968855,
            2130968917, 2130969074, 2130969117, 2130969176, 2130969563, 2130969564, 2130969607, 2130969608,
            2130969691, 2130969699, 2130969874};
    public static final int[] STYLEABLE_F3 = {2130968881, 2130968882, 2130968883, 2130968884, 2130968885, 2130968887,
            2130968888, 2130968889, 2130968890, 2130968891};
    public static final int[] STYLEABLE_G2 = {2130968775, 2130969618, 2130969653};
    /**
     * Contains 2130969896, the largest literal in the class. It is below Integer.MAX_VALUE,
     * 2147483647, so every id here fits a signed int without wrapping to a negative value.
     */
    public static final int[] STYLEABLE_H2 = {16843277, 2130968912, 2130968913, 2130968914, 2130968915, 2130969568,
            2130969894, 2130969895, 2130969896};
    public static final int[] STYLEABLE_I4 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105,
            16843106, 16843107, 16843108, 16843692, 16844165, 2130969058, 2130969067, 2130969744, 2130969779};
    /**
     * Its last three ids, at positions 8 to 10, make up the whole of STYLEABLE_e2 at positions 0
     * to 2. The same attribute therefore sits at a different index depending on which array it was
     * read through.
     */
    public static final int[] STYLEABLE_K = {2130968667, 2130968964, 2130969000, 2130969001, 2130969002, 2130969003,
            2130969004, 2130969097, 2130969505, 2130969507, 2130969508};
    public static final int[] STYLEABLE_L = {2130968667, 2130968964, 2130969138, 2130969141, 2130969143, 2130969144,
            2130969147, 2130969159, 2130969160, 2130969161, 2130969170, 2130969370};
    public static final int[] STYLEABLE_M = {16843840, 2130968667, 2130968680, 2130968681, 2130968682, 2130968683,
            2130968684, 2130968686, 2130968687, 2130968688, 2130969073, 2130969621, 2130969624};
    public static final int[] STYLEABLE_P0 = {2130968776, 2130968793, 2130968794, 2130968795, 2130969618, 2130969651,
            2130969653};
    public static final int[] STYLEABLE_Q2 = {16843191, 16843192, 16843193, 16843194, 2130969139, 2130969148,
            2130969149, 2130969156, 2130969157, 2130969161};
    /**
     * 2130969621 and 2130969624 lead this array at positions 0 and 1 and also form all of
     * STYLEABLE_i3. In STYLEABLE_Y4, however, they sit at 52 and 53.
     */
    public static final int[] STYLEABLE_Q3 = {2130969621, 2130969624, 2130969688, 2130969689};
    public static final int[] STYLEABLE_R1 = {2130968678};
    public static final int[] STYLEABLE_R3 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969087,
            2130969088, 2130969168, 2130969169, 2130969793, 2130969794, 2130969795, 2130969799, 2130969800,
            2130969801, 2130969831, 2130969832, 2130969833, 2130969834};
    public static final int[] STYLEABLE_S3 = {2130969656, 2130969657, 2130969658};
    public static final int[] STYLEABLE_T1 = {2130969155, 2130969262};
    public static final int[] STYLEABLE_T3 = {16843039, 2130968612, 2130968638, 2130968664, 2130968667, 2130968668,
            2130968964, 2130969330};
    public static final int[] STYLEABLE_W1 = {2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969064,
            2130969065};
    public static final int[] STYLEABLE_W4 = {2130969777};
    public static final int[] STYLEABLE_X0 = {2130968822, 2130968823, 2130968876, 2130968991, 2130968992, 2130968993,
            2130968994, 2130968995, 2130968996, 2130968997, 2130969336, 2130969599, 2130969601, 2130969687,
            2130969808, 2130969809, 2130969819};
    public static final int[] STYLEABLE_X1 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969057,
            2130969066, 2130969067, 2130969068, 2130969846};
    public static final int[] STYLEABLE_Y1 = {16843017, 16843264, 2130969069};
    /**
     * Sixty-two ids: three smaller ones first, then larger ones in ascending order. Position 61,
     * the last entry, equals the largest index constant, RES_g6.
     */
    public static final int[] STYLEABLE_Y4 = {16842766, 16842906, 16843088, 2130968716, 2130968717, 2130968718,
            2130968719, 2130968720, 2130968721, 2130968722, 2130968723, 2130968724, 2130968725, 2130968726,
            2130968893, 2130968894, 2130968895, 2130968896, 2130968897, 2130968898, 2130968971, 2130968972,
            2130968973, 2130968974, 2130968975, 2130968976, 2130968982, 2130968983, 2130968984, 2130968985,
            2130968986, 2130968987, 2130968988, 2130969091, 2130969092, 2130969093, 2130969094, 2130969100,
            2130969101, 2130969102, 2130969103, 2130969514, 2130969515, 2130969516, 2130969517, 2130969518,
            2130969529, 2130969530, 2130969531, 2130969551, 2130969552, 2130969553, 2130969621, 2130969624,
            2130969673, 2130969674, 2130969675, 2130969676, 2130969677, 2130969696, 2130969697, 2130969698};
    public static final int[] STYLEABLE_Z = {2130968630};
    public static final int[] STYLEABLE_a = {2130968658, 2130968665, 2130968666, 2130968865, 2130968866, 2130968867,
            2130968868, 2130968869, 2130968870, 2130968908, 2130968934, 2130968935, 2130968964, 2130969090,
            2130969096, 2130969104, 2130969105, 2130969108, 2130969127, 2130969146, 2130969282, 2130969455,
            2130969539, 2130969556, 2130969557, 2130969692, 2130969695, 2130969808, 2130969818};
    public static final int[] STYLEABLE_a0 = {16843071, 16843072, 2130968750, 2130968751, 2130968752, 2130968754,
            2130968755, 2130968756, 2130968871, 2130968872, 2130968873, 2130968874, 2130968875};
    /**
     * 16842931 also opens STYLEABLE_g2 and STYLEABLE_v1. In all three arrays this shared id sits
     * at position 0.
     */
    public static final int[] STYLEABLE_b = {16842931};
    public static final int[] STYLEABLE_b0 = {16842804, 16842904, 16842923, 16843039, 16843087, 16843237,
            2130968777, 2130968778, 2130968779, 2130968780, 2130968782, 2130968783, 2130968784, 2130968786,
            2130968787, 2130968788, 2130968789, 2130968790, 2130968791, 2130968792, 2130968797, 2130968798,
            2130968799, 2130968801, 2130968812, 2130968813, 2130968814, 2130968815, 2130968816, 2130968817,
            2130968818, 2130968979, 2130969095, 2130969109, 2130969114, 2130969584, 2130969621, 2130969624,
            2130969634, 2130969775, 2130969785};
    public static final int[] STYLEABLE_b3 = {16843237, 2130968753, 2130968777, 2130968779, 2130969584, 2130969621,
            2130969624, 2130969682, 2130969688, 2130969689};
    /**
     * The single id here is position 0 of STYLEABLE_a0 but position 3 of STYLEABLE_m6.
     */
    public static final int[] STYLEABLE_c = {16843071};
    public static final int[] STYLEABLE_c2 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
            16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] STYLEABLE_c3 = {2130968741, 2130969861};
    public static final int[] STYLEABLE_c4 = {16842930, 16843126, 16843131, 16843362, 2130969539};
    /**
     * Holds no ids: its length is 0, so a loop over it does nothing. Reading any position, even 0,
     * throws ArrayIndexOutOfBoundsException, so no index constant can address it.
     */
    public static final int[] STYLEABLE_d = new int[0];
    public static final int[] STYLEABLE_d2 = {16843173, 16844052};
    /**
     * Holds the same six ids in the same order as STYLEABLE_h but is a separate array object. Both
     * give identical positions, yet writing an element of one leaves the other unchanged, and ==
     * between them is false.
     */
    public static final int[] STYLEABLE_d4 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] STYLEABLE_e = {2130968658, 2130968665, 2130968819, 2130969090, 2130969695, 2130969818};
    public static final int[] STYLEABLE_e2 = {2130969505, 2130969507, 2130969508};
    public static final int[] STYLEABLE_e4 = {16843161};
    public static final int[] STYLEABLE_f = {2130968989, 2130969132};
    public static final int[] STYLEABLE_f2 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968935,
            2130968940, 2130969369, 2130969632};
    /**
     * Equal in content and order to STYLEABLE_c3 but a different object, so Arrays.equals on the
     * two is true while == is false. Its second id is also the lone id of STYLEABLE_g4.
     */
    public static final int[] STYLEABLE_f3 = {2130968741, 2130969861};
    public static final int[] STYLEABLE_f4 = {16843044, 16843045, 16843074, 2130969637, 2130969663, 2130969705,
            2130969706, 2130969710, 2130969796, 2130969797, 2130969798, 2130969830, 2130969835, 2130969836};
    public static final int[] STYLEABLE_g = {16842994, 2130968736, 2130968737, 2130969267, 2130969268, 2130969452,
            2130969638, 2130969650};
    public static final int[] STYLEABLE_g2 = {16842931, 16842996, 16842997, 16843137};
    public static final int[] STYLEABLE_g4 = {2130969861};
    public static final int[] STYLEABLE_h = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] STYLEABLE_h2 = {16843436, 16843437};
    public static final int[] STYLEABLE_h4 = {16842754, 16842994, 16843087};
    public static final int[] STYLEABLE_h6 = {16842804, 2130968977, 2130968978};
    public static final int[] STYLEABLE_i = {16842960, 16843161};
    public static final int[] STYLEABLE_i2 = {2130968660, 2130968661, 2130968662, 2130968663};
    public static final int[] STYLEABLE_i3 = {2130969621, 2130969624};
    /**
     * Twenty-five ids that rise by one, except that 2130969735 is absent. As a result 2130969736
     * sits at position 22, not 23, so from that point an id's position cannot be computed by
     * subtracting the first id.
     */
    public static final int[] STYLEABLE_i4 = {2130969713, 2130969714, 2130969715, 2130969716, 2130969717, 2130969718,
            2130969719, 2130969720, 2130969721, 2130969722, 2130969723, 2130969724, 2130969725, 2130969726,
            2130969727, 2130969728, 2130969729, 2130969730, 2130969731, 2130969732, 2130969733, 2130969734,
            2130969736, 2130969737, 2130969738};
    public static final int[] STYLEABLE_j = {16843161, 16843849, 16843850, 16843851};
    public static final int[] STYLEABLE_j2 = {2130969309, 2130969310, 2130969311, 2130969312, 2130969313};
    public static final int[] STYLEABLE_k = {16842964, 16843919, 16844096, 2130968964, 2130968990, 2130969258,
            2130969259, 2130969686};
    public static final int[] STYLEABLE_k2 = {16843296};
    public static final int[] STYLEABLE_l3 = {16844159, 2130969261};
    public static final int[] STYLEABLE_l6 = {16842927, 16843072, 2130968735, 2130968820, 2130968821, 2130968865,
            2130968866, 2130968867, 2130968868, 2130968869, 2130968870, 2130969282, 2130969283, 2130969331,
            2130969370, 2130969453, 2130969454, 2130969539, 2130969692, 2130969693, 2130969694, 2130969808,
            2130969810, 2130969811, 2130969812, 2130969813, 2130969814, 2130969815, 2130969816, 2130969817};
    public static final int[] STYLEABLE_m2 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237,
            2130968667, 2130968668, 2130968886, 2130968964, 2130969108, 2130969110, 2130969111, 2130969112,
            2130969115, 2130969116, 2130969584, 2130969621, 2130969624, 2130969688, 2130969689};
    public static final int[] STYLEABLE_m6 = {16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968667};
    public static final int[] STYLEABLE_n6 = {16842752, 16842970, 2130969506, 2130969509, 2130969790};
    public static final int[] STYLEABLE_o3 = {16842804, 16844159, 2130969261};
    public static final int[] STYLEABLE_o6 = {16842964, 2130968667, 2130968668};
    public static final int[] STYLEABLE_p1 = {2130969184, 2130969185};
    /**
     * The single id here opens STYLEABLE_A3 at position 0 but sits at position 1 of STYLEABLE_f2.
     */
    public static final int[] STYLEABLE_p6 = {16842948};
    public static final int[] STYLEABLE_q6 = {16842960, 16842994, 16842995};
    public static final int[] STYLEABLE_s1 = {16843173, 16843551, 16844359, 2130968631, 2130969167};
    public static final int[] STYLEABLE_s3 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] STYLEABLE_t = {2130969680, 2130969681, 2130969683, 2130969684};
    public static final int[] STYLEABLE_t1 = {16843015, 2130968734, 2130968741, 2130968742};
    public static final int[] STYLEABLE_t3 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231,
            16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613,
            2130968632, 2130968864, 2130969115, 2130969116, 2130969491, 2130969628, 2130969825};
    public static final int[] STYLEABLE_u = {2130969254, 2130969255};
    public static final int[] STYLEABLE_u1 = {2130969166, 2130969685};
    public static final int[] STYLEABLE_u3 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057,
            2130969554, 2130969690};
    public static final int[] STYLEABLE_v1 = {16842931, 2130969181, 2130969182, 2130969183, 2130969232, 2130969245,
            2130969246};
    /**
     * Shares 2130969138, 2130969143 and 2130969144 with STYLEABLE_L. The first of these is at
     * position 5 here but at position 2 there.
     */
    public static final int[] STYLEABLE_v3 = {16842964, 16842973, 16843039, 2130968964, 2130969089, 2130969138,
            2130969140, 2130969142, 2130969143, 2130969144, 2130969145, 2130969148, 2130969149, 2130969150,
            2130969151, 2130969152, 2130969153, 2130969154, 2130969158, 2130969161, 2130969370};
    public static final int[] STYLEABLE_w1 = {2130968644, 2130968645, 2130968672, 2130968824, 2130968950, 2130969072,
            2130969660, 2130969792};
    public static final int[] STYLEABLE_w3 = {16843126, 16843465, 2130969502};
    public static final int[] STYLEABLE_x = {16843033, 2130969669, 2130969806, 2130969807};
    public static final int[] STYLEABLE_x1 = {2130968964, 2130968998, 2130969095, 2130969634, 2130969648};
    public static final int[] STYLEABLE_x3 = {2130969679};
    public static final int[] STYLEABLE_y = {16843074, 2130969802, 2130969803, 2130969804};
    /**
     * Begins with the single id of STYLEABLE_R1, so position 0 reads the same attribute through
     * either array. Position 1 exists only here.
     */
    public static final int[] STYLEABLE_y1 = {2130968678, 2130968679};
    public static final int[] STYLEABLE_y3 = {2130969866};
    public static final int[] STYLEABLE_z = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * Two ids in ascending order at positions 0 and 1. A constant of 2 or more, such as RES_l4,
     * would throw against it.
     */
    public static final int[] STYLEABLE_z3 = {2130969504, 2130969510};
}
