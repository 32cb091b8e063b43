/*
 * Fetches the home screen data and merges it with native survey lists from several providers, then
 * reports one combined result. fetcHomePrimary resets the shared static state and arms a 25-second
 * timeout. It then runs requestHomePrimary on a background task; for the "cynerix" app it also
 * requests surveys alongside it. Each source records a status in a static field and calls
 * handleResultForAll, which goes on only once fetchStatus, inBrainStatus and tapResearchStatus are
 * all non-null. It then builds the display list, either in category sections or as a flat list,
 * and calls onSuccess or onError. The timeout clears the callback and task, so the task's
 * ownership checks drop a late result.
 */
package com.belrolio.http_request;

import android.content.Context;
import android.util.Log;

import com.belrolio.R;
import com.belrolio.core.LibConstants;
import com.belrolio.core.LibResource;
import com.belrolio.crypt.CryptUtil;
import com.belrolio.localcache.DbHome;
import com.belrolio.localcache.DbNativeOffer;
import com.belrolio.model.CategoryConfig;
import com.belrolio.model.CategoryOfferData;
import com.belrolio.model.HomeData;
import com.belrolio.model.InBrainNativeData;
import com.belrolio.model.MyJson;
import com.belrolio.model.NativeTemplateUIData;
import com.belrolio.model.NewRewardNotice;
import com.belrolio.model.OfferData;
import com.belrolio.model.OfferPageData;
import com.belrolio.model.OfferTagData;
import com.belrolio.model.TapResearchNativeData;
import com.belrolio.model.ViewMoreData;
import com.belrolio.sdk.CPXNativeUtil;
import com.belrolio.sdk.InBrainNativeUtil;
import com.belrolio.sdk.TapResearchNativeUtil;
import com.belrolio.util.ClientSideCategoryUtil;
import com.belrolio.util.ErrorParseUtil;
import com.belrolio.util.HomeUtil;
import com.belrolio.util.LocStringUtil;
import com.belrolio.util.MyArrayUtil;
import com.belrolio.util.OfferTagUtil;
import com.belrolio.util.ParseJsonUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.RouteActionUtil;
import com.belrolio.util.SafeAsyncTask;
import com.belrolio.util.StringUtil;
import com.belrolio.util.TimeUtil;
import com.belrolio.widget.TimerDelay;

import java.util.ArrayList;

import org.json.simple.JSONObject;

/**
 * All state lives in static fields, so only one home fetch is tracked at a time; getIsInProgress
 * makes fetcHomePrimary ignore calls while fetchTask is set.
 */
public class HomeFetchRequest {

    // private constructor
    private HomeFetchRequest() {
        // no instance
    }
    /**
     * Survey readiness flags: null while the provider request is pending, "success" once its list
     * is stored; handleResultForAll waits for both of them together with fetchStatus.
     */
    public static String tapResearchStatus;
    public static String inBrainStatus;
    public static ArrayList inBrainSurveyList;
    /**
     * Timer armed by each fetcHomePrimary for LOADER_TIMEOUT_DURATION; the previous one is
     * disabled first, so an older timeout cannot fire onExpire for the new request.
     */
    public static TimerDelay timerDelay;
    /**
     * Time the current fetch started; onSuccess and onExpire both report the milliseconds elapsed
     * since then.
     */
    public static long startTimeMs;
    public static ArrayList setInBrainSurveyList(ArrayList data) {
        inBrainSurveyList = data;
        return data;
    }

    public static TimerDelay getTimerDelay() {
        return timerDelay;
    }

    public static String setInBrainStatus(String status) {
        inBrainStatus = status;
        return status;
    }

    public static long getStartTimeMs() {
        return startTimeMs;
    }

    /**
     * Filled by the provider callbacks or set to empty lists; the CPX list is replaced in
     * handleResultForAll by the one CPXNativeUtil returns for the CPX entry template.
     */
    public static ArrayList tapResearchSurveyList;
    public static ArrayList cpxSurveyList;
    /**
     * Receiver of the combined result; set for each fetch and cleared by the timeout, after which
     * handleResultForAll returns without reporting.
     */
    public static IRequestResponse responseCallback;

    // interface for responding to errors and success
    public static interface IRequestResponse {
        /**
         * Called synchronously from fetcHomePrimary after the timer is armed and before the task
         * starts.
         */
        public void onStartService();
        /**
         * Receives the finished display data and the milliseconds since startTimeMs.
         */
        public void onSuccess(ResponseInfo responseInfo, double timeMs);
        public void onError(ErrorParseUtil.ErrorObject error);
        /**
         * Called when LOADER_TIMEOUT_DURATION passes first; the callback is cleared right after,
         * so that fetch delivers nothing further.
         */
        public void onExpire(double timeMs);
    }

