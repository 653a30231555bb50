/*
 * Reads a URL's response body with a blocking HttpURLConnection GET and returns it as one string.
 * Empty, malformed or unreachable input becomes "-1" rather than an exception.
 */
package cn.quavilix.images;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class UrlFetcher{ 

    /** Returns the non-empty lines of the response joined together, or "-1" on any failure. */
    public static String fetch(String str)
    {    		
		// Null and empty input alike return "-1".
		if(TextUtils.isEmpty(str)){
			return "-1";
		}
		URL url = null;
        try
        {
            url = new URL(str);
        }catch (MalformedURLException e){
        	Log.e("NetWorker", "MalformedURLException="+e);
        	return "-1";
        }
        Log.d("NetWorker", "url="+url);
        HttpURLConnection conn = null;
        try
        {
        	// A connection that is not an HttpURLConnection, as for a file URL, fails the cast and
        	// returns "-1".
        	conn = (HttpURLConnection)url.openConnection();
        }catch (IOException | ClassCastException e){
        	Log.e("NetWorker", "IOException="+e);
        	return "-1";
        }
        
        StringBuffer strbuffer = new StringBuffer();
        try
        {
            InputStream inputstream = conn.getInputStream();
            // Decoding uses the platform default charset, and line breaks are dropped, so the
            // lines "a", "", "b" give "ab".
            InputStreamReader inputstreamreader = new InputStreamReader(inputstream);
            BufferedReader bufferedreader = new BufferedReader(inputstreamreader);

            String line;
            while((line = bufferedreader.readLine()) != null)
            {
                    if(line.length() != 0)
                    	strbuffer.append(line);
            }

        }catch (IOException e){
        	Log.e("NetWorker", "conn.IOException="+e);
        	return "-1";
        }finally{
        	// Runs on success and on failure alike.
        	conn.disconnect();
        }
        return strbuffer.toString();
    }
}
