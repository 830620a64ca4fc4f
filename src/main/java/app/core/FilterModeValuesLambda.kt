/*
 * Supplies, on each invoke, the result of x52.a for HCILocationNGrammFilterMode, given the enum's
 * values, a list of entry names and a matching array of annotations.
 */
package app.core

import kotlin.jvm.internal.Lambda

/**
 * Builds the enum mapping for [HCILocationNGrammFilterMode] from its values, entry names and entry annotations.
 */
class FilterModeValuesLambda : Lambda<Any?>(0), wt2 {
    override fun invoke(): Any? {
        return x52.a(
            "de.talnolor.hci.model.HCILocationNGrammFilterMode", HCILocationNGrammFilterMode.values(),
            arrayOf(
                "DIST_ATTR", "DIST_INFO", "DIST_OPRT", "DIST_PERI", "DIST_PERI_REQ", "DIST_RNG",
                "DIST_STNR", "DIST_STNR_PREF", "EXCL_ATTR", "EXCL_INFO", "EXCL_META", "EXCL_OPRT", "EXCL_PERI",
                "EXCL_PERI_REQ", "EXCL_RNG", "EXCL_STNR", "EXCL_STNR_PREF", "ONLY_META", "SLCT_ATTR", "SLCT_INFO",
                "SLCT_OPRT", "SLCT_PERI", "SLCT_PERI_REQ", "SLCT_PROD", "SLCT_RNG", "SLCT_STNR", "SLCT_STNR_PREF"
            ),
            arrayOfNulls<Array<Annotation>>(27)
        )
    }

    companion object {
        /**
         * JvmField exposes INSTANCE as a plain static field holding one shared instance.
         */
        @JvmField
        val INSTANCE = FilterModeValuesLambda()
    }
}