    public static IRequestResponse getResponseCallback() {
        return responseCallback;
    }

    public static IRequestResponse setResponseCallback(IRequestResponse ref) {
        responseCallback = ref;
        return ref;
    }

    // ResponseInfo
    public static class ResponseInfo {
        //data
        public MyJson.MyJsonObject userJsonInfo;
        /**
         * List parsed directly from the server, kept apart from homeDataList, which
         * handleResultForAll builds by merging this list with the offer entries.
         */
        public ArrayList<HomeData> serverHomeDataList;
        public ArrayList<HomeData> homeDataList;
        public ArrayList<NewRewardNotice> newRewardList;

        /**
         * Offers that did not fit on the home list, or in category mode the offers of the
         * container list; when this list is non-empty, a view-more entry is added to homeDataList.
         */
        public ArrayList<OfferPageData> additionalOfferList;
        /**
         * All tag definitions from the server; OfferTagUtil narrows them to the tags of the shown
         * offers for the search bar.
         */
        public ArrayList<OfferTagData> allOfferTagList;

        /**
         * Server flags telling the caller whether to delete the raw attribution data it sent; both
         * default to false when absent.
         */
        public boolean mbDeleteBranchRawData;
        public boolean mbDeleteAdjustRawData;
        public boolean hasAvailableBonuses;
        public boolean enableAdditionalOffers;
        public String homeInfoUrl;

        /**
         * Overwritten in parseResponseInfo by the server value, with this constant and tag as the
         * fallbacks when the keys are missing.
         */
        public int suggestedOfferLimit = LibConstants.DEFAULT_SUGGESTED_OFFER_LIMIT; // default value
        public String suggestedOfferTag = "tag_easy_reward";

        /**
         * Per-provider templates parsed from the response; handleResultForAll applies the InBrain
         * and TapResearch ones to every survey entry and passes the CPX one to CPXNativeUtil.
         */
        public NativeTemplateUIData inBrainEntryTemplate;
        public NativeTemplateUIData tapResearchEntryTemplate;
        public NativeTemplateUIData cpxEntryTemplate;

        public static NativeTemplateUIData setInBrainEntryTemplate(ResponseInfo ref, NativeTemplateUIData object) {
            ref.inBrainEntryTemplate = object;
            return object;
        }

        public static NativeTemplateUIData getInBrainEntryTemplate(ResponseInfo ref) {
            return ref.inBrainEntryTemplate;
        }

        public static NativeTemplateUIData setTapResearchEntryTemplate(ResponseInfo ref, NativeTemplateUIData object) {
            ref.tapResearchEntryTemplate = object;
            return object;
        }

        public static NativeTemplateUIData getTapResearchEntryTemplate(ResponseInfo ref) {
            return ref.tapResearchEntryTemplate;
        }

        public static NativeTemplateUIData setCpxEntryTemplate(ResponseInfo ref, NativeTemplateUIData object) {
            ref.cpxEntryTemplate = object;
            return object;
        }

        public static NativeTemplateUIData getCpxEntryTemplate(ResponseInfo ref) {
            return ref.cpxEntryTemplate;
        }
    }

    /**
     * Background task running requestHomePrimary; non-null means a fetch is in progress, and each
     * task handler compares it with itself to ignore results once replaced or timed out.
     */
    public static SafeAsyncTask fetchTask;

    public static SafeAsyncTask setFetchTask(SafeAsyncTask ref) {
        fetchTask = ref;
        return ref;
    }

    public static String fetchStatus; // null: no value, 'success': success, 'error': error

    public static String setFetchStatus(String status) {
        fetchStatus = status;
        return status;
    }

    /**
     * First error recorded for the fetch; ensureErrorObject keeps it and builds a generic one only
     * while it is still null.
     */
    public static ErrorParseUtil.ErrorObject errorObject;

    /**
     * Response code of the last request, -1 until a response arrives; together with requestParams
     * it goes into every error object built here.
     */
    public static int responseCode;
    public static RequestUtil.PopulateInfo requestParams;

    public static ErrorParseUtil.ErrorObject setErrorObject(ErrorParseUtil.ErrorObject obj){
        errorObject = obj;
        return obj;
    }

    /**
     * ensureErrorObject returns an existing errorObject unchanged, so the exception passed here
     * shapes the error only when no earlier failure was recorded.
     */
    public static ErrorParseUtil.ErrorObject buildErrorObject(Exception exception){
        return ensureErrorObject(exception);
    }

    /**
     * Created anew by each parseResponseInfo and filled while the home list is parsed;
     * handleResultForAll reads its offer containers, category configs and horizontal limit, and
     * may set its categoryConfigList to null to force the flat layout.
     */
    public static CategoryOfferData.CategoryParseInfo categoryParseInfo;

