/*
 * Presenter contract for the cart screen: a single loadCart call starts loading the cart.
 */
package com.solsano.mlyx.cart;

public interface CartPresenter {

    void loadCart();
}
