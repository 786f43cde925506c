package jp.valrevio.api.listener;

/**
 * ゼロ・アプリサーバー呼び出しのリスナー.<br />
 * 各メソッドで用意されているリスナーのスーパークラス.<br />
 */
public class ZeroAPIListener {

    /**
     * サーバーアクセス開始時の Callback.
     */
    public void onStart() {
    }

    /**
     * サーバーアクセス終了時の Callback.
     */
    public void onFinish() {
    }

    /**
     * サーバーアクセス失敗時の Callback.<br />
     * 
     * @param statusCode HttpStatus コード.
     * @param error エラーメッセージ.
     */
    public void onFailure(int statusCode, String error) {
    }

}
