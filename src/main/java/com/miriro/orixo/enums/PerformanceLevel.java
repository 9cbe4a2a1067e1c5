/*
 * Three performance grades, declared from weak to strong, with no attached data.
 */
package com.miriro.orixo.enums;

public enum PerformanceLevel {
    WEAK, AVERAGE, STRONG
}
