/*
 * Builds the two configuration requests the index presenter subscribes to. Each call creates a
 * fresh service from ServiceFactory, issues the request and applies
 * RxTransformers.defaultTransformer before returning the stream.
 */
package com.pelnonor.pandateacher.index.repository;

import com.pelnonor.core.model.LikeModel;
import com.pelnonor.pandalibrary.base.RxTransformers;
import com.pelnonor.pandalibrary.base.model.ConfigModel;
import com.pelnonor.pandalibrary.common.api.ConfigService;
import com.pelnonor.pandateacher.ServiceFactory;
import com.pelnonor.pandateacher.index.api.PraiseApi;

import io.reactivex.Observable;

public class IndexRepository {
  /** 获取APP配置信息 **/
  public Observable<ConfigModel> fetchConfig(String appName,
      String version) {
    // The leading 1 is passed unchanged to ConfigService.fetchConfig, along with the caller's app
    // name and version.
    return ServiceFactory.createService(ConfigService.class)
        .fetchConfig(1,appName,version)
        .compose(RxTransformers.defaultTransformer());
  }

  /** 获取点赞配置信息 **/
  public Observable<LikeModel> fetchLikeConfig() {
    return ServiceFactory.createService(PraiseApi.class)
        .getPraiseConfig()
        .compose(RxTransformers.defaultTransformer());
  }
}
