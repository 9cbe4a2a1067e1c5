/*
 * Names the two level-pack kinds: classic and wormhole.
 */
package com.miriro.orixo.enums;

public enum PackType {
    CLASSIC, WORMHOLE
}
