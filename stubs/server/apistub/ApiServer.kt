// Stands in for the app's PHP API server (data/Api.kt), which can't be had here: the same protocol, in-memory state.
package apistub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Locale
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.json.JSONArray
import org.json.JSONObject

/**
 * `POST <base>?action=NAME` with a JSON body carrying android_id; headers X-Android-Id and
 * X-Admin-Password. Answers `{"ok":true,...}` or `{"ok":false,"error":"CODE"}` with the field names
 * that the parsers in data/ read. Also serves stored images (GET /img/<n>) and the APK (GET /apk/<name>).
 */
class ApiServer(val settings: Settings = Settings.fromEnvironment()) {
    /** The admin password: the setting, or a random one made here when none is set. */
    val adminPassword: String = settings.adminPassword ?: UUID.randomUUID().toString()
    /** Current time in ms; a test may replace it (e.g. to age users or topics). */
    var clock: () -> Long = { System.currentTimeMillis() }

    private var http: HttpServer? = null
    val port: Int get() = http?.address?.port ?: 0
    /** http://127.0.0.1:<port>/api.php, valid after [start]. */
    val baseUrl: String get() = "http://127.0.0.1:$port/api.php"

    private val lock = Any()
    private var lastId = 0
    private val userMap = linkedMapOf<Int, User>()
    private val postMap = linkedMapOf<Int, Post>()
    private val reportList = mutableListOf<ReportEntry>()
    private val notificationList = mutableListOf<UserNotification>()
    private val broadcastList = mutableListOf<BroadcastEntry>()
    private val inboxList = mutableListOf<InboxEntry>()
    private val imageMap = mutableMapOf<Int, StoredImage>()
    private val adminDevices = mutableSetOf<String>()

    // --- start / stop ---

