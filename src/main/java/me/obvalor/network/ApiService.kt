/*
 * Each server endpoint is declared as a suspend function: Retrofit builds the request from it, and
 * Moshi reads the answer's JSON into the declared return type. A Map body is written as one flat
 * JSON object of its entries, and a model body is written from its fields. A Uri list goes through
 * the Uri converter that ApiServiceFactory registers before Moshi. A failed call throws: an
 * IOException when no answer arrives, and otherwise the typed exception of the factory's
 * interceptor, or an HttpException. The two endpoints declared to return Response are the
 * exception to this last rule.
 */
package me.obvalor.network

import android.net.Uri
import me.obvalor.core.domain.Account
import me.obvalor.core.domain.MessageResponse
import me.obvalor.core.filter.Config
import me.obvalor.model.AcceptPaymentCoin
import me.obvalor.model.AcceptPaymentSubmitCard
import me.obvalor.model.AcceptPaymentSubmitCoin
import me.obvalor.model.AddContact
import me.obvalor.model.Address
import me.obvalor.model.AuthResponse
import me.obvalor.model.CheckNewNotificationsRequest
import me.obvalor.model.CheckNewResponse
import me.obvalor.model.CheckNewTransactionsRequest
import me.obvalor.model.DeleteAccount
import me.obvalor.model.DepositCoin
import me.obvalor.model.DepositOptions
import me.obvalor.model.DeviceUid
import me.obvalor.model.Document
import me.obvalor.model.DocumentType
import me.obvalor.model.GiftCardOptions
import me.obvalor.model.Image
import me.obvalor.model.Images
import me.obvalor.model.NotificationData
import me.obvalor.model.NotificationType
import me.obvalor.model.OptionsRequest
import me.obvalor.model.PaginationModel
import me.obvalor.model.PaginationModelFilter
import me.obvalor.model.PayVerifyResponse
import me.obvalor.model.PayWithBalanceRequest
import me.obvalor.model.PaymentLinkAdd
import me.obvalor.model.PaymentLinksList
import me.obvalor.model.PrimaryResponse
import me.obvalor.model.RegisterResponse
import me.obvalor.model.RequestPayment
import me.obvalor.model.RequestPaymentHistoryData
import me.obvalor.model.RequestRequest
import me.obvalor.model.RequesterCoin
import me.obvalor.model.RequesterInfo
import me.obvalor.model.ScanCardResponse
import me.obvalor.model.SendPaymentResult
import me.obvalor.model.SubmitCard
import me.obvalor.model.TransactionData
import me.obvalor.model.WebsiteRequest
import me.obvalor.model.WebsiteResponse
import me.obvalor.model.WithdrawalSubmit
import me.obvalor.model.WithdrawalVerify
import me.obvalor.model.Withdrawals
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * The server's REST calls. Reads without arguments are GETs; everything else POSTs a JSON body
 * (uploads are multipart, the support message a form). The session token and the device uid go
 * in headers that ApiServiceFactory adds.
 */
interface ApiService {

    /**
     * It has no body and no parameters. The request still passes the factory's interceptor, which
     * leaves out the token and device uid headers while AccountManager holds them empty.
     */
    @GET("config")
    suspend fun initialize(): Config

    // Device and session

    @POST("device")
    suspend fun createDeviceUid(@Body agent: String): DeviceUid

    /**
     * The auth calls take untyped string maps, so the field names sent are exactly the keys the
     * caller puts in the map.
     */
    @POST("auth/register")
    suspend fun register(@Body params: Map<String, String>): RegisterResponse

    /**
     * It answers with the same RegisterResponse as register.
     */
    @POST("auth/reset")
    suspend fun resetPassword(@Body params: Map<String, String>): RegisterResponse

    /**
     * This overloads the payment request verify below: Kotlin picks this one for a Map argument
     * and that one for a RequestRequest.
     */
    @POST("auth/verify")
    suspend fun verify(@Body params: Map<String, String>): AuthResponse

    /**
     * It returns AuthResponse, like verify and login, unlike register and reset.
     */
    @POST("auth/password")
    suspend fun setPassword(@Body params: Map<String, String>): AuthResponse

    @POST("auth/login")
    suspend fun login(@Body params: Map<String, String>): AuthResponse

    @POST("auth/logout")
    suspend fun logOut(): PrimaryResponse

    @POST("device/token")
    suspend fun updateDeviceToken(@Body body: Map<String, String>): PrimaryResponse

    // Account and settings

    @GET("account")
    suspend fun getAccount(): Account

    @POST("account/username")
    suspend fun saveUserName(@Body body: Map<String, String>): Map<String, String>

    /**
     * It reads a plain JSON array of strings, with no paging; phoneList is the same.
     */
    @GET("account/emails")
    suspend fun emailList(): List<String>

    @GET("account/phones")
    suspend fun phoneList(): List<String>

