/*
 * Declares the Retrofit contract for the event app's backend, with one HTTP endpoint per method.
 * Each method returns a Call that sends nothing until the caller runs execute or enqueue.
 * Authentication, profile, leads, favourites, messaging, agenda and voting calls POST a body.
 * Directory, catalogue and lookup lists use GET with query parameters. Many calls also pass a
 * token as a "token" query parameter. Some lookups are keyed by an earlier result: states take a
 * country id, cities take a state id, and job titles, job functions and business activities take
 * an industry id.
 */
package com.dalnobex.event.dao.api

import com.dalnobex.event.dao.model.agenda.AgendaDetail
import com.dalnobex.event.dao.model.agenda.UpdateAgendaRequest
import com.dalnobex.event.dao.model.agenda.UpdateAgendaResponse
import com.dalnobex.event.dao.model.auth.AppEditions
import com.dalnobex.event.dao.model.auth.AuthAppRequest
import com.dalnobex.event.dao.model.auth.GuestRequest
import com.dalnobex.event.dao.model.auth.GuestResponse
import com.dalnobex.event.dao.model.auth.LoginRequest
import com.dalnobex.event.dao.model.auth.LoginResponse
import com.dalnobex.event.dao.model.auth.LogoutRequest
import com.dalnobex.event.dao.model.auth.LogoutResponse
import com.dalnobex.event.dao.model.exhibitor.ExhibitorResponseData
import com.dalnobex.event.dao.model.exhibitor.GetFavExRequest
import com.dalnobex.event.dao.model.exhibitor.GetFavExResponse
import com.dalnobex.event.dao.model.exhibitor.PostFavExRequest
import com.dalnobex.event.dao.model.exhibitor.PostFavExResponse
import com.dalnobex.event.dao.model.inbox.GetNotificationRequest
import com.dalnobex.event.dao.model.inbox.NotificationResponseData
import com.dalnobex.event.dao.model.inbox.RegNotificationResponse
import com.dalnobex.event.dao.model.inbox.RegisterNotificationRequest
import com.dalnobex.event.dao.model.leads.ExLeadResponse
import com.dalnobex.event.dao.model.leads.GetLeadRequest
import com.dalnobex.event.dao.model.leads.LeadDataResponse
import com.dalnobex.event.dao.model.leads.PostDeleteExLeads
import com.dalnobex.event.dao.model.leads.PostExLeadsResponse
import com.dalnobex.event.dao.model.leads.PostExhibitorLeadDetail
import com.dalnobex.event.dao.model.map.FloorPlanData
import com.dalnobex.event.dao.model.message.ExhibitorMessageResponse
import com.dalnobex.event.dao.model.message.MessageRequest
import com.dalnobex.event.dao.model.message.MessageResponse
import com.dalnobex.event.dao.model.message.SendMessage
import com.dalnobex.event.dao.model.message.SendMessageResponse
import com.dalnobex.event.dao.model.module.AppModule
import com.dalnobex.event.dao.model.module.AppModuleRequest
import com.dalnobex.event.dao.model.product.DeleteProductResponse
import com.dalnobex.event.dao.model.product.GetFavProdRequest
import com.dalnobex.event.dao.model.product.GetFavProdResponse
import com.dalnobex.event.dao.model.product.PostFavProdRequest
import com.dalnobex.event.dao.model.product.PostFavProdResponse
import com.dalnobex.event.dao.model.product.ProdCategoryResponse
import com.dalnobex.event.dao.model.product.ProdDataResponse
import com.dalnobex.event.dao.model.product.ProdStatusResponse
import com.dalnobex.event.dao.model.profile.ProfileRequest
import com.dalnobex.event.dao.model.profile.ProfileResponse
import com.dalnobex.event.dao.model.profile.UpdateProfileRequest
import com.dalnobex.event.dao.model.profile.UpdateProfileResponse
import com.dalnobex.event.dao.model.register.RegisterResponseData
import com.dalnobex.event.dao.model.register.SendRequestRegister
import com.dalnobex.event.dao.model.session.ItemSessionData
import com.dalnobex.event.dao.model.speaker.SpeakerData
import com.dalnobex.event.dao.model.sponsor.SponsorData
import com.dalnobex.event.dao.model.support.PostAppSupportRequest
import com.dalnobex.event.dao.model.support.PostAppSupportResponse
import com.dalnobex.event.dao.model.vd.VisitorDirectoryResponse
import com.dalnobex.event.dao.model.voting.UpdateAnswerResponse
import com.dalnobex.event.dao.model.voting.VotingRequest
import com.dalnobex.event.dao.model.voting.VotingResponse
import com.dalnobex.event.master.model.AgeGroupResponse
import com.dalnobex.event.master.model.BusinessActivityResponse
import com.dalnobex.event.master.model.CityResponse
import com.dalnobex.event.master.model.CountryResponse
import com.dalnobex.event.master.model.EntityResponse
import com.dalnobex.event.master.model.EntityTypeResponse
import com.dalnobex.event.master.model.IndustryJobTitleResponse
import com.dalnobex.event.master.model.IndustryResponse
import com.dalnobex.event.master.model.JobFunctionResponse
import com.dalnobex.event.master.model.JobTitleResponse
import com.dalnobex.event.master.model.SalutationResponse
import com.dalnobex.event.master.model.SeniorityLevelResponse
import com.dalnobex.event.master.model.StateData
import com.dalnobex.event.ui.directory.search.SearchVisitorRequest
import com.dalnobex.event.ui.directory.search.SearchVisitorResponse
import com.dalnobex.event.ui.product.create.AddProductDetail
import com.dalnobex.event.ui.product.create.AddProductResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Retrofit builds the implementation at runtime from these annotations. Because every path starts
 * with "/", it resolves against the root of the base URL's host, and any path segments in the base
 * URL are dropped.
 */
