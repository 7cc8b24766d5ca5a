// Stands in for the data the app's PHP API server keeps (its database can't be had here): in-memory records.
package apistub

/** A device's user. Keyed by [androidId]; [lastSeen] is updated by every request of the device. */
class User(val id: Int, val androidId: String, var nickname: String, var avatar: String?, val createdAt: Long) {
    var lastSeen = createdAt
    var warnings = 0
    var blocked = false
    var pushToken: String? = null
}

/** Any piece of content; [type] is "ad", "topic", "search", "comment", "chat", "dm" or "paid". */
class Post(val type: String, val id: Int, val authorId: Int, val createdAt: Long) {
    var title = ""
    var text = ""
    var image: String? = null                  // image reference: "/img/<n>" (served here) or a foreign URL
    val images = arrayOfNulls<String>(3)       // paid: three photo slots
    var category = "PRODAM"                    // ad: PRODAM / KOUPIM / DARUJI
    var status = ""                            // search: HLEDA_SE / NA_STOPE / NALEZEN / NENALEZEN; paid: awaiting_approval / approved / rejected
    var parentType = ""                        // comment
    var parentId = 0
    var replyToId: Int? = null                 // chat
    var recipientId = 0                        // dm
    var read = false
    var lastActivity = createdAt               // topic: creation or its newest comment
    var variableSymbol = ""                    // paid
    var amount = 0
    var days = 0
    var approvedAt: Long? = null
    var expiresAt: Long? = null
    var rejectReason: String? = null
    val reactions = mutableMapOf<Int, Int>()   // user id → 1 (up) / -1 (down)
}

/** A report with a copy of the reported content, kept also after the content is deleted. */
class ReportEntry(
    val id: Int, val contentType: String, val contentId: Int, val reason: String?, val reporterId: Int,
    val createdAt: Long, val content: String, val image: String?, val authorId: Int,
) {
    var open = true
}

/** A notification for one user (type "warning", "blocked", "message", "deleted", "paid"), pending until acked. */
class UserNotification(val id: Int, val userId: Int, val type: String, val title: String, val body: String, val createdAt: Long) {
    var acked = false
}

/** A broadcast to all users registered when it was sent, pending for each until they ack it. */
class BroadcastEntry(val id: Int, val title: String, val body: String, val image: String?, val createdAt: Long, val recipients: Set<Int>) {
    val ackedBy = mutableSetOf<Int>()
}

/** A message to the admin: from admin_inbox_send, or an appeal of a blocked user ([appeal]). */
class InboxEntry(val id: Int, val userId: Int, val text: String, val appeal: Boolean, val createdAt: Long) {
    var read = false
}

class StoredImage(val bytes: ByteArray, val mime: String)

/** An error answer: {"ok":false,"error":code}. */
class Fail(val code: String) : Exception(code)
