/*
 * Holds view ids as public static final ints, and each one is filled in by the static block below
 * the declarations rather than where it is declared. The resId fields get fixed integer literals,
 * while the named fields copy R.id values, so only the named ones change when R.id does. No field
 * has an initializer, so none is a compile-time constant: callers read each value at run time
 * instead of inlining it, and none can serve as a case label in a switch. The first read of any
 * field runs the whole block, so all the values are set together.
 */
package me.obvalor.di2;

import me.obvalor.R;

// View resource ids, assigned when the class is initialized.
public final class ViewIds {
    /**
     * resIdA to resIdZ rise strictly in declaration order, from 2131362061 to 2131362198. Each is
     * larger than every value in the resIdLowerA to resIdLowerZ group declared below them.
     */
    public static final int resIdA;
    public static final int resIdB;
    public static final int resIdC;
    public static final int resIdD;
    public static final int resIdE;
    public static final int resIdF;
    public static final int resIdG;
    public static final int resIdH;
    public static final int resIdI;
    public static final int resIdJ;
    public static final int resIdK;
    public static final int resIdL;
    public static final int resIdM;
    public static final int resIdN;
    public static final int resIdO;
    public static final int resIdP;
    public static final int resIdQ;
    public static final int resIdR;
    public static final int resIdS;
    public static final int resIdT;
    public static final int resIdU;
    public static final int resIdV;
    public static final int resIdW;
    public static final int resIdX;
    public static final int resIdY;
    public static final int resIdZ;
    /**
     * resIdLowerA to resIdLowerZ also rise, from 2131361927 up to 2131362059, which makes them the
     * smallest literals in the class; resIdLowerZ ends two below resIdA's 2131362061.
     */
    public static final int resIdLowerA;
    public static final int resIdLowerB;
    public static final int resIdLowerC;
    public static final int resIdLowerD;
    public static final int resIdLowerE;
    public static final int resIdLowerF;
    public static final int resIdLowerG;
    public static final int resIdLowerH;
    public static final int resIdLowerI;
    public static final int resIdLowerJ;
    public static final int resIdLowerK;
    public static final int resIdLowerL;
    public static final int resIdLowerM;
    public static final int resIdLowerN;
    public static final int resIdLowerO;
    public static final int resIdLowerP;
    public static final int resIdLowerQ;
    public static final int resIdLowerR;
    public static final int resIdLowerS;
    public static final int resIdLowerT;
    public static final int resIdLowerU;
    public static final int resIdLowerV;
    public static final int resIdLowerW;
    public static final int resIdLowerX;
    public static final int resIdLowerY;
    public static final int resIdLowerZ;

    /**
     * The fields with suffix 0 repeat the same pattern one step higher: resIdA0 to resIdZ0 run
     * from 2131362397 to 2131362525, above the whole resIdLowerA0 to resIdLowerZ0 range.
     */
    public static final int resIdA0;
    public static final int resIdB0;
    public static final int resIdC0;
    public static final int resIdD0;
    public static final int resIdE0;
    public static final int resIdF0;
    public static final int resIdG0;
    public static final int resIdH0;
    public static final int resIdI0;
    public static final int resIdJ0;
    public static final int resIdK0;
    public static final int resIdL0;
    public static final int resIdM0;
    public static final int resIdN0;
    public static final int resIdO0;
    public static final int resIdP0;
    public static final int resIdQ0;
    public static final int resIdR0;
    public static final int resIdS0;
    public static final int resIdT0;
    public static final int resIdU0;
    public static final int resIdV0;
    public static final int resIdW0;
    public static final int resIdX0;
    public static final int resIdY0;
    public static final int resIdZ0;
    /**
     * resIdLowerA0 to resIdLowerZ0 span 2131362199 to 2131362389, so resIdLowerA0 is one past
     * resIdZ's 2131362198 and the suffix-0 values continue where the unsuffixed ones stop.
     */
    public static final int resIdLowerA0;
    public static final int resIdLowerB0;
    public static final int resIdLowerC0;
    public static final int resIdLowerD0;
    public static final int resIdLowerE0;
    public static final int resIdLowerF0;
    public static final int resIdLowerG0;
    public static final int resIdLowerH0;
    public static final int resIdLowerI0;
    public static final int resIdLowerJ0;
    public static final int resIdLowerK0;
    public static final int resIdLowerL0;
    public static final int resIdLowerM0;
    public static final int resIdLowerN0;
    public static final int resIdLowerO0;
    public static final int resIdLowerP0;
    public static final int resIdLowerQ0;
    public static final int resIdLowerR0;
    public static final int resIdLowerS0;
    public static final int resIdLowerT0;
    public static final int resIdLowerU0;
    public static final int resIdLowerV0;
    public static final int resIdLowerW0;
    public static final int resIdLowerX0;
    public static final int resIdLowerY0;
    public static final int resIdLowerZ0;


