/*
 * Performs one blocking HTTP GET or POST and packs the outcome into a FetchResult. On a 200
 * response that is the body with its line breaks removed; otherwise it is an error message. For
 * POST, queryParams become a url-encoded form body with an extra random r field. Exceptions are
 * caught and turned into errorMessage, after which the onFetchFailed hook runs.
 */
package app.net.loader;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class HttpFetcher
{
    public HttpFetcher(Context context)
    {

    }

    /**
     * Empty hook; a subclass can override it to react when fetch ends with an error.
     */
    protected void onFetchFailed()
    {
    }

    public FetchResult fetch(String url, String method, List<String> queryParams) {
        FetchResult fetchResult = new FetchResult();
        try {
            URL _url = new URL(url);

            HttpURLConnection conn = (HttpURLConnection) _url.openConnection();

            if (conn == null) {
                Log.d("FileLoader", "Impossible to contact the server.");
                fetchResult.errorMessage = "Impossible to contact the server.";
                return fetchResult;
            }

            // Asks for an uncompressed body, so the reader below receives plain text.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setUseCaches(false);

            if ("POST".equals(method)) {

                conn.setDoOutput(true);

                String params = "";
                if (queryParams != null) {

                    // queryParams holds alternating names and values
                    for (int i = 0; i < queryParams.size(); i += 2) {
                        // Names go in as given and only values are UTF-8 encoded, so ["a", "x y"]
                        // yields "a=x+y". An odd-length list makes get(i + 1) throw, and the final
                        // catch turns that into an errorMessage.
                        if (i > 0) {
                            params += "&";
                        }
                        params += queryParams.get(i) + "=" + URLEncoder.encode(String.valueOf(queryParams.get(i + 1)), "UTF-8");
                    }
                }
                // The r field gets a random number from 0 to 10000000, so the example becomes
                // "a=x+y&r=4821", and an empty or null list still sends "r=...".
                params += (params.length() > 0 ? "&" : "") + "r=" + String.valueOf(Math.round(Math.random() * 10000000));

                conn.setRequestMethod("POST");

                conn.setRequestProperty("Content-Length", "" + Integer.toString(params.getBytes().length));

                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(params);
                wr.flush();
                wr.close();

            } else {
                conn.setRequestMethod("GET");
                conn.connect();
            }

            // Any status other than 200, including other 2xx codes, is reported as an error.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d("FileLoader", "Bad server response : " + conn.getResponseMessage());
                fetchResult.errorMessage = "Bad server response : " + conn.getResponseMessage();

                return fetchResult;
            }

            conn.getContentLength();

            InputStream stream = conn.getInputStream();

            String str = "";
            BufferedReader br = new BufferedReader(new InputStreamReader(stream));
            String line;
            while ((line = br.readLine()) != null) {
                str += line;
            }

            stream.close();
            conn.disconnect();

            fetchResult.body = str;

        } catch (MalformedURLException e) {

            e.printStackTrace();
            fetchResult.errorMessage = e.getMessage();

        } catch (SocketTimeoutException e) {
            // This clause must precede IOException because a timeout is a subclass of it; it
            // records the message without a stack trace.
            fetchResult.errorMessage = e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            fetchResult.errorMessage = e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            fetchResult.errorMessage = e.getMessage();
        }

        // This runs on every failure that reaches the end. The early returns skip it.
        if (fetchResult.errorMessage != null)
            onFetchFailed();

        return fetchResult;
    }
}
