/*
 * Turns the app's colour palette and feature preferences into CSS and injects it into the page
 * shown in an Android WebView. The constructor reads the preference flags and the static colour
 * strings held by MainActivity, and picks one of three palette loaders. It then derives a
 * black-or-white contrast colour and the icon-invert values, and stores all of it in fields. Each
 * CSS builder joins selector rules with those fields, and composite builders wrap the pieces in
 * calls to a JavaScript addStyleString helper. The four inject methods put that helper's
 * definition in front and run the result through loadUrl inside a timer loop that appends the
 * style nodes five times.
 */
package app.webscript;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;

import app.navigation.AppPreferences;
import app.navigation.UiHelper;

/**
 * Builds CSS/JS themes and injects them into a WebView.
 */
public class WebThemeInjector {

    /**
     * Supplies the theme index, the dark-colour test, hex parsing and shading used to build the
     * palette. It is created from the same Context passed to the constructor.
     */
    public final UiHelper colorHelper;
    /**
     * Feature flags are stored as the raw preference strings and count as on only when they
     * exactly equal "true". Any other value, including "True", counts as off.
     */
    public final String styleFeedEnabled;
    public final String colorFeedEnabled;
    /**
     * Value of the C_User preference. An empty string makes styleForPage fall back to baseCss and
     * stops feedStyleIfEnabled from adding the colour bundle.
     */
    public final String userId;
    public final String selectableTextEnabled;
    public final String blockAdsEnabled;
    public final String storyHeadEnabled;
    /**
     * Layout variant, read once at construction. 0 picks compactCss, 2 picks fullAltCss, 3 picks
     * fullCss, and 1 or any other number picks lightCss. The choice applies only when the
     * style-feed flag is "true".
     */
    public final int styleChoice;

    /**
     * The palette fields are filled by whichever load method the constructor picks and are then
     * read by every CSS builder. They are plain strings spliced into CSS, in #RRGGBB form when the
     * source string was #AARRGGBB or already #RRGGBB.
     */
    public String primaryColor;
    public String primaryAltColor;
    public String secondaryColor;
    public String secondaryAltColor;
    public String accentColor;
    public String textColor;
    /**
     * Shaded variant of the accent colour. It is read only by touchCss, for theme indexes 1, 2, 5
     * and 6, as the touched-state background.
     */
    public String accentDarkColor;
    /**
     * Final, and set once in the constructor from accentColor. Calling a load method later changes
     * the accent but does not update this text colour.
     */
    public final String contrastColor;
    /**
     * Argument to the CSS invert filter that pairs with contrastColor. 1 turns brightness-zeroed
     * icons white to match white text; 0 leaves them black.
     */
    public final int contrastInvert;
    /**
     * Colour of the read-notifications link and its active state in readNotificationCss. It is the
     * primary colour in the main palette and the accent in the other two.
     */
    public String selectedColor;
    /**
     * Ripple fill shown on hover in readNotificationCss. It is a fixed light grey for the main
     * palette and palette B, and a shade of the background for the alt palette.
     */
    public String hoverColor;
    /**
     * Invert value for icons that should match textColor. It starts at 1 (white), and the
     * constructor sets it to 0 only when textColor is exactly "#000000".
     */
    public int textInvert = 1;

    /**
     * Reads every setting once and fixes the palette. MainActivity's static colour strings must
     * already hold valid colours, because the load methods and Color.parseColor read them here.
     * Build a new instance to pick up changed preferences or colours.
     */
    public WebThemeInjector(Context context) {
        this.colorHelper = new UiHelper(context);
        AppPreferences prefs = new AppPreferences(context);
        this.styleFeedEnabled = prefs.getString("StyleFeedKey");
        this.colorFeedEnabled = prefs.getString("ColorFeedKey");
        String customTheme = prefs.getString("CostumeThemeColorKey");
        this.styleChoice = prefs.getInt("StyleChoiceFeedKey");
        this.userId = prefs.getString("C_User");
        this.selectableTextEnabled = prefs.getString("SelectAbleTextKey");
        this.blockAdsEnabled = prefs.getString("BlockFacebookAds");
        this.storyHeadEnabled = prefs.getString("StoryHeadKey");
        boolean costumeThemeMode = customTheme.equals("true");

        // A custom theme always uses the alt palette, whatever theme index the helper reports.
        if (costumeThemeMode) {
            loadAltColors();
        } else {
            // Index 1 maps to palette B and 2 through 6 map to the alt palette. Index 0, negative
            // values and values above 6 map to the main palette.
            int themeIndex = colorHelper.getThemeIndex();
            switch (themeIndex) {
                case 1:
                    loadPaletteB();
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    loadAltColors();
                    break;
                default:
                    loadMainColors();
                    break;
            }
        }

        // Only these exact lowercase strings are recognised. "#000000" gives 0 and "#ffffff" gives
        // 1, while "#FFFFFF" or any mid-tone keeps the default 1, so icons stay white.
        if (textColor.equals("#000000")) {
            textInvert = 0;
        } else if (textColor.equals("#ffffff")) {
            textInvert = 1;
        }

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a
        // malformed accent colour aborts construction.
        int parsedAccentColor = Color.parseColor(accentColor);
        // A dark accent gets white text and white icons on top of it, and a light accent gets
        // black, so labels on accent-filled buttons stay readable.
        if (colorHelper.isDarkColor(parsedAccentColor)) {
            this.contrastColor = "#ffffff";
            this.contrastInvert = 1;
        } else {
            this.contrastColor = "#000000";
            this.contrastInvert = 0;
        }
    }

    /**
     * Main palette. Primary, secondary, accent and text come straight from MainActivity's matching
     * statics, and each alt colour equals its base colour. The accent is also shaded into
     * accentDarkColor.
     */
    public final void loadMainColors() {
        // Strings longer than seven characters are treated as #AARRGGBB and cut to #RRGGBB. For
        // example, "#ff1a2b3c".substring(3) is "1a2b3c", which gives "#1a2b3c". Strings of seven
        // characters or fewer are used unchanged.
        if (MainActivity.mainColor.length() > 7) {
            primaryColor = "#" + MainActivity.mainColor.substring(3);
            primaryAltColor = primaryColor;
        } else {
            primaryColor = MainActivity.mainColor;
            primaryAltColor = primaryColor;
        }

        if (MainActivity.secondaryColor.length() > 7) {
            secondaryColor = "#" + MainActivity.secondaryColor.substring(3);
            secondaryAltColor = secondaryColor;
        } else {
            secondaryColor = MainActivity.secondaryColor;
            secondaryAltColor = secondaryColor;
        }

        if (MainActivity.accentColor.length() > 7) {
            accentColor = "#" + MainActivity.accentColor.substring(3);
        } else {
            accentColor = MainActivity.accentColor;
        }

        // The accent, without its '#', is parsed to an int and shaded with factor -0.3.
        // Integer.toHexString then turns it back into text with no '#' and no leading zeros.
        int parsedAccentMainColor = colorHelper.parseHexColor(accentColor.replace("#", ""));
        accentDarkColor = "#" + Integer.toHexString(colorHelper.shadeColor(parsedAccentMainColor, -0.3));

        // When the hex text carries an alpha byte, as in "#ff0f2030", the two digits after '#' are
        // dropped, giving "#0f2030". A result of seven characters or fewer is left as it is.
        if (accentDarkColor.length() > 7) {
            accentDarkColor = "#" + accentDarkColor.substring(3);
        }

        if (MainActivity.textColor.length() > 7) {
            textColor = "#" + MainActivity.textColor.substring(3);
        } else {
            textColor = MainActivity.textColor;
        }

        // The main palette highlights the read link with the primary colour and uses a fixed light
        // grey for the hover ripple.
        this.selectedColor = primaryColor;
        this.hoverColor = "#eeeeee";
    }

    /**
     * Alt palette, also used for custom themes. The page background becomes the primary colour,
     * and the main colour only feeds the alt primary that touchCss uses. Secondary, accent-dark
     * and hover colours are shaded from other colours instead of being read directly.
     */
    public final void loadAltColors() {
        if (MainActivity.backgroundColor.length() > 7) {
            primaryColor = "#" + MainActivity.backgroundColor.substring(3);
        } else {
            primaryColor = MainActivity.backgroundColor;
        }

        if (MainActivity.mainColor.length() > 7) {
            primaryAltColor = "#" + MainActivity.mainColor.substring(3);
        } else {
            primaryAltColor = MainActivity.mainColor;
        }

        // Secondary is derived, not read. The already-normalised primary is shaded by -0.3 and
        // then trimmed the same way as the accent below.
        int parsedAccentMainColor = colorHelper.parseHexColor(primaryColor.replace("#", ""));
        secondaryColor = "#" + Integer.toHexString(colorHelper.shadeColor(parsedAccentMainColor, -0.3));

        if (secondaryColor.length() > 7) {
            secondaryColor = "#" + secondaryColor.substring(3);
        }

        // The alt secondary keeps MainActivity's secondary colour. touchCss's touched state
        // therefore uses it, while every other builder uses the shaded secondary.
        if (MainActivity.secondaryColor.length() > 7) {
            secondaryAltColor = "#" + MainActivity.secondaryColor.substring(3);
        } else {
            secondaryAltColor = MainActivity.secondaryColor;
        }

        if (MainActivity.accentColor.length() > 7) {
            accentColor = "#" + MainActivity.accentColor.substring(3);
        } else {
            accentColor = MainActivity.accentColor;
        }

        parsedAccentMainColor = colorHelper.parseHexColor(accentColor.replace("#", ""));
        accentDarkColor = "#" + Integer.toHexString(colorHelper.shadeColor(parsedAccentMainColor, -0.3));

        if (accentDarkColor.length() > 7) {
            accentDarkColor = "#" + accentDarkColor.substring(3);
        }

        // Text takes the colour opposite the background instead of MainActivity's text colour,
        // matching the background-based primary used in this palette.
        if (MainActivity.oppositeBackgroundColor.length() > 7) {
            textColor = "#" + MainActivity.oppositeBackgroundColor.substring(3);
        } else {
            textColor = MainActivity.oppositeBackgroundColor;
        }

        // In this palette the read link is highlighted in the accent colour.
        this.selectedColor = accentColor;

        // Hover shading starts from MainActivity's background string with only its '#' removed. It
        // then goes through the same hex conversion and trimming as the other shaded colours.
        int parsedAccentColorColor = colorHelper.parseHexColor(MainActivity.backgroundColor.replace("#", ""));
        hoverColor = "#" + Integer.toHexString(colorHelper.shadeColor(parsedAccentColorColor, -0.3));

        if (hoverColor.length() > 7) {
            hoverColor = "#" + hoverColor.substring(3);
        }

        String name  = "MainColor - " + primaryColor;
        String name1 = "NormalTextColor - " + textColor;
    }