    /**
     * resIdA1 to resIdZ1 rise from 2131362617 to 2131362739, again above every suffix-1 field in
     * the lower-named group.
     */
    public static final int resIdA1;
    public static final int resIdB1;
    public static final int resIdC1;
    public static final int resIdD1;
    public static final int resIdE1;
    public static final int resIdF1;
    public static final int resIdG1;
    public static final int resIdH1;
    public static final int resIdI1;
    public static final int resIdJ1;
    public static final int resIdK1;
    public static final int resIdL1;
    public static final int resIdM1;
    public static final int resIdN1;
    public static final int resIdO1;
    public static final int resIdP1;
    public static final int resIdQ1;
    public static final int resIdR1;
    public static final int resIdS1;
    public static final int resIdT1;
    public static final int resIdU1;
    public static final int resIdV1;
    public static final int resIdW1;
    public static final int resIdX1;
    public static final int resIdY1;
    public static final int resIdZ1;
    /**
     * resIdLowerA1 starts at 2131362526, one past resIdZ0, and resIdLowerZ1 reaches 2131362613,
     * four below resIdA1.
     */
    public static final int resIdLowerA1;
    public static final int resIdLowerB1;
    public static final int resIdLowerC1;
    public static final int resIdLowerD1;
    public static final int resIdLowerE1;
    public static final int resIdLowerF1;
    public static final int resIdLowerG1;
    public static final int resIdLowerH1;
    public static final int resIdLowerI1;
    public static final int resIdLowerJ1;
    public static final int resIdLowerK1;
    public static final int resIdLowerL1;
    public static final int resIdLowerM1;
    public static final int resIdLowerN1;
    public static final int resIdLowerO1;
    public static final int resIdLowerP1;
    public static final int resIdLowerQ1;
    public static final int resIdLowerR1;
    public static final int resIdLowerS1;
    public static final int resIdLowerT1;
    public static final int resIdLowerU1;
    public static final int resIdLowerV1;
    public static final int resIdLowerW1;
    public static final int resIdLowerX1;
    public static final int resIdLowerY1;
    public static final int resIdLowerZ1;


    /**
     * resIdA2 to resIdZ2 cover 2131362899 to 2131362978. resIdA2 is exactly one past resIdLowerZ2,
     * the only place where the lower-named and upper-named groups of one suffix touch.
     */
    public static final int resIdA2;
    public static final int resIdB2;
    public static final int resIdC2;
    public static final int resIdD2;
    public static final int resIdE2;
    public static final int resIdF2;
    public static final int resIdG2;
    public static final int resIdH2;
    public static final int resIdI2;
    public static final int resIdJ2;
    public static final int resIdK2;
    public static final int resIdL2;
    public static final int resIdM2;
    public static final int resIdN2;
    public static final int resIdO2;
    public static final int resIdP2;
    public static final int resIdQ2;
    public static final int resIdR2;
    public static final int resIdS2;
    public static final int resIdT2;
    public static final int resIdU2;
    public static final int resIdV2;
    public static final int resIdW2;
    public static final int resIdX2;
    public static final int resIdY2;
    public static final int resIdZ2;
    /**
     * resIdLowerA2 to resIdLowerZ2 run from 2131362742 to 2131362898, starting three above
     * resIdZ1's 2131362739.
     */
    public static final int resIdLowerA2;
    public static final int resIdLowerB2;
    public static final int resIdLowerC2;
    public static final int resIdLowerD2;
    public static final int resIdLowerE2;
    public static final int resIdLowerF2;
    public static final int resIdLowerG2;
    public static final int resIdLowerH2;
    public static final int resIdLowerI2;
    public static final int resIdLowerJ2;
    public static final int resIdLowerK2;
    public static final int resIdLowerL2;
    public static final int resIdLowerM2;
    public static final int resIdLowerN2;
    public static final int resIdLowerO2;
    public static final int resIdLowerP2;
    public static final int resIdLowerQ2;
    public static final int resIdLowerR2;
    public static final int resIdLowerS2;
    public static final int resIdLowerT2;
    public static final int resIdLowerU2;
    public static final int resIdLowerV2;
    public static final int resIdLowerW2;
    public static final int resIdLowerX2;
    public static final int resIdLowerY2;
    public static final int resIdLowerZ2;

