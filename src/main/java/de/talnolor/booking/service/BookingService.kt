/*
 * Wraps a booking server's REST API in suspend functions that each return a Result instead of
 * throwing. Each call builds a request against baseUrl, adds the shared headers and a fresh bearer
 * token in defaultHeaders, and sends it through one ktor client. withErrorHandling turns server
 * errors into BookingException and turns client, serialization and I/O failures into
 * Result.Failure. Every response passes through log, which forwards the request and response to
 * the optional loggingCallback. Extra headers and the user agent are mutable state shared by all
 * later requests.
 */
package de.talnolor.booking.service

import android.util.Log
import de.talnolor.app.MainConfig
import de.talnolor.signin.SignInStandIn
import de.talnolor.utils.Result
import haf.LoggingCallback
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.call.DoubleReceiveException
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.UnsupportedContentTypeException
import io.ktor.client.call.receive
import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.engine.HttpClientEngineFactory
import io.ktor.client.engine.android.Android
import io.ktor.client.features.ResponseException
import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.json.serializer.KotlinxSerializer
import io.ktor.client.features.observer.ResponseObserver
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.TextContent
import io.ktor.http.contentType
import io.ktor.util.toByteArray
import io.ktor.util.toMap
import java.io.IOException
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.serialization.SerializationException
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.modules.subclass