    /**
     * State is reset before the task starts, so stale statuses from a previous fetch cannot
     * satisfy the completion check. The callback is stored before any source can call
     * handleResultForAll.
     */
    public static void fetcHomePrimary(final String branchDataRawInput, final String adjustDataRawInput,
                                       final Context context, final IRequestResponse resposeHandler){

        // A second call while a task exists returns without touching state or calling the new
        // handler.
        if (getIsInProgress()){
            // request is being in progress

            // ignore the request
            return;
        }

        // reset
        responseInfo = null;
        // Clearing all three statuses makes handleResultForAll wait again for every source of this
        // fetch.
        errorObject = null;
        setFetchStatus(null);
        inBrainStatus = null;
        tapResearchStatus = null;

        // set the response callback
        setResponseCallback(resposeHandler);

        // log the start time
        startTimeMs = TimeUtil.getCurrentTimeMs();

        // disable the previous timer
        if (timerDelay != null){
            timerDelay.disableTimer();
        }

        // create the new timer
        timerDelay = new TimerDelay();

        // set the timer expiration
        timerDelay.tryPostDelay(LOADER_TIMEOUT_DURATION, createTimeoutListener());

        // call start request service in callback
        resposeHandler.onStartService();

        // create the feetch task
        setFetchTask(createFetchTask(branchDataRawInput, adjustDataRawInput, context));

        // run the task
        fetchTask.execute();

        // Only the "cynerix" app queries the survey providers. Other apps get empty lists with
        // "success" statuses, so only fetchStatus gates their result.
        String appName = LibResource.getAppName(context);

        // Whichever source finishes last produces the result, because each one calls
        // handleResultForAll and it returns early until all statuses are set.
        if (appName.equals("cynerix")) {
            // Starts empty here; the CPX surveys are taken from CPXNativeUtil when the result is
            // handled.
            cpxSurveyList = new ArrayList();
            InBrainNativeUtil.requestInBrainSurveys(new InBrainNativeUtil.IInBrainNativeResponse() {
                @Override
                public void onResponse(ArrayList inBrainList) {
                    setInBrainSurveyList(inBrainList);
                    setInBrainStatus("success");
                    HomeFetchRequest.dispatchResult(context);
                }
            }, context);

            if (LibConstants.ENABLE_TAPRESEARCH_NATIVE) {
                TapResearchNativeUtil.requestTapResearchSurveys(new TapResearchNativeUtil.ITapResearchNativeResponse() {
                    @Override
                    public void onResponse(ArrayList surveyList) {
                        setTapResearchSurveyList(surveyList);
                        setTapResearchStatus("success");
                        HomeFetchRequest.dispatchResult(context);
                    }
                }, context);
            } else {
                // With TapResearch disabled, its status is marked ready at once; the completion
                // check still waits for the other two statuses.
                tapResearchSurveyList = new ArrayList();
                tapResearchStatus = "success";
                HomeFetchRequest.handleResultForAll(context);
            }
        } else {
            cpxSurveyList = new ArrayList();
            inBrainSurveyList = new ArrayList();
            inBrainStatus = "success";
            tapResearchSurveyList = new ArrayList();
            tapResearchStatus = "success";
        }
    }

    /**
     * Single entry point that the task and the survey callbacks use to attempt completion.
     */
    public static void dispatchResult(Context context) {
        HomeFetchRequest.handleResultForAll(context);
    }


    /**
     * fetchTask is cleared by the task's own onSuccess or onException, or by the timeout, which
     * lets fetcHomePrimary accept a new call.
     */
    public static boolean getIsInProgress(){
        return fetchTask != null;
    }

    public static ArrayList setTapResearchSurveyList(ArrayList data) {
        tapResearchSurveyList = data;
        return data;
    }

    public static String setTapResearchStatus(String status) {
        tapResearchStatus = status;
        return status;
    }

    /**
     * Runs on the background thread through the task's call.
     */
    public static boolean runFetch(final String branchDataRawInput, final String adjustDataRawInput, Context context){
        return requestHomePrimary(branchDataRawInput, adjustDataRawInput, context);

    }

