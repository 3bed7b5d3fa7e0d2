package com.torrazo.richclient.http;

import android.util.Xml;

import com.prirara.java.elemnts.DotNetToJavaStringHelper;
import com.prirara.java.elemnts.RefObject;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.cache.CacheUtils;
import com.torrazo.richclient.cache.ICacheManager;
import com.torrazo.richclient.cache.IEncryptor;
import com.torrazo.richclient.cache.PersistentOnlyCacheManager;
import com.torrazo.richclient.http.client.HttpClient;
import com.torrazo.richclient.http.client.HttpUtility;
import com.torrazo.richclient.util.Base64;
import com.torrazo.util.Logger;
import com.torrazo.util.Misc;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class HttpManager {
  public static int       DEFAULT_OFFLINE_HTTP_TIMEOUT = 2000;
  public static final int DEFAULT_HTTP_TIMEOUT         = 5000;
  public static final int MAX_HTTP_TIMEOUT = 60000; // Maximum allowed value
                                                     // for network timeout in
                                                     // milliseconds
  private String          _sActivationURIWithoutCookies;
  private String          _sActivationURICookies;
  private int             _httpTimeout                 = DEFAULT_HTTP_TIMEOUT;

  private HttpClient      _httpClient;
  private Statistics     _statistics;
  
  // The following is a singleton class:
  private static volatile HttpManager _instance;
  
  private static RecentNetworkActivities _recentNetworkActivities;    

  
  public int getHttpTimeout() {
    return this._httpTimeout;
  }

  public void setHttpTimeout(int value) {
    // Only the upper bound is clamped: 90000 becomes 60000, while zero or negative values pass
    // through unchanged.
    this._httpTimeout = Math.min(value, MAX_HTTP_TIMEOUT);
  }

  final public String getActivationURIWithoutCookies() {
    return this._sActivationURIWithoutCookies;
  }

  final public void setActivationURIWithoutCookies(String value) {
    this._sActivationURIWithoutCookies = value;
  }
    
  public RecentNetworkActivities getRecentNetworkActivities() {
    if (_recentNetworkActivities == null)         
      _recentNetworkActivities = new RecentNetworkActivities();
    return _recentNetworkActivities;
  }
  
  /**
   * Clears the shared RecentNetworkActivities so the next getRecentNetworkActivities call creates
   * a fresh one.
   */
  public static void resetRecentNetworkActivitiesInstance()
  {
    if (_recentNetworkActivities != null)
      _recentNetworkActivities = null;
  }

  public Statistics getStatistics() {
    if (_statistics == null)
      _statistics = new Statistics();
    return _statistics;
  }

  /**
   * Handlers and outgoing headers are held by the current HttpClient, so after resetInstance the
   * next instance starts without them.
   */
  public void setCommunicationsFailureHandler(
      ICommunicationsFailureHandler handler) {
    _httpClient.setCommunicationsFailureHandler(handler);
  }

  public ICommunicationsFailureHandler getCommunicationsFailureHandler() {
    return _httpClient.getCommunicationsFailureHandler();
  }

  private HttpManager() {
    _httpClient = new HttpClient(this);

    ProcessActivationURI();

    // Cookies are passed to the client only when a non-empty activation cookie string is present.
    if (!DotNetToJavaStringHelper.isNullOrEmpty(this._sActivationURICookies))
      this.SetOutgoingCookies(this._sActivationURICookies);
  }

  final public void SetOutgoingCookies(String sCookies) {
    assert (sCookies != null);
    this._httpClient.SetOutgoingCookies(sCookies);
  }


  // Methods:
  public static void resetInstance() {
    if (_instance != null)
      _instance = null;
  }
  /**
   * The instance is created lazily. The second null check inside the lock keeps two threads from
   * each building a manager.
   */
  public static HttpManager GetInstance() {
    if (_instance == null) {
      synchronized (HttpManager.class) {
        if (_instance == null) {
          _instance = new HttpManager();
        }
      }
    }
    return _instance;
  }


  private void ProcessActivationURI(){
  }

  /**
   * Always allows writing to the cache, and discards whether the result came from the cache.
   */
  public byte[] getContent(String requestedURL, byte[] requestContent,
     String requestContentType, boolean decryptResponse, boolean allowRetry, RefObject<Boolean> refIsError)
    throws Exception {
    boolean readFromCache = false;
    boolean writeToCache = true;
    RefObject<Boolean> refReadFromCache = new RefObject<Boolean>(readFromCache);
    return GetContent(requestedURL, requestContent, requestContentType,
                      decryptResponse, allowRetry, writeToCache, refReadFromCache, refIsError);

  }
    
   /**
   * Gets the content of the requested URL, from the local cache when possible.
   * The requested URL may carry a 'CACHE=' token with the remote URI to be cached, followed by
   * '|time' with the time stamp of the cached file. A URL without parameters gets its remote time
   * from the HTTP client.
   * @param requestedURL
   * @return the response, or the error response sent by the server (refIsError is then set)
   * @throws Exception 
   */
  final public byte[] GetContent(String requestedURL, byte[] requestContent,
      String requestContentType, boolean decryptResponse, boolean allowRetry, 
      boolean writeToCache, RefObject<Boolean> refReadFromCache, RefObject<Boolean> refIsError) throws Exception {
    refIsError.argvalue = false;
    byte[] response = null;
    try {
      String urlCachedByRequest = null;
        
      Logger.getInstance().writeServerToLog(
          "*************************************************************************************************");
      long startTime = Misc.getSystemMilliseconds();
      String remoteTime = null;
      IEncryptor encryptor = PersistentOnlyCacheManager.getInstance();
           
      // Caching is limited to requests that do not upload any content (GET requests).
      if (requestContent == null)   
      {
        // Only requests that upload nothing reach here, so only such requests can be served from
        // or stored in the cache.
        int indexOfCacheToken = requestedURL.indexOf("CACHE=");
        if (indexOfCacheToken != -1)
        {         
          // A CACHE URL is expected to carry '|' followed by the remote time, which is read from
          // index 1 below.
          String [] urlAndRemoteTimePair = HttpUtility.UrlDecode(requestedURL, Xml.Encoding.UTF_8).split("\\|");      
          urlCachedByRequest = urlAndRemoteTimePair[0];                                   
          indexOfCacheToken = urlCachedByRequest.indexOf("CACHE=");
          // From here on, requestedURL is the local cache file name, used as the cache key. The
          // server is asked with urlCachedByRequest instead.
          requestedURL   = CacheUtils.urlToFileName(urlCachedByRequest);
          
          // The format of 'url' is: URI?...CACHE=value; the data after 'CACHE=' indicates the remote URI to be cached.
          String[] urlAndCacheValPair = new String[] { urlCachedByRequest.substring(0, indexOfCacheToken),
                                        urlCachedByRequest.substring(indexOfCacheToken + "CACHE=".length())};
        
          // Encode the value after the 'CACHE=' token and make sure the uri sent to the server is meant to be cached and not to be used literally.
          try {
            byte[] bufferToSend = urlAndCacheValPair[1].getBytes("UTF-8");
          
            if (!encryptor.getEncryptionDisabled()) {
              // The value is encrypted and base64 encoded when encryption is enabled.
              byte[] encryptedURL = encryptor.encrypt(urlAndCacheValPair[1].getBytes("UTF-8"));
              byte[] base64EncodedEncryptedURL = Base64.encode(encryptedURL);
                
              // When encryption is on, the value is sent as the Base64 form of the encrypted bytes
              // instead of its plain UTF-8 bytes.
              bufferToSend = base64EncodedEncryptedURL;              
            }
            String sEncodedArguments;

            // URL encoding keeps characters such as '+', '/' and '=' from Base64 intact in the
            // query string.
            sEncodedArguments = HttpUtility.UrlEncode(bufferToSend);
              
            // The prefix keeps everything up to the token, including its '?' or '&'. For example,
            // "h/p?A=1&CACHE=x" becomes
            // "h/p?A=1&RICHCLIENT=Y&USEV24RIAERRORFORMAT=Y&CACHE=<encoded x>".
            urlCachedByRequest = urlAndCacheValPair[0] + "RICHCLIENT=Y&" + "USEV24RIAERRORFORMAT=Y&" + "CACHE="
                            + sEncodedArguments;
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw e;
          }
  
          remoteTime = urlAndRemoteTimePair[1];  
                                         
          // The remote time may indicate that encryption was disabled for the 'url' file, e.g. ...|0000001355959070ENCRYPTED=N 
          if (remoteTime != null) {
            int indexOfNonEncryptedToken = remoteTime.indexOf("ENCRYPTED=N");
            if (indexOfNonEncryptedToken != -1 ){
              // Affects only this call. The caller's flag is unchanged.
              decryptResponse = false;
              // The one character before the token, taken as its separator, is dropped together
              // with the token.
              remoteTime = remoteTime.substring(0, indexOfNonEncryptedToken-1); // Remove the token ('ENCRYPTED=N') from the time value.
            }
          }
        }
        else if (requestedURL.indexOf('?') == -1)
          remoteTime = _httpClient.GetRemoteTime(requestedURL);
      }

      boolean foundInCache = false;     
        
      Logger.getInstance().writeServerToLog(requestedURL);
      byte[] errorResponse = null; // Holds the error response sent by the server, if any.
      // With no remote time the cache is neither read nor written.
      if (remoteTime == null || remoteTime.equals("") == true) {// Don't check the cache
        LogAccessToServer("", requestContent);
        response = _httpClient.GetContent(urlCachedByRequest != null? urlCachedByRequest: requestedURL, requestContent,
            requestContentType, allowRetry);
        assert (response != null);
                
        errorResponse = checkAndGetErrorResponse(response); 
      } else {
        ICacheManager cacheManager = PersistentOnlyCacheManager.getInstance();
        // A hit requires both the file name and the remote time to match. A different remote time
        // means a miss and a fresh download.
        response = cacheManager.getFile(requestedURL, remoteTime);
        if (response != null) {
          foundInCache = true;
          Logger.getInstance().writeServerToLog("Found in cache.");          
        }
        else {
          LogAccessToServer("Not in cache", requestContent);
          response = _httpClient.GetContent(
              urlCachedByRequest != null? urlCachedByRequest: requestedURL,
              requestContent, requestContentType, allowRetry);
        
          // An error response is not cached locally.
          if (response!=null) {
            errorResponse = checkAndGetErrorResponse(response);            
            
            // Stored bytes are the raw server response, still encrypted, so decryption below
            // applies equally to hits and misses. With writeToCache false the cache is still read.
            if (errorResponse == null && writeToCache)
              // This is a remote time file (not a data (regular request) file).
              cacheManager.putFile(requestedURL, response, remoteTime);
          }      
        }
      }      
      refReadFromCache.argvalue = foundInCache;

      // An error response is returned as sent after its header and is never decrypted.
      if (errorResponse != null) {
        response = errorResponse;
        refIsError.argvalue = true;
      }
      else if (decryptResponse && (response != null))
      {
    	response = encryptor.decrypt(response);
      }

      int elapsedTime = (int) (Misc.getSystemMilliseconds() - startTime);
      
      Statistics statistics = GetInstance().getStatistics(); 
      
      // Cache hits are not counted in the statistics and do not notify the ClientManager.
      if (!foundInCache) {
          statistics.RecordRequest(elapsedTime, (requestContent != null ? requestContent.length : 0), (response != null ? response.length : 0));
          getRecentNetworkActivities().Append(urlCachedByRequest != null ? urlCachedByRequest : requestedURL, elapsedTime, (requestContent != null ? requestContent.length : 0), (response != null ? response.length : 0));
      }

      // Notify the ClientManager
      if (!foundInCache) {
        ClientManager.getInstance().getDisplayStatisticInfo();
      }
    } catch (RuntimeException e) {
      // a failure (e.g. content that doesn't decrypt) reaches the caller; no half-done response is returned
      throw e;
    }
    return response;
  }
  
  // Gets the remote time associated with the url.
  public String GetRemoteTime(String Url)
  {       
    // "0" is returned when the URL has no '|' part.
    String remoteTime = "0";
    String [] urlAndRemoteTimePair = HttpUtility.UrlDecode(Url, Xml.Encoding.UTF_8).split("\\|");
    
    if (urlAndRemoteTimePair != null && urlAndRemoteTimePair.length > 1 )
    {                                  
      remoteTime = urlAndRemoteTimePair[1];
    }
    
    if (remoteTime != null)
    {
      int indexOfNonEncryptedToken = remoteTime.indexOf("ENCRYPTED=N");
      if (indexOfNonEncryptedToken != -1 )
        remoteTime = remoteTime.substring(0, indexOfNonEncryptedToken-1); // Remove the token ('ENCRYPTED=N') from the time value.
    }
                       
    return remoteTime;
  }
   
  // Returns the response bytes following the error header if the response is an error
  // response sent by the server; otherwise, returns null.
  private byte[] checkAndGetErrorResponse(byte[] httpResponse) throws UnsupportedEncodingException 
  {                          
    // The representation of the header is String, so one item in the array represents one char. 
    int headerLength = Math.min("<RIA_ERROR_RESPONSE>".length(), httpResponse.length);
    // The header is plain ASCII, so its 20 characters are 20 bytes. A response shorter than the
    // header never matches.
    String responseStr = new String(httpResponse, 0, headerLength, "UTF-8");
    byte[] errorResponse = null;     
    if (responseStr.startsWith("<RIA_ERROR_RESPONSE>"))
    {        
      
      String msg = responseStr.substring("<RIA_ERROR_RESPONSE>".length());      
     
      // A response consisting only of the header yields an empty, non-null array, which still
      // counts as an error.
      errorResponse = Arrays.copyOfRange(httpResponse, "<RIA_ERROR_RESPONSE>".length(), httpResponse.length);
    }
    return errorResponse;
  }
  
  
  private static void LogAccessToServer(String msg,  byte[] requestContent) 
  {
    // Nothing is logged when server logging is off. With msg "Not in cache" and 10 uploaded bytes,
    // the log reads "Not in cache; accessing server ... uploading 10 bytes". With an empty msg and
    // no upload, nothing is written.
    if (Logger.getInstance().shouldLogServerRelatedMessages()) {
      if (!DotNetToJavaStringHelper.isNullOrEmpty(msg))
        msg += "; accessing server ...";
      if (requestContent == null) {
        if (!DotNetToJavaStringHelper.isNullOrEmpty(msg))
          Logger.getInstance().writeServerToLog(msg);
      }
      else {
        if (!DotNetToJavaStringHelper.isNullOrEmpty(msg))
          msg += " ";
        msg += "uploading " + requestContent.length + " bytes";
        Logger.getInstance().writeServerToLog(msg);
      }
    }
  }
  
  /**
   * 
   * @param urlString
   * @return true if relative url to the current session; false otherwise
   */
  public static boolean IsRelativeRequestURL(String urlString) {
    String stringToCheck = "/" + ClientManager.getInstance().getHttpReq() + "?CTX=";
    // This is a case-insensitive prefix match. If getHttpReq returns "x", any URL starting with
    // "/X?ctx=" also matches.
    return urlString.toLowerCase().startsWith(stringToCheck.toLowerCase());
  }
  
  /// <summary>
  /// Add a headerName/headerValue pair to the outgoing headers
  /// </summary>
  /// <param name="name"></param>
  /// <param name="value"></param>
  public void addOutgoingHeader(String name, String value) {
    _httpClient.addRequestHeader(name, value);
  }

  /// <summary>
  /// Clear all the outgoing headers
  /// </summary>
  public void clearOutgoingHeaders() {
    this._httpClient.clearRequestHeaders();
  }
}