    /**
     * The suffix-3 fields are only resIdLowerA3 to resIdLowerI3, nine values from 2131362980 to
     * 2131362994. Read group by group (resIdLower then resId, first unsuffixed and then for
     * suffixes 0, 1 and 2, ending with suffix 3), all 217 literals strictly increase, so no two of
     * them are equal.
     */
    public static final int resIdLowerA3;
    public static final int resIdLowerB3;
    public static final int resIdLowerC3;
    public static final int resIdLowerD3;
    public static final int resIdLowerE3;
    public static final int resIdLowerF3;
    public static final int resIdLowerG3;
    public static final int resIdLowerH3;
    public static final int resIdLowerI3;

    // Named ids read by the card screens (load balance, accept payment, paying a request, scanner).
    public static final int amount;
    /**
     * appbar, like the other named fields, holds no literal; it takes the value R.id.appbar has
     * when ViewIds is initialized.
     */
    public static final int appbar;
    public static final int arrow;
    public static final int button_sender_status_label;
    public static final int camera;
    public static final int company_logo;
    public static final int company_name_label;
    public static final int company_name_value;
    public static final int container;
    public static final int copy_address_btn;
    public static final int crypto_currency_field_ll;
    public static final int crypto_image;
    public static final int crypto_name;
    public static final int discount_amount;
    public static final int discount_layout;
    public static final int email_receipt_et;
    public static final int empty_logo_label;
    public static final int gift_card_field_ll;
    public static final int load_balance_container;
    public static final int nameIsRequesting;
    public static final int nameNotes;
    public static final int nameRemaining;
    public static final int nameRequestIsPaid;
    public static final int nameSeller;
    public static final int notesContent;
    public static final int notesLayout;
    public static final int notesText;
    public static final int notes_container;
    public static final int notes_label;
    public static final int notes_value;
    public static final int options_title;
    public static final int or;
    public static final int paidName;
    public static final int paid_amount;
    public static final int paid_remaining_line;
    public static final int payed_layout;
    public static final int pending_title;
    public static final int personal_request;
    public static final int progress;
    public static final int progress_bar;
    public static final int qr_code;
    public static final int recview_crypto_currency;
    public static final int recview_gift_card;
    public static final int recycler_view_card_options;
    public static final int recycler_view_options;
    public static final int recycler_view_pending_deposits;
    public static final int remaining_amount;
    public static final int remaining_discount_amount;
    public static final int remaining_discount_layout;
    public static final int requested_discount_amount;
    public static final int requested_discount_layout;
    public static final int scannerFrame;
    public static final int scannerOverlay;
    public static final int seller_username;
    public static final int send_btn;
    public static final int sender_fee_status;
    public static final int sender_status_image;
    public static final int share_address_btn;
    public static final int toolbar;
    public static final int wallet_address_crypto;
    public static final int web_amount_label;
    public static final int web_amount_value;
    /**
     * web_request_layout is the last field of this group; any field added here needs its own R.id
     * copy in the second part of the static block.
     */
    public static final int web_request_layout;

    // Named ids read by the payment-request history screens.
    public static final int recycler_view;
    /**
     * The history fields follow the same rule as the card ones: each holds the matching R.id
     * entry, read once when ViewIds initializes.
     */
    public static final int status;
    public static final int status_layout;
    public static final int status_label;
    public static final int empty_history_layout;
    public static final int date;
    public static final int type_icon;
    public static final int status_card;
    public static final int notification;
    public static final int check;

