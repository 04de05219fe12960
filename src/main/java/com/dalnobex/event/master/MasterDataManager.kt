/*
 * Downloads master lookup lists (salutations, age groups, industries, entity types, business
 * activities, job titles, entities, seniority levels, countries, states, cities and job functions)
 * from the REST API and hands each result to a caller-supplied Handler. Every public method
 * defines a local Runnable and starts it on a new Thread. That runnable reads the token from
 * appPreferences, asks getMasterAPI for an ApiService whose cache file is named after the list,
 * runs the call synchronously and validates it. It then turns the items into MasterData and posts
 * one Message. On success the Message carries the list in obj and "SUCCESS" = true in its bundle;
 * on failure it carries a status code in what and "MESSAGE" in the bundle.
 */
package com.dalnobex.event.master

import android.os.Bundle
import android.os.Handler
import android.os.Message
import com.dalnobex.event.BuildConfig
import com.dalnobex.event.dao.api.ApiService
import com.dalnobex.event.dao.api.ApiServiceUtil
import com.dalnobex.event.dao.api.ApiServiceUtil.CacheInterceptor
import com.dalnobex.event.dao.preferences.AppPreferences
import com.dalnobex.event.dao.remote.exception.WebServiceException
import com.dalnobex.event.helper.mvp.IDataManager
import com.dalnobex.event.master.model.BusinessActivityResponse
import com.dalnobex.event.master.model.MasterData
import com.dalnobex.event.utils.ServiceValidationUtil
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.util.ArrayList
import java.util.Collections

/**
 * Both cache arguments default to null, and in that case getMasterAPI sets no client of its own,
 * so nothing is cached on disk unless the caller passes both.
 */
