/*
 * Reads a character stream into one String, joining its lines with their terminators removed.
 */
package app.net.io;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamReader
{

    public StreamReader(Context context){}

    /**
     * The stream is read with the platform default charset and left open for the caller. On an
     * IOException it returns the text gathered so far, for example "ab" if the error follows the
     * lines "a" and "b".
     */
    public String readToString(InputStream istream) {
        String str = "";
        try {
            BufferedReader br =
                    new BufferedReader(new InputStreamReader(istream));

            String line;
            while (true) {

                line = br.readLine();
                if (line == null) {
                    break;
                }
                str += line;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
