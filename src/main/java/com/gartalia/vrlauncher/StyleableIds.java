/*
 * Named constant int arrays grouped in a nested class, with no methods or logic of their own.
 * Every value falls in one of two numeric bands, and every non-empty array is in ascending order,
 * so smaller-band values always come first. Eleven arrays are empty, and several values appear in
 * more than one array, so changing one such value means checking all the arrays that hold it. An
 * entry's position within its array is set by that ascending order.
 */
package com.gartalia.vrlauncher;

/**
 * Only static members live here; all data sits in the nested class.
 */
public final class StyleableIds {

    public static final class Styleable {

        /**
         * Two consecutive values; index 0 holds the smaller.
         */
        public static final int[] circleAttrs = new int[]{
                2130771972, 2130771973};
        /**
         * Each empty literal makes a distinct array object, so emptyAttrs, noAttrs and the other
         * empty arrays are not == to each other, though Arrays.equals treats them as equal.
         */
        public static final int[] emptyAttrs = new int[]{};
        /**
         * Its single value also sits at index 0 of switchAttrs and textAttrs.
         */
        public static final int[] androidTintAttrs = new int[]{
                16842931};
        public static final int[] androidEnabledAttrs = new int[]{
                16843071};
        public static final int[] noAttrs = new int[0];
        /**
         * Six values, ascending but with gaps between them.
         */
        public static final int[] badgeAttrs = new int[]{
                2130771969, 2130771977, 2130771978, 2130771982, 2130771984, 2130771998};
        public static final int[] sliderAttrs = new int[]{
                2130771999, 2130772000};
        /**
         * Mixes both bands: index 0 is from the smaller band, followed by five consecutive larger
         * values; the first value also appears in bannerAttrs.
         */
        public static final int[] dividerAttrs = new int[]{
                16842994, 2130772001, 2130772002, 2130772003, 2130772004, 2130772005};
        public static final int[] toggleAttrs = new int[]{
                2130772006, 2130772007, 2130772008};
        /**
         * The middle value also appears at index 0 of menuAttrs and at index 1 of captionAttrs.
         */
        public static final int[] labelAttrs = new int[]{
                16842964, 2130771996, 2130772009};
        public static final int[] chipAttrs = new int[]{
                2130772010, 2130772011};
        public static final int[] frameAttrs = new int[]{
                16842804, 2130772012};
        public static final int[] gripAttrs = new int[]{
                2130772013};
        public static final int[] circleIndicatorAttrs = new int[]{
                2130772014, 2130772015, 2130772016, 2130772017, 2130772018, 2130772019};
        /**
         * Nine entries: one small-band value shared with hintAttrs and focusAttrs, then eight
         * consecutive larger values.
         */
        public static final int[] pagerAttrs = new int[]{
                16842948, 2130772020, 2130772021, 2130772022, 2130772023, 2130772024, 2130772025,
                2130772026, 2130772027};
        public static final int[] rowAttrs = new int[]{
                2130772028, 2130772029};
        /**
         * Fourteen entries: one lower value, then thirteen consecutive values from 2130772030 to
         * 2130772042.
         */
        public static final int[] tabAttrs = new int[]{
                2130771971, 2130772030, 2130772031, 2130772032, 2130772033, 2130772034,
                2130772035, 2130772036, 2130772037, 2130772038, 2130772039, 2130772040, 2130772041, 2130772042};
        public static final int[] spinnerAttrs = new int[]{
                16843015, 2130772043, 2130772044};
        public static final int[] stripAttrs = new int[]{
                2130772045, 2130772046};
        public static final int[] switchAttrs = new int[]{
                16842931, 2130772047, 2130772048, 2130772049, 2130772050};
        public static final int[] ratingAttrs = new int[]{
                2130772051};
        public static final int[] listAttrs = new int[]{
                2130772052, 2130772053, 2130772054, 2130772055, 2130772056, 2130772057,
                2130772058, 2130772059};
        /**
         * Its last two values are the same as the last two of stackAttrs.
         */
        public static final int[] menuAttrs = new int[]{
                2130771996, 2130772060, 2130772061, 2130772062, 2130772063, 2130772287,
                2130772288};
        public static final int[] cardAttrs = new int[]{
                16843017, 16843264, 2130772064};
        public static final int[] seekAttrs = new int[]{
                2130772065, 2130772066};
        public static final int[] gridAttrs = new int[]{
                2130772067, 2130772068, 2130772069, 2130772070};
        public static final int[] unusedAttrs = new int[]{};
        public static final int[] textAttrs = new int[]{
                16842931, 16842996, 16842997, 16843137};
        public static final int[] marginAttrs = new int[]{
                16843436, 16843437};
        /**
         * Six values, all from the smaller band.
         */
        public static final int[] paddingAttrs = new int[]{
                16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        public static final int[] reservedAttrs = new int[]{};
        public static final int[] placeholderAttrs = new int[]{};
        public static final int[] scrollAttrs = new int[]{
                2130772079, 2130772080, 2130772081, 2130772082, 2130772083, 2130772084,
                2130772085, 2130772086, 2130772087};
        public static final int[] spareAttrs = new int[]{};
        /**
         * Fourteen consecutive values, from 2130772094 to 2130772107.
         */
        public static final int[] viewAttrs = new int[]{
                2130772094, 2130772095, 2130772096, 2130772097, 2130772098, 2130772099,
                2130772100, 2130772101, 2130772102, 2130772103, 2130772104, 2130772105, 2130772106, 2130772107};
        public static final int[] autoAttrs = new int[]{
                16843126, 2130772108};
        public static final int[] iconAttrs = new int[]{
                2130772109};
        public static final int[] hintAttrs = new int[]{
                16842948, 2130772110, 2130772111, 2130772112, 2130772113};
        public static final int[] shadowAttrs = new int[]{
                2130772114};
        public static final int[] overlayAttrs = new int[]{
                2130772115};
        public static final int[] emptySetAttrs = new int[]{};
        public static final int[] captionAttrs = new int[]{
                16843039, 2130771996, 2130772129};
        /**
         * Its first value is also in autoAttrs, and its last value is in the larger band.
         */
        public static final int[] borderAttrs = new int[]{
                16843126, 16843131, 16843362, 2130771997};
        public static final int[] emptyArrayAttrs = new int[]{};
        /**
         * Sixteen consecutive values, from 2130772137 to 2130772152.
         */
        public static final int[] gestureAttrs = new int[]{
                2130772137, 2130772138, 2130772139, 2130772140, 2130772141, 2130772142,
                2130772143, 2130772144, 2130772145, 2130772146, 2130772147, 2130772148, 2130772149, 2130772150,
                2130772151, 2130772152};
        public static final int[] emptyListAttrs = new int[]{};
        public static final int[] blankListAttrs = new int[]{};
        /**
         * The longest array, at 110 entries: two small-band values, then 108 consecutive values
         * from 2130772161 to 2130772268.
         */
        public static final int[] toolbarAttrs = new int[]{
                16842839, 16842926, 2130772161, 2130772162, 2130772163, 2130772164, 2130772165,
                2130772166, 2130772167, 2130772168, 2130772169, 2130772170, 2130772171, 2130772172, 2130772173,
                2130772174, 2130772175, 2130772176, 2130772177, 2130772178, 2130772179, 2130772180, 2130772181,
                2130772182, 2130772183, 2130772184, 2130772185, 2130772186, 2130772187, 2130772188, 2130772189,
                2130772190, 2130772191, 2130772192, 2130772193, 2130772194, 2130772195, 2130772196, 2130772197,
                2130772198, 2130772199, 2130772200, 2130772201, 2130772202, 2130772203, 2130772204, 2130772205,
                2130772206, 2130772207, 2130772208, 2130772209, 2130772210, 2130772211, 2130772212, 2130772213,
                2130772214, 2130772215, 2130772216, 2130772217, 2130772218, 2130772219, 2130772220, 2130772221,
                2130772222, 2130772223, 2130772224, 2130772225, 2130772226, 2130772227, 2130772228, 2130772229,
                2130772230, 2130772231, 2130772232, 2130772233, 2130772234, 2130772235, 2130772236, 2130772237,
                2130772238, 2130772239, 2130772240, 2130772241, 2130772242, 2130772243, 2130772244, 2130772245,
                2130772246, 2130772247, 2130772248, 2130772249, 2130772250, 2130772251, 2130772252, 2130772253,
                2130772254, 2130772255, 2130772256, 2130772257, 2130772258, 2130772259, 2130772260, 2130772261,
                2130772262, 2130772263, 2130772264, 2130772265, 2130772266, 2130772267, 2130772268};
        public static final int[] fillAttrs = new int[]{};
        /**
         * Five entries: two small-band values, then three consecutive larger values.
         */
        public static final int[] sheetAttrs = new int[]{
                16842752, 16842970, 2130772284, 2130772285, 2130772286};
        public static final int[] stackAttrs = new int[]{
                16842964, 2130772287, 2130772288};
        public static final int[] tooltipAttrs = new int[]{
                2130772289, 2130772290, 2130772291, 2130772292, 2130772293, 2130772294};
        /**
         * All three values are from the smaller band; the first two also appear in paddingAttrs
         * and dividerAttrs.
         */
        public static final int[] bannerAttrs = new int[]{
                16842960, 16842994, 16842995};
        public static final int[] calendarAttrs = new int[]{
                2130772295, 2130772296, 2130772297, 2130772298, 2130772299, 2130772300,
                2130772301, 2130772302};
        public static final int[] anchorAttrs = new int[]{
                16843049, 2130772303, 2130772304};
        public static final int[] clipAttrs = new int[]{
                2130772305, 2130772306};
        public static final int[] dimAttrs = new int[]{
                16843028, 16843029};
        public static final int[] flowAttrs = new int[]{
                2130772307, 2130772308};
        public static final int[] pinAttrs = new int[]{
                2130772309};
        /**
         * Its one value also appears at index 0 of pagerAttrs and hintAttrs.
         */
        public static final int[] focusAttrs = new int[]{
                16842948};
        /**
         * Holds the highest single value among the arrays that follow toolbarAttrs.
         */
        public static final int[] lastAttrs = new int[]{
                2130772310};
    }
}
