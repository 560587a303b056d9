/*
 * Builds JavaScript as strings and hands it out as javascript: URLs. Every public method passes
 * its body to wrap, which puts the shared helper functions first and runs the whole inside an
 * anonymous function. That way a body may use return to stop early, and its variables stay out of
 * the page's global scope. The scripts that add listeners mark each element with a data-mini-*
 * attribute, so running one again after the page changes hooks only new elements. Results leave
 * through alert calls, so the order of alerts in a script is the order the receiver sees.
 * clickElement is the only method that loads its script itself.
 */
package app.webscript;

import android.webkit.WebView;

/**
 * The JavaScript the app runs in its web pages, each as a "javascript:" URL for WebView.loadUrl.
 * A script reports back through alert() with a message "Prefix: value", which the page's
 * WebChromeClient.onJsAlert reads:
 * FanPageAndProfile:, FacebookSinglePhoto: and ProfilePic:/CoverPic:/UserImgSrc: send a CSS
 * image value url("..."); FacebookAlbumPhoto: a plain URL or isAlbumInfectAllPhotos once every
 * photo of the post answers a tap; FacebookStorySrc: and MiniVideo: a plain URL; KitKatUpload: the
 * file field tapped; FacebookSwipeScript: LoadOldMessages, ScrollingTop or BottomArrived;
 * ClientName: (or Back on a login form), myProfile: (or NotArrivedStopped when the profile never
 * showed); the notification fields UserImgSrc:, ShortMessage:, DateTime:, UserIDofNotification:
 * and FacebookMessage: at the end of a run. A value that a script can't find is NoExist (a missing
 * cover is 0, which the account capture reads as none), or the alert is left out.
 */
public class WebScripts {

    // Milliseconds between two profile scans, and how many scans are made
    public static final int PROFILE_SCAN_INTERVAL_MS = 1000;
    /**
     * These are spliced into profileScript as numbers, so the page retries up to 10 times at 1000
     * ms, about ten seconds in all, before giving up.
     */
    public static final int PROFILE_SCAN_TRIES = 10;

    // Shared helpers: the CSS image value of an element, its plain URL, and the largest picture
    private static final String HELPERS =
            "function miniImageValue(e) {" +
            "    if (!e) return '';" +
            "    if (e.tagName === 'IMG' && e.src) return 'url(\"' + e.src + '\")';" +
            "    var s = window.getComputedStyle(e).backgroundImage;" +
            "    if (s && s !== 'none') return s;" +
            "    var inner = e.querySelector('img, i');" +
            "    return inner && inner !== e ? miniImageValue(inner) : '';" +
            "}" +
            "function miniImageUrl(e) {" +
            "    var v = miniImageValue(e);" +
            "    var m = /url\\([\"']?([^\"')]+)[\"']?\\)/.exec(v);" +
            "    return m ? m[1] : '';" +
            "}" +
            "function miniLargestImage() {" +
            "    var best = '', area = 0, imgs = document.getElementsByTagName('img');" +
            "    for (var i = 0; i < imgs.length; i++) {" +
            "        var a = imgs[i].naturalWidth * imgs[i].naturalHeight;" +
            "        if (imgs[i].src.indexOf('http') === 0 && a > area) { area = a; best = imgs[i].src; }" +
            "    }" +
            "    return best;" +
            "}";

    /**
     * Each script gets its own copy of HELPERS ahead of its body. miniImageValue returns an
     * element's CSS image value: an IMG's src wrapped as url("..."), or its computed background
     * image, or else the value of its first inner img or i element, or '' when there is none.
     * miniImageUrl strips that value to the bare URL, so url("p.jpg") gives p.jpg.
     * miniLargestImage returns the http(s) image with the largest natural width times height.
     */
    private static String wrap(String body) {
        // The trailing () runs the function at once. It returns nothing, so loading the URL runs
        // the script without replacing the page with a result.
        return "javascript:(function() {" + HELPERS + body + "})()";
    }

    // Leaves the open story, by its close button or else by going back
    public String storyCloseScript() {
        // Matches a Close label or a sigil containing "close". With neither present, the history
        // goes back one step.
        return wrap(
                "var close = document.querySelector('[aria-label=\"Close\"], [data-sigil*=\"close\"]');" +
                "if (close) { close.click(); } else { window.history.back(); }");
    }

