/*
 * Sends every server action as a JSON POST to one endpoint, passing the action name in the query
 * string, and turns the replies into model objects through their from factories. Each public
 * method builds a body with body(), calls post(), and reads the reply with list() or direct field
 * access. post() reads the shared Prefs on every call: androidId goes into each request, and
 * adminPassword is added as a header when present. adminLogin() is the only method that writes
 * adminPassword. Callers must be in a coroutine and handle ApiException as well as the IOException
 * that OkHttp's execute throws on network failure.
 */
package cz.ixvotor.hronovskolive.data

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Klient pro REST API (HTTP JSON, akce se předává v parametru ?action=...).
 */
class Api(private val prefs: Prefs) {

    // The system property "hronovskolive.api" points the app at another server, e.g. the stub.
    private val baseUrl = System.getProperty("hronovskolive.api") ?: "https://www.api-host.example/hronovskolive/api.php"
    /**
     * The write timeout is the longest of the three limits, which matters for request bodies that
     * carry base64 images.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()
    /**
     * The charset in the media type makes OkHttp encode the string body as UTF-8.
     */
    private val jsonType = "application/json; charset=utf-8".toMediaType()

    /**
     * Runs the blocking OkHttp call on the IO dispatcher. Note that android_id is put into the
     * caller's params object, so a passed JSONObject is modified.
     */
    private suspend fun post(action: String, params: JSONObject = JSONObject()): JSONObject =
        withContext(Dispatchers.IO) {
            // The device id is sent twice, once in the JSON body and once in the X-Android-Id
            // header below.
            params.put("android_id", prefs.androidId)
            val body = params.toString().toRequestBody(jsonType)
            val req = Request.Builder()
                .url("$baseUrl?action=$action")
                .addHeader("X-Android-Id", prefs.androidId)
                .post(body)
            // The admin header is added only while a password is stored, so once adminLogin clears
            // it, later calls go out without it.
            prefs.adminPassword?.let { req.addHeader("X-Admin-Password", it) }
            // use closes the response. The HTTP status code is not checked, so any reply is judged
            // only by its JSON "ok" flag.
            client.newCall(req.build()).execute().use { resp ->
                val text = resp.body?.string() ?: throw ApiException("EMPTY_RESPONSE")
                // Any text that is not a JSON object becomes ApiException("BAD_RESPONSE"), and the
                // parse exception itself is dropped.
                val json = try { JSONObject(text) } catch (e: Exception) {
                    throw ApiException("BAD_RESPONSE")
                }
                // optBoolean gives false when "ok" is missing, so such a reply counts as a
                // failure. The server's "error" string becomes the exception message, or "ERROR"
                // if there is none.
                if (!json.optBoolean("ok")) {
                    throw ApiException(json.optString("error", "ERROR"))
                }
                json
            }
        }

    /**
     * Pairs with a null value are left out, so optional fields are omitted rather than sent as
     * JSON null. For example, body("id" to 5, "image" to null) yields {"id":5}.
     */
    private fun body(vararg pairs: Pair<String, Any?>): JSONObject =
        JSONObject().apply { pairs.forEach { (k, v) -> if (v != null) put(k, v) } }

    /**
     * A missing or non-array key yields an empty list. An element that is not an object makes
     * getJSONObject throw JSONException, not ApiException.
     */
    private fun list(obj: JSONObject, key: String): List<JSONObject> {
        val arr = obj.optJSONArray(key) ?: return emptyList()
        return (0 until arr.length()).map { arr.getJSONObject(it) }
    }

    // --- veřejné ---

    suspend fun checkVersion(): VersionInfo = VersionInfo.from(post("version"))

    /**
     * Null nickname or avatar are simply not sent. The reply must contain a "user" object, or
     * getJSONObject throws JSONException.
     */
    suspend fun register(nickname: String?, avatarBase64: String?): Author {
        val j = post("register", body("nickname" to nickname, "avatar" to avatarBase64))
        return Author.from(j.getJSONObject("user"))
    }