    /**
     * Palette B, used for theme index 1. Primary, secondary, accent and text come from
     * MainActivity as in the main palette, but the read-link highlight is the accent and the hover
     * ripple stays light grey.
     */
    public final void loadPaletteB() {
        if (MainActivity.mainColor.length() > 7) {
            primaryColor = "#" + MainActivity.mainColor.substring(3);
        } else {
            primaryColor = MainActivity.mainColor;
        }
        primaryAltColor = accentColor;

        if (MainActivity.secondaryColor.length() > 7) {
            secondaryColor = "#" + MainActivity.secondaryColor.substring(3);
        } else {
            secondaryColor = MainActivity.secondaryColor;
        }
        secondaryAltColor = secondaryColor;

        if (MainActivity.accentColor.length() > 7) {
            accentColor = "#" + MainActivity.accentColor.substring(3);
        } else {
            accentColor = MainActivity.accentColor;
        }
        int parsedAccentMainColor = colorHelper.parseHexColor(accentColor.replace("#", ""));
        accentDarkColor = "#" + Integer.toHexString(colorHelper.shadeColor(parsedAccentMainColor, -0.3));

        if (accentDarkColor.length() > 7) {
            accentDarkColor = "#" + accentDarkColor.substring(3);
        }

        if (MainActivity.textColor.length() > 7) {
            textColor = "#" + MainActivity.textColor.substring(3);
        } else {
            textColor = MainActivity.textColor;
        }

        this.selectedColor = accentColor;
        this.hoverColor = "#eeeeee";
    }

    /**
     * Full colour bundle: eleven addStyleString calls, one per page area, each wrapping a raw CSS
     * builder. Within this class, feedStyleIfEnabled is its only caller. Raw CSS is pasted between
     * single quotes in JavaScript, so every builder's output must stay free of single quotes,
     * backslashes and line breaks. Selectors that need quotes use double quotes instead, as
     * messengerCss does.
     */
    public final String fullStyleBundle() {
        String jsCode = "";
        jsCode += "addStyleString('" + timelineColorCss() + "');";
        jsCode += "addStyleString('" + buttonInvertCss() + "');";
        jsCode += "addStyleString('" + composerCss() + "');";
        jsCode += "addStyleString('" + menuCss() + "');";
        jsCode += "addStyleString('" + postCss() + "');";
        jsCode += "addStyleString('" + chatCss() + "');";
        jsCode += "addStyleString('" + notificationDarkCss() + "');";
        jsCode += "addStyleString('" + headerCss() + "');";
        jsCode += "addStyleString('" + contentCss() + "');";
        jsCode += "addStyleString('" + friendsCss() + "');";
        jsCode += "addStyleString('" + groupCss() + "');";
        return jsCode;
    }

    /**
     * Gives one group of button selectors the primary background. It returns bare CSS, so callers
     * must wrap it in addStyleString.
     */
    public final String buttonInvertCss() {
        return "._9_7._2rgt._1j-g,_a5o _9_7 _2rgt _1j-f{background-color: " + primaryColor + " !important;}";
    }

    /**
     * Header and top bar: primary backgrounds, secondary inputs, accent-filled buttons with
     * contrast text, text-coloured links, and icon filters tied to contrastInvert or textInvert.
     */
    public final String headerCss() {
        String jsCode = "";
        jsCode += "._6p6v,._6y5d,._7gxa._7gxa,._7iah._7iah{color: " + accentColor + " !important;}";
        jsCode += "._6rvk,._7om2._6rvo._6rvq,.touch ._5y57 ._5y5c ._5c9u,._1a9e,._4g34._33nt,._1p70,._1ih_,.touch ._u2c,.touch ._55st:last-child ._5c9u,.touch ._55so._59f6::before, .touch.wp.x1-5 ._55so._59f6::before, .touch.wp.x2 ._55so._59f6::before, .touch ._59f6 ._55st ._5c9u,.touch ._5c9u, .touch ._5ca9, .touch button._5c9u,._1ybg,._2foa,.touch ._5b6s, .touch ._5cn0,._6rvp{background-color: " + primaryColor + " !important; background-image: unset;}";
        jsCode += ".x2 ._41fv,._rm7,.touch input{background-color: " + secondaryColor + " !important;}";
        jsCode += "._6p6u,._6r9_,._669o,._7gx9._7gx9,.touch ._2cir,._1p7i .mfss,._1ii2, ._1ii3,._2--0,._2--0,._2--5,.touch a,._82y3,._82y1,._82x_,._4ms5,._5vv9 ._55sr, ._5yl- ._55sr,.touch ._1zq- .title{color: " + textColor + " !important;}";
        jsCode += "._7hhe,._7hfk,._u2f,._30nj,._1oo8, .touch ._1oo8{background-color: " + accentColor + " !important; border: 1px solid " + accentColor + "!important; background-image: unset;}";
        // Accent-filled controls get contrastColor text, so their labels follow the black-or-white
        // choice made in the constructor.
        jsCode += "._7hhe,._7hfk,._30nj,._1oo8, .touch ._1oo8{color: " + contrastColor + ";}";
        jsCode += "._2cis{border-color: " + primaryColor + ";}";
        jsCode += "._7gxa._7gxa{border-color: " + accentColor + ";}";
        jsCode += "._8hp4,._8hp3{-webkit-filter: unset!important;}";
        // brightness(0) makes an icon black and invert(1) then turns it white. contrastInvert
        // therefore matches these icons to contrastColor.
        jsCode += "._1oo4 .img{-webkit-filter: brightness(0) invert(" + contrastInvert + ")!important;}";
        // Same filter driven by textInvert, so these icons follow the text colour instead.
        jsCode += "._7om2._6rvo._6rvp > ._5s61 > i,._7om2._6rvo._6rvq > ._5s61 > i{-webkit-filter: brightness(0) invert(" + textInvert + ")!important;}";
        jsCode += ".touch ._5ca1 ._5ca4 ._5c9u,._82x-,._88bu{color: " + accentColor + ";}";
        // -webkit-text-fill-color overrides the color property for typed text, so inputs need it
        // as well as color.
        jsCode += ".touch input, .touch textarea{-webkit-text-fill-color: " + textColor + "; }";
        return jsCode;
    }

    /**
     * Main content area: primary and secondary backgrounds with matching border colours, accent
     * highlights, text colours, and icon filters driven by contrastInvert or textInvert.
     */
    public final String contentCss() {
        String jsCode = "";
        jsCode += "._4_xl,._-j7,._-j8, ._-j9, ._6o5v,._484w,._36bk ._2thz,._3bmj,._7hkf,._2ph_,._2rgt,._1j-g,._58a0,.scrollArea{background-color: " + primaryColor + " !important;}";
        jsCode += "#u_0_6{background-color: unset !important;}";
        jsCode += "._a58._a5o._9_7._2rgt._1j-g._2rgt,._a58._9_7._2rgt._1j-g._2rgt,._2nx_._2rgt._1j-f._2rgt._7-v._2rgt,._6o5v:last-child ._6z-0 ._14bx, ._-j9:last-child ._6z-0 ._14bx,._6z-0 ._14bx{background-color: " + secondaryColor + " !important; border-color: " + secondaryColor + " !important;}";
        jsCode += "._3ils,._5zm9,._2x2s,.touch ._2k4b,._8858,.touch ._1f9d, .touch ._3tap,.touch ._4gj3,.touch ._5i-y,.touch .groupChromeView.feedRevamp,.touch ._vee{background-color: " + secondaryColor + " !important; border-color: " + secondaryColor + " !important;}";
        jsCode += "._-k4,.touch ._2s21>*::after,._3to7+._3to7{border-color: " + secondaryColor + " !important;}";
        jsCode += "._6o3l{color: " + accentColor + " !important;}";
        jsCode += "._484w.selected ._6zf{border-color: " + accentColor + " !important;}";
        jsCode += "._6zf,._108o,._59k,._36bk ._2ti8,._w74,.touch ._5cqg._2x2t ._5d19,.touch ._5cqg._2x2t ._r-i,.touch ._1mxf._2-xr ._1e3a,._4vtp,._52jh,._69uz,._1omr,._4nwe,._1j-f,._55i1{color: " + textColor + " !important;}";
        jsCode += "div._7i8w > div > div > div,._52je._52jb._52jh,._52jf._52jb._52jh,._7r3j,div._7ixm._52je._52ja._52jh{color: " + textColor + " !important;}";
        jsCode += "._2rgt,._k7v._2rgt._1j-g._2rgt.img,html ._y4m ._3n0b{-webkit-filter: unset !important;}";
        jsCode += "._36bl ._2x1r, ._36bl ._2thz,div._2b04 > div._14v5 > div > a,._3qng,.touch ._7sr5,._56bs._26vk._56bw._56bt,._7hfl{color: " + contrastColor + " !important;}";
        jsCode += "._36bl ._2x1r, ._36bl ._2thz,._36bl ._2x1r, ._36bl ._2thz,._335k{background-color: " + accentColor + " !important; border: 1px solid " + accentColor + "!important;}";
        jsCode += "._36bl ._2x1r, ._36bl ._2thz,._36bl ._2x1r, ._36bl ._2thz{color: " + contrastColor + ";}";
        jsCode += "._36bl ._2ti7 .img, ._k7v._2rgt._1j-f._2rgt._7-v._3zi4._2rgt._1j-f._2rgt.img{-webkit-filter: brightness(0) invert(" + contrastInvert + ")!important;}";
        jsCode += "._6z-0 ._14bx .img,._36bk ._2ti7 .img,.sp_3YND0R54zgi_2x.sx_7eeba4{-webkit-filter: brightness(0) invert(" + textInvert + ")!important;}";
        return jsCode;
    }

    /**
     * Chat screens: primary backgrounds, secondary inputs and dividers, accent-filled elements
     * with contrast text, text colours including typed text, and icon filters.
     */
    public final String chatCss() {
        String jsCode = "";
        jsCode += ".acw,.aclb,.touch._67i4 ._59tu,._59e9,#modalDialog,._67i4 ._792d{background-color: " + primaryColor + ";}";
        jsCode += ".touch._67i4 .touchableArea._51lh, .touch._67i4 ._51li,.touch textarea._5whq,._67i4 ._67iv #messages_search_box .quicksearch,.touch .input._59tw{background-color: " + secondaryColor + ";}";
        jsCode += "._67i4 ._5hu6 ._59tt,.touch ._50h1 ._527y{background-color: " + accentColor + ";}";
        jsCode += "._67i4 ._5hu6 ._59tt,#visibility_button_holder > a > span{color: " + contrastColor + " !important;}";
        jsCode += ".touch ._55wr,div._4g34 > div,._67i4 ._3z10{color: " + textColor + "!important;}";
        jsCode += ".x2 ._ydx ._195r::before, .x2 ._ydy ._195r::before{display: none;}";
        jsCode += "._67i4 ._67iv #messages_search_box .btn{margin-left: 10px; margin-right: 10px;}";
        jsCode += "._5hu7 ._5hu8.input,._67i4 ._67iv #messages_search_box .quicksearch,.touch._67i4 ._59tu,.touch .input._59tw,._67i4 ._5jby,.touch._67i4 ._59tv,.mfss.fcg > a,._55wp._3-8y > a,._24u1,._4o5j ._4o51, ._2ylx ._4o59, ._44h._4o5j ._4o59{color: " + textColor + "; }";
        jsCode += "._5hu6{border: none; }";
        jsCode += ".fcb,._43mh,._1_ig{color: " + textColor + ";}";
        jsCode += "._67i4 ._792e,.touch ._52t1,._44qk,._4o58::after{border-color: " + secondaryColor + ";}";
        jsCode += "._67i4 ._67iv #messages_search_box .quicksearch,._5hu7 ._5hu8.input,.touch textarea._5whq,._67i4 ._67iv #messages_search_box .quicksearch{-webkit-text-fill-color: " + textColor + "; }";
        jsCode += "._67i4 ._5hua,._67i4 ._5ecn,._5jby ._5jbz,._5jjz .img,._597g .img,._44qk .presence_icon,.touch .btn[disabled] .img, .touch .btn[disabled].touched .img,._5aqx,._5ecn._1i3e, ._5ecn._1n29, .img._56br,div._5s61._44ql,div._4g34._5b6q._5b6p._5i2i._52we > div > header > h3 > span > i{-webkit-filter: brightness(0) invert(" + textInvert + ")!important;}";
        jsCode += "._67i4 ._33zg,._1-yc,._4g34 > div > a > i{-webkit-filter: unset !important;}";
        // Disabled and icon-only button images follow contrastColor here, not textColor.
        jsCode += ".touch .btn[disabled] .img, .touch .btn[disabled].touched .img,.touch .btn.iconOnly .img{-webkit-filter: brightness(0) invert(" + contrastInvert + ")!important;}";
        jsCode += ".touch ._5c9u, .touch ._5ca9, .touch button._5c9u{text-shadow: unset;}";
        return jsCode;
    }

