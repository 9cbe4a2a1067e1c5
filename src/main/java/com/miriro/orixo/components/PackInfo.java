/*
 * Holds the display and purchase data of one level pack. The Roman numeral is computed once from
 * the displayed number at construction. The pack type alone picks the music: classic packs get the
 * classic track and every other type gets the wormhole track.
 */
package com.miriro.orixo.components;

import com.miriro.orixo.enums.PackType;
import com.miriro.orixo.utils.IAPManager;
import com.miriro.orixo.utils.MusicSoundManager;
import com.miriro.orixo.utils.utils.CommonUtils;

public class PackInfo {
    private String id;
    private int displayedNumber;
    private String romanNumber;
    private PackType packType;
    private IAPManager.IAP iap;

    public PackInfo(String id, int displayedNumber, PackType packType, IAPManager.IAP iap) {
        this.id = id;
        this.displayedNumber = displayedNumber;
        this.romanNumber = CommonUtils.toRoman(displayedNumber);
        this.packType = packType;
        this.iap = iap;
    }

    public MusicSoundManager.MusicTitle getMusicTitle() {
        return packType == PackType.CLASSIC ? MusicSoundManager.MusicTitle.MUSIC_CLASSIC : MusicSoundManager.MusicTitle.MUSIC_WORMHOLE;
    }

    public PackType getPackType() {
        return packType;
    }

    public String getDisplayedNumberRoman() {
        return romanNumber;
    }

    public String getId() {
        return id;
    }

    public int getIdAsInt() {
        // Parses the id on each call; a non-numeric id throws NumberFormatException.
        return Integer.parseInt(id);
    }

    public IAPManager.IAP getIap() {
        return iap;
    }
}
