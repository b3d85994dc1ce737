package com.pelnonor.core.mvp;

//BaseView本身不需要额外的方法，只是用来限定Presenter的范型参数
public interface BaseView {}
