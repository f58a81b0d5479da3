/*
 * JUnit 4 tests of the static getHost and getDomain methods of StandardURL, fed raw URL strings
 * and checked against exact expected strings. Valid inputs must yield a lowercased, ASCII-encoded
 * host or registrable domain. Bad inputs must throw MalformedURLException with a fixed message.
 */
package net.norvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.MalformedURLException;
import org.junit.Test;

public class StandardURLTest {

    @Test
    public void getHostStripsSchemePathAndPortAndLowercases() throws Exception {
        // Scheme case, port, path and query are all removed, and the host is lowercased.
        assertEquals("blog.example.com",
                StandardURL.getHost("HTTPS://Blog.Example.com:8080/a/b?c=1"));
        // A query straight after the host, with no path, must still be cut off.
        assertEquals("example.com", StandardURL.getHost("http://example.com?id=4"));
        // Hyphens and non-ASCII characters are encoded with their whole labels.
        assertEquals("my-site.com", StandardURL.getHost("my-site.com"));
        assertEquals("www.xn--mller-kva.de", StandardURL.getHost("http://www.müller.de/"));
    }

    @Test
    public void getDomainKeepsOnlyTheLabelBeforeTheTld() throws Exception {
        assertEquals("example.com",
                StandardURL.getDomain("HTTPS://Blog.Example.com:8080/a/b?c=1"));
        assertEquals("example.com", StandardURL.getDomain("example.com"));
        // A label that begins with the TLD's name keeps it.
        assertEquals("company.com", StandardURL.getDomain("www.company.com"));
    }

    @Test
    public void twoLabelSuffixIsFoundBeforeItsLastLabel() throws Exception {
        // Both parts of a two-label suffix must be kept, so the label before them is returned.
        assertEquals("example.co.uk", StandardURL.getDomain("https://blog.example.co.uk/x"));
        assertEquals("site.com.tr", StandardURL.getDomain("site.com.tr"));
    }

    @Test
    public void ipHostIsReturnedUnchanged() throws Exception {
        // An IP host keeps all four numbers; only the scheme, port and path are dropped.
        assertEquals("192.168.1.10", StandardURL.getDomain("http://192.168.1.10:8080/"));
    }

    @Test
    public void nonAsciiHostIsEncoded() throws Exception {
        assertEquals("xn--e1afmkfd.xn--p1ai", StandardURL.getHost("пример.рф"));
        assertEquals("xn--e1afmkfd.xn--p1ai", StandardURL.getDomain("пример.рф"));
    }

    @Test
    public void rejectedHostsThrow() throws Exception {
        assertRejected("example.unknowntld", "No TLD Found");
        assertRejected("a..b.com", "URL Rejected: .. Found!");
    }

    /**
     * The fail call throws AssertionError, which this catch does not take, so a missing exception
     * fails the test.
     */
    private static void assertRejected(String url, String message) throws Exception {
        try {
            StandardURL.getDomain(url);
            fail("Expected MalformedURLException for " + url);
        } catch (MalformedURLException ex) {
            // The message must match exactly, so changing its text breaks these tests.
            assertEquals(message, ex.getMessage());
        }
    }
}
