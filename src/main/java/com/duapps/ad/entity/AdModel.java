package com.duapps.ad.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the DU offer list.
 */
public class AdModel {

    public List<AdData> list = new ArrayList<AdData>();
    /** How many ads the whole list holds. */
    public int total;
    /** The page number, from 1. */
    public int pn;
    /** The page size. */
    public int ps;
}
