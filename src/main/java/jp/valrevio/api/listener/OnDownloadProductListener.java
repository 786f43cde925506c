/*
 * Adds two no-op success callbacks: one for a User and Product, one for an InputStream.
 */
package jp.valrevio.api.listener;

import java.io.InputStream;

import jp.valrevio.api.model.Product;
import jp.valrevio.api.model.User;

public class OnDownloadProductListener extends ZeroAPIListener {

    public void onSuccess(User user, Product product) {
    }
    
    public void onSuccess(InputStream assetFile) {
    }
}
