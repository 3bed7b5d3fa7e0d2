package com.torrazo.richclient.http.client;

import android.net.Credentials;
import android.net.Uri;
import android.util.SparseArray;

import com.prirara.java.elemnts.DotNetToJavaStringHelper;
import com.prirara.java.elemnts.HttpRequester;
import com.prirara.java.elemnts.NameValueCollection;
import com.prirara.java.elemnts.RefObject;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.http.HttpManager;
import com.torrazo.richclient.http.ICommunicationsFailureHandler;
import com.torrazo.richclient.http.ISpecialAuthenticationHandler;
import com.torrazo.richclient.http.Statistics;
import com.torrazo.richclient.remote.RemoteCommandsProcessor;
import com.torrazo.util.DateTimeUtils;
import com.torrazo.util.Logger;
import com.torrazo.util.Misc;
import com.torrazo.util.NetworkUtil;
import com.quavatia.myact.GlobalClass;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClient {

    /**
     * Upper bound for the URL plus '?' plus content when decideOnRequestMethod sends content as a
     * GET query string.
     */
    private int _HTTPMaxURLLength = 2048;   // maximal HTTP URL length

    private NameValueCollection _outgoingHeaders = new NameValueCollection();

    public static class CancelledAuthenticationException extends RuntimeException {
    }

    /**
     * Cookies which were received from server, and should be sent in each Http request, must be generated in <name>=<value> format
     */
    private final class Cookie {
        private String _sName;
        private String _sValue;

        /**
         * Initializes a new instance of the Cookie class.
         */
        public Cookie(String sName, String sValue) {
            _sName = sName;
            _sValue = sValue;
        }

        public Cookie() {
        }

        /**
         * Gets the name of the cookie.
         */
        public String getName() {
            return _sName;
        }

        /**
         * Gets the value of the cookie.
         */
        public String getValue() {
            return _sValue;
        }

        /**
         * Both fields are copied without calling super.clone, so the class does not need to
         * implement Cloneable. The copy shares the same String objects.
         */
        @Override
        public Cookie clone() {
            Cookie varCopy = new Cookie();

            varCopy._sName = this._sName;
            varCopy._sValue = this._sValue;

            return varCopy;
        }
    }

    /**
     * Array of cookies which are sent and received from the web server
     */
    private ArrayList<Cookie> _alCookies;

    /**
     * All the cookies in the form of a query string which is sent in each request header
     */
    private String _sCookiesQuery;

    private final HashMap</* urlIndex */ String, UrlAccessDetails> _urlAccessDetailsTable = new HashMap<String, UrlAccessDetails>();

    public ICommunicationsFailureHandler getCommunicationsFailureHandler() {
        return communicationsFailureHandler;
    }

    public void setCommunicationsFailureHandler(ICommunicationsFailureHandler communicationsFailureHandler) {
        this.communicationsFailureHandler = communicationsFailureHandler;
    }

    private ICommunicationsFailureHandler communicationsFailureHandler;

    private ArrayList<ISpecialAuthenticationHandler> specialAuthHandlersList;

    // lock object for building outgoing requests
    Object requestLock;

    public HttpClient(HttpManager enclosingHttpManager) {
        _enclosingHttpManager = enclosingHttpManager;
        specialAuthHandlersList = new ArrayList<ISpecialAuthenticationHandler>();
        this.setCommunicationsFailureHandler(null);
        CreateSpecialResponseHandlers();
        requestLock = new Object();
    }

    //
    // create RSA special response handlers
    //
    private void CreateSpecialResponseHandlers() {
        String rsaCookies = null;
        ClientManager clientManager = ClientManager.getInstance();
        rsaCookies = clientManager.copyExecutionProps().getProperty("RSACookies");
        // An RSA handler is added only when RSACookies holds something other than whitespace, and
        // the value is passed on untrimmed.
        if(!DotNetToJavaStringHelper.isNullOrEmpty(rsaCookies) && !DotNetToJavaStringHelper.isNullOrEmpty(rsaCookies.trim())){
            specialAuthHandlersList.add(new RSAAuthenticationHandler(rsaCookies));
        }
    }

    /**
     * Lets each special authentication handler inspect the response. Updated permission info (e.g. the
     * RSA authentication cookie) is added to the outgoing cookies.
     * @param response
     * @param urlString
     * @returns: true if a handler intercepted the response and the permission was granted, so the request is sent again.
     */
    private boolean AttemptSpecialAuthHandling(HttpResponse response, String urlString) {
        boolean handled = false;
        for (ISpecialAuthenticationHandler handler : specialAuthHandlersList) {
            if (handler.ShouldHandle(response) && handler.IsPermissionGranted(urlString))
                handled = true;
            if (handler.getWasPermissionInfoUpdated() && handler.getPermissionInfo() != null)
                SetOutgoingCookies((String)handler.getPermissionInfo());
        }
        return handled;
    }

    /**
     * Assign the out going cookies string and create a cookie for each cookie name and value.
     * @param sCookies
     */
    public final void SetOutgoingCookies(String sCookies) {
        assert (sCookies != null);

        int nCookiesStart;

        // remove the prefix which is used to mark that this is a query string with cookies
        if (sCookies.indexOf("cookies=") > -1) {
            nCookiesStart = sCookies.indexOf("cookies=") + "cookies=".length();
        } else {
            nCookiesStart = 0;
        }

        assert (nCookiesStart > -1);
        _sCookiesQuery = sCookies.substring(nCookiesStart);

        // create an array of cookies
        char[] extCookieDelimiter = {','};
        char[] intCookieDelimiter = {'='};

        String[] saCookies = _sCookiesQuery.split(Pattern.quote(String.valueOf(extCookieDelimiter)),-1);

        // The list is created once and kept across calls, so cookies from earlier calls remain
        // unless a later call sends the same name.
        if (_alCookies == null) {
            _alCookies = new ArrayList<Cookie>(saCookies.length);
        }

        for (String sCookie : saCookies) {
            // in case of empty cookie (session ID is Empty on initail).
            if (!DotNetToJavaStringHelper.isNullOrEmpty(sCookie.trim()))
            {

	            // split into cookie name and cookie value
	            String[] saCookiePair = sCookie.split(Pattern.quote(String.valueOf(intCookieDelimiter)),2);
	            // Each kept entry needs an '='. The name is the text before the first '=', the value
	            // all the text after it (a value may hold '=', e.g. Base64 padding).
	            assert (saCookiePair.length == 2);
	
	            // construct a new cookie object and initiate it
	            Cookie ck = new Cookie(saCookiePair[0], saCookiePair[1]);
	
	            // add this cookie into the array
	
	            SetCookie(ck);
            }
        }
    }

    /**
     * Search in cookies by a cookie name
     * @param cookieName
     * @return A zero based index of a particular cookie. If not found a -1 is returned.
     */
    private int IndexOfCookie(String cookieName) {
        int i;

        // Names match exactly and case-sensitively. This needs _alCookies to exist; SetCookie is
        // the only caller, and it runs after SetOutgoingCookies has created the list.
        for (i = 0; i < _alCookies.size(); i++) {
            if (cookieName.equals(_alCookies.get(i).getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Set a cookie in the _alCookies array. if the cookie exists then it is replaced otherwise it is added.
     * @param cookie
     */
    private void SetCookie(Cookie cookie) {
        // set up a proper index to add a new cookie and remove an existing cookie (if there is one)

        int cookieIndex = IndexOfCookie(cookie.getName());

        // Replacing removes the old entry and appends the new one, so a replaced cookie moves to
        // the end of the Cookie header.
        if (cookieIndex > -1)
        {
            _alCookies.remove(cookieIndex);
        }
        // finally add a new cookie
        _alCookies.add(cookie);
    }

    ////
    ////  Request method type
    ////

    public enum REQUEST_METHOD
    {
        UNDEFINED(0),
        GET(1),
        POST(2),
        HEAD(3)
        ;

        private int intValue;
        /**
         * This field must keep no initializer. Enum constants are built before the other static
         * fields are initialized, so an initializer would run afterwards and replace the map the
         * constructors had already filled.
         */
        private static SparseArray<REQUEST_METHOD> mappings;
        private static SparseArray<REQUEST_METHOD> getMappings() {
            // The map is created lazily because the first constant's constructor calls this before
            // class initialization reaches the field.
            if (mappings == null) {
                synchronized (REQUEST_METHOD.class) {
                    if (mappings == null) {
                        mappings = new SparseArray<REQUEST_METHOD>();
                    }
                }
            }
            return mappings;
        }

        private REQUEST_METHOD(int value) {
            intValue = value;
            getMappings().put(value, this);
        }

        public int getValue() {
            return intValue;
        }

        public static REQUEST_METHOD forValue(int value) {
            // Returns null for a value that no constant has.
            return getMappings().get(value);
        }
    }

    ////
    /// Decides wheter to send the requestContent of the GetContent method as a 'GET' request, or as a 'POST' request
    /// Note that the requested URL might be modified by this method: for a 'GET' request the content is appended to it as a query string
    ////
    public REQUEST_METHOD decideOnRequestMethod(byte[] requestContent, String requestContentType,
                                                RefObject<String> refRequestedURL) {
        // Every branch below overwrites this value, so the method returns only GET or POST. A
        // non-null content type forces POST even when there is no content.
        REQUEST_METHOD method = REQUEST_METHOD.UNDEFINED;

        //// decide on request method
        if (requestContentType != null)
            method = REQUEST_METHOD.POST;
        else if (requestContent == null)
            method = REQUEST_METHOD.GET;
        else if (refRequestedURL.argvalue.length() + 1 /* '?' */ + requestContent.length <= _HTTPMaxURLLength) { // GET

            // the requestContent can be added to requestedURL if it does not corrupt maximum url length: url + '?' + query_params
                                /** lets convert the request content to string */
            String requestContentAsString = new String(requestContent,  Charset.defaultCharset());

            // Only this branch changes the caller's URL. The bytes are decoded with the platform
            // default charset and appended as they are.
            refRequestedURL.argvalue += "?";
            refRequestedURL.argvalue += requestContentAsString;
            method = REQUEST_METHOD.GET;
        } else
            method = REQUEST_METHOD.POST;

        return method;
    }

    /**
     * Retrieve Content from the server
     * @param requestedURL - gets the requested URL to give the content of.
     * @param requestContent - the content to send with the request.
     * @return the requested content as byte array
     * @throws Exception
     */
    public final byte[] GetContent(String requestedURL, byte[] requestContent,  String requestContentType, boolean allowRetry) throws Exception {

    	Statistics statistics;
        byte[] contentFromServer = null;
        long sizeUploadedAfterCompression = 0,  sizeDownloadedBeforeDecompression = 0;
        RefObject<byte[]> refRequestContent;

        boolean isCompressed = false;

        RefObject<String> refRequestedURL = new RefObject<String>(requestedURL);
        REQUEST_METHOD method = decideOnRequestMethod(requestContent, requestContentType, refRequestedURL);
        // From here on requestedURL includes any query string added for a GET, so the log and the
        // request both use the full URL.
        requestedURL = refRequestedURL.argvalue;

        statistics = _enclosingHttpManager.getStatistics();

        Logger.getInstance().writeServerMessagesToLog(String.format("Accessing: '%s'", requestedURL));

        try {
            //// decide whether the request should be marked as compressed
            String compressionLevel = ClientManager.getInstance().getCompressionLevel();
            // This is the threshold in bytes for marking a request compressed. Without a '>' part
            // it becomes 3 * 1024 = 3072.
            double compressionMessageSizeThreshold = 3;

            //// extract threshold
            if (compressionLevel.indexOf('>')  >=0) {
                // the threshold (in bytes) follows a '>' in the compression level
                String[] compressionLevelPair = compressionLevel.split("[>]", -1);

                // For a setting "<level>>500" the level keeps the text before '>' and the
                // threshold is 500 bytes. The threshold must parse as a short, so a number above
                // 32767, or none at all, throws and the request is not sent.
                compressionLevel = compressionLevelPair[0];
                compressionMessageSizeThreshold = Short.parseShort(compressionLevelPair[1]);
            } else
                compressionMessageSizeThreshold *= 1024; // 3 KB by default
            //// set compression indicator
            if (IsCompressionEnabled() &&   compressionLevel.compareToIgnoreCase("NONE") != 0 &&
                requestContent != null && requestContent.length >= compressionMessageSizeThreshold)
                isCompressed =  true;
            else
                isCompressed=  false;



            if (requestContent != null)
                sizeUploadedAfterCompression = requestContent.length;

            boolean isNewlyAuthenticated = false;

            // A successful special handling flips isNewlyAuthenticated, so the request is resent
            // at most once in a row. A second success flips it back and ends the loop.
            do // repeated while a special authentication handler requests it
            {
                // ExecuteHttpRequest sets the reference to null before sending, so each pass
                // starts without the previous pass's content.
                refRequestContent = new RefObject<byte[]>(contentFromServer);
                HttpResponse response = ExecuteHttpRequest(requestedURL, requestContent, requestContentType, method, isCompressed,
                                                           refRequestContent, allowRetry);
                contentFromServer = refRequestContent.argvalue;

                if (response != null) {
                    if (response.getAllHeaders().length > 0) {
                        Logger.getInstance().writeServerToLog("Incoming Headers : "
                                            + HeadersToString(response.getAllHeaders(), true));
                    }
                    if (contentFromServer != null) {
                        sizeDownloadedBeforeDecompression = contentFromServer.length;

                        // Special authentication is attempted only when the server returned a
                        // non-empty body.
                        if (contentFromServer.length > 0) {
                            // external (uniCompressedMessage) response header
                            Header uniCompressedMessage = response.getFirstHeader("uniCompressedMessage");

                            // in case of decompress - decompressedByInternalProt = true because of internal protocol
                            boolean decompressedByInternalProt = uniCompressedMessage != null &&
                                                               uniCompressedMessage.getValue().equalsIgnoreCase("Y");
                            //// handle authentication requests:
                            if (AttemptSpecialAuthHandling(response, requestedURL)) {
                                if (isNewlyAuthenticated) {
                                    isNewlyAuthenticated = false;
                                } else {
                                    isNewlyAuthenticated = true;
                                }
                                Logger.getInstance().writeServerMessagesToLog("HttpClient.getContent(): AttemptSpecialHandling() succeeded, isNewlyAuthenticated = " + isNewlyAuthenticated);
                            } else {
                                isNewlyAuthenticated = false;
                                Logger.getInstance().writeServerToLog("HttpClient.getContent(): AttemptSpecialHandling(): No handler found or handler failed, isNewlyAuthenticated = "
                                                    + isNewlyAuthenticated);
                            }
                        }//if (contentFromServer.length > 0)
                    }//if not null

                    // Statistics are updated for every response, including repeated passes. The
                    // downloaded size stays 0 until a pass returns a body.
                    statistics.UpdateUploadDownload(sizeUploadedAfterCompression, sizeDownloadedBeforeDecompression);
                    statistics.ProcessInternalHttpHeader(response);
                }//if not null
            } while (isNewlyAuthenticated); //while server response indicates that there is a new authentication request
        } catch (Exception ex) {
            Logger.getInstance().writeWarningToLog(ex);
            throw ex;
        }
        // The caller receives a fresh array, separate from the one the requester returned.
        byte[] dataToReturn = new byte[contentFromServer.length];

        for (int i = 0; i < contentFromServer.length; i++)
            dataToReturn[i] = contentFromServer[i]; // return a copy

        return dataToReturn;
    }

    /**
     * Executes the HttpRequest and returns server's response
     * @param urlString - the requested URL
     * @param requestContent - raw binary http requset content
     * @param requestContentType - http requset content type
     * @param method - http Request method
     * @param isCompressed - indicator if the http request should be marked as compressed
     * @param contentFromServer - the content to be returned
     * @return the Response received from the server
     * @throws Exception
     */
    private HttpResponse ExecuteHttpRequest(String urlString, byte[] requestContent, String requestContentType,
                                            REQUEST_METHOD method, boolean isCompressed, RefObject<byte[]> contentFromServer,
                                            boolean allowRetry) throws Exception {
        long startTime = Misc.getSystemMilliseconds();
        /** how many times this request has been executed */
    	short executionAttempts = 0;
        Uri.parse(urlString);
        boolean shouldRetry = true;

        HttpRequestBase request = null;
        HttpResponse response = null;
        int totalHttpTimeout = _enclosingHttpManager.getHttpTimeout();

        // The content is cleared so that the only value the caller can see is the one set after
        // TalkToServer1 returns.
        contentFromServer.argvalue = null;
        
        // The session ID is read once here for the log entries; the headers read it again on every
        // attempt.
        String clientID = ClientManager.getInstance().getGlobalUniqueSessionID();
        HttpRequester httpRequester = null;

        while(true){
        	executionAttempts++;

            shouldRetry = true;            
        	
        	// This is read on every attempt, so a retry uses whichever requester the application
        	// holds at that moment.
        	httpRequester = GlobalClass.GetApp().g_HttpRequester;

            try {
                if (!NetworkUtil.isNetworkAvailable()) {
                    // Clearing shouldRetry skips only the timed retry below. A proxy failure
                    // result or a user-confirmed retry can still start another attempt.
                    shouldRetry = false;
                    throw new MgHttpException("Network unavailable", 101);
                }
			
                // All three request kinds receive the same headers and the method picks one below,
                // so only httpPost carries the content.
                HttpPost httpPost = new HttpPost(urlString);
                HttpGet httpGet = new HttpGet(urlString);
                HttpHead httpHead = new HttpHead(urlString);

                HttpParams httpPost_params = httpPost.getParams();
                HttpParams httpGet_params = httpGet.getParams();
                HttpParams httpHead_params = httpHead.getParams();

                // The connection timeout uses the same value as the whole retry budget below.
                HttpConnectionParams.setConnectionTimeout(httpPost_params, totalHttpTimeout);
                HttpConnectionParams.setConnectionTimeout(httpGet_params, totalHttpTimeout);
                HttpConnectionParams.setConnectionTimeout(httpHead_params, totalHttpTimeout);

                // set up global session ID.
                httpPost.addHeader("MgxpaRIAglobalUniqueSessionID", ClientManager.getInstance().getGlobalUniqueSessionID());
                httpGet.addHeader("MgxpaRIAglobalUniqueSessionID", ClientManager.getInstance().getGlobalUniqueSessionID());
                httpHead.addHeader("MgxpaRIAglobalUniqueSessionID", ClientManager.getInstance().getGlobalUniqueSessionID());
               
        
                // set message compression settings
                if (IsCompressionEnabled()) {
                    httpPost.addHeader( "uniCompressionLevel",  ClientManager.getInstance().getCompressionLevel());
                    httpGet.addHeader( "uniCompressionLevel",  ClientManager.getInstance().getCompressionLevel());
                    httpHead.addHeader( "uniCompressionLevel",  ClientManager.getInstance().getCompressionLevel());
                }

                // set request as compressed
                if (isCompressed){
                    httpPost.addHeader("uniCompressedMessage", "Y");
                    httpGet.addHeader("uniCompressedMessage", "Y");
                    httpHead.addHeader("uniCompressedMessage", "Y");
                }

                for (int i = 0; i < _outgoingHeaders.size(); i++) {
                    String key = _outgoingHeaders.GetKey(i);
                    httpPost.addHeader(key, _outgoingHeaders.get(key));
                    httpGet.addHeader(key, _outgoingHeaders.get(key));
                    httpHead.addHeader(key, _outgoingHeaders.get(key));
                }

                // Cookies a=1 then b=2 give the header "a=1;b=2". A non-null but empty list still
                // sends an empty Cookie header.
                String sOutgoingCookies = "";
                if (_alCookies != null) {
                    for (Cookie ck : _alCookies) {
                        sOutgoingCookies += (String.format("%s=%s;", ck.getName(), ck.getValue()));
                    }

                    String cookieHeader = DotNetToJavaStringHelper.trimEnd(sOutgoingCookies, new Character[]{';'});

                    httpPost.addHeader("Cookie", cookieHeader);
                    httpGet.addHeader("Cookie", cookieHeader);
                    httpHead.addHeader("Cookie", cookieHeader);
                }

                // assign account details if necessary

                SetProxyServer(request, urlString);
                SetWebServerCredentials(request, urlString);

				if (method == REQUEST_METHOD.POST){ 
					request = httpPost;
				}

				if (method == REQUEST_METHOD.GET) {
					request = httpGet;
				}

				if (method == REQUEST_METHOD.HEAD) {
					request = httpHead;
				}

				if (method == REQUEST_METHOD.POST) {
					ByteArrayEntity byteArrayEntity = new ByteArrayEntity(requestContent);				

                    httpPost.setEntity(byteArrayEntity);
				
			        request = httpPost;				
			
					// Content-Type is set only for POST, and decideOnRequestMethod chooses POST
					// whenever a content type is given.
					if (requestContentType != null) {
                        request.setHeader("Content-Type" ,    requestContentType);
					}
				}//if POST
		
                // log the outgoing headers if a request method was chosen
                if (request != null && request.getAllHeaders().length > 0)
                    Logger.getInstance().writeServerToLog("Outgoing Headers : "
                                        + HeadersToString(request.getAllHeaders(), false));

                if (Logger.getInstance().getLogLevel() == Logger.LogLevels.BASIC)
                    Logger.getInstance().writeBasicToLog(Logger.MessageDirection.MESSAGE_LEAVING,
                                       String.valueOf(ClientManager.getInstance().getContextID()),
                                       RemoteCommandsProcessor.getInstance().GetSessionCounter(),
                                       clientID,
                                       (ClientManager.getInstance().shouldDisplayGenericError() ? "-" : request.getURI().getHost()),
                                       0, // elapsedTime,
                                       303, // STATUS (unknown yet)
                                       request.getAllHeaders(),
                                       request instanceof HttpGet && request.getURI().getQuery() != null ?
                                       request.getURI().getQuery().length() - 1 : -1); // getContentLength()

                // This measures only the exchange with the server, not the time spent building
                // headers.
                long timeBeforeRequest = Misc.getSystemMilliseconds();
                Logger.getInstance().writeServerMessagesToLog(String.format("Using %s method", method));
                // the shared requester keeps the last response, so one request at a time
                synchronized (requestLock) {
                    httpRequester.TalkToServer1(request, method);
                    contentFromServer.argvalue = httpRequester.byte_Result;

                    // get response headers for statistics
                    response = httpRequester.GetResponse();
                }

                long responseTime = Misc.getSystemMilliseconds() - timeBeforeRequest;
                if (Logger.getInstance().getLogLevel() == Logger.LogLevels.BASIC)
                    Logger.getInstance().writeBasicToLog(Logger.MessageDirection.MESSAGE_ENTERING,
                                  String.valueOf(ClientManager.getInstance().getContextID()),
                                  RemoteCommandsProcessor.getInstance().GetSessionCounter(),
                                  clientID,
                                  (ClientManager.getInstance().shouldDisplayGenericError() ? "-" : request.getURI().getHost()),
                                  responseTime,
                                  response.getStatusLine().getStatusCode(),
                                  response.getAllHeaders(),
                                  response.getEntity() != null ? response.getEntity().getContentLength() : 0); // getContentLength
            } catch(MgHttpException ex) {
                if (Logger.getInstance().getLogLevel() == Logger.LogLevels.BASIC)
                    Logger.getInstance().writeBasicErrorToLog(String.valueOf(ClientManager.getInstance().getContextID()),
                                                    RemoteCommandsProcessor.getInstance().GetSessionCounter(),
                                                    clientID,
                                                    (ClientManager.getInstance().shouldDisplayGenericError() || request == null ? "-" : request.getURI().getHost()),
                                                    ex);
                else {
                    Logger.getInstance().writeWarningToLog(ex);
                }
                // authentication required (401/407) is only logged
                if (response != null && IsAuthenticationRequired(response)) {
                    Logger.getInstance().writeServerToLog("Authentication required");
                } else if (ProxyAccessFailed(ex, httpRequester)){
                    // Proxy failures are retried every tenth of the timeout until the time since
                    // startTime exceeds it. With a 30000 ms timeout that is one retry every 3000
                    // ms. This path ignores shouldRetry and never calls the communications failure
                    // handler.
                    if (Misc.getSystemMilliseconds() - startTime <= totalHttpTimeout) {
                        try {
                            // An interrupted sleep is only printed. The retry still happens, and
                            // the thread's interrupt status is not restored.
                            Thread.sleep(totalHttpTimeout / 10);
                        } catch (InterruptedException e) {
                             e.printStackTrace();
                        }
                        continue;
                    }

                } else { // timeout was expired

                        // The next delay counts toward the budget. With a 30000 ms timeout the
                        // delay is 3000 ms. A failure at 25000 ms gives 28000, which is within
                        // 30000, so it retries. A failure at 28000 ms gives 31000, so timed
                        // retries stop.
                        int currentDelay = totalHttpTimeout / 10;
                        /** The current elapsed time */
                        long httpElapsedTime = Misc.getSystemMilliseconds() - startTime + currentDelay;

                        // apply timeout expiration
                        // possibly retry execution

                        if (shouldRetry && httpElapsedTime <= totalHttpTimeout) {
                            try {
                                Thread.sleep(currentDelay);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            Logger.getInstance().writeWarningToLog(String.format("Retrying %s : elapsed time {%d}ms out of {%d}ms",
                                                      urlString, httpElapsedTime, totalHttpTimeout));
                            continue;
                        }

                        // retry confirmed by human
                        // signal failure and handle possibly needed re-throwing

                        Logger.getInstance().writeWarningToLog(String.format("{%s} : http timeout {%d:N0}ms expired",
                                                  urlString, totalHttpTimeout));

                        if (allowRetry && getCommunicationsFailureHandler() != null) {
                            getCommunicationsFailureHandler().communicationFailed(urlString, ex);

                            // retry request if confirmed
                            if (getCommunicationsFailureHandler().getShouldRetryLastRequest()) {
                                Logger.getInstance().writeServerToLog(String.format("Retrying %s, confirmed by user ...", urlString));
                                // Resetting startTime gives each user-confirmed retry a full new
                                // timeout window, so retries continue for as long as the failure
                                // handler keeps confirming them.
                                startTime = Misc.getSystemMilliseconds(); // user is given additional timeout
                                continue;
                            }
                        }
                    }

                    // ex is always non-null inside the catch, so every MgHttpException that was
                    // not retried above leaves this method here.
                    if (ex != null) {
                        Logger.getInstance().writeWarningToLog(ex.toString());
                        throw ex; // re-throw
                    }
                    continue;
                } catch (RuntimeException ex) {
                    Logger.getInstance().writeWarningToLog("Re-throwing ...");
                    Logger.getInstance().writeWarningToLog(ex);
                    throw ex; // re-throw
                }
            
                if(executionAttempts > 1) {
                     Logger.getInstance().writeServerToLog(String.format("Succeeded after %d attempts ...", executionAttempts));
                }

                return response;
            }
        }


            public void checkProxySetting() throws Exception {
                  // Any value of http.proxyHost, even an empty one, makes every request attempt
                  // fail with this plain Exception.
                  String proxyString = System.getProperty("http.proxyHost");
                  if(proxyString != null)
                         throw new Exception("Proxy setting is not supported for android client");
            }

            /**
             * Convert List of Headers to a string
             * @param headers
             * @param bFilter - if True the function filters any header that does not begin with "uni"
             * @return
             */
            private static StringBuilder HeadersToString(Header[] headers, boolean bFilter) {
                StringBuilder headersStr = new StringBuilder();

                int i;

                String[] headerNames = new String[headers.length];

                for (i = 0; i < headerNames.length; i++)
                    headerNames[i] = headers[i].getName();

                for (i = 0; i < headers.length; i++) {

                    // according to the bFilter flag add all the headers or only the internal headers (starting with "uni")
                    if (!bFilter || headerNames[i].startsWith("uni")) {
                        headersStr.append(String.format("%s:%s ", headerNames[i], headers[i].getValue()));
                    }
                }

                return headersStr;
            }

            /**
             * Returns true if the ProxyServer setting is assigned and proxy server access is failed.
             * @param e - the last raised exception
             * @param  httpRequester -  ref to HttpRequester
             * @return isProxyAccessFailed
             */
            private static boolean ProxyAccessFailed(MgHttpException e, HttpRequester httpRequester) {
                boolean proxyAccessFailed = false;

                // The whole exception text must equal "Proxy...". Any other failure counts as a
                // proxy failure only when the connection failed while the requester was using a
                // proxy.
                if (e.toString().equals("Proxy...")) {

                    proxyAccessFailed = true;
                } else if (e.IsConnectionFailed()) {
                    proxyAccessFailed = httpRequester.IsUsingProxy();
                }

                if (proxyAccessFailed) {
                    Logger.getInstance().writeWarningToLog("Proxy Server Access Failed");
                }

                return proxyAccessFailed;

            }
            /**
             *
             * @param ex
             * @param hostAddr
             * @return: True if hostAddr appears (past the first position) in the message of the exception's cause.
             *
             */
            private static boolean IsIPInException(HttpException ex, String hostAddr) {
                boolean ipInExecption = false;

                if (ex.getCause() != null) {
                    Logger.getInstance().writeWarningToLog(ex.getMessage());
                    String strException = ex.getCause().getMessage();
                    try{
                     // A match at position 0 does not count. A cause without a message throws
                     // inside the try, and the result stays false.
                     if (strException.indexOf(hostAddr) > 0)
                         ipInExecption = true; // there is such address in Exception
                     else
                         ipInExecption = false;
                    } catch(Exception e) {

                    }
                }

                return ipInExecption;
            }


            /**
             * Check if the web server response requires authentication
             * @param response
             * @return  returns True if authentication is required
             */
            private static boolean IsAuthenticationRequired(HttpResponse response) {
                // 401 is the server's Unauthorized status and 407 is Proxy Authentication
                // Required.
                return response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED || response.getStatusLine().getStatusCode() == HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED;
            }

            /**
             * Saving user credentials is not supported; does nothing.
             * @param request
             * @param errorResponse
             * @param credentials
             */
            private void SaveCredentials(HttpRequest request, HttpResponse errorResponse, NTCredentials credentials) {
            }

            /**
             * Assigning web server credentials to a request is not supported; does nothing.
             * @param request
             * @param finalEndPointUrl
             */
            private void SetWebServerCredentials(HttpRequest request, String finalEndPointUrl) {
            }

            /**
             * Create a key for saving the UrlAccessDetails object, which is reused between requests to the same server.
             * @param finalEndPointUrl
             * @return
             */
            private static String MakeKeyFromUrl(String finalEndPointUrl) {
                assert (finalEndPointUrl != null);

                int IndexofThirdSlash = 0;

                int Counter = 0;
                while (Counter < 3 || IndexofThirdSlash == -1) {
                    IndexofThirdSlash = finalEndPointUrl.indexOf('\\' , IndexofThirdSlash);
                    ++Counter;
                }
                String ReturnValue;
                if (IndexofThirdSlash == -1)
                    ReturnValue = finalEndPointUrl;
                else
                    ReturnValue = finalEndPointUrl.substring(0 ,  IndexofThirdSlash);

                return ReturnValue;
            }

            /**
             * Saving web server credentials is not supported; does nothing.
             * @param finalEndPointUrl
             * @param networkCredentials
             */
            private void SaveWebServerCredentials(String finalEndPointUrl, Credentials networkCredentials) {
            }

            /**
             * Fails if a proxy server is configured, since proxies are not supported.
             * @param httpRequest
             * @param finalEndPointUrl
             * @throws Exception
             */
            private void SetProxyServer(HttpRequest httpRequest, String finalEndPointUrl) throws Exception {
                checkProxySetting();
            }

            /**
             * Split the UserName and Domain entered in the UserName field of the LogonCredentials dialog.
             * @param pair
             * @param username
             * @param domain
             */
            private static void SplitUserName(String pair, RefObject<String> username, RefObject<String> domain) {
                String[] domainUsernamePair = pair.split(Pattern.quote('\\'+""),-1);

                if (domainUsernamePair.length == 1) {
                    domain.argvalue = null;
                    username.argvalue = domainUsernamePair[0];
                } else {
                    domain.argvalue = domainUsernamePair[0];
                    username.argvalue = domainUsernamePair[1];
                }
            }

            /** the owning HttpManager */
            private HttpManager _enclosingHttpManager;

            /**
             * Get Last Modified http header value.
             * @param url
             * @return LastModified time from remote server
             * @throws Exception
             */
            public final String GetRemoteTime(String url) throws Exception {
                String modifiedTime = null;
                Header dateTimeHeader = null;
                byte[] contentFromServer = null;

                try {
                    RefObject<byte[]> refContentFromServer = new RefObject<byte[]>(contentFromServer);
                    // This sends a HEAD request with retry allowed, so a timeout can reach the
                    // communications failure handler.
                    HttpResponse response = ExecuteHttpRequest(url, null, null, REQUEST_METHOD.HEAD, false, refContentFromServer,
                            true);
                    contentFromServer = refContentFromServer.argvalue;

                    assert contentFromServer == null;

                    dateTimeHeader = response.getFirstHeader("Last-Modified");
                    modifiedTime = (dateTimeHeader != null ? dateTimeHeader.getValue() : null);
                    // The header value is parsed by the Date(String) constructor and reformatted
                    // as day/month/year with 24-hour time.
                    if (modifiedTime != null)
                        modifiedTime = DateTimeUtils.ToString(new Date(modifiedTime), "dd/MM/yyyy HH:mm:ss");
                } catch (RuntimeException ex) {
                     Logger.getInstance().writeErrorToLog(url + " : " + ex.toString(), ex.getMessage(), ex
                        .getStackTrace());
                     throw ex;
                }

                return modifiedTime;
            }

            private static boolean IsCompressionEnabled(){
                // compression is enabled when an http requester is configured
                String requester = ClientManager.getInstance().getHttpReq();

                return requester != null;
            }

            public void addRequestHeader(String name, String value){
                _outgoingHeaders.add(name, value);
            }

            public void clearRequestHeaders()
            {
                _outgoingHeaders.clear();
            }


            /*
             * Keeps credentials and proxy server access details per url
             */
            public class UrlAccessDetails {
                public UrlAccessDetails(String urlString) {
                    // _proxyServers is already set here, since field initializers run before the
                    // constructor body.
                    _proxyServers.initialize(urlString);
                }

                /**
                 * Assign Web account details
                 * @param webServerCredentials
                 */
                public final void setWebServerCredentials(Credentials webServerCredentials) {
                    _webServerCredentials = webServerCredentials;
                }

                public final ProxyServers getProxyServers() {
                    return _proxyServers;
                }

                /**
                 * Returns Web Server account details
                 * @return
                 */
                public final Credentials getWebServerCredentials() {
                    return _webServerCredentials;
                }

                private Credentials _webServerCredentials;

                private ProxyServers _proxyServers = new ProxyServers();
            }

    }
