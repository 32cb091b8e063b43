/*
 * Downloads FAQ topics and their articles from a help-desk web service using HTTP basic
 * authentication, then hands the list to IFaqResponse. initStartTask starts a FaqFetchTask unless
 * one is pending, and the task's call runs fetchFaq. fetchFaq loads the topic list, then
 * parseTopics sends one more request for each topic in the support center to load its articles.
 * Results wait in the topics, errorMsg and respCode fields until notifyResult or onException turn
 * them into callbacks. onFinally clears the task and then notifies the callback.
 */
package com.cynerix.app.http_request;

import android.app.Activity;

import com.cynerix.app.model.FaqTopic;
import com.cynerix.app.sdk.CrashUtil;
import roboguice.util.Ln;
import com.cynerix.app.util.SafeAsyncTask;
import com.cynerix.app.util.ServiceUtil;
import com.cynerix.app.util.Strings;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class FaqFetchHelper {

  private Activity                    activity;

  private SafeAsyncTask<Boolean> task;

  private IFaqResponse           callback;

  private String                      errorMsg;
  private int                         respCode;
  private ArrayList<FaqTopic>         topics;
  
  /**
   * The base URL can be overridden through a system property. Both the topic list URL and each
   * topic's article link are appended to it.
   */
  public static final String URL_DESK_BASE = System.getProperty("cynerix.faq_url", "https://helpdesk.example");
  public static final String URL_DESK_TOPICS = URL_DESK_BASE + "/customer/portal/articles/2411768-app-faq";
  
  
  public static SafeAsyncTask setTask(FaqFetchHelper helper, SafeAsyncTask task) {
    helper.task = task;
    return task;
  }

  public static ServiceUtil.ErrorObject getErrorObject(FaqFetchHelper helper) {
    return helper.buildErrorObject();
  }

  public static IFaqResponse getCallback(FaqFetchHelper helper) {
    return helper.callback;
  }

  public FaqFetchHelper(Activity activity, IFaqResponse callback) {
    this.activity = activity;
    this.task = null;
    
    this.callback = callback;
  }
  
  
  /**
   * Same guard as the other helpers: ignored while a fetch is running.
   */
  public void initStartTask() {
    if(task != null) return;
    
    this.callback.onStartService();
    
    task = new FaqFetchTask(this);
    task.execute();
  }
  
  public boolean getIsInProgress() {
    return task != null;
  }
  
  
  /**
   * Appends to this.topics. Exceptions are printed and rethrown, so fetchFaq fails rather than
   * returning a partial list.
   */
  private void parseTopics(String resp) {
    
    String fieldEmbedded       = "_embedded";
    String fieldLinks          = "_links";
    String fieldEntries        = "entries";
    String fieldInScopport     = "in_support_center";
    
    try {
      JSONParser parser = new JSONParser();
    
      //topics are listed under _embedded: entries
      Object obj = parser.parse(resp);
      JSONObject root = (JSONObject) obj;
      // A response without _embedded or entries throws here, and the catch below rethrows it.
      JSONArray entries = (JSONArray) ((JSONObject) root.get(fieldEmbedded)).get(fieldEntries);
      
      //load children
      for(int i=0; i < entries.size(); i++) {
        JSONObject topic = (JSONObject) entries.get(i);
      
        Boolean inSupport = (Boolean) topic.get(fieldInScopport);
        // A topic that lacks in_support_center makes the unboxing throw, which aborts the whole
        // parse through the catch.
        if(!inSupport) continue;
        
        JSONObject links = (JSONObject) topic.get(fieldLinks);
        JSONObject articles = (JSONObject) links.get("articles");
        
        FaqTopic faqTopic = new FaqTopic();
        faqTopic.name = (String) topic.get("name");
        faqTopic.articleLink = (String) articles.get("href");

        // One blocking request per included topic, sent one after another. The topic's href is
        // appended to the base URL.
        HttpRequest respTopic = HttpRequest.get(URL_DESK_BASE + faqTopic.articleLink)
            .basic("dev@helpdesk.example", "YOUR_DESK_PASSWORD");
        int status = respTopic.code();
        String respStr = Strings.toString(respTopic.buffer());
        
        Ln.d("Topic response=%s", status);
        
        // When the article request is not ok, articleInfos is not assigned here, but the topic is
        // still added to the list.
        if (respTopic.ok()) {
          JSONObject respObj = (JSONObject) parser.parse(respStr);
          JSONArray articleEntries = (JSONArray) ((JSONObject) respObj.get(fieldEmbedded)).get(fieldEntries);
          
          faqTopic.articleInfos = parseArticleInfos(articleEntries);
        }
        this.topics.add(faqTopic);
      }

    } catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }
  
  
  /**
   * A null array gives an empty list. Subject and body are cast directly, so a missing key gives a
   * null field.
   */
  private static ArrayList<FaqTopic.ArticleInfo> parseArticleInfos(JSONArray articles) {
    ArrayList<FaqTopic.ArticleInfo> infos = new ArrayList<FaqTopic.ArticleInfo>();
    
    if(articles == null) return infos;

    for(int i=0; i < articles.size(); i++) {
      JSONObject article = (JSONObject) articles.get(i);
      
      String subject = (String) article.get("subject");
      String body    = (String) article.get("body");
      
      infos.add(new FaqTopic.ArticleInfo(subject, body));
      
    }
    
    return infos;
  }


  private ServiceUtil.ErrorObject buildErrorObject() {
    ServiceUtil.ErrorObject errorObj = new ServiceUtil.ErrorObject();
    errorObj.errorMsg = errorMsg;
    errorObj.respCode = respCode;
    
    return errorObj;
  }
  
  
  /**
   * Runs on the task. It resets errorMsg and starts topics as a new empty list, which parseTopics
   * then appends to.
   */
  public static boolean fetchFaq(FaqFetchHelper helper) {
    helper.errorMsg = null; 
    helper.topics = new ArrayList<FaqTopic>();
    
    HttpRequest topicResp = HttpRequest.get(URL_DESK_TOPICS).basic("dev@helpdesk.example", "YOUR_DESK_PASSWORD");
    String topicRespStr = Strings.toString(topicResp.buffer());
    int statusCode  = topicResp.code();
    
    ServiceUtil.ErrorObject errorObj = new ServiceUtil.ErrorObject();
    boolean bError = ServiceUtil.isError(helper.activity, statusCode, topicRespStr, errorObj);
    // The status is recorded before the error check, so onError can report it whichever branch
    // follows.
    helper.respCode = statusCode;
    helper.errorMsg = errorObj.errorMsg;
    
    if (bError)
      return false;
    
    // Any 2xx response returns true once the topics have parsed without error.
    if (topicResp.ok()) {
      helper.parseTopics(topicRespStr);        
    } 
    else {
      // When isError did not flag the response but it is not ok, the raw body becomes the error
      // message.
      topicRespStr = Strings.toString(topicRespStr);
      helper.errorMsg = topicRespStr;
    }
    
    // Exceptions from parseTopics are not caught here; they leave fetchFaq and reach the task's
    // onException.
    return topicResp.ok();
  }
  
  
  /**
   * Topics is null only if fetchFaq never ran, and an empty list replaces it then. An exception
   * thrown by onSuccess is logged and swallowed.
   */
  public static void notifyResult(FaqFetchHelper helper, boolean success) {
    
    if (success) {
      try{
        if(helper.topics == null) {
          helper.topics = new ArrayList<FaqTopic>();
        }
        helper.callback.onSuccess(helper.topics);
        return;
      } 
      catch (Exception pe) {
        CrashUtil.log(pe);
        return;
      }
    }
    
    ServiceUtil.ErrorObject errorObj = helper.buildErrorObject();
    helper.callback.onError(errorObj);
  }

  public interface IFaqResponse {
    public void onStartService();
    public void onSuccess(ArrayList<FaqTopic> topics);
    public void onError(ServiceUtil.ErrorObject errorObj);
    public void onFinally();
  }
  

  private static class FaqFetchTask extends SafeAsyncTask<Boolean> {
    private final FaqFetchHelper helper;

    FaqFetchTask(FaqFetchHelper helper) {
      this.helper = helper;
    }

    @Override
    public Boolean call() throws Exception {
      return fetchFaq(helper);
    }

    @Override
    protected void onSuccess(Boolean isSuccess) throws Exception {
      notifyResult(helper, isSuccess);
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
      // When parseTopics threw, errorMsg still holds whatever isError set, which may be null.
      getCallback(helper).onError(getErrorObject(helper));
    }

    @Override
    protected void onFinally() throws RuntimeException {
      setTask(helper, null);
      getCallback(helper).onFinally();
    }
  }
}
