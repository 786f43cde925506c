/*
 * Intercepts page navigation in a WebView. Links starting with the input hook load the user-info
 * page, links starting with the back hook load the fortune page, and any other link loads in the
 * same view. Those target URLs come from the shared ZeroContentsClient, so its setup has to run
 * first. The class also turns a share URL into a plain-text send intent.
 */
package jp.valrevio.contents;

import android.app.ProgressDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class ZACWebViewClient extends WebViewClient {

	public static final String hookBackScheme = "scheme-for-back-to-root";
	public static final String hookInputScheme = "zero-contents-fortunetelling-to-input-user-info";
	public static final String hookShareScheme = "zero-contents-fortunetelling-to-share";
    public ProgressDialog dialog;
	
	/**
	 * コンストラクタです。
	 */
	public ZACWebViewClient(ProgressDialog dialog) {
		super();
        this.dialog = dialog;
	}

	/*
	 * URL遷移時に毎回呼ばれるメソッドです
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith(hookInputScheme)) {
			view.loadUrl(ZeroContentsClient.getSharedClient().getInputUserInfoUrl());			
		} else if (url.startsWith(hookBackScheme)) {
		    view.loadUrl(ZeroContentsClient.getSharedClient().getFortunetellingUrl());			
		} else {
			view.loadUrl(url);
		}
		// Returning true for every URL stops the WebView from navigating by itself, so each page,
		// including ordinary links, is loaded through loadUrl above.
		return true;
	}

	public Intent createShareIntent(String url) {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_SEND);
		i.putExtra(Intent.EXTRA_TITLE, "きせかえミラー");
		i.putExtra(Intent.EXTRA_TEXT, getShareTextFromQueryScheme(url));
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setType("text/plain");
		return i;
	}

	/**
	 * Example: "...://?share_text=Hi&subcontents_type=3" yields the key "?share_text", because the
	 * query keeps its leading question mark. The type "3" selects the third label.
	 */
	private static String getShareTextFromQueryScheme(String scheme) {
		Map<String,String> params = getQueryMap(scheme);
		String shareText = params.get("?share_text");
		String subcontentsType = params.get("subcontents_type");
		String shareTextFull = "今日の" + getSubcontentsName(subcontentsType) + "は『" + getShortText(shareText) + "』| オシャレな鏡アプリ きせかえミラー https://goo.gl/gek5Hn";
		return shareTextFull;
	}

	private static String getShortText(String fullText) {
		// Texts longer than 65 characters keep their first 65 characters and gain an ellipsis, so
		// a 70-character text becomes 66 characters.
		if (fullText.length() > 65) {
			return fullText.substring(0, 65) + "…";
		} else {
			return fullText;
		}
	}

	private static String getSubcontentsName(String subcontentsType) {
	    String name = "運勢";
		if ("1".equals(subcontentsType)) name =  "仕事運";
		if ("2".equals(subcontentsType)) name =  "人間関係運";
		if ("3".equals(subcontentsType)) name =  "恋愛運";
		if ("4".equals(subcontentsType)) name =  "お金運";
		if ("5".equals(subcontentsType)) name =  "健康・美容";
		return name;
	}
	private static Map<String,String> getQueryMap(String urlString) {
		String query = null;
		// Only the text after the first "://" is parsed into pairs. The -1 split limit below keeps
		// empty values, so "a=" maps a to an empty string.
		String[] array = urlString.split("://");
		query = array[1];
		String[] params = query.split("&");
		Map<String, String> map = new HashMap<String, String>();
		try {
		for (String param : params)
		{
			String name = URLDecoder.decode(param.split("=")[0], "utf-8");
			String value = URLDecoder.decode(param.split("=", -1)[1], "utf-8");
			map.put(name, value);
		}
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		return map;
	}
}