    // Sends the photo shown on a single-photo page, the largest picture of the page
    public String singlePhotoScript() {
        // Nothing is sent when no http(s) image with a nonzero size is on the page, since
        // miniLargestImage starts from area 0 and returns ''.
        return wrap(
                "var src = miniLargestImage();" +
                "if (src) alert('FacebookSinglePhoto: url(\"' + src + '\")');");
    }

    /**
     * Makes each photo of a post answer a tap with its URL instead of opening, then reports that
     * the post's photos are ready. Running it again adds no second listener.
     */
    public String albumPhotoScript() {
        // An anchor counts only when it holds an image that miniImageUrl can read. count includes
        // links marked on an earlier run, so the ready alert is sent again on every run that finds
        // photos. The capture-phase listener stops the event only when it finds a URL, so then the
        // page's own handlers and the navigation never see the tap; otherwise the tap goes through
        // as usual.
        return wrap(
                "var links = document.querySelectorAll('a[href*=\"photo\"]');" +
                "var count = 0;" +
                "for (var i = 0; i < links.length; i++) {" +
                "    var link = links[i];" +
                "    if (!miniImageUrl(link)) continue;" +
                "    count++;" +
                "    if (link.getAttribute('data-mini-photo')) continue;" +
                "    link.setAttribute('data-mini-photo', '1');" +
                "    link.addEventListener('click', function(ev) {" +
                "        var src = miniImageUrl(this);" +
                "        if (src) { ev.preventDefault(); ev.stopPropagation(); alert('FacebookAlbumPhoto: ' + src); }" +
                "    }, true);" +
                "}" +
                "if (count > 0) alert('FacebookAlbumPhoto: isAlbumInfectAllPhotos');");
    }

    // Sends the profile picture of the profile or page shown
    public String fanPageProfileScript() {
        // querySelector with a selector list takes the first match in document order. No alert is
        // sent when nothing matches or the element has no image.
        return wrap(
                "var pic = document.querySelector('img.profpic, i.profpic, [data-sigil*=\"profile-photo\"], [aria-label*=\"profile picture\"]');" +
                "var value = miniImageValue(pic);" +
                "if (value) alert('FanPageAndProfile: ' + value);");
    }

    // Sends the source of the story shown: its video, else its largest picture
    public String storySourceScript() {
        // currentSrc is the source the video element chose, with src as the fallback. A page with
        // neither a video source nor an image sends no alert.
        return wrap(
                "var video = document.querySelector('video');" +
                "var src = video ? (video.currentSrc || video.src) : '';" +
                "if (!src) src = miniLargestImage();" +
                "if (src) alert('FacebookStorySrc: ' + src);");
    }

    /**
     * Hands videos to the app's player: a tap on an inline video, or a video starting to play,
     * sends its source instead of playing it in the page.
     */
    public String videoInlineScript() {
        // There are two hooks. Elements whose data-store JSON has a src send it on a tap, and a
        // video that starts playing is paused and sends its source. A data-store that is not valid
        // JSON is caught, and the tap is left to the page. playsinline is set on every video on
        // every run, marked or not. Only sources starting with http are reported, so other sources
        // such as blob: URLs keep playing in the page.
        return wrap(
                "var stores = document.querySelectorAll('[data-store*=\"src\"]');" +
                "for (var i = 0; i < stores.length; i++) {" +
                "    if (stores[i].getAttribute('data-mini-video')) continue;" +
                "    stores[i].setAttribute('data-mini-video', '1');" +
                "    stores[i].addEventListener('click', function(ev) {" +
                "        try {" +
                "            var store = JSON.parse(this.getAttribute('data-store'));" +
                "            if (store.src) { ev.preventDefault(); ev.stopPropagation(); alert('MiniVideo: ' + store.src); }" +
                "        } catch (e) {}" +
                "    }, true);" +
                "}" +
                "var videos = document.getElementsByTagName('video');" +
                "for (var j = 0; j < videos.length; j++) {" +
                "    videos[j].setAttribute('playsinline', '');" +
                "    if (videos[j].getAttribute('data-mini-video')) continue;" +
                "    videos[j].setAttribute('data-mini-video', '1');" +
                "    videos[j].addEventListener('play', function() {" +
                "        var src = this.currentSrc || this.src;" +
                "        if (src && src.indexOf('http') === 0) { this.pause(); alert('MiniVideo: ' + src); }" +
                "    });" +
                "}");
    }

