package com.zenbenor.ofsugarcane.dagger.comment;

import java.lang.annotation.Documented;

import javax.inject.Scope;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.Retention;

/**
 * <br/><br/>
 * 类描述：Dagger作用范围
 * <br/>
 */
@Scope
@Documented
@Retention(AnnotationRetention.RUNTIME)
public @interface ActivityScope {
}
