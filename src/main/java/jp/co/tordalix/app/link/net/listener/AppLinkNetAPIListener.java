/*
 * Base callbacks for an API call, all empty so subclasses override only what they need.
 */
package jp.co.tordalix.app.link.net.listener;

public class AppLinkNetAPIListener {
    public void onStart() {}
    public void onFinish() {}
    public void onFailure(int statusCode, String result) {}
}
