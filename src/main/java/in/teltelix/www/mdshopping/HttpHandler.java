/*
 * Sends userid and mpass as a form-encoded POST to a URL and returns the reply body. The body's
 * lines are joined with their line breaks removed. Any exception along the way becomes a null
 * result, for example a malformed URL, a refused connection or an HTTP error status. The call
 * blocks the calling thread until the whole reply has been read.
 */
package in.teltelix.www.mdshopping;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class HttpHandler {

    // POSTs userid and mpass to the url; returns the response, or null when the call fails
    public String makeServiceCall(String reqUrl, String userid, String mpass) {
        StringBuilder result = new StringBuilder();
        try {
            URLConnection conn = new URL(reqUrl).openConnection();
            // setDoOutput(true) makes the connection send a request body, which for an HTTP URL
            // turns the request into a POST.
            conn.setDoOutput(true);

            // Names and values are URL-encoded, so a password "a&b" is sent as "a%26b" and cannot
            // split into an extra field; a null userid or mpass makes URLEncoder throw, and that
            // ends up as a null result.
            String data = URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(userid, "UTF-8");
            data += "&" + URLEncoder.encode("mpass", "UTF-8") + "=" + URLEncoder.encode(mpass, "UTF-8");

            // The writer uses the platform default charset, which is harmless here because the
            // URL-encoded data is plain ASCII.
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();
            wr.close();

            // For an HTTP error status getInputStream throws an IOException, so such replies also
            // come back as null rather than as an error body.
            InputStream in = new BufferedInputStream(conn.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line terminators, so a reply of "1\n" becomes "1", which is what
                // callers compare against exactly.
                result.append(line);
            }
            in.close();
            return result.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
