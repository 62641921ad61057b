/*
 * Result of a list request: a non-empty list, a failure, or an empty list.
 */
package com.drabevia.sdk.mdsdk;

import java.util.List;

import com.drabevia.sdk.mdsdk.common.AdData;

/**
 * 广告列表回调
 */
public interface GetAdListListener {
  void onLoadAdSuccess(List<AdData> list);

  void onLoadAdFailure();

  void onAdEmpty();
}