@Suppress("TooManyFunctions")
class BookingService(
    private val baseUrl: String,
    val accessTokenProvider: suspend () -> String,
    client: HttpClient?
) {
    /**
     * Passing null here makes the primary constructor build its own Android client.
     */
    constructor(baseUrl: String, accessTokenProvider: suspend () -> String) : this(baseUrl, accessTokenProvider, null)

    /**
     * An injected client is used as it is, so it gets neither the JSON setup nor the response
     * logging installed below.
     */
    private val client = client ?: createClient(Android) {
        install(JsonFeature) {
            serializer = KotlinxSerializer(Json {
                // Server fields that the DTOs lack are skipped during decoding instead of failing
                // it.
                ignoreUnknownKeys = true
                // operation parameters are sent with the fields of their own type
                serializersModule = SerializersModule {
                    // Only these two subclasses are registered, so serializing any other
                    // OperationParameters subclass fails with a SerializationException.
                    polymorphic(OperationParameters::class) {
                        subclass(ReturnPlaceOperationParameters::class)
                        subclass(MSPOperationParameters::class)
                    }
                }
            })
        }
        install(ResponseObserver) {
            // This runs for every response of this client, so every call below is logged.
            onResponse { log(it) }
        }
    }

    /**
     * When this is null, log skips both callbacks but still reads the response body.
     */
    var loggingCallback: LoggingCallback? = null

    var userAgent: String = "Acme Booking"

    /**
     * Headers are keyed by name, so a second addHeader with the same key replaces the earlier
     * value.
     */
    private val headers = HashMap<String, String>()

    /**
     * Authorization is added last, after the custom headers. accessTokenProvider is called on
     * every request, so each request carries the token that is current when the request is built.
     */
    private suspend fun defaultHeaders(builder: HttpRequestBuilder) {
        builder.contentType(ContentType.Application.Json)
        builder.header("User-Agent", userAgent)
        headers.forEach {
            builder.header(it.key, it.value)
        }
        builder.header("Authorization", "Bearer ${accessTokenProvider()}")
    }

    /**
     * Builds one JSON member such as "id":{...} for logOfferParameters, or returns null when the
     * parameter request failed.
     */
    private suspend fun getOfferParmsAsString(id: String): String? {
        val result = getOfferParameters(id)
        return if (result is Result.Success) "\"$id\":${Json.encodeToString(result.data)}" else null
    }

    /**
     * Only the listed exception types become failures. Any other throwable, such as coroutine
     * cancellation, still propagates to the caller.
     */
    private suspend fun <T> withErrorHandling(block: suspend () -> Result<T>): Result<T> = try {
        block()
    } catch (e: ResponseException) {
        // the error body is read with the same error handling
        withErrorHandling<T> { Result.Failure(BookingException(e.response.receive<ErrorDto>())) }
    } catch (e: NoTransformationFoundException) {
        Result.Failure(e)
    } catch (e: UnsupportedContentTypeException) {
        Result.Failure(e)
    } catch (e: SerializationException) {
        Result.Failure(e)
    } catch (e: DoubleReceiveException) {
        Result.Failure(e)
    } catch (e: IOException) {
        Result.Failure(e)
    } catch (e: NoSuchMethodError) {
        // The Error is rewrapped as an Exception so that it fits into Result.Failure.
        Result.Failure(NoSuchMethodException(e.message))
    }

    /**
     * The function is inline and reified so that receive<T> knows the response type at runtime.
     * The HttpStatement is only executed when receive is called.
     */
    private suspend inline fun <reified T: Any> request(path: String, method: HttpMethod, body: Any? = null): Result<T> = withErrorHandling {
        val statement = HttpStatement(HttpRequestBuilder().apply {
            url(path)
            this.method = method
            defaultHeaders(this)
            // A null body leaves the builder's default empty content, which suits the GET calls.
            body?.let { this.body = it }
        }, client)
        Result.Success(statement.receive<T>())
    }

    private suspend inline fun <reified T: Any> get(path: String): Result<T> = request(path, HttpMethod.Get)

    private suspend inline fun <reified T: Any> post(path: String, body: Any?): Result<T> = request(path, HttpMethod.Post, body)

    /**
     * The paging values are sent as query parameters. For example, getBookingList(2, 20) requests
     * $baseUrl/v1/order?page=2&size=20.
     */
    private suspend inline fun <reified T: Any> getPaged(path: String, page: Int, size: Int): Result<T> = withErrorHandling {
        val statement = HttpStatement(HttpRequestBuilder().apply {
            url(path)
            method = HttpMethod.Get
            parameter("page", page)
            parameter("size", size)
            defaultHeaders(this)
        }, client)
        Result.Success(statement.receive<T>())
    }

    @Suppress("ComplexCondition")
    private suspend fun log(response: HttpResponse) {
        val timestamp = System.currentTimeMillis()
        // The ID pairs the request log with the response log. For example, a timestamp of 1234 on
        // thread 7 gives "1234_7".
        val id = timestamp.toString() + "_" + Thread.currentThread().id
        val request = response.call.request
        loggingCallback?.logRequest(
            timestamp,
            id,
            request.url.toString(),
            (request.content as? TextContent)?.text,
            request.method.value,
            request.headers.toMap()
        )
        val responseBody = response.content.toByteArray()
        loggingCallback?.logResponse(id, responseBody, response.headers.toMap())
    }

    /**
     * Both approvals share one timestamp. A false flag sends null for that approval instead of a
     * time.
     */
    internal suspend fun acceptTermsAndConditions(bookeeGtc: Boolean, providerGtc: Boolean, provider: String): Result<Unit> = withErrorHandling {
        // time of acceptance
        val now = OffsetDateTime.now()
        // ISO_OFFSET_DATE_TIME includes the local UTC offset, so the server receives an
        // unambiguous instant.
        val timestamp = DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(now)
        val response = client.post<HttpResponse>("$baseUrl/v1/customer/mobility-provider-approval") {
            defaultHeaders(this)
            body = AddMobilityProviderApprovalRequestDto(
                bookeeGtc = if (bookeeGtc) timestamp else null,
                providerGtc = if(providerGtc) timestamp else null,
                mobilityProviderApprovalEntries = MobilityProviderApprovalEntryDto(provider),
            )
        }
        // Only 200 counts as success. Any other status that ktor does not throw on yields a
        // BookingException with no ErrorDto, whose message is "unknown error".
        if (response.status == HttpStatusCode.OK) Result.Success(Unit) else Result.Failure(BookingException(null))
    }

    fun addHeader(key: String, value: String) {
        // The header applies to every later request from this instance.
        headers[key] = value
    }

    /**
     * The check type is a path segment, so a value containing slashes would change the endpoint.
     */
    internal suspend fun checkIdentityCard(type: String, dto: IdentityCardCheckRequestDto): Result<IdentityCardCheckResultDto> = request(
        "$baseUrl/v1/customer/identity-card-checks/$type",
        HttpMethod.Post,
        dto
    )

    internal suspend fun checkIdentityCards() = request<IdentityCardCheckListResponseDto>(
        "$baseUrl/v1/customer/identity-card-checks",
        HttpMethod.Get
    )

    internal suspend fun confirmOrder(orderId: String): Result<Unit> = withErrorHandling {
        val response = client.post<HttpResponse>("$baseUrl/v1/order/$orderId/confirm") {
            defaultHeaders(this)
        }
        // This endpoint must answer 204. Even a 200 is reported as a failure.
        if (response.status == HttpStatusCode.NoContent) Result.Success(Unit) else Result.Failure(BookingException(null))
    }

    internal suspend fun createBookeeContext(dto: BookeeContextRequestDto) = request<BookeeContextResponseDto>(
        "$baseUrl/v1/context/bookee",
        HttpMethod.Post,
        dto
    )

    internal suspend fun executeOperation(usageId: String, dto: OperationDto) = request<OperationIdResponseDto>(
        "$baseUrl/v1/usage/$usageId/operation",
        HttpMethod.Post,
        dto
    )

    /**
     * Unit is the expected response type, so only the status and error handling matter.
     */
    internal suspend fun flashVehicle(providerId: String, code: String) = request<Unit>(
        "$baseUrl/v1/bookee/vehicle-flash",
        HttpMethod.Post,
        FlashVehicleRequestDto(providerId, code)
    )

    /**
     * Pages through orders using the page and size query parameters.
     */
    internal suspend fun getBookingList(page: Int, size: Int) = getPaged<OrdersListResponseDto>("$baseUrl/v1/order", page, size)

    internal suspend fun getInvoice(providerId: String, invoiceId: String) = request<InvoicePdfResponseDto>(
        "$baseUrl/v1/invoice/$providerId/provider/$invoiceId/url",
        HttpMethod.Get
    )

    internal suspend fun getMobilityOverview(page: Int, size: Int) = getPaged<MobilityOverviewResponse>("$baseUrl/v1/usage/mobility-overview", page, size)

    internal suspend fun getOffer(dto: OfferRequestDto) = request<OfferResponseDto>(
        "$baseUrl/v1/offer",
        HttpMethod.Post,
        dto
    )

    internal suspend fun getOfferParameters(id: String) = request<ParametersResponseDto>(
        "$baseUrl/v1/offer/provider/$id/parameter",
        HttpMethod.Get
    )

    internal suspend fun getOperation(usageId: String, operationId: String) = request<UsageOperationDto>(
        "$baseUrl/v1/usage/$usageId/operation/$operationId",
        HttpMethod.Get
    )

    internal suspend fun getOperations(usageId: String) =  request<OperationsDto>(
        "$baseUrl/v1/usage/$usageId/operation",
        HttpMethod.Get
    )

    internal suspend fun getOrder(orderId: String) = request<OrderResponseDto>(
        "$baseUrl/v1/order/$orderId",
        HttpMethod.Get
    )

    internal suspend fun getOrderStatus(orderId: String) = request<OrderStatusResponseDto>(
        "$baseUrl/v1/order/$orderId/status",
        HttpMethod.Get
    )

    internal suspend fun getPaymentList(page: Int, size: Int) = getPaged<InvoiceGroupPaymentOverviewResponse>("$baseUrl/v1/invoice/payment-overview", page, size)

    internal suspend fun getUsage(usageId: String) = request<UsageDto>(
        "$baseUrl/v1/usage/$usageId",
        HttpMethod.Get
    )

    /**
     * Fetches the usages one after another. Entries for which get() yields null are dropped, and
     * the rest are folded into one UsageListDto, starting from an empty list.
     */
    internal suspend fun getUsagesOfBookings(usageIds: List<String>) = withErrorHandling {
        usageIds.map {
            getUsage(it).get()
        }.filterNotNull().fold(UsageListDto(ArrayList<UsageDto>()), UsageListDto::addUsage).let {
            Result.Success(it)
        }
    }

    /**
     * Runs in GlobalScope, so the work is not tied to any lifecycle and outlives the caller.
     * Failed providers are left out; if all of them fail, the log shows {}.
     */
    fun logOfferParameters() {
        GlobalScope.launch {
            val params = arrayOf(
                "taxi_deutschland",
                "tier",
                "nextbike",
                "stadtmobil_emobil",
            ).map { getOfferParmsAsString(it) }.filterNotNull().joinToString(",", "{", "}")
            Log.d(TAG, "Offer params: $params")
        }
    }

    internal suspend fun placeOrder(request: OrderRequest) = request<OrderNumberDto>(
        "$baseUrl/v1/order",
        HttpMethod.Post,
        request
    )

    /**
     * Besides the entry point used by the app, this holds the client factory used when no client
     * is injected.
     */
    companion object {
        private const val TAG = "BookingService"

        /** The settings key of the booking server's base URL. */
        const val BASE_URL_KEY = "BOOKING_BASE_URL"

        /** The app's service: base URL from its settings, access token from sign-in. */
        fun create(): BookingService =
            BookingService(MainConfig.instance.properties.getString(BASE_URL_KEY, null), SignInStandIn::accessToken)

        // The factory is generic over the engine's config type, so any ktor engine factory can be
        // used with the same configuration block.
        private fun <T : HttpClientEngineConfig> createClient(
            engine: HttpClientEngineFactory<T>,
            clientConfig: HttpClientConfig<*>.() -> Unit
        ): HttpClient = HttpClient(engine) {
            clientConfig()
        }
    }

    /**
     * Carries the server's ErrorDto. Only its first error is used for the code, detail and
     * message.
     */
    class BookingException(@JvmField val error: ErrorDto? = null): Exception() {
        @JvmField
        val errorCode: String?

        @JvmField
        val errorDetail: String?

        override val message: String
            get() = firstError?.let { it.code ?: it.detail ?: it.message } ?: "unknown error"

        /**
         * Both fields are copied once at construction and are null when there is no first error.
         */
        init {
            this.errorCode = firstError?.code
            this.errorDetail = firstError?.detail
        }

        private val firstError: Error?
            get() = error?.errors?.firstOrNull()
    }
}
