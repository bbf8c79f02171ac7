package com.zenbenor.ofsugarcane.dagger.comment;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * <br/><br/>
 * 类描述：Dagger作用范围
 * <br/>
 */
@Scope
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface ActivityScope {
}
