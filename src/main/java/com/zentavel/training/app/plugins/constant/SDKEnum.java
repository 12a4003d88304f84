/*
 * The two watch SDKs that SDKFactory selects service implementations from. HW is the default.
 */
package com.zentavel.training.app.plugins.constant;

/**
 * 手表SDK类型
 */
public enum SDKEnum {
    HW, TD
}
