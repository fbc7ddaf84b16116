/*
 * Wraps three Retrofit service interfaces behind one client that builds signed request parameters,
 * runs the calls and turns the responses into parsed objects, DOM documents or saved files. Each
 * signed request takes a timestamp from Utils.getTimestamp and a signature from RestHelpers
 * computed over the request's key fields. Insert-book and extended-reader calls read the auth
 * token from the SessionManager singleton, and the file-saving calls write under the app's files
 * directory. Methods that call execute block the calling thread and report failures by throwing,
 * while the enqueue-based methods return at once and report through callbacks.
 */
package com.talrenix.rest.clients

import com.talrenix.TalrenixApp
import com.talrenix.model.NewUser
import com.talrenix.rest.requests.CheckUserRequest
import com.talrenix.rest.requests.FindPartnerByPositionRequest
import com.talrenix.rest.requests.ListAllLibraryEbooksRequest
import com.talrenix.rest.requests.RegisterUserRequest
import com.talrenix.rest.responses.BookInfoResponse
import com.talrenix.rest.responses.FindPartnerByPositionResponse
import com.talrenix.rest.responses.GenericResponse
import com.talrenix.rest.responses.ListAllLibraryEbooksResponse
import com.talrenix.rest.responses.ResponseRest
import com.talrenix.rest.services.ServicesReaderJsonApiRest
import com.talrenix.rest.services.ServicesReaderXmlApiRest
import com.talrenix.rest.services.ServicesTalrenixApiRest
import com.talrenix.rest.utils.IdSource
import com.talrenix.rest.utils.RestHelpers
import com.talrenix.rest.utils.SecurityConfigUtils
import com.talrenix.utils.LogUtil
import com.talrenix.utils.SessionManager
import com.talrenix.utils.Utils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import okhttp3.ResponseBody
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URLEncoder
import java.security.InvalidParameterException
import java.util.Locale
import javax.xml.parsers.DocumentBuilder
import javax.xml.parsers.DocumentBuilderFactory
import org.simpleframework.xml.core.Persister
import org.w3c.dom.Document
import org.xmlpull.v1.XmlPullParserException