    fun start(): String {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), settings.port), 0)
        s.createContext("/") { serve(it) }
        s.start()
        http = s
        return baseUrl
    }

    fun stop() {
        http?.stop(0)
        http = null
    }

    /** Acts as device [androidId] through the same dispatch as HTTP requests. */
    fun call(androidId: String, action: String, json: JSONObject = JSONObject(), adminPassword: String? = null): JSONObject {
        val body = JSONObject(json.toString()).put("android_id", androidId)
        return handle(action, body, androidId, adminPassword, "http://127.0.0.1:$port")
    }

    // --- read access for tests (copies, taken under the lock) ---

    val users: List<User> get() = synchronized(lock) { userMap.values.toList() }
    fun user(androidId: String): User? = synchronized(lock) { byDevice(androidId) }
    /** androidId → the push token the device sent with register_token. */
    val pushTokens: Map<String, String> get() = synchronized(lock) {
        userMap.values.mapNotNull { u -> u.pushToken?.let { u.androidId to it } }.toMap()
    }
    val inbox: List<InboxEntry> get() = synchronized(lock) { inboxList.toList() }
    val appeals: List<InboxEntry> get() = inbox.filter { it.appeal }
    val reports: List<ReportEntry> get() = synchronized(lock) { reportList.toList() }
    val notifications: List<UserNotification> get() = synchronized(lock) { notificationList.toList() }
    val broadcasts: List<BroadcastEntry> get() = synchronized(lock) { broadcastList.toList() }
    val posts: List<Post> get() = synchronized(lock) { postMap.values.toList() }

    // --- HTTP ---

    private fun serve(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            val base = "http://" + (ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port")
            when {
                ex.requestMethod == "POST" && path.endsWith("/api.php") -> {
                    val action = (ex.requestURI.rawQuery ?: "").split('&')
                        .map { it.split('=', limit = 2) }
                        .firstOrNull { it[0] == "action" }?.getOrNull(1)?.let { URLDecoder.decode(it, "UTF-8") } ?: ""
                    val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
                    val body = try { JSONObject(text.ifBlank { "{}" }) } catch (e: Exception) { null }
                    val answer = if (body == null) error("BAD_REQUEST") else handle(
                        action, body,
                        ex.requestHeaders.getFirst("X-Android-Id") ?: body.str("android_id") ?: "",
                        ex.requestHeaders.getFirst("X-Admin-Password"), base
                    )
                    send(ex, 200, "application/json; charset=utf-8", answer.toString().toByteArray())
                }
                ex.requestMethod == "GET" && path.startsWith("/img/") -> {
                    val img = synchronized(lock) { path.removePrefix("/img/").toIntOrNull()?.let { imageMap[it] } }
                    if (img == null) send(ex, 404, "text/plain", "not found".toByteArray())
                    else send(ex, 200, img.mime, img.bytes)
                }
                ex.requestMethod == "GET" && path == "/apk/${apk.name}" ->
                    send(ex, 200, "application/vnd.android.package-archive", apk.readBytes())
                else -> send(ex, 404, "text/plain", "not found".toByteArray())
            }
        } catch (e: Exception) {
            try { send(ex, 500, "text/plain", e.toString().toByteArray()) } catch (_: Exception) {}
        } finally {
            ex.close()
        }
    }

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    /** The APK that `version` names: the file of the setting, or a small placeholder made here. */
    private val apk: File by lazy {
        settings.apkFile?.let { File(it) } ?: File.createTempFile("hronovskolive-placeholder-", ".apk").apply {
            deleteOnExit()
            ZipOutputStream(outputStream()).use { z ->
                z.putNextEntry(ZipEntry("placeholder.txt"))
                z.write("Placeholder APK of the stand-in API server.\n".toByteArray())
                z.closeEntry()
            }
        }
    }

    // --- dispatch ---

    private fun error(code: String) = JSONObject().put("ok", false).put("error", code)

    private fun handle(action: String, body: JSONObject, device: String, password: String?, base: String): JSONObject =
        synchronized(lock) {
            try {
                if (device.isBlank()) throw Fail("NO_DEVICE")
                val c = Ctx(body, device, password == adminPassword, base, clock())
                c.me?.lastSeen = c.now
                dispatch(action, c)
                c.out.put("ok", true)
            } catch (e: Fail) {
                error(e.code)
            }
        }

    /** One request: its body, the device's user (if registered), the admin flag and the answer being built. */
    private inner class Ctx(val b: JSONObject, val device: String, val admin: Boolean, val base: String, val now: Long) {
        val out = JSONObject()
        val me: User? = byDevice(device)
        fun user(): User = me ?: throw Fail("NOT_REGISTERED")
        fun url(ref: String?): Any = when {
            ref == null -> JSONObject.NULL
            ref.startsWith("/") -> base + ref
            else -> ref
        }
    }

    private val adminOnly = setOf(
        "admin_paid_list", "admin_paid_approve", "admin_paid_reject", "admin_paid_delete", "admin_reports",
        "admin_warn", "admin_message_user", "admin_delete", "admin_dismiss_report", "admin_users", "admin_unblock",
        "admin_rename_user", "admin_delete_user", "admin_inbox_list", "admin_inbox_read", "admin_broadcast", "admin_badges",
    )
    /** What a blocked device may still do. */
    private val allowedWhenBlocked = setOf("version", "me", "appeal", "ack_notification", "ack_broadcast", "admin_login")

    private fun dispatch(action: String, c: Ctx) {
        val b = c.b
        val out = c.out
        if (action in adminOnly && !c.admin) throw Fail("FORBIDDEN")
        if (c.me?.blocked == true && action !in adminOnly && action !in allowedWhenBlocked) throw Fail("BLOCKED")
        when (action) {
            "version" -> {
                val v = versionJson(c)
                for (k in listOf("versionCode", "versionName", "apkUrl", "changelog")) out.put(k, v?.get(k) ?: if (k == "versionCode") 0 else "")
            }
            "register" -> {
                val nick = (b.str("nickname") ?: "").trim()
                checkNick(nick, c.me)
                val avatar = b.str("avatar")?.takeIf { it.isNotBlank() }?.let { storeImage(it) }
                val u = c.me ?: User(++lastId, c.device, nick, null, c.now).also { userMap[it.id] = it }
                u.nickname = nick
                if (avatar != null) u.avatar = avatar
                out.put("user", author(u, c))
            }
            "me" -> {
                val u = c.user()
                out.put("user", author(u, c))
                out.put("blocked", u.blocked)
                out.put("isAdmin", c.admin && u.androidId in adminDevices)
                out.put("activeUsers", userMap.values.count { active(it, c.now) })
                out.put("counts", JSONObject()
                    .put("inzerce", of("ad").size + publishedPaid(c.now).size)
                    .put("diskuze", of("topic").size)
                    .put("hledase", of("search").size)
                    .put("chat", chat(c.now).size))
                out.put("dmUnread", of("dm").count { it.recipientId == u.id && !it.read })
                out.put("notifications", JSONArray(notificationList.filter { it.userId == u.id && !it.acked }.map {
                    JSONObject().put("id", it.id).put("type", it.type).put("title", it.title).put("body", it.body)
                        .put("requires_ack", 1).put("createdAt", date(it.createdAt))
                }))
                out.put("broadcasts", JSONArray(broadcastList.filter { u.id in it.recipients && u.id !in it.ackedBy }.map {
                    JSONObject().put("id", it.id).put("title", it.title).put("body", it.body).put("image", c.url(it.image))
                        .put("createdAt", date(it.createdAt))
                }))
                versionJson(c)?.let { out.put("version", it) }
            }
            "register_token" -> c.user().pushToken = b.str("token")
            "update_avatar" -> {
                val u = c.user()
                u.avatar = b.str("avatar")?.takeIf { it.isNotBlank() }?.let { storeImage(it) }
                out.put("avatar", c.url(u.avatar))
            }
            "ack_notification" -> {
                val u = c.user()
                (notificationList.find { it.id == b.optInt("id") && it.userId == u.id } ?: throw Fail("NOT_FOUND")).acked = true
            }
            "ack_broadcast" -> {
                val u = c.user()
                (broadcastList.find { it.id == b.optInt("id") } ?: throw Fail("NOT_FOUND")).ackedBy += u.id
            }
            "appeal" -> inboxList += InboxEntry(++lastId, c.user().id, text(b, "text"), true, c.now)

            // --- ads ---
            "ads_list" -> items(c, of("ad").sortedByDescending { it.id }.map { adJson(it, c) })
            "ads_create" -> {
                val p = newPost("ad", c)
                p.text = text(b, "text")
                p.category = category(b.str("category") ?: "PRODAM")
                p.image = b.str("image")?.takeIf { it.isNotBlank() }?.let { storeImage(it) }
                out.put("id", save(p).id)
            }
            "ads_update" -> {
                val p = own("ad", c)
                val text = if (b.has("text")) text(b, "text") else p.text
                val category = b.str("category")?.let { category(it) } ?: p.category
                val image = b.str("image").let { v -> if (v == null) p.image else v.takeIf { it.isNotBlank() }?.let { storeImage(it) } }
                p.text = text
                p.category = category
                p.image = image
            }
            "ads_delete" -> delete(own("ad", c))

            // --- topics ---
            "topics_list" -> items(c, of("topic").sortedByDescending { it.lastActivity }.map { topicJson(it, c) })
            "topics_create" -> {
                val p = newPost("topic", c)
                p.title = text(b, "title", "EMPTY_TITLE")
                p.text = b.str("body") ?: ""
                p.image = b.str("image")?.takeIf { it.isNotBlank() }?.let { storeImage(it) }
                out.put("id", save(p).id)
            }
            "topics_delete" -> delete(own("topic", c))

            // --- searches ---
            "searches_list" -> items(c, of("search").sortedByDescending { it.id }.map { searchJson(it, c) })
            "searches_create" -> {
                val p = newPost("search", c)
                p.title = text(b, "title", "EMPTY_TITLE")
                p.text = b.str("text") ?: ""
                p.image = b.str("image")?.takeIf { it.isNotBlank() }?.let { storeImage(it) }
                p.status = "HLEDA_SE"
                out.put("id", save(p).id)
            }
            "searches_set_status" -> {
                val p = post("search", b.optInt("id"))
                if (p.authorId != c.user().id && !c.admin) throw Fail("FORBIDDEN")
                p.status = b.str("status")?.takeIf { it in SEARCH_STATUSES } ?: throw Fail("BAD_STATUS")
            }
            "searches_delete" -> delete(own("search", c))

            // --- comments ---
            "comments_list" -> {
                val type = b.str("parent_type") ?: ""
                val id = b.optInt("parent_id")
                items(c, of("comment").filter { it.parentType == type && it.parentId == id }.map { commentJson(it, c) })
            }
            "comments_create" -> {
                val parent = post(b.str("parent_type") ?: "", b.optInt("parent_id"))
                val text = text(b, "text")
                val p = newPost("comment", c)
                p.parentType = parent.type
                p.parentId = parent.id
                p.text = text
                parent.lastActivity = c.now
                out.put("id", save(p).id)
            }
            "comments_delete" -> delete(own("comment", c))

            // --- chat ---
            "chat_list" -> items(c, chat(c.now).map { chatJson(it, c) })
            "chat_send" -> {
                val text = text(b, "text")
                val replyTo = if (b.isNull("reply_to_id")) null else post("chat", b.optInt("reply_to_id")).id
                val p = newPost("chat", c)
                p.text = text
                p.replyToId = replyTo
                out.put("id", save(p).id)
            }

            // --- paid ads ---
            "paid_list" -> items(c, publishedPaid(c.now).sortedByDescending { it.approvedAt }.map { paidJson(it, c, false) })
            "paid_mine" -> {
                val u = c.user()
                items(c, of("paid").filter { it.authorId == u.id }.sortedByDescending { it.id }.map { paidJson(it, c, true) })
            }
            "paid_create" -> {
                val amount = settings.paymentAmount
                if (settings.paymentAccount == null || settings.paymentIban == null || amount == null) throw Fail("PAYMENT_NOT_CONFIGURED")
                val title = text(b, "title", "EMPTY_TITLE")
                val p = newPost("paid", c)
                p.title = title
                p.text = b.str("text") ?: ""
                setImages(p, b)
                p.status = "awaiting_approval"
                p.variableSymbol = SimpleDateFormat("yyMMdd", Locale.US).format(c.now) + p.id.toString().padStart(4, '0')
                p.amount = amount
                p.days = settings.paymentDays
                paymentInfo(save(p), out)
            }
            "paid_payment_info" -> paymentInfo(own("paid", c), out)
            "paid_update" -> {
                val p = own("paid", c)
                val title = if (b.has("title")) text(b, "title", "EMPTY_TITLE") else p.title
                setImages(p, b)
                p.title = title
                b.str("text")?.let { p.text = it }
            }
            "paid_delete" -> delete(own("paid", c))
            "admin_paid_list" -> items(c, of("paid").sortedByDescending { it.id }.map { paidJson(it, c, true) })
            "admin_paid_approve" -> {
                val p = post("paid", b.optInt("id"))
                p.status = "approved"
                p.approvedAt = c.now
                p.expiresAt = c.now + p.days * DAY
                p.rejectReason = null
            }
            "admin_paid_reject" -> {
                val p = post("paid", b.optInt("id"))
                p.status = "rejected"
                p.rejectReason = b.str("reason")
                p.approvedAt = null
                p.expiresAt = null
                notify(p.authorId, "paid", "Inzerát nebyl schválen", "„${p.title}“" + (p.rejectReason?.let { "\nDůvod: $it" } ?: ""), c)
            }
            "admin_paid_delete" -> delete(post("paid", b.optInt("id")))

            // --- private messages ---
            "dm_conversations" -> {
                val u = c.user()
                val mine = of("dm").filter { it.authorId == u.id || it.recipientId == u.id }
                val byOther = mine.groupBy { if (it.authorId == u.id) it.recipientId else it.authorId }
                items(c, byOther.entries.sortedByDescending { e -> e.value.maxOf { it.id } }.mapNotNull { (otherId, msgs) ->
                    val other = userMap[otherId] ?: return@mapNotNull null
                    val last = msgs.maxBy { it.id }
                    JSONObject().put("user", author(other, c)).put("lastText", last.text).put("lastTime", date(last.createdAt))
                        .put("unread", msgs.count { it.recipientId == u.id && !it.read })
                })
            }
            "dm_thread" -> {
                val u = c.user()
                val other = userMap[b.optInt("user_id")] ?: throw Fail("NOT_FOUND")
                val msgs = of("dm").filter {
                    (it.authorId == u.id && it.recipientId == other.id) || (it.authorId == other.id && it.recipientId == u.id)
                }
                msgs.filter { it.recipientId == u.id }.forEach { it.read = true }
                out.put("user", author(other, c))
                items(c, msgs.map {
                    JSONObject().put("id", it.id).put("senderId", it.authorId).put("text", it.text).put("createdAt", date(it.createdAt))
                })
            }
            "dm_send" -> {
                val u = c.user()
                val to = userMap[b.optInt("recipient_id")] ?: throw Fail("NOT_FOUND")
                if (to.id == u.id) throw Fail("BAD_RECIPIENT")
                val text = text(b, "text")
                val p = newPost("dm", c)
                p.recipientId = to.id
                p.text = text
                out.put("id", save(p).id)
            }

            // --- reports, reactions ---
            "report_create" -> {
                val u = c.user()
                val p = post(b.str("content_type") ?: "", b.optInt("content_id"))
                reportList += ReportEntry(++lastId, p.type, p.id, b.str("reason")?.takeIf { it.isNotBlank() }, u.id, c.now,
                    contentText(p), p.image ?: p.images.firstOrNull { it != null }, p.authorId)
            }
            "react" -> {
                val u = c.user()
                val p = post(b.str("content_type") ?: "", b.optInt("content_id"))
                when (val v = b.optInt("value")) {
                    1, -1 -> p.reactions[u.id] = v
                    0 -> p.reactions.remove(u.id)
                    else -> throw Fail("BAD_VALUE")
                }
                reactions(p, c, out)
            }

            // --- admin ---
            "admin_inbox_send" -> inboxList += InboxEntry(++lastId, c.user().id, text(b, "text"), false, c.now)
            "admin_login" -> {
                if (!c.admin) throw Fail("WRONG_PASSWORD")
                adminDevices += c.device
            }
            "admin_reports" -> items(c, reportList.filter { it.open }.sortedByDescending { it.id }.map { r ->
                val live = postMap[r.contentId]?.takeIf { it.type == r.contentType }
                JSONObject().put("reportId", r.id).put("contentType", r.contentType).put("contentId", r.contentId)
                    .put("reason", r.reason ?: JSONObject.NULL).put("createdAt", date(r.createdAt)).put("exists", live != null)
                    .put("content", live?.let { contentText(it) } ?: r.content)
                    .put("image", c.url(live?.let { it.image ?: it.images.firstOrNull { i -> i != null } } ?: r.image))
                    .put("author", userMap[r.authorId]?.let { author(it, c) } ?: JSONObject.NULL)
                    .put("reporter", userMap[r.reporterId]?.nickname ?: "")
            })
            "admin_warn" -> {
                val u = userMap[b.optInt("user_id")] ?: throw Fail("NOT_FOUND")
                u.warnings++
                if (u.warnings >= 3) u.blocked = true
                val msg = b.str("message")?.takeIf { it.isNotBlank() }
                if (u.blocked) notify(u.id, "blocked", "Zařízení zablokováno",
                    "Dostal(a) jsi ${u.warnings}. výstrahu, přístup z tohoto zařízení je zablokován." + (msg?.let { "\n$it" } ?: ""), c)
                else notify(u.id, "warning", "Výstraha od administrátora",
                    "Dostal(a) jsi ${u.warnings}. výstrahu." + (msg?.let { "\n$it" } ?: ""), c)
                val type = b.str("content_type")
                if (type != null && !b.isNull("content_id")) postMap[b.optInt("content_id")]?.takeIf { it.type == type }?.let { delete(it) }
                closeReport(b)
            }
            "admin_message_user" -> {
                val u = userMap[b.optInt("user_id")] ?: throw Fail("NOT_FOUND")
                notify(u.id, "message", "Zpráva od administrátora", text(b, "message"), c)
            }
            "admin_delete" -> {
                val p = postMap[b.optInt("content_id")]?.takeIf { it.type == b.str("content_type") }
                if (p == null && b.isNull("report_id")) throw Fail("NOT_FOUND")
                if (p != null) {
                    delete(p)
                    if (b.optInt("notify") == 1) notify(p.authorId, "deleted", "Příspěvek smazán",
                        "Administrátor smazal tvůj příspěvek: „${contentText(p).take(80)}“", c)
                }
                closeReport(b)
            }
            "admin_dismiss_report" -> (reportList.find { it.id == b.optInt("report_id") } ?: throw Fail("NOT_FOUND")).open = false
            "admin_users" -> {
                val (active, passive) = userMap.values.sortedBy { it.nickname.lowercase() }.partition { active(it, c.now) }
                out.put("active", JSONArray(active.map { adminUser(it, c) }))
                out.put("passive", JSONArray(passive.map { adminUser(it, c) }))
            }
            "admin_unblock" -> {
                val u = userMap[b.optInt("user_id")] ?: throw Fail("NOT_FOUND")
                u.blocked = false
                if (b.optInt("reset_warnings") == 1) u.warnings = 0
            }
            "admin_rename_user" -> {
                val u = userMap[b.optInt("user_id")] ?: throw Fail("NOT_FOUND")
                val nick = (b.str("nickname") ?: "").trim()
                checkNick(nick, u)
                u.nickname = nick
            }
            "admin_delete_user" -> {
                val u = userMap.remove(b.optInt("user_id")) ?: throw Fail("NOT_FOUND")
                postMap.values.filter { it.authorId == u.id || (it.type == "dm" && it.recipientId == u.id) }.forEach { delete(it) }
                postMap.values.forEach { it.reactions.remove(u.id) }
                notificationList.removeAll { it.userId == u.id }
                inboxList.removeAll { it.userId == u.id }
                adminDevices -= u.androidId
            }
            "admin_inbox_list" -> items(c, inboxList.filter { userMap[it.userId] != null }.sortedByDescending { it.id }.map {
                JSONObject().put("id", it.id).put("text", it.text).put("isRead", it.read).put("appeal", it.appeal)
                    .put("createdAt", date(it.createdAt)).put("user", adminUser(userMap.getValue(it.userId), c))
            })
            "admin_inbox_read" -> (inboxList.find { it.id == b.optInt("id") } ?: throw Fail("NOT_FOUND")).read = true
            "admin_broadcast" -> {
                val title = b.str("title")?.trim() ?: ""
                val body = b.str("body")?.trim() ?: ""
                if (title.isEmpty() && body.isEmpty()) throw Fail("EMPTY_TEXT")
                val image = b.str("image")?.takeIf { it.isNotBlank() }?.let { storeImage(it) }
                broadcastList += BroadcastEntry(++lastId, title, body, image, c.now, userMap.keys.toSet())
            }
            "admin_badges" -> {
                out.put("reports", reportList.count { it.open })
                out.put("inbox", inboxList.count { !it.read && userMap[it.userId] != null })
            }
            else -> throw Fail("UNKNOWN_ACTION")
        }
    }

    // --- state helpers ---

    private fun byDevice(androidId: String) = userMap.values.find { it.androidId == androidId }
    private fun of(type: String) = postMap.values.filter { it.type == type }
    private fun active(u: User, now: Long) = now - u.lastSeen <= ACTIVE_DAYS * DAY
    private fun chat(now: Long) = of("chat").filter { now - it.createdAt <= CHAT_HOURS * HOUR }
    private fun publishedPaid(now: Long) = of("paid").filter { it.status == "approved" && (it.expiresAt ?: 0) > now }

    /** A new post of the device's user; stored by [save] once all its fields have passed. */
    private fun newPost(type: String, c: Ctx) = Post(type, ++lastId, c.user().id, c.now)
    private fun save(p: Post) = p.also { postMap[it.id] = it }
    private fun post(type: String, id: Int) = postMap[id]?.takeIf { it.type == type } ?: throw Fail("NOT_FOUND")
    private fun own(type: String, c: Ctx) = post(type, c.b.optInt("id")).also { if (it.authorId != c.user().id) throw Fail("FORBIDDEN") }

    /** Removes the content and the comments under it. */
    private fun delete(p: Post) {
        postMap.remove(p.id)
        of("comment").filter { it.parentType == p.type && it.parentId == p.id }.forEach { delete(it) }
    }

    private fun notify(userId: Int, type: String, title: String, body: String, c: Ctx) {
        if (userMap[userId] != null) notificationList += UserNotification(++lastId, userId, type, title, body, c.now)
    }

    private fun closeReport(b: JSONObject) {
        if (!b.isNull("report_id")) reportList.find { it.id == b.optInt("report_id") }?.open = false
    }

    private fun checkNick(nick: String, self: User?) {
        if (nick.length < 2) throw Fail("NICK_TOO_SHORT")
        if (userMap.values.any { it !== self && it.nickname.equals(nick, ignoreCase = true) }) throw Fail("NICK_TAKEN")
    }

    private fun category(v: String) = v.takeIf { it in AD_CATEGORIES } ?: throw Fail("BAD_CATEGORY")

    /** A required text field, trimmed. */
    private fun text(b: JSONObject, key: String, code: String = "EMPTY_TEXT") =
        b.str(key)?.trim()?.takeIf { it.isNotEmpty() } ?: throw Fail(code)

    /** Paid photo slots: a sent imageN replaces slot N ("" empties it), an absent one keeps it. */
    private fun setImages(p: Post, b: JSONObject) {
        val slots = p.images.copyOf()
        for (i in 0..2) b.str("image${i + 1}")?.let { v -> slots[i] = v.takeIf { it.isNotBlank() }?.let { storeImage(it) } }
        slots.copyInto(p.images)
    }

    /** Stores a base64 image (data URL or plain) and gives its reference; a URL of ours or a foreign one is kept. */
    private fun storeImage(v: String): String {
        if (v.startsWith("http://") || v.startsWith("https://")) {
            val n = Regex("/img/(\\d+)$").find(v)?.groupValues?.get(1)?.toInt()
            return if (n != null && n in imageMap) "/img/$n" else v
        }
        var mime = "image/jpeg"
        var data = v
        if (v.startsWith("data:")) {
            val comma = v.indexOf(',')
            if (comma < 0) throw Fail("BAD_IMAGE")
            mime = v.substring(5, comma).substringBefore(';').ifBlank { mime }
            data = v.substring(comma + 1)
        }
        val bytes = try { Base64.getMimeDecoder().decode(data) } catch (e: IllegalArgumentException) { throw Fail("BAD_IMAGE") }
        if (bytes.isEmpty()) throw Fail("BAD_IMAGE")
        val id = ++lastId
        imageMap[id] = StoredImage(bytes, mime)
        return "/img/$id"
    }

    // --- JSON ---

    private fun versionJson(c: Ctx): JSONObject? {
        val code = settings.versionCode ?: return null
        return JSONObject().put("versionCode", code).put("versionName", settings.versionName)
            .put("apkUrl", "${c.base}/apk/${apk.name}").put("changelog", settings.changelog)
    }

    private fun author(u: User, c: Ctx) = JSONObject().put("id", u.id).put("nickname", u.nickname).put("avatar", c.url(u.avatar))
        .put("warnings", u.warnings)
        .put("nickColor", when { u.warnings >= 2 -> "red"; u.warnings == 1 -> "yellow"; else -> "normal" })
        .put("isAdmin", u.androidId in adminDevices)

    private fun authorOf(p: Post, c: Ctx): JSONObject =
        userMap[p.authorId]?.let { author(it, c) } ?: JSONObject().put("id", p.authorId).put("nickname", "")

    private fun adminUser(u: User, c: Ctx) = author(u, c).put("blocked", u.blocked).put("createdAt", date(u.createdAt))
        .put("lastSeen", date(u.lastSeen)).put("androidId", u.androidId)

    private fun reactions(p: Post, c: Ctx, o: JSONObject) = o.put("up", p.reactions.values.count { it == 1 })
        .put("down", p.reactions.values.count { it == -1 }).put("myReaction", c.me?.let { p.reactions[it.id] } ?: 0)

    private fun base(p: Post, c: Ctx) = JSONObject().put("id", p.id).put("createdAt", date(p.createdAt)).put("author", authorOf(p, c))

    private fun adJson(p: Post, c: Ctx) = reactions(p, c, base(p, c).put("text", p.text).put("category", p.category).put("image", c.url(p.image)))

    private fun commentCount(p: Post) = of("comment").count { it.parentType == p.type && it.parentId == p.id }

    private fun topicJson(p: Post, c: Ctx) = reactions(p, c, base(p, c).put("title", p.title).put("text", p.text)
        .put("image", c.url(p.image)).put("commentCount", commentCount(p))
        .put("archived", c.now - p.lastActivity > settings.archiveDays * DAY))

    private fun searchJson(p: Post, c: Ctx) = reactions(p, c, base(p, c).put("title", p.title).put("text", p.text)
        .put("image", c.url(p.image)).put("status", p.status).put("commentCount", commentCount(p)))

    private fun commentJson(p: Post, c: Ctx) = reactions(p, c, base(p, c).put("text", p.text))

    private fun chatJson(p: Post, c: Ctx) = base(p, c).put("text", p.text).put("replyToId", p.replyToId ?: JSONObject.NULL)

    private fun paidJson(p: Post, c: Ctx, full: Boolean): JSONObject {
        val o = base(p, c).put("title", p.title).put("text", p.text)
            .put("images", JSONArray(p.images.filterNotNull().map { c.url(it) }))
            .put("expiresAt", p.expiresAt?.let { date(it) } ?: JSONObject.NULL)
        if (full) o.put("status", p.status).put("variableSymbol", p.variableSymbol).put("amount", p.amount)
            .put("approvedAt", p.approvedAt?.let { date(it) } ?: JSONObject.NULL).put("rejectReason", p.rejectReason ?: JSONObject.NULL)
        return o
    }

    /** Payment details of a paid ad; the SPAYD string is built from the same fields. */
    private fun paymentInfo(p: Post, out: JSONObject) {
        val iban = settings.paymentIban ?: ""
        val message = "Inzerce ${p.variableSymbol}"
        out.put("id", p.id).put("variableSymbol", p.variableSymbol).put("amount", p.amount).put("currency", "CZK")
            .put("account", settings.paymentAccount ?: "").put("iban", iban).put("message", message).put("days", p.days)
            .put("spayd", "SPD*1.0*ACC:${iban.replace(" ", "")}*AM:${p.amount}.00*CC:CZK*X-VS:${p.variableSymbol}*MSG:$message")
            .put("note", "Inzerát se zveřejní na ${p.days} dní, až administrátor ověří platbu a schválí ho.")
    }

    private fun contentText(p: Post) = listOf(p.title, p.text).filter { it.isNotBlank() }.joinToString("\n")

    private fun items(c: Ctx, list: List<JSONObject>) { c.out.put("items", JSONArray(list)) }

    companion object {
        const val HOUR = 3_600_000L
        const val DAY = 24 * HOUR
        const val ACTIVE_DAYS = 7
        const val CHAT_HOURS = 24
        val AD_CATEGORIES = setOf("PRODAM", "KOUPIM", "DARUJI")
        val SEARCH_STATUSES = setOf("HLEDA_SE", "NA_STOPE", "NALEZEN", "NENALEZEN")

        /** The date form util/DateUtils.kt parses. */
        fun date(ms: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(ms)
    }
}

/** A string field, or null when absent or JSON null (optString would give "" or "null"). */
private fun JSONObject.str(key: String): String? = if (isNull(key)) null else optString(key)
