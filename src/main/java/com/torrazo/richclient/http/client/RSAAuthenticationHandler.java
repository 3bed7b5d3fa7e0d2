package com.torrazo.richclient.http.client;

import com.prirara.java.elemnts.DotNetToJavaStringHelper;
import com.torrazo.richclient.http.ISpecialAuthenticationHandler;
import com.torrazo.util.Logger;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class RSAAuthenticationHandler implements ISpecialAuthenticationHandler {
  private String        rsaCsrfCookieName;
  private String        eRGVCookieName;
  private String        domainName;
  private String        requiredCookies        = "";
  private boolean       wasAuthCookieSwitched  = false;
  private boolean       isPermissionGranted    = false;
  private static final String  rsaInitialCookieProp          = "InitialCookieName";
  private static final String  rsaAuthenticationCookieProp   = "AuthenticationCookieName";
  private static final String  rsaDomainNameProp             = "DomainName";

  /// <summary>
  /// Create a new instance of RSAAuthenticationHandler
  /// </summary>
  public RSAAuthenticationHandler() {
  }

  /// <summary>
  /// RSAAuthenticationHandler constructor
  /// </summary>
  public RSAAuthenticationHandler(String rsaCookieNames) {
    this();
    // Each sub-property is read from a "name=value" list separated by ';' or ','. Values are
    // trimmed.
    this.rsaCsrfCookieName = ExtractValueFromPairs(rsaCookieNames, rsaInitialCookieProp);
    this.eRGVCookieName = ExtractValueFromPairs(rsaCookieNames, rsaAuthenticationCookieProp);
    this.domainName = ExtractValueFromPairs(rsaCookieNames, rsaDomainNameProp);

    // Validate that all the sub-properties are set
    if (DotNetToJavaStringHelper.isNullOrEmpty(rsaCsrfCookieName) || DotNetToJavaStringHelper.isNullOrEmpty(eRGVCookieName) || DotNetToJavaStringHelper.isNullOrEmpty(domainName))
      throw new RuntimeException("One or more of the following sub-properties are not set: " + 
        rsaInitialCookieProp + ", " + rsaAuthenticationCookieProp + ", " +
        rsaDomainNameProp + ". They have to be defined inside a value string of the property " +
        "RSACookies in execution.properties");
  }

  /// <summary>
  /// Checks the response to see if it should hijacked by the RSA handler.
  /// Returns true if the handler must intercept the response; otherwise, returns false.
  /// </summary>
  /// <param name="response">The HTTP response</param>
  /// <returns>Returns true if the handler must intercept the response; otherwise, returns false</returns>
  @Override
  public final boolean ShouldHandle(Object response) {
    Logger.getInstance().writeServerToLog("RSAAuthenticationHandler.ShouldHandle() started");
    boolean result = false; // Assume we do not have to handle the response.

    // The response must be an HttpResponse. Any other object leaves httpWebResponse null, and the
    // next line throws.
    HttpResponse httpWebResponse = (HttpResponse)((response instanceof HttpResponse) ? response : null);
    // Every Set-Cookie header is inspected, their values joined with "; ".
    String responseSetCookie = null;
    for (Header setCookieHeader : httpWebResponse.getHeaders("Set-Cookie"))
      responseSetCookie = (responseSetCookie != null ? responseSetCookie + "; " : "") + setCookieHeader.getValue();

    if (!DotNetToJavaStringHelper.isNullOrEmpty(responseSetCookie) ) {
      Logger.getInstance().writeServerToLog("RSAAuthenticationHandler.ShouldHandle(): found 'Set-Cookie' header in the response");

      // A pair ends at the next ';', so cookie attributes are dropped: "E=abc; Path=/" yields
      // "E=abc".
      String csrfCookie = ExtractNameValuePair(responseSetCookie, rsaCsrfCookieName);          
      if (csrfCookie != null) {
        // If we got the rsaCsrfCookie cookie, it means that the server wants to authenticate the client, so:
        // 1) Reset the isPermissionGranted flag
        // 2) Reset the requiredCookies collection (remove all).        
        Logger.getInstance().writeServerToLog("RSAAuthenticationHandler.ShouldHandle(): Found new " + rsaCsrfCookieName + " cookie. This means that the server wants to re-authenticate. Resetting the state of the handler.");
        requiredCookies = "";
        ResetAuthenticationStatus();
        // Only the initial cookie makes the handler intercept. An authentication cookie just
        // updates state, and the result stays false.
        result = true;        
      }
      else {
        // Get the new eRGV cookie (eRGVCookieName) if set. 
        // The new eRGVCookieName cookie should replace any previous eRGVCookieName cookie in the requiredCookies collection.                        
        String eRGVCookie = ExtractNameValuePair(responseSetCookie, eRGVCookieName);
        if (eRGVCookie != null) {
          // Only the latest authentication cookie pair is kept in requiredCookies. For example,
          // "X=1,E=a" with "E=b" becomes "X=1,E=b".
          requiredCookies = AddOrReplaceNameValuePair(requiredCookies, eRGVCookieName, eRGVCookie);
          wasAuthCookieSwitched = true;
          Logger.getInstance().writeServerToLog("RSAAuthenticationHandler.ShouldHandle(): requiredCookies updated");
        }
      }
    }

    Logger.getInstance().writeServerToLog("RSAAuthenticationHandler.ShouldHandle() finished. result = "+result);
    return result;
  }

  // adds a new cookie name value pair to the pairs list.
  // if nameValuePair name is found already in pairs list then its content is replaced by nameValuePair
  private String AddOrReplaceNameValuePair(String pairsList, String name, String nameValuePair) {
	  String result;
      if (DotNetToJavaStringHelper.isNullOrEmpty(pairsList))
        result = nameValuePair;
	  else {
        String oldNameValuePair = ExtractNameValuePair(pairsList, name);
        if (oldNameValuePair == null)
        	result = pairsList + "," + nameValuePair;
                
        else 
          	result = pairsList.replace(ExtractNameValuePair(pairsList, name), nameValuePair);
	  }
      
      return result;
	}

  /// <summary>
  /// A flag indicating whether the permissions needed to access the RSAAuthenticationHandler were granted.
  /// </summary>
  @Override
  public final boolean IsPermissionGranted(Object browserObject) {
    return isPermissionGranted;
  }

  /// <summary>
  /// Extracts from a string of the format "name1=value1; name2=value2; name3=value3" the name=value pair that corresponds to nameOfPairToExtract
  /// </summary>
  private String ExtractNameValuePair(String nameValuePairs, String nameOfPairToExtract) {
    Logger.getInstance().writeServerToLog(
      "RSAAuthenticationHandler.ExtractNameValuePair() started. nameOfPairToExtract=" + nameOfPairToExtract);
    String pairToReturn = null;
    String cookiesDelimeterSemicolon = ";";

    // The name is matched by plain substring search, so the first occurrence anywhere wins, even
    // inside another name or value.
    int nameStartIndex = nameValuePairs.indexOf(nameOfPairToExtract);
    if (nameStartIndex > -1) {
      int pairEndIndex = nameValuePairs.indexOf(cookiesDelimeterSemicolon.charAt(0), nameStartIndex);
      if (pairEndIndex <= -1) {
        // ',' ends a pair only when no ';' follows the name. In "a=1,b=2; c=3", extracting "a"
        // returns "a=1,b=2".
        pairEndIndex = nameValuePairs.indexOf(',', nameStartIndex);    
      }
      if (pairEndIndex <= -1) {
        pairEndIndex = nameValuePairs.length();
      }
      int cookieLength = pairEndIndex - nameStartIndex;      
      pairToReturn = nameValuePairs.substring(nameStartIndex, nameStartIndex + cookieLength);      
    }

    Logger.getInstance().writeServerToLog("RSAAuthenticationHandler.ExtractNameValuePair() finished, pair found = "+ (pairToReturn != null));
    return pairToReturn;
  }

  // extracts the value from a name=value pair 
  private String ExtractValueFromPair(String nameValuePair) {
    String value = null;
    int valueStartIndex = nameValuePair.indexOf('=');
    if (valueStartIndex > -1) {
      // The value is everything after the first '='. A pair without '=' gives null.
      value = nameValuePair.substring(valueStartIndex + 1).trim();           
    }

    return value;
  }

  private String ExtractValueFromPairs(String nameValuePairs, String nameOfPairToExtract) {
    String value = null;

    String pair = ExtractNameValuePair(nameValuePairs, nameOfPairToExtract);
    if (!DotNetToJavaStringHelper.isNullOrEmpty(pair))
      value = ExtractValueFromPair(pair);

    return value;
  }

  /// <summary>
  /// Reset the flags to indicate we did not get error authentication status from the server.
  /// </summary>
  @Override
  public final void ResetAuthenticationStatus() {
	  isPermissionGranted = false;
	  wasAuthCookieSwitched = false;
  }

  /// <summary>
  /// Whether the permission was granted.
  /// </summary>
  @Override
  public final boolean getWasPermissionGranted() {
    return isPermissionGranted;
  }

  /// <summary>
  /// Whether the permission information was updated.
  /// </summary>
  @Override
  public final boolean getWasPermissionInfoUpdated() {
    return wasAuthCookieSwitched;
  }

  /// <summary>
  /// In RSA scenario the permission info is the new eRGVCookieName cookie
  /// </summary>
  @Override
  public final Object getPermissionInfo() {
    return requiredCookies;
  }

  /// <summary>
  /// In RSA scenario the permission info is the new eRGVCookieName cookie
  /// </summary>
  @Override
  public final void setPermissionInfo(Object value) {
    // A value that is not a String clears the info to null. AddOrReplaceNameValuePair later treats
    // null as an empty list.
    requiredCookies = (String)(value instanceof String ? value : null);
  }
}