    /**
     * Blocking request: builds the default parameters, adds the encoded raw attribution strings
     * when given, encrypts them, posts to base/appName/fetch_home_primary and parses the reply
     * into responseInfo. Returns true only when the reply counts as success and parses without an
     * exception; each false return sets errorObject.
     */
    public static boolean requestHomePrimary(final String branchDataRawInput, final String adjustDataRawInput, final Context context){

        boolean status = false;

        // -1 marks that no response code was received; errors built before the request carry this
        // value.
        responseCode = -1;

        // create the request params
        requestParams = RequestUtil.initDefaultParams(context);

        // add the branch data input
        if (branchDataRawInput != null){

            // encode the data
            String encodedBranchData = StringUtil.encodeString(branchDataRawInput);

            // add the param
            requestParams.addReqParam("branch_raw_data", encodedBranchData);
        }

        // Each raw input is sent only when non-null, and both may go into one request.
        if (adjustDataRawInput != null){

            // encode the data
            String encodedAdjustData = StringUtil.encodeString(adjustDataRawInput);

            // add the param
            requestParams.addReqParam("adjust_raw_data", encodedAdjustData);
        }

        // encrypt the param
        CryptUtil.EncryptInfo eParam = CryptUtil.encryptParam(requestParams.getDataInput(), context);

        // A null encoded string means encryption failed; the request is skipped and the encryption
        // error message becomes the error.
        if (eParam.dataEncodedStr != null) {

            // create the requrl
            String reqUrl = RequestUtil.getLibBaseURL(context) + "/" + LibResource.getAppName(context) + "/fetch_home_primary";

            // send the request
            RequestUtil.ReqObject reqObject = RequestUtil.requestLibPOST(reqUrl, eParam, null, null, context);

            String responseStr = reqObject.bufferStr;

            // save response code
            responseCode = reqObject.respCode;

            // create the jsonObject from the response string
            JSONObject resultJson = RequestUtil.extractJsonObject(responseStr);

            // Success depends on both the response code and the parsed JSON; otherwise
            // parseErrorData builds the error from the body.
            if (RequestUtil.isSuccess(responseCode, resultJson)){

                // Parse exceptions are caught here, so status stays false and the task reports
                // through onSuccess(false) rather than onException.
                try {
                    // parse and populate data
                    responseInfo = parseResponseInfo(resultJson, context);

                    // return success
                    status = true;

                }catch(Exception xx){

                    // return error
                    errorObject = ErrorParseUtil.initErrorObject(responseCode, "Home fetch failed.", xx, requestParams);

                }



            }else{
                // handle server error
                errorObject = ErrorParseUtil.parseErrorData(responseCode, resultJson,  "Home fetch failed.", requestParams);

            }




        }else{

            errorObject = ErrorParseUtil.initErrorObject(responseCode, eParam.errorMsg, null, requestParams);

        }


        return status;
    }

    /**
     * Keeps the first error: if a failed parse already set errorObject, a later call with another
     * exception still returns the parse error.
     */
    public static ErrorParseUtil.ErrorObject ensureErrorObject(Exception ex){
        // build error object
        if (errorObject == null){
            errorObject = ErrorParseUtil.initErrorObject(responseCode, "Home fetch failed.", ex, requestParams);
        }
        return errorObject;
    }

