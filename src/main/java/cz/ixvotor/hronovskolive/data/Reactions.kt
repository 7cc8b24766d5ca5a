/*
 * Holds the up and down reaction counts plus the current user's own reaction.
 */
package cz.ixvotor.hronovskolive.data

import org.json.JSONObject

data class Reactions(val up: Int, val down: Int, val mine: Int) {
    companion object {
        fun from(o: JSONObject) = Reactions(o.optInt("up"), o.optInt("down"), o.optInt("myReaction"))
    }
}