    /**
     * Group pages: primary and secondary panels with borders in the same colour, accent buttons
     * whose text and icons use the contrast pair, and text-coloured labels.
     */
    public final String groupCss() {
        String jsCode = "";
        jsCode += "._7g4m,.touch ._8p36._59f6._6vzy ._5c9u,._10c_ ._2jl2,._77xj,.touch ._i3g,._6vzz,._1pph{background-color: " + primaryColor + " !important; border: 1px solid " + primaryColor + ";}";
        jsCode += "._7cui,._8hp3,._hdn._hdn,._6beo ._6ber{background-color: " + secondaryColor + " !important; border: 1px solid " + secondaryColor + ";}";
        jsCode += "._8hp4,._7tbw,._2b06,.touch .btnC, .touch .btnI.bgb,._3gin{background-color: " + accentColor + " !important; border: 1px solid " + accentColor + "!important;}";
        jsCode += ".touch .btn.btnD.bgb, .touch .btn.btnC, .touch .btn.btnI.bgb, .touch .btn.btnS, .touch .btn.btnN{text-shadow: none; color: " + contrastColor + "!important;}";
        jsCode += ".touch ._8hq8,._hdn ._2b04 a,._3-99,.touch ._2gb- ._55sr, .touch ._2gb-,._7tbv{color: " + contrastColor + "!important;}";
        jsCode += "._3jqm,._7-1j,.touch ._4mo,._3n40 ._lva,._6xqt,._7cui,._6xqt,._6x2x,._2b06,div._3-8n > div,._5isp,.__gx,div._52jc._52jb._52jh._5tg_,div._7g4m > div > a > div > span{color: " + textColor + "!important;}";
        jsCode += "._5xu4 > i,.sp_Ud4VMt5Er8U_2x.sx_54b5a0,.touch ._5730._55wr ._5731,._8hp3 > i,div._7g4m > div > a > div > i{-webkit-filter: brightness(0) invert(" + textInvert + ") !important;}";
        jsCode += ".touch ._8kr9,._8m2d,.touch ._nwm._56br{-webkit-filter: brightness(0) invert(" + contrastInvert + ") !important;}";
        return jsCode;
    }

    /**
     * Minimal style set: page margin, profile header rules and hidden chat elements, returned as
     * three addStyleString calls. styleForPage returns it for choice 1, for unknown choices, or
     * when the style flag is off. injectLight also uses it.
     */
    public final String lightCss() {
        String jsCode = "";
        jsCode += "addStyleString('" + rootMarginCss() + "');";
        jsCode += "addStyleString('" + profileCss() + "');";
        jsCode += "addStyleString('" + hideChatCss() + "');";
        return jsCode;
    }

    /**
     * Page-view layout shared by all three layout variants. It removes borders, rounds some boxes
     * by 10px, styles one button group with the primary colour and hides two nested blocks.
     */
    public final String pagesBaseCss() {
        String jsCode = "";
        jsCode += "._3ils,._2--1{border-top: 0px;}";
        jsCode += "._721v{display: none;}";
        jsCode += "._-jx,._2s20,._2x2s,._5zm9,._45kb>div,._55x2>*, ._55x2._55x2>*,.async_composer._2a_g ._10pt:first-child+._5ru3{border: unset;}";
        jsCode += "._56be::before,._56be,.touch ._5vq5{border-style: unset; border-radius: 10px;}";
        jsCode += "#pages_msite_body_contents{margin-top: 10px;}";
        jsCode += "._36bl ._2x1r, ._36bl ._2thz,._36bl ._2x1r, ._36bl ._2thz{background-color: " + primaryColor + "; border: 1px solid " + primaryColor + ";}";
        jsCode += "._36bl ._2x1r, ._36bl ._2thz,._36bl ._2x1r, ._36bl ._2thz{color: " + textColor + ";}";
        jsCode += "._36bl ._2ti7 .img, ._k7v._2rgt._1j-f._2rgt._7-v._3zi4._2rgt._1j-f._2rgt.img{-webkit-filter: brightness(0) invert(" + textInvert + ")!important;}";
        jsCode += "._36bl ._2x1r, ._36bl ._2thz,._17pf._4x8w, .touch ._17pf._4x8w{color: " + textColor + ";}";
        // These selectors depend on position. If the page's nesting changes, they hide whatever
        // sits at that nth-child path, or nothing at all.
        jsCode += "#pages_msite_body_contents > div > div:nth-child(2) > div:nth-child(1) > div:nth-child(3) > div > div {display: none;}";
        jsCode += "#pages_msite_body_contents > div > div:nth-child(3) > div:nth-child(1) > div:nth-child(3) > div > div {display: none;}";
        return jsCode;
    }

    /**
     * Square timeline variant used by fullAltCss. It has the same rules as timelineShadowCss but
     * with 0px corners and no shadow.
     */
    public final String timelineSquareCss() {
        String jsCode = "";
        jsCode += "._8hp4{background-color: " + primaryColor + " !important; border: 1px solid " + primaryColor + ";}";
        jsCode += "._5pxa ._54k7._54k7._8yo0{background-color: " + secondaryColor + " !important; border: 1px solid " + secondaryColor + ";}";
        jsCode += ".touch ._8hq8{color: " + textColor + " !important;}";
        jsCode += ".touch ._8kr9{-webkit-filter: brightness(0) invert(" + textInvert + ");}";
        jsCode += ".touch ._4s19 .img,._5pxa ._54k7 ._5d0x{-webkit-filter: brightness(0) invert(" + textInvert + ");}";
        jsCode += "._6xqv{display:none !important;}";
        jsCode += ".timeline .feed,._2v9s,.timelineX,._77xj,._55wo,._7tbs,._10c_{border-radius: 0px !important;}";
        jsCode += "._52jj{margin-top: 10px;}";
        jsCode += "#structured_composer_async_container > section{background-color: " + primaryColor + "; padding: 10px;}";
        jsCode += "#timelineBody,.timelineX{background: transparent;}";
        jsCode += "._10c_,._77xj,._7tbs,._10c_{margin-bottom: 10px; margin-top: 10px;}";
        return jsCode;
    }

    /**
     * Unlike the raw builders, this returns a complete addStyleString call. It must follow the
     * helper definition directly, as in injectHideNav, and must not be wrapped again.
     */
    public final String hideNavCss() {
        String jsCode = "";
        jsCode += "addStyleString('div._5s61._44ql{display: none;}');";
        return jsCode;
    }

    /**
     * Message list and thread layout, used by all three layout variants: accent links and badges,
     * a fixed bar in the secondary colour, and spacing around it.
     */
    public final String messengerCss() {
        String jsCode = "";
        jsCode += ".abb,.abt,._67i4 ._792e{border: none;}";
        jsCode += ".fcl{color: " + accentColor + ";}";
        // The attribute value is in double quotes because the whole string ends up inside a
        // single-quoted JavaScript argument.
        jsCode += "div[data-sigil*=\"marea\"] > a {color: " + accentColor + " !important;}";
        jsCode += "._34em ._34ee{background-color: " + accentColor + ";}";
        jsCode += "._34em ._34ee{color: " + contrastColor + ";}";
        jsCode += ".item a.primary.touched .content *{max-height: 50px;}";
        jsCode += ".item .primarywrap{margin: -1px; padding: 1px;}.item .content{width: 250px;}";
        jsCode += "._412_{background: " + accentColor + "!important;}";
        jsCode += "a.touchable.primary > div > div.image > i{border-radius: 10px; margin:5px;}";
        // This bar is pinned to the top with z-index 100. The 60px top margin on #messageGroup
        // below leaves room under it.
        jsCode += "._44qk{background: " + secondaryColor + "; position: fixed; top: 0; right: 0; left: 0; width: 100%; z-index: 100; border-bottom: 1px solid " + secondaryColor + ";}";
        jsCode += "._44ql{margin-right: 20px;}";
        jsCode += "#messageGroup{margin-top: 60px;}";
        jsCode += "#root > div:nth-child(1) > div > div._4g34 > div,#root > div:nth-child(1) > div > div._4g34 > span.fbLastActiveTimestamp.mfss.fcg{color: " + textColor + " !important;}";
        jsCode += "._44ql .selectBtn,div._5s61._44ql > i,._44qk .presence_icon,.touch .btn.iconOnly .img{-webkit-filter: brightness(0) invert(" + textInvert + ")!important;}";
        jsCode += ".touch ._5c9u, .touch ._5ca9, .touch button._5c9u{text-shadow: unset !important;}";
        jsCode += ".touch ._ydx ._195r::before{display: none;}";
        return jsCode;
    }

    /**
     * Rounded variant of the post-bubble styles, used by compactCss. bubbleShadowCss and
     * bubbleSquareCss repeat the same rules and differ mainly in the last rule, which sets corner
     * radius and shadow.
     */
    public final String bubbleCss() {
        String jsCode = "";
        jsCode += "._d4i,._1mx0,._21dc,._36dc,._21db:first-child ._21dc{border: unset;}";
        jsCode += ".x2 ._58a0~._58a0:before{display: none;}";
        jsCode += "._7-1i{margin-bottom: 10px;}";
        jsCode += ".touch ._5b6o{margin: 5px;}";
        // There is no space before the colour, as in "solid#223344". CSS still reads the hash as a
        // separate token, so the border colour applies.
        jsCode += "._847o{border: 2px solid" + primaryColor + ";}";
        jsCode += "._26w9{border-color: " + primaryColor + ";}";
        jsCode += "a._2347,._8e82{color: " + accentColor + ";}";
        jsCode += "._2xbh{padding-bottom: 30px;}";
        jsCode += "._2rec{background-color: " + accentColor + ";}";
        jsCode += "._5zgx,._2w79,._4-vo ._3lmf._3lmf ._55sr,._2rbw, .touch ._2rbw ._41nw{color: " + contrastColor + " !important;}";
        jsCode += "div._4qxs._3jdh > a > button > span{color: " + textColor + ";}";
        jsCode += ".touch ._26vk._56bt{background:" + accentColor + "!important; border: 1px solid" + accentColor + "!important; color: " + contrastColor + "!important;}";
        jsCode += "._86nt._8n4c,.x2.touch .btnC, .x2.touch .btnS, .x2.touch .btnN,.touch ._25mv.touched,._6mdu{background: " + primaryColor + ";}";
        jsCode += ".touch ._26vk._56bv,.touch._50-3 a._3ax-._3ax-,._86nt._8n4c,.touch .btn.btnD.bgb,.touch .btn.btnC, .touch .btn.btnI.bgb, .touch .btn.btnS, .touch .btn.btnN,.touched._592p,._6mdu{color: " + textColor + ";}";
        jsCode += ".touch ._25mv.touched ._4eme{-webkit-filter: brightness(0) invert(" + textInvert + ")!important;}";
        jsCode += "._55wo,.touch ._1mx0,._6vzz{border-radius: 10px !important;}";
        return jsCode;
    }