    // handles the result for all tasks
    public static void handleResultForAll(Context context){

        // A null callback means the timeout already fired or no fetch was started, so results are
        // dropped.
        if (responseCallback == null){
            return;
        }

        // Only the call that finds all three statuses set continues. For example, if the task
        // finishes while InBrain is pending, this returns, and the InBrain callback later
        // completes the result.
        if (fetchStatus == null || inBrainStatus == null || tapResearchStatus == null){
            // a task not yet finished, don't handle the result
            return;
        }

        // Any fetchStatus other than "success" reports the stored or a generic error, even when
        // the survey lists arrived.
        if (fetchStatus.equals("success")){

            String appName = LibResource.getAppName(context);

            if (appName.equals("cynerix")) {
                // Each provider list is cut to at most 10 entries before its template is applied
                // and the lists are stored in DbNativeOffer.
                cpxSurveyList = MyArrayUtil.clampListSize(CPXNativeUtil.getSurveyList(ResponseInfo.getCpxEntryTemplate(responseInfo)), 10);
                inBrainSurveyList = MyArrayUtil.clampListSize(inBrainSurveyList, 10);

                // Every InBrain entry gets the template parsed from this response; the cast
                // requires the list to hold InBrainNativeData.
                for (int i = 0; i < inBrainSurveyList.size(); i++) {
                    ((InBrainNativeData) inBrainSurveyList.get(i)).setParams(ResponseInfo.getInBrainEntryTemplate(responseInfo));
                }

                if (LibConstants.ENABLE_TAPRESEARCH_NATIVE) {
                    tapResearchSurveyList = MyArrayUtil.clampListSize(tapResearchSurveyList, 10);
                    for (int i = 0; i < tapResearchSurveyList.size(); i++) {
                        ((TapResearchNativeData) tapResearchSurveyList.get(i)).setParams(ResponseInfo.getTapResearchEntryTemplate(responseInfo));
                    }
                } else {
                    tapResearchSurveyList =  new ArrayList();
                }

                DbNativeOffer.setNativeDataList(cpxSurveyList, inBrainSurveyList, tapResearchSurveyList);
            }

            // success
            ArrayList<HomeData> serverHomeDataList = responseInfo.serverHomeDataList;

            // find categoryOfferData
            CategoryOfferData categoryData = HomeUtil.findCategoryOfferData(serverHomeDataList);
            // Home offer cap: 30 when the response has no category entry, otherwise the server's
            // maxNumShowOffers. The same cap both builds the combined offer list and splits it
            // into home and additional groups.
            int maxShowOffers = 30;
            if (categoryData != null){
                maxShowOffers = categoryData.maxNumShowOffers;
            }

            // create new offerContainerDataList
            ArrayList offerDataContainerList = HomeUtil.createNewOfferContainerList(
                    categoryParseInfo.serverOfferContainerDataList, cpxSurveyList,
                    inBrainSurveyList, tapResearchSurveyList,
                    maxShowOffers, context);

            // separate the home and additional offers display lists
            HomeUtil.OfferGroupInfo dOffer = HomeUtil.separateOutHomeAndAdditionalArray(offerDataContainerList, maxShowOffers);

            // Set only when category sections are built; if it stays false and a category entry
            // exists, the flat layout below runs.
            boolean useCategoryLayout = false;

            if (categoryData != null) {
                
                // Check for null objects before proceeding with categorization
                if (categoryParseInfo.categoryConfigList != null && !categoryParseInfo.categoryConfigList.isEmpty()) {
                    // A config list is usable when at least one entry has both a non-blank tagId
                    // and a non-blank displayName; for example, a list with one blank tag and one
                    // complete config is usable.
                    boolean hasValidCategoryConfig = false;
                    for (CategoryConfig config : categoryParseInfo.categoryConfigList) {
                        if (config != null && config.tagId != null && !config.tagId.trim().isEmpty() && 
                            config.displayName != null && !config.displayName.trim().isEmpty()) {
                            hasValidCategoryConfig = true;
                            break; // Found at least one valid config, proceed
                        }
                    }
                    
                    if (hasValidCategoryConfig){
                    // The raw offer containers and configs are stored in DbHome as soon as one
                    // valid config is found.
                    DbHome.setServerOfferList(categoryParseInfo.serverOfferContainerDataList);
                    DbHome.setCategoryConfigList(categoryParseInfo.categoryConfigList);
                    useCategoryLayout = true;
                    
                    // A null container list ends handling with onError, using any stored error or
                    // a generic one; onSuccess is not called.
                    if (categoryParseInfo.serverOfferContainerDataList == null) {
                        Log.e("HomeFetchRequest", "ERROR: serverOfferContainerDataList is null!");
                        // DbHome has already been written at this point. The caller is told
                        // through onError before returning.
                        responseCallback.onError(ensureErrorObject(null));
                        return;
                    }
                    
                    // With no offers to sort, the configs are cleared so that both the layout and
                    // the view-more text fall back to the flat form.
                    if (categoryParseInfo.serverOfferContainerDataList.isEmpty()) {
                        Log.e("HomeFetchRequest", "EDGE_CASE_FIX_3: Empty serverOfferContainerDataList with categorization enabled " +
                            "| File: HomeFetchRequest.java " +
                            "| Method: handleResultForAll " +
                            "| CategoryConfigSize: " + (categoryParseInfo.categoryConfigList != null ? categoryParseInfo.categoryConfigList.size() : "null") +
                            " | MaxHorizontalOffers: " + categoryParseInfo.maxNumShowHorizontalOffers +
                            " | Action: Server enabled categorization but sent empty offer list " +
                            "| Impact: Falling back to original vertical logic, user gets proper empty state instead of broken screen");
                        
                        categoryParseInfo.categoryConfigList = null;
                        useCategoryLayout = false;
                    } else {
                        categoryParseInfo.serverOfferContainerDataList.size();
                        
                        ClientSideCategoryUtil.extractUncategorizedOffers(
                            categoryParseInfo.serverOfferContainerDataList, 
                            categoryParseInfo.categoryConfigList
                        );
                        
                        // The label of the catch-all section comes from resources, with the
                        // literal "Others" when the lookup throws.
                        String others;
                        try {
                            others = context.getString(R.string.offer_category_others);
                        } catch (Exception e) {
                            Log.e("HomeFetchRequest", "EDGE_CASE_FIX_2: String resource missing for Others category " +
                                "| File: HomeFetchRequest.java " +
                                "| Method: handleResultForAll " +
                                "| ResourceId: R.string.offer_category_others " +
                                "| Exception: " + e.getClass().getSimpleName() + " - " + e.getMessage() +
                                " | Action: Creating categorized sections " +
                                "| Impact: Using hardcoded fallback 'Others', categorization continues normally");
                            others = "Others";
                        }
                        
                        // Section entries built from the containers and configs with the
                        // horizontal offer limit; they are appended after the server entries
                        // below.
                        ArrayList<HomeData> categoryDataList = ClientSideCategoryUtil.createCategorizedHomeSections(
                            categoryParseInfo.serverOfferContainerDataList,
                            categoryParseInfo.categoryConfigList,
                            others,
                            categoryParseInfo.maxNumShowHorizontalOffers
                        );
                        
                        // Collects the offer of each non-null container entry that has one; as
                        // page data this list becomes additionalOfferList, and its size becomes
                        // the filtered count.
                        ArrayList<OfferData> uncategorizedOfferList = new ArrayList<>();
                        for (HomeData hData : categoryParseInfo.serverOfferContainerDataList) {
                            if (hData != null && hData.mOfferData != null) {
                                uncategorizedOfferList.add(hData.mOfferData);
                            }
                        }
                        
                        ArrayList<OfferPageData> uncategorizedPageList = OfferPageData.convertToOfferPageDataList(uncategorizedOfferList);
                        
                        // Only the first server entry that carries category data gets the count.
                        for (HomeData hData : serverHomeDataList) {
                            if (hData != null && hData.mCategoryOfferData != null) {
                                hData.mCategoryOfferData.setFilteredCount(uncategorizedOfferList.size());
                                break;
                            }
                        }
                        
                        ArrayList<HomeData> combinedList = MyArrayUtil.mergeArrays(serverHomeDataList, categoryDataList);
                        responseInfo.homeDataList = combinedList;
                        
                        ArrayList<OfferTagData> determinedOfferTagList = OfferTagUtil.determineOfferTagList(categoryParseInfo.serverOfferContainerDataList, responseInfo.allOfferTagList);
                        if (categoryData.searchBarData != null) {
                            categoryData.searchBarData.setOfferTagList(determinedOfferTagList);
                        }
                        // The same count is also set on categoryData, the category entry found
                        // earlier.
                        categoryData.setFilteredCount(uncategorizedOfferList.size());
                        
                        responseInfo.additionalOfferList = uncategorizedPageList;
                    }
                } else {
                    // All configs are invalid, log error and fallback
                    Log.e("HomeFetchRequest", "EDGE_CASE_FIX_4: All category configs malformed despite non-empty list " +
                        "| File: HomeFetchRequest.java " +
                        "| Method: handleResultForAll " +
                        "| CategoryConfigSize: " + categoryParseInfo.categoryConfigList.size() + " | MaxHorizontalOffers: " + categoryParseInfo.maxNumShowHorizontalOffers +
                        " | Action: Server sent category configs but all have null/empty tagId or displayName " +
                        "| Impact: Falling back to original vertical logic, preventing broken category display");
                    
                    categoryParseInfo.categoryConfigList = null;
                }
            } else {
                // categoryConfigList is null or empty, use original logic
                    useCategoryLayout = false;
                }
            }
            
            // Flat layout, used when a category entry exists but no category sections were built:
            // the home group is merged after the server entries and the rest becomes
            // additionalOfferList. With no category entry neither branch runs, so homeDataList and
            // additionalOfferList keep the null set in parseResponseInfo.
            if (!useCategoryLayout && categoryData != null) {
                // original logic
                ArrayList<HomeData> homeDataList = dOffer.homeOfferList;
                ArrayList<OfferPageData> addOfferList = dOffer.additionalOfferlList;
                
                // Counts only the offer entries in the home group, since the additional group is
                // not passed in.
                int filteredCount = HomeUtil.findOfferDataCount(homeDataList);
                
                categoryData.setFilteredCount(filteredCount);
                
                // merge two arrays
                ArrayList<HomeData> newList = MyArrayUtil.mergeArrays(serverHomeDataList, homeDataList);
                responseInfo.homeDataList = newList;
                
                // offer tag list
                ArrayList<OfferTagData> determinedOfferTagList = OfferTagUtil.determineOfferTagList(homeDataList, responseInfo.allOfferTagList);
                if (categoryData.searchBarData != null){
                    categoryData.searchBarData.setOfferTagList(determinedOfferTagList);
                }
                
                // A non-empty additional list makes the next step append a view-more entry,
                // labelled with the view-all text when category configs remain and with the
                // view-more text otherwise.
                responseInfo.additionalOfferList = addOfferList;
            }
            
            // insert the viewmore data
            if (responseInfo.additionalOfferList != null && responseInfo.additionalOfferList.size() > 0){
                // there is additional offers, show view more
                
                // create the view more display text
                String viewMoreText;
                
                // Check if we have categorized layout to determine appropriate text
                if (categoryParseInfo.categoryConfigList != null && !categoryParseInfo.categoryConfigList.isEmpty()) {
                    // Use "View All" for categorized layout
                    viewMoreText = LocStringUtil.getLocString(R.string.offer_view_all_offers, context);
                } else {
                    // For original flat list, use "View More"
                    viewMoreText = LocStringUtil.getLocString(R.string.offer_view_more, context);
                }
                
                // create the view more data
                ViewMoreData viewMoreData = new ViewMoreData(viewMoreText);
                
                // create the HomeData
                HomeData homeData = new HomeData(viewMoreData);
                
                // append to the list
                responseInfo.homeDataList.add(homeData);
            }

            // get ms now
            long timeNowMs = TimeUtil.getCurrentTimeMs();

            // Milliseconds since fetcHomePrimary recorded startTimeMs, passed along with the
            // result.
            double timeMs = TimeUtil.findTimeElapsed(startTimeMs, timeNowMs);

            // handle success
            responseCallback.onSuccess(responseInfo, timeMs);


        }else{
            // error
            ErrorParseUtil.ErrorObject errObj = ensureErrorObject(null);

            // handle error
            responseCallback.onError(errObj);
        }

    }



