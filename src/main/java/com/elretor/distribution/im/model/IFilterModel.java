/*
 * Interface through which a model object exposes one string key via getFilterKey.
 */
package com.elretor.distribution.im.model;

public interface IFilterModel {
    String getFilterKey();
}
