package com.duapps.ad.offerwall.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duapps.ad.entity.strategy.NativeAd;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The offer wall list's header: the topic blocks of a tab, filled in order from each page of ads
 * before the rest goes to the list. Type 0 (Recommend) has a banner, a block of four and a block
 * of six (positions 0 to 10); type 1 (Games, Apps) a block of four and one of six (0 to 9).
 */
public class HeaderLayout extends LinearLayout {

    private final List<IToolView> mBlocks = new ArrayList<IToolView>();
    private final Set<IToolView> mCreated = new HashSet<IToolView>();
    private TopicBannerView mBanner;
    private TextView mListTitle;

    public HeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public boolean needCreated() {
        return mBlocks.isEmpty();
    }

    private void createBlocks(int type) {
        int pos = 0;
        if (type == 0) {
            mBanner = new TopicBannerView(getContext());
            mBlocks.add(mBanner);
            pos = TopicBannerView.FULL_SIZE;
        }
        IToolView four = new TopicFourItemsView(getContext());
        four.setPosOffset(pos);
        IToolView six = new TopicSixItemsView(getContext());
        six.setPosOffset(pos + 4);
        mBlocks.add(four);
        mBlocks.add(six);
    }

    /** Builds the blocks of the type and fills them; returns the ads they did not take. */
    public List<NativeAd> setData(int type, List<NativeAd> ads) {
        if (needCreated()) {
            createBlocks(type);
        }
        return addData(ads);
    }

    /** Fills the blocks' free places in order; returns the ads they did not take. */
    public List<NativeAd> addData(List<NativeAd> ads) {
        for (IToolView block : mBlocks) {
            if (ads.isEmpty()) {
                break;
            }
            if (!mCreated.contains(block)) {
                ads = block.setData(ads);
                show(block);
            } else if (!block.isFull()) {
                ads = block.addData(ads);
                block.refresh();
            }
        }
        return ads;
    }

    private void show(IToolView block) {
        mCreated.add(block);
        block.createView();
        int index = 0;
        for (IToolView other : mBlocks) {
            if (other == block) {
                break;
            }
            if (mCreated.contains(other)) {
                index++;
            }
        }
        addView(block, index);
    }

    public boolean isFull() {
        for (IToolView block : mBlocks) {
            if (!block.isFull()) {
                return false;
            }
        }
        return !mBlocks.isEmpty();
    }

    /** Adds the title of the list below the blocks, once. */
    public void addListTitleView() {
        if (mListTitle == null) {
            mListTitle = new TextView(getContext());
            mListTitle.setText("More");
            mListTitle.setTextColor(0xFF212121);
            int padding = (int) (8 * getResources().getDisplayMetrics().density);
            mListTitle.setPadding(padding * 2, padding, padding, padding);
            addView(mListTitle);
        }
    }

    /** Puts native ads in the banner (type 0), building the blocks first. */
    public void setNativeData(int type, List<NativeAd> ads) {
        if (needCreated()) {
            createBlocks(type);
        }
        addNativeData(ads);
    }

    public void addNativeData(List<NativeAd> ads) {
        if (mBanner == null || ads.isEmpty()) {
            return;
        }
        if (mCreated.contains(mBanner)) {
            mBanner.addNativeData(ads);
            mBanner.refresh();
        } else {
            mBanner.setNativeData(ads);
            show(mBanner);
        }
    }

    public void onResume() {
        for (IToolView block : mCreated) {
            block.onResume();
        }
    }

    public void onPause() {
        for (IToolView block : mCreated) {
            block.onPause();
        }
    }

    public void onDestroy() {
        for (IToolView block : mCreated) {
            block.onDestroy();
        }
    }
}