    @POST("account/emails/add")
    suspend fun addEmail(@Body body: Map<String, String>): AddContact

    @POST("account/phones/add")
    suspend fun addPhone(@Body body: Map<String, String>): AddContact

    /**
     * One endpoint serves both emails and phones; whatever tells them apart goes in the map body.
     */
    @POST("account/contacts/verify")
    suspend fun verifyContact(@Body body: Map<String, String>): PrimaryResponse

    @POST("account/emails/primary")
    suspend fun setPrimaryEmail(@Body body: Map<String, String>): PrimaryResponse

    @POST("account/phones/primary")
    suspend fun setPrimaryPhone(@Body body: Map<String, String>): PrimaryResponse

    @POST("account/emails/delete")
    suspend fun deleteEmail(@Body body: Map<String, String>): PrimaryResponse

    @POST("account/phones/delete")
    suspend fun deletePhone(@Body body: Map<String, String>): PrimaryResponse

    @POST("account/address")
    suspend fun setAddress(@Body body: Address): PrimaryResponse

    @POST("account/password")
    suspend fun changePassword(@Body body: Map<String, String>): PrimaryResponse

    @POST("account/fee-payer")
    suspend fun setTransactionFeePayer(@Body body: Map<String, String>): PrimaryResponse

    @POST("account/localization")
    suspend fun setLocalization(@Body body: Map<String, String>): PrimaryResponse

    /**
     * It is an empty POST, like logOut. deleteAccountConfirm answers with the same DeleteAccount
     * model but sends a map.
     */
    @POST("account/delete")
    suspend fun deleteAccount(): DeleteAccount

    @POST("account/delete/confirm")
    suspend fun deleteAccountConfirm(@Body body: Map<String, String>): DeleteAccount

    /** An empty body means no document: the converter then throws EOFException. */
    @GET("document")
    suspend fun getDocument(): Document?

    @GET("document/types")
    suspend fun getDocumentType(): List<DocumentType>

    /**
     * It uses the same path as getDocument; only the method, POST here and GET there, tells them
     * apart.
     */
    @POST("document")
    suspend fun submitDocument(@Body doc: Document): PrimaryResponse

    @Multipart
    @POST("images")
    suspend fun uploadImage(
        @Part image: MultipartBody.Part,
        @Query("type") type: String,
        @Query("project") project: String
    ): Image

    /**
     * Each Uri of the list becomes its own part named images, converted by the
     * UriConverterFactory. JvmSuppressWildcards keeps the Java parameter type List<Uri> rather
     * than List<? extends Uri>.
     */
    @Multipart
    @POST("images/many")
    suspend fun uploadImages(
        @Part("images") images: List<@JvmSuppressWildcards Uri>,
        @Query("prefix") imagePrefix: String
    ): Images

    /**
     * It is sent as URL-encoded form fields, not JSON, and attachments travels as a single field.
     */
    @FormUrlEncoded
    @POST("support")
    suspend fun contactSupport(
        @Field("email") email: String,
        @Field("subject") subject: String,
        @Field("message") message: String,
        @Field("attachments") attachments: String
    ): PrimaryResponse

    // Payment requests, sending and links

    @POST("request/verify")
    suspend fun verify(@Body request: RequestRequest): MessageResponse

    @POST("request")
    suspend fun requestPayment(@Body body: Map<String, String>): RequestPayment

    /**
     * Paging and filter arguments go as entries of the POST body map.
     */
    @POST("request/history")
    suspend fun requestPaymentHistory(@Body body: Map<String, String>): PaginationModelFilter<RequestPaymentHistoryData>

    @POST("request/delete")
    suspend fun requestDelete(@Body body: Map<String, String>): PrimaryResponse

    @POST("request/info")
    suspend fun getRequesterInfo(@Body body: Map<String, String>): RequesterInfo

    /**
     * It answers the same DepositOptions list as getDepositOptions and getAcceptPaymentOptions.
     * Unlike those two bodiless GETs, it is a POST with an OptionsRequest body.
     */
    @POST("request/options")
    suspend fun getPayOptions(@Body request: OptionsRequest): List<DepositOptions>

    @POST("request/coin")
    suspend fun getPayCoin(@Body body: Map<String, String>): RequesterCoin

    /**
     * GiftCardOptions is shared with the deposit and accept card calls, and parseCard takes one
     * back as its body.
     */
    @POST("request/card")
    suspend fun getPayCardSelected(@Body body: Map<String, String>): GiftCardOptions

    /**
     * Unlike the deposit and accept card submits, this one reads the answer as a string map rather
     * than a model.
     */
    @POST("request/card/submit")
    suspend fun submitRequestedCard(@Body body: Map<String, String>): Map<String, String>

    /**
     * It takes the same PayWithBalanceRequest as payWithBalance, so one built request can serve
     * both calls.
     */
    @POST("request/balance/verify")
    suspend fun payVerify(@Body request: PayWithBalanceRequest): PayVerifyResponse

