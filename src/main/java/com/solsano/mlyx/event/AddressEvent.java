package com.solsano.mlyx.event;

/**
 * 地址变化
 */
public class AddressEvent {

}