    /**
     * Only "user" is required. The other fields fall back to false, 0 or an empty list through the
     * opt getters, and version stays null when the key is absent.
     */
    suspend fun me(): MeResponse {
        val j = post("me")
        return MeResponse(
            user = Author.from(j.getJSONObject("user")),
            blocked = j.optBoolean("blocked"),
            isAdmin = j.optBoolean("isAdmin"),
            activeUsers = j.optInt("activeUsers"),
            counts = Counts.from(j.optJSONObject("counts")),
            dmUnread = j.optInt("dmUnread"),
            notifications = list(j, "notifications").map { Notification.from(it) },
            broadcasts = list(j, "broadcasts").map { Broadcast.from(it) },
            version = if (j.has("version")) VersionInfo.from(j.getJSONObject("version")) else null
        )
    }

    /**
     * A null token sends a body holding only android_id.
     */
    suspend fun registerToken(token: String?) {
        post("register_token", body("token" to token))
    }

    /**
     * isNull is true both for a JSON null and for a missing key, so either case returns null.
     */
    suspend fun updateAvatar(base64: String?): String? {
        val j = post("update_avatar", body("avatar" to base64))
        return if (j.isNull("avatar")) null else j.optString("avatar")
    }

    /**
     * These calls discard the reply; only the ok check in post matters.
     */
    suspend fun ackNotification(id: Int) { post("ack_notification", body("id" to id)) }
    suspend fun ackBroadcast(id: Int) { post("ack_broadcast", body("id" to id)) }
    suspend fun appeal(text: String?) { post("appeal", body("text" to text)) }

    // --- nabídky ---

    suspend fun adsList(): List<Ad> =
        list(post("ads_list"), "items").map { Ad.from(it) }

    /**
     * Any of the three arguments that is null is left out of the request.
     */
    suspend fun adsCreate(text: String?, imageBase64: String?, category: String?) {
        post("ads_create", body("text" to text, "image" to imageBase64, "category" to category))
    }

    /** Upraví vlastní nabídku. [imageBase64] = null se neodesílá. */
    suspend fun adsUpdate(id: Int, text: String?, imageBase64: String?, category: String?) {
        post("ads_update", body("id" to id, "text" to text, "image" to imageBase64, "category" to category))
    }

    suspend fun adsDelete(id: Int) { post("ads_delete", body("id" to id)) }

    // --- zprávy/oznámení adminů ---

    suspend fun topicsList(): List<Topic> = list(post("topics_list"), "items").map { Topic.from(it) }
    /**
     * The text parameter is sent under the key "body", not "text" as in searchesCreate.
     */
    suspend fun topicsCreate(title: String?, text: String?, imageBase64: String?) {
        post("topics_create", body("title" to title, "body" to text, "image" to imageBase64))
    }
    suspend fun topicsDelete(id: Int) { post("topics_delete", body("id" to id)) }

    // --- hledání ---

    suspend fun searchesList(): List<SearchItem> =
        list(post("searches_list"), "items").map { SearchItem.from(it) }

    suspend fun searchesCreate(title: String?, text: String?, imageBase64: String?) {
        post("searches_create", body("title" to title, "text" to text, "image" to imageBase64))
    }
    /**
     * The status goes to the server as a free string, with no check here.
     */
    suspend fun searchesSetStatus(id: Int, status: String?) {
        post("searches_set_status", body("id" to id, "status" to status))
    }
    suspend fun searchesDelete(id: Int) { post("searches_delete", body("id" to id)) }

    // --- komentáře ---

    suspend fun commentsList(parentType: String?, parentId: Int): List<Comment> {
        // parent_type and parent_id together name the item whose comments are listed.
        val j = post("comments_list", body("parent_type" to parentType, "parent_id" to parentId))
        return list(j, "items").map { Comment.from(it) }
    }