interface ApiService {

    /**
     * This is the only method that declares Content-Type, explicitly JSON in UTF-8, rather than an
     * Accept header. No token is passed, so this call does not depend on an earlier login.
     */
    @Headers("Content-Type: application/json;charset=utf-8")
    @POST("/authenticate_app")
    fun getAppList(
        @Body request: AuthAppRequest
    ): Call<AppEditions?>

    /**
     * Sends no token query parameter, because everything the endpoint needs travels in the
     * serialized LoginRequest body.
     */
    @Headers("Accept: application/json")
    @POST("/authenticate_user")
    fun authenticateUser(
        @Body loginRequest: LoginRequest
    ): Call<LoginResponse>

    /**
     * Guest sign-in, like user login, carries only a body and no token query parameter.
     */
    @Headers("Accept: application/json")
    @POST("/authenticate_guest")
    fun authenticateGuest(
        @Body guestRequest: GuestRequest
    ): Call<GuestResponse>

    /**
     * The nullable response type argument lets callers handle a body that parses to nothing. That
     * is the same pattern getAppList uses.
     */
    @Headers("Accept: application/json")
    @POST("/get_app_modules")
    fun getAppModuleList(
        @Body request: AppModuleRequest
    ): Call<AppModule?>

    /**
     * Logout passes its data only in the body, so whatever identifies the session must be inside
     * LogoutRequest.
     */
    @Headers("Accept: application/json")
    @POST("/logout")
    fun logout(
        @Body logoutRequest: LogoutRequest
    ): Call<LogoutResponse>

    @Headers("Accept: application/json")
    @POST("/get_profile")
    fun getProfile(
        @Body profileRequest: ProfileRequest
    ): Call<ProfileResponse>

    /**
     * Retrofit adds each map entry as a URL-encoded key=value query parameter, in the map's
     * iteration order. The caller therefore decides which keys are sent; this interface fixes none
     * of them.
     */
    @GET("/registration_agendas")
    fun getMyAgendas(
        @QueryMap data: Map<String,String>
    ): Call<AgendaDetail>