class MasterDataManager(dataManager: IDataManager,
                        private var mCacheInterceptor: CacheInterceptor? = null,
                        private var cacheDirectory: File? = null) {
    /**
     * Only the preferences object is kept, not the IDataManager. Each download reads the token
     * from it when its thread runs, so a token changed after construction is still used.
     */
    private val appPreferences: AppPreferences = dataManager.appPreferenceManager

    // Responses are cached on disk only when a cache directory, an interceptor and a file name are all given
    fun getMasterAPI(cacheDirectory: File? = this.cacheDirectory, cacheInterceptor: CacheInterceptor? = this.mCacheInterceptor, fileName : String? = null): ApiService {
        // A new Retrofit instance and ApiService are built on every call. The base URL comes from
        // BuildConfig, and Gson maps the JSON bodies onto the response models.
        val builder = Retrofit.Builder().baseUrl(BuildConfig.API_URL).addConverterFactory(GsonConverterFactory.create())
        // If either cache argument is null, or the file name is null or empty, no client is set
        // and Retrofit falls back to its default OkHttp client.
        if (cacheDirectory != null && cacheInterceptor != null) {
            if (fileName != null && fileName.isNotEmpty()) {
                // The file name becomes a child of the cache directory, so each list, and each id
                // for the keyed lists, gets its own cache location. For example, getStateList(12,
                // h) uses "<cacheDirectory>/state_12".
                builder.client(ApiServiceUtil.getCacheHttpClient(File(cacheDirectory, fileName), cacheInterceptor))
            }
        }
        // create returns a Retrofit proxy implementing ApiService. Its calls are run later with
        // execute() on the worker thread.
        return builder.build().create(ApiService::class.java)
    }


    /**
     * Returns at once. The result arrives later through handler, on that handler's looper thread,
     * and is the only list here delivered in server order without sorting.
     */
    fun getSalutationList(handler: Handler) {
        // The local class captures handler and the manager's appPreferences, so each run needs
        // nothing else passed in.
        class DownloadSalutations : Runnable {
            /**
             * One text serves as the validation message, the message for a false response flag and
             * the fallback for caught exceptions.
             */
            private var failedMessage = "Failed to download salutation list"
            override fun run() {
                // obtainMessage sets the handler as target. The bundle is attached before the try
                // so that both the success and failure paths write into the same one.
                val message: Message = handler.obtainMessage()
                val bundle: Bundle = Bundle()
                message.data = bundle
                try {

                    val token = appPreferences.editionPreferences.token

                    // execute() blocks until the server answers or fails, which is why the work
                    // runs on its own thread rather than the caller's.
                    val response = getMasterAPI(fileName = "salutation").getSalutationList(token).execute()
                    // Anything this check throws falls into the catch below and is reported like
                    // every other failure.
                    ServiceValidationUtil.validateDownloadResponse(response, failedMessage)
                    // An empty body makes !! throw a NullPointerException, which also ends up in
                    // the catch as a failed download.
                    val body = response.body()!!
                    // The flag is nullable in this response model. A missing flag therefore throws
                    // through !!, while an explicit false takes the else branch; both end as
                    // failures.
                    if(body.response!!) {
                        // A missing list is treated as empty, so the caller gets success with zero
                        // items rather than an error.
                        val salutationList = body.salutationList ?: emptyList()
                        val list = ArrayList<MasterData>(salutationList.size)
                        for (salutation in salutationList) {
                            // One item with a null id or text throws, and the whole list is
                            // reported as failed instead of that item being skipped.
                            list.add(MasterData(salutation.salutationId!!, salutation.salutation!!, true))
                        }
                        message.obj = list
                        bundle.putBoolean("SUCCESS", true)
                    } else {
                        // A false flag is turned into an exception with code 500 so that it
                        // follows the same catch path as network and parsing errors.
                        throw WebServiceException(failedMessage, 500)
                    }
                } catch (exception: Exception) {
                    // This single conversion handles the WebServiceException above as well as IO,
                    // parsing and null-assertion errors, and yields the status code and text sent
                    // to the handler.
                    val exException = ServiceValidationUtil.validateDownloadException(exception, failedMessage, 500)
                    // On success what is never set, so receivers must check the "SUCCESS" flag
                    // rather than rely on what alone.
                    message.what = exException.statusCode
                    bundle.putString("MESSAGE", exException.message)
                }
                // Runs after both branches, so each call posts exactly one message.
                handler.sendMessage(message)
            }


        }


        (Thread(DownloadSalutations()))
            .start()
    }

    /**
     * Same flow as getSalutationList, but the flag is a plain Boolean and the result is sorted
     * before delivery.
     */
    fun getAgeGroupList(handler: Handler) {
        class DownloadAgeGroups : Runnable {
            override fun run() {
                val message: Message = handler.obtainMessage()
                val bundle: Bundle = Bundle()
                message.data = bundle
                try {

                    val token = appPreferences.editionPreferences.token

                    // Results are cached under "age_group" when caching is enabled.
                    val response = getMasterAPI(fileName = "age_group").getAgeGroupList(token).execute()
                    ServiceValidationUtil.validateDownloadResponse(response, "Failed to download age group list")
                    val body = response.body()!!
                    if(body.response) {
                        val data = body.data ?: emptyList()
                        val list = ArrayList<MasterData>(data.size)
                        for (groupResponse in data) {
                            // A null id or label in any group fails the whole download.
                            list.add(MasterData(groupResponse.ageGroupId!!, groupResponse.ageGroup!!, true))
                        }
                        // Sorting is in place with MasterData.MasterValueCompare, so the caller
                        // receives the list in that comparator's order rather than the server's.
                        Collections.sort(list, MasterData.MasterValueCompare())
                        message.obj = list
                        bundle.putBoolean("SUCCESS", true)
                    } else {
                        throw WebServiceException("Failed to download age group list", 500)
                    }
                } catch (exception: Exception){
                    val exException = ServiceValidationUtil.validateDownloadException(exception, "Failed to download age group list", 500)
                    message.what = exException.statusCode
                    bundle.putString("MESSAGE", exException.message)
                }
                handler.sendMessage(message)
            }
        }
        (Thread(DownloadAgeGroups()))
            .start()
    }

    /**
     * Delivers the industry list sorted by MasterData.MasterValueCompare. Its ids are what
     * getBusinessActivities, getIndustryJobTitleList and getJobFunctionList take as industryId.
     */
    fun getIndustryList(handler: Handler) {
        class Industry : Runnable {
            override fun run() {
                val message: Message = handler.obtainMessage()
                val bundle = Bundle()
                message.data = bundle
                try {

                    val token = appPreferences.editionPreferences.token

                    // All industries share the single cache file "industry".
                    val response = getMasterAPI(fileName = "industry").getIndustryList(token).execute()
                    ServiceValidationUtil.validateDownloadResponse(response, "Failed to download industry list")
                    val body = response.body()!!
                    if (body.response) {
                        val industryList = body.industryList ?: emptyList()
                        val list = ArrayList<MasterData>(industryList.size)
                        for (industry in industryList) {
                            // Each industry's name becomes the MasterData text.
                            list.add(MasterData(industry.industryId!!, industry.name!!, true))
                        }
                        Collections.sort(list, MasterData.MasterValueCompare())
                        message.obj = list
                        bundle.putBoolean("SUCCESS", true)
                    } else {
                        throw WebServiceException("Failed to download industry list", 500)
                    }
                } catch (exception: Exception) {
                    val exException = ServiceValidationUtil.validateDownloadException(exception, "Failed to download industry list", 500)
                    message.what = exException.statusCode
                    bundle.putString("MESSAGE", exException.message)
                }
                handler.sendMessage(message)
            }

        }
        (Thread(Industry())).start()
    }

    /**
     * Fetches entity types, which come from a different endpoint and cache file ("entity_type")
     * than getEntityList.
     */
    fun getEntityTypes(handler : Handler) {
        class EntityTypeList : Runnable {
            override fun run() {
                val message = handler.obtainMessage()
                val bundle = Bundle()
                message.data = bundle
                try {

                    val token = appPreferences.editionPreferences.token

                    val response = getMasterAPI(fileName = "entity_type").getEntityTypes(token).execute()
                    ServiceValidationUtil.validateDownloadResponse(response, "Failed to download entity type")
                    val body = response.body()!!
                    if (body.response) {
                        val entityTypes = body.data ?: emptyList()
                        val list = ArrayList<MasterData>(entityTypes.size)
                        for(data in entityTypes) {
                            // Each item's id and entityType become the MasterData pair, and a null
                            // in either fails the download.
                            list.add(MasterData(data.id!!, data.entityType!!, true))
                        }
                        Collections.sort(list, MasterData.MasterValueCompare())
                        message.obj = list
                        bundle.putBoolean("SUCCESS", true)
                    } else {
                        throw WebServiceException("Failed to download entity type", 500)
                    }
                } catch (exception : Exception) {
                    val exException = ServiceValidationUtil.validateDownloadException(exception, "Failed to download entity type", 500)
                    message.what = exException.statusCode
                    bundle.putString("MESSAGE", exException.message)
                }
                handler.sendMessage(message)
            }
        }
        Thread(EntityTypeList()).start()
    }

    /**
     * Unlike the other methods, this delivers the response's own activity objects, not MasterData,
     * and does not sort them. Items whose id appears in selectedList are marked checked so that a
     * previous selection can be shown again.
     */
    fun getBusinessActivities(industryId : Int, selectedList: List<BusinessActivityResponse.BusinessActivity>?, handler: Handler) {
        class BusinessActivityList : Runnable {
            override fun run() {
                val message: Message = handler.obtainMessage()
                val bundle: Bundle = Bundle()
                message.data = bundle
                try {

                    val token = appPreferences.editionPreferences.token

                    // The cache file is keyed by industry, so industryId 5 uses "activities_5" and
                    // different industries never share cached results.
                    val response = getMasterAPI(fileName = "activities_$industryId").getBusinessActivities(token, industryId).execute()
                    ServiceValidationUtil.validateDownloadResponse(response, "Failed to download activities")
                    val body = response.body()!!
                    if (body.response) {
                        val list = body.data ?: emptyList()
                        // A null or empty selection skips marking, leaving each item's checked
                        // state as the server sent it.
                        if(selectedList != null && selectedList.isNotEmpty()) {
                            // The nested loop compares every activity with every selected entry.
                            // With selected ids {3, 7} and server ids 1, 3 and 5, only activity 3
                            // is checked; id 7 has no match and is ignored.
                            for (activity in list) {
                                for(businessActivity in selectedList) {
                                    if(businessActivity.id == activity.id) {
                                        // Checking is only ever set to true here, never cleared,
                                        // and duplicate ids in selectedList simply set it again.
                                        activity.isChecked = true
                                    }
                                }
                            }
                        }
                        // The delivered list is the same list object parsed from the body, so the
                        // isChecked changes are visible to the receiver.
                        message.obj = list
                        bundle.putBoolean("SUCCESS", true)
                    } else {
                        throw WebServiceException("Failed to download activities", 500)
                    }
                } catch (exception: Exception){
                    val exException = ServiceValidationUtil.validateDownloadException(exception, "Failed to download activities", 500)
                    message.what = exException.statusCode
                    bundle.putString("MESSAGE", exException.message)
                }
                handler.sendMessage(message)
            }

        }
        Thread(BusinessActivityList()).start()
    }

    /**
     * Builds the job titles for one industry, adding an extra "Others" entry with id 0 to whatever
     * the server returns.
     */
    fun getIndustryJobTitleList(industryId: Int, handler: Handler) {
        class IndustryJobTitleList : Runnable {
            override fun run() {
                val message: Message = handler.obtainMessage()
                val bundle: Bundle = Bundle()
                message.data = bundle
                try {
                    val token = appPreferences.editionPreferences.token

                    // The cache is keyed by industry, for example "industry_job_title_5" for
                    // industryId 5.
                    val response = getMasterAPI(fileName = "industry_job_title_$industryId").getIndustryJobTitleList(token, industryId).execute()
                    ServiceValidationUtil.validateDownloadResponse(response, "Failed to download job textTitle list")
                    val body = response.body()!!
                    if (body.response) {
                        val jobTitleData = body.data ?: emptyList()
                        // No initial capacity is given because the list holds one more entry than
                        // the server data.
                        val list = ArrayList<MasterData>()
                        // "Others" is added even when the server list is empty, so a successful
                        // result always has at least one item. If the server also returns id 0,
                        // both entries are kept.
                        list.add(MasterData(0, "Others", true))
                        for(data in jobTitleData) {
                            list.add(MasterData(data.jobTitleId!!, data.name!!, true))
                        }
                        // The extra entry is sorted along with the rest, so where "Others" ends up
                        // depends on MasterData.MasterValueCompare.
                        Collections.sort(list, MasterData.MasterValueCompare())
                        message.obj = list
                        bundle.putBoolean("SUCCESS", true)
                    } else {
                        throw WebServiceException("Failed to download job textTitle list", 500)
                    }
                } catch (exception: Exception){
                    val exException = ServiceValidationUtil.validateDownloadException(exception, "Failed to download job textTitle list", 500)
                    message.what = exException.statusCode
                    bundle.putString("MESSAGE", exException.message)
                }
                handler.sendMessage(message)
            }

        }
        Thread(IndustryJobTitleList()).start()
    }

    /**
     * Fetches the job title list without an industry id and without the "Others" entry, cached
     * under "job_title".
     */
    fun getJobTitleList(handler: Handler) {
        class JobTitleList : Runnable {
            override fun run() {
                val message: Message = handler.obtainMessage()
                val bundle: Bundle = Bundle()
                message.data = bundle
                try {
                    val token = appPreferences.editionPreferences.token

                    val response = getMasterAPI(fileName = "job_title").getJobTitleList(token).execute()
                    ServiceValidationUtil.validateDownloadResponse(response, "Failed to download job textTitle list")
                    val body = response.body()!!
                    if (body.response) {

                        // This response exposes the items as jobTitleList, unlike the
                        // industry-specific response, which uses data.
                        val jobTitleData = body.jobTitleList ?: emptyList()
                        val list = ArrayList<MasterData>()
                        for(data in jobTitleData) {
                            list.add(MasterData(data.jobTitleId!!, data.name!!, true))
                        }
                        Collections.sort(list, MasterData.MasterValueCompare())
                        message.obj = list
                        bundle.putBoolean("SUCCESS", true)
                    } else {
                        throw WebServiceException("Failed to download job textTitle list", 500)
                    }
                } catch (exception: Exception) {
                    val exException = ServiceValidationUtil.validateDownloadException(exception, "Failed to download job textTitle list", 500)
                    message.what = exException.statusCode
                    bundle.putString("MESSAGE", exException.message)
                }
                handler.sendMessage(message)
            }

        }
        Thread(JobTitleList()).start()
    }

    /**
     * Fetches the entity list, cached under "entity" and distinct from the "entity_type" list of
     * getEntityTypes.
     */
    fun getEntityList(handler: Handler) {
        class EntityList : Runnable {
            override fun run() {
                val message: Message = handler.obtainMessage()
                val bundle: Bundle = Bundle()
                message.data = bundle
                try {
                    val token = appPreferences.editionPreferences.token

                    val response = getMasterAPI(fileName = "entity").getEntityList(token).execute()
                    ServiceValidationUtil.validateDownloadResponse(response, "Failed to download entity list")
                    val body = response.body()!!
                    if (body.response) {
                        val entityList = body.entityList ?: emptyList()
                        val list = ArrayList<MasterData>(entityList.size)
                        for (entity in entityList) {
                            // Each entity's entityId and name become the MasterData pair.
                            list.add(MasterData(entity.entityId!!, entity.name!!, true))
                        }
                        Collections.sort(list, MasterData.MasterValueCompare())
                        message.obj = list
                        bundle.putBoolean("SUCCESS", true)
                    } else {
                        throw WebServiceException("Failed to download entity list", 500)
                    }
                } catch (exception: Exception){
                    val exException = ServiceValidationUtil.validateDownloadException(exception, "Failed to download entity list", 500)
                    message.what = exException.statusCode
                    bundle.putString("MESSAGE", exException.message)
                }
                handler.sendMessage(message)
            }

        }
        Thread(EntityList()).start()
    }

    /**
     * Delivers seniority levels sorted by MasterData.MasterValueCompare, cached under "seniority".
     */
    fun getSeniorityList(handler: Handler) {
        class SeniorityList : Runnable {
            override fun run() {
                val message: Message = handler.obtainMessage()
                val bundle: Bundle = Bundle()
                message.data = bundle
                try {
                    val token = appPreferences.editionPreferences.token

                    val response = getMasterAPI(fileName = "seniority").getSeniorityList(token).execute()
                    ServiceValidationUtil.validateDownloadResponse(response, "Failed to download seniority list")
                    val body = response.body()!!
                    if (body.response) {
                        val seniorityLevelList = body.seniorityLevelList ?: emptyList()
                        val list = ArrayList<MasterData>(seniorityLevelList.size)
                        for (senior in seniorityLevelList) {
                            // A level with a null id or text fails the whole download.
                            list.add(MasterData(senior.seniorityLevelId!!, senior.seniorityLevel!!, true))
                        }
                        Collections.sort(list, MasterData.MasterValueCompare())
                        message.obj = list
                        bundle.putBoolean("SUCCESS", true)
                    } else {
                        throw WebServiceException("Failed to download seniority list", 500)
                    }
                } catch (exception: Exception){
                    val exException = ServiceValidationUtil.validateDownloadException(exception, "Failed to download seniority list", 500)
                    message.what = exException.statusCode
                    bundle.putString("MESSAGE", exException.message)
                }
                handler.sendMessage(message)
            }

        }
        Thread(SeniorityList()).start()
    }

    /**
     * Delivers countries sorted by MasterData.MasterValueCompare. Their ids are what getStateList
     * takes as countryId.
     */
    fun getCountryList(handler: Handler) {
        class CountryList : Runnable {
            override fun run() {
                val message: Message = handler.obtainMessage()
                val bundle: Bundle = Bundle()
                message.data = bundle
                try {
                    val token = appPreferences.editionPreferences.token

                    // All countries share the single cache file "country".
                    val response = getMasterAPI(fileName = "country").getCountryList(token).execute()
                    ServiceValidationUtil.validateDownloadResponse(response, "Failed to download country list")
                    val body = response.body()!!
                    if (body.response) {
                        val countries = body.data ?: emptyList()
                        val list = ArrayList<MasterData>(countries.size)
                        for (countriesResponse in countries) {
                            list.add(MasterData(countriesResponse.countryId!!, countriesResponse.country!!, true))
                        }
                        Collections.sort(list, MasterData.MasterValueCompare())
                        message.obj = list
                        bundle.putBoolean("SUCCESS", true)
                    } else {
                        throw WebServiceException("Failed to download country list", 500)
                    }
                } catch (exception: Exception){
                    val exException = ServiceValidationUtil.validateDownloadException(exception, "Failed to download country list", 500)
                    message.what = exException.statusCode
                    bundle.putString("MESSAGE", exException.message)
                }
                handler.sendMessage(message)
            }

        }
        Thread(CountryList()).start()
    }

    /**
     * Delivers the states of one country. Their ids are what getCityList takes as stateId.
     */
    fun getStateList(countryId: Int, handler: Handler) {
        class StateList : Runnable {
            override fun run() {
                val message: Message = handler.obtainMessage()
                val bundle: Bundle = Bundle()
                message.data = bundle
                try {
                    val token = appPreferences.editionPreferences.token

                    // The cache is keyed by country, so countryId 12 uses "state_12".
                    val response = getMasterAPI(fileName = "state_$countryId").getStateList(token, countryId).execute()
                    ServiceValidationUtil.validateDownloadResponse(response, "Failed to download state list")
                    val body = response.body()!!
                    if (body.response) {
                        val stateList = body.stateList ?: emptyList()
                        val list = ArrayList<MasterData>(stateList.size)
                        for (stateData in stateList) {
                            list.add(MasterData(stateData.stateId!!, stateData.state!!, true))
                        }
                        Collections.sort(list, MasterData.MasterValueCompare())
                        message.obj = list
                        bundle.putBoolean("SUCCESS", true)
                    } else {
                        throw WebServiceException("Failed to download state list", 500)
                    }
                } catch (exception: Exception){
                    val exException = ServiceValidationUtil.validateDownloadException(exception, "Failed to download state list", 500)
                    message.what = exException.statusCode
                    bundle.putString("MESSAGE", exException.message)
                }
                handler.sendMessage(message)
            }

        }
        Thread(StateList()).start()
    }

    /**
     * Delivers the cities of one state, sorted by MasterData.MasterValueCompare.
     */
    fun getCityList(stateId: Int, handler: Handler) {
        class CityList : Runnable {
            override fun run() {
                val message: Message = handler.obtainMessage()
                val bundle: Bundle = Bundle()
                message.data = bundle
                try {
                    val token = appPreferences.editionPreferences.token

                    // The cache is keyed by state, so stateId 40 uses "city_40".
                    val response = getMasterAPI(fileName = "city_$stateId").getCityList(token, stateId).execute()
                    ServiceValidationUtil.validateDownloadResponse(response, "Failed to download city list")
                    val body = response.body()!!
                    if (body.response) {
                        val cityList = body.cityList ?: emptyList()
                        val list = ArrayList<MasterData>(cityList.size)
                        for (cityData in cityList) {
                            list.add(MasterData(cityData.cityId!!, cityData.name!!, true))
                        }
                        Collections.sort(list, MasterData.MasterValueCompare())
                        message.obj = list
                        bundle.putBoolean("SUCCESS", true)
                    } else {
                        throw WebServiceException("Failed to download city list", 500)
                    }
                } catch (exception: Exception){
                    val exException = ServiceValidationUtil.validateDownloadException(exception, "Failed to download city list", 500)
                    message.what = exException.statusCode
                    bundle.putString("MESSAGE", exException.message)
                }
                handler.sendMessage(message)
            }

        }
        Thread(CityList()).start()
    }

    /**
     * Delivers the job functions of one industry, sorted by MasterData.MasterValueCompare.
     */
    fun getJobFunctionList(industryId : Int, handler : Handler) {
        class JobFunction : Runnable {
            override fun run() {
                val message: Message = handler.obtainMessage()
                val bundle: Bundle = Bundle()
                message.data = bundle
                try {
                    val token = appPreferences.editionPreferences.token

                    // This endpoint takes the industry id before the token, the reverse of
                    // getBusinessActivities and getIndustryJobTitleList. The cache file is keyed
                    // by industry, for example "job_function_5".
                    val response = getMasterAPI(fileName = "job_function_$industryId").getJobFunctionList(industryId, token).execute()
                    ServiceValidationUtil.validateDownloadResponse(response, "Failed to download job function list")
                    val body = response.body()!!
                    if (body.response) {
                        // The items come from the getjobFunctionData() accessor rather than a
                        // property, and null is again treated as an empty list.
                        val jobFunctions = body.getjobFunctionData() ?: emptyList()
                        val list = ArrayList<MasterData>(jobFunctions.size)
                        for (jobFunctionData in jobFunctions) {
                            list.add(MasterData(jobFunctionData.jobFunctionId!!, jobFunctionData.jobFunction!!, true))
                        }
                        Collections.sort(list, MasterData.MasterValueCompare())
                        message.obj = list
                        bundle.putBoolean("SUCCESS", true)
                    } else {
                        throw WebServiceException("Failed to download job function list", 500)
                    }
                } catch (exception : Exception) {
                    val exException = ServiceValidationUtil.validateDownloadException(exception, "Failed to download job function list", 500)
                    message.what = exException.statusCode
                    bundle.putString("MESSAGE", exException.message)
                }
                handler.sendMessage(message)
            }

        }
        // As with the other downloads, a new thread is started per call and the result is posted
        // only to the handler passed in.
        Thread(JobFunction()).start()
    }
}
