/*
 * Answers the app's HTTP calls from memory on a loopback port picked when the server is created,
 * so url is known before start. answer serves preview pictures, then any forcedAnswer, then hands
 * the rest to route, which matches "METHOD path": first the calls open without a session, then the
 * others for the member whose Bearer token is in sessions. Handlers change the members, requests,
 * transactions, deposits, withdrawals and notifications held here, moving money through record,
 * pay and deposit and telling members through notify. Tests seed members and websites, trigger
 * coin arrivals and settlement, and read sentCodes and the public lists.
 */
package me.obvalor.stubserver

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlin.math.ceil

/**
 * Stands in for the app's backend: a small HTTP server on a free loopback port that keeps its
 * state in memory and answers every call of me.obvalor.network.ApiService at the paths it
 * declares. Codes it "sends" are logged and kept in [sentCodes]. The config that `initialize`
 * returns, and the gift cards, coins, document and notification types it offers, come from one
 * data file, stubs/server/config.json; the withdrawal options' placeholder pictures that it names are
 * served from stubs/server/previews/.
 *
 * Faults answer with a status and {"message", "type"}; [forcedAnswer] makes every call answer
 * with a given status (426 update the app, 451 unavailable for legal reasons, 503 service down).
 */
class StubServer(dataFile: File = File(System.getProperty("obvalor.stub.data", "stubs/server/config.json"))) {

    class Fault(val status: Int, message: String, val type: String? = "error") : RuntimeException(message)

    data class ForcedAnswer(val status: Int, val message: String, val url: String? = null)

    class Contact(val value: String, var verified: Boolean, var primary: Boolean)

    class Member(val id: Int, val uid: String) {
        var username = ""
        var password: String? = null
        val emails = mutableListOf<Contact>()
        val phones = mutableListOf<Contact>()
        var balance = 0.0
        var pending = 0.0
        var address = mutableMapOf("address" to "", "address2" to "", "zip" to "", "state" to "", "city" to "", "country" to "")
        var locale = "en"
        var dateformat = "Y-m-d"
        var timezone = "UTC"
        var feePayer = "me"
        var document: MutableMap<String, Any?>? = null
        var deviceToken: String? = null
        val links = mutableListOf<Map<String, String>>()
        val email get() = emails.firstOrNull { it.primary }?.value ?: ""
        val phone get() = phones.firstOrNull { it.primary }?.value ?: ""
        val name get() = username.ifEmpty { email.ifEmpty { phone } }
    }

    class Verification(val purpose: String, val contact: String, val code: String, val member: Member?)

    class PaymentRequest(val id: Int, val uid: String, val requester: Member, val payer: Member?, val amount: Double, val notes: String, val date: String) {
        var paid = 0.0
        var website: String? = null
        val hiddenFor = mutableSetOf<Int>()
        val status get() = if (paid >= amount) "paid" else if (paid > 0) "partially_paid" else "unpaid"
    }

    class Transaction(val id: Int, val member: Member, val dest: String, val type: String, val amount: Double, val summary: String, val notes: String, val date: String) {
        var status = "completed"
    }

    class Withdrawal(val id: Int, val member: Member, val type: String, val amount: Double, val fields: Map<String, String>, val date: String) {
        var status = "pending"
        var updated: String? = null
        var hidden = false
        var transaction: Transaction? = null
    }

    class Deposit(val member: Member, val kind: String, val type: String, val amount: Double, val details: Map<String, String>, val transaction: Transaction) {
        var settled = false
    }

    class Notification(val id: Int, val member: Member, val type: String, val title: String, val message: String, val notes: String, val refId: String, val payVisible: Boolean, val date: String) {
        var seen = false
        val timestamp = System.currentTimeMillis()
    }

    private val moshi = Moshi.Builder().build()
    private val json = moshi.adapter(Any::class.java)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The placeholder pictures that the config names at {server}previews/<name>. */
    private val previews = File(dataFile.absoluteFile.parentFile, "previews")

    /**
     * Reading url here needs server's bound port, so server must stay declared above this; each
     * {server} in the data file becomes that base url.
     */
    @Suppress("UNCHECKED_CAST")
    private val data = json.fromJson(dataFile.readText().replace("{server}", url)) as Map<String, Any?>

    @Suppress("UNCHECKED_CAST")
    private val config = data["config"] as Map<String, Any?>

    @Suppress("UNCHECKED_CAST")
    private fun list(key: String) = data[key] as List<Map<String, Any?>>

    /**
     * One counter numbers members, requests, transactions, withdrawals, orders and notifications,
     * so ids increase in creation order across all of them; the newest-first sorts and the "newer
     * than id" filters rely on that.
     */
    private var nextId = 1
    private val devices = mutableMapOf<String, String>()
    val members = mutableListOf<Member>()
    private val sessions = mutableMapOf<String, Member>()
    private val verifications = mutableMapOf<String, Verification>()
    private val passwordTokens = mutableMapOf<String, Member>()
    private val deleteTokens = mutableMapOf<String, Member>()
    private val images = mutableMapOf<String, Int>()
    val supportMessages = mutableListOf<Map<String, String>>()
    private val requests = mutableListOf<PaymentRequest>()
    /**
     * Holds a verify step's choices under a one-time uid; the confirming call removes the entry,
     * so each confirmation works once.
     */
    private val staged = mutableMapOf<String, Map<String, Any>>()
    private val transactions = mutableListOf<Transaction>()
    private val withdrawals = mutableListOf<Withdrawal>()
    val deposits = mutableListOf<Deposit>()
    /** Each coin address given out, with its coin type, the member it was given to, and the request it pays (null: it loads the balance). */
    private val coinAddresses = mutableMapOf<String, Triple<String, Member, PaymentRequest?>>()
    private val orders = mutableMapOf<Int, Map<String, Any?>>()
    val acceptedPayments = mutableListOf<Map<String, Any?>>()
    private val notifications = mutableListOf<Notification>()
    private val websiteOrders = mutableMapOf<String, PaymentRequest>()
    private val websites = mutableMapOf<String, Member>()
    private val usedCards = mutableSetOf<String>()

    /** Every code sent, as (contact, code), oldest first. */
    val sentCodes = mutableListOf<Pair<String, String>>()

    /** When set, every call answers with this status and message. */
    @Volatile
    var forcedAnswer: ForcedAnswer? = null

    val url: String get() = "http://127.0.0.1:${server.address.port}$BASE"