    /**
     * 25000 ms, that is 25 seconds from fetcHomePrimary until onExpire fires, unless the timer is
     * disabled first.
     */
    public static final int LOADER_TIMEOUT_DURATION = 25000; // timeout expiration

    /**
     * Result of the last successful parse; set to null at each fetch start and completed in place
     * by handleResultForAll.
     */
    public static ResponseInfo responseInfo;



    // timeout listener
    public static TimerDelay.IResponseTimer createTimeoutListener(){

        TimerDelay.IResponseTimer dListener = null;
        if (dListener == null){
            // On expiry the timer is stopped, onExpire gets the elapsed time, and the callback and
            // task are cleared; the task's ownership checks then drop its late result, and a new
            // fetch can start. Any exception in these steps is caught and ignored.
            dListener = new TimerDelay.IResponseTimer() {
                @Override
                public void onTimerResponse(int arg) {
                    // timeout expired
                    try{
                        // stop timer
                        getTimerDelay().disableTimer();

                        // record the time
                        long endTimeMs = TimeUtil.getCurrentTimeMs();
                        long startTimeMs = getStartTimeMs();

                        // find number of seconds timeout;
                        double timeMs = TimeUtil.findTimeElapsed(startTimeMs, endTimeMs);

                        // send notice to main thread of expiration of timeout
                        getResponseCallback().onExpire(timeMs);

                        // clear the callback
                        setResponseCallback(null);

                        // clear the task
                        setFetchTask(null);

                    }catch(Exception ex){

                    }



                }
            };

        }

        return dListener;

    }