    /**
     * Shadow variant for fullCss: the rounded bubbles also get a light drop shadow.
     */
    public final String bubbleShadowCss() {
        String jsCode = "";
        jsCode += "._d4i,._1mx0,._21dc,._36dc,._21db:first-child ._21dc{border: unset;}";
        jsCode += ".x2 ._58a0~._58a0:before{display: none;}";
        jsCode += "._7-1i{margin-bottom: 10px;}";
        jsCode += ".touch ._5b6o{margin: 5px;}";
        jsCode += "._847o{border: 2px solid" + primaryColor + ";}";
        jsCode += "._26w9{border-color: " + primaryColor + ";}";
        jsCode += "a._2347,._8e82{color: " + accentColor + ";}";
        jsCode += "._2xbh{padding-bottom: 30px;}";
        jsCode += "._2rec{background-color: " + accentColor + ";}";
        jsCode += "._5zgx,._2w79,._4-vo ._3lmf._3lmf ._55sr,._2rbw, .touch ._2rbw ._41nw{color: " + contrastColor + " !important;}";
        jsCode += "div._4qxs._3jdh > a > button > span{color: " + textColor + ";}";
        jsCode += ".touch ._26vk._56bt{background:" + accentColor + "!important; border: 1px solid" + accentColor + "!important; color: " + contrastColor + "!important;}";
        jsCode += "._86nt._8n4c,.x2.touch .btnC, .x2.touch .btnS, .x2.touch .btnN,.touch ._25mv.touched,._6mdu{background: " + primaryColor + ";}";
        jsCode += ".touch ._26vk._56bv,.touch._50-3 a._3ax-._3ax-,._86nt._8n4c,.touch .btn.btnD.bgb,.touch .btn.btnC, .touch .btn.btnI.bgb, .touch .btn.btnS, .touch .btn.btnN,.touched._592p,._6mdu{color: " + textColor + "}";
        jsCode += ".touch ._25mv.touched ._4eme{-webkit-filter: brightness(0) invert(" + textInvert + ")!important;}";
        jsCode += "._55wo,.touch ._1mx0,._6vzz{border-radius: 10px !important; box-shadow: 2px 4px 2px 0 rgba(0,0,0,0.16);}";
        return jsCode;
    }

    /**
     * Square variant for fullAltCss, with bubble corners set to 0px.
     */
    public final String bubbleSquareCss() {
        String jsCode = "";
        jsCode += "._d4i,._1mx0,._21dc,._36dc,._21db:first-child ._21dc{border: unset;}";
        jsCode += ".x2 ._58a0~._58a0:before{display: none;}";
        jsCode += "._7-1i{margin-bottom: 10px;}";
        jsCode += ".touch ._5b6o{margin: 5px;}";
        jsCode += "._847o{border: 2px solid" + primaryColor + ";}";
        jsCode += "._26w9{border-color: " + primaryColor + ";}";
        jsCode += "a._2347,._8e82{color: " + accentColor + ";}";
        jsCode += "._2xbh{padding-bottom: 30px;}";
        jsCode += "._2rec{background-color: " + accentColor + ";}";
        jsCode += "._5zgx,._2w79,._4-vo ._3lmf._3lmf ._55sr,._2rbw, .touch ._2rbw ._41nw{color: " + contrastColor + " !important;}";
        jsCode += "div._4qxs._3jdh > a > button > span{color: " + textColor + ";}";
        jsCode += ".touch ._26vk._56bt{background:" + accentColor + "!important; border: 1px solid" + accentColor + "!important; color: " + contrastColor + "!important;}";
        jsCode += "._86nt._8n4c,.x2.touch .btnC, .x2.touch .btnS, .x2.touch .btnN,.touch ._25mv.touched,._6mdu{background: " + primaryColor + ";}";
        jsCode += ".touch ._26vk._56bv,.touch._50-3 a._3ax-._3ax-,._86nt._8n4c,.touch .btn.btnD.bgb,.touch .btn.btnC, .touch .btn.btnI.bgb, .touch .btn.btnS, .touch .btn.btnN,.touched._592p,._6mdu{color: " + textColor + "}";
        jsCode += ".touch ._25mv.touched ._4eme{-webkit-filter: brightness(0) invert(" + textInvert + ")!important;}";
        jsCode += "._55wo,.touch ._1mx0,._6vzz{border-radius: 0px !important;}";
        return jsCode;
    }

    /**
     * Shadow variant of the timeline layout for fullCss: 10px corners plus a light drop shadow.
     */
    public final String timelineShadowCss() {
        String jsCode = "";
        jsCode += "._8hp4{background-color: " + primaryColor + " !important; border: 1px solid " + primaryColor + ";}";
        jsCode += "._5pxa ._54k7._54k7._8yo0{background-color: " + secondaryColor + " !important; border: 1px solid " + secondaryColor + ";}";
        jsCode += ".touch ._8hq8{color: " + textColor + " !important;}";
        jsCode += ".touch ._8kr9{-webkit-filter: brightness(0) invert(" + textInvert + ");}";
        jsCode += ".touch ._4s19 .img,._5pxa ._54k7 ._5d0x{-webkit-filter: brightness(0) invert(" + textInvert + ");}";
        jsCode += "._6xqv{display:none !important;}";
        jsCode += ".timeline .feed,._2v9s,.timelineX,._77xj,._55wo,._7tbs,._10c_{border-radius: 10px !important; box-shadow: 0 2px 2px 0 rgba(0,0,0,0.16);}";
        jsCode += "._52jj{margin-top: 10px;}";
        jsCode += "#structured_composer_async_container > section{background-color: " + primaryColor + "; padding: 10px;}";
        jsCode += "#timelineBody,.timelineX{background: transparent;}";
        jsCode += "._10c_,._77xj,._7tbs,._10c_{margin-bottom: 10px; margin-top: 10px;}";
        return jsCode;
    }

    /**
     * Timeline structure shared by the three layout variants. It strips borders, hides one link
     * and makes one container transparent. Tab pseudo-elements are primary normally and secondary
     * while touched.
     */
    public final String timelineCss() {
        String jsCode = "";
        jsCode += "._z-w,._1e8h,._5-lw,._5_50,.touch ._235a, ._235a,._x08 ._x0a:after,._io2,.touch ._56cw .loadedSection .sectionContent,._73ku ._73jw,._1t4h{border: none !important;}";
        jsCode += "._13e_ a._3k_n{display: none;}";
        jsCode += "._9_7._2rgt._1j-f._2rgt{background-color: transparent;}";
        jsCode += ".timeline .sectionContent{border-image: unset; border-style: unset;}";
        jsCode += ".touch ._56bv::before, .touch.wp.x1-5 ._56bv::before, .touch.wp.x2 ._56bv::before{background-color: " + primaryColor + ";}";
        jsCode += ".touch ._56bv.touched::before, .touch.wp.x1-5 ._56bv.touched::before, .touch.wp.x2 ._56bv.touched::before{background-color: " + secondaryColor + ";}";
        jsCode += "._56bv{color: " + textColor + ";}";
        jsCode += ".touch ._x0b{border-bottom: 2px solid" + primaryColor + "; -bottom: 2px solid" + primaryColor + "; }";
        return jsCode;
    }

    /**
     * Feed and timeline surfaces for the colour bundle: primary for content boxes, secondary for
     * the viewport and search area, the text colour for labels and search text, and textInvert for
     * icons.
     */
    public final String timelineColorCss() {
        String jsCode = "";
        jsCode += "._13e_,._z-w,._55wo,.timeline ._17jh,.touch ._56cw .loadedSection .sectionContent,.timeline .feed,._1t4h,.touch ._uoq,._5c0e,._2nx_._3jbs, ._9_7._a51{background: " + primaryColor + "; }";
        jsCode += "._9_7._2rgt._1j-g._2rgt._86-3._2rgt._1j-g._2rgt._3zi4._2rgt._1j-f._2rgt,._a5o._9_7._2rgt._1j-g._2rgt._86-3._2rgt._1j-g._2rgt,._a5o._9_7._2rgt_1j-g._2rgt._86-3._2rgt._1j-g._2rgt,._9_7._2rgt._1j-g._2rgt._86-3._2rgt._1j-g._2rgt{background: " + primaryColor + " !important; }";
        jsCode += ".touch #viewport,._13fn,._5-lw,#main-search-input,.touch ._56cw ._56cx,._55wm,.touch ._56cw .loadedSection .sectionContent,._2v9s,._a-5{background: " + secondaryColor + "; }";
        jsCode += "._9_7._2rgt._1j-f._2rgt._2rgt._1j-g._2rgt._3zi4._2rgt._1j-f._2rgt,._5_ee{background: " + secondaryColor + " !important; }";
        jsCode += "#main-search-input,.touch ._56cz ._56d5 ._56d6,.touch ._56cz ._56d5,.touch ._x0a, ._x02,._rnk,.touch ._56cz ._56d4,._52j9,._52ja,._1e8d,._59k._2rgt._1j-f._2rgt._3zi4._2rgt._1j-f._2rgt > span > span{color: " + textColor + " !important; }";
        jsCode += "#main-search-input,._z-z, .touchable._z-v{-webkit-text-fill-color: " + textColor + "; }";
        jsCode += "._7mty,._5-ly,._7msn,.touch ._56cz ._56d5 ._56d7,.touch ._56d1 ._5b_a .mCloseBtn span,.touch ._5b6p ._4eme,.touch ._3mwz,.touch ._3mwy,._7mso,._59k._2rgt._1j-f._2rgt._3zi4._2rgt._1j-f._2rgt > span > span,._55yq,._7mt-{-webkit-filter: brightness(0) invert(" + textInvert + ")!important;}";
        return jsCode;
    }

    /**
     * Rounded notification styling for compactCss. notificationShadowCss and notificationSquareCss
     * repeat it with a shadow or with 0px corners.
     */
    public final String notificationCss() {
        String jsCode = "";
        jsCode += "._55x2>*, ._55x2._55x2>*{border-bottom: unset;}";
        jsCode += "#notifications_list > h2 > a.read{color: " + textColor + ";}";
        jsCode += "#notifications_list > h2 > a.read{border-radius: 10px !important;}";
        jsCode += ".aclb{border-radius: 10px !important; margin: 5px;}";
        jsCode += ".jewel .touchable-notification.touched, .touchable-notification .touchable.touched, .home-notification .touchable.touched,.item a.primary.touched .primarywrap{background-color:" + primaryColor + "; border-radius: 10px !important; border: none;}";
        jsCode += ".jewel .touchable-notification.touched *, .touchable-notification .touchable.touched *, .home-notification .touchable.touched *,.item a.primary.touched .content *{color:" + textColor + ";}";
        return jsCode;
    }

