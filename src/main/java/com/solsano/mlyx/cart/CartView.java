/*
 * Callbacks a cart presenter uses to toggle loading and report cart changes.
 */
package com.solsano.mlyx.cart;

public interface CartView {

    void showLoading(String title);

    void hideLoading();

    void onCartChanged();
}