    // Reports a tap on a file field, which the KitKat WebView can't open itself
    public String kitKatUploadScript() {
        // The alert carries the field's name, or 'file' when it has none. The tap itself is not
        // stopped.
        return wrap(
                "var inputs = document.querySelectorAll('input[type=\"file\"]');" +
                "for (var i = 0; i < inputs.length; i++) {" +
                "    if (inputs[i].getAttribute('data-mini-upload')) continue;" +
                "    inputs[i].setAttribute('data-mini-upload', '1');" +
                "    inputs[i].addEventListener('click', function() {" +
                "        alert('KitKatUpload: ' + (this.name || 'file'));" +
                "    }, true);" +
                "}");
    }

    /**
     * Makes message thread links load as plain navigations, so the app's shouldOverrideUrlLoading
     * sees each one and can open the thread in its own screen.
     */
    public String prepareMessageLinksScript() {
        // The capture-phase listener cancels the page's own handling and sets location.href, which
        // makes the WebView load the thread URL as an ordinary navigation.
        return wrap(
                "var links = document.querySelectorAll('a[href*=\"/messages/read/\"], a[href*=\"/messages/thread/\"]');" +
                "for (var i = 0; i < links.length; i++) {" +
                "    if (links[i].getAttribute('data-mini-link')) continue;" +
                "    links[i].setAttribute('data-mini-link', '1');" +
                "    links[i].addEventListener('click', function(ev) {" +
                "        ev.preventDefault(); ev.stopPropagation();" +
                "        window.location.href = this.href;" +
                "    }, true);" +
                "}");
    }

    /**
     * Watches the scrolling of a message thread: at the top it loads older messages, and it
     * reports each change between scrolling up and reaching the bottom once.
     */
    public String swipeLoadScript() {
        // A window flag keeps a second run from adding another scroll listener. state holds the
        // last reported value, so each alert marks a change, and the older-messages link is
        // clicked only on arriving at the top, not on every scroll event there. The bottom counts
        // as reached within 2 pixels, so rounded scroll positions still trigger it. Scrolling down
        // in the middle of the thread keeps the current state.
        return wrap(
                "if (window.miniSwipeScript) return;" +
                "window.miniSwipeScript = true;" +
                "var last = window.pageYOffset, state = '';" +
                "window.addEventListener('scroll', function() {" +
                "    var y = window.pageYOffset, next;" +
                "    if (y <= 0) {" +
                "        next = 'LoadOldMessages';" +
                "        var older = document.querySelector('#see_older a, a[href*=\"see_older\"]');" +
                "        if (older && state !== next) older.click();" +
                "    } else if (window.innerHeight + y >= document.body.scrollHeight - 2) {" +
                "        next = 'BottomArrived';" +
                "    } else if (y < last) {" +
                "        next = 'ScrollingTop';" +
                "    } else {" +
                "        next = state;" +
                "    }" +
                "    last = y;" +
                "    if (next !== state) { state = next; alert('FacebookSwipeScript: ' + state); }" +
                "});");
    }

    // Scrolls smoothly down to the newest message
    public String scrollToBottomScript() {
        // scrollHeight lies past the end of the page, and the browser stops at the last position
        // it can scroll to.
        return wrap("window.scrollTo({top: document.body.scrollHeight, behavior: 'smooth'});");
    }

    // Opens a thread at its newest message, below the older ones, without animation
    public String olderMessageScrollScript() {
        // The two-argument form jumps at once, without the smooth behaviour of
        // scrollToBottomScript.
        return wrap("window.scrollTo(0, document.body.scrollHeight);");
    }

