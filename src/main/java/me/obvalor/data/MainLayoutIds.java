/*
 * Holds named int constants used as Android resource ids for views: 162 fixed literal values in
 * lettered families, followed by 19 fields that alias entries of the generated R.id class. There
 * are no methods and no mutable state; callers read the constants statically. The literal values
 * are set in source and do not change when the generated R ids change, whereas the aliased fields
 * take whatever R.id holds when this class is compiled. All 162 literals are distinct, so any two
 * fields in the literal block can be told apart in a switch or a lookup.
 */
package me.obvalor.data;

import me.obvalor.R;

/**
 * Android resource ids of this module.
 */
public final class MainLayoutIds {
    /**
     * Uppercase families run A to Z, each with a plain, a 0 and a 1 member, giving 78 fields.
     * Within each of the three columns the values rise with the letter: the plain column goes from
     * 2131362093 here to 2131362214 at Z. Adjacent letters can differ by 1, as A at 2131362093 and
     * B at 2131362094, so a new value placed between them cannot keep the order.
     */
    public final static int resourceIdA = 2131362093;
    /**
     * The 0 column starts at 2131362455, above every plain uppercase value and above every
     * lowercase 0 value, which end at 2131362416. It runs up to 2131362530 at Z0, below the first
     * lowercase 1 value.
     */
    public final static int resourceIdA0 = 2131362455;
    /**
     * The 1 column starts at 2131362671, one above resourceIdLowerZ1 at 2131362670, and rises to
     * 2131362969 at Z1. That is one below resourceIdLowerA2, so no gap separates these ranges.
     */
    public final static int resourceIdA1 = 2131362671;
    public final static int resourceIdB = 2131362094;
    public final static int resourceIdB0 = 2131362456;
    public final static int resourceIdB1 = 2131362672;
    public final static int resourceIdC = 2131362096;
    public final static int resourceIdC0 = 2131362458;
    public final static int resourceIdC1 = 2131362673;
    public final static int resourceIdD = 2131362101;
    public final static int resourceIdD0 = 2131362459;
    public final static int resourceIdD1 = 2131362695;
    public final static int resourceIdE = 2131362102;
    public final static int resourceIdE0 = 2131362460;
    public final static int resourceIdE1 = 2131362696;
    public final static int resourceIdF = 2131362103;
    public final static int resourceIdF0 = 2131362461;
    public final static int resourceIdF1 = 2131362697;
    public final static int resourceIdG = 2131362110;
    public final static int resourceIdG0 = 2131362463;
    public final static int resourceIdG1 = 2131362698;
    public final static int resourceIdH = 2131362119;
    public final static int resourceIdH0 = 2131362466;
    public final static int resourceIdH1 = 2131362730;
    public final static int resourceIdI = 2131362120;
    public final static int resourceIdI0 = 2131362467;
    public final static int resourceIdI1 = 2131362734;
    public final static int resourceIdJ = 2131362133;
    public final static int resourceIdJ0 = 2131362468;
    public final static int resourceIdJ1 = 2131362735;
    public final static int resourceIdK = 2131362134;
    public final static int resourceIdK0 = 2131362471;
    public final static int resourceIdK1 = 2131362736;
    public final static int resourceIdL = 2131362135;
    public final static int resourceIdL0 = 2131362472;
    public final static int resourceIdL1 = 2131362740;
    public final static int resourceIdM = 2131362136;
    public final static int resourceIdM0 = 2131362476;
    public final static int resourceIdM1 = 2131362744;
    public final static int resourceIdN = 2131362140;
    public final static int resourceIdN0 = 2131362477;
    public final static int resourceIdN1 = 2131362751;
    public final static int resourceIdO = 2131362169;
    public final static int resourceIdO0 = 2131362480;
    public final static int resourceIdO1 = 2131362759;
    public final static int resourceIdP = 2131362170;
    public final static int resourceIdP0 = 2131362482;
    public final static int resourceIdP1 = 2131362782;
    public final static int resourceIdQ = 2131362172;
    public final static int resourceIdQ0 = 2131362486;
    public final static int resourceIdQ1 = 2131362799;
    public final static int resourceIdR = 2131362184;
    public final static int resourceIdR0 = 2131362488;
    public final static int resourceIdR1 = 2131362888;
    public final static int resourceIdS = 2131362198;
    public final static int resourceIdS0 = 2131362491;
    public final static int resourceIdS1 = 2131362891;
    public final static int resourceIdT = 2131362199;
    public final static int resourceIdT0 = 2131362498;
    public final static int resourceIdT1 = 2131362892;
    public final static int resourceIdU = 2131362202;
    public final static int resourceIdU0 = 2131362510;
    public final static int resourceIdU1 = 2131362893;
    public final static int resourceIdV = 2131362203;
    public final static int resourceIdV0 = 2131362514;
    public final static int resourceIdV1 = 2131362894;
    public final static int resourceIdW = 2131362204;
    public final static int resourceIdW0 = 2131362516;
    public final static int resourceIdW1 = 2131362896;
    public final static int resourceIdX = 2131362206;
    public final static int resourceIdX0 = 2131362519;
    public final static int resourceIdX1 = 2131362923;
    public final static int resourceIdY = 2131362208;
    public final static int resourceIdY0 = 2131362528;
    public final static int resourceIdY1 = 2131362957;
    /**
     * Z closes the uppercase families. Its three values, 2131362214, 2131362530 and 2131362969,
     * are the largest in their columns.
     */
    public final static int resourceIdZ = 2131362214;
    public final static int resourceIdZ0 = 2131362530;
    public final static int resourceIdZ1 = 2131362969;
    /**
     * Lowercase families also run A to Z with a plain, a 0 and a 1 member, but only A to F add a 2
     * member, giving 84 fields. Their plain values, 2131361926 here to 2131362083 at LowerZ, are
     * the smallest in the class.
     */
    public final static int resourceIdLowerA = 2131361926;
    public final static int resourceIdLowerA0 = 2131362218;
    public final static int resourceIdLowerA1 = 2131362554;
    /**
     * The 2 column exists for LowerA to LowerF only and runs from 2131362970 to 2131363011, above
     * every other literal in the class. Code that builds a name such as resourceIdLowerG2 finds no
     * field, because none is declared.
     */
    public final static int resourceIdLowerA2 = 2131362970;
    public final static int resourceIdLowerB = 2131361928;
    public final static int resourceIdLowerB0 = 2131362223;
    public final static int resourceIdLowerB1 = 2131362558;
    public final static int resourceIdLowerB2 = 2131362973;
    public final static int resourceIdLowerC = 2131361929;
    public final static int resourceIdLowerC0 = 2131362227;
    public final static int resourceIdLowerC1 = 2131362576;
    public final static int resourceIdLowerC2 = 2131362974;
    public final static int resourceIdLowerD = 2131361930;
    public final static int resourceIdLowerD0 = 2131362228;
    public final static int resourceIdLowerD1 = 2131362578;
    public final static int resourceIdLowerD2 = 2131362975;
    public final static int resourceIdLowerE = 2131361931;
    public final static int resourceIdLowerE0 = 2131362230;
    public final static int resourceIdLowerE1 = 2131362598;
    public final static int resourceIdLowerE2 = 2131363009;
    public final static int resourceIdLowerF = 2131361933;
    public final static int resourceIdLowerF0 = 2131362244;
    public final static int resourceIdLowerF1 = 2131362600;
    public final static int resourceIdLowerF2 = 2131363011;
    /**
     * From LowerG on, each family has only plain, 0 and 1 members. Code that loops over every
     * lowercase letter expecting a 2 member must stop after F.
     */
    public final static int resourceIdLowerG = 2131361934;
    public final static int resourceIdLowerG0 = 2131362267;
    public final static int resourceIdLowerG1 = 2131362601;
    public final static int resourceIdLowerH = 2131361935;
    public final static int resourceIdLowerH0 = 2131362268;
    public final static int resourceIdLowerH1 = 2131362604;
    public final static int resourceIdLowerI = 2131361957;
    public final static int resourceIdLowerI0 = 2131362295;
    public final static int resourceIdLowerI1 = 2131362605;
    public final static int resourceIdLowerJ = 2131361964;
    public final static int resourceIdLowerJ0 = 2131362296;
    public final static int resourceIdLowerJ1 = 2131362619;
    public final static int resourceIdLowerK = 2131361966;
    public final static int resourceIdLowerK0 = 2131362297;
    public final static int resourceIdLowerK1 = 2131362620;
    public final static int resourceIdLowerL = 2131361974;
    public final static int resourceIdLowerL0 = 2131362298;
    public final static int resourceIdLowerL1 = 2131362621;
    public final static int resourceIdLowerM = 2131361975;
    public final static int resourceIdLowerM0 = 2131362312;
    public final static int resourceIdLowerM1 = 2131362623;
    public final static int resourceIdLowerN = 2131361991;
    public final static int resourceIdLowerN0 = 2131362314;
    public final static int resourceIdLowerN1 = 2131362624;
    public final static int resourceIdLowerO = 2131361997;
    public final static int resourceIdLowerO0 = 2131362347;
    public final static int resourceIdLowerO1 = 2131362625;
    public final static int resourceIdLowerP = 2131362019;
    public final static int resourceIdLowerP0 = 2131362352;
    public final static int resourceIdLowerP1 = 2131362629;
    public final static int resourceIdLowerQ = 2131362038;
    public final static int resourceIdLowerQ0 = 2131362355;
    public final static int resourceIdLowerQ1 = 2131362630;
    public final static int resourceIdLowerR = 2131362039;
    public final static int resourceIdLowerR0 = 2131362359;
    public final static int resourceIdLowerR1 = 2131362631;
    public final static int resourceIdLowerS = 2131362054;
    public final static int resourceIdLowerS0 = 2131362360;
    public final static int resourceIdLowerS1 = 2131362632;
    public final static int resourceIdLowerT = 2131362059;
    public final static int resourceIdLowerT0 = 2131362363;
    public final static int resourceIdLowerT1 = 2131362633;
    public final static int resourceIdLowerU = 2131362073;
    public final static int resourceIdLowerU0 = 2131362381;
    public final static int resourceIdLowerU1 = 2131362641;
    public final static int resourceIdLowerV = 2131362074;
    public final static int resourceIdLowerV0 = 2131362390;
    public final static int resourceIdLowerV1 = 2131362645;
    public final static int resourceIdLowerW = 2131362076;
    public final static int resourceIdLowerW0 = 2131362391;
    public final static int resourceIdLowerW1 = 2131362654;
    public final static int resourceIdLowerX = 2131362077;
    public final static int resourceIdLowerX0 = 2131362397;
    public final static int resourceIdLowerX1 = 2131362664;
    public final static int resourceIdLowerY = 2131362078;
    public final static int resourceIdLowerY0 = 2131362399;
    public final static int resourceIdLowerY1 = 2131362669;
    /**
     * LowerZ closes the lowercase families. Across the whole literal block the values rise in one
     * run: lowercase plain, uppercase plain, lowercase 0, uppercase 0, lowercase 1, uppercase 1,
     * lowercase 2.
     */
    public final static int resourceIdLowerZ = 2131362083;
    public final static int resourceIdLowerZ0 = 2131362416;
    public final static int resourceIdLowerZ1 = 2131362670;
    /**
     * The fields from here to the end copy values from R.id instead of holding literals. They keep
     * the R field name except where noted, so renaming or removing an id in the resources breaks
     * compilation here and not only at the call sites.
     */
    public final static int description = R.id.description;
    public final static int select_label = R.id.select_label;
    public final static int save_btn = R.id.save_btn;
    public final static int name_how_it_looks = R.id.name_how_it_looks;
    public final static int spinner = R.id.spinner;
    public final static int preview_im = R.id.preview_im;
    public final static int fee_description_tv = R.id.fee_description_tv;
    public final static int spinner_item_text = R.id.spinner_item_text;
    public final static int itemText = R.id.itemText;
    public final static int title = R.id.title;
    public final static int content = R.id.content;
    public final static int yes = R.id.yes;
    public final static int no = R.id.no;
    public final static int itemTv = R.id.itemTv;
    public final static int setPrimary = R.id.setPrimary;
    public final static int delete = R.id.delete;
    /**
     * The field name differs from its source: sheetDescription holds R.id.tvMessage, so code that
     * looks up the sheet description view through this field finds the view whose id is tvMessage.
     */
    public final static int sheetDescription = R.id.tvMessage;
    public final static int sheetClose = R.id.sheetClose;
    /**
     * The last alias keeps the R field name. Like the other 18 aliases, its value is whatever
     * R.id.sheetTitle holds when this class is compiled.
     */
    public final static int sheetTitle = R.id.sheetTitle;
}