    static {
        // Each blank final declared above must be assigned exactly once in this block. The
        // compiler rejects a field that is left out or assigned twice, so a new field needs both
        // its declaration and a line here.
        resIdA = 2131362061;
        resIdB = 2131362062;
        resIdC = 2131362067;
        resIdD = 2131362068;
        resIdE = 2131362069;
        resIdF = 2131362070;
        resIdG = 2131362071;
        resIdH = 2131362079;
        resIdI = 2131362080;
        resIdJ = 2131362082;
        resIdK = 2131362090;
        resIdL = 2131362091;
        resIdM = 2131362092;
        resIdN = 2131362098;
        resIdO = 2131362103;
        resIdP = 2131362105;
        resIdQ = 2131362109;
        resIdR = 2131362111;
        resIdS = 2131362116;
        resIdT = 2131362138;
        resIdU = 2131362140;
        resIdV = 2131362150;
        resIdW = 2131362186;
        resIdX = 2131362192;
        resIdY = 2131362193;
        resIdZ = 2131362198;
        // The lower-named group is assigned after the upper one although its values are smaller.
        // The order of statements in this block has no effect, because no statement reads another
        // field of this class.
        resIdLowerA = 2131361927;
        resIdLowerB = 2131361938;
        resIdLowerC = 2131361946;
        resIdLowerD = 2131361947;
        resIdLowerE = 2131361948;
        resIdLowerF = 2131361949;
        resIdLowerG = 2131361950;
        resIdLowerH = 2131361951;
        resIdLowerI = 2131361952;
        resIdLowerJ = 2131361958;
        resIdLowerK = 2131361960;
        resIdLowerL = 2131361976;
        resIdLowerM = 2131361981;
        resIdLowerN = 2131361984;
        resIdLowerO = 2131361985;
        resIdLowerP = 2131361987;
        resIdLowerQ = 2131361995;
        resIdLowerR = 2131362017;
        resIdLowerS = 2131362019;
        resIdLowerT = 2131362026;
        resIdLowerU = 2131362028;
        resIdLowerV = 2131362042;
        resIdLowerW = 2131362045;
        resIdLowerX = 2131362046;
        resIdLowerY = 2131362047;
        resIdLowerZ = 2131362059;

        // Changing one of these literals alters only this class: callers read the field at run
        // time, so they pick up the new value without being recompiled.
        resIdA0 = 2131362397;
        resIdB0 = 2131362403;
        resIdC0 = 2131362409;
        resIdD0 = 2131362410;
        resIdE0 = 2131362413;
        resIdF0 = 2131362414;
        resIdG0 = 2131362453;
        resIdH0 = 2131362457;
        resIdI0 = 2131362469;
        resIdJ0 = 2131362470;
        resIdK0 = 2131362474;
        resIdL0 = 2131362475;
        resIdM0 = 2131362478;
        resIdN0 = 2131362479;
        resIdO0 = 2131362481;
        resIdP0 = 2131362483;
        resIdQ0 = 2131362484;
        resIdR0 = 2131362485;
        resIdS0 = 2131362490;
        resIdT0 = 2131362493;
        resIdU0 = 2131362494;
        resIdV0 = 2131362495;
        resIdW0 = 2131362496;
        resIdX0 = 2131362497;
        resIdY0 = 2131362512;
        resIdZ0 = 2131362525;
        // resIdLowerA0 is 2131362199, one above resIdZ, so the strict rise through every group
        // continues across this boundary with no gap.
        resIdLowerA0 = 2131362199;
        resIdLowerB0 = 2131362205;
        resIdLowerC0 = 2131362209;
        resIdLowerD0 = 2131362210;
        resIdLowerE0 = 2131362217;
        resIdLowerF0 = 2131362220;
        resIdLowerG0 = 2131362272;
        resIdLowerH0 = 2131362275;
        resIdLowerI0 = 2131362276;
        resIdLowerJ0 = 2131362280;
        resIdLowerK0 = 2131362282;
        resIdLowerL0 = 2131362300;
        resIdLowerM0 = 2131362307;
        resIdLowerN0 = 2131362309;
        resIdLowerO0 = 2131362310;
        resIdLowerP0 = 2131362319;
        resIdLowerQ0 = 2131362333;
        resIdLowerR0 = 2131362335;
        resIdLowerS0 = 2131362355;
        resIdLowerT0 = 2131362356;
        resIdLowerU0 = 2131362381;
        resIdLowerV0 = 2131362383;
        resIdLowerW0 = 2131362384;
        resIdLowerX0 = 2131362385;
        resIdLowerY0 = 2131362388;
        resIdLowerZ0 = 2131362389;

        // The suffix-1 upper-named values run from 2131362617 through 2131362739; as with every
        // suffix, they sit above the lower-named values assigned next.
        resIdA1 = 2131362617;
        resIdB1 = 2131362635;
        resIdC1 = 2131362636;
        resIdD1 = 2131362638;
        resIdE1 = 2131362643;
        resIdF1 = 2131362644;
        resIdG1 = 2131362652;
        resIdH1 = 2131362653;
        resIdI1 = 2131362656;
        resIdJ1 = 2131362657;
        resIdK1 = 2131362661;
        resIdL1 = 2131362662;
        resIdM1 = 2131362663;
        resIdN1 = 2131362665;
        resIdO1 = 2131362666;
        resIdP1 = 2131362668;
        resIdQ1 = 2131362694;
        resIdR1 = 2131362701;
        resIdS1 = 2131362705;
        resIdT1 = 2131362706;
        resIdU1 = 2131362707;
        resIdV1 = 2131362709;
        resIdW1 = 2131362732;
        resIdX1 = 2131362733;
        resIdY1 = 2131362738;
        resIdZ1 = 2131362739;
        // resIdLowerA1 is 2131362526, exactly one past resIdZ0's 2131362525.
        resIdLowerA1 = 2131362526;
        resIdLowerB1 = 2131362527;
        resIdLowerC1 = 2131362530;
        resIdLowerD1 = 2131362531;
        resIdLowerE1 = 2131362532;
        resIdLowerF1 = 2131362533;
        resIdLowerG1 = 2131362534;
        resIdLowerH1 = 2131362535;
        resIdLowerI1 = 2131362537;
        resIdLowerJ1 = 2131362538;
        resIdLowerK1 = 2131362555;
        resIdLowerL1 = 2131362556;
        resIdLowerM1 = 2131362561;
        resIdLowerN1 = 2131362562;
        resIdLowerO1 = 2131362563;
        resIdLowerP1 = 2131362570;
        resIdLowerQ1 = 2131362581;
        resIdLowerR1 = 2131362585;
        resIdLowerS1 = 2131362586;
        resIdLowerT1 = 2131362587;
        resIdLowerU1 = 2131362588;
        resIdLowerV1 = 2131362593;
        resIdLowerW1 = 2131362595;
        resIdLowerX1 = 2131362600;
        resIdLowerY1 = 2131362602;
        resIdLowerZ1 = 2131362613;

        // The suffix-2 upper-named values begin at 2131362899, directly after resIdLowerZ2's
        // 2131362898, which is assigned below.
        resIdA2 = 2131362899;
        resIdB2 = 2131362901;
        resIdC2 = 2131362905;
        resIdD2 = 2131362924;
        resIdE2 = 2131362926;
        resIdF2 = 2131362928;
        resIdG2 = 2131362929;
        resIdH2 = 2131362930;
        resIdI2 = 2131362931;
        resIdJ2 = 2131362936;
        resIdK2 = 2131362937;
        resIdL2 = 2131362940;
        resIdM2 = 2131362941;
        resIdN2 = 2131362942;
        resIdO2 = 2131362943;
        resIdP2 = 2131362953;
        resIdQ2 = 2131362954;
        resIdR2 = 2131362955;
        resIdS2 = 2131362958;
        resIdT2 = 2131362959;
        resIdU2 = 2131362960;
        resIdV2 = 2131362962;
        resIdW2 = 2131362963;
        resIdX2 = 2131362965;
        resIdY2 = 2131362968;
        resIdZ2 = 2131362978;
        // resIdLowerA2 is 2131362742, three above resIdZ1's 2131362739, and the group climbs to
        // 2131362898.
        resIdLowerA2 = 2131362742;
        resIdLowerB2 = 2131362743;
        resIdLowerC2 = 2131362745;
        resIdLowerD2 = 2131362746;
        resIdLowerE2 = 2131362748;
        resIdLowerF2 = 2131362752;
        resIdLowerG2 = 2131362753;
        resIdLowerH2 = 2131362754;
        resIdLowerI2 = 2131362755;
        resIdLowerJ2 = 2131362761;
        resIdLowerK2 = 2131362765;
        resIdLowerL2 = 2131362769;
        resIdLowerM2 = 2131362785;
        resIdLowerN2 = 2131362804;
        resIdLowerO2 = 2131362805;
        resIdLowerP2 = 2131362806;
        resIdLowerQ2 = 2131362807;
        resIdLowerR2 = 2131362808;
        resIdLowerS2 = 2131362819;
        resIdLowerT2 = 2131362822;
        resIdLowerU2 = 2131362824;
        resIdLowerV2 = 2131362826;
        resIdLowerW2 = 2131362894;
        resIdLowerX2 = 2131362896;
        resIdLowerY2 = 2131362897;
        resIdLowerZ2 = 2131362898;

        // The last literal group has nine values, from 2131362980 (two past resIdZ2's 2131362978)
        // to 2131362994.
        resIdLowerA3 = 2131362980;
        resIdLowerB3 = 2131362982;
        resIdLowerC3 = 2131362988;
        resIdLowerD3 = 2131362989;
        resIdLowerE3 = 2131362990;
        resIdLowerF3 = 2131362991;
        resIdLowerG3 = 2131362992;
        resIdLowerH3 = 2131362993;
        resIdLowerI3 = 2131362994;

        // Named card ids, set from R.
        amount = R.id.amount;
        // From here on, each line copies the value the R.id entry of the same name holds when the
        // line runs. These lines hold no literal that has to be kept in step by hand.
        appbar = R.id.appbar;
        arrow = R.id.arrow;
        button_sender_status_label = R.id.button_sender_status_label;
        camera = R.id.camera;
        company_logo = R.id.company_logo;
        company_name_label = R.id.company_name_label;
        company_name_value = R.id.company_name_value;
        container = R.id.container;
        copy_address_btn = R.id.copy_address_btn;
        crypto_currency_field_ll = R.id.crypto_currency_field_ll;
        crypto_image = R.id.crypto_image;
        crypto_name = R.id.crypto_name;
        discount_amount = R.id.discount_amount;
        discount_layout = R.id.discount_layout;
        email_receipt_et = R.id.email_receipt_et;
        empty_logo_label = R.id.empty_logo_label;
        gift_card_field_ll = R.id.gift_card_field_ll;
        load_balance_container = R.id.load_balance_container;
        nameIsRequesting = R.id.nameIsRequesting;
        nameNotes = R.id.nameNotes;
        nameRemaining = R.id.nameRemaining;
        nameRequestIsPaid = R.id.nameRequestIsPaid;
        nameSeller = R.id.nameSeller;
        notesContent = R.id.notesContent;
        notesLayout = R.id.notesLayout;
        notesText = R.id.notesText;
        notes_container = R.id.notes_container;
        notes_label = R.id.notes_label;
        notes_value = R.id.notes_value;
        options_title = R.id.options_title;
        // or = R.id.or compiles because or is an ordinary identifier in Java, not a keyword or
        // operator.
        or = R.id.or;
        paidName = R.id.paidName;
        paid_amount = R.id.paid_amount;
        paid_remaining_line = R.id.paid_remaining_line;
        payed_layout = R.id.payed_layout;
        pending_title = R.id.pending_title;
        personal_request = R.id.personal_request;
        progress = R.id.progress;
        progress_bar = R.id.progress_bar;
        qr_code = R.id.qr_code;
        recview_crypto_currency = R.id.recview_crypto_currency;
        recview_gift_card = R.id.recview_gift_card;
        recycler_view_card_options = R.id.recycler_view_card_options;
        recycler_view_options = R.id.recycler_view_options;
        recycler_view_pending_deposits = R.id.recycler_view_pending_deposits;
        remaining_amount = R.id.remaining_amount;
        remaining_discount_amount = R.id.remaining_discount_amount;
        remaining_discount_layout = R.id.remaining_discount_layout;
        requested_discount_amount = R.id.requested_discount_amount;
        requested_discount_layout = R.id.requested_discount_layout;
        scannerFrame = R.id.scannerFrame;
        scannerOverlay = R.id.scannerOverlay;
        seller_username = R.id.seller_username;
        send_btn = R.id.send_btn;
        sender_fee_status = R.id.sender_fee_status;
        sender_status_image = R.id.sender_status_image;
        share_address_btn = R.id.share_address_btn;
        toolbar = R.id.toolbar;
        wallet_address_crypto = R.id.wallet_address_crypto;
        web_amount_label = R.id.web_amount_label;
        web_amount_value = R.id.web_amount_value;
        web_request_layout = R.id.web_request_layout;

        // The history-screen copies come last; like the rest of the block, they are independent
        // statements, so moving them changes no value.
        recycler_view = R.id.recycler_view;
        status = R.id.status;
        status_layout = R.id.status_layout;
        status_label = R.id.status_label;
        empty_history_layout = R.id.empty_history_layout;
        date = R.id.date;
        type_icon = R.id.type_icon;
        status_card = R.id.status_card;
        notification = R.id.notification;
        // check is the final assignment. If anything in this block threw, the first access would
        // fail with ExceptionInInitializerError, and every later access to any field here would
        // fail with NoClassDefFoundError.
        check = R.id.check;
    }
}
