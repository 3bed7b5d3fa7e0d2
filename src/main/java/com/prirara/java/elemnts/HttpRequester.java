package com.prirara.java.elemnts;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.http.client.MgHttpException;
import com.torrazo.util.MsgInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Wraps an Apache HttpClient. CreateConnection must run first, or TalkToServer1 sends nothing and
 * leaves no response.
 */
public class HttpRequester {
    public byte[] byte_Result;
    HttpResponse Http_Result = null;
    HttpClient httpclient = null;

    //---------------------------------------------------------------
    // Methods for transferring data between client and server
    //---------------------------------------------------------------
    private void TalkToServer(InputStream in) throws IOException
    {
        // Reads until read returns 0 or -1 and closes the stream at that point. An IOException,
        // such as a body cut short, goes to the caller and byte_Result is not set.
        int bytesRead = 0;
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        byte buffer[] = new byte[2048];
        do
        {
            try {
                bytesRead = in.read(buffer);
                if (bytesRead > 0)
                    content.write(buffer, 0, bytesRead);
                else
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        } while (bytesRead > 0);

       // Replaces byte_Result once the body is read; an empty body gives an empty array.
       byte_Result  = content.toByteArray();
    }
    //Pull & Push data from the sever online
    public void CreateConnection()
    {
        // this is the JAVA standard HTTP client implementation that uses the apache libs 
        // Initialize a ClientConn man
        //----------------------------
        BasicHttpParams params = new BasicHttpParams();
        
        // Set the timeout in milliseconds until a connection is established.
        // The default value is zero, that means the timeout is not used.
        int timeoutConnection = 5000;
        // Limits only how long it takes to connect, 5000 ms. No read timeout is set here.
        HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
        
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        final SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
        schemeRegistry.register(new Scheme("https", sslSocketFactory, 443)); 
        
        // The thread-safe manager lets one client serve requests from several threads.
        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
        
        // Create an HttpClient with the ThreadSafeClientConnManager.
        // This connection manager must be used if more than one thread will
        // be using the HttpClient.
        httpclient = new DefaultHttpClient(cm, params);
   
    }

    
    // Close connection afetr we finish
    public void CloseConnection()
    {
    	// first check if the HTTPClient was created
    	if (httpclient != null) {
    		// Expired connections are dropped first, then connections idle for over 30 seconds,
    		// then shutdown releases the rest.
    		httpclient.getConnectionManager().closeExpiredConnections();
        	httpclient.getConnectionManager().closeIdleConnections(30, TimeUnit.SECONDS);
        	// Make sure we close the connection we have
        	httpclient.getConnectionManager().shutdown();
    	}
    }
    
    /**
     * Sends the request and processes the returned data.
     *
     * @param Request Request to be send
     * @param method Request method; no data is read for HEAD requests
     */
     public void TalkToServer1(HttpUriRequest Request, com.torrazo.richclient.http.client.HttpClient.REQUEST_METHOD method)
        throws HttpException {
     
        // Only 101, 102 and 103 are thrown to the caller.
        int errCode = 0;
        byte_Result = null;
        Http_Result = null;

        try {
            // now try to perform the fetch.
            // In some cases Httpclient will raise Error 
            // or exeception
            //-------------------------------------------
            try {
                if(httpclient!=null) Http_Result = httpclient.execute(Request);
            } catch(RuntimeException ex) {
                // Any RuntimeException from execute is reported as an inaccessible URL.
                String errMsg = ClientManager.getInstance().getMessageString(MsgInterface.STR_ERR_INACCESSIBLE_URL);
                // 103: inaccessible URL
                throw new MgHttpException(errMsg, 103);
            }
            // Dont try to get the data if this is head request
            //--------------------------------------------------
            if (Http_Result!=null && method != com.torrazo.richclient.http.client.HttpClient.REQUEST_METHOD.HEAD)
                TalkToServer(Http_Result.getEntity().getContent());
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            // A protocol error of execute (no valid host, a redirect loop) is reported as an
            // inaccessible URL too: 103.
            throw new MgHttpException(ClientManager.getInstance().getMessageString(MsgInterface.STR_ERR_INACCESSIBLE_URL), 103);
        } catch(MgHttpException e) {
            // Caught ahead of the broader handlers so that it reaches the caller instead of being
            // logged and dropped.
            throw e; // we already know this is a MgHttpException, so just rethrow the error
        } catch(IOException e) {
            e.printStackTrace();
            // Read timeouts map to 102. Connect failures, and any other I/O error such as no
            // answer or a body cut short, map to 101.
            if (e instanceof SocketTimeoutException) {
                errCode = 102;    // download timeout
            } else {
                errCode = 101;    // connection failed, or the exchange failed
            }
            throw new MgHttpException(e.getMessage(), errCode);
        } catch(Exception e) {
            e.printStackTrace();
        }
        
        // Runs after every call that does not throw, including calls whose errors were only
        // logged.
        if(httpclient!=null)
            httpclient.getConnectionManager().closeExpiredConnections();
    }
     
     public HttpResponse GetResponse(){
         return Http_Result;
     }
 
     public boolean IsUsingProxy() {
         // Needs CreateConnection first. Returns true only when a default proxy is set on the
         // client's parameters.
         final HttpParams params = httpclient.getParams();
         return (params.getParameter(ConnRoutePNames.DEFAULT_PROXY) != null);
     }
}
