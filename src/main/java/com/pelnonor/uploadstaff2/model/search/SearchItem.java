package com.pelnonor.uploadstaff2.model.search;

import com.chad.library.adapter.base.entity.MultiItemEntity;

// Common type for the entries shown in the multi-type search list.
public interface SearchItem extends MultiItemEntity {
}
