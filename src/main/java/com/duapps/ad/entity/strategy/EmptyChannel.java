/*
 * Channel with no context and sid 1 that ignores refresh, always polls null and reports zero valid
 * items, shared through the single INSTANCE.
 */
package com.duapps.ad.entity.strategy;

/**
 * 空渠道，
 */
public class EmptyChannel extends BaseChannel {

    private static final int EMPTY_SID = 1;
    public static final EmptyChannel INSTANCE = new EmptyChannel();
    private static final int EMPTY_CACHE_SIZE = 0;
    public EmptyChannel() {
        super(null, EMPTY_SID,0);
    }

    @Override
    public void refresh(boolean isclick) {
        //do nothing
    }

    @Override
    public Object poll() {
        return null;
    }

    @Override
    public int getValidCount() {
        return EMPTY_CACHE_SIZE;
    }


}
