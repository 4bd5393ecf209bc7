package com.duapps.ad.entity;

/**
 * One ad of the DU offer list: the app it promotes and what is shown of it.
 */
public class AdData {

    public long id;
    public String pkgName;
    public String name;
    public String shortDesc;
    public String icon;
    public String imageUrl;
    public String buttonDes;
    /** The ad's link; it leads to the app's store page. */
    public String adUrl;
    public float rating;
    /** The ad's place in its list, as reported. */
    public int pos;
    /** 2 when the ad's link is resolved ahead of a click. */
    public int preParseCacheType;
}