    @POST("request/balance")
    suspend fun payWithBalance(@Body request: PayWithBalanceRequest): PrimaryResponse

    @POST("send/verify")
    suspend fun verifyUser(@Body body: Map<String, String>): SendPaymentResult

    /**
     * This is the only map body whose values may be null.
     */
    @POST("send")
    suspend fun sendPayment(@Body body: Map<String, String?>): MessageResponse

    /**
     * It shares its path with getPaymentLinksList: the POST adds a link and the GET lists them.
     */
    @POST("links")
    suspend fun addPaymentLink(@Body body: Map<String, String>): PaymentLinkAdd

    @GET("links")
    suspend fun getPaymentLinksList(): List<PaymentLinksList>

    @POST("website/order")
    suspend fun websiteOrder(@Body request: WebsiteRequest): WebsiteResponse

    /**
     * Its request and response types are the same as websiteOrder's; only the path differs.
     */
    @POST("website/code")
    suspend fun websiteCode(@Body request: WebsiteRequest): WebsiteResponse

    // Loading the balance and accepting payments

    @GET("deposit/options")
    suspend fun getDepositOptions(): List<DepositOptions>

    @POST("deposit/card")
    suspend fun getDepositCardSelected(@Body body: Map<String, String>): GiftCardOptions

    /**
     * It returns Retrofit's Response, so a non-2xx answer that the interceptor cannot read as a
     * message arrives as a value rather than an HttpException. On such an answer body() is null,
     * so check isSuccessful or the code first.
     */
    @POST("deposit/card/submit")
    suspend fun submitDepositCard(@Body card: SubmitCard): Response<PrimaryResponse>

    @POST("deposit/coin")
    suspend fun getDepositCoin(@Body body: Map<String, String>): DepositCoin

    @GET("accept/options")
    suspend fun getAcceptPaymentOptions(): List<DepositOptions>

    @POST("accept/card")
    suspend fun getAcceptPaymentCardSelected(@Body body: Map<String, String>): GiftCardOptions

    @POST("accept/card/submit")
    suspend fun submitAcceptPaymentCard(@Body card: AcceptPaymentSubmitCard): PrimaryResponse

    @POST("accept/coin")
    suspend fun getAcceptPaymentCoin(@Body body: Map<String, String>): AcceptPaymentCoin

    /**
     * It returns Response like submitDepositCard, whereas submitAcceptPaymentCard above throws on
     * a failed answer.
     */
    @POST("accept/coin/submit")
    suspend fun submitAcceptPaymentCoin(@Body body: AcceptPaymentSubmitCoin): Response<PrimaryResponse>

    @POST("card/parse")
    suspend fun parseCard(@Body options: GiftCardOptions): ScanCardResponse

    // Withdrawals

    @POST("withdrawal/verify")
    suspend fun verifyWithdrawal(@Body body: Map<String, String>): WithdrawalVerify

    /**
     * The answer carries only a message.
     */
    @POST("withdrawal")
    suspend fun submitWithdrawal(@Body body: Map<String, String>): WithdrawalSubmit

    /**
     * Like the payment request and transaction histories, it pages with PaginationModelFilter.
     */
    @POST("withdrawal/history")
    suspend fun getWithdrawalHistory(@Body body: Map<String, String>): PaginationModelFilter<Withdrawals>

    @POST("withdrawal/cancel")
    suspend fun cancelPending(@Body body: Map<String, String>): PrimaryResponse

    @POST("withdrawal/delete")
    suspend fun withdrawalDelete(@Body body: Map<String, String>): PrimaryResponse

    // Transactions

    @POST("transactions")
    suspend fun transaction(@Body body: Map<String, String>): PaginationModelFilter<TransactionData>

    /**
     * It shares CheckNewResponse with checkNewNotifications; each takes its own typed request.
     */
    @POST("transactions/check-new")
    suspend fun checkNewTransactions(@Body request: CheckNewTransactionsRequest): CheckNewResponse

    // Notifications

    @GET("notifications/types")
    suspend fun notificationType(): NotificationType

    /**
     * It pages with the plain PaginationModel, not the filter variant that the other histories
     * use.
     */
    @POST("notifications")
    suspend fun notification(@Body body: Map<String, String>): PaginationModel<NotificationData>

    @POST("notifications/check-new")
    suspend fun checkNewNotifications(@Body request: CheckNewNotificationsRequest): CheckNewResponse

    /**
     * Read, unread and delete each take a map body and answer PrimaryResponse.
     */
    @POST("notifications/read")
    suspend fun notificationRead(@Body body: Map<String, String>): PrimaryResponse

    @POST("notifications/unread")
    suspend fun notificationUnRead(@Body body: Map<String, String>): PrimaryResponse

    @POST("notifications/delete")
    suspend fun notificationDelete(@Body body: Map<String, String>): PrimaryResponse
}