    fun start(): StubServer {
        // Each request holds the lock on this server, the same lock the @Synchronized helpers
        // take, so a handler and those helpers never run at once.
        server.createContext("/") { exchange -> synchronized(this) { answer(exchange) } }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    /** The last code sent, to [contact] or to anyone. */
    fun lastCode(contact: String? = null): String =
        sentCodes.last { contact == null || it.first == contact }.second

    /** A member with a password, a verified primary email and/or phone and a balance. */
    @Synchronized
    fun seedMember(username: String, password: String, email: String? = null, phone: String? = null, balance: Double = 0.0): Member =
        newMember().apply {
            this.username = username
            this.password = password
            email?.let { emails += Contact(it, verified = true, primary = true) }
            phone?.let { phones += Contact(it, verified = true, primary = true) }
            this.balance = balance
        }

    /** A website of [merchant] whose [code] opens new payment requests, and an order of it. */
    @Synchronized
    fun seedWebsite(merchant: Member, code: String, orderCode: String? = null, orderAmount: Double = 0.0) {
        websites[code] = merchant
        if (orderCode != null) websiteOrders[orderCode] = newRequest(merchant, null, orderAmount, "Order $orderCode").also { it.website = code }
    }

    /** Settles the pending deposits: their amounts move from the pending balance to the balance. */
    @Synchronized
    fun settleDeposits() = deposits.filter { !it.settled }.forEach {
        // Flagged first so that a later call skips this deposit; the pending balance drops by what
        // the balance gains.
        it.settled = true
        it.member.pending -= it.amount
        it.member.balance += it.amount
        it.transaction.status = "completed"
        notify(it.member, "confirmations", "Deposit settled", "${money(it.amount)} was added to your balance", it.transaction.id.toString())
    }

    /**
     * A coin payment of [amount] arrives at [address], which deposit/coin or request/coin gave out: at a
     * member's load address it is a pending deposit until [settleDeposits]; at a request's address it pays the request.
     */
    @Synchronized
    fun coinArrives(address: String, amount: Double) {
        // An address never given out fails in the calling test with IllegalArgumentException, not
        // as an HTTP fault.
        val (type, member, request) = coinAddresses[address] ?: throw IllegalArgumentException("No coin address $address was given out")
        val name = coin(type)["name"]
        if (request == null) deposit(member, "coin", type, amount, "$name deposit", mapOf("Address" to address))
        else pay(request, member, amount, record(member, "out", "coin", amount, "Paid ${request.requester.name} with $name", request.notes))
    }

    fun member(username: String) = members.first { it.username == username }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix(BASE)
        // Previews are served before forcedAnswer is checked, so pictures still load while every
        // call is forced.
        if (path.startsWith("previews/")) return respond(exchange, 200, File(previews, path.removePrefix("previews/")).readBytes(), "image/png")
        val forced = forcedAnswer
        if (forced != null) {
            respond(exchange, forced.status, json.toJson(mapOf("message" to forced.message, "url" to forced.url)))
            return
        }
        try {
            val result = route(exchange, exchange.requestMethod, path)
            respond(exchange, 200, if (result === EMPTY) "" else json.toJson(result))
        } catch (fault: Fault) {
            respond(exchange, fault.status, json.toJson(mapOf("message" to fault.message, "type" to fault.type)))
        } catch (e: Exception) {
            e.printStackTrace()
            respond(exchange, 500, json.toJson(mapOf("message" to "Server error: $e")))
        }
    }

    private fun respond(exchange: HttpExchange, status: Int, body: String) = respond(exchange, status, body.toByteArray(), "application/json")

