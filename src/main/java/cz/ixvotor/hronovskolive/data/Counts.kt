/*
 * Holds four integer tallies parsed from a JSON object.
 */
package cz.ixvotor.hronovskolive.data

import org.json.JSONObject

data class Counts(val inzerce: Int, val diskuze: Int, val hledase: Int, val chat: Int) {
    companion object {
        val EMPTY = Counts(0, 0, 0, 0)
        /**
         * A null object gives the shared EMPTY instance, and optInt turns any absent or
         * non-numeric key into 0.
         */
        fun from(o: JSONObject?): Counts =
            if (o == null) EMPTY
            else Counts(o.optInt("inzerce"), o.optInt("diskuze"), o.optInt("hledase"), o.optInt("chat"))
    }
}
