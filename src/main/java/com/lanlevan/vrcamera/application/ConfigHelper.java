/*
 * Reads app settings from the online config agent, each with a built-in fallback. The settings are
 * a share page URL with the item id filled in, page sizes, the channel order, localized share
 * text, and help page URLs wrapped in a redirect URL that carries the language. init must run
 * first, since it starts a config refresh and stores the context that every getter hands to the
 * agent. Share text and help URLs also depend on the language saved by LanguageManager.
 */
package com.lanlevan.vrcamera.application;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.lanlevan.vrcamera.application.network.find.NetChannels;
import com.lanlevan.vrcamera.hardware.camera.ICamera;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ConfigHelper {
    private static OnlineConfigAgent configAgent = OnlineConfigAgent.getInstance();

    /**
     * Null until init is called.
     */
    private static Context context;

    public static void init(Context context) {
        //initialize online config
        configAgent.updateOnlineConfig(context);
        ConfigHelper.context = context;
    }

    private final static String SHARE_URL_KEY = "share_url_by_id_v2";

    /**
     * If the configured or fallback template holds {%id%}, each occurrence becomes the id, e.g. id
     * 42 turns {%id%} into 42; a template without it is returned unchanged.
     */
    public static String getShareUrl(long id) {
        String url = configAgent.getConfigParams(context, SHARE_URL_KEY);
        if (TextUtils.isEmpty(url))
            url = "http://www.panocam.example/pano/show/{%id%}";

        if (url.contains("{%id%}")) {
            url = url.replace("{%id%}", String.valueOf(id));
        }

        return url;
    }

    /**
     * Legacy key pageSize with a default of 50.
     */
    @Deprecated
    public static int getPageSizeLegacy() {
        int size = 50;
        String pageSize = configAgent.getConfigParams(context, "pageSize");
        if (pageSize.length() > 0) {
            size = Integer.parseInt(pageSize);
        }

        return size;
    }

    public static int getPageSize() {
        int size = 20;
        String pageSize = configAgent.getConfigParams(context, "pageSize2");
        // An empty value keeps the default; e.g. 30 gives 30, while text that is not an integer
        // makes parseInt throw NumberFormatException.
        if (pageSize.length() > 0) {
            size = Integer.parseInt(pageSize);
        }

        return size;
    }

    public static NetChannels.ChannelOrder getChannelOrder() {
        NetChannels.ChannelOrder order = NetChannels.ChannelOrder.recommend;
        // Matching is exact and case-sensitive, so Hot or an empty value falls to recommend.
        switch (configAgent.getConfigParams(context, "channelOrder")) {
            case "recommend":
                order = NetChannels.ChannelOrder.recommend;
                break;
            case "uploadtime":
                order = NetChannels.ChannelOrder.uploadtime;
                break;
            case "hot":
                order = NetChannels.ChannelOrder.hot;
                break;
            default:
                order = NetChannels.ChannelOrder.recommend;
                break;
        }

        return order;
    }


    public static String getShareContent(ICamera camera, String name, long date) {
        String language = LanguageManager.getLanguageSetting();
        String content = "";

        // Comparisons here are exact and case-sensitive; they match the canonical strings
        // LanguageManager.saveLocale stores (en, zh_CN, zh_TW), while auto picks the generic key.
        if (language.equals((Locale.ENGLISH.toString()))) {
            content = configAgent.getConfigParams(context, "share_content_mine_en_US");
        } else if (language.equals((Locale.CHINA.toString()))
                || (language.equals((Locale.CHINESE.toString())))) {
            content = configAgent.getConfigParams(context, "share_content_mine_zh_rCN");
        } else if ((language.equals((Locale.TAIWAN.toString())))) {
            content = configAgent.getConfigParams(context, "share_content_mine_zh_rTW");
        } else {
            content = configAgent.getConfigParams(context, "share_content_mine");//默认
        }

        // An empty configured text falls back to a built-in Chinese template that uses all three
        // placeholders.
        if (TextUtils.isEmpty(content))
            content = "{%name%}使用全景相机{%camera%}拍摄于{%time%}";

        if (content.contains("{%name%}")) {
            content = content.replace("{%name%}", name);
        }

        if (content.contains("{%time%}")) {
            // The date in milliseconds is formatted by formatDate as year/month/day.
            content = content.replace("{%time%}", formatDate(date));
        }

        if (content.contains("{%camera%}")) {
            // With no camera the placeholder is removed, leaving the surrounding text.
            if (camera != null)
                content = content.replace("{%camera%}", camera.getDisplayName());
            else
                content = content.replace("{%camera%}", "");
        }
        return content;
    }


    /**
     * The fallback ends with callback=, so callers append the URL-encoded target straight after
     * it.
     */
    private static String getRedirectUrl() {
        String redirectUrl = configAgent.getConfigParams(context, "detuRedirectUrl");
        if (TextUtils.isEmpty(redirectUrl))
            redirectUrl = "http://www.panocam.example/api/mobile2/lang_redirect?callback=";
        return redirectUrl;
    }

    public static String getServiceUrl() {
        String url = configAgent.getConfigParams(context, "url_service_callback");
        if (TextUtils.isEmpty(url))
            url = "http://oss-static.panocam.example/application/views/help/service.html";
        try {
            // A target path such as a/b.html is encoded to a%2Fb.html and placed after the
            // redirect prefix; &lang= and the language setting, such as auto or zh_CN, are then
            // appended.
            url = getRedirectUrl() + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is supported on every Java platform, so this branch is not expected; the
            // target would then stay unwrapped but still get &lang=.
            e.printStackTrace();
        }
        url = url + "&lang=" + LanguageManager.getLanguageSetting();
        return url;
    }

    /**
     * Same steps as getServiceUrl with the agreement key and page.
     */
    public static String getAgreementUrl() {
        String url = configAgent.getConfigParams(context, "url_agreement_callback");
        if (TextUtils.isEmpty(url))
            url = "http://oss-static.panocam.example/application/views/help/agreement.html";
        try {
            url = getRedirectUrl() + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        url = url + "&lang=" + LanguageManager.getLanguageSetting();
        return url;
    }

    /**
     * Same steps as getServiceUrl with the problem-help key and page.
     */
    public static String getProblemUrl() {
        String url = configAgent.getConfigParams(context, "url_problem_callback");
        if (TextUtils.isEmpty(url))
            url = "http://oss-static.panocam.example/application/views/help/app.html";

        try {
            url = getRedirectUrl() + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        url = url + "&lang=" + LanguageManager.getLanguageSetting();
        return url;
    }

    /**
     * Same steps as getServiceUrl with the Sphere800 usage document key and page.
     */
    public static String getSphere800Url() {
        String url = configAgent.getConfigParams(context, "url_document_sphere800_callback");
        if (TextUtils.isEmpty(url))
            url = "http://oss-static.panocam.example/application/views/help/document/sphere800/useage.html";

        try {
            url = getRedirectUrl() + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        url = url + "&lang=" + LanguageManager.getLanguageSetting();
        return url;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatDate(long date) {
        Date d = new Date(date);
        // A new formatter per call uses the default locale and time zone, which the lint
        // suppression above accepts.
        SimpleDateFormat fm = new SimpleDateFormat("yyyy/MM/dd");
        return fm.format(d);
    }
}
