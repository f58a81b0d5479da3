package net.norvilor;

import gnu.inet.encoding.IDNA;
import gnu.inet.encoding.IDNAException;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Static helpers that reduce a URL string to its host or registrable domain, using a TLD list
 * loaded once from the classpath.
 */
public class StandardURL {

    //Known TLDs, loaded from the bundled list and searched with binary search
    private static List<String> tlds = new ArrayList<String>();

    static {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(
                            StandardURL.class.getResourceAsStream(
                                    "/net/norvilor/tlds-alpha-by-domain.txt"),
                            "utf-8"));

            String tld;
            while ((tld = reader.readLine()) != null) {
                // Entries are lowercased so they match hosts, which getPureUrl lowercases;
                // binarySearch also requires the list in ascending order.
                tld = tld.trim().toLowerCase();
                tlds.add(tld);
            }

        } catch (IOException ex) {
            // On a read failure the list stays empty or partial, and findTLD then throws "No TLD
            // Found".
            Logger.getLogger(StandardURL.class.getName()).
                    log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
                System.err.println(ex.getMessage());
            };
        }
    }

    private StandardURL() {
        // Throwing here also blocks instantiation through reflection.
        throw new AssertionError(this.
                getClass().getName() + " cannot be instantiated.");
    }

    /**
     * Returns the host name (example.com as example.com , www.example.com as
     * www.example.com . blog.example.com as blog.example.com ) from any URL
     *
     * @param url
     * @return host name from any URL as a String
     * @throws IDNAException Appears when the given parameter is not a valid
     * {@link String} according to the IDNA Specification <a
     * href="http://www.ietf.org/rfc/rfc3490.txt">IDNA RFC 3490</a>
     * @throws MalformedURLException throws when URL is rejected
     * @throws UnsupportedEncodingException
     */
    public static String getHost(String url)
            throws MalformedURLException, UnsupportedEncodingException,
            IDNAException {
        // Scheme, path and port must be stripped before IDNA conversion, so only the host labels
        // are encoded.
        url = getPureUrl(url);
        url = getAsciiDomain(url);

        return url;
    }

    /**
     * Finds the domain name (example.com as example.com , www.example.com as
     * example.com . blog.example.com as example.com) from any URL.
     *
     * @param url
     * @return domain from any URL as {@link String}
     * @throws IDNAException
     * <p>
     * Appears when the given parameter is not a valid {@link String} according
     * to the IDNA Specification <a
     * href="http://www.ietf.org/rfc/rfc3490.txt">IDNA RFC 3490</a>
     * @throws FileNotFoundException
     * @throws MalformedURLException Throws when no TLD Found
     * @throws UnsupportedEncodingException
     */
    public static String getDomain(String url)
            throws IDNAException,
            FileNotFoundException,
            MalformedURLException,
            UnsupportedEncodingException {

        url = getHost(url);

        // IP hosts are returned unchanged and never looked up as TLDs.
        if (isIp(url)) {
            return url;
        }

        //Gets the TLD of the host
        String tld = findTLD(url);

        // Only the trailing "." + tld is taken off, so "www.company.com" leaves "www.company".
        // For "blog.example.com" with tld "com" this leaves "blog.example", so pos is 4 and the
        // result is "example.com"; "example.com" leaves "example", pos is -1 and the result stays
        // "example.com".
        url = url.replaceFirst("\\." + Pattern.quote(tld) + "$", "");
        //Gets last point
        int pos = url.lastIndexOf('.');
        //Concatenates 2 part of url (sub and main domains)
        String mainDomain = url + "." + tld;
        if (pos > 0 && pos < url.length() - 1) {

            //Keeps only the last label before the TLD
            mainDomain = url.substring(pos + 1) + "." + tld;
        }

        return mainDomain;
    }

    /**
     * Binary Searches top level domain in the url and return TLD as lower case
     * {@link String}
     *
     * @param url
     * @return Top Level Domain String
     * @throws FileNotFoundException
     * @throws MalformedURLException Throws when no TLD Found
     */
    private static String findTLD(String url) throws FileNotFoundException,
            MalformedURLException {

        //Splits the host into its labels
        String[] splittedUrl = url.split("\\.");

        //TLDs for 2 part of url (ex. com.tr , org.cn)
        int parts = splittedUrl.length;
        // A two-label suffix is tried first, and only with three or more labels, so "site.com.tr"
        // matches "com.tr" before "tr".
        if (parts > 2) {

            //Concatenates the last 2 labels of the url
            String subleveldomain = splittedUrl[parts - 2].
                    concat(".").
                    concat(splittedUrl[parts - 1]);

            //A negative index means 'not found' for binary search in Java
            int tldIndex = Collections.binarySearch(tlds, subleveldomain);
            if (tldIndex >= 0) {
                return tlds.get(tldIndex);
            }

        }

        //Retrieving last word from url (*.tr , *.org)
        String tld = splittedUrl[parts - 1];
        int tldIndex = Collections.binarySearch(tlds, tld);
        if (tldIndex >= 0) {
            return tlds.get(tldIndex);
        }

        //When no TLD Found
        throw new MalformedURLException("No TLD Found");
    }

    /**
     *
     * @param url
     * @return host name from any URL as a String
     * @throws IDNAException Appears when the given parameter is not a valid
     * String according to the IDNA Specification <a
     * href="http://www.ietf.org/rfc/rfc3490.txt">IDNA RFC 3490</a>
     * @throws MalformedURLException Throws when URL is rejected
     */
    private static String getAsciiDomain(String url)
            throws IDNAException, MalformedURLException {

        // Empty labels are rejected before any encoding.
        if (url.contains("..")) {
            throw new MalformedURLException("URL Rejected: .. Found!");
        }

        String urlToEncode = "";
        String acceptable = "qwertyuiopasdfghjklzxcvbnm1234567890";

        char[] urlchars = url.toCharArray();
        // Collects, in order, every character outside lowercase ASCII letters and digits, e.g.
        // "example.com" gives ".".
        for (char c : urlchars) {
            if (acceptable.indexOf(c) < 0) {
                urlToEncode += c;
            }
        }

        // Removes the dots at the end of the collected characters, which alone need no encoding.
        while (urlToEncode.endsWith(".")) {
            urlToEncode = urlToEncode.substring(0, urlToEncode.lastIndexOf("."));
        }

        // Removes the dots at the beginning of the collected characters.
        while (urlToEncode.startsWith(".")) {
            urlToEncode = urlToEncode.substring(urlToEncode.indexOf(".") + 1);
        }

        // IDNA runs only if something other than edge dots was collected; "example.com" trims to
        // "" and is returned as it is. ToASCII works on whole labels, so the whole host is encoded.
        if (urlToEncode.length() > 0) {
            url = IDNA.toASCII(url);
        }

        return url;
    }

    /**
     * Returns the pure URL by removing some parts like "ftp://" or http:// ,
     * and resources, parameters like "/asdf.php", "?id=4"
     *
     * @param url
     * @return pure URL
     */
    private static String getPureUrl(String url) {
        //Removes protocol part
        if (url.contains("//") && url.indexOf("//") < 7) {
            url = url.substring(url.indexOf("//") + 2);
        }
        //Removes slash
        if (url.indexOf("/") > 0) {
            // A slash at position 0 is kept.
            url = url.substring(0, url.indexOf("/"));
        }
        //Removes parameters that follow the host with no path
        if (url.indexOf("?") > 0) {
            url = url.substring(0, url.indexOf("?"));
        }
        //Removes partitioned port
        if (url.contains(":") && url.lastIndexOf(":") > url.indexOf("://")) {
            // After the scheme is stripped, indexOf("://") is -1, so this cuts at the first colon
            // from index 2 on: "example.com:8080" becomes "example.com".
            url = url.substring(0, url.indexOf(":", url.indexOf("://") + 3));
        }

        url = url.toLowerCase();
        return url;
    }

    /**
     * Detects whether the given url is an IP or not.
     *
     * @param url
     * @return true if the given url is a valid IP address
     */
    private static boolean isIp(String url) {
        // Part count is not checked, so "1.2" also passes.
        String[] ipParts = url.split("\\.");
        for (String ipPart : ipParts) {
            try {
                int number = Integer.parseInt(ipPart);
                if (number <= 255) {
                    continue;
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }
}