    /**
     * Uses the same query-map approach as getMyAgendas, so the map's contents alone decide the
     * request's parameters.
     */
    @GET("/sponsors")
    fun getSponsorData(
        @QueryMap data: Map<String,String>
    ): Call<SponsorData>

    @GET("/speakers")
    fun getSpeakerData(
        @QueryMap data: Map<String,String>
    ): Call<SpeakerData>

    /**
     * The map type admits null keys and values. Retrofit, however, throws IllegalArgumentException
     * while building the request if it meets a null key or a null value, so callers must leave
     * those out.
     */
    @GET("/item_sessions")
    fun getItemSessions(
        @QueryMap data: Map<String?, String?>
    ): Call<ItemSessionData>

    /**
     * Query parameters are appended in declaration order, for example ?event=3&token=abc&edition=2
     * for id 3, token "abc" and edition 2.
     */
    @GET("/product_categories")
    fun getProductCategoriesData(
        @Query("event") id:Int,
        @Query("token") token:String,
        @Query("edition") edition:Int
    ): Call<ProdCategoryResponse>

    /**
     * The product list is filtered only by whatever keys the caller puts into the map.
     */
    @GET("/products")
    fun getProducts(
        @QueryMap data: Map<String, String>
    ): Call<ProdDataResponse>

    /**
     * The trailing comma after the parameter is valid Kotlin and has no effect on the request.
     */
    @Headers("Accept: application/json")
    @POST("/get_exhibitor_leads")
    fun getExhibitorLeads(
        @Body getLeadRequest: GetLeadRequest,
    ): Call<LeadDataResponse>

    /**
     * Takes the same GetLeadRequest body as getExhibitorLeads but parses the reply as a single
     * ExLeadResponse.
     */
    @Headers("Accept: application/json")
    @POST("/get_exhibitor_lead")
    fun getExhibitorLead(
        @Body getLeadRequest: GetLeadRequest,
    ): Call<ExLeadResponse>

    /**
     * The token travels in the URL while the lead data travels in the JSON body. The reply is
     * parsed into the same PostDeleteExLeads type that was sent.
     */
    @Headers("Accept: application/json")
    @POST("/delete_exhibitor_lead")
    fun postDeleteExhibitorLeads(
        @Query("token") token:String,
        @Body  postExLeads: PostDeleteExLeads,
    ): Call<PostDeleteExLeads>

    /**
     * As with lead deletion, the body and the parsed reply share one type, ProdStatusResponse.
     */
    @Headers("Accept: application/json")
    @POST("/set_status_exhibitor_products")
    fun postExhibitorProductChangeStatus(
        @Query("token") token:String,
       @Body prodStatusResponse: ProdStatusResponse,
    ): Call<ProdStatusResponse>

    @Headers("Accept: application/json")
    @POST("/post_exhibitor_leads")
    fun postExhibitorLeads(
        @Query("token") token:String,
        @Body postExhibitorLeadDetail: PostExhibitorLeadDetail,
    ): Call<PostExLeadsResponse>

    /**
     * Shares AddProductDetail and AddProductResponse with updateExhibitorProduct. Only the
     * endpoint path separates creating a product from updating one.
     */
    @Headers("Accept: application/json")
    @POST("/add_exhibitor_product")
    fun postExhibitorProduct(
        @Query("token") token:String,
        @Body addProductDetail: AddProductDetail
    ):Call<AddProductResponse>

    /**
     * The token goes in the query string, and the support request itself is serialized into the
     * body.
     */
    @Headers("Accept: application/json")
    @POST("/post_app_support")
    fun postAppSupport(
        @Query("token") token: String,
        @Body postAppSupportResponse: PostAppSupportRequest
    ):Call<PostAppSupportResponse>

    @Headers("Accept: application/json")
    @POST("/update_exhibitor_product")
    fun updateExhibitorProduct(
        @Query("token") token:String,
        @Body addProductDetail: AddProductDetail
    ):Call<AddProductResponse>