class ServicesRestClient(
    private val securityConfigUtils: SecurityConfigUtils,
    private val servicesTalrenixApiRest: ServicesTalrenixApiRest,
    private val servicesReaderJsonApiRest: ServicesReaderJsonApiRest,
    private val servicesReaderXmlApiRest: ServicesReaderXmlApiRest
) {

    /**
     * Builds the nine form parameters shared by insertBook and insertBookPromo. The signature uses
     * the key tied to partnerId and covers the session token, partnerId and timestamp. It throws
     * InvalidParameterException when the token is null or empty, or when partnerId or the
     * timestamp is null. The values pvp, cp and countryCode are fixed literals sent as they are.
     */
    private fun generateMapInsertBook(isbn: String, partnerId: String?, idTransaction: String): Map<String, String> {
        val token: String? = SessionManager.getInstance()!!.authToken
        val timestamp: String? = Utils.getTimestamp()
        val key = RestHelpers.getKeyAssociatedToIdPartner(partnerId)
        val signature = RestHelpers.buildSignatureWithKey(key, token, partnerId, timestamp)
        if (token == null || token.isEmpty() || partnerId == null || timestamp == null) {
            throw InvalidParameterException("Null params: $token $partnerId $timestamp")
        }
        val params: MutableMap<String, String> = HashMap(9)
        params["isbn"] = isbn
        params["pvp"] = "0"
        params["token"] = token
        params["idsource"] = partnerId
        params["timestamp"] = timestamp
        params["signature"] = signature
        params["cp"] = "28224"
        params["countryCode"] = "724"
        params["idtransaction"] = idTransaction
        return params
    }

    /**
     * Fetches the raw book-info XML synchronously. A non-2xx status or a null body becomes an
     * IOException carrying the status code, so a returned string is never null.
     */
    @Throws(IOException::class)
    private fun getBookInfoString(isbn: String): String {
        val caller = servicesReaderXmlApiRest.getBookInfo(isbn)
        val response = caller.execute()
        if (!response.isSuccessful || response.body() == null) {
            throw IOException("Bad response: " + response.code())
        }
        return response.body()!!
    }

    @Throws(Exception::class)
    private fun parseBookInfo(xml: String?): BookInfoResponse {
        // The Simple XML Persister maps the text onto BookInfoResponse, and setPlainResponse keeps
        // the exact text that was parsed.
        val bookInfoResponse = Persister().read(BookInfoResponse::class.java, xml)
        bookInfoResponse.setPlainResponse(xml)
        return bookInfoResponse
    }

    /**
     * On an XmlPullParserException, if the text contains "<BR>" or "<br>", each occurrence is
     * replaced by a newline and parsing is tried once more. For example "<d>a<br>b</d>" becomes
     * "<d>a\nb</d>". Other case mixes such as "<Br>" are not replaced. A second failure, or a
     * first failure without those tags, propagates. Other exception types are not retried. After a
     * retry, the stored plain response holds the rewritten text.
     */
    @Throws(Exception::class)
    private fun parseBookInfoWithFix(plainXml: String?): BookInfoResponse {
        return try {
            parseBookInfo(plainXml)
        } catch (e: XmlPullParserException) {
            if (plainXml!!.contains("<BR>") || plainXml.contains("<br>")) {
                LogUtil.i("Applying fix <BR>")
                val xml: String = plainXml.replace("<BR>", "\n").replace("<br>", "\n")
                parseBookInfo(xml)
            } else {
                throw e
            }
        }
    }

    /**
     * The email is uppercased with the device's default locale, so the signed and sent value
     * depends on that locale. The signature covers the uppercased email, the source id and the
     * timestamp. The password is passed through unchanged.
     */
    private fun prepareCheckUserRequest(newUser: NewUser): CheckUserRequest {
        val timestamp = Utils.getTimestamp()
        val userIdSource: IdSource? = getUserIdSource()
        val email: String = newUser.email.uppercase(Locale.getDefault())
        val key = RestHelpers.getKeyAssociatedToIdSource(userIdSource)
        val signature = RestHelpers.buildSignatureWithKey(key, email, userIdSource?.id, timestamp)
        return CheckUserRequest(email, newUser.password, signature, userIdSource?.id, timestamp)
    }

    private fun prepareFindPartnerByPositionRequest(latitude: Double, longitude: Double): FindPartnerByPositionRequest {
        val timestamp = Utils.getTimestamp()
        val idSource: IdSource = IdSource.TAGUSBOOKS
        val key = RestHelpers.getKeyAssociatedToIdSource(idSource)
        // The coordinates are signed in their Double.toString form, so 40.0 is signed as "40.0".
        // The same Double values go into the request, where they must serialize identically for
        // the signature to match.
        val signature = RestHelpers.buildSignatureWithKey(
                key,
                latitude.toString(),
                longitude.toString(),
                idSource.id,
                timestamp
        )
        return FindPartnerByPositionRequest(latitude, longitude, timestamp, idSource.id, signature)
    }

    /**
     * Unlike the other builders, this one signs without a partner key. It returns null when
     * signing throws, which the caller then dereferences with !!.
     */
    private fun prepareListAllLibraryEbooksRequest(
            userToken: String,
            source: IdSource
    ): ListAllLibraryEbooksRequest? {
        val timestamp = Utils.getTimestamp()
        // The try is an expression, and the return inside the catch leaves the whole function with
        // null.
        val signature: String = try {
            RestHelpers.buildSignature(userToken, source.id, timestamp)
        } catch (e: Exception) {
            return null
        }
        return ListAllLibraryEbooksRequest(userToken, source.id, timestamp, signature)
    }

    /**
     * The signature covers the uppercased email, but the request carries user.email as entered.
     * The same password value fills both password arguments.
     */
    private fun prepareRegisterUserRequest(
            user: NewUser,
            firmware: String
    ): RegisterUserRequest {
        val timestamp = Utils.getTimestamp()
        val idSource: IdSource? = getUserIdSource()
        val email: String = user.email.uppercase(Locale.getDefault())
        val key = RestHelpers.getKeyAssociatedToIdSource(idSource)
        val signature = RestHelpers.buildSignatureWithKey(key, email, idSource?.id, timestamp)
        return RegisterUserRequest(
                user.name,
                user.surname,
                user.email,
                user.password,
                user.password,
                signature,
                idSource?.id,
                timestamp,
                user.phoneNumber,
                user.idShop,
                firmware
        )
    }

    /**
     * data must be non-null, or !! throws. The text passes through Utils.cleanCallBack and is
     * written to the files directory joined with endPath by the platform separator.
     */
    private fun saveFile(endPath: String, data: String?) {
        val text = Utils.cleanCallBack(data!!)
        val path: String = TalrenixApp.getFilesDirPath() + File.separator
        Utils.saveTextToFile(path + endPath, text)
    }

    /**
     * Runs synchronously and returns whatever body Retrofit produced, which is null on a non-2xx
     * status rather than an exception.
     */
    fun checkUser(user: NewUser): GenericResponse? {
        val request: CheckUserRequest = prepareCheckUserRequest(user)
        val caller: Call<GenericResponse?> = servicesTalrenixApiRest.checkUser(request.requestAsMap)
        return caller.execute().body()
    }

    fun findPartnerByPosition(
            latitude: Double,
            longitude: Double,
            callback: Callback<ResponseRest<FindPartnerByPositionResponse>>
    ) {
        // The request map is signed here on the calling thread, and the response then reaches the
        // callback asynchronously.
        val request: FindPartnerByPositionRequest = prepareFindPartnerByPositionRequest(latitude, longitude)
        val caller: Call<ResponseRest<FindPartnerByPositionResponse>> =
                servicesTalrenixApiRest.findPartnerByPosition(request.toMap())
        caller.enqueue(callback)
    }

    /* ServicesReaderJsonApiRest */
    fun getAuthToken(
            email: String?,
            password: String?
    ): GenericResponse? {
        // email and password must be non-null, or !! throws NullPointerException. Device id, model
        // and firmware come from securityConfigUtils. The check below throws IOException on
        // failure, so a returned body is non-null.
        val caller: Call<GenericResponse?> = servicesReaderJsonApiRest.getAuthToken(
                "2",
                email!!,
                password!!,
                securityConfigUtils.deviceId,
                securityConfigUtils.deviceModel,
                IdSource.TAGUSBOOKS.id,
                securityConfigUtils.firmware
        )
        val response = caller.execute()
        if (!response.isSuccessful || response.body() == null) {
            throw IOException("Bad Response: " + response.code())
        }
        return response.body()
    }

    /* ServicesReaderXmlApiRest */
    @Throws(Exception::class)
    fun getBookInfo(isbn: String): BookInfoResponse {
        // Blocks for the download and then parses with the "<br>" retry. Network and parse errors
        // both propagate to the caller.
        return parseBookInfoWithFix(getBookInfoString(isbn))
    }

    /**
     * Streams the body straight into a DOM parser. A bad status or a missing body is reported as
     * RuntimeException, not IOException.
     */
    @Throws(IOException::class)
    fun getXMLDocumentLectorExtendido(idUser: Int): Document {
        val caller: Call<ResponseBody?> = servicesReaderXmlApiRest.dameLectorExtendido(idUser)
        val response: Response<ResponseBody?> = caller.execute()
        if (!response.isSuccessful || response.body() == null) {
            throw RuntimeException("Bad response /dameLectorExtendido")
        }
        val builder: DocumentBuilder = newDocumentBuilder()
        return builder.parse(response.body()!!.byteStream())
    }

    /**
     * Turns off external general and parameter entities, external DTD loading, XInclude and entity
     * expansion, so a DOCTYPE in the response cannot pull in outside files or URLs. setFeature
     * throws ParserConfigurationException if the platform parser does not support one of these
     * features.
     */
    private fun newDocumentBuilder(): DocumentBuilder {
        val factory: DocumentBuilderFactory = DocumentBuilderFactory.newInstance()
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
        factory.isXIncludeAware = false
        factory.isExpandEntityReferences = false
        return factory.newDocumentBuilder()
    }

    /* ServicesTalrenixApiRest */
    fun insertBook(
            isbn: String,
            partnerId: String?,
            idTransaction: String
    ): String {
        // generateMapInsertBook can throw before any request is sent. The raw body text is
        // returned, and a null body fails at !!.
        val caller: Call<ResponseBody?> =
                servicesTalrenixApiRest.insertBook(generateMapInsertBook(isbn, partnerId, idTransaction))
        return caller.execute().body()!!.string()
    }

    fun insertBookPromo(
            isbn: String,
            partnerId: String?,
            idTransaction: String
    ): String {
        // Sends the same parameters as insertBook to the promotional endpoint.
        val caller: Call<ResponseBody?> =
                servicesTalrenixApiRest.insertBookPromo(generateMapInsertBook(isbn, partnerId, idTransaction))
        return caller.execute().body()!!.string()
    }

    /**
     * Success needs three checks to pass: a 2xx status, a non-null body, and the wrapper's own
     * isSuccessful flag. Only then is the inner body returned. If signing failed, request is null
     * and !! throws before any call.
     */
    fun listAllLibraryEbooks(
            userToken: String,
            source: IdSource
    ): ListAllLibraryEbooksResponse {
        val request: ListAllLibraryEbooksRequest? = prepareListAllLibraryEbooksRequest(userToken, source)
        val caller: Call<ResponseRest<ListAllLibraryEbooksResponse>?> =
                servicesTalrenixApiRest.listAllLibraryEbooks(request!!.requestAsMap)
        val response = caller.execute()
        if (!response.isSuccessful
                || response.body() == null
                || !response.body()!!.isSuccessful) {
            throw RuntimeException("Bad response: " + response.code())
        }
        return response.body()!!.body
    }

    fun registerUser(
            user: NewUser,
            firmware: String
    ): GenericResponse? {
        // The request object is passed directly rather than as a map, unlike checkUser.
        val request: RegisterUserRequest = prepareRegisterUserRequest(user, firmware)
        val caller: Call<GenericResponse?> = servicesTalrenixApiRest.registerUser(request)
        return caller.execute().body()
    }

    @Throws(IOException::class)
    fun saveFileDameNotificaciones(signedId: Int) {
        // Passes a fixed callback name, and the body is saved under the name dameNotificaciones.
        val caller: Call<ResponseBody?> = servicesReaderJsonApiRest.dameNotificaciones(signedId, "xxxcallbackxxx")
        val response: Response<ResponseBody?> = caller.execute()
        if (!response.isSuccessful || response.body() == null) {
            throw RuntimeException("Bad response /dameNotificaciones")
        }
        saveFile("dameNotificaciones", response.body()!!.string())
    }

    @Throws(IOException::class)
    fun saveFileDameRedes(signedId: Int) {
        // Same flow as saveFileDameNotificaciones, saved under the name dameRedes.
        val caller: Call<ResponseBody?> = servicesReaderJsonApiRest.dameRedes(signedId, "xxxcallbackxxx")
        val response: Response<ResponseBody?> = caller.execute()
        if (!response.isSuccessful || response.body() == null) {
            throw RuntimeException("Bad response /dameRedes")
        }
        saveFile("dameRedes", response.body()!!.string())
    }

    @Throws(IOException::class)
    fun saveFileLectorExtendido(idUser: Int, isbnBook: String) {
        val token: String? = SessionManager.getInstance()!!.authToken
        // URLEncoder.encode(String) uses the platform default charset. The numeric argument is
        // sent as it is.
        var caller: Call<String?> = servicesReaderXmlApiRest.dameLectorExtendido(
                idUser, isbnBook,
                URLEncoder.encode(token), 6, "xxxcallbackxxx"
        )
        var response = caller.execute()
        // On a 401 the session is synchronized and the call is repeated exactly once, with the
        // token the sync stored. A second failure falls through to the check below.
        if (HttpURLConnection.HTTP_UNAUTHORIZED == response.code()) { // Unauthorized Error
            SessionManager.getInstance()!!.synchronizeDataSession()
            caller = servicesReaderXmlApiRest.dameLectorExtendido(
                    idUser, isbnBook,
                    URLEncoder.encode(SessionManager.getInstance()!!.authToken), 6, "xxxcallbackxxx"
            )
            response = caller.execute()
        }
        if (!response.isSuccessful || response.body() == null) {
            throw RuntimeException("Bad response /dameLectorExtendido")
        }
        // The file name is derived from the ISBN, so "978X" is saved as
        // "978X.dameLectorExtendido".
        saveFile("$isbnBook.dameLectorExtendido", response.body())
    }

    /**
     * isbn must be non-null. A non-2xx status calls onError with an Error carrying the code. Parse
     * failures and transport failures are logged and passed to onError.
     */
    fun getBookInfo(isbn: String?, result: BookInfoResult) {
        val callback: Callback<String?> = object : Callback<String?> {
            override fun onResponse(call: Call<String?>, response: Response<String?>) {
                if (response.isSuccessful) {
                    try {
                        result.onSuccess(parseBookInfoWithFix(response.body()))
                    } catch (e: Exception) {
                        LogUtil.e(e)
                        result.onError(e)
                    }
                } else {
                    result.onError(Error("Bad response: " + response.code()))
                }
            }

            override fun onFailure(call: Call<String?>, t: Throwable) {
                LogUtil.e(t)
                result.onError(t)
            }
        }
        servicesReaderXmlApiRest.getBookInfo(isbn!!).enqueue(callback)
    }

    /**
     * onSuccess receives the parsed response, and onError receives HTTP, parse or transport
     * failures. An exception thrown inside onSuccess is caught and also sent to onError.
     */
    interface BookInfoResult {
        fun onSuccess(response: BookInfoResponse)
        fun onError(t: Throwable)
    }

    /**
     * Always returns the same constant, so check-user and register requests share one source id
     * and signing key.
     */
    private fun getUserIdSource(): IdSource {
        return IdSource.TAGUSBOOKS
    }

    fun unbindDevice(deviceId: String?, token: String?, callback: Callback<ResponseBody?>?) {
        // deviceId and token must be non-null. The call is enqueued, and its result goes only to
        // the supplied callback.
        servicesReaderXmlApiRest.unbindDevice(deviceId!!, token!!).enqueue(callback)
    }

    /**
     * Host names for the services. Only the first is public.
     */
    companion object {
        const val TALRENIX_SERVICES: String = "services.ebookstore.example"
        private const val TALRENIX_SERVICES_PRE: String = "pre.services.ebookstore.example"
    }
}