    // create fetch task
    public static SafeAsyncTask createFetchTask(final String branchDataRawInput, final String adjustDataRawInput, final Context context){

        // The task's call runs the blocking request off the main thread; its result handlers act
        // only while fetchTask still refers to this task.
        return new SafeAsyncTask<Boolean>(){

            public Boolean call(){

                return runFetch(branchDataRawInput, adjustDataRawInput, context);


            }

            // Disables the timer when this task is current or no task is set; a task replaced by a
            // newer fetch returns first, so it leaves the newer request's timer running.
            public void onFinally(){
                // a task replaced after a timeout leaves the new request's timer running
                if (fetchTask != null && fetchTask != this){
                    return;
                }

                // disable timer
                getTimerDelay().disableTimer();

            }

            // An exception escaping requestHomePrimary becomes fetchStatus "error", and
            // buildErrorObject keeps any error recorded first.
            public void onException(java.lang.Exception e){
                // a task replaced after a timeout no longer owns the shared state
                if (fetchTask != this){
                    return;
                }

                // set status
                setFetchStatus("error");

                // build the error object
                setErrorObject(buildErrorObject(e));

                // The task is cleared only after dispatch, so getIsInProgress stays true while the
                // result is handled.
                dispatchResult(context);

                // clear the task
                setFetchTask(null);


            }

            public void onSuccess(Boolean status){

                // a task replaced after a timeout no longer owns the shared state
                if (fetchTask != this){
                    return;
                }

                // A false return also goes through handleResultForAll, which then delivers the
                // errorObject that requestHomePrimary set.
                if (status){
                    setFetchStatus("success");

                    dispatchResult(context);

                }else{
                    setFetchStatus("error");
                    dispatchResult(context);

                }

                // clear the task
                setFetchTask(null);


            }
        };

    }



