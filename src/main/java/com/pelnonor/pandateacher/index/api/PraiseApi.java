package com.pelnonor.pandateacher.index.api;

import com.pelnonor.core.model.LikeModel;

import io.reactivex.p;

import retrofit2.a.f;

/**
 * Praise settings; IndexPresenter saves them through GifConfig or clears them on failure.
 */
public interface PraiseApi {
  @f(a = "/teacher_app/config/praise")
  p<LikeModel> getPraiseConfig();
}
