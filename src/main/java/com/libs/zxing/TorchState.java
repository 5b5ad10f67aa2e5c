/*
 * Holds one static torch flag shared by the whole process; the private constructor blocks
 * instances.
 */
package com.libs.zxing;

/**
 * 闪光灯开关状态，打开相机时据此设置闪光灯
 */
public final class TorchState {
    public static boolean isOn = false;

    private TorchState() {
    }
}