    suspend fun commentsCreate(parentType: String?, parentId: Int, text: String?) {
        post("comments_create", body("parent_type" to parentType, "parent_id" to parentId, "text" to text))
    }

    suspend fun commentsDelete(id: Int) { post("comments_delete", body("id" to id)) }

    // --- chat ---

    suspend fun chatList(): List<ChatMessage> = list(post("chat_list"), "items").map { ChatMessage.from(it) }

    /**
     * A null replyToId omits reply_to_id, which sends a plain message.
     */
    suspend fun chatSend(text: String?, replyToId: Int?) {
        post("chat_send", body("text" to text, "reply_to_id" to replyToId))
    }

    // --- zaplacené nabídky ---

    suspend fun paidList(): List<PaidAd> = list(post("paid_list"), "items").map { PaidAd.from(it) }

    suspend fun paidMine(): List<PaidAdOwn> = list(post("paid_mine"), "items").map { PaidAdOwn.from(it) }

    /** Vytvoří placenou nabídku a vrátí údaje k platbě. */
    suspend fun paidCreate(title: String?, text: String?, images: List<String?>): PaymentInfo {
        // List positions 0 to 2 map to image1 to image3. Entries past the third are ignored, and a
        // shorter list leaves the later keys out, so listOf(a) sends only image1.
        val j = post(
            "paid_create",
            body("title" to title, "text" to text,
                "image1" to images.getOrNull(0), "image2" to images.getOrNull(1), "image3" to images.getOrNull(2))
        )
        // PaymentInfo is read from the whole reply object, not from a nested key.
        return PaymentInfo.from(j)
    }

    /** Načte údaje k platbě existující nabídky. */
    suspend fun paidPaymentInfo(id: Int): PaymentInfo = PaymentInfo.from(post("paid_payment_info", body("id" to id)))

    /** Upraví vlastní placenou nabídku. Obrázky s hodnotou null se neodesílají. */
    suspend fun paidUpdate(id: Int, title: String?, text: String?, images: List<String?>) {
        // Position still decides the key, so listOf(null, b) sends only image2.
        post(
            "paid_update",
            body("id" to id, "title" to title, "text" to text,
                "image1" to images.getOrNull(0), "image2" to images.getOrNull(1), "image3" to images.getOrNull(2))
        )
    }

    suspend fun paidDelete(id: Int) { post("paid_delete", body("id" to id)) }

    // správa plac. nabídek (admin)
    suspend fun adminPaidList(): List<PaidAdAdmin> = list(post("admin_paid_list"), "items").map { PaidAdAdmin.from(it) }
    /**
     * Admin actions rely on the X-Admin-Password header that post adds once adminLogin has stored
     * a password.
     */
    suspend fun adminPaidApprove(id: Int) { post("admin_paid_approve", body("id" to id)) }
    suspend fun adminPaidReject(id: Int, reason: String?) { post("admin_paid_reject", body("id" to id, "reason" to reason)) }
    suspend fun adminPaidDelete(id: Int) { post("admin_paid_delete", body("id" to id)) }

    // --- soukromé konverzace (DM) ---

    suspend fun dmConversations(): List<DmConversation> =
        list(post("dm_conversations"), "items").map { DmConversation.from(it) }

    /**
     * The reply must hold a "user" object. The messages come from "items" and may be empty.
     */
    suspend fun dmThread(userId: Int): DmThread {
        val j = post("dm_thread", body("user_id" to userId))
        return DmThread(
            user = Author.from(j.getJSONObject("user")),
            messages = list(j, "items").map { DmMessage.from(it) }
        )
    }

    suspend fun dmSend(recipientId: Int, text: String?) {
        post("dm_send", body("recipient_id" to recipientId, "text" to text))
    }

    // --- nahlášení ---

    suspend fun report(contentType: String?, contentId: Int, reason: String?) {
        post("report_create", body("content_type" to contentType, "content_id" to contentId, "reason" to reason))
    }