    /**
     * Notification colours for the colour bundle: primary list backgrounds, secondary for touched
     * items instead of primary as in the layout variants, and text colour forced with !important.
     */
    public final String notificationDarkCss() {
        String jsCode = "";
        jsCode += "._vqv,_55x2,.touch ._3r8a{background: " + primaryColor + " !important;}";
        jsCode += ".jewel .touchable-notification.touched, .touchable-notification .touchable.touched, .home-notification .touchable.touched,.item a.primary.touched .primarywrap{background-color:" + secondaryColor + "; border-radius: 10px !important; border: none;}";
        jsCode += ".jewel .touchable-notification.touched *, .touchable-notification .touchable.touched *, .home-notification .touchable.touched *,.item a.primary.touched .content *,._5b6o ._5b6q ._5xu4,._5s61 > a,._vqv,._4ik5._4ik4,._29e6,._2b1h a ._4ayk,._7_cb,._3-8_,._2b08,.blueName{color:" + textColor + " !important;}";
        jsCode += "._126l{text-shadow: unset;}";
        jsCode += "._5r0v{-webkit-filter: brightness(0) invert(" + textInvert + ")!important;}";
        jsCode += ".touchableOptionArea input[type=checkbox]{border-color:" + textColor + " !important;}";
        return jsCode;
    }

    /**
     * Posts and reactions: text colours, primary post backgrounds, accent buttons and borders, and
     * contrast text on accent elements.
     */
    public final String postCss() {
        String jsCode = "";
        jsCode += "._5rgs,._4icf,._52jb,._5c4t ._1g06,._5yxu a._5yxv, .touch._50-3 .storyStream ._5yxv,._5x3-._5x3-._5x3-,._41f-._41f-,._14vg,._14ve,._2a_i._2a_i a{color: " + textColor + " !important;}";
        jsCode += "._1ss6,._3q6s{border-color: " + textColor + ";}";
        jsCode += ".touch .mentions-placeholder{-webkit-text-fill-color: " + textColor + "; }";
        jsCode += "#MPhotoContent,._2a_g._2a_g,._333v,._5rgr,._2pin,.async_composer._2a_g ._10pt:first-child+._5ru3,.mentions,._1-kb ._5bo0[data-longpress], ._1-kb ._5bo0[data-longpress] ._1-kd,._1-kc,._403n{background-color: " + primaryColor + " !important;}";
        jsCode += "._uww{background-color: " + secondaryColor + ";}";
        jsCode += "._2xbh{padding-bottom: 30px;}";
        jsCode += "._2rec{background-color: " + accentColor + ";}";
        jsCode += "._5zgx,._2w79,._4-vo ._3lmf._3lmf ._55sr,._2rbw, .touch ._2rbw ._41nw{color: " + contrastColor + " !important;}";
        jsCode += ".touch ._26vk._56bt,.touch ._26vk._56bu, .touch.wp.x1-5 ._26vk._56bu, .touch.wp.x2 ._26vk._56bu, .touch ._26vk._56bv, .touch.wp.x1-5 ._26vk._56bv, .touch.wp.x2 ._26vk._56bv{background-color: " + accentColor + " !important; border: 1px solid " + accentColor + "!important;}";
        jsCode += "._52jh,div._14v5 > div,._7_cb,div._2b06,div._2b06 > div._2b05 > a > div,div._2b04 > div._14v5 > div > div._2b05 > a,div._2b04 > div._2b06 > div._2b05 > a,div._2b04 > div._14v5 > div > div:nth-child(2) > a:nth-child(1),div._2b04 > div._14v5 > div > div:nth-child(2) > a:nth-child(2){color: " + contrastColor + " !important;}";
        jsCode += "a._2347, ._55sr,.touch ._4-vo ._uww .mentions-placeholder{color: " + textColor + " !important;}";
        // Profile pictures have their filters removed, so no invert rule that matches them
        // recolours the photos.
        jsCode += "._4-vn,.profpic,.img._1-yc._4-vn.profpic{-webkit-filter: unset !important;}";
        jsCode += "._26w9{border-color: " + accentColor + " !important;}";
        jsCode += "._847o{border: 2px solid" + accentColor + ";}";
        jsCode += "._8e82,._8e7d{color:" + accentColor + " !important;}";
        jsCode += "div._2b05 > a > div > i{-webkit-filter: brightness(0) invert(" + contrastInvert + ")!important;}";
        jsCode += ".touch ._8x-a,.sp_XQwuhv8Yn2-_2x.sx_1259b0{-webkit-filter: brightness(0) invert(" + textInvert + ")!important;}";
        return jsCode;
    }

    /**
     * The three story builders differ only in the second rule: 10px corners here, 0px in the
     * square version, and 10px plus a shadow in the shadow version.
     */
    public final String storyRoundCss() {
        String jsCode = "";
        jsCode += "._2rgt{border-style: unset !important;}";
        jsCode += "._5gh8._5rgr{border-radius: 10px !important;}";
        return jsCode;
    }

    public final String storySquareCss() {
        String jsCode = "";
        jsCode += "._2rgt{border-style: unset !important;}";
        jsCode += "._5gh8._5rgr{border-radius: 0px !important;}";
        return jsCode;
    }

    public final String storyShadowCss() {
        String jsCode = "";
        jsCode += "._2rgt{border-style: unset !important;}";
        jsCode += "._5gh8._5rgr{border-radius: 10px !important; box-shadow: 2px 4px 2px 0 rgba(0,0,0,0.16);}";
        return jsCode;
    }

    /**
     * Post composer: primary and secondary surfaces, text colour for inputs, accent buttons with
     * contrast text, and a long list of icons inverted to match the text.
     */
    public final String composerCss() {
        String jsCode = "";
        jsCode += "._6beq,._vi6,._36dc,._5cqb,._5snt,._3iyw ._1zep,.acg,._36dc,._6itw ._21dc,.scrollArea-horizontal .scrollAreaColumn{background: " + primaryColor + "; }";
        jsCode += ".touch ._21db,._3iyw ._3iyx,._2ph-,._3iyw ._5fn5,._5rmd,.touch ._56bg,.comboInput .input{background: " + secondaryColor + " !important; }";
        jsCode += "._21dc,.touch .mentions-placeholder{color: " + textColor + "!important; }";
        jsCode += "._6beo ._6ber{border-color: " + textColor + ";}";
        jsCode += ".touch ._4g34{border-radius: 10px !important;}";
        jsCode += "._6beq{border-color: transparent;}";
        jsCode += "._5v5d._5v5e.fcg {top:75% !important; }";
        jsCode += "._5v-l.fullwidthMore.apl{background:" + secondaryColor + ";}";
        jsCode += ".touch ._56bg,.touch ._5whq{-webkit-text-fill-color: " + textColor + "; }";
        // The list includes body, p, heading and list tags, so this rule sets the text colour with
        // !important across the whole page, not only in the composer.
        jsCode += "._5rgs,.touch ._5qc4._5qc4 a, .touch ._5qc4._5qc4._5qc4 a,._3hwk._15kl ._77li,.touch ._6ig0,._vbw,.touch ._3iyw ._3mzw,._3iyw ._1zep,._3iyw ._5rmf,.touch ._56bg,._52jh,body, p, figure, h1, h2, h3, h4, h5, h6, ul, ol, li, dl, dd, dt,._7cdj,.touch ._g0k ._4ajz,._6beo ._6ber,div._4g34 > div > span:nth-child(1){color: " + textColor + " !important; }";
        jsCode += "._2k39,.touch ._5_ed, .touch ._g0k,.touch ._14_j,._5rmd{border-color: " + textColor + "; }";
        jsCode += ".touch ._14_j,.touch .comboInput .btn,.touch ._1wnu{background: " + accentColor + " !important; }";
        jsCode += ".touch ._14_j,.touch .comboInput .btn,#composer-main-view-id > div.acw > div > button{color: " + contrastColor + "; }";
        jsCode += "._5rgt a, .touch .storyStream ._5rgr ._5rgt a,._5aw4,._5rgs._5rgs a{color: " + accentColor + "; }";
        jsCode += "._36e0,.touch ._5-7t{color: " + textColor + "; }";
        jsCode += "._6dsj ._3gin,._24e1{background-color: " + accentColor + " !important; border: 1px solid " + accentColor + "!important;}";
        jsCode += "._6dsj ._3gin,._2rbw, .touch ._2rbw ._41nw,._5zgx,._4act{color: " + contrastColor + "!important;}";
        jsCode += ".touch ._6-l .img{-webkit-filter: unset!important;}";
        jsCode += ".sp_XQwuhv8Yn2-_3x.sx_fc3673,._4b46._15km ._15kq::before,.sp_aPkPBiuQpel_3x.sx_70063e,._4b46._15km ._15kl ._77li::before,._4b46._15km ._15kl ._77li::before,._jvo._jvo,.sp_dD--XG2Xbdd_3x.sx_e642e3,.sp_XQwuhv8Yn2-_3x.sx_e7a3dc,._53n6 ._320u,._5bn_,._55yn._55yo,._vby,._g0k ._10pj._skt input+._5f26, ._g0k ._7xod._skt input+._5f26,._7cdi,._6ig1,._5f26,._yff .img,.img.feedAudienceIcon, .feedAudienceIcon,.sp_UFmbJmXPPGo_3x{-webkit-filter: brightness(0) invert(" + textInvert + ")!important;}";
        return jsCode;
    }

    /**
     * Composer corner variants: square (0px), round (10px) and shadow (10px plus a shadow). Their
     * other two rules are identical.
     */
    public final String composerSquareCss() {
        String jsCode = "";
        jsCode += "._3iyw{padding-top: 5px;}";
        jsCode += "._ru0{border: none !important;}";
        jsCode += "._6beq{border-radius: 0px !important;}";
        return jsCode;
    }

    public final String composerRoundCss() {
        String jsCode = "";
        jsCode += "._3iyw{padding-top: 5px;}";
        jsCode += "._ru0{border: none !important;}";
        jsCode += "._6beq{border-radius: 10px !important;}";
        return jsCode;
    }

    public final String composerShadowCss() {
        String jsCode = "";
        jsCode += "._3iyw{padding-top: 5px;}";
        jsCode += "._ru0{border: none !important;}";
        jsCode += "._6beq{border-radius: 10px !important; box-shadow: 0 2px 2px 0 rgba(0,0,0,0.16);}";
        return jsCode;
    }

    /**
     * The card variants hide one element and give cards a 5px margin. Corners are round (10px),
     * square (0px), or round with a shadow.
     */
    public final String cardCss() {
        String jsCode = "";
        jsCode += "._6rvl,._6t8y{border-top: 0px;}";
        jsCode += "._6t8y{display: none;}";
        jsCode += "._6rvk,._6rvp{border-radius: 10px !important; margin: 5px;}";
        return jsCode;
    }

    /**
     * Hides one element and the before pseudo-elements of three selectors. It is part of lightCss
     * and of all three layout variants.
     */
    public final String hideChatCss() {
        String jsCode = "";
        jsCode += "._d2r{display: none;}";
        jsCode += "._4b44._2ip_ ._2zh4::before, ._4b44._2ip_ ._15kk::before, ._4b44._2ip_ ._15kk+._4u3j::before{display: none;}";
        return jsCode;
    }

    public final String cardSquareCss() {
        String jsCode = "";
        jsCode += "._6rvl,._6t8y{border-top: 0px;}";
        jsCode += "._6t8y{display: none;}";
        jsCode += "._6rvk,._6rvp{border-radius: 0px !important; margin: 5px;}";
        return jsCode;
    }

