/*
 * Stand-in for a reporting SDK's cache provider (not part of this app), which the manifest must
 * declare with the authority PACKAGE.duscene.MobulaCacheProvider. Like the SDK's own cache
 * provider, it holds no rows.
 */
package com.baidu.mobula.reportsdk;

import com.duapps.ad.stats.DuAdCacheProvider;

public class MobulaCacheProvider extends DuAdCacheProvider {
}