    /**
     * Uses the same event, edition and token inputs as getExhibitorData, though it declares them
     * in a different order. That order decides where each parameter appears in the query string.
     */
    @GET("/floor-plans")
    fun getFloorPlanData(
        @Query("event") id:Int,
        @Query("edition") edition:Int,
        @Query("token") token:String
    ): Call<FloorPlanData>

    /**
     * Reading favourites is a POST with a body, not a GET, so the filter criteria travel in
     * GetFavExRequest.
     */
    @Headers("Accept: application/json")
    @POST("/get_favorite_exhibitors")
    fun getFavoriteExhibitor(
     @Query("token") token:String,
     @Body getFavExRequest: GetFavExRequest
    ): Call<GetFavExResponse>

    @Headers("Accept: application/json")
    @POST("/get_favorite_products")
    fun getFavoriteProduct(
        @Query("token") token:String,
        @Body getFavProdRequest: GetFavProdRequest
    ): Call<GetFavProdResponse>

    @Headers("Accept: application/json")
    @POST("/post_favorite_exhibitors")
    fun postFavoriteExhibitor(
        @Query("token") token:String?,
        @Body postFavExRequest: PostFavExRequest
    ): Call<PostFavExResponse>

    /**
     * The nullable token behaves as in postFavoriteExhibitor: a null value drops the parameter
     * from the URL.
     */
    @Headers("Accept: application/json")
    @POST("/post_favorite_products")
    fun postFavoriteProduct(
        @Query("token") token:String?,
        @Body postFavProdRequest: PostFavProdRequest
    ): Call<PostFavProdResponse>

    /**
     * This is the root of the location lookups. Its results supply the country ids that
     * getStateList needs.
     */
    @GET("/get_countries")
    fun getCountryList(
        @Query("token") token: String
    ): Call<CountryResponse>

    @GET("/get_salutations")
    fun getSalutationList(
        @Query("token") token: String
    ):Call<SalutationResponse>

    /**
     * The country argument is an id, typically taken from a getCountryList result. The request is
     * sent as ?token=…&country=<id>.
     */
    @GET("/get_states")
    fun getStateList(
        @Query("token") token: String,
        @Query("country") country:Int
    ):Call<StateData>

    /**
     * Takes a state id from getStateList, which completes the country, state, city chain.
     */
    @GET("/get_cities")
    fun getCityList(
        @Query("token") token: String,
        @Query("state") state:Int
    ):Call<CityResponse>

    @GET("/get_industries")
    fun getIndustryList(
        @Query("token") token: String
    ):Call<IndustryResponse>

    /**
     * Job titles are filtered by an industry id, typically from getIndustryList.
     */
    @GET("/get_industry_job_titles")
    fun getIndustryJobTitleList(
        @Query("token") token: String,
        @Query("industry") industry:Int
    ):Call<IndustryJobTitleResponse>

    /**
     * The industry id is nullable. When it is null, Retrofit omits the industry parameter and
     * sends only the token.
     */
    @GET("/get_industry_job_functions")
    fun getJobFunctionList(
        @Query("industry") industry:Int?,
        @Query("token") token: String
    ):Call<JobFunctionResponse>

    @GET("/get_seniority_levels")
    fun getSeniorityList(
        @Query("token") token:String
    ):Call<SeniorityLevelResponse>

    @GET("/get_entity_types")
    fun getEntityTypes(
        @Query("token") token:String
    ):Call<EntityTypeResponse>

    @GET("/get_entities")
    fun getEntityList(
        @Query("token") token:String
    ):Call<EntityResponse>

    /**
     * Sends the industry under the query name industry_id, unlike the "industry" name used by the
     * other industry-filtered lookups. Only the annotation value reaches the server.
     */
    @GET("/get_business_activities")
    fun getBusinessActivities(
        @Query("token") token:String,
        @Query("industry_id") industry: Int
    ):Call<BusinessActivityResponse>

    @GET("/get_job_titles")
    fun getJobTitleList(
        @Query("token") token:String
    ):Call<JobTitleResponse>