    public final String cardShadowCss() {
        String jsCode = "";
        jsCode += "._6rvl,._6t8y{border-top: 0px;}";
        jsCode += "._6t8y{display: none;}";
        jsCode += "._6rvk,._6rvp{border-radius: 10px !important; margin: 5px; box-shadow: 0 2px 2px 0 rgba(0,0,0,0.16);}";
        return jsCode;
    }

    /**
     * Friend lists: primary and secondary panels, accent buttons with contrast text, and buttons
     * on the secondary colour with an accent border.
     */
    public final String friendsCss() {
        String jsCode = "";
        jsCode += ".touch ._4_d0,#friends_center_main,.touch ._50pc{background-color: " + primaryColor + "; border: 1px solid " + primaryColor + ";}";
        jsCode += ".touch ._4_d0 ._8-89{background-color: " + secondaryColor + ";}";
        jsCode += ".touch ._5kgn ._52lz, .touch ._52ly ._52lz{color: " + textColor + ";}";
        jsCode += "._5pxa ._3cqr._5uc2._8yo0{background-color: " + accentColor + "; color: " + contrastColor + ";}";
        jsCode += "._5pxa ._3cqr._5uc3._8yo0{background-color: " + secondaryColor + "!important; text: " + textColor + "!important; border: 1px solid " + accentColor + "!important;}";
        jsCode += ".touch ._40x9._40x9._8yzt{background-color: " + accentColor + ";}";
        jsCode += "._5pxa ._3cqr ._54k7 ._54k8{color: " + contrastColor + " !important;}";
        return jsCode;
    }

    /**
     * Navigation and tab buttons, used by all three layout variants. Tabs are primary, and one
     * item is accent with contrast text. Search and side buttons are secondary with text-coloured
     * labels.
     */
    public final String navCss() {
        String jsCode = "";
        jsCode += ".touch ._40x9._40x9._8yzt,.touch ._26vk._56bu, .touch.wp.x1-5 ._26vk._56bu, .touch.wp.x2 ._26vk._56bu,.touch ._26vk._56bv, .touch.wp.x1-5 ._26vk._56bv, .touch.wp.x2 ._26vk._56bv,.touch ._4_d0 ._8-89{background-color: " + primaryColor + "; border: 1px solid " + primaryColor + ";}";
        jsCode += "._5pxa ._3cqr._5uc2._8yo0,._8ytm{background-color: " + accentColor + ";}";
        jsCode += ".touch ._5lm6 ._8zhy{color: " + accentColor + ";}";
        jsCode += "._5pxa ._3cqr._5uc2._8yo0,._8ytm{color: " + contrastColor + ";}";
        jsCode += "div._7om2._22pd > div:nth-child(2) > button{background-color: " + secondaryColor + " !important; border: 1px solid " + secondaryColor + " !important;}";
        jsCode += ".touch ._7ebm ._2s4a._2s4a,._17pf._4x8w, .touch ._17pf._4x8w{background-color: " + secondaryColor + "; border: 1px solid " + secondaryColor + ";}";
        jsCode += "._17pf._4x8w, .touch ._17pf._4x8w,.touch ._7ebm ._2s4a._2s4a{color: " + textColor + ";}";
        jsCode += "div._7om2._22pd > div:nth-child(2) > button,div._7om2 > div._4g34._3-9a > a{background: " + secondaryColor + "; border: 1px solid " + secondaryColor + " !important;}";
        jsCode += "div._7om2._22pd > div:nth-child(2) > button > span,div._7om2 > div._4g34._3-9a > a > span{color: " + textColor + ";}";
        jsCode += ".touch ._2gb- ._55sr, .touch ._2gb-,.touch ._7ebp ._7ebm ._2gb- ._55sr,.touch ._4_d0 ._8-8a{color: " + textColor + ";}";
        jsCode += "._56bs._56bz ._56br{-webkit-filter: brightness(0) invert(" + textInvert + ");}";
        jsCode += ".touch ._8-8b._8xxc{border: unset;}";
        return jsCode;
    }

    /**
     * Rounded timeline variant for compactCss. It matches the square and shadow versions except
     * for one extra text-coloured selector and its 10px corners.
     */
    public final String timelineBackgroundCss() {
        String jsCode = "";
        jsCode += "._8hp4{background-color: " + primaryColor + " !important; border: 1px solid " + primaryColor + ";}";
        jsCode += "._5pxa ._54k7._54k7._8yo0{background-color: " + secondaryColor + " !important; border: 1px solid " + secondaryColor + ";}";
        jsCode += ".touch ._8hq8,.touch ._4_d0 ._8-8a{color: " + textColor + " !important;}";
        jsCode += ".touch ._8kr9{-webkit-filter: brightness(0) invert(" + textInvert + ");}";
        jsCode += ".touch ._4s19 .img,._5pxa ._54k7 ._5d0x{-webkit-filter: brightness(0) invert(" + textInvert + ");}";
        jsCode += "._6xqv{display:none !important;}";
        jsCode += ".timeline .feed,._2v9s,.timelineX,._77xj,._55wo,._7tbs,._10c_{border-radius: 10px !important;}";
        jsCode += "._52jj{margin-top: 10px;}";
        jsCode += "#structured_composer_async_container > section{background-color: " + primaryColor + "; padding: 10px;}";
        jsCode += "#timelineBody,.timelineX{background: transparent;}";
        jsCode += "._10c_,._77xj,._7tbs,._10c_{margin-bottom: 10px; margin-top: 10px;}";
        return jsCode;
    }

    /**
     * The first two rules hide every ._52z5 element. The third shows again the one that also has
     * ._1uh1, because two classes outrank one, and the fourth paints it primary.
     */
    public final String profileCss() {
        String jsCode = "";
        jsCode += "._52z5,#header-notices{display: none;}";
        jsCode += "._52z5{display: none;}";
        jsCode += "._52z5._1uh1{display: block;}";
        jsCode += "._52z5._1uh1{background: " + primaryColor + ";}";
        jsCode += "._52z7._52z7 .btn.btnI.bgb, ._52z8._52z8 .btn.btnI.bgb,.touch ._1uh1 ._50l4.mfsl{color: " + textColor + "}";
        jsCode += "._129-{border-top: none !important;}";
        return jsCode;
    }

    /**
     * Menu screens: icon and checkbox filters matched to the text, primary backgrounds including
     * two divider lines chosen by position, secondary panels, and text-coloured labels.
     */
    public final String menuCss() {
        String jsCode = "";
        jsCode += "._50cg._2ss,._2juu,._5aqb input:checked+._5f26,._69v0{-webkit-filter: brightness(0) invert(" + textInvert + ")!important;}";
        jsCode += "._52z5,._6aex,._skt, ._5f28,#root > div._7om2 > div > div > hr,#root > div._7om2 > div > div > div:nth-child(6) > div > hr{background-color: " + primaryColor + " !important;}";
        jsCode += "._69uy,._7khu{background-color: " + secondaryColor + "}";
        jsCode += "._7khv,._7khw:after{border-color: " + secondaryColor + " !important;}";
        jsCode += "._7ki1:after, ._7ki5:after, ._7ki6:after{border-color: " + textColor + " !important;}";
        jsCode += ".touch ._1r4k._55ws,._8rjy{border-color: transparent;}";
        jsCode += ".fcw,._69uz,.fcg,._1omr,#MStoriesTray > div > div._435z > div._42rg > span{color: " + textColor + "!important;}";
        return jsCode;
    }

    /**
     * Ripple effect on the read link. On hover an oversized radial gradient fills the link with
     * hoverColor. On :active the gradient snaps to 100% with no transition, so selectedColor shows
     * through its transparent centre, and the 0.5s transition animates it back on release.
     */
    public final String readNotificationCss() {
        String jsCode = "";
        jsCode += "#notifications_list > h2 > a.read {  border-radius: 10px !important;  background-position: center;  transition: background 0.5s;}";
        jsCode += "#notifications_list > h2 > a.read {color:" + selectedColor + " !important;}";
        jsCode += "#notifications_list > h2 > a.read:hover {  background: transparent radial-gradient(circle, transparent 1%, " + hoverColor + " 1%) center/15000%;}";
        jsCode += "#notifications_list > h2 > a.read:active {  background-color: " + selectedColor + ";  background-size: 100%;  transition: background 0.0s;}";
        return jsCode;
    }

    /**
     * Hides the page header and related bars. It is part of baseCss, which styleForPage returns
     * when no user ID is stored or for loop pages.
     */
    public final String headerHideCss() {
        String jsCode = "";
        jsCode += "#header,._2f9q,div._4-4l > div._7om2._52we._52z6,._56be::before,_7om2 _52we _52z6{display: none;}";
        return jsCode;
    }

    /**
     * Adds 30px above one feed block; it appears in baseCss next to the hidden header.
     */
    public final String feedTopCss() {
        String jsCode = "";
        jsCode += "._5soa ._5rut{margin-top: 30px;}";
        return jsCode;
    }

    /**
     * Video variants: round (10px), shadow, and square (0px) corners, each with the same primary
     * background on the buttons.
     */
    public final String videoCss() {
        String jsCode = "";
        jsCode += "._vi6{border-radius: 10px !important;}";
        jsCode += ".touch ._26vk._56bu, .touch.wp.x1-5 ._26vk._56bu, .touch.wp.x2 ._26vk._56bu, .touch ._26vk._56bv, .touch.wp.x1-5 ._26vk._56bv, .touch.wp.x2 ._26vk._56bv{background-color: " + primaryColor + ";}";
        return jsCode;
    }

    public final String videoShadowCss() {
        String jsCode = "";
        jsCode += "._vi6{border-radius: 10px !important; box-shadow: 0 2px 2px 0 rgba(0,0,0,0.16);}";
        jsCode += ".touch ._26vk._56bu, .touch.wp.x1-5 ._26vk._56bu, .touch.wp.x2 ._26vk._56bu, .touch ._26vk._56bv, .touch.wp.x1-5 ._26vk._56bv, .touch.wp.x2 ._26vk._56bv{background-color: " + primaryColor + ";}";
        return jsCode;
    }

    public final String videoSquareCss() {
        String jsCode = "";
        jsCode += "._vi6{border-radius: 0px !important;}";
        jsCode += ".touch ._26vk._56bu, .touch.wp.x1-5 ._26vk._56bu, .touch.wp.x2 ._26vk._56bu, .touch ._26vk._56bv, .touch.wp.x1-5 ._26vk._56bv, .touch.wp.x2 ._26vk._56bv{background-color: " + primaryColor + ";}";
        return jsCode;
    }

    /**
     * Puts a 10px margin around the root container. It comes first in lightCss and in the three
     * layout variants.
     */
    public final String rootMarginCss() {
        String jsCode = "";
        jsCode += "#rootcontainer{margin: 10px;}";
        return jsCode;
    }

