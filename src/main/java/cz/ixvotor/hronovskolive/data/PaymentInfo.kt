/*
 * Holds payment instructions parsed from JSON, with amountText joining amount and currency for
 * display.
 */
package cz.ixvotor.hronovskolive.data

import org.json.JSONObject

/** Údaje k úhradě. */
data class PaymentInfo(
    val id: Int,
    val variableSymbol: String,
    val amount: Int,
    val currency: String,
    val account: String,
    val iban: String,
    val message: String,
    val days: Int,
    val spayd: String,
    val note: String,
) {
    /** Částka s měnou, např. „200 CZK". */
    val amountText: String get() = "$amount $currency"

    companion object {
        /**
         * Currency defaults to CZK when the key is absent, so a response without amount or
         * currency shows amountText as "0 CZK"; other missing numbers become 0 and texts empty
         * strings.
         */
        fun from(o: JSONObject) = PaymentInfo(
            id = o.optInt("id"),
            variableSymbol = o.optString("variableSymbol"),
            amount = o.optInt("amount"),
            currency = o.optString("currency", "CZK"),
            account = o.optString("account"),
            iban = o.optString("iban"),
            message = o.optString("message"),
            days = o.optInt("days"),
            spayd = o.optString("spayd"),
            note = o.optString("note"),
        )
    }
}