    /**
     * Reads every notification of the notifications page, each as one set of alerts: picture,
     * text, link and last its time (as the escaped {"time":seconds,...} form), which completes the
     * set; an item that lacks one of them is left out. Then it ends the run with FacebookMessage:.
     */
    public String notificationsScript() {
        // Only links with notif_id in their href count; with none, the run ends at once with
        // NoNotification and nothing else. The time comes from data-utime, or else from the time
        // field of the data-store JSON. An item missing a picture, text or a nonzero time is
        // skipped before any alert, so a set is never partial. Whitespace in the text collapses to
        // single spaces, so 'A\n liked  it' becomes 'A liked it'.
        return wrap(
                "var links = document.querySelectorAll('a[href*=\"notif_id=\"]');" +
                "if (!links.length) { alert('FacebookMessage: NoNotification'); return; }" +
                "for (var i = 0; i < links.length; i++) {" +
                "    var link = links[i];" +
                "    var picture = miniImageValue(link.querySelector('img, i'));" +
                "    var text = (link.innerText || link.textContent || '').replace(/\\s+/g, ' ').trim();" +
                "    var time = 0, stamp = link.querySelector('abbr, [data-utime], [data-store*=\"time\"]');" +
                "    if (stamp) {" +
                "        time = parseInt(stamp.getAttribute('data-utime') || '0', 10);" +
                "        if (!time) { try { time = JSON.parse(stamp.getAttribute('data-store')).time; } catch (e) {} }" +
                "    }" +
                "    if (!picture || !text || !time) continue;" +
                "    alert('UserImgSrc: ' + picture);" +
                "    alert('ShortMessage: ' + text);" +
                "    alert('UserIDofNotification: ' + link.href);" +
                "    alert('DateTime: {&quot;time&quot;:' + time + ',&quot;}');" +
                "}" +
                "alert('FacebookMessage: Done');");
    }

    /**
     * Scans the profile page for the name, picture, cover and profile link, once a second up to
     * PROFILE_SCAN_TRIES times until the name shows.
     */
    public String profileScript() {
        // tries lives in the enclosing function, so it counts scans across the setTimeout chain. A
        // password field means the login form is shown, and the scan ends at once. Without a name,
        // the scan waits and retries. Once a name is found, the four alerts go out in the order
        // name, picture, cover, profile link, and the page address stands in when there is no
        // profile.php link.
        return wrap(
                "var tries = 0;" +
                "function scan() {" +
                "    tries++;" +
                "    if (document.querySelector('input[name=\"pass\"]')) { alert('ClientName: Back'); return; }" +
                "    var heading = document.querySelector('#cover-name-root h3, [data-sigil*=\"profile-name\"], h3');" +
                "    var name = heading ? (heading.innerText || heading.textContent || '').trim() : '';" +
                "    if (!name) {" +
                "        if (tries < " + PROFILE_SCAN_TRIES + ") { setTimeout(scan, " + PROFILE_SCAN_INTERVAL_MS + "); }" +
                "        else { alert('myProfile: NotArrivedStopped'); }" +
                "        return;" +
                "    }" +
                "    var picture = miniImageValue(document.querySelector('img.profpic, i.profpic, [data-sigil*=\"profile-photo\"]'));" +
                "    var cover = miniImageValue(document.querySelector('#profile_cover_photo_container, [data-sigil*=\"cover-photo\"], .coverPhoto'));" +
                "    var profile = document.querySelector('a[href*=\"/profile.php\"]');" +
                "    alert('ClientName: ' + name);" +
                "    alert('ProfilePic: ' + (picture || 'NoExist'));" +
                "    alert('CoverPic: ' + (cover || '0'));" +
                "    alert('myProfile: ' + (profile ? profile.href : window.location.href));" +
                "}" +
                "scan();");
    }

    /**
     * Taps the element found by the selector, such as a tab's jewel, and clears the counter of
     * the given class inside it.
     */
    public void clickElement(WebView webView, String selector, String counterClass) {
        // The selector and the class are placed as given inside single-quoted JavaScript strings,
        // so they must not contain a single quote. With no match the script returns without
        // clicking. Only the first element with the counter class is set to 0, before the click.
        webView.loadUrl(wrap(
                "var e = document.querySelector('" + selector + "');" +
                "if (!e) return;" +
                "var counter = e.getElementsByClassName('" + counterClass + "')[0];" +
                "if (counter) counter.innerHTML = '0';" +
                "e.click();"));
    }
}