    // parse response info
    public static ResponseInfo parseResponseInfo(final JSONObject jsonObj, final Context context) {

        // Wrapper read by the helpers that take a MyJsonObject; the other helpers read the raw
        // JSONObject.
        MyJson.MyJsonObject rJsonObj = new MyJson.MyJsonObject(jsonObj);

        // New reward notices are skipped, leaving an empty list, when RouteActionUtil reports a
        // pending route action.
        ResponseInfo responseInfo = new ResponseInfo();

        // user_info
        responseInfo.userJsonInfo = ParseJsonUtil.getMyJsonObject("user_info", jsonObj);

        // new_reward_notice_array
        // check if has reward routing
        if (RouteActionUtil.checkHasRouteAction(context)){
            // has reward routing, don't parse
            responseInfo.newRewardList = new ArrayList();
        }else{
            // no reward routing, parse it
            responseInfo.newRewardList = NewRewardNotice.extractNewRewardsList("new_reward_notice_array", jsonObj);
        }

        // initialize the main home data list
        responseInfo.homeDataList = null;
        responseInfo.additionalOfferList = null;

        // A fresh categoryParseInfo replaces the static one, so the home list parse below fills it
        // for this response only.
        categoryParseInfo = new CategoryOfferData.CategoryParseInfo();


        // home_data_list
        responseInfo.serverHomeDataList = HomeData.parseJsonDataList("home_data_list", jsonObj, context, categoryParseInfo);

        //inbrain_native_entry_template_data
        NativeTemplateUIData inBrainTemplate = NativeTemplateUIData.parseSingleData("inbrain_native_entry_template_data", rJsonObj);
        ResponseInfo.setInBrainEntryTemplate(responseInfo, inBrainTemplate);

        //tapresearch_native_entry_template_data
        if (LibConstants.ENABLE_TAPRESEARCH_NATIVE) {
            // The TapResearch template is parsed only when the feature is on; otherwise it stays
            // null.
            NativeTemplateUIData tapResearchTemplate = NativeTemplateUIData.parseSingleData("tapresearch_native_entry_template_data", rJsonObj);
            ResponseInfo.setTapResearchEntryTemplate(responseInfo, tapResearchTemplate);
        }

        //cpx_native_entry_template_data
        NativeTemplateUIData cpxTemplate = NativeTemplateUIData.parseSingleData("cpx_native_entry_template_data", rJsonObj);
        ResponseInfo.setCpxEntryTemplate(responseInfo, cpxTemplate);



        // do_delete_branch_data
        responseInfo.mbDeleteBranchRawData = ParseJsonUtil.extractBoolean("do_delete_branch_data", false, jsonObj);

        // do_delete_adjust_data
        responseInfo.mbDeleteAdjustRawData = ParseJsonUtil.extractBoolean("do_delete_adjust_data", false, jsonObj);

        // has_available_bonuses
        responseInfo.hasAvailableBonuses = ParseJsonUtil.extractBoolean("has_available_bonuses", false, jsonObj);

        // enable_additional_offers
        if (LibConstants.HACK_ADDITIONAL_OFFERS != null){
            // hack the value

            if (LibConstants.HACK_ADDITIONAL_OFFERS.equals("enable")){
                // A non-null HACK_ADDITIONAL_OFFERS overrides the server: "enable" turns
                // additional offers on and any other value turns them off.
                responseInfo.enableAdditionalOffers = true;
            }else{
                responseInfo.enableAdditionalOffers = false;
            }

        }else{
            // take the server value

            responseInfo.enableAdditionalOffers = ParseJsonUtil.extractBoolean("enable_additional_offers", false, rJsonObj);
        }



        // home_info_url
        responseInfo.homeInfoUrl = ParseJsonUtil.extractString("home_info_url", rJsonObj);

        responseInfo.allOfferTagList = OfferTagData.parseDataList("all_offer_tag_array", rJsonObj);
        
        // Parse suggested offer configuration from server response
        responseInfo.suggestedOfferLimit = ParseJsonUtil.extractInt("suggested_offer_limit", LibConstants.DEFAULT_SUGGESTED_OFFER_LIMIT, jsonObj);
        // Both keys fall back to defaults when missing; a null tag result is also replaced by
        // "tag_easy_reward".
        String serverSuggestedTag = ParseJsonUtil.extractString("suggested_offer_tag", "tag_easy_reward", jsonObj);
        responseInfo.suggestedOfferTag = serverSuggestedTag != null ? serverSuggestedTag : "tag_easy_reward";
        
        Log.e("SuggestedOffers", "Parsed limit: " + responseInfo.suggestedOfferLimit + ", tag: " + responseInfo.suggestedOfferTag);




        return responseInfo;
    }
}
