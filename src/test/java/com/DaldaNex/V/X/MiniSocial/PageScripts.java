/*
 * Runs one page script headlessly: it serves the given HTML at the given URL from an in-memory
 * connection, runs the script body against that page and returns the collected alert messages.
 */
package com.DaldaNex.V.X.MiniSocial;

import org.htmlunit.MockWebConnection;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlPage;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric runs no JavaScript: a page script that the app loads into a WebView (a "javascript:" URL of WebScripts)
 * runs here in a headless browser on a page of the test's own, and the alerts it sends come back in order, for the
 * test to hand to the WebView's WebChromeClient.onJsAlert as the WebView would. Nothing is fetched from the network.
 */
public final class PageScripts {
    private PageScripts() {}

    public static List<String> alerts(String pageUrl, String html, String script) throws Exception {
        try (WebClient browser = new WebClient()) {
            MockWebConnection pages = new MockWebConnection();
            pages.setResponse(new URL(pageUrl), html);
            // Any other request, such as a script or image the HTML refers to, gets an empty 404,
            // so the page still loads without network access.
            pages.setDefaultResponse("", 404, "Not Found", "text/plain");
            browser.setWebConnection(pages);
            List<String> alerts = new ArrayList<>();
            // Messages are appended in the order the script raises them; the list stays valid
            // after try-with-resources closes the client.
            browser.setAlertHandler((page, message) -> alerts.add(message));
            HtmlPage page = browser.getPage(pageUrl);
            // Precondition: the script starts with javascript:, because the prefix is cut off by
            // its length, not checked.
            page.executeJavaScript(script.substring("javascript:".length()));
            return alerts;
        }
    }
}