    private fun respond(exchange: HttpExchange, status: Int, bytes: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        // A length of -1 tells HttpExchange that no body follows, as for an EMPTY result.
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private class Call(val exchange: HttpExchange, val raw: ByteArray) {
        @Suppress("UNCHECKED_CAST")
        val body: Map<String, Any?> by lazy {
            val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
            when {
                type.startsWith("application/x-www-form-urlencoded") -> decodeForm(String(raw))
                type.startsWith("application/json") && raw.isNotEmpty() ->
                    Moshi.Builder().build().adapter(Any::class.java).fromJson(String(raw)) as? Map<String, Any?> ?: emptyMap()
                else -> emptyMap()
            }
        }

        /**
         * Form fields arrive as strings; JSON numbers arrive as Double and are written back
         * without a needless fraction, e.g. 5.0 gives "5" and 5.5 gives "5.5".
         */
        fun text(key: String): String = when (val value = body[key]) {
            null -> ""
            is Double -> if (value % 1.0 == 0.0) value.toLong().toString() else value.toString()
            // Phone numbers are kept without spaces, dashes or brackets.
            is String -> if (key in PHONE_KEYS && '@' !in value) value.filter { it.isDigit() || it == '+' } else value
            else -> value.toString()
        }.trim()

        /**
         * "$12.50" gives 12.5; an empty or non-numeric value answers 422.
         */
        fun amount(key: String = "amount"): Double =
            text(key).removePrefix("$").trim().toDoubleOrNull() ?: throw Fault(422, "Enter a valid amount")

        /**
         * "3, 7,,9" gives ["3", "7", "9"].
         */
        fun ids(): List<String> = text("id").split(",").map { it.trim() }.filter { it.isNotEmpty() }
    }

    private fun route(exchange: HttpExchange, method: String, path: String): Any {
        val raw = exchange.requestBody.readBytes()
        val call = Call(exchange, raw)
        // Only the calls in this first when are open without a session; any other reaches session,
        // which answers 401 when the token is missing or unknown.
        when ("$method $path") {
            "GET config" -> return configFor(sessionOrNull(exchange))
            "POST device" -> {
                val uid = UUID.randomUUID().toString()
                devices[uid] = json.fromJson(String(raw)).toString()
                return mapOf("device_uid" to uid)
            }
            "POST auth/register" -> return startVerification("register", call, existing = false)
            "POST auth/reset" -> return startVerification("reset", call, existing = true)
            "POST auth/verify" -> return verifyCode(call, "register", "reset")
            "POST auth/password" -> {
                val member = passwordTokens[call.text("password_token")]
                if (member == null || member.uid != call.text("member_uid")) throw Fault(422, "The link has expired, start again")
                checkPassword(call.text("password"))
                member.password = call.text("password")
                passwordTokens.remove(call.text("password_token"))
                return mapOf("token" to newSession(member), "message" to "Your password is set", "member_uid" to member.uid)
            }
            "POST auth/login" -> {
                val member = findMember(call.text("username"), call.text("email"), call.text("phone"))
                if (member?.password == null || member.password != call.text("password")) throw Fault(422, "Wrong login or password")
                return mapOf("token" to newSession(member), "message" to "Welcome back", "member_uid" to member.uid)
            }
        }
        val me = session(exchange)
        return when ("$method $path") {
            "POST auth/logout" -> {
                // Ends every session of this member, not only the one used by this call.
                sessions.values.removeAll { it === me }
                message("You are logged out")
            }
            "POST device/token" -> message("Device token saved").also { me.deviceToken = call.text("device_token") }
            "GET account" -> account(me)
            "POST account/username" -> {
                val username = call.text("username")
                if (!USERNAME.matches(username)) throw Fault(422, "A username has 3 to 20 letters, digits or _")
                if (members.any { it !== me && it.username.equals(username, true) }) throw Fault(422, "This username is taken")
                me.username = username
                mapOf("username" to username, "message" to "Your username is $username")
            }
            "GET account/emails" -> me.emails.map { it.value }
            "GET account/phones" -> me.phones.map { it.value }
            "POST account/emails/add" -> addContact(me, me.emails, call.text("email"), "email")
            "POST account/phones/add" -> addContact(me, me.phones, call.text("phone"), "phone")
            "POST account/contacts/verify" -> {
                verifyCode(call, "add")
                message("${call.text("contact")} is confirmed")
            }
            "POST account/emails/primary" -> setPrimary(me.emails, call.text("email"))
            "POST account/phones/primary" -> setPrimary(me.phones, call.text("phone"))
            "POST account/emails/delete" -> deleteContact(me.emails, call.text("email"))
            "POST account/phones/delete" -> deleteContact(me.phones, call.text("phone"))
            "POST account/address" -> {
                me.address.keys.forEach { me.address[it] = call.text(it) }
                message("Your address is saved")
            }
            "POST account/password" -> {
                if (me.password != call.text("old_password")) throw Fault(422, "The current password is wrong")
                if (call.text("password") != call.text("password_confirmation")) throw Fault(422, "The passwords do not match")
                checkPassword(call.text("password"))
                me.password = call.text("password")
                message("Your password is changed")
            }
            "POST account/fee-payer" -> {
                val payer = call.text("transaction_fee_payer")
                if (payer !in listOf("me", "sender")) throw Fault(422, "Choose who pays the fee")
                me.feePayer = payer
                message("Saved")
            }
            "POST account/localization" -> {
                call.text("locale").takeIf { it.isNotEmpty() }?.let { me.locale = it }
                call.text("dateformat").takeIf { it.isNotEmpty() }?.let { me.dateformat = it }
                call.text("timezone").takeIf { it.isNotEmpty() }?.let { me.timezone = it }
                message("Saved")
            }
            "POST account/delete" -> {
                val token = UUID.randomUUID().toString()
                deleteTokens[token] = me
                mapOf("delete_account_token" to token, "message" to "Enter your password to delete your account", "password" to "")
            }
            "POST account/delete/confirm" -> {
                if (deleteTokens[call.text("delete_account_token")] !== me) throw Fault(422, "The request has expired, start again")
                if (me.password != call.text("password")) throw Fault(422, "The password is wrong")
                members.remove(me)
                sessions.values.removeAll { it === me }
                mapOf("delete_account_token" to "", "message" to "Your account is deleted", "password" to "")
            }
            "GET document" -> me.document ?: EMPTY
            "GET document/types" -> list("document_types")
            "POST document" -> {
                listOf("doc_type", "doc_number", "name_first", "name_last", "img_front").forEach {
                    if (call.text(it).isEmpty()) throw Fault(422, "$it is required")
                }
                listOf("img_front", "img_back", "img_selfie").map { call.text(it) }.filter { it.isNotEmpty() }
                    .forEach { if (it !in images) throw Fault(422, "Upload the document images first") }
                me.document = call.body.toMutableMap().apply {
                    put("uid", UUID.randomUUID().toString()); put("submitted", 1); put("submitted_date", now())
                    put("status", "pending"); put("status_date", now()); put("status_notes", "")
                }
                message("Your document is submitted for review")
            }
            "POST images" -> mapOf("image_id" to storeImages(exchange, raw).single())
            "POST images/many" -> mapOf("image_id" to storeImages(exchange, raw))
            "POST support" -> {
                if (call.text("subject").isEmpty() || call.text("message").isEmpty()) throw Fault(422, "Fill in the subject and the message")
                val attachments = call.text("attachments").split(",").filter { it.isNotEmpty() }
                if (attachments.any { it !in images }) throw Fault(422, "An attachment is missing")
                supportMessages += mapOf("member" to me.uid, "email" to call.text("email"), "subject" to call.text("subject"),
                    "message" to call.text("message"), "attachments" to attachments.joinToString(","))
                message("Your message is sent")
            }
            "POST request/verify" -> {
                val payer = receiver(call)
                val amount = checkAmount(call.amount())
                if (payer === me) throw Fault(422, "You can't request a payment from yourself")
                val uid = UUID.randomUUID().toString()
                staged[uid] = mapOf("payer" to payer, "amount" to amount)
                mapOf("message" to "Request ${money(amount)} from ${payer.name}?", "uid" to uid)
            }
            "POST request" -> {
                val payer = receiver(call)
                val amount = checkAmount(call.amount())
                if (payer === me) throw Fault(422, "You can't request a payment from yourself")
                val request = newRequest(me, payer, amount, call.text("notes"))
                notify(payer, "requests", "Payment request", "${me.name} requests ${money(amount)}", request.uid, payVisible = true, notes = request.notes)
                message("Your request for ${money(amount)} was sent to ${payer.name}")
            }
            "POST request/history" -> {
                // Deleting hides a request only for the member who deleted it, so the other side
                // still lists it.
                val rows = requests.filter { (it.requester === me || it.payer === me) && me.id !in it.hiddenFor }
                    .map { it to if (it.requester === me) "sent" else "received" }
                    .filter { (request, type) -> filterMatches(call.text("type"), type) && filterMatches(call.text("status"), request.status) }
                    .sortedByDescending { it.first.id }
                page(call, rows, filterLabel(call)) { (request, type) ->
                    mapOf("id" to request.id.toString(), "uid" to request.uid, "type" to type, "date" to request.date, "status" to request.status,
                        "message" to if (type == "sent") "You requested ${money(request.amount)} from ${request.payer?.name ?: "a customer"}"
                        else "${request.requester.name} requests ${money(request.amount)}",
                        "notes" to request.notes, "pay_visible" to (type == "received" && request.status != "paid"))
                }
            }
            "POST request/delete" -> {
                call.ids().forEach { id -> requests.firstOrNull { it.id.toString() == id && (it.requester === me || it.payer === me) }?.hiddenFor?.add(me.id) }
                message("Deleted")
            }
            "POST request/info" -> requestInfo(request(call.text("uid")))
            "POST request/options" -> {
                val request = request(call.text("uid"))
                val remaining = request.amount - request.paid
                listOf(mapOf("option" to "balance", "label" to "Balance", "preview" to emptyList<String>(), "options" to emptyList<Any>(),
                    "pending_deposits" to emptyList<Any>(), "requested_discounted" to remaining, "remaining_discounted" to remaining)) +
                    depositOptions(me, acceptPayment = false).map { it + ("requested_discounted" to remaining) + ("remaining_discounted" to remaining) }
            }
            "POST request/coin" -> {
                val request = request(call.text("uid"))
                val address = coinAddress(call.text("type"), request.uid).also { coinAddresses[it] = Triple(call.text("type"), me, request) }
                coin(call.text("type")) + mapOf("address" to address, "coin_amount" to money(request.amount - request.paid).removePrefix("$"),
                    "requested_discounted" to request.amount - request.paid)
            }
            "POST request/card" -> giftCard(call.text("type")) + ("requested_discounted" to request(call.text("uid")).let { it.amount - it.paid })
            "POST request/card/submit" -> {
                val request = request(call.text("uid"))
                if (request.paid >= request.amount) throw Fault(409, "This request is already paid", "warning")
                val card = checkCard(call)
                val amount = request.amount - request.paid
                val transaction = record(me, "out", "card", amount, "Paid ${request.requester.name} with a ${card["name"]} gift card", request.notes)
                pay(request, me, amount, transaction)
                mapOf("message" to "Your gift card payment of ${money(amount)} is recorded")
            }
            "POST request/balance/verify" -> {
                val request = request(call.text("uid"))
                val amount = checkPayment(me, request, call.amount())
                val huid = UUID.randomUUID().toString()
                staged[huid] = mapOf("request" to request, "amount" to amount, "member" to me)
                mapOf("message" to "Pay ${money(amount)} to ${request.requester.name} from your balance?", "huid" to huid)
            }
            "POST request/balance" -> {
                // The hold is removed before it is checked, so a refused payment needs a new
                // verify step.
                val hold = staged.remove(call.text("huid"))
                val request = request(call.text("uid"))
                if (hold == null || hold["request"] !== request || hold["member"] !== me) throw Fault(422, "Please confirm the payment again")
                val amount = checkPayment(me, request, call.amount())
                me.balance -= amount
                pay(request, me, amount, record(me, "out", "payment", amount, "Paid ${request.requester.name}", request.notes))
                message("You paid ${money(amount)} to ${request.requester.name}")
            }
            "POST send/verify" -> {
                val receiver = receiver(call)
                val amount = checkAmount(call.amount())
                if (receiver === me) throw Fault(422, "You can't send money to yourself")
                if (amount > me.balance) throw Fault(422, "Your balance is too low")
                val notes = call.text("notes").ifEmpty { call.text("note") }
                val uid = UUID.randomUUID().toString()
                staged[uid] = mapOf("receiver" to receiver, "amount" to amount, "member" to me, "notes" to notes)
                mapOf("message" to "Send ${money(amount)} to ${receiver.name}?", "amount" to call.text("amount"), "notes" to notes, "uid" to uid)
            }
            "POST send" -> {
                val send = staged.remove(call.text("uid"))
                if (send == null || send["member"] !== me) throw Fault(422, "Please confirm the payment again")
                val receiver = send["receiver"] as Member
                val amount = send["amount"] as Double
                // The receiver may have deleted the account between verify and send.
                if (receiver !in members) throw Fault(422, "The receiver is no longer a member")
                if (amount > me.balance) throw Fault(422, "Your balance is too low")
                val notes = send["notes"] as String
                me.balance -= amount
                receiver.balance += amount
                record(me, "out", "send", amount, "Sent to ${receiver.name}", notes)
                val received = record(receiver, "in", "send", amount, "Received from ${me.name}", notes)
                notify(receiver, "payments", "Payment received", "${me.name} sent you ${money(amount)}", received.id.toString(), notes = notes)
                message("You sent ${money(amount)} to ${receiver.name}")
            }
            "POST links" -> {
                val link = call.text("payment_link")
                if (!LINK.matches(link)) throw Fault(422, "A link has 3 to 30 letters, digits, - or _")
                if (members.any { member -> member.links.any { it["code"] == link } }) throw Fault(422, "This link is taken")
                // Opened as a deep link /u/<code>[/<amount>]: paying it sends money to this member.
                val entry = mapOf("payment_link" to "https://$LINK_HOST/u/$link", "code" to link)
                me.links += entry
                mapOf("message" to "Your link is added", "payment_link" to entry.getValue("payment_link"))
            }
            "GET links" -> me.links
            "POST website/order" -> mapOf("uid" to (websiteOrders[call.text("code")] ?: throw Fault(404, "No order has this code")).uid)
            "POST website/code" -> {
                val merchant = websites[call.text("code")] ?: throw Fault(404, "No website has this code")
                val request = newRequest(merchant, me, checkAmount(call.amount()), call.text("notes")).also { it.website = call.text("code") }
                mapOf("uid" to request.uid)
            }
            "GET deposit/options" -> depositOptions(me, acceptPayment = false)
            "POST deposit/card" -> giftCard(call.text("type")) + ("order_id" to null)
            "POST deposit/card/submit" -> {
                val card = checkCard(call)
                // The amount is the card's value from the data file; giftCard leaves that value
                // out of what the app is shown.
                val amount = (card["value"] as Double)
                deposit(me, "card", call.text("type"), amount, "${card["name"]} gift card", mapOf("Card" to call.text("number").takeLast(4)))
                message("Your ${card["name"]} gift card is being checked; ${money(amount)} is pending")
            }
            "POST deposit/coin" -> coin(call.text("type")) + ("address" to coinAddress(call.text("type"), me.uid).also { coinAddresses[it] = Triple(call.text("type"), me, null) })
            "GET accept/options" -> depositOptions(me, acceptPayment = true)
            "POST accept/card" -> giftCard(call.text("type")) + ("order_id" to newOrder(me, "card", call.text("type")))
            "POST accept/card/submit" -> {
                val order = order(me, call.body["order_id"])
                val card = checkCard(call)
                listOf("img_front_link", "img_back_link", "img_receipt_link").map { call.text(it) }.filter { it.isNotEmpty() }
                    .forEach { if (it !in images) throw Fault(422, "Upload the card pictures first") }
                acceptedPayments += order + call.body
                val amount = card["value"] as Double
                val transaction = record(me, "in", "card", amount, "Payment in person with a ${card["name"]} gift card", "").apply { status = "pending" }
                me.pending += amount
                deposits += Deposit(me, "card", call.text("type"), amount, mapOf("Order" to order["order_id"].toString()), transaction)
                message("The gift card payment is recorded; ${money(amount)} is pending")
            }
            "POST accept/coin" -> {
                val id = newOrder(me, "coin", call.text("type"))
                coin(call.text("type")) + mapOf("order_id" to id, "address" to coinAddress(call.text("type"), "order-$id"))
            }
            "POST accept/coin/submit" -> {
                val order = order(me, call.body["order_id"])
                acceptedPayments += order + call.body
                message(if (call.text("email").isEmpty()) "The order is saved" else "The receipt is sent to ${call.text("email")}")
            }
            "POST card/parse" -> mapOf("data" to parseCard(call))
            "POST withdrawal/verify" -> {
                val option = withdrawalOption(call.text("type"))
                val values = call.body.mapValues { call.text(it.key) }
                val amount = checkWithdrawal(me, option, values)
                val uid = UUID.randomUUID().toString()
                staged[uid] = mapOf("member" to me, "body" to values)
                mapOf("uid" to uid, "message" to "Withdraw ${money(amount)} by ${option["label"]}?")
            }
            "POST withdrawal" -> {
                @Suppress("UNCHECKED_CAST")
                val verified = staged.remove(call.text("uid"))?.takeIf { it["member"] === me }?.get("body") as Map<String, String>?
                    ?: throw Fault(422, "Please confirm the withdrawal again")
                val option = withdrawalOption(verified.getValue("type"))
                val amount = checkWithdrawal(me, option, verified)
                me.balance -= amount
                // The fields kept are those checked at verify, minus uid; history lists them as
                // details, leaving out type.
                val withdrawal = Withdrawal(nextId++, me, option["option"] as String, amount, verified - "uid", now())
                withdrawal.transaction = record(me, "out", "withdrawal", amount, "Withdrawal by ${option["label"]}", "").apply { status = "pending" }
                withdrawals += withdrawal
                notify(me, "confirmations", "Withdrawal requested", "Your withdrawal of ${money(amount)} is pending", withdrawal.id.toString())
                mapOf("message" to "Your withdrawal of ${money(amount)} is pending")
            }
            "POST withdrawal/history" -> {
                val rows = withdrawals.filter { it.member === me && !it.hidden && filterMatches(call.text("type"), it.type) && filterMatches(call.text("status"), it.status) }
                    .sortedByDescending { it.id }
                page(call, rows, filterLabel(call)) { withdrawal ->
                    mapOf("txn_id" to withdrawal.id.toString(), "type" to withdrawal.type, "amount" to withdrawal.amount,
                        "image" to withdrawalOption(withdrawal.type)["preview"], "status" to withdrawal.status, "date" to withdrawal.date,
                        "updated_date" to withdrawal.updated, "details" to withdrawal.fields.filterKeys { it != "type" }.map { mapOf("label" to it.key, "value" to it.value) })
                }
            }
            "POST withdrawal/cancel" -> {
                val withdrawal = withdrawals.firstOrNull { it.member === me && it.id.toString() == call.text("txn_id") } ?: throw Fault(404, "No such withdrawal")
                if (withdrawal.status != "pending") throw Fault(409, "Only a pending withdrawal can be cancelled", "warning")
                withdrawal.status = "cancelled"
                withdrawal.updated = now()
                withdrawal.transaction?.status = "cancelled"
                me.balance += withdrawal.amount
                message("The withdrawal is cancelled and ${money(withdrawal.amount)} is back in your balance")
            }
            "POST withdrawal/delete" -> {
                call.ids().forEach { id -> withdrawals.firstOrNull { it.member === me && it.id.toString() == id }?.hidden = true }
                message("Deleted")
            }
            "POST transactions" -> {
                // With an id, only rows with a larger id, that is newer ones, are listed.
                val newerThan = call.text("id").toIntOrNull()
                val rows = transactionsOf(me, call.text("type"), call.text("status")).filter { newerThan == null || it.id > newerThan }
                page(call, rows, filterLabel(call)) { transaction ->
                    mapOf("txn_id" to transaction.id.toString(), "dest" to transaction.dest, "date" to transaction.date, "status" to transaction.status,
                        "amount" to money(transaction.amount).removePrefix("$"), "summary" to transaction.summary, "image" to "",
                        "details" to listOf(mapOf("label" to "Type", "value" to transaction.type), mapOf("label" to "Receipt", "value" to "Open", "url" to "$url/receipts/${transaction.id}")),
                        "notes" to transaction.notes)
                }
            }
            "POST transactions/check-new" -> checkNew(transactionsOf(me, call.text("type"), call.text("status")).count { it.id > (call.text("id").toIntOrNull() ?: 0) })
            "GET notifications/types" -> mapOf("type" to list("notification_types"))
            "POST notifications" -> {
                val newerThan = call.text("id").toIntOrNull()
                val rows = notificationsOf(me, call.text("type")).filter { newerThan == null || it.id > newerThan }
                page(call, rows, null) { notification ->
                    mapOf("id" to notification.id, "type" to notification.type, "message" to notification.message, "notes" to notification.notes,
                        "status" to if (notification.seen) "read" else "new", "seen" to notification.seen, "date" to notification.date, "icon" to "",
                        "title" to notification.title, "dest" to "", "timestamp" to notification.timestamp, "ref_id" to notification.refId,
                        "pay_visible" to (notification.payVisible && requests.firstOrNull { it.uid == notification.refId }?.status != "paid"))
                }
            }
            "POST notifications/check-new" -> checkNew(notificationsOf(me, call.text("type")).count { it.id > (call.text("id").toIntOrNull() ?: 0) })
            "POST notifications/read" -> markSeen(me, call.ids(), true)
            "POST notifications/unread" -> markSeen(me, call.ids(), false)
            "POST notifications/delete" -> {
                notifications.removeAll { it.member === me && it.id.toString() in call.ids() }
                message("Deleted")
            }
            else -> throw Fault(404, "No call $method $path")
        }
    }

    // Sessions and verification

    private fun sessionOrNull(exchange: HttpExchange): Member? =
        exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { sessions[it] }

    private fun session(exchange: HttpExchange): Member = sessionOrNull(exchange) ?: throw Fault(401, "Please log in", null)

    private fun newSession(member: Member) = UUID.randomUUID().toString().also { sessions[it] = member }

    private fun findMember(username: String, email: String, phone: String): Member? = members.firstOrNull { member ->
        (username.isNotEmpty() && member.username.equals(username, true)) ||
            (email.isNotEmpty() && member.emails.any { it.verified && it.value.equals(email, true) }) ||
            (phone.isNotEmpty() && member.phones.any { it.verified && it.value == phone })
    }

    private fun sendCode(purpose: String, contact: String, member: Member?): String {
        val code = (100000..999999).random().toString()
        val token = UUID.randomUUID().toString()
        verifications[token] = Verification(purpose, contact, code, member)
        sentCodes += contact to code
        println("[stub server] $purpose code $code sent to $contact")
        return token
    }

    private fun startVerification(purpose: String, call: Call, existing: Boolean): Map<String, Any?> {
        val email = call.text("email")
        val phone = call.text("phone")
        val contact = email.ifEmpty { phone }
        if (email.isNotEmpty() && !EMAIL.matches(email)) throw Fault(422, "Enter a valid email")
        if (phone.isNotEmpty() && !PHONE.matches(phone)) throw Fault(422, "Enter a valid phone number")
        if (contact.isEmpty()) throw Fault(422, "Enter an email or a phone number")
        val member = findMember("", email, phone)
        if (existing && member == null) throw Fault(404, "No account has $contact")
        if (!existing && member != null) throw Fault(422, "$contact already has an account")
        val token = sendCode(purpose, contact, member)
        return mapOf("title" to if (email.isNotEmpty()) "Check your email" else "Check your messages", "label" to "We sent a code to $contact",
            "verify_token" to token, "countdown" to "Send again in %s", "notes" to "The code is valid for 10 minutes", "wait_time" to WAIT_TIME)
    }

    private fun verifyCode(call: Call, vararg purposes: String): Map<String, Any?> {
        val verification = verifications[call.text("verify_token")]
        // An unknown token, another purpose or another contact all get the same answer.
        if (verification == null || verification.purpose !in purposes || verification.contact != call.text("contact")) {
            throw Fault(422, "The code has expired, ask for a new one")
        }
        if (verification.code != call.text("verify_code")) throw Fault(422, "The code is not valid")
        // The token is dropped only after the code matches, so a wrong code can be retried with
        // the same token.
        verifications.remove(call.text("verify_token"))
        val member = when (verification.purpose) {
            "register" -> newMember().apply {
                // A register verification creates the member only now, with the checked contact as
                // its verified primary email or phone, told apart by '@'.
                if ('@' in verification.contact) emails += Contact(verification.contact, true, true)
                else phones += Contact(verification.contact, true, true)
            }
            "add" -> verification.member!!.also { member ->
                (member.emails + member.phones).first { it.value == verification.contact }.verified = true
            }
            else -> verification.member!!
        }
        val passwordToken = UUID.randomUUID().toString()
        passwordTokens[passwordToken] = member
        return mapOf("member_uid" to member.uid, "password_token" to passwordToken, "message" to "${verification.contact} is confirmed", "token" to "")
    }

    private fun newMember() = Member(nextId++, UUID.randomUUID().toString()).also { members += it }

    private fun checkPassword(password: String) {
        if (password.length < 6) throw Fault(422, "The password must have at least 6 characters")
    }

    // Contacts

    private fun addContact(me: Member, contacts: MutableList<Contact>, value: String, kind: String): Map<String, Any?> {
        if (!(if (kind == "email") EMAIL else PHONE).matches(value)) throw Fault(422, "Enter a valid $kind")
        // An own contact not yet confirmed gets a new code (the sheet's "resend").
        if (contacts.none { !it.verified && it.value.equals(value, true) }) {
            // The new value must be unused by every member, own contacts included, compared
            // without case.
            if (members.any { member -> (member.emails + member.phones).any { it.value.equals(value, true) } }) throw Fault(422, "$value is already used")
            // The first contact of a kind becomes primary even before it is confirmed.
            contacts += Contact(value, verified = false, primary = contacts.isEmpty())
        }
        return mapOf("message" to "We sent a code to $value", "countdown" to "Send again in %s", "wait_time" to WAIT_TIME,
            "verify_token" to sendCode("add", value, me))
    }

    private fun setPrimary(contacts: List<Contact>, value: String): Map<String, Any?> {
        val contact = contacts.firstOrNull { it.value == value } ?: throw Fault(404, "$value is not on your account")
        if (!contact.verified) throw Fault(422, "Confirm $value first")
        contacts.forEach { it.primary = it === contact }
        return message("$value is now primary")
    }

    private fun deleteContact(contacts: MutableList<Contact>, value: String): Map<String, Any?> {
        val contact = contacts.firstOrNull { it.value == value } ?: throw Fault(404, "$value is not on your account")
        if (contact.primary) throw Fault(422, "The primary one can't be deleted")
        contacts.remove(contact)
        return message("$value is deleted")
    }

    // Payments

    private fun receiver(call: Call): Member {
        val username = call.text("username")
        val email = call.text("email")
        val phone = call.text("phone")
        if (username.isEmpty() && email.isEmpty() && phone.isEmpty()) throw Fault(422, "Enter a username, an email or a phone number")
        // When no member matches, the username is tried as one of the payment link codes.
        return findMember(username, email, phone)
            ?: members.firstOrNull { member -> username.isNotEmpty() && member.links.any { it["code"] == username } }
            ?: throw Fault(404, "No member has ${username.ifEmpty { email.ifEmpty { phone } }}")
    }

    private fun checkAmount(amount: Double): Double {
        if (amount < MIN_AMOUNT) throw Fault(422, "The minimum amount is ${money(MIN_AMOUNT)}")
        if (amount > MAX_AMOUNT) throw Fault(422, "The maximum amount is ${money(MAX_AMOUNT)}")
        return amount
    }

    private fun checkPayment(me: Member, request: PaymentRequest, amount: Double): Double {
        if (request.paid >= request.amount) throw Fault(409, "This request is already paid", "warning")
        if (request.requester === me) throw Fault(422, "You can't pay your own request")
        // Up to 0.001 over the remaining amount passes, e.g. 10.0005 against 10.00 remaining;
        // 10.01 is refused.
        if (amount <= 0 || amount > request.amount - request.paid + 0.001) throw Fault(422, "Pay at most ${money(request.amount - request.paid)}")
        if (amount > me.balance) throw Fault(422, "Your balance is too low")
        return amount
    }

    private fun newRequest(requester: Member, payer: Member?, amount: Double, notes: String) =
        PaymentRequest(nextId++, UUID.randomUUID().toString(), requester, payer, amount, notes, now()).also { requests += it }

    private fun request(uid: String) = requests.firstOrNull { it.uid == uid } ?: throw Fault(404, "No payment request has this id")

    private fun pay(request: PaymentRequest, payer: Member, amount: Double, transaction: Transaction) {
        request.paid += amount
        request.requester.balance += amount
        val received = record(request.requester, "in", "payment", amount, "Paid by ${payer.name}", request.notes)
        notify(request.requester, "payments", "Request paid", "${payer.name} paid ${money(amount)} of your request", received.id.toString())
        notify(payer, "confirmations", "Payment sent", "You paid ${money(amount)} to ${request.requester.name}", transaction.id.toString())
    }

    private fun requestInfo(request: PaymentRequest): Map<String, Any?> = mapOf(
        "request_sender" to request.requester.name, "request_sender_status_image" to "",
        "request_sender_status_label" to if (request.requester.document?.get("status") == "verified") "Verified" else "",
        "requested_amount" to request.amount, "payed_amount" to request.paid, "remaining_amount" to request.amount - request.paid,
        "request_sender_fee_status" to (data["fee_payer_texts"] as Map<*, *>)[request.requester.feePayer]?.toString()?.format(request.requester.name), "is_website" to (request.website != null),
        "website_name" to request.website, "website_logo" to null, "status" to request.status, "notes" to request.notes
    )

    private fun record(member: Member, dest: String, type: String, amount: Double, summary: String, notes: String) =
        Transaction(nextId++, member, dest, type, amount, summary, notes, now()).also { transactions += it }

    private fun transactionsOf(me: Member, type: String, status: String) =
        transactions.filter { it.member === me && filterMatches(type, it.type) && filterMatches(status, it.status) }.sortedByDescending { it.id }

    // Cards, coins and orders

    private fun giftCard(type: String): Map<String, Any?> =
        (list("gift_cards").firstOrNull { it["type"] == type } ?: throw Fault(404, "No gift card of type $type")) - "value"

    private fun coin(type: String): Map<String, Any?> =
        list("coins").firstOrNull { it["type"] == type } ?: throw Fault(404, "No coin of type $type")

    private fun cardOrCoin(kind: String, type: String) = if (kind == "card") giftCard(type) else coin(type)

    /**
     * Type, "1", then the first 24 letters or digits of owner, e.g. type "t" and owner "ab-12-cd"
     * give "t1ab12cd".
     */
    private fun coinAddress(type: String, owner: String) = type + "1" + owner.filter { it.isLetterOrDigit() }.take(24)

    private fun checkCard(call: Call): Map<String, Any?> {
        val card = list("gift_cards").firstOrNull { it["type"] == call.text("type") } ?: throw Fault(404, "No gift card of type ${call.text("type")}")
        val number = call.text("number")
        val pin = call.text("pin")
        if (number.length !in length(card, "number_min_length")..length(card, "number_max_length")) throw Fault(422, "${card["number_label"]} is not valid")
        if (card["pin_required"] == true && pin.length !in length(card, "pin_min_length")..length(card, "pin_max_length")) throw Fault(422, "${card["pin_label"]} is not valid")
        // add returns false for a type and number seen before; it runs after the length checks, so
        // a number refused for its length is not remembered.
        if (!usedCards.add(call.text("type") + ":" + number)) throw Fault(409, "This card was already submitted", "warning")
        return card
    }

    /**
     * Numbers in the data file come from Moshi as Double.
     */
    private fun length(card: Map<String, Any?>, key: String) = (card[key] as Double).toInt()

    private fun parseCard(call: Call): Map<String, List<String>> {
        val text = call.text("scanned_text")
        val words = Regex("[A-Za-z0-9]+").findAll(text).map { it.value }.toList()
        fun candidates(minKey: String, maxKey: String): List<String> {
            val min = (call.body[minKey] as? Double)?.toInt() ?: 0
            val max = (call.body[maxKey] as? Double)?.toInt() ?: 0
            if (max <= 0) return emptyList()
            // Keeps words of the allowed length that hold a digit, once each; e.g. min 4, max 6
            // and text "Card 1234-5678 PIN ab12" give 1234, 5678 and ab12. A missing or zero max
            // gives none.
            return words.filter { it.length in min..max && it.any(Char::isDigit) }.distinct()
        }
        return mapOf("card_numbers" to candidates("number_min_length", "number_max_length"),
            "card_pins" to candidates("pin_min_length", "pin_max_length"),
            "card_upcs" to candidates("upc_min_length", "upc_max_length"))
    }

    /** A deposit of [amount] that stays pending, in [member]'s records and pending balance, until [settleDeposits]. */
    private fun deposit(member: Member, kind: String, type: String, amount: Double, summary: String, details: Map<String, String>) {
        val transaction = record(member, "in", kind, amount, summary, "").apply { status = "pending" }
        member.pending += amount
        deposits += Deposit(member, kind, type, amount, details, transaction)
    }

    private fun depositOptions(me: Member, acceptPayment: Boolean): List<Map<String, Any?>> {
        /** The pending deposits of [kind] with their title, or none while accepting a payment. */
        fun pending(kind: String): Map<String, Any?> {
            // While accepting a payment no row passes, so the title is null.
            val rows = deposits.filter { it.member === me && it.kind == kind && !it.settled && !acceptPayment }.map { deposit ->
                mapOf("url" to null, "url_label" to null, "image" to cardOrCoin(kind, deposit.type)["image"], "details" to
                    (mapOf("Type" to deposit.type, "Amount" to money(deposit.amount)) + deposit.details).map { mapOf("label" to it.key, "value" to it.value) })
            }
            return mapOf("pending_deposits" to rows, "pending_deposits_title" to if (rows.isEmpty()) null else "Pending deposits")
        }
        val cards = list("gift_cards").map { mapOf("type" to it["type"], "name" to it["name"], "image" to it["image"], "notes" to it["notes"], "min_amount" to null, "disabled" to false) }
        val coins = list("coins").map { mapOf("type" to it["type"], "name" to it["name"], "image" to it["image"], "notes" to it["notes"], "min_amount" to it["min_amount"], "disabled" to false) }
        return listOf(
            mapOf("option" to "card", "label" to "Gift cards", "preview" to cards.map { it["image"] }, "options" to cards) + pending("card"),
            mapOf("option" to "coin", "label" to "Cryptocurrency", "preview" to coins.map { it["image"] }, "options" to coins) + pending("coin")
        )
    }

    private fun newOrder(me: Member, kind: String, type: String): Int {
        // Called only for its check: an unknown type answers 404 before an id is used.
        cardOrCoin(kind, type)
        val id = nextId++
        orders[id] = mapOf("order_id" to id, "member" to me.uid, "kind" to kind, "order_type" to type)
        return id
    }

    private fun order(me: Member, id: Any?): Map<String, Any?> =
        orders[(id as? Double)?.toInt()]?.takeIf { it["member"] == me.uid } ?: throw Fault(404, "No such order")

    // Withdrawals

    @Suppress("UNCHECKED_CAST")
    private fun withdrawalOption(type: String): Map<String, Any?> =
        (config["withdrawal_options"] as List<Map<String, Any?>>).firstOrNull { it["option"] == type } ?: throw Fault(404, "No withdrawal option $type")

    @Suppress("UNCHECKED_CAST")
    private fun checkWithdrawal(me: Member, option: Map<String, Any?>, values: Map<String, String>): Double {
        val fields = option["fields"] as List<Map<String, Any?>>
        fields.forEach { field ->
            val rules = field["rules"] as Map<String, Any?>? ?: return@forEach
            if (rules["required"] == true && values[field["field"]].isNullOrEmpty()) throw Fault(422, "${field["label"]} is required")
        }
        if (option["address_required"] == true && me.address["address"].isNullOrEmpty()) throw Fault(422, "Add your address first")
        val amount = values["amount"]?.removePrefix("$")?.trim()?.toDoubleOrNull() ?: throw Fault(422, "Enter a valid amount")
        // The option needs an amount field with rules; min and max are checked only when present.
        val rules = fields.first { it["field"] == "amount" }["rules"] as Map<String, Any?>
        (rules["minAmount"] as Double?)?.let { if (amount < it) throw Fault(422, "The minimum amount is ${money(it)}") }
        (rules["maxAmount"] as Double?)?.let { if (amount > it) throw Fault(422, "The maximum amount is ${money(it)}") }
        if (amount > me.balance) throw Fault(422, "Your balance is too low")
        return amount
    }

    // Notifications

    private fun notify(member: Member, type: String, title: String, message: String, refId: String, payVisible: Boolean = false, notes: String = "") {
        notifications += Notification(nextId++, member, type, title, message, notes, refId, payVisible, now())
    }

    private fun notificationsOf(me: Member, type: String) =
        notifications.filter { it.member === me && filterMatches(type, it.type) }.sortedByDescending { it.id }

    private fun markSeen(me: Member, ids: List<String>, seen: Boolean): Map<String, Any?> {
        notifications.filter { it.member === me && it.id.toString() in ids }.forEach { it.seen = seen }
        return message(if (seen) "Marked as read" else "Marked as unread")
    }

    // Answers

    private fun account(me: Member) = mapOf(
        "id" to me.uid, "locale" to me.locale, "email" to me.email, "balance" to amountText(me.balance),
        "payment_link" to (me.links.firstOrNull()?.get("payment_link") ?: ""), "balance_pending" to amountText(me.pending),
        "send_balance" to amountText(me.balance), "send_balance_pending" to amountText(me.pending),
        "email_verified" to if (me.emails.any { it.verified }) 1 else 0,
        "identity_verified" to if (me.document?.get("status") == "verified") 1 else 0,
        "identity_verification_required" to 0, "identity_verification_submitted" to if (me.document != null) 1 else 0,
        "username" to me.username, "phone" to me.phone, "address" to me.address["address"], "address2" to me.address["address2"],
        "zip" to me.address["zip"], "state" to me.address["state"], "city" to me.address["city"], "country" to me.address["country"],
        "unread_messages" to notifications.count { it.member === me && !it.seen }, "timezone" to me.timezone, "dateformat" to me.dateformat,
        "transaction_fee_payer" to me.feePayer,
        "pay_website_amount_min" to MIN_AMOUNT.toInt(), "pay_website_amount_max" to MAX_AMOUNT.toInt(),
        "request_amount_min" to MIN_AMOUNT.toInt(), "request_amount_max" to MAX_AMOUNT.toInt(),
        "send_amount_min" to MIN_AMOUNT.toInt(), "send_amount_max" to MAX_AMOUNT.toInt()
    )

    private fun configFor(member: Member?): Map<String, Any?> = config + ("current_locale" to (member?.locale ?: config["current_locale"]))

    private fun <T> page(call: Call, rows: List<T>, filterLabel: String?, row: (T) -> Map<String, Any?>): Map<String, Any?> {
        val perPage = call.text("perPage").toIntOrNull()?.takeIf { it > 0 } ?: 10
        val pageIndex = call.text("pageIndex").toIntOrNull()?.takeIf { it > 0 } ?: 1
        // E.g. 23 rows at 10 a page give lastIndex 3; pageIndex 5 then returns no rows with
        // currentIndex 3; no rows still give lastIndex 1.
        val lastIndex = maxOf(1, ceil(rows.size / perPage.toDouble()).toInt())
        return mapOf("data" to rows.drop((pageIndex - 1) * perPage).take(perPage).map(row), "currentIndex" to minOf(pageIndex, lastIndex),
            "lastIndex" to lastIndex, "perPage" to perPage, "total" to rows.size, "filter_label" to filterLabel)
    }

    private fun filterMatches(filter: String, value: String) = filter.isEmpty() || filter == "all" || filter == value

    /**
     * Status "paid" and type "sent" give "Showing: paid, sent"; empty or "all" filters give null.
     */
    private fun filterLabel(call: Call): String? = listOf(call.text("status"), call.text("type")).filter { it.isNotEmpty() && it != "all" }
        .takeIf { it.isNotEmpty() }?.joinToString(", ", prefix = "Showing: ")

    private fun checkNew(count: Int) = mapOf("count" to count, "action" to if (count > 0) "add" else null, "label" to if (count > 0) "$count new" else null)

    private fun message(text: String) = mapOf("message" to text)

    private fun storeImages(exchange: HttpExchange, raw: ByteArray): List<String> {
        val boundary = exchange.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
        if (boundary.isNullOrEmpty()) throw Fault(422, "Send the images as multipart")
        // Read as ISO-8859-1 so each byte is one character and lengths count bytes; the part after
        // the closing boundary starts with "--" and is dropped.
        val parts = String(raw, Charsets.ISO_8859_1).split("--$boundary").drop(1).filter { !it.startsWith("--") }
        // Each part's size is what follows its header block; empty parts are left out, and each
        // stored size gets a new id.
        val sizes = parts.map { it.substringAfter("\r\n\r\n").removeSuffix("\r\n").length }.filter { it > 0 }
        if (sizes.isEmpty()) throw Fault(422, "No image was sent")
        return sizes.map { size -> UUID.randomUUID().toString().also { images[it] = size } }
    }

    private fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())

    private fun money(amount: Double) = "$" + amountText(amount)

    /**
     * Locale.US keeps a dot as the decimal mark, e.g. 3.5 gives "3.50".
     */
    private fun amountText(amount: Double) = String.format(Locale.US, "%.2f", amount)

    companion object {
        const val BASE = "/api/app/v1/"
        private val EMPTY = Any()
        private const val WAIT_TIME = 60
        private const val MIN_AMOUNT = 1.0
        private const val MAX_AMOUNT = 10000.0
        private const val LINK_HOST = "service.example"
        private val USERNAME = Regex("[A-Za-z0-9_]{3,20}")
        private val LINK = Regex("[A-Za-z0-9_-]{3,30}")
        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
        private val PHONE = Regex("\\+?[0-9]{7,15}")
        private val PHONE_KEYS = setOf("phone", "contact")

        private fun decodeForm(text: String): Map<String, Any?> = text.split("&").filter { it.isNotEmpty() }.associate {
            // "a=1&b" gives a to "1" and b to ""; a repeated key keeps its last value.
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }
    }
}