    /**
     * Tabs and buttons for baseCss. Tab backgrounds are primary and turn secondary while touched.
     * An accent rule comes after them, so it wins on shared selectors. One button bar swaps the
     * text and primary colours, and text shadows are removed.
     */
    public final String tabCss() {
        String jsCode = "";
        jsCode += ".touch ._hqb ._3gdy>._4qln,.touch ._56bv::before, .touch.wp.x1-5 ._56bv::before, .touch.wp.x2 ._56bv::before{background-color: " + primaryColor + ";}";
        jsCode += ".touch ._56bv.touched::before, .touch.wp.x1-5 ._56bv.touched::before, .touch.wp.x2 ._56bv.touched::before{background-color: " + secondaryColor + ";}";
        jsCode += ".touch ._hqb ._3gdy>._4qln, .touch.wp.x1-5 ._56bv::before, .touch.wp.x2 ._56bv::before,.touch ._26vk._56bu{background-color: " + accentColor + ";}";
        jsCode += "#root > div._7om2 > div > div > div._7om2._2pip > div:nth-child(2) > form > div > button > span{color: " + contrastColor + ";} ";
        jsCode += ".touch.wp.x1-5 ._56bv.touched::before, .touch.wp.x2 ._56bv.touched::before{color: " + textColor + ";}";
        jsCode += ".touch ._88fm ._7bre, .touch .btnBar ._7bre,.touch ._88fm ._7bre::before, .touch .btnBar ._7bre::before{color: " + textColor + "; background-color: " + primaryColor + "; border: 1px solid " + primaryColor + ";}";
        jsCode += ".touch ._88fm ._7bre.touched, .touch .btnBar ._7bre.touched,.touch ._88fm ._7bre.touched::before, .touch .btnBar ._7bre.touched::before{color: " + textColor + "; background-color: " + secondaryColor + "; border: 1px solid " + secondaryColor + ";}";
        jsCode += ".touch .btnBar ._7brf{background-color: " + textColor + "; color: " + primaryColor + " !important; border: 1px solid " + primaryColor + ";}";
        jsCode += ".touch .btnBar ._7brf.touched{background-color: " + textColor + "; color: " + secondaryColor + " !important; border: 1px solid " + secondaryColor + ";}";
        jsCode += ".touch a._7brd,.touch ._5soa ._5rut .other-links._8p_m a{color: " + primaryColor + ";}";
        jsCode += ".touch .btn.btnD.bgb, .touch .btn.btnC, .touch .btn.btnI.bgb, .touch .btn.btnS, .touch .btn.btnN{text-shadow: none;}";
        jsCode += ".touch ._56bt,.touch ._56bu, .touch ._56bv, .touch a._56bu, .touch a._56bv{text-shadow: none;}";
        jsCode += ".touch ._56bt{background-image: none !important;}";
        jsCode += "._55x2>*, ._55x2._55x2>*{border-bottom: none;}";
        jsCode += "._43mg>span:before,._43mg>span:after{display: none;}";
        return jsCode;
    }

    /**
     * Returns addStyleString calls rather than raw CSS. injectButtonFix appends it after
     * hideButtonsCss and buttonFixCss.
     */
    public final String buttonCss() {
        String jsCode = "";
        jsCode += "addStyleString('.fd1q7ouk,.j985830a{background:" + primaryColor + "; color:" + textColor + "}');";
        jsCode += "addStyleString('.kzkqk8lu{color:" + textColor + ";}');";
        jsCode += "addStyleString('.cikbfkbc:active{background:" + primaryColor + ";}');";
        jsCode += "addStyleString('.lqx1c39f:active,.pd0sejqo:active,.m23tsi6e:active{background:" + secondaryColor + ";}');";
        jsCode += "addStyleString('.a2or3y03:active,.ign7akfa:active{color:" + textColor + ";}');";
        jsCode += "addStyleString('.n2lt2jnd{color:" + primaryColor + ";}');";
        return jsCode;
    }

    /**
     * When the flag is "true", it hides one element and makes another selectable with
     * -webkit-user-select: text.
     */
    public final String selectableTextCss() {
        String jsCode = "";
        if (selectableTextEnabled.equals("true")) {
            jsCode += "addStyleString('._5msj{display: none;} ._5rgr{-webkit-user-select: text !important;}');";
        } else {
            // Off still emits a call, which appends an empty style node, so the output has the
            // same shape either way.
            jsCode += "addStyleString('');";
        }
        return jsCode;
    }

    /**
     * When on, hides every article whose data-ft attribute contains "ei".
     */
    public final String adsHideCss() {
        String jsCode = "";
        if (blockAdsEnabled.equals("true")) {
            jsCode += "addStyleString('article[data-ft*=ei]{display: none !important;}');";
        } else {
            // Off emits a display: block !important rule instead of nothing. A later !important
            // rule of equal specificity wins, so it undoes a hide node appended earlier in the
            // same document.
            jsCode += "addStyleString('article[data-ft*=ei]{display: block !important;}');";
        }
        return jsCode;
    }

    /**
     * Shows or hides #MStoriesTray with the same on/off pattern, but without !important.
     */
    public final String storiesTrayCss() {
        String jsCode = "";
        if (storyHeadEnabled.equals("true")) {
            jsCode += "addStyleString('#MStoriesTray{display: none;}');";
        } else {
            jsCode += "addStyleString('#MStoriesTray{display: block;}');";
        }
        return jsCode;
    }

    /**
     * Adds the full colour bundle only when a user ID is stored and the colour-feed flag is
     * "true". Otherwise it returns an empty string, which changes nothing when appended.
     */
    public final String feedStyleIfEnabled() {
        String jsCode = "";
        if (!userId.equals("") && colorFeedEnabled.equals("true")) {
            jsCode += fullStyleBundle();
        }
        return jsCode;
    }

    /**
     * Round layout variant for style choice 0. It makes fifteen addStyleString calls in a fixed
     * order: shared pieces, then the round composer, bubble, story, notification, card and video
     * pieces, then navigation, the timeline and the page base.
     */
    public final String compactCss() {
        String jsCode = "";
        jsCode += "addStyleString('" + rootMarginCss() + "');";
        jsCode += "addStyleString('" + profileCss() + "');";
        jsCode += "addStyleString('" + hideChatCss() + "');";
        jsCode += "addStyleString('" + timelineCss() + "');";
        jsCode += "addStyleString('" + composerRoundCss() + "');";
        jsCode += "addStyleString('" + bubbleCss() + "');";
        jsCode += "addStyleString('" + messengerCss() + "');";
        jsCode += "addStyleString('" + storyRoundCss() + "');";
        jsCode += "addStyleString('" + notificationCss() + "');";
        jsCode += "addStyleString('" + readNotificationCss() + "');";
        jsCode += "addStyleString('" + cardCss() + "');";
        jsCode += "addStyleString('" + videoCss() + "');";
        jsCode += "addStyleString('" + navCss() + "');";
        jsCode += "addStyleString('" + timelineBackgroundCss() + "');";
        jsCode += "addStyleString('" + pagesBaseCss() + "');";
        return jsCode;
    }

    /**
     * Square layout variant for style choice 2. It uses the same order as compactCss, with each
     * shaped piece swapped for its 0px version.
     */
    public final String fullAltCss() {
        String jsCode = "";
        jsCode += "addStyleString('" + rootMarginCss() + "');";
        jsCode += "addStyleString('" + profileCss() + "');";
        jsCode += "addStyleString('" + hideChatCss() + "');";
        jsCode += "addStyleString('" + timelineCss() + "');";
        jsCode += "addStyleString('" + composerSquareCss() + "');";
        jsCode += "addStyleString('" + bubbleSquareCss() + "');";
        jsCode += "addStyleString('" + messengerCss() + "');";
        jsCode += "addStyleString('" + storySquareCss() + "');";
        jsCode += "addStyleString('" + notificationSquareCss() + "');";
        jsCode += "addStyleString('" + readNotificationCss() + "');";
        jsCode += "addStyleString('" + cardSquareCss() + "');";
        jsCode += "addStyleString('" + videoSquareCss() + "');";
        jsCode += "addStyleString('" + navCss() + "');";
        jsCode += "addStyleString('" + timelineSquareCss() + "');";
        jsCode += "addStyleString('" + pagesBaseCss() + "');";
        return jsCode;
    }

    /**
     * Shadow layout variant for style choice 3. It uses the same order again, with the shadow
     * versions.
     */
    public final String fullCss() {
        String jsCode = "";
        jsCode += "addStyleString('" + rootMarginCss() + "');";
        jsCode += "addStyleString('" + profileCss() + "');";
        jsCode += "addStyleString('" + hideChatCss() + "');";
        jsCode += "addStyleString('" + timelineCss() + "');";
        jsCode += "addStyleString('" + composerShadowCss() + "');";
        jsCode += "addStyleString('" + bubbleShadowCss() + "');";
        jsCode += "addStyleString('" + messengerCss() + "');";
        jsCode += "addStyleString('" + storyShadowCss() + "');";
        jsCode += "addStyleString('" + notificationShadowCss() + "');";
        jsCode += "addStyleString('" + readNotificationCss() + "');";
        jsCode += "addStyleString('" + cardShadowCss() + "');";
        jsCode += "addStyleString('" + videoShadowCss() + "');";
        jsCode += "addStyleString('" + navCss() + "');";
        jsCode += "addStyleString('" + timelineShadowCss() + "');";
        jsCode += "addStyleString('" + pagesBaseCss() + "');";
        return jsCode;
    }

    /**
     * Shadow version of notificationCss for fullCss. Only the .aclb rule differs: it gains a drop
     * shadow.
     */
    public final String notificationShadowCss() {
        String jsCode = "";
        jsCode += "._55x2>*, ._55x2._55x2>*{border-bottom: unset;}";
        jsCode += "#notifications_list > h2 > a.read{color: " + textColor + ";}";
        jsCode += "#notifications_list > h2 > a.read{border-radius: 10px !important;}";
        jsCode += ".aclb{border-radius: 10px !important; margin: 5px; box-shadow: 2px 4px 2px 0 rgba(0,0,0,0.16);}";
        jsCode += ".jewel .touchable-notification.touched, .touchable-notification .touchable.touched, .home-notification .touchable.touched,.item a.primary.touched .primarywrap{background-color:" + primaryColor + "; border-radius: 10px !important; border: none;}";
        jsCode += ".jewel .touchable-notification.touched *, .touchable-notification .touchable.touched *, .home-notification .touchable.touched *,.item a.primary.touched .content *{color:" + textColor + ";}";
        return jsCode;
    }

    /**
     * Picks the page style. It returns baseCss when no user ID is stored or the caller flags a
     * loop page. Otherwise it returns a layout variant by styleChoice if the style flag is "true",
     * and lightCss if not.
     */
    public final String styleForPage(boolean isLoopPage) {
        if (userId.equals("") || isLoopPage) {
            return baseCss();
        }
        if (styleFeedEnabled.equals("true")) {
            // default sits between case 1 and case 2, so any value other than 0, 2 or 3 returns
            // lightCss; for example, styleChoice 7 gives lightCss. Every case returns, so nothing
            // falls through into the next case.
            switch (styleChoice) {
                case 0:
                    return compactCss();
                case 1:
                default:
                    return lightCss();
                case 2:
                    return fullAltCss();
                case 3:
                    return fullCss();
            }
        }
        return lightCss();
    }