    @GET("/get_age_groups")
    fun getAgeGroupList(
        @Query("token") token:String
    ):Call<AgeGroupResponse>


    /**
     * The profile changes go in the body, and the session token goes in the query string.
     */
    @Headers("Accept: application/json")
    @POST("/update_profile")
    fun updateProfileRequest(
        @Query("token") token:String,
        @Body updateProfileRequest: UpdateProfileRequest
    ):Call<UpdateProfileResponse>

    /**
     * Like the other authenticate endpoints, this sends no token query parameter, and everything
     * is carried in SendRequestRegister.
     */
    @Headers("Accept: application/json")
    @POST("/authenticate_send_ref_number")
    fun authenticateSendRefNumber(
        @Body sendRequestRegister: SendRequestRegister
    ):Call<RegisterResponseData>

    @GET("/exhibitors")
    fun getExhibitorData(
        @Query("event") eventId: Int,
        @Query("edition") edition:Int,
        @Query("token") token:String
    ):Call<ExhibitorResponseData>

    @HTTP(method = "DELETE", path = "/delete_exhibitor_product", hasBody = true)
    @Headers("Accept: application/json")
    fun deleteExhibitorProduct(
        @Query("token") token:String,
        @Body model: DeleteProductResponse
    ):Call<DeleteProductResponse>

    /**
     * Sends the same MessageRequest body type as getExhibitorMessages, but to a different path and
     * with a different response type.
     */
    @Headers("Accept: application/json")
    @POST("/get_message")
    fun getMessage(
       @Body request: MessageRequest
    ):Call<MessageResponse>

    /**
     * Registers for notifications using only the body; no token query parameter is declared.
     */
    @Headers("Accept: application/json")
    @POST("/register_notification_user")
    fun registerNotificationUser(
        @Body regNotificationRequest: RegisterNotificationRequest
    ):Call<RegNotificationResponse>

    @Headers("Accept: application/json")
    @POST("/send_message")
    fun sendMessage(
        @Body request: SendMessage
    ):Call<SendMessageResponse>

    /**
     * Fetches notifications by pairing the token query parameter with filter data in
     * GetNotificationRequest.
     */
    @Headers("Accept: application/json")
    @POST("/get_notifications")
    fun getNotifications(
        @Query("token") token:String,
        @Body notificationRequest: GetNotificationRequest
    ):Call<NotificationResponseData>

    /**
     * Reuses MessageRequest, so a change to that class affects both this endpoint and getMessage.
     */
    @Headers("Accept: application/json")
    @POST("/exhibitor_messages")
    fun getExhibitorMessages(
        @Body request: MessageRequest
    ):Call<ExhibitorMessageResponse>

    /**
     * The visitor directory is paged or filtered only through the keys the caller places in the
     * map.
     */
    @GET("/visitor_directory")
    fun getVisitorDirectory(
        @QueryMap data: Map<String,String>
    ):Call<VisitorDirectoryResponse>

    /**
     * Visitor search criteria are sent as a POST body, not as query parameters.
     */
    @Headers("Accept: application/json")
    @POST("/search_visitor")
    fun searchVisitors(
       @Body query: SearchVisitorRequest
    ):Call<SearchVisitorResponse>

    @Headers("Accept: application/json")
    @POST("/add_to_agenda")
    fun updateAgenda(
       @Body query: UpdateAgendaRequest
    ): Call<UpdateAgendaResponse>

    @GET("/get_subjects")
    @Headers("Accept: application/json")
    fun getSubjects(
        @QueryMap data: Map<String,String>
    ):Call<VotingResponse>

    /**
     * Submitting an answer sends the token in the URL and the VotingRequest in the body. The reply
     * is parsed as UpdateAnswerResponse, not as the VotingResponse that getSubjects returns.
     */
    @Headers("Accept: application/json")
    @POST("/update_answer")
    fun updateAnswer(
        @Query("token") token:String,
        @Body request: VotingRequest
    ):Call<UpdateAnswerResponse>

}