    // --- reakce ---

    suspend fun react(contentType: String?, contentId: Int, value: Int): Reactions {
        // The Reactions returned are built from the reply to this call.
        val j = post("react", body("content_type" to contentType, "content_id" to contentId, "value" to value))
        return Reactions.from(j)
    }

    // soukromá zpráva adminovi
    suspend fun writeToAdmin(text: String?) { post("admin_inbox_send", body("text" to text)) }

    // --- administrátor: přihlášení ---

    suspend fun adminLogin(password: String?): Boolean {
        // The password must be stored before the call, because post takes the header value from
        // prefs. Only an ApiException clears it and returns false; a network exception propagates
        // and leaves it stored.
        prefs.adminPassword = password
        return try {
            post("admin_login")
            true
        } catch (e: ApiException) {
            prefs.adminPassword = null
            false
        }
    }

    // --- administrátor: přehled ---

    suspend fun adminReports(): List<ReportItem> =
        list(post("admin_reports"), "items").map { ReportItem.from(it) }

    /**
     * contentType, contentId and reportId are optional and are omitted when null.
     */
    suspend fun adminWarn(
        userId: Int, message: String?,
        contentType: String?, contentId: Int?, reportId: Int?
    ) {
        post(
            "admin_warn",
            body(
                "user_id" to userId, "message" to message,
                "content_type" to contentType, "content_id" to contentId, "report_id" to reportId
            )
        )
    }

    suspend fun adminMessageUser(userId: Int, message: String?) {
        post("admin_message_user", body("user_id" to userId, "message" to message))
    }

    /**
     * The notify flag is sent as 1 or 0, not as a JSON boolean.
     */
    suspend fun adminDelete(contentType: String?, contentId: Int, notify: Boolean, reportId: Int?) {
        post(
            "admin_delete",
            body(
                "content_type" to contentType, "content_id" to contentId,
                "notify" to if (notify) 1 else 0, "report_id" to reportId
            )
        )
    }

    /**
     * The report is named by its own id under the key "report_id", not "id".
     */
    suspend fun adminDismissReport(reportId: Int) {
        post("admin_dismiss_report", body("report_id" to reportId))
    }

    // --- administrátor: uživatelé ---

    suspend fun adminUsers(): Pair<List<AdminUser>, List<AdminUser>> {
        // The first list in the pair is "active" and the second is "passive"; either is empty when
        // its key is missing.
        val j = post("admin_users")
        return list(j, "active").map { AdminUser.from(it) } to
                list(j, "passive").map { AdminUser.from(it) }
    }

    suspend fun adminUnblock(userId: Int, resetWarnings: Boolean) {
        // reset_warnings is sent as 1 or 0.
        post("admin_unblock", body("user_id" to userId, "reset_warnings" to if (resetWarnings) 1 else 0))
    }

    suspend fun adminRenameUser(userId: Int, nickname: String?) {
        post("admin_rename_user", body("user_id" to userId, "nickname" to nickname))
    }

    suspend fun adminDeleteUser(userId: Int) {
        post("admin_delete_user", body("user_id" to userId))
    }

    // --- administrátor: komunikace ---

    suspend fun adminInbox(): List<InboxMessage> =
        list(post("admin_inbox_list"), "items").map { InboxMessage.from(it) }

    suspend fun adminInboxRead(id: Int) { post("admin_inbox_read", body("id" to id)) }

    /**
     * bodyText is sent under the key "body".
     */
    suspend fun adminBroadcast(title: String?, bodyText: String?, imageBase64: String?) {
        post("admin_broadcast", body("title" to title, "body" to bodyText, "image" to imageBase64))
    }

    /**
     * Returns the report count first and the inbox count second, each 0 when its key is missing.
     */
    suspend fun adminBadges(): Pair<Int, Int> {
        val j = post("admin_badges")
        return j.optInt("reports") to j.optInt("inbox")
    }
}