    /**
     * Injects the light set plus hidden back navigation and page button colours, through the same
     * five-pass loop as injectStyles.
     */
    public void injectLight(WebView webView) {
        // Defines addStyleString, which appends a new style element holding the given text to
        // document.head. Every call adds a new node, and no node is ever removed.
        String baseJs = "javascript: function addStyleString(str) {" +
                "    var node = document.createElement('style');" +
                "    node.textContent = str;" +
                "    document.head.appendChild(node);" +
                "}";
        // The helper definition must come first in the string, because the later pieces are calls
        // to it.
        String lightCss = baseJs + lightCss();
        String backNavCss = lightCss + hideBackNavCss();
        String pageCss = backNavCss + pageCss();

        // Loop trace. The immediate call raises the counter from 0 to 1 and injects. Ticks at
        // about 500, 1000, 1500 and 2000 ms raise it to 5, injecting each time, and the tick at
        // about 2500 ms clears the interval. Every style node is therefore appended five times.
        webView.loadUrl("javascript: " +
                "(function() {" +
                "    var myLooperFunctionVariable = setInterval(myLooperFunction, 500);" +
                "    var TimeTillStop = 0;" +
                "    function myLooperFunction() {" +
                "        if (TimeTillStop < 5) {" +
                "            TimeTillStop = TimeTillStop + 1;" +
                pageCss +
                "                } else {" +
                "            myLooperStopFunction();" +
                "        }" +
                "    }" +
                "    function myLooperStopFunction() {" +
                "        clearInterval(myLooperFunctionVariable);" +
                "    }" +
                "    myLooperFunction();" +
                "})()");
    }

    /**
     * Style for pages with no user ID, or loop pages: feed top spacing, the hidden header,
     * touch-button colours and tab styling.
     */
    public final String baseCss() {
        String jsCode = "";
        jsCode += "addStyleString('" + feedTopCss() + "');";
        jsCode += "addStyleString('" + headerHideCss() + "');";
        jsCode += "addStyleString('" + touchCss() + "');";
        jsCode += "addStyleString('" + tabCss() + "');";
        return jsCode;
    }

    /**
     * Touch-button colours by theme index, read when this method is called. Indexes 1, 2, 5 and 6
     * use the accent and accentDarkColor with contrast text. Every other index uses the alt
     * primary and alt secondary with the text colour.
     */
    public final String touchCss() {
        String jsCode = "";
        int themeIndex = colorHelper.getThemeIndex();
        switch (themeIndex) {
            case 1:
            case 2:
            case 5:
            case 6:
                jsCode += ".touch ._5soa ._28lf::before,html .touch ._5soa ._28le{background-color: "+accentColor+";}";
                jsCode += ".touch ._5soa ._28lf.touched::before,.touch ._5soa ._28le.touched,._5s61._216i._5i2i._52we{background-color: "+accentDarkColor+";}";
                jsCode += "._54k8._52jh._56bs._56b_._28lf._56bw._56bu,._54k8._52jh._56bs._56b_._28lf._56bw._56bu.touched{color: "+contrastColor+";}";
                jsCode += ".touch ._5soa ._28lf::before,html .touch ._5soa ._28le,.touch ._5soa ._28lf.touched::before,.touch ._5soa ._28le.touched,.touch ._216i a,.touch ._216i a:active{color: "+contrastColor+";}";
                break;
            default:
                jsCode += ".touch ._5soa ._28lf::before,html .touch ._5soa ._28le{background-color: "+primaryAltColor+";}";
                jsCode += ".touch ._5soa ._28lf.touched::before,.touch ._5soa ._28le.touched,._5s61._216i._5i2i._52we{background-color: "+secondaryAltColor+";}";
                jsCode += "._54k8._52jh._56bs._56b_._28lf._56bw._56bu,._54k8._52jh._56bs._56b_._28lf._56bw._56bu.touched{color: "+textColor+";}";
                jsCode += ".touch ._5soa ._28lf::before,html .touch ._5soa ._28le,.touch ._5soa ._28lf.touched::before,.touch ._5soa ._28le.touched,.touch ._216i a,.touch ._216i a:active{color: "+textColor+";}";
                break;
        }
        return jsCode;
    }

    /**
     * Square version of notificationCss for fullAltCss, with 0px corners on the link, the .aclb
     * boxes and touched items.
     */
    public final String notificationSquareCss() {
        String jsCode = "";
        jsCode += "._55x2>*, ._55x2._55x2>*{border-bottom: unset;}";
        jsCode += "#notifications_list > h2 > a.read{color: " + textColor + ";}";
        jsCode += "#notifications_list > h2 > a.read{border-radius: 0px;}";
        jsCode += ".aclb{border-radius: 0px !important; margin: 5px;}";
        jsCode += ".jewel .touchable-notification.touched, .touchable-notification .touchable.touched, .home-notification .touchable.touched,.item a.primary.touched .primarywrap{background-color:" + primaryColor + "; border-radius: 0px !important; border: none;}";
        jsCode += ".jewel .touchable-notification.touched *, .touchable-notification .touchable.touched *, .home-notification .touchable.touched *,.item a.primary.touched .content *{color:" + textColor + ";}";
        return jsCode;
    }

    /**
     * Main injection. It builds one script from the helper, the selectable-text, ad and story-tray
     * toggles, the page style that styleForPage picks for showingLoopPage, and the colour bundle
     * when it is enabled.
     */
    public void injectStyles(WebView webView, final boolean showingLoopPage) {
        String baseJs = "javascript: function addStyleString(str) {" +
                "    var node = document.createElement('style');" +
                "    node.textContent = str;" +
                "    document.head.appendChild(node);" +
                "}";
        // Order matters: the toggles come before the page style and the colour bundle, so for
        // rules of equal weight the later colour rules win.
        String composerSelectable = baseJs + selectableTextCss();
        String composerAds = composerSelectable + adsHideCss();
        String composerStories = composerAds + storiesTrayCss();
        String composerStyleForPage = composerStories + styleForPage(showingLoopPage);
        String composerFeedStyle = composerStyleForPage + feedStyleIfEnabled();
        // The whole string becomes the body of the loop's if branch, so every addStyleString call
        // in it runs on each of the five passes.
        webView.loadUrl("javascript: " +
                "(function() {" +
                "    var myLooperFunctionVariable = setInterval(myLooperFunction, 500);" +
                "    var TimeTillStop = 0;" +
                "    function myLooperFunction() {" +
                "        if (TimeTillStop < 5) {" +
                "            TimeTillStop = TimeTillStop + 1;" +
                composerFeedStyle +
                "                } else {" +
                "            myLooperStopFunction();" +
                "        }" +
                "    }" +
                "    function myLooperStopFunction() {" +
                "        clearInterval(myLooperFunctionVariable);" +
                "    }" +
                "    myLooperFunction();" +
                "})()");
    }

    /**
     * Button colours for a separate set of selectors. Icons in one button are forced black with
     * invert(0), whatever textInvert holds.
     */
    public final String buttonFixCss() {
        String jsCode = "";
        jsCode += "addStyleString('div.ek9cmnz0.r5baciwu.agvmdajv.muiqotw9 > div > button{background:" + primaryColor + "; color:" + textColor + "}');";
        jsCode += "addStyleString('.l90dqtvq:active{color:" + textColor + ";}');";
        jsCode += "addStyleString('.fnj91817:active,.qz3ta01b:active,div.ek9cmnz0.r5baciwu.agvmdajv.muiqotw9 > div > i{-webkit-filter: brightness(0) invert(0)!important;}');";
        return jsCode;
    }

    /**
     * Page buttons for injectLight: backgrounds, text colours and icon filters, each already
     * wrapped in addStyleString.
     */
    public final String pageCss() {
        String jsCode = "";
        jsCode += "addStyleString('._5pxa ._3cqr._5uc2._8yo0{background:" + accentColor + "; color:" + contrastColor + "}');";
        // This call repeats the first call's selector with a later background, so that element
        // ends up primary. The next call likewise gives it the text colour instead of
        // contrastColor.
        jsCode += "addStyleString('._5pxa ._3cqr._5uc2._8yo0,._8hp4,.touch ._40x9._40x9._8yzt,.touch ._26vk._56bv,._36bl ._2x1r, ._36bl ._2thz,.touch ._54k8._86fw._86fk,.touch ._54k8._86fw._86fj{background:" + primaryColor + ";     border: 1px solid " + primaryColor + ";}');";
        jsCode += "addStyleString('._5pxa ._3cqr._5uc2._8yo0,.touch ._8hq8,._5pxa ._3cqr ._55sr,._56bs._26vk ._55sr,._36bl ._2x1r, ._36bl ._2thz{color:" + textColor + ";}');";
        jsCode += "addStyleString('.touch ._8kr9,._36bl ._2ti7 .img,._56bs._56bz ._56br{-webkit-filter: brightness(0) invert(" + textInvert + ")!important;');";
        return jsCode;
    }

    /**
     * Hides three button groups, chosen by class and by position.
     */
    public final String hideButtonsCss() {
        String jsCode = "";
        jsCode += "addStyleString('div.cvby54pj.r30xiam5.alrytcbg > button,div.tmim2xmv > div > div > div > button:nth-child(3),div.cvby54pj.alrytcbg.hnte7a8w > button{display:none;}');";
        return jsCode;
    }

    /**
     * Hides the back navigation bar, its arrow and the ._52z5._1uh1 header. injectLight appends it
     * after lightCss, so it overrides profileCss's display: block for that header.
     */
    public final String hideBackNavCss() {
        String jsCode = "";
        jsCode += "addStyleString('#MBackNavBar,#MBackNavBarLeftArrow,._52z5._1uh1{display: none;}');";
        return jsCode;
    }

    /**
     * Injects button hiding and button colours through the five-pass loop. Unlike injectStyles, it
     * ignores the preference flags and the user ID.
     */
    public void injectButtonFix(WebView webView) {
        String baseJs = "javascript: function addStyleString(str) {" +
                "    var node = document.createElement('style');" +
                "    node.textContent = str;" +
                "    document.head.appendChild(node);" +
                "}";
        // The script is built from the helper definition, then the hidden buttons, then the icon
        // fix, then the button colours.
        String hideButtonsCss = baseJs + hideButtonsCss();
        String buttonFixCss = hideButtonsCss + buttonFixCss();
        String buttonCss = buttonFixCss + buttonCss();

        webView.loadUrl("javascript: " +
                "(function() {" +
                "    var myLooperFunctionVariable = setInterval(myLooperFunction, 500);" +
                "    var TimeTillStop = 0;" +
                "    function myLooperFunction() {" +
                "        if (TimeTillStop < 5) {" +
                "            TimeTillStop = TimeTillStop + 1;" +
                buttonCss +
                "                } else {" +
                "            myLooperStopFunction();" +
                "        }" +
                "    }" +
                "    function myLooperStopFunction() {" +
                "        clearInterval(myLooperFunctionVariable);" +
                "    }" +
                "    myLooperFunction();" +
                "})()");
    }

    /**
     * Injects only the rule that hides one navigation element, again five times through the loop.
     */
    public void injectHideNav(WebView webView) {
        String baseJs = "javascript: function addStyleString(str) {" +
                "    var node = document.createElement('style');" +
                "    node.textContent = str;" +
                "    document.head.appendChild(node);" +
                "}";
        String hideNavCss = baseJs + hideNavCss();

        webView.loadUrl("javascript: " +
                "(function() {" +
                "    var myLooperFunctionVariable = setInterval(myLooperFunction, 500);" +
                "    var TimeTillStop = 0;" +
                "    function myLooperFunction() {" +
                "        if (TimeTillStop < 5) {" +
                "            TimeTillStop = TimeTillStop + 1;" +
                hideNavCss +
                "                } else {" +
                "            myLooperStopFunction();" +
                "        }" +
                "    }" +
                "    function myLooperStopFunction() {" +
                "        clearInterval(myLooperFunctionVariable);" +
                "    }" +
                "    myLooperFunction();" +
                "})()");
    }
}
