/*
 * Holds a code and a PurchaseInfo with level_one and level_two LevenEntity lists plus new_version;
 * PurchaseInfo is a non-static inner class.
 */
package com.elretor.distribution.entities;

import java.util.List;

/**
 * desc:采购分类
 */
public class PurchaseEntity {
    public String code;
    public PurchaseInfo result;

    public class PurchaseInfo {
        public List<LevenEntity> level_one;
        public List<LevenEntity> level_two;

        /**
         * new_version
         */
        public String new_version;

        public PurchaseInfo() {

        }
    }
}
